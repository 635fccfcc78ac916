/*
 * Lets the user edit a remark passed in through the launching intent's "remark" extra and hands
 * the edited text back to the caller as the "remark" extra of an OK result. init must run initData
 * before initView, because initView fills the field from mRemark. Submitting only validates the
 * text and finishes, so no request is built here.
 */
package cn.lannonix.owl.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.R
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.MParam

class ModifyRemarkActivity : DataLoadActivity(), View.OnClickListener {

    /**
     * Holds the incoming remark, then the submitted text; stays empty when the intent has no
     * extras.
     */
    private var mRemark = ""

    private lateinit var mEtRemark: EditText

    override fun init() {
        initData()
        initView()
        setListener()
    }

    private fun initData() {
        val extras = intent.extras
        if (extras != null) {
            // The "" default keeps mRemark non-null when the extras lack the "remark" key.
            mRemark = extras.getString("remark", "")
        }
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mEtRemark = findViewById(R.id.modify_remark_et_remark)
        mEtRemark.setText(mRemark)
        showSoftInputFromWindowDelay(mEtRemark)
    }

    private fun setListener() {
        // Makes the field focusable on each touch and returns false, so the EditText still handles
        // the touch itself and can place the cursor and open the keyboard.
        findViewById<View>(R.id.modify_remark_et_remark).setOnTouchListener { v, event ->
            v.isFocusable = true
            v.isFocusableInTouchMode = true
            return@setOnTouchListener false
        }
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.modify_remark_btn_submit).setOnClickListener(this)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_modify_remark
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.btn_back -> {
                hideSoftInputFromWindow(mEtRemark)
                // No setResult is called on this path, so the caller receives RESULT_CANCELED and
                // no data.
                finish()
            }
            R.id.modify_remark_btn_submit -> {
                hideSoftInputFromWindow(mEtRemark)
                mRemark = mEtRemark.text.toString()
                // TextUtils.isEmpty only rejects zero length, so a remark of spaces is accepted.
                if (TextUtils.isEmpty(mRemark)) {
                    showToast("请输入备注")
                    return
                }
                val data = Intent()
                data.putExtra("remark", mRemark)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response gets an error toast; a non-null response is ignored because this screen
        // parses no reply.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
        }
    }

}
