/*
 * Lists Msg entries in a RecyclerView as title, content and date rows. onBindViewHolder hands each
 * entry to MyHolder.setContent, which fills the three text views. OnMsgActionListener declares no
 * methods, and mListener is only stored, so rows pass no events out.
 */
package cn.lannonix.owl.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.lannonix.owl.R
import cn.lannonix.owl.model.Msg
import cn.lannonix.owl.util.DateUtil

/**
 * 消息
 */
class MsgAdapter(context: Context, data: MutableList<Msg>) : RecyclerView.Adapter<MsgAdapter.MyHolder>() {

    private val mContext = context
    private val mData = data

    // 事件交互
    private var mListener: OnMsgActionListener? = null

    /**
     * With no members, any object can implement it; nothing in the adapter calls it.
     */
    interface OnMsgActionListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])
    }

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {

        // 标题
        val tvTitle = view.findViewById<TextView>(R.id.item_msg_tv_title)
        // 内容
        val tvContent = view.findViewById<TextView>(R.id.item_msg_tv_content)
        // 时间
        val tvDate = view.findViewById<TextView>(R.id.item_msg_tv_date)

        fun setContent(item: Msg) {
            // A null title or content is shown as the text "null" through toString.
            tvTitle.text = item.title.toString()
            tvContent.text = item.content.toString()
            // The pattern formats the day only; the time of day is left out.
            tvDate.text = DateUtil.longToString(item.createTime, "yyyy年MM月dd日")
        }
    }

    // 事件监听
    fun setOnMsgActionListener(listener: OnMsgActionListener) {
        // A later call replaces the earlier listener.
        mListener = listener
    }

}
