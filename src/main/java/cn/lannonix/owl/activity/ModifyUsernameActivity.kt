/*
 * Lets the user change their user name. The field starts from F.mUser.nameUser, and submitting
 * sends API.MODIFY_USER with the new name. The reply is parsed as a Result: on failure the server
 * message is shown, and on success the cached user is updated and saved with F.updateUserInfo.
 * checkBeforeSubmit stores the text in mUsername before calling loadData, because initParams reads
 * the name from that field.
 */
package cn.lannonix.owl.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.Result

class ModifyUsernameActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mEtUsername: EditText

    /**
     * Last submitted name; read by initParams for the request and copied into F.mUser only after a
     * successful reply.
     */
    private var mUsername = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mEtUsername = findViewById(R.id.modify_username_et_username)
        mEtUsername.setText(F.mUser.nameUser)
        showSoftInputFromWindowDelay(mEtUsername)
    }

    private fun setListener() {
        findViewById<View>(R.id.modify_username_et_username).setOnTouchListener { v, event ->
            v.isFocusable = true
            v.isFocusableInTouchMode = true
            return@setOnTouchListener false
        }
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.modify_username_btn_submit).setOnClickListener(this)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_modify_username
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.btn_back -> {
                hideSoftInputFromWindow(mEtUsername)
                finish()
            }
            R.id.modify_username_btn_submit -> {
                checkBeforeSubmit()
            }
        }
    }

    private fun checkBeforeSubmit() {
        mUsername = mEtUsername.text.toString()
        // Only an empty field is rejected here, so a name of spaces is still sent to the server.
        if (TextUtils.isEmpty(mUsername)) {
            showToast("请输入用户名")
            return
        }
        hideSoftInputFromWindow(mEtUsername)
        loadData(API.MODIFY_USER, true)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.MODIFY_USER -> {
                // The request carries the new name under the key "nameUser".
                param.addParam("nameUser", mUsername);
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response means the request itself failed: an error toast is shown and the field
        // keeps its text, so the user can submit again.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return;
        }
        when (api) {
            API.MODIFY_USER -> {
                val result = fromJson<Result>(response, Result::class.java)
                // On a failed result the local user is left unchanged and the server's msg is
                // shown instead.
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return;
                }
                // The cached name changes only after the server confirms, and updateUserInfo runs
                // after that write so it sees the new name.
                F.mUser?.nameUser = mUsername
                F.updateUserInfo()
                // The screen closes only when the hint dialog's callback runs.
                showHintDialog("修改成功") { finish() }
            }
        }
    }

}
