package cn.lannonix.owl

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.lannonix.backend.OwlBackend
import cn.lannonix.owl.activity.AgreementActivity
import cn.lannonix.owl.activity.FillInfo1Activity
import cn.lannonix.owl.activity.FillInfo2Activity
import cn.lannonix.owl.activity.LoginActivity
import cn.lannonix.owl.activity.MainActivity
import cn.lannonix.owl.activity.PrivacyActivity
import cn.lannonix.owl.activity.SettingsActivity
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.result.ResultLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LoginJobsTest : OwlTest() {

    /** Types [phone], asks for the code and logs in with it and the agreement ticked, as a user does. */
    private fun loginOnScreen(phone: String): LoginActivity {
        val a = launch(LoginActivity::class.java)
        type(a, R.id.login_et_phone, phone)
        click(a, R.id.login_btn_get_captcha)
        // The code is sent asynchronously, so this waits for the success toast before reading the
        // code from the backend.
        idleUntil { toast() == "验证码发送成功" }
        type(a, R.id.login_et_captcha, OwlBackend.smsCode(phone)!!)
        click(a, R.id.login_cb_agree)
        click(a, R.id.login_btn_login)
        idleUntil { a.isFinishing }
        return a
    }

    /**
     * Drains every activity started so far, oldest first, so a second call returns only later
     * starts.
     */
    private fun started(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }.map { it.component?.className }.toList()

    @Test
    fun loggedInUserGoesFromLoginStraightToMain() {
        login()
        val a = launch(LoginActivity::class.java)
        // An already logged-in user makes LoginActivity finish itself and forward to Main.
        assertTrue(a.isFinishing)
        next(a, MainActivity::class.java)
    }

    @Test
    fun logInBySmsCode() {
        val a = launch(LoginActivity::class.java)
        val btn = a.findViewById<TextView>(R.id.login_btn_get_captcha)
        // Ten digits keep the button disabled. Eleven digits enable it and are shown grouped
        // 3-4-4.
        type(a, R.id.login_et_phone, "1380013800")
        assertFalse(btn.isEnabled)
        type(a, R.id.login_et_phone, "13800138000")
        assertEquals("138 0013 8000", text(a, R.id.login_et_phone))
        assertTrue(btn.isEnabled)
        click(a, R.id.login_btn_get_captcha)
        idleUntil { toast() == "验证码发送成功" }
        // The countdown starts at 60 s. After 58 s it shows one digit, and after 61 s in total it
        // resets and re-enables the button.
        assertTrue(btn.text.matches(Regex("(60|5\\d)秒后重试")) && !btn.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58))
        assertTrue(btn.text.matches(Regex("\\d秒后重试")) && !btn.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("获取验证码", btn.text.toString())
        assertTrue(btn.isEnabled)
        type(a, R.id.login_et_captcha, OwlBackend.smsCode("13800138000")!!)
        click(a, R.id.login_cb_agree)
        click(a, R.id.login_btn_login)
        idleUntil { a.isFinishing }
        next(a, MainActivity::class.java)
        assertTrue(F.isLogin() && F.mUser.token.isNotEmpty())
        assertEquals("济南绿源农资经营部", F.mUser.nameCompany)
        // The token is persisted under sp_user_info, not only held in memory.
        assertTrue(F.getString("sp_user_info", "")!!.contains(F.mUser.token))
        F.logout(a)
        // Logging out keeps the last phone number and prefills it on the next login screen.
        assertEquals("138 0013 8000", text(launch(LoginActivity::class.java), R.id.login_et_phone))
    }

    @Test
    fun loginRefusesBadPhoneMissingCodeUntickedAgreementAndWrongCode() {
        val a = launch(LoginActivity::class.java)
        // Checks run in a fixed order: empty phone, phone format, missing code, unticked
        // agreement, then the server's code check.
        click(a, R.id.login_btn_login)
        assertEquals("请输入手机号", toast())
        type(a, R.id.login_et_phone, "23800138000")
        click(a, R.id.login_btn_get_captcha)
        assertEquals("请输入正确的手机号", toast())
        click(a, R.id.login_btn_login)
        assertEquals("请输入正确的手机号", toast())
        // A rejected number never reaches the backend, so no code exists for it.
        assertNull(OwlBackend.smsCode("23800138000"))
        type(a, R.id.login_et_phone, "13800138000")
        click(a, R.id.login_btn_login)
        assertEquals("请输入验证码", toast())
        type(a, R.id.login_et_captcha, "000000")
        click(a, R.id.login_btn_login)
        assertEquals("请同意《用户协议》与《隐私政策》", toast())
        click(a, R.id.login_cb_agree)
        assertTrue(a.findViewById<CheckBox>(R.id.login_cb_agree).isChecked)
        click(a, R.id.login_btn_login)
        idleUntil { toast() == "验证码错误" }
        assertFalse(a.isFinishing || F.isLogin())
        // A failed login starts no activity.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun newUserFillsInNameAndCompany() {
        val f1 = next(loginOnScreen("13700137000"), FillInfo1Activity::class.java)
        // isNew "1" routes a first login to FillInfo1 instead of Main.
        assertEquals("1", F.mUser.isNew)
        type(f1, R.id.fill_info_1_et_name, "赵强")
        click(f1, R.id.fill_info_1_btn_next)
        idleUntil { f1.isFinishing }
        // The name is saved on the server before step 2 opens.
        assertEquals("赵强", backend.user("13700137000")!!["nameUser"].asString)
        val f2 = next(f1, FillInfo2Activity::class.java)
        val values = listOf("历城惠农农资店", "济南市历城区王舍人街道88号", "91370112MA3C000001", "农药经许(鲁)37011200001")
        listOf(R.id.fill_info_et_company, R.id.fill_info_et_address, R.id.fill_info_et_license_1, R.id.fill_info_et_license_2)
            .zip(values).forEach { (id, v) -> type(f2, id, v) }
        click(f2, R.id.fill_info_btn_enter)
        idleUntil { f2.isFinishing }
        next(f2, MainActivity::class.java)
        val u = F.mUser
        assertEquals(listOf("赵强") + values, listOf(u.nameUser, u.nameCompany, u.address, u.socialCode, u.licensePesticideBusiness))
        val p = backend.user("13700137000")!!
        assertEquals(values, listOf("nameCompany", "address", "socialCode", "licensePesticideBusiness").map { p[it].asString })
        assertTrue(F.getString("sp_user_info", "")!!.contains("历城惠农农资店"))
    }

    @Test
    fun fillInfoRefusesEmptyFieldsAndSkipSavesNothing() {
        login("13700137000")
        val f1 = launch(FillInfo1Activity::class.java)
        click(f1, R.id.fill_info_1_btn_next)
        assertEquals("请输入姓名", toast())
        assertFalse(f1.isFinishing)
        val f2 = launch(FillInfo2Activity::class.java)
        val ids = listOf(R.id.fill_info_et_company, R.id.fill_info_et_address, R.id.fill_info_et_license_1, R.id.fill_info_et_license_2)
        // Each click reports the first empty field. Filling it with "x" moves the message on to
        // the next field, and the form never submits here.
        listOf("请输入公司名称", "请输入公司地址", "请输入营业执照统一社会信用代码", "请输入农药经营许可证号").forEachIndexed { i, msg ->
            click(f2, R.id.fill_info_btn_enter)
            assertEquals(msg, toast())
            type(f2, ids[i], "x")
        }
        assertFalse(f2.isFinishing)
        ids.forEach { type(f2, it, "") }
        type(f2, R.id.fill_info_et_company, "未保存的公司")
        // Skip leaves without sending the typed company, so neither the server nor the local user
        // changes.
        click(f2, R.id.fill_info_btn_skip)
        assertTrue(f2.isFinishing)
        next(f2, MainActivity::class.java)
        assertEquals("", backend.user("13700137000")!!["nameCompany"].asString)
        assertEquals("", F.mUser.nameCompany)
    }

    @Test
    fun agreementAndPrivacyOpenFromLoginAndSettings() {
        fun check(from: Activity, link: Int, cls: Class<out Activity>, web: Int, page: String) {
            click(from, link)
            val a = next(from, cls)
            // Both pages load from F.h5Domain plus a fixed path, whichever screen opens them.
            assertEquals(F.h5Domain + page, shadowOf(a.findViewById<WebView>(web)).lastLoadedUrl)
            click(a, R.id.btn_back)
            assertTrue(a.isFinishing)
        }
        val l = launch(LoginActivity::class.java)
        check(l, R.id.login_btn_agreement, AgreementActivity::class.java, R.id.agreement_web_view, "/owl/protocol.html")
        check(l, R.id.login_btn_privacy, PrivacyActivity::class.java, R.id.privacy_web_view, "/owl/privacyPolicy.html")
        login()
        val s = launch(SettingsActivity::class.java)
        check(s, R.id.settings_ll_agreement, AgreementActivity::class.java, R.id.agreement_web_view, "/owl/protocol.html")
        check(s, R.id.settings_ll_privacy, PrivacyActivity::class.java, R.id.privacy_web_view, "/owl/privacyPolicy.html")
    }

    @Test
    fun expiredTokenIsRefreshedAndTheRequestGoesThrough() {
        login()
        call(API.MODIFY_USER, "nameUser" to "王磊磊")
        try {
            // A 1 ms lifetime for this single refresh yields a token that expires at once. The
            // finally block restores the 7-day lifetime so later calls are unaffected.
            OwlBackend.tokenLifetimeMs = 1
            F.mUser.token = F.fromJson(call(API.REFRESH_TOKEN), ResultLogin::class.java).data!!.token
        } finally {
            OwlBackend.tokenLifetimeMs = 7L * 24 * 3600 * 1000
        }
        val expired = F.mUser.token
        // Makes sure the 1 ms lifetime has passed before the first request.
        Thread.sleep(5)
        val main = launch(MainActivity::class.java)
        click(main, R.id.main_tab_mine)
        // Also stops waiting on logout, so a failed refresh fails the assertion instead of timing
        // out.
        idleUntil { text(main, R.id.mine_tv_username) == "王磊磊" || !F.isLogin() }
        assertEquals("王磊磊", text(main, R.id.mine_tv_username))
        assertTrue(F.isLogin())
        assertNotEquals(expired, F.mUser.token)
        // The refresh is invisible: no login screen was started.
        assertEquals(emptyList<String>(), started(main))
    }

    @Test
    fun loginUnknownToBackendLogsOut() {
        login()
        // The backend forgets the user, so the next request reports login invalid and Loader sends
        // the user to log in.
        backend.reset()
        val main = launch(MainActivity::class.java)
        idleUntil { !F.isLogin() }
        assertEquals(LoginActivity::class.java.name, started(main).first())
        assertEquals("", F.mUser.token)
    }
}
