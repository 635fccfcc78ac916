/*
 * Launches the app the way the launcher does: it opens the package's launch activity, prints its
 * visible texts, waits up to six seconds for it to finish, then opens and prints the activity it
 * started.
 */
package cn.lannonix.owl

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The README's start command (excluded from the test run): Android's launch of the app, hosted by Robolectric. */
class OwlStart : OwlTest() {
    @Test
    fun start() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // The non-null assertion fails if the manifest declares no launch entry.
        var intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!
        repeat(2) {
            @Suppress("UNCHECKED_CAST")
            val a = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            println("== ${a.javaClass.simpleName}: " + texts(a.window.decorView).filter { it.isNotBlank() }.joinToString(" | "))
            if (it == 0) {
                idleUntil(6000) { a.isFinishing }
                intent = shadowOf(a).nextStartedActivity
            }
        }
    }
}
