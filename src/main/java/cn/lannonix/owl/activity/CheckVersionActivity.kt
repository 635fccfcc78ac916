/*
 * Abstract base activity that adds app update checking to DataLoadActivity. checkVersion requests
 * COMMON_APP_VERSION. disposeResult compares the server's versionCode with F.VERSION_CODE and,
 * when the server's is higher, stores the apk URL and shows VersionUpdateDialog. When the user
 * confirms, onVersionUpdate sets the target folder and binds DownloadService. Once the service
 * connects, the binder downloads mApkUrl into targetPath, sends progress to the dialog, and
 * installs the finished file. mApkUrl and targetPath must both be set before the download starts.
 */
package cn.lannonix.owl.activity

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import cn.lannonix.owl.F
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.dialog.VersionUpdateDialog
import cn.lannonix.owl.model.AppVersion
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.ResultVersion
import cn.lannonix.owl.service.DownloadService
import cn.lannonix.owl.util.AppUpdateUtils

import java.io.File

/**
 * 检查更新的基类
 */
abstract class CheckVersionActivity : DataLoadActivity(), VersionUpdateDialog.OnVersionUpdateListener {

    /**
     * 版本更新对话框
     */
    private var versionUpdateDialog: VersionUpdateDialog? = null

    /**
     * 是否是用户主动去检查更新
     */
    private var checkByUser = false

    /**
     * apk的地址URL
     */
    private var mApkUrl: String? = null

    /**
     * apk的下载目录
     */
    private var targetPath: String? = null

    /**
     * 下载好的apk文件
     */
    private var apkFile: File? = null

    /**
     * 检查App更新
     *
     * @param checkByUser 是否是用户主动去检查更新
     */
    open fun checkVersion(checkByUser: Boolean = false) {
        // The flag is kept so disposeResult knows whether to report "already latest". It is also
        // passed to loadData.
        this.checkByUser = checkByUser
        loadData(API.COMMON_APP_VERSION, checkByUser)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // Unlike the other screens, null responses and failed results end silently here, with no
        // toast.
        if (response == null) {
            return
        }
        when (api) {
            API.COMMON_APP_VERSION -> {
                val result = fromJson(response, ResultVersion::class.java)
                if (!result.isSuccess) {
                    return
                }
                val appVersion = result.data ?: return
                // For example, if the server returns 12 and F.VERSION_CODE is 11, the dialog is
                // shown. If both are 11, a toast appears only when checkByUser is true.
                if (appVersion.versionCode > F.VERSION_CODE) {
                    //检测到新版本
                    mApkUrl = appVersion.url
                    showVersionUpdateDialog(appVersion)
                } else {
                    if (checkByUser) {
                        showToast("已是最新版本")
                    }
                }
            }
        }
    }

    /**
     * 显示版本更新对话框
     */
    private fun showVersionUpdateDialog(appVersion: AppVersion) {
        // A new dialog is created on each call, which replaces the earlier reference that the
        // progress callbacks use.
        versionUpdateDialog = VersionUpdateDialog(this)
        if (versionUpdateDialog != null) {
            versionUpdateDialog!!.setOnVersionUpdateListener(this)
        }
        if (versionUpdateDialog != null) {
            versionUpdateDialog!!.setAppVersion(appVersion)
        }
        if (versionUpdateDialog != null) {
            versionUpdateDialog!!.setForceUpdate(appVersion.isForceUpdate)
        }
        if (versionUpdateDialog != null) {
            versionUpdateDialog!!.show()
        }
    }

    override fun onVersionUpdate() {
        // targetPath must be set before binding, because startDownloadApp reads it once the
        // service connects.
        targetPath = F.downloadFolder
        downloadApp()
    }

    override fun onClickToInstall() {
        if (apkFile != null) {
            AppUpdateUtils.installApp(this, apkFile!!)
        }
    }

    /**
     * 下载App
     */
    private fun downloadApp() {
        // The download does not start here. It starts only when the conn callback
        // onServiceConnected fires.
        DownloadService.bindService(applicationContext, conn)
    }

    private val conn = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast requires the bound service to return a DownloadService.DownloadBinder.
            startDownloadApp(service as DownloadService.DownloadBinder)
        }

    }

    /**
     * 开始下载APP
     */
    private fun startDownloadApp(binder: DownloadService.DownloadBinder) {
        binder.start(mApkUrl, targetPath, object : DownloadService.DownloadCallback {
            override fun onStart() {
            }

            override fun setMax(totalSize: Long) {
            }

            override fun onProgress(progress: Float, totalSize: Long) {
                // The progress value is scaled to a percentage and truncated. For example, 0.456
                // becomes 45.
                versionUpdateDialog!!.updateDownloadProgress((progress * 100).toInt())
            }

            override fun onFinish(file: File?): Boolean {
                versionUpdateDialog?.updateDownloadProgress(100)
                // The file is kept so that onClickToInstall can start the install again later.
                // Until this point apkFile is null, and that method does nothing.
                apkFile = file
                AppUpdateUtils.installApp(this@CheckVersionActivity, file)
                return true
            }

            override fun onInstallAppAndAppOnForeground(file: File?): Boolean {
                return false
            }

            override fun onError(msg: String?) {

            }
        })
    }

}
