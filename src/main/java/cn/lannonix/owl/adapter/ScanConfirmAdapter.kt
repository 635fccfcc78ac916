/*
 * Binds ScanConfirm entries to item_scan_confirm rows. Each row shows the supplier photo and name,
 * the order number, a scene photo, goods details and how many codes were scanned. One
 * DisplayImageOptions instance serves all three image loads, so every ImageView shows the same
 * default picture while loading, for an empty URI or on failure. Each bind also sets up two taps.
 * Tapping the scene photo plays a sound and opens the photo through mojito when a URL exists.
 * Tapping the camera button reports the position to the listener set with
 * setOnScanConfirmActionListener.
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
import cn.lannonix.owl.model.ScanConfirm
import cn.lannonix.owl.util.SoundPoolUtil

import com.nostra13.universalimageloader.core.DisplayImageOptions

import net.mikaelzero.mojito.ext.mojito

class ScanConfirmAdapter(context: Context, data: List<ScanConfirm>) : RecyclerView.Adapter<ScanConfirmAdapter.MyHolder>() {
    private val mContext: Context = context
    private val mData: List<ScanConfirm> = data
    private var mListener: OnScanConfirmActionListener? = null
    /**
     * Built once per adapter and reused for every row. Images are cached in memory and on disk and
     * decoded as RGB_565, which takes two bytes per pixel instead of four.
     */
    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_photo)
            .showImageForEmptyUri(R.mipmap.img_default_photo)
            .showImageOnFail(R.mipmap.img_default_photo)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_scan_confirm, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // The click lambda below captures this item, so a photo tap acts on the entry bound at
        // this moment.
        val item = mData[position]
        holder.setContent(item)

        holder.imgGoodsPhoto.setOnClickListener {
            // When scenePhotoUrl is null or empty, no sound plays and no viewer opens, so a tap on
            // the placeholder does nothing.
            if (!TextUtils.isEmpty(item.scenePhotoUrl)) {
                SoundPoolUtil.getInstance(mContext).play(3)
                holder.imgGoodsPhoto.mojito(item.scenePhotoUrl.toString())
            }
        }
        // This tap only reports the position, and nothing happens if no listener is set.
        holder.btnCamera.setOnClickListener {
            mListener?.onScanConfirmCamera(position)
        }
    }

    fun setOnScanConfirmActionListener(listener: OnScanConfirmActionListener) {
        mListener = listener
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgEnterprisePhoto: ImageView
        var tvEnterprise: TextView
        var tvInNo: TextView
        var imgGoodsPhoto: ImageView
        var btnCamera: ImageView
        var tvGoodsName: TextView
        var tvGoodsCnt: TextView
        var tvScientificName: TextView
        var tvSpecifications: TextView

        fun setContent(item: ScanConfirm) {
            // Both branches set the photo and the label. Holders are recycled, so a row without a
            // supplier must overwrite the values left by the previous row.
            if (item.supplier != null) {
                ImageLoaderUtil.display(item.supplier?.supplierPhoto.toString(), imgEnterprisePhoto, options)
                tvEnterprise.text = "进货企业 | " + item.supplier?.supplierName
            } else {
                ImageLoaderUtil.display(null, imgEnterprisePhoto, options)
                tvEnterprise.text = ""
            }
            tvInNo.text = "入库编号：" + item.orderNo
            // A null or empty scenePhotoUrl makes the loader show the default picture through
            // showImageForEmptyUri.
            ImageLoaderUtil.display(item.scenePhotoUrl, imgGoodsPhoto, options)
            val goodsInfo = item.goodsInfo
            // Copying goodsInfo to a local val lets the null check smart-cast it, and all three
            // fields then read from that one reference.
            if (goodsInfo != null) {
                tvGoodsName.text = goodsInfo.nameGoods.toString()
                tvScientificName.text = goodsInfo.nameScientific.toString()
                tvSpecifications.text = goodsInfo.packingSize.toString()
            } else {
                tvGoodsName.text = ""
                tvScientificName.text = ""
                tvSpecifications.text = ""
            }
            // Shows the size of codes. For example, three codes display 3 and an empty list
            // displays 0.
            tvGoodsCnt.text = item.codes.size.toString()
        }

        init {
            imgEnterprisePhoto = itemView.findViewById(R.id.item_scan_confirm_img_enterprise_photo)
            tvEnterprise = itemView.findViewById(R.id.item_scan_confirm_tv_enterprise)
            tvInNo = itemView.findViewById(R.id.item_scan_confirm_tv_in_no)
            imgGoodsPhoto = itemView.findViewById(R.id.item_scan_confirm_img_goods_photo)
            btnCamera = itemView.findViewById(R.id.item_scan_confirm_btn_camera)
            tvGoodsName = itemView.findViewById(R.id.item_scan_confirm_tv_goods_name)
            tvGoodsCnt = itemView.findViewById(R.id.item_scan_confirm_tv_goods_cnt)
            tvScientificName = itemView.findViewById(R.id.item_scan_confirm_tv_scientific_name)
            tvSpecifications = itemView.findViewById(R.id.item_scan_confirm_tv_specifications)
        }
    }

    interface OnScanConfirmActionListener {
        fun onScanConfirmCamera(position: Int)
    }

}
