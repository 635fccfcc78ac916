/*
 * Status bar helpers for an Activity window. setStatusBarColor paints a solid color, optionally
 * darkened, and changeToLightStatusBar ORs in dark icons. translucentStatusBar either requests the
 * system translucent bar or makes the bar transparent with layout extending beneath it. That
 * transparent branch assigns systemUiVisibility outright, which drops a light-bar flag set
 * earlier, so call changeToLightStatusBar after it.
 */
package cn.lannonix.common.util.statusbar

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarCompat {

    fun setStatusBarColor(activity: Activity, statusColor: Int, alpha: Int) {
        val window = activity.window
        // The translucent flag would override the color, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // needed for statusBarColor to be drawn at all.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = darken(statusColor, alpha)
    }

    fun changeToLightStatusBar(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun translucentStatusBar(activity: Activity, hideStatusBarBackground: Boolean) {
        val window = activity.window
        if (hideStatusBarBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /** alpha 0..255 darkens the color, 0 keeps it */
    private fun darken(color: Int, alpha: Int): Int {
        if (alpha == 0) return color
        val a = 1 - alpha / 255f
        // Scales each channel by a and rounds, always returning an opaque color. Alpha 128 gives a
        // of about 0.498, so 200,100,50 becomes 100,50,25; alpha 255 gives black.
        return Color.argb(
            255,
            (Color.red(color) * a + 0.5).toInt(),
            (Color.green(color) * a + 0.5).toInt(),
            (Color.blue(color) * a + 0.5).toInt()
        )
    }
}
