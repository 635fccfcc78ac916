// Stand-in for Baidu Mobile Stat StatService: analytics, does nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void autoTrace(Context context, boolean trackWebView, boolean trackWebViewEvents) {}
}
