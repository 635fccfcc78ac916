package cn.lannonix.owl

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cn.lannonix.backend.OwlBackend
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.ResultLogin
import com.zhy.http.okhttp.OkHttpUtils
import de.greenrobot.event.EventBus
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.time.Duration

/** Base of the job tests: the backend stand-in on this machine, the app under Robolectric, and what a user does. */
@RunWith(RobolectricTestRunner::class)
abstract class OwlTest {
    lateinit var backend: OwlBackend

    @Before
    fun startBackend() {
        val port = System.getProperty("owl.port")?.toInt() ?: 18631 // another port only to run beside another build
        backend = OwlBackend.start(port)
        // Every test starts from the seeded data, whatever the last test stored.
        backend.reset()
        if (port != 18631) {
            F.domain = "http://127.0.0.1:$port"
            F.h5Domain = F.domain
        }
    }

    /** Statics that outlive a test in this JVM: EventBus subscribers, FileProvider roots of the last test's folders. */
    @Before
    fun freshStatics() {
        // With the default instance cleared, EventBus.getDefault builds a new bus, so activities
        // from earlier tests receive no events.
        EventBus::class.java.getDeclaredField("defaultInstance").run { isAccessible = true; set(null, null) }
        FileProvider::class.java.getDeclaredField("sCache").run { isAccessible = true; (get(null) as MutableMap<*, *>).clear() }
    }

    @After
    fun stopBackend() {
        val d = OkHttpUtils.getInstance().okHttpClient.dispatcher() // answers on their way belong to this test, not the next
        // A call still hanging after 3 s does not fail the test; the backend is stopped anyway.
        runCatching { idleUntil(3000) { d.runningCallsCount() + d.queuedCallsCount() == 0 } }
        backend.stop()
    }

    /**
     * With ms, the looper's clock moves forward and delayed posts fall due; without it, only work
     * due now runs.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).run { if (ms > 0) idleFor(Duration.ofMillis(ms)) else idle() }

    /** Like idleUntil, but lets the main looper's clock run too (postDelayed, layout frames). */
    fun await(ms: Long = 10000, done: () -> Boolean) {
        // The deadline is wall-clock time, because answers arrive on okhttp's threads while the
        // looper's clock moves by 50 ms per round.
        val end = System.currentTimeMillis() + ms
        while (true) {
            idle(50)
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Runs the main looper until [done] holds (answers come from okhttp's threads). */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The clock does not move here, so postDelayed work and layout frames never run.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(ApplicationProvider.getApplicationContext(), cls)).setup().get()

    /** The activity [from] started last, launched as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // nextStartedActivity takes the intent off the queue, so each start can be followed by
        // only one next().
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started")
        check(intent.component?.className == cls.name) { "started ${intent.component?.className}" }
        return launch(cls, intent)
    }

    fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

    /**
     * Empty when no dialog is showing, which lets a test check that no dialog appeared.
     */
    fun dialogText() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView).joinToString(" ") } ?: ""

    fun press(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    /** Lays [v] out on a 480 x [h] screen, so a RecyclerView makes its rows. */
    fun <V : View> lay(v: V, h: Int = 800) = v.apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, h)
    }

    /** Scrolls [rv] on a 480 x 200 screen to its first row and then to its last, as a user pulling up for more does. */
    fun pullUp(rv: RecyclerView) {
        // A layout after each scroll makes the RecyclerView bind the rows at that position;
        // without it no scroll reaches the last row.
        lay(rv, 200); rv.scrollToPosition(0); lay(rv, 200); rv.scrollToPosition(rv.adapter!!.itemCount - 1); lay(rv, 200)
    }

    /** Runs [block] with the network down: the app's requests fail as when the connection drops. */
    fun offline(block: () -> Unit) {
        val online = OkHttpUtils.getInstance().okHttpClient
        // Every request fails with an IOException; finally puts the original client back even if
        // block throws.
        OkHttpUtils.initClient(online.newBuilder().addInterceptor { throw IOException("network down") }.build())
        try { block() } finally { OkHttpUtils.initClient(online) }
    }

    /** A real photo file, as a camera or the gallery leaves it. */
    fun jpeg(f: File, w: Int = 320, h: Int = 240) = f.outputStream().use {
        // A solid-colour w x h JPEG, so decoded sizes can be checked after upload.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 160, 80)) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }

    /** Text of the last toast, whether DToast's view, MyToast's view or a plain text toast. */
    fun toast(): String? {
        val t = ShadowToast.getLatestToast() ?: return null
        // Custom toasts carry a view whose texts are joined; a plain toast only has its text.
        return t.view?.let { texts(it).joinToString(" ") } ?: ShadowToast.getTextOfLatestToast()
    }

    /**
     * Texts in depth-first order; views other than TextViews and ViewGroups add nothing.
     */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Logs [phone] in through the app's own signed requests (sms/code, login, user/info), as LoginActivity does. */
    fun login(phone: String = "13800138000") {
        call(API.SEND_SMS_CODE, "phone" to phone)
        // The SMS code is read from the backend instead of a message.
        val r = F.fromJson(call(API.LOGIN, "phone" to phone, "smsCode" to OwlBackend.smsCode(phone)!!, "sn" to "", "cid" to ""), ResultLogin::class.java)
        F.login(ApplicationProvider.getApplicationContext(), r.data!!)
        // Fetched after F.login, so this request is signed with the new session's token.
        F.mUser.setUserInfo(F.fromJson(call(API.USER_INFO), ResultLogin::class.java).data!!)
        F.updateUserInfo()
    }

    fun call(api: API, vararg params: Pair<String, Any>): String {
        val p = MParam(api, false)
        params.forEach { p.addParam(it.first, it.second) }
        val body = RequestBody.create(MediaType.parse("application/json"), F.toJson(p.getParamsMap()))
        val req = Request.Builder().url(p.getRequestUrl()).post(body)
        p.getHeaders().forEach { (k, v) -> req.header(k, v) }
        // A fresh OkHttpClient, not the app's OkHttpUtils client: offline() does not touch the
        // test's own calls, and stopBackend waits only for the app's calls.
        return OkHttpClient().newCall(req.build()).execute().body()!!.string()
    }
}
