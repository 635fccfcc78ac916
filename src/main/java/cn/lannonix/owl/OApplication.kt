/*
 * Starts the app process by setting up crash reporting, push, statistics and MMKV, then calls
 * F.init; MMKV must be initialized first because F.init opens the default MMKV instance.
 */
package cn.lannonix.owl

import cn.jpush.android.api.JPushInterface
import cn.lannonix.common.CMApplication
import com.baidu.mobstat.StatService
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV

class OApplication : CMApplication() {
    override fun onCreate() {
        super.onCreate()
        //Bugly
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
        //Baidu
        StatService.autoTrace(this, true, false)
        //MMKV
        MMKV.initialize(this)
        F.init(this)
    }
}
