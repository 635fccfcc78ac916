/*
 * Sets up process-wide libraries once, when the application starts: onCreate installs a shared
 * HTTP client, then the image loader, then the logger. The two helpers in the companion object can
 * also be called on their own. initLogger reads TAG at the moment it runs.
 */
package cn.lannonix.common

import android.content.Context

import androidx.multidex.MultiDexApplication

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.zhy.http.okhttp.OkHttpUtils

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

open class CMApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        // Cookies are held in memory by SetCookieCache and also written to shared preferences, so
        // a session cookie set by the server survives app restarts. Both the connect and read
        // timeouts are 20000 ms, which is 20 seconds.
        OkHttpUtils.initClient(
            OkHttpClient.Builder()
                .cookieJar(
                    PersistentCookieJar(
                        SetCookieCache(),
                        SharedPrefsCookiePersistor(applicationContext)
                    )
                )
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .build()
        )
        initImageLoader(this)
        initLogger()
    }

    companion object {
        var TAG = "LOGGER"
        /**
         * Thread priority is NORM_PRIORITY - 2, which is 5 - 2 = 3. LIFO order loads the most
         * recently requested image first. Disk cache files are named by an MD5 hash of the image
         * URI, and only one size of each image is kept in memory.
         */
        fun initImageLoader(context: Context) {
            //配置图片缓存文件缓存
            val configuration = ImageLoaderConfiguration.Builder(context) //线程加载的优先级
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                //自定义缓存文件名
                .diskCacheFileNameGenerator(Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build()
            //Initializes ImageLoader with configuration.
            ImageLoader.getInstance().init(configuration)
        }

        fun initLogger() {

            val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)  // Whether to show thread info or not
                .methodCount(
                    1
                )         // How many method line to show
                .methodOffset(5)        // Hides internal method calls up to offset
                .tag(
                    TAG
                )   // Global tag for every log
                .build()
            // The tag is copied when the strategy is built, so assigning TAG after this call does
            // not change the tag on later logs.
            Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
        }

    }
}
