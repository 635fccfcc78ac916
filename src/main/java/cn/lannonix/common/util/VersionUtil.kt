/*
 * Reads the app's version code and name from the PackageInfo the package manager returns for the
 * context's own package.
 */
package cn.lannonix.common.util

import android.content.Context
import android.content.pm.PackageInfo

object VersionUtil {

    fun getVersionCode(context: Context): Int {
        return getPackageInfo(context).versionCode
    }

    fun getVersionName(context: Context): String {
        return getPackageInfo(context).versionName
    }


    private fun getPackageInfo(context: Context): PackageInfo {
        return context.packageManager.getPackageInfo(context.packageName, 0)
    }
}
