/*
 * Runs sign-in with a phone number and an SMS code. Button clicks check the inputs, copy them into
 * mPhone and mCaptcha, and then call loadData. initParams attaches the fields that the chosen API
 * needs, and disposeResult handles the reply. A successful SEND_SMS_CODE starts a 60-second
 * countdown that locks the code button. A successful LOGIN saves the account and chains a
 * USER_INFO request, whose result picks the next screen. onResume leaves for MainActivity at once
 * when F.isLogin() is true.
 */
package cn.lannonix.owl.activity

import android.graphics.Paint
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.Result
import cn.lannonix.owl.result.ResultLogin
import cn.lannonix.owl.result.ResultUserInfo
import cn.lannonix.owl.util.PhoneUtil
import cn.lannonix.owl.view.PfNumberSeparateEditText

class LoginActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mEtPhone: PfNumberSeparateEditText
    private lateinit var mEtCaptcha: EditText
    private lateinit var mBtnGetCaptcha: TextView
    private lateinit var mCbAgree: CheckBox
    private lateinit var mBtnAgreement: TextView
    private lateinit var mBtnPrivacy: TextView

    /**
     * The check methods copy these from the inputs just before loadData, and initParams reads
     * them, so they must be set first. A successful LOGIN stores mPhone as the last account.
     */
    private var mPhone = ""
    private var mCaptcha = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtPhone = findViewById(R.id.login_et_phone)
        // The predicate is true only for 3 and 7, and 11 matches the length the phone watcher
        // requires before it enables the code button.
        mEtPhone.setExpand(11) { it == 3 || it == 7 }
        // Prefills the phone saved under last_login_account by the previous successful login, or
        // leaves the field empty on first use.
        mEtPhone.setText(getString("last_login_account", ""))

        mEtCaptcha = findViewById(R.id.login_et_captcha)
        mBtnGetCaptcha = findViewById(R.id.login_btn_get_captcha)
        mCbAgree = findViewById(R.id.login_cb_agree)
        mBtnAgreement = findViewById(R.id.login_btn_agreement)
        mBtnAgreement.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        mBtnPrivacy = findViewById(R.id.login_btn_privacy)
        mBtnPrivacy.paint.flags = Paint.UNDERLINE_TEXT_FLAG
    }

    private fun setListener() {
        intArrayOf(R.id.login_et_phone, R.id.login_et_captcha).forEach {
            // Makes the field focusable on touch. Returning false leaves the touch unconsumed, so
            // the EditText still handles it normally.
            findViewById<View>(it).setOnTouchListener { v, _ ->
                v.isFocusable = true//可以获取焦点
                v.isFocusableInTouchMode = true//可以点击获取焦点
                false
            }
        }
        mEtPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Checks mEtPhone.number rather than the raw text. For example, 10 characters
                // keeps the button disabled and 11 enables it.
                mBtnGetCaptcha.isEnabled = mEtPhone.number.length == 11
            }
        })

        intArrayOf(
                R.id.login_btn_get_captcha, R.id.login_btn_agreement, R.id.login_btn_privacy, R.id.login_btn_login
        ).forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.login_btn_get_captcha -> {
                checkBeforeGetCaptcha()
            }
            R.id.login_btn_agreement -> {
                switchActivity(AgreementActivity::class.java, null)
            }
            R.id.login_btn_privacy -> {
                switchActivity(PrivacyActivity::class.java, null)
            }
            R.id.login_btn_login -> {
                checkBeforeLogin()
            }
        }
    }

    /**
     * An empty number and a malformed number each stop here with a toast, before any request is
     * sent.
     */
    private fun checkBeforeGetCaptcha() {
        mPhone = mEtPhone.number
        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号")
            return
        }
        if (!PhoneUtil.isMobileNum(mPhone)) {
            showToast("请输入正确的手机号")
            return
        }
        loadData(API.SEND_SMS_CODE, true)
    }

    /**
     * Checks run in this order: phone present, phone valid, code present, agreement ticked. The
     * first failure shows its toast, and no LOGIN request is made.
     */
    private fun checkBeforeLogin() {
        mPhone = mEtPhone.number
        mCaptcha = mEtCaptcha.text.toString()

        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号")
            return
        }
        if (!PhoneUtil.isMobileNum(mPhone)) {
            showToast("请输入正确的手机号")
            return
        }
        if (TextUtils.isEmpty(mCaptcha)) {
            showToast("请输入验证码")
            return
        }
        if (!mCbAgree.isChecked) {
            showToast("请同意《用户协议》与《隐私政策》")
            return
        }

        loadData(API.LOGIN, true)
    }

    /**
     * Runs after super.initParams for the API being loaded and adds fields from the values the
     * check methods captured. Other APIs, such as USER_INFO, get only what the superclass adds.
     */
    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.SEND_SMS_CODE -> {
                param.addParam("phone", mPhone)
            }
            API.LOGIN -> {
                param.addParam("phone", mPhone)
                param.addParam("smsCode", mCaptcha)
                param.addParam("sn", JPushInterface.getRegistrationID(this))
                param.addParam("cid", JPushInterface.getRegistrationID(this))
            }
        }
    }

    /**
     * A null response shows the generic error toast for every API. A failed result shows the
     * server message and stops the chain.
     */
    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.SEND_SMS_CODE -> {
                val result = response.fromJson(Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                showToast("验证码发送成功")
                startCountDownForNextSend()
            }
            API.LOGIN -> {
                val result = response.fromJson(ResultLogin::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                // A success with no data stops silently, without saving anything.
                val data = result.data ?: return
                F.login(this, data)
                putString("last_login_account", mPhone)
                // Resets role_select_pos to 0, then requests user info, whose reply decides which
                // screen comes next.
                putInt("role_select_pos", 0)
                loadData(API.USER_INFO, true)
            }
            API.USER_INFO -> {
                val result = response.fromJson(ResultUserInfo::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                val data = result.data ?: return
                F.mUser.setUserInfo(data)
                F.updateUserInfo()

                // An isNew value of "1" sends the user to FillInfo1Activity. Any other value,
                // including null, goes to MainActivity, and this screen finishes in both cases.
                switchActivityAndFinish(if (F.mUser.isNew == "1") FillInfo1Activity::class.java else MainActivity::class.java, null)
            }
        }
    }

    /**
     * Kept so that onDestroy can cancel a running countdown.
     */
    private var mTimeCount: TimeCount? = null

    private fun startCountDownForNextSend() {
        // 60000 ms in total with a tick every 1000 ms. onTick keeps the code button disabled until
        // onFinish enables it again.
        mTimeCount = TimeCount(60 * 1000, 1000).apply { start() }
    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            mBtnGetCaptcha.isEnabled = true
            mBtnGetCaptcha.text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {
            mBtnGetCaptcha.isEnabled = false
            // Integer division rounds down, so 59400 ms remaining shows 59.
            mBtnGetCaptcha.text = "${millisUntilFinished / 1000}秒后重试"
        }
    }

    override fun getLayoutResID(): Int = R.layout.activity_login

    /**
     * Checked on every resume, so an existing session skips this screen.
     */
    override fun onResume() {
        super.onResume()
        if (F.isLogin()) {
            switchActivityAndFinish(MainActivity::class.java, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks from updating the button after the activity is gone.
        mTimeCount?.cancel()
    }
}
