/*
 * Shows a list of Customer entries as rows with an avatar, a user name and a company name,
 * inflating item_customer for each row. onCreateViewHolder builds a MyHolder that looks up its
 * views once. onBindViewHolder hands the Customer at that position to setContent, which loads the
 * avatar through ImageLoaderUtil with the shared options and sets both texts. Binding adds no
 * click handler to the row.
 */
package cn.lannonix.owl.adapter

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
import cn.lannonix.owl.model.Customer

import com.nostra13.universalimageloader.core.DisplayImageOptions

/**
 * The list is held by reference, and RecyclerView reads its size and items on demand. Any change
 * to it needs a notify call on the adapter before the rows reflect it.
 */
class CustomerAdapter(context: Context, data: List<Customer>) : RecyclerView.Adapter<CustomerAdapter.MyHolder>() {
    private val mContext: Context
    private val mData: List<Customer>
    private var mListener: OnCustomerActionListener? = null
    private val options: DisplayImageOptions

    /**
     * Options are built once for all rows. The default avatar shows while the image loads, when
     * the URL is empty and when loading fails. Results are cached in memory and on disk.
     */
    init {
        mContext = context
        mData = data
        options = DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.img_default_avatar) // resource or drawable
                .showImageForEmptyUri(R.mipmap.img_default_avatar) // resource or drawable
                .showImageOnFail(R.mipmap.img_default_avatar)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_customer, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgAvatar: ImageView
        var tvName: TextView
        var tvCompany: TextView
        fun setContent(item: Customer) {
            ImageLoaderUtil.display(item.getAvatarUrl(), imgAvatar, options)
            tvName.text = java.lang.String.valueOf(item.getNameUser())
            tvCompany.text = java.lang.String.valueOf(item.getNameCompany())
        }

        /**
         * The views are looked up once per holder, so rebinding a recycled row only reassigns
         * their content.
         */
        init {
            imgAvatar = itemView.findViewById(R.id.item_customer_img_avatar)
            tvName = itemView.findViewById(R.id.item_customer_tv_name)
            tvCompany = itemView.findViewById(R.id.item_customer_tv_company)
        }
    }

    interface OnCustomerActionListener

    fun setOnCustomerActionListener(listener: OnCustomerActionListener) {
        mListener = listener
    }
}
