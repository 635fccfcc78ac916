// Stand-in for Tencent Bugly CrashReport: caught exceptions are only logged.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    /**
     * Does nothing here, whereas Bugly starts crash reporting from this call.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {}

    public static void postCatchedException(Throwable t) {
        Log.e("CrashReport", "caught exception", t);
    }
}
