/*
 * Shows a single-choice list of accounts for picking a role. The selected index starts from the
 * value F.getInt returns for "role_select_pos", with 0 as the default. onBindViewHolder marks the
 * selected row through isSelected and the check image. A click moves the selection, rebinds every
 * row and reports the index to the listener. The adapter only reads the stored index and never
 * writes the new one back.
 */
package cn.lannonix.owl.adapter

import android.annotation.SuppressLint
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
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.model.Account

import com.nostra13.universalimageloader.core.DisplayImageOptions

/**
 * 角色选择
 */
class RoleAdapter(context: Context, data: MutableList<Account>) : RecyclerView.Adapter<RoleAdapter.MyHolder>() {

    private val mContext: Context = context
    /**
     * It is held as a read-only List, so the adapter never changes the caller's accounts.
     */
    private val mData: List<Account> = data

    // 选中项
    private var mSelectedPos = F.getInt("role_select_pos", 0)
    // 事件交互
    private var mListener: OnRoleActionListener? = null

    interface OnRoleActionListener {
        fun onRoleSelected(position: Int)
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
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_role, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])
        // Both marks are set on every bind because recycled rows keep the state of the item they
        // last showed. INVISIBLE keeps the icon's space, so the row layout does not shift.
        holder.itemView.isSelected = position == mSelectedPos
        holder.imgSelected.visibility = if (position == mSelectedPos) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            // For example, with row 0 selected, clicking row 2 sets mSelectedPos to 2, and
            // notifyDataSetChanged rebinds all rows, so row 0 loses its mark and row 2 gains it.
            mSelectedPos = position
            notifyDataSetChanged()
            // The listener is told after the selection state is updated; nothing happens if no
            // listener is set.
            mListener?.onRoleSelected(position)
        }
    }

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {

        // 头像
        val imgAvatar = view.findViewById<ImageView>(R.id.item_role_img_avatar)
        // 名称
        val tvName = view.findViewById<TextView>(R.id.item_role_tv_name)
        // 说明
        val tvExplain = view.findViewById<TextView>(R.id.item_role_tv_explain)
        // 选中标识
        val imgSelected = view.findViewById<ImageView>(R.id.item_role_img_selected)

        @SuppressLint("SetTextI18n")
        fun setContent(item: Account) {
            // 头像
            ImageLoaderUtil.display(item.avatarUrl, imgAvatar, options!!)
            // The name falls back from company to user to an empty string. TextUtils.isEmpty
            // treats both null and "" as empty.
            if (!TextUtils.isEmpty(item.nameCompany)) {
                tvName.text = item.nameCompany.toString()
            } else if (!TextUtils.isEmpty(item.nameUser)) {
                tvName.text = item.nameUser.toString()
            } else {
                tvName.text = ""
            }
        }
    }

    fun setOnRoleActionListener(listener: OnRoleActionListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        mListener = listener
    }

}
