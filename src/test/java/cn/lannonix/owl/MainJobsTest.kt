package cn.lannonix.owl

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cn.lannonix.backend.OwlBackend
import cn.lannonix.common.view.cptr.PtrFrameLayout
import cn.lannonix.owl.activity.*
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.dialog.ScanTypeDialog
import cn.lannonix.owl.dialog.VersionUpdateDialog
import cn.lannonix.owl.model.Customer
import cn.lannonix.owl.model.User
import cn.lannonix.owl.service.DownloadService
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.mylhyl.zxing.scanner.ScannerView
import com.nostra13.universalimageloader.core.ImageLoader
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class MainJobsTest : OwlTest() {
    /**
     * Read when each test's instance is built and written back after the test, since tests change
     * these backend values.
     */
    private val saved = listOf(OwlBackend.versionCode, OwlBackend.versionName, OwlBackend.isForceUpdate)

    @After
    fun restore() {
        OwlBackend.versionCode = saved[0] as Int; OwlBackend.versionName = saved[1] as String; OwlBackend.isForceUpdate = saved[2] as Boolean
    }

    private fun main(phone: String = "13800138000"): MainActivity { login(phone); return launch(MainActivity::class.java) }
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun shown(m: MainActivity) = m.supportFragmentManager.fragments.filter { !it.isHidden }.map { it.javaClass.simpleName }
    private fun stored() = F.fromJson(F.getString("sp_user_info", "")!!, User::class.java)
    private fun row(rv: RecyclerView, s: String): View {
        // Rows arrive asynchronously, so this keeps laying out until a row showing the text
        // exists.
        idleUntil { lay(rv); (0 until rv.childCount).any { texts(rv.getChildAt(it)).contains(s) } }
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains(s) }
    }

    /** Opens the goods screen's "+" popup and clicks its row [id]. */
    private fun <T : Activity> popup(m: MainActivity, id: Int, cls: Class<T>): T {
        click(m, R.id.goods_rl_add)
        val p = shadowOf(m.application).latestPopupWindow
        assertTrue(p.isShowing)
        p.contentView.findViewById<View>(id).performClick()
        idle()
        // Clicking a row must also dismiss the popup.
        assertFalse(p.isShowing)
        return next(m, cls)
    }

    private fun settings(): SettingsActivity {
        val m = main()
        click(m, R.id.main_tab_mine)
        click(m, R.id.mine_ll_settings)
        return next(m, SettingsActivity::class.java)
    }

    private fun receive(vararg codes: String) {
        // Confirms a receipt of the given codes through the backend's QR texts. Response code 0
        // means success.
        val r = JsonParser.parseString(call(API.SCAN_CONFIRM, "KEY" to codes.map { mapOf("codes" to listOf(backend.qrText(it))) })).asJsonObject
        assertEquals(r.toString(), 0, r["code"].asInt)
    }

    @Test
    fun mainTabsBackAndScanTypes() {
        val m = main()
        assertEquals(listOf("GoodsFragment"), shown(m))
        click(m, R.id.main_tab_mine)
        assertEquals(listOf("MineFragment"), shown(m))
        // Back from Mine returns to Goods instead of counting toward exit.
        m.onBackPressed(); idle()
        assertEquals(listOf("GoodsFragment"), shown(m))
        assertFalse(m.isFinishing)
        click(m, R.id.main_btn_scan)
        assertTrue(dialog() is ScanTypeDialog && dialog().isShowing)
        press(R.id.scan_type_ll_receive)
        assertFalse(dialog().isShowing)
        assertEquals(ScanReceiveActivity::class.java.name, started(m))
        click(m, R.id.main_btn_scan)
        press(R.id.scan_type_btn_view)
        assertEquals(ScanViewActivity::class.java.name, started(m))
        m.onBackPressed()
        // The first back only warns, and the second finishes the activity.
        assertEquals("再按一次退出程序", toast())
        assertFalse(m.isFinishing)
        m.onBackPressed() // the clock must not run past here: exit() posts System.exit after 1 s
        assertTrue(m.isFinishing)
    }

    @Test
    fun receiveWithoutCompanyInfoLeadsToProfile() {
        // This user has no company set, so receiving is blocked. The left button dismisses without
        // navigating, and the right one opens Profile.
        val m = main("13700137000")
        click(m, R.id.main_btn_scan)
        press(R.id.scan_type_ll_receive)
        assertTrue(dialogText().contains("缺少公司主体信息"))
        press(R.id.new_alert_2_btn_left)
        assertNull(started(m))
        click(m, R.id.main_btn_scan)
        press(R.id.scan_type_ll_receive)
        press(R.id.new_alert_2_btn_right)
        assertEquals(ProfileActivity::class.java.name, started(m))
    }

    @Test
    fun mineLoadsUserInfoAndOpensItsRows() {
        login()
        val avatar = "${F.domain}/owl/oss/files/none.jpg"
        call(API.MODIFY_USER, "nameUser" to "王磊磊", "avatarUrl" to avatar)
        val m = launch(MainActivity::class.java)
        click(m, R.id.main_tab_mine)
        idleUntil { text(m, R.id.mine_tv_username) == "王磊磊" }
        assertEquals("王磊磊", stored().nameUser)
        // Only the prefix is compared, as the loader's key starts with the avatar URL.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(m.findViewById<ImageView>(R.id.mine_img_avatar))!!.startsWith(avatar))
        mapOf(R.id.mine_ll_avatar to ProfileActivity::class.java, R.id.mine_ll_profile to ProfileActivity::class.java,
            R.id.mine_ll_customers to CustomerActivity::class.java, R.id.mine_ll_suppliers to SupplierActivity::class.java,
            R.id.mine_ll_operators to SubAccountActivity::class.java, R.id.mine_ll_settings to SettingsActivity::class.java
        ).forEach { (id, cls) -> click(m, id); assertEquals(cls.name, started(m)) }
    }

    @Test
    fun actingAsMasterShowsMasterAndKeepsTheUser() {
        login()
        // The account logged in first adds 1002 as an operator under the remark name checked
        // below.
        call(API.MEMBER_ADD_OPERATOR, "pkUserSlave" to 1002, "remarkName" to "李娜")
        val m = main("13900139000")
        val roles = m.findViewById<RecyclerView>(R.id.goods_left_menu_rv_role)
        click(m, R.id.goods_btn_left_menu)
        row(roles, "济南绿源农资经营部").performClick(); idle()
        assertEquals("济南绿源农资经营部", text(m, R.id.goods_tv_title))
        click(m, R.id.main_tab_mine)
        // Acting for another company, Mine shows that company's user, while the stored user keeps
        // the operator's own name and the avatar row opens nothing.
        idleUntil { text(m, R.id.mine_tv_username) == "王磊" }
        assertEquals(View.GONE, m.findViewById<View>(R.id.mine_ll_role_own).visibility)
        assertEquals(View.VISIBLE, m.findViewById<View>(R.id.mine_ll_role_other).visibility)
        assertEquals("李娜", stored().nameUser)
        click(m, R.id.mine_ll_avatar)
        assertNull(started(m))
        mapOf(R.id.mine_ll_customers_other to CustomerActivity::class.java, R.id.mine_ll_suppliers_other to SupplierActivity::class.java,
            R.id.mine_ll_settings_other to SettingsActivity::class.java
        ).forEach { (id, cls) -> click(m, id); assertEquals(cls.name, started(m)) }
        // back to one's own role while Mine is open
        click(m, R.id.main_tab_goods)
        click(m, R.id.goods_btn_left_menu)
        row(roles, "章丘丰收农资店").performClick(); idle()
        idleUntil { text(m, R.id.mine_tv_username) == "李娜" }
        assertEquals(View.VISIBLE, m.findViewById<View>(R.id.mine_ll_role_own).visibility)
    }

    @Test
    fun newerVersionDownloadsAndInstalls() {
        OwlBackend.versionCode = 2; OwlBackend.versionName = "1.1.0"
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        // The service is bound through the shadow so the download actually runs during the test.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java), service.onBind(null))
        val m = main()
        idleUntil { dialog() is VersionUpdateDialog }
        assertTrue(texts(dialog().window!!.decorView).containsAll(listOf("发现新版本 V1.1.0", OwlBackend.versionNotes)))
        val btn = dialog().findViewById<TextView>(R.id.version_update_btn_update)
        press(R.id.version_update_btn_update)
        idleUntil { btn.text.toString() == "安装" }
        val pb = dialog().findViewById<ProgressBar>(R.id.version_update_pb)
        // A finished download shows a full progress bar and turns the button into "安装".
        assertTrue(pb.visibility == View.VISIBLE && pb.progress == 100)
        val apk = File(F.downloadFolder, "owl.apk")
        assertEquals("PK owl stand-in apk", apk.readText())
        val i = shadowOf(m).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("application/vnd.android.package-archive", i.type)
        // The install intent must use the same authority as AppUpdateUtils.installApp.
        assertEquals(FileProvider.getUriForFile(m, "cn.lannonix.owl.FileProvider", apk), i.data)
        assertTrue(i.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        press(R.id.version_update_btn_update)
        // Pressing again after the download installs the same file again.
        assertEquals(i.data, shadowOf(m).nextStartedActivity.data)
    }

    @Test
    fun versionCheckRules() {
        val s = settings()
        click(s, R.id.settings_ll_check_version)
        // With no newer version, only a toast is shown.
        idleUntil { toast() == "已是最新版本" }
        OwlBackend.versionCode = 2
        click(s, R.id.settings_ll_check_version)
        idleUntil { dialog() is VersionUpdateDialog }
        val optional = dialog()
        assertEquals(View.VISIBLE, optional.findViewById<View>(R.id.version_update_btn_close).visibility)
        press(R.id.version_update_btn_close)
        assertFalse(optional.isShowing)
        OwlBackend.isForceUpdate = true
        click(s, R.id.settings_ll_check_version)
        // Waits for a new dialog instance, not the dismissed optional one.
        idleUntil { dialog() is VersionUpdateDialog && dialog() !== optional }
        val forced = dialog()
        // A forced update hides the close button and ignores back.
        assertEquals(View.GONE, forced.findViewById<View>(R.id.version_update_btn_close).visibility)
        forced.onBackPressed(); idle()
        assertTrue(forced.isShowing)
    }

    @Test
    fun settingsCacheLinksAndLogout() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val cached = File(app.cacheDir, "img.cache").apply { writeBytes(ByteArray(3072)) }
        val s = settings()
        // 3072 cache bytes show as "3.0KB", and an emptied cache shows "0K".
        assertEquals("3.0KB", text(s, R.id.settings_tv_cache_size))
        assertEquals("v1.0", text(s, R.id.settings_tv_version))
        click(s, R.id.settings_ll_clean_cache)
        press(R.id.new_alert_2_btn_right)
        assertEquals("0K", text(s, R.id.settings_tv_cache_size))
        assertFalse(cached.exists())
        mapOf(R.id.settings_ll_agreement to AgreementActivity::class.java, R.id.settings_ll_privacy to PrivacyActivity::class.java,
            R.id.settings_ll_feedback to FeedbackActivity::class.java
        ).forEach { (id, cls) -> click(s, id); assertEquals(cls.name, started(s)) }
        click(s, R.id.settings_btn_logout)
        assertTrue(dialogText().contains("确定退出登录？"))
        press(R.id.new_alert_2_btn_right)
        idleUntil { shadowOf(s).peekNextStartedActivity() != null }
        val i = shadowOf(s).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, i.component?.className)
        // Logout clears the task exactly as Loader.relogin does.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, i.flags)
        assertFalse(F.isLogin() || stored().isLogin || stored().token.isNotEmpty())
    }

    @Test
    fun feedbackIsSentAndEmptyTextRefused() {
        val s = settings()
        click(s, R.id.settings_ll_feedback)
        val f = next(s, FeedbackActivity::class.java)
        val et = f.findViewById<EditText>(R.id.feedback_et_content)
        // Whitespace-only content is refused. Accepted content is stored trimmed under the
        // sender's pkUser.
        et.setText("   ")
        click(f, R.id.feedback_btn_submit)
        assertEquals("请输入反馈内容", toast())
        assertFalse(f.isFinishing)
        et.setText(" 扫码页希望加个手电筒 ")
        click(f, R.id.feedback_btn_submit)
        idleUntil { f.isFinishing }
        assertEquals("提交成功", toast())
        val fb = backend.feedbacks().single()
        assertEquals("扫码页希望加个手电筒", fb["content"].asString)
        assertEquals(1001L, fb["pkUser"].asLong)
    }

    @Test
    fun myCardQrIsAcceptedByScanAddCustomer() {
        val m = main()
        val q = popup(m, R.id.popup_add_menu_ll_card, MyQrActivity::class.java)
        assertEquals("王磊", text(q, R.id.my_qr_tv_name))
        assertEquals("济南绿源农资经营部", text(q, R.id.my_qr_tv_company))
        val qr = (q.findViewById<ImageView>(R.id.my_qr_img_qr).drawable as BitmapDrawable).bitmap
        val px = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val read = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, px))))
        // The card's QR encodes the owner's phone, and scanning it as another user opens
        // CustomerInfoAddActivity with that phone.
        assertEquals("owl://userCard=13800138000", read.text)
        login("13900139000")
        // The scanner screen needs the camera permission before it takes frames.
        shadowOf(m.application).grantPermissions(Manifest.permission.CAMERA)
        val scan = launch(ScanAddCustomerActivity::class.java)
        scan.findViewById<ScannerView>(R.id.scan_add_customer_scanner_view).decodeFrame(qr)
        idleUntil { shadowOf(scan).peekNextStartedActivity() != null }
        val i = shadowOf(scan).nextStartedActivity
        assertEquals(CustomerInfoAddActivity::class.java.name, i.component?.className)
        assertEquals("13800138000", i.getParcelableExtra<Customer>("customer")!!.phone)
    }

    @Test
    fun messagesPageByPageRefreshAndUnreadDot() {
        login()
        // Twelve received codes fill one page of ten plus a second page of two.
        receive("10101001", "10101002", "10101003", "10101004", "10101005", "10102001", "10102002", "10102003", "10102004",
            "10304001", "10304002", "10304003")
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dot = ctl.get().findViewById<View>(R.id.goods_msg_unread_dot)
        idleUntil { dot.visibility == View.VISIBLE }
        val msg = popup(ctl.get(), R.id.popup_add_menu_ll_msg, MsgActivity::class.java)
        val rv = msg.findViewById<RecyclerView>(R.id.msg_rv_data)
        val ptr = msg.findViewById<PtrFrameLayout>(R.id.ptr_frame_layout)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150)) // autoRefresh only: no layout frame may load more yet
        idleUntil { rv.adapter!!.itemCount == 10 }
        assertTrue(ptr.isLoadMoreEnable)
        offline { await { pullUp(rv); toast() == "网络请求失败" } } // a failed load-more is asked again, not skipped
        await { pullUp(rv); rv.adapter!!.itemCount == 12 }
        // A short last page turns load-more off.
        assertFalse(ptr.isLoadMoreEnable)
        receive("10203001")
        rv.scrollToPosition(0); lay(rv, 200)
        val t = SystemClock.uptimeMillis()
        // A downward drag on the frame triggers pull-to-refresh.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)
            .forEach { (a, y) -> ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 100f, y, 0)) }
        idleUntil { lay(rv, 200); rv.getChildAt(0)?.let { texts(it).any { s -> s.contains("阿维菌素") } } == true }
        // A refresh reloads only the first page and turns load-more back on.
        assertEquals(10, rv.adapter!!.itemCount)
        assertTrue(ptr.isLoadMoreEnable)
        // Resuming re-checks unread messages, and the dot hides once they have been viewed.
        ctl.pause().resume()
        idleUntil { dot.visibility == View.INVISIBLE }
    }
}
