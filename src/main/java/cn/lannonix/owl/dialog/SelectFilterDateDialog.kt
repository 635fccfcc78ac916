/*
 * A bottom-sheet dialog that wraps a FilterDatePicker with a title, a cancel button and a select
 * button. The host sets the title and the starting time, then receives the picked value through
 * OnSelectFilterDateListener when select is tapped. Both buttons dismiss the dialog.
 */
package cn.lannonix.owl.dialog

import android.content.Context
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView
import cn.lannonix.common.dialog.BaseDialog
import cn.lannonix.common.dialog.effects.EffectsType
import cn.lannonix.owl.R
import cn.lannonix.owl.view.FilterDatePicker

/**
 * Select filter date dialog.
 */

class SelectFilterDateDialog(context: Context) :
        BaseDialog(context), OnClickListener {

    /**
     * Filled in initView; until then setData and onClick see null and do nothing with the picker.
     */
    private var mDatePicker: FilterDatePicker? = null

    /**
     * Filled in initView; setTitle called earlier is silently ignored because of the safe call.
     */
    private var mTvTitle: TextView? = null

    private var mListener: OnSelectFilterDateListener? = null

    override fun initEffectsType(): EffectsType? {
        return null
    }

    override fun getLayoutResID(): Int {
        return R.layout.select_filter_date_dialog
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mTvTitle = findViewById(R.id.select_filter_date_tv_title)
        mDatePicker = findViewById(R.id.select_filter_date_pv)
    }

    override fun setListener() {
        super.setListener()

        intArrayOf(R.id.select_filter_date_tv_cancel,
                R.id.select_filter_date_tv_select).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // v!! throws if a null view is ever passed. Only the select button reports a value; cancel
        // falls through to dismiss.
        if (v!!.id == R.id.select_filter_date_tv_select) {
            // The value is Long? because a missing picker makes the safe call yield null, which
            // the listener must handle.
            mListener?.onSelectFilterDate(mDatePicker?.selectDate)
        }
        dismiss()
    }

    fun setTitle(title: String) {
        mTvTitle?.text = title
    }

    fun setData(timeMilli: Long) {
        // Hands the time straight to the picker's selectedTime; it must run after initView to take
        // effect.
        mDatePicker?.selectedTime = timeMilli
    }

    fun setOnSelectFilterDateListener(listener: OnSelectFilterDateListener) {
        mListener = listener
    }

    interface OnSelectFilterDateListener {
        fun onSelectFilterDate(timeMilli: Long?)
    }
}
