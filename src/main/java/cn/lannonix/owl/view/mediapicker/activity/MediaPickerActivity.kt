/*
 * Shows every image in the external MediaStore, newest first, in a four-column grid. Tapping an
 * image toggles its selection up to the "maxSum" limit. The done button returns the selected file
 * paths in the order they were tapped. The button shows the count against the limit and stays
 * disabled until at least one image is picked.
 */
package cn.lannonix.owl.view.mediapicker.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lannonix.owl.R
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * 从相册选择图片（最多 "maxSum" 张），结果以 select_photo_code/select_photo_path 返回
 */
class MediaPickerActivity : Activity() {

    /**
     * File paths from the DATA column in query order; the adapter reads rows from this list by
     * position.
     */
    private val mPaths = ArrayList<String>()
    /**
     * Selected paths in tap order. Its size never exceeds mMaxSum, so with a limit of 0 or less
     * nothing can be selected.
     */
    private val mSelected = ArrayList<String>()
    private var mMaxSum = 1
    private lateinit var mBtnDone: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_picker_activity)
        mMaxSum = intent.getIntExtra("maxSum", 1)
        // query may return null, and then the grid stays empty. use closes the cursor.
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use {
            // Rows whose path is null are skipped.
            while (it.moveToNext()) it.getString(0)?.let { p -> mPaths.add(p) }
        }
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        mBtnDone = findViewById(R.id.media_picker_btn_done)
        mBtnDone.setOnClickListener {
            // The button is enabled only when mSelected is non-empty, so the result always carries
            // at least one path.
            setResult(RESULT_OK, Intent().putExtra("select_photo_code", 100)
                    .putStringArrayListExtra("select_photo_path", mSelected))
            finish()
        }
        val rv = findViewById<RecyclerView>(R.id.media_picker_rv)
        rv.layoutManager = GridLayoutManager(this, 4)
        rv.adapter = Adapter()
        // Sets the initial "0/limit" label and disables the button.
        updateDone()
    }

    private fun updateDone() {
        mBtnDone.text = "完成(${mSelected.size}/$mMaxSum)"
        mBtnDone.isEnabled = mSelected.isNotEmpty()
    }

    private class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val img: ImageView = v.findViewById(R.id.item_media_picker_img)
        val cb: CheckBox = v.findViewById(R.id.item_media_picker_cb)
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = mPaths.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Holder(layoutInflater.inflate(R.layout.item_media_picker, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val path = mPaths[position]
            ImageLoader.getInstance().displayImage("file://$path", holder.img)
            // The checkbox is set on every bind because recycled holders still show the previous
            // row's state.
            holder.cb.isChecked = path in mSelected
            // A selected image is removed, and an unselected one is added only while below the
            // limit. For example, with maxSum 1 and one image picked, tapping another only shows
            // the toast until the first is deselected.
            holder.itemView.setOnClickListener {
                if (path in mSelected) {
                    mSelected.remove(path)
                } else if (mSelected.size < mMaxSum) {
                    mSelected.add(path)
                } else {
                    Toast.makeText(this@MediaPickerActivity, "最多选择${mMaxSum}张", Toast.LENGTH_SHORT).show()
                }
                holder.cb.isChecked = path in mSelected
                updateDone()
            }
        }
    }
}
