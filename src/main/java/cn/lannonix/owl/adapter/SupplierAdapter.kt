/*
 * Shows suppliers as rows with a photo, name and address, and reports taps on the content area and
 * the exit button to an optional listener. onBindViewHolder fills each row through
 * MyHolder.setContent, which reads the image options built in init. The adapter keeps no
 * selection. It never changes mData itself, so removing a supplier after onSupplierExit is up to
 * the listener's owner, who must notify the adapter for the list to redraw.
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
import cn.lannonix.owl.model.ISupplier
import cn.lannonix.owl.util.SoundPoolUtil

import com.nostra13.universalimageloader.core.DisplayImageOptions

import net.mikaelzero.mojito.ext.mojito

class SupplierAdapter(context: Context, data: List<ISupplier>) : RecyclerView.Adapter<SupplierAdapter.MyHolder>() {
    private var mContext: Context = context
    private var mData: List<ISupplier> = data
    private var mListener: OnSupplierActionListener? = null
    /**
     * Assigned in init before any holder can bind, and read by every MyHolder. RGB_565 halves
     * bitmap memory compared with ARGB_8888.
     */
    private var options: DisplayImageOptions

    interface OnSupplierActionListener {

        fun onSupplierDetail(position: Int)
        fun onSupplierExit(position: Int)
    }

    init {
        // 初始化图片加载配置
        options = DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.img_default_photo)
                .showImageForEmptyUri(R.mipmap.img_default_photo)
                .showImageOnFail(R.mipmap.img_default_photo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build()

    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_supplier, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val data = mData[position]
        holder.setContent(data)
        // The position is frozen when the row is bound. If items are removed without notifying the
        // adapter, later taps on other rows report their old indices.
        holder.llContent.setOnClickListener {
            mListener?.onSupplierDetail(position)
        }
        holder.imgPhoto.setOnClickListener {
            // A null or empty photo skips both the sound and the full-screen viewer.
            if (!TextUtils.isEmpty(data.supplierPhoto)) {
                SoundPoolUtil.getInstance(mContext).play(3)
                holder.imgPhoto.mojito(data.supplierPhoto.toString())
            }
        }
        holder.btnDelete.setOnClickListener {
            // Only reports the position. mData is left untouched here.
            mListener?.onSupplierExit(position)
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llContent: View = itemView.findViewById(R.id.item_supplier_ll_content)
        var imgPhoto: ImageView = itemView.findViewById(R.id.item_supplier_img_photo)
        var tvName: TextView = itemView.findViewById(R.id.item_supplier_tv_name)
        var tvAddress: TextView = itemView.findViewById(R.id.item_supplier_tv_address)
        var btnDelete: TextView = itemView.findViewById(R.id.item_supplier_btn_exit)

        fun setContent(item: ISupplier) {
            // The options show img_default_photo for an empty URI, while loading and on failure.
            ImageLoaderUtil.display(item.supplierPhoto, imgPhoto, options)
            tvName.text = item.supplierName
            tvAddress.text = item.supplierAddress
        }
    }

    fun setOnSupplierActionListener(listener: OnSupplierActionListener) {
        this.mListener = listener
    }
}
