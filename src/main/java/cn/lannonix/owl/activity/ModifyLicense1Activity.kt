/*
 * Edits the business licence social credit code by reusing the username editing layout. Because of
 * that, initView sets the title text and the input hint in code and fills the field from
 * F.mUser.socialCode. Submit copies the field into mLicense1 and refuses empty input before
 * starting API.MODIFY_USER. initParams sends the copy as "socialCode", and disposeResult stores it
 * locally and calls F.updateUserInfo only when the server's result reports success.
 */
package cn.lannonix.owl.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.Result

class ModifyLicense1Activity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mTvTitle: TextView
    private lateinit var mEtLicense1: EditText
    /**
     * This value is captured at submit and read by both initParams and disposeResult. The code
     * sent and the code saved locally therefore match even if the field is edited afterwards.
     */
    private var mLicense1: String = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        // The ids come from the shared username layout, so they name username views. Renaming them
        // in that layout would break this screen and ModifyLicense2Activity as well.
        mTvTitle = findViewById<TextView>(R.id.modify_username_tv_title).apply {
            text = "营业执照统一社会信用代码"
        }
        mEtLicense1 = findViewById<EditText>(R.id.modify_username_et_username).apply {
            hint = "请输入营业执照统一社会信用代码"
            setText(F.mUser.socialCode)
        }
        showSoftInputFromWindowDelay(mEtLicense1)
    }

    private fun setListener() {
        val etArr = intArrayOf(
                R.id.modify_username_et_username
        )
        for (id: Int in etArr)
            // Returning false means the touch is not consumed, so the field keeps its usual focus
            // and cursor handling.
            findViewById<EditText>(id).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }

        val onClickArr = intArrayOf(
                R.id.btn_back, R.id.modify_username_btn_submit
        )
        for (id: Int in onClickArr)
            findViewById<View>(id).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.btn_back -> {
                hideSoftInputFromWindow(mEtLicense1)
                finish()
            }
            R.id.modify_username_btn_submit -> checkBeforeSubmit()
        }
    }

    private fun checkBeforeSubmit() {
        mLicense1 = mEtLicense1.text.toString()
        // Only an empty field is refused. The code's format and length are not checked here, so
        // anything non-empty is sent.
        if (TextUtils.isEmpty(mLicense1)) {
            showToast("请输入营业执照统一社会信用代码")
            return
        }

        hideSoftInputFromWindow(mEtLicense1)
        loadData(API.MODIFY_USER, true)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.MODIFY_USER -> param
                    .addParam("socialCode", mLicense1)
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response leads to the generic request error toast. The screen stays open and the
        // stored code is unchanged.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.MODIFY_USER -> {
                val res = fromJson(response, Result::class.java)
                if (!res.isSuccess) {
                    showToast(res.msg)
                    return
                }
                // Reached only on a successful result. Failed results show the server's msg and
                // return before this point, so local data changes only when the server accepted
                // the value.
                F.mUser?.socialCode = mLicense1
                F.updateUserInfo()
                showHintDialog("修改成功") { finish() }
            }
        }
    }

    override fun getLayoutResID() = R.layout.activity_modify_username
}
