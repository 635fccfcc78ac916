/*
 * Returns the display width and height in pixels, read from the given context's resource display
 * metrics.
 */
package cn.lannonix.common.util

import android.content.Context

object ScreenUtil {
    fun getDisplayWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getDisplayHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
