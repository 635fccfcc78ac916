/*
 * The same menu as UploadMenuDialog with an extra button for recording video. Picture, video and
 * gallery taps go to OnUploadMenuSelectListener, then the dialog closes. Here the gallery choice
 * passes true for hasVideo, so the listener can include video in the gallery.
 */
package cn.lannonix.owl.dialog

import android.content.Context
import android.view.View
import android.view.View.OnClickListener
import cn.lannonix.common.dialog.BaseDialog
import cn.lannonix.common.dialog.effects.EffectsType
import cn.lannonix.owl.R

/**
 * Upload menu dialog with video option.
 */

class UploadMenuVideoDialog(context: Context) : BaseDialog(context), OnClickListener {

    /**
     * Null until setOnUploadMenuSelectListener is called; clicks then only dismiss.
     */
    private var mListener: OnUploadMenuSelectListener? = null

    override fun initEffectsType(): EffectsType? {
        return null
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
    }

    override fun setListener() {
        super.setListener()

        // Four buttons are wired; cancel has no branch in onClick and only dismisses.
        intArrayOf(R.id.upload_menu_btn_take_picture,
                R.id.upload_menu_btn_take_video,
                R.id.upload_menu_btn_from_gallery,
                R.id.upload_menu_btn_cancel).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.upload_menu_video_dialog
    }

    override fun onClick(v: View?) {
        // Unlike UploadMenuDialog, this uses v!!, so a null view throws instead of just
        // dismissing.
        when (v!!.id) {
            R.id.upload_menu_btn_take_picture ->
                mListener?.takePicture()
            R.id.upload_menu_btn_from_gallery ->
                mListener?.fromGallery(true)
            R.id.upload_menu_btn_take_video ->
                mListener?.takeVideo()
        }
        // Always closes the menu after the chosen callback has run.
        dismiss()
    }

    fun setOnUploadMenuSelectListener(listener: OnUploadMenuSelectListener) {
        mListener = listener
    }
}
