/*
 * Feeds a pager with exactly three ScanStatisticsFragment pages. Each page is created on demand
 * and gets the adapter's extra Bundle as its arguments.
 */
package cn.lannonix.owl.adapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.lannonix.owl.fragment.ScanStatisticsFragment

class ScanStatisticsPagerAdapter(fm: FragmentManager, bundle: Bundle?) : FragmentStatePagerAdapter(fm) {
    var extra: Bundle? = null

    override fun getItem(position: Int): Fragment {
        val fragment = ScanStatisticsFragment()
        // Every page gets the same Bundle instance. Changing extra later affects only pages
        // created after the change.
        fragment.arguments = extra
        return fragment
    }

    override fun getCount(): Int {
        return 3
    }

    init {
        extra = bundle
    }
}
