/*
 * Feedback form. init() sets a white status bar with dark icons and wires up the back and submit
 * buttons. Submit trims the text, rejects an empty entry with a toast, hides the keyboard and
 * calls loadData for FEEDBACK_COMMIT with the loading dialog. mContent carries the trimmed text to
 * initParams, which sends it as content. disposeResult shows an error toast on a null response,
 * result.msg on failure, and finishes on success.
 */
package cn.lannonix.owl.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.R
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.Result

/**
 * 意见反馈
 */
class FeedbackActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mEtContent: EditText

    private var mContent = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        // Alpha 0 makes StatusBarCompat keep the white unchanged.
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mEtContent = findViewById(R.id.feedback_et_content)
    }

    private fun setListener() {
        mEtContent.setOnTouchListener { v, event ->
            v.isFocusable = true
            v.isFocusableInTouchMode = true
            // Returning false lets the EditText still handle the touch itself once it has been
            // made focusable.
            return@setOnTouchListener false
        }
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.feedback_btn_submit).setOnClickListener(this)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_feedback
    }

    override fun onClick(v: View?) {
        // Plays for every click, including clicks matching neither id.
        clickSound()
        when (v?.id) {
            R.id.btn_back -> {
                hideSoftInputFromWindow(mEtContent)
                finish()
            }
            R.id.feedback_btn_submit -> {
                checkBeforeSubmit()
            }
        }
    }

    private fun checkBeforeSubmit() {
        // Stored in the field so initParams can read it; trimming makes whitespace-only input
        // count as empty.
        mContent = mEtContent.text.toString().trim()
        if (TextUtils.isEmpty(mContent)) {
            showToast("请输入反馈内容")
            return
        }
        hideSoftInputFromWindow(mEtContent)
        loadData(API.FEEDBACK_COMMIT, true)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.FEEDBACK_COMMIT -> {
                param.addParam("content", mContent)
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
            API.FEEDBACK_COMMIT -> {
                // Parsed only once the response is known to be non-null; a failed result shows its
                // msg and keeps the screen open.
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                showToast("提交成功")
                finish()
            }
            else -> {
            }
        }
    }

}
