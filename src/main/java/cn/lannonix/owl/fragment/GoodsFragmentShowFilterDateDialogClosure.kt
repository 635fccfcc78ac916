/*
 * Dialog callback that writes a picked date into either the start or the end filter fields of a
 * GoodsFragment, chosen by isStart.
 */
package cn.lannonix.owl.fragment

import cn.lannonix.owl.dialog.SelectFilterDateDialog
import cn.lannonix.owl.util.DateUtil

class GoodsFragmentShowFilterDateDialogClosure(private val isStart: Boolean, private val fragment: GoodsFragment) :
    SelectFilterDateDialog.OnSelectFilterDateListener {

    override fun onSelectFilterDate(timeMilli: Long?) {
        fragment.apply {
            // A null pick is ignored and leaves both bounds unchanged. Otherwise the millis, a
            // yyyy-MM-dd string and a Chinese-formatted label are set together, so the three stay
            // consistent.
            if (timeMilli != null) {
                if (isStart) {
                    mStartDate = timeMilli
                    mStartDateStr = DateUtil.longToString(timeMilli, "yyyy-MM-dd")
                    mTvFilterStartTime.text =
                        DateUtil.longToString(timeMilli, "yyyy年MM月dd日")
                } else {
                    mEndDate = timeMilli
                    mEndDateStr = DateUtil.longToString(timeMilli, "yyyy-MM-dd")
                    mTvFilterEndTime.text =
                        DateUtil.longToString(timeMilli, "yyyy年MM月dd日")
                }
            }
        }
    }
}
