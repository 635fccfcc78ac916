/*
 * Lists ScanChain records in a RecyclerView, one item_scan_chain row per entry showing the
 * record's creation date, company and scan address. The list given to the constructor is kept by
 * reference and read by getItemCount and onBindViewHolder. A tap on a whole row goes to the
 * listener registered through setOnScanChainActionListener, with that row's position.
 */
package cn.lannonix.owl.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.lannonix.owl.R
import cn.lannonix.owl.model.ScanChain
import cn.lannonix.owl.util.DateUtil

class ScanChainAdapter(context: Context, data: List<ScanChain>) : RecyclerView.Adapter<ScanChainAdapter.MyHolder>() {
    private val mContext: Context = context
    private val mData: List<ScanChain> = data
    /**
     * Stays null until setOnScanChainActionListener is called, and the safe call in the click
     * handler then ignores row taps.
     */
    private var mListener: OnScanChainActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_scan_chain, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])
        // The lambda captures the position passed to this bind and reports that index to the
        // listener.
        holder.itemView.setOnClickListener {
            mListener?.onOperatorDetail(position)
        }
    }

    fun setOnScanChainActionListener(listener: OnScanChainActionListener) {
        mListener = listener
    }

    /**
     * Each holder looks up its views once in init, so setContent only writes text into views it
     * already holds.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvReceiveDate: TextView
        var btnOperator: ImageView
        var tvCompany: TextView
        var tvAddress: TextView

        fun setContent(item: ScanChain) {
            // createTime goes through DateUtil.longToString with a year-month-day pattern that
            // uses Chinese unit characters as separators.
            tvReceiveDate.text = DateUtil.longToString(item.createTime, "yyyy年MM月dd日")
            tvCompany.text = item.nameCompany.toString()
            tvAddress.text = item.scanAddress.toString()
        }

        init {
            tvReceiveDate = itemView.findViewById(R.id.item_scan_chain_tv_receive_date)
            btnOperator = itemView.findViewById(R.id.item_scan_chain_btn_operator)
            tvCompany = itemView.findViewById(R.id.item_scan_chain_tv_company)
            tvAddress = itemView.findViewById(R.id.item_scan_chain_tv_address)
        }
    }

    interface OnScanChainActionListener {
        fun onOperatorDetail(position: Int)
    }
}
