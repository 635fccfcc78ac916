package cn.lannonix.owl

import cn.lannonix.owl.activity.LoginActivity
import cn.lannonix.owl.activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class StartTest : OwlTest() {
    @Test
    fun applicationInitsAndSkipOpensLogin() {
        assertTrue(F.domain.startsWith("http://127.0.0.1:") && F.appKey == "owl_android")
        assertTrue(File(F.imageFolder).isDirectory && File(F.downloadFolder).isDirectory)
        assertTrue(F.mDisplayWidth > 0 && F.VERSION_CODE == 1 && !F.isLogin())
        val start = launch(StartActivity::class.java)
        assertEquals("3s", text(start, R.id.start_tv_skip_sec))
        start.onBackPressed()
        assertFalse(start.isFinishing)
        click(start, R.id.start_ll_skip)
        next(start, LoginActivity::class.java)
    }

    @Test
    fun countdownOpensLoginByItself() {
        val start = launch(StartActivity::class.java)
        idleUntil(15000) { start.isFinishing }
        assertEquals("0s", text(start, R.id.start_tv_skip_sec))
        next(start, LoginActivity::class.java)
    }
}
