/*
 * Binds a list of Goods records to cards in a RecyclerView. onCreateViewHolder inflates one card
 * layout, and onBindViewHolder fills it through MyHolder.setContent and wires the card's click
 * targets. Tapping the goods photo plays a sound and opens the image viewer. The enterprise area,
 * camera button and more button each forward the bound position to the listener registered with
 * setOnGoodsActionListener; until one is registered, those taps do nothing. One shared set of
 * DisplayImageOptions is used for every image load, so each image shows the default photo while
 * loading, for an empty URI and on failure.
 */
package cn.lannonix.owl.adapter

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.lannonix.common.util.ImageLoaderUtil
import cn.lannonix.owl.R
import cn.lannonix.owl.model.Goods
import cn.lannonix.owl.util.DateUtil
import cn.lannonix.owl.util.SoundPoolUtil
import com.nostra13.universalimageloader.core.DisplayImageOptions
import net.mikaelzero.mojito.ext.mojito

/**
 * The list is kept as passed in, and getItemCount reads its size on each call, so a position given
 * to the listener indexes this same list.
 */
class GoodsAdapter(context: Context, data: List<Goods>) : RecyclerView.Adapter<GoodsAdapter.MyHolder>() {

    private var mContext: Context = context
    private var mData: List<Goods> = data
    /**
     * Stays null until setOnGoodsActionListener is called, and the safe calls in onBindViewHolder
     * then skip the callback.
     */
    private var mListener: OnGoodsActionListener? = null
    //商品图片 || 企业头像
    private var options = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_default_photo)
        .showImageForEmptyUri(R.mipmap.img_default_photo)
        .showImageOnFail(R.mipmap.img_default_photo)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build()

    /**
     * attachToRoot is false because RecyclerView attaches the item view itself; the parent is
     * still passed so the layout params from the item layout are applied.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Listeners are set again on every bind, so a recycled holder drops the previous item's
     * handlers, and each lambda captures the item and position of this call.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item)
        //点击事件
        holder.imgGoodsPhoto.setOnClickListener {
            // A null or empty scene photo URL makes the tap a no-op, with no sound and no viewer.
            if (!TextUtils.isEmpty(item.scenePhotoUrl)) {
                SoundPoolUtil.getInstance(mContext).play(3)
                // The thumbnail view is passed as the source view for the viewer, together with
                // the full URL.
                holder.imgGoodsPhoto.mojito(item.scenePhotoUrl.toString())
            }
        }
        holder.llEnterprise.setOnClickListener {
            mListener?.onGoodsEnterprise(position)
        }
        holder.btnCamera.setOnClickListener {
            mListener?.onGoodsCamera(position)
        }
        holder.btnMore.setOnClickListener {
            mListener?.onGoodsMore(position)
        }
    }

    fun setOnGoodsActionListener(listener: OnGoodsActionListener) {
        this.mListener = listener
    }

    /**
     * Each callback receives the position bound to the tapped row.
     */
    interface OnGoodsActionListener {
        fun onGoodsCamera(position: Int)
        fun onGoodsEnterprise(position: Int)
        fun onGoodsMore(position: Int)
    }

    /**
     * Declared inner so setContent can use the adapter's shared image options.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llEnterprise: View = itemView.findViewById(R.id.item_goods_ll_enterprise)
        var imgEnterprisePhoto: ImageView = itemView.findViewById(R.id.item_goods_img_enterprise_photo)
        var tvEnterprise: TextView = itemView.findViewById(R.id.item_goods_tv_enterprise)
        var tvInNo: TextView = itemView.findViewById(R.id.item_goods_tv_in_no)
        var imgGoodsPhoto: ImageView = itemView.findViewById(R.id.item_goods_img_goods_photo)
        var btnCamera: ImageView = itemView.findViewById(R.id.item_goods_btn_camera)
        var tvOutCnt: TextView = itemView.findViewById(R.id.item_goods_tv_out_cnt)
        var tvOutCntConfirm: TextView = itemView.findViewById(R.id.item_goods_tv_out_cnt_confirm)
        var tvReceiveTime: TextView = itemView.findViewById(R.id.item_goods_tv_receive_time)
        var tvGoodsName: TextView = itemView.findViewById(R.id.item_goods_tv_goods_name)
        var btnMore: ImageView = itemView.findViewById(R.id.item_goods_btn_more)
        var tvGoodsCnt: TextView = itemView.findViewById(R.id.item_goods_tv_goods_cnt)
        var tvScientificName: TextView = itemView.findViewById(R.id.item_goods_tv_scientific_name)
        var tvSpecifications: TextView = itemView.findViewById(R.id.item_goods_tv_specifications)
        var tvReceiptNo: TextView = itemView.findViewById(R.id.item_goods_tv_receipt_no)

        fun setContent(item: Goods) {
            //进货企业
            if (item.pkUserSupplier > 0) {
                if (item.userSupplier != null) {
                    ImageLoaderUtil.display(item.userSupplier?.avatarUrl.toString(), imgEnterprisePhoto, options)
                    tvEnterprise.text = "进货企业 | ${item.userSupplier?.nameCompany}"
                } else if (item.orgInfo != null) {
                    ImageLoaderUtil.display(item.orgInfo?.avatarUrl.toString(), imgEnterprisePhoto, options)
                    tvEnterprise.text = "进货企业 | ${item.orgInfo?.nameOrg}"
                }
            } else {
                if (item.orgInfo != null) {
                    ImageLoaderUtil.display(item.orgInfo?.avatarUrl.toString(), imgEnterprisePhoto, options)
                    tvEnterprise.text = "进货企业 | ${item.orgInfo?.nameOrg}"
                } else if (item.userSupplier != null) {
                    ImageLoaderUtil.display(item.userSupplier?.avatarUrl.toString(), imgEnterprisePhoto, options)
                    tvEnterprise.text = "进货企业 | ${item.userSupplier?.nameCompany}"
                }
            }
            //入库编号
            tvInNo.text = "入库编号：${item.orderNo}"
            //图片、订单总数、收货时间
            ImageLoaderUtil.display(item.scenePhotoUrl, imgGoodsPhoto, options)
            // A null clientsConfirmed is shown as 0, giving "出货0件".
            tvOutCnt.text = "出货${item.clientsConfirmed ?: 0}件"
            // createTime is passed to DateUtil.longToString with a pattern of year, month, day,
            // hour and minute, and the receive suffix follows it.
            tvReceiveTime.text = "${DateUtil.longToString(item.createTime, "yyyy年MM月dd日 HH:mm")}收货"
            //商品名称、学名、规格
            if (item.goodsInfo != null) {
                tvGoodsName.text = item.goodsInfo?.nameGoods.toString()
                tvScientificName.text = item.goodsInfo?.nameScientific.toString()
                tvSpecifications.text = item.goodsInfo?.packingSize.toString()
            } else {
                tvGoodsName.text = ""
                tvScientificName.text = ""
                tvSpecifications.text = ""
            }
            tvGoodsCnt.text = "${item.cntCode}件"
            tvReceiptNo.text = item.confirmNo.toString()
        }
    }
}
