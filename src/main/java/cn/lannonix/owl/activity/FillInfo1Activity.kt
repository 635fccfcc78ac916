/*
 * Collects a name and submits it. Submit rejects an empty field with a toast, hides the keyboard
 * and calls loadData for MODIFY_USER_NICK_NAME, and initParams sends mName as nameUser. On
 * success, disposeResult writes the name to F.mUser, calls F.updateUserInfo and passes
 * FillInfo2Activity to switchActivityAndFinish. A null response shows an error toast, and a failed
 * result shows its msg.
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

/**
 * @title 完善信息1页面
 */

class FillInfo1Activity : DataLoadActivity(), View.OnClickListener {

    // 输入框：姓名
    private lateinit var mEtName: EditText

    private var mName = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        // Alpha 0 leaves the main_bg color unchanged, and the status bar icons switch to dark.
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.main_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtName = findViewById(R.id.fill_info_1_et_name)
    }

    private fun setListener() {
        // 触摸输入框时使其可获取焦点
        mEtName.setOnTouchListener { view, event ->
            view.isFocusable = true
            view.isFocusableInTouchMode = true

            // Returning false lets the EditText keep handling the touch after being made
            // focusable.
            false
        }
        findViewById<View>(R.id.fill_info_1_btn_next).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        clickSound()

        when (v?.id) {
            R.id.fill_info_1_btn_next -> {
                checkBeforeSubmit()
            }
        }
    }

    private fun checkBeforeSubmit() {
        // The text is not trimmed: only a zero-length entry is rejected, and any spaces are sent
        // as typed.
        mName = mEtName.text.toString()

        if (TextUtils.isEmpty(mName)) {
            showToast("请输入姓名")
            return
        }

        hideSoftInputFromWindow(mEtName)
        loadData(API.MODIFY_USER_NICK_NAME, true)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)

        when (param.api) {
            API.MODIFY_USER_NICK_NAME -> {
                param.addParam("nameUser", mName)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.MODIFY_USER_NICK_NAME -> {
                // Reached only with a non-null response; a failed result keeps the user on this
                // screen.
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }

                // 保存姓名
                F.mUser.nameUser = mName
                // By this point mName has already been written into F.mUser; the screen switch
                // follows this call.
                F.updateUserInfo()

                switchActivityAndFinish(FillInfo2Activity::class.java, null)
            }
            else -> {
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_fill_info_1
    }

}
