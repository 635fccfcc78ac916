/*
 * Lists suppliers as tappable rows, each with a photo and a name. RecyclerView inflates
 * item_filter_supplier into a MyHolder, which finds its content area, photo and name views once.
 * onBindViewHolder fills these through setContent and attaches two tap handlers to each row. A tap
 * on the content area reports the row position to the OnFilterSupplierActionListener. A tap on the
 * photo plays a sound and opens the photo in the mojito image viewer.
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

class FilterSupplierAdapter(context: Context, data: List<ISupplier>) : RecyclerView.Adapter<FilterSupplierAdapter.MyHolder>() {
    private val mContext: Context
    private val mData: List<ISupplier>
    private var mListener: OnFilterSupplierActionListener? = null
    private val options: DisplayImageOptions

    init {
        mContext = context
        mData = data
        // One options object serves every row. The default photo covers loading, empty URLs and
        // failed loads, and images are cached in memory and on disk.
        options = DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.img_default_photo) // resource or drawable
                .showImageForEmptyUri(R.mipmap.img_default_photo) // resource or drawable
                .showImageOnFail(R.mipmap.img_default_photo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_filter_supplier, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // The item is captured here so that the photo tap handler uses the supplier bound to this
        // row.
        val item = mData[position]
        holder.setContent(item)
        // The listener is read at tap time, so it can be set after binding. With none set, the tap
        // does nothing.
        holder.llContent.setOnClickListener { if (mListener != null) mListener!!.onSupplierDetail(position) }
        holder.imgPhoto.setOnClickListener {
            // TextUtils.isEmpty is true for both null and an empty string. Rows without a photo
            // therefore neither play the sound nor open the viewer, and their placeholder stays a
            // plain image.
            if (!TextUtils.isEmpty(item.supplierPhoto)) {
                SoundPoolUtil.getInstance(mContext).play(3)
                // Opens the photo URL in the mojito viewer from this ImageView.
                holder.imgPhoto.mojito(java.lang.String.valueOf(item.supplierPhoto))
            }
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llContent: View
        var imgPhoto: ImageView
        var tvName: TextView
        fun setContent(item: ISupplier) {
            ImageLoaderUtil.display(item.supplierPhoto, imgPhoto, options)
            tvName.text = item.supplierName
        }

        init {
            llContent = itemView.findViewById(R.id.item_filter_supplier_ll_content)
            imgPhoto = itemView.findViewById(R.id.item_filter_supplier_img_photo)
            tvName = itemView.findViewById(R.id.item_filter_supplier_tv_name)
        }
    }

    interface OnFilterSupplierActionListener {
        fun onSupplierDetail(position: Int)
    }

    fun setOnFilterSupplierActionListener(listener: OnFilterSupplierActionListener) {
        mListener = listener
    }
}
