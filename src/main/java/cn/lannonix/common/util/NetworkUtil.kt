/*
 * Returns true only when ConnectivityManager has an active network that reports itself connected;
 * no active network gives false.
 */
package cn.lannonix.common.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
