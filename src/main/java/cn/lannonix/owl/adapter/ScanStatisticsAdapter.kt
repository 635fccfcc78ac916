/*
 * Renders a list of strings as rows, each showing a QR code of the string and the string itself as
 * text. onBindViewHolder passes each string to the holder. The holder encodes it with QREncode
 * into a new bitmap on every bind, so a recycled row always gets an image for its current string.
 */
package cn.lannonix.owl.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.lannonix.owl.R

import com.mylhyl.zxing.scanner.encode.QREncode

class ScanStatisticsAdapter(context: Context, data: List<String>) : RecyclerView.Adapter<ScanStatisticsAdapter.MyHolder>() {
    private val mContext: Context = context
    private val mData: List<String> = data
    private var mListener: OnScanStatisticsActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_scan_statistics, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])
    }

    fun setOnScanStatisticsActionListener(listener: OnScanStatisticsActionListener) {
        mListener = listener
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgQr: ImageView
        var tvName: TextView
        var tvCode: TextView

        fun setContent(item: String) {
            // Encoded with no margin, black modules and a size of 518. This runs synchronously
            // during the bind.
            val qrBitmap = QREncode.Builder(mContext)
                    .setMargin(0)
                    .setColor(Color.parseColor("#000000"))
                    .setContents(item)
                    .setSize(518)
                    .build()
                    .encodeAsBitmap()
            // This replaces whatever bitmap the recycled view showed before.
            imgQr.setImageBitmap(qrBitmap)
            // The raw string appears next to its code, so the row shows the same value in both
            // forms.
            tvCode.text = item
        }

        init {
            imgQr = itemView.findViewById(R.id.item_scan_statistics_img_qr)
            tvName = itemView.findViewById(R.id.item_scan_statistics_tv_name)
            tvCode = itemView.findViewById(R.id.item_scan_statistics_tv_code)
        }
    }

    interface OnScanStatisticsActionListener
}
