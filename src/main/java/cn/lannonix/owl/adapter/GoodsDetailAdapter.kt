/*
 * Shows received-goods records in a RecyclerView, one item_goods_detail row per Goods entry.
 * onCreateViewHolder inflates a row and MyHolder looks up its views once. onBindViewHolder then
 * fills them through setContent and wires the cancel and more buttons to the listener given to
 * setOnGoodsDetailActionListener. The list passed in is kept by reference. Button clicks do
 * nothing until a listener is set.
 */
package cn.lannonix.owl.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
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

import com.nostra13.universalimageloader.core.DisplayImageOptions

/**
 * 货物详情
 */
class GoodsDetailAdapter(context: Context, data: MutableList<Goods>) : RecyclerView.Adapter<GoodsDetailAdapter.MyHolder>() {

    private val mContext = context
    /**
     * This is the caller's own list, so additions or removals show only after the caller notifies
     * the adapter.
     */
    private val mData = data

    // 事件交互
    private var mListener: OnGoodsDetailActionListener? = null

    /**
     * Both callbacks receive the position the row had when it was last bound.
     */
    interface OnGoodsDetailActionListener {
        fun onGoodsDetailCancel(position: Int)

        fun onGoodsDetailMore(position: Int)
    }

    // 图片加载
    private var options: DisplayImageOptions? = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_photo)
            .showImageForEmptyUri(R.mipmap.img_default_photo)
            .showImageOnFail(R.mipmap.img_default_photo)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // attachToRoot is false: the parent supplies layout params, and the RecyclerView attaches
        // the row itself.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_detail, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])
        holder.btnCancel.setOnClickListener {
            // The lambda captures this bind's position. The safe call makes the click a no-op
            // while no listener is set.
            mListener?.onGoodsDetailCancel(position)
        }
        holder.btnMore.setOnClickListener {
            mListener?.onGoodsDetailMore(position)
        }
    }

    /**
     * It is inner so setContent can read the adapter's options. options is never reassigned here,
     * so the options!! calls find a value.
     */
    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {

        // 进货企业头像
        val imgEnterprisePhoto = view.findViewById<ImageView>(R.id.item_goods_detail_img_enterprise_photo)
        // 进货企业
        val tvEnterprise = view.findViewById<TextView>(R.id.item_goods_detail_tv_enterprise)
        // 入库编号
        val tvInNo = view.findViewById<TextView>(R.id.item_goods_detail_tv_in_no)
        // 收货凭证照片
        val imgGoodsPhoto = view.findViewById<ImageView>(R.id.item_goods_detail_img_goods_photo)
        // 撤销收货按钮
        val btnCancel = view.findViewById<TextView>(R.id.item_goods_detail_btn_cancel)
        // 入库时间
        val tvReceiveTime = view.findViewById<TextView>(R.id.item_goods_detail_tv_receive_time)
        // 品名
        val tvGoodsName = view.findViewById<TextView>(R.id.item_goods_detail_tv_goods_name)
        // 打包数量
        val tvGoodsCnt = view.findViewById<TextView>(R.id.item_goods_detail_tv_goods_cnt)
        // 拉丁学名
        val tvScientificName = view.findViewById<TextView>(R.id.item_goods_detail_tv_scientific_name)
        // 规格
        val tvSpecifications = view.findViewById<TextView>(R.id.item_goods_detail_tv_specifications)
        // 收货凭证
        val tvReceiptNo = view.findViewById<TextView>(R.id.item_goods_detail_tv_receipt_no)
        // 更多
        val btnMore = view.findViewById<ImageView>(R.id.item_goods_detail_btn_more)

        /**
         * The lint warning is suppressed because the row texts are built by string concatenation.
         */
        @SuppressLint("SetTextI18n")
        fun setContent(item: Goods) {
            // The company avatar and text are set only when userConfirm is non-null; otherwise
            // these views are left as they were. Inside, tvEnterprise is assigned twice, so only
            // the second text is shown. For example, nameUser A and nameCompany B give 客户：「 A | B
            // 」.
            item.userConfirm?.let {
                // 进货企业头像
                ImageLoaderUtil.display(it.avatarUrl.toString(), imgEnterprisePhoto, options!!)
                // 进货企业
                tvEnterprise.text = "进货企业 | " + it.nameCompany
                // 客户
                tvEnterprise.text = "客户：「 " + it.nameUser + " | " + item.userConfirm?.nameCompany + " 」"
            }
            // 入库编号
            tvInNo.text = "入库编号：" + item.pkScanConfirm
            // 收货凭证照片
            ImageLoaderUtil.display(item.scenePhotoUrl, imgGoodsPhoto, options!!)
            // 入库时间
            tvReceiveTime.text = DateUtil.longToString(item.createTime, "yyyy年MM月dd日 HH:mm") + "收货"
            // 品名
            item.goodsInfo?.let {
                // Kotlin's toString on a null value yields the text "null", so a missing name
                // shows that word rather than a blank.
                tvGoodsName.text = it.nameGoods.toString()
                tvScientificName.text = it.nameScientific.toString()
                // 规格
                tvSpecifications.text = it.packingSize.toString()
            }
            // 打包数量
            tvGoodsCnt.text = item.cntCode.toString() + "件"
            // 收货凭证
            tvReceiptNo.text = item.confirmNo.toString()
        }
    }

    // 事件监听
    fun setOnGoodsDetailActionListener(listener: OnGoodsDetailActionListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        mListener = listener
    }
}
