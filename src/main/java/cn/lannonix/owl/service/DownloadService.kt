/*
 * Bound service whose binder downloads one URL into a folder on a background thread. It reports
 * back on the main thread through DownloadCallback: onStart, then setMax with the content length,
 * then onProgress at most once per whole percent, then onFinish. If an exception occurs, it calls
 * onError. Callers bind with bindService, cast the returned binder to DownloadBinder and call
 * start. The service itself keeps no download state.
 */
package cn.lannonix.owl.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.zhy.http.okhttp.OkHttpUtils
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * 下载App的服务
 */
class DownloadService : Service() {

    private val binder = DownloadBinder()

    /**
     * Every bind receives the same binder instance.
     */
    override fun onBind(intent: Intent?): IBinder = binder

    class DownloadBinder : Binder() {
        fun start(url: String?, targetPath: String?, callback: DownloadCallback) {
            // All callback calls are posted to the main looper, so implementations may update
            // views.
            val main = Handler(Looper.getMainLooper())
            main.post { callback.onStart() }
            Thread {
                try {
                    // A null url becomes an empty string, which Request.Builder rejects. The
                    // resulting exception is reported through onError.
                    val request = Request.Builder().url(url ?: "").build()
                    // execute blocks this worker thread, and use closes the response even when an
                    // exception is thrown.
                    OkHttpUtils.getInstance().okHttpClient.newCall(request).execute().use { resp ->
                        if (!resp.isSuccessful) throw IOException("下载失败: " + resp.code())
                        val body = resp.body()!!
                        // contentLength is -1 when the server sends no length. In that case setMax
                        // receives -1 and no progress is ever posted.
                        val total = body.contentLength()
                        main.post { callback.setMax(total) }
                        File(targetPath ?: "").mkdirs()
                        // The file name is the URL's last path segment, so .../app/release.apk is
                        // saved as targetPath/release.apk.
                        val file = File(targetPath, request.url().pathSegments().last())
                        var read = 0L
                        var percent = -1
                        body.byteStream().use { input ->
                            file.outputStream().use { out ->
                                val buf = ByteArray(8192)
                                while (true) {
                                    val n = input.read(buf)
                                    if (n < 0) break
                                    out.write(buf, 0, n)
                                    read += n
                                    // percent limits how often progress is posted. For a 10 000
                                    // 000-byte file, one percent is 100 000 bytes, so about twelve
                                    // 8192-byte reads pass between posts.
                                    if (total > 0 && (read * 100 / total).toInt() != percent) {
                                        percent = (read * 100 / total).toInt()
                                        // progress is a fraction from 0 to 1, not a percent.
                                        val progress = read.toFloat() / total
                                        main.post { callback.onProgress(progress, total) }
                                    }
                                }
                            }
                        }
                        main.post {
                            // If onFinish returns false, onInstallAppAndAppOnForeground is called
                            // with the same file. Its own return value is ignored.
                            if (!callback.onFinish(file)) callback.onInstallAppAndAppOnForeground(file)
                        }
                    }
                } catch (e: Exception) {
                    // A failed HTTP status, a request error and an I/O error all end here. A
                    // partly written file is not deleted.
                    main.post { callback.onError(e.message) }
                }
            }.start()
        }
    }

    interface DownloadCallback {
        fun onStart()
        fun setMax(totalSize: Long)
        fun onProgress(progress: Float, totalSize: Long)
        fun onFinish(file: File?): Boolean
        fun onInstallAppAndAppOnForeground(file: File?): Boolean
        fun onError(msg: String?)
    }

    companion object {
        @JvmStatic
        fun bindService(context: Context, connection: ServiceConnection) {
            // BIND_AUTO_CREATE creates the service if needed and keeps it alive while the
            // connection is bound.
            context.bindService(Intent(context, DownloadService::class.java), connection, Context.BIND_AUTO_CREATE)
        }
    }
}
