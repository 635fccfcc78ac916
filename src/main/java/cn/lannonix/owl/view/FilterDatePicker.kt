/*
 * Horizontal row of three NumberPickers for year (1970–2100), month (1–12) and day. Changing the
 * year or month recomputes the last day of that month, so only real dates can be picked. Setting
 * selectedTime fills all three pickers from a millisecond time, and reading it returns selectDate.
 */
package cn.lannonix.owl.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.util.Calendar

/**
 * 年月日滚动选择器
 */
class FilterDatePicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val pickers = Array(3) { NumberPicker(context) }

    /**
     * 所选日期当天0点的毫秒值
     */
    val selectDate: Long
        get() = Calendar.getInstance().run {
            // clear() drops the current time of day, so the result is midnight in the default time
            // zone. Calendar months are zero-based, hence the -1 on the next line.
            clear()
            set(pickers[0].value, pickers[1].value - 1, pickers[2].value)
            timeInMillis
        }

    var selectedTime: Long
        get() = selectDate
        set(value) {
            val c = Calendar.getInstance()
            c.timeInMillis = value
            pickers[0].value = c.get(Calendar.YEAR)
            pickers[1].value = c.get(Calendar.MONTH) + 1
            // The day range must be updated before the day is set. Otherwise day 31 would meet the
            // previous month's maximum, for example 30, and would not be accepted.
            updateDays()
            pickers[2].value = c.get(Calendar.DAY_OF_MONTH)
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        pickers[0].minValue = 1970
        pickers[0].maxValue = 2100
        pickers[1].minValue = 1
        pickers[1].maxValue = 12
        pickers[2].minValue = 1
        for (p in pickers) {
            // Keeps focus off the pickers' text fields, so values are changed by scrolling rather
            // than typing.
            p.descendantFocusability = FOCUS_BLOCK_DESCENDANTS
            addView(p, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // Only the year and month affect the day count. For example, 2024/2 gives 29 days and
        // 2023/2 gives 28.
        pickers[0].setOnValueChangedListener { _, _, _ -> updateDays() }
        pickers[1].setOnValueChangedListener { _, _, _ -> updateDays() }
        selectedTime = System.currentTimeMillis()
    }

    private fun updateDays() {
        val c = Calendar.getInstance()
        c.clear()
        // Uses day 1 of the chosen month; getActualMaximum then returns 28 to 31.
        c.set(pickers[0].value, pickers[1].value - 1, 1)
        pickers[2].maxValue = c.getActualMaximum(Calendar.DAY_OF_MONTH)
    }
}
