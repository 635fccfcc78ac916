/*
 * A dialog that slides up from the bottom and offers receive, view or cancel. Every click plays
 * sound 3, passes receive or view to the listener if one is set, and then dismisses. Cancel has no
 * branch, so it only plays the sound and closes.
 */
package cn.lannonix.owl.dialog

import android.content.Context
import android.view.View
import android.view.View.OnClickListener
import cn.lannonix.common.dialog.BaseDialog
import cn.lannonix.common.dialog.effects.EffectsType
import cn.lannonix.owl.R
import cn.lannonix.owl.util.SoundPoolUtil

/**
 * Scan type dialog.
 */

class ScanTypeDialog(context: Context) : BaseDialog(context), OnClickListener {

    /**
     * Stays null until setOnScanTypeActionListener is called; before that, clicks only play the
     * sound and dismiss.
     */
    private var mListener: OnScanTypeActionListener? = null

    /**
     * No effect type is supplied; the window animation set in initView gives the slide-up motion.
     */
    override fun initEffectsType(): EffectsType? {
        return null
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
    }

    override fun setListener() {
        super.setListener()

        // Cancel is registered here so that it reaches onClick and the shared dismiss.
        intArrayOf(R.id.scan_type_ll_receive,
                R.id.scan_type_btn_view,
                R.id.scan_type_btn_cancel).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.scan_type_dialog
    }

    override fun onClick(v: View?) {

        // Runs before the when, so the sound plays for every button, cancel included.
        SoundPoolUtil.getInstance(mContext).play(3)
        when (v?.id) {
            R.id.scan_type_ll_receive ->
                mListener?.onScanReceive()
            R.id.scan_type_btn_view ->
                mListener?.onScanView()
        }
        // Dismisses after the callback returns, so the listener runs while the dialog is still
        // showing.
        dismiss()
    }

    fun setOnScanTypeActionListener(listener: OnScanTypeActionListener) {
        mListener = listener
    }

    interface OnScanTypeActionListener {
        fun onScanReceive()
        fun onScanView()
    }

}
