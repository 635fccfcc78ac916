/*
 * Collects four required text fields and either submits them as a MODIFY_USER request or skips
 * straight to MainActivity. checkBeforeSubmit copies the inputs into mCompany, mAddress, mLicense1
 * and mLicense2, stops with a toast at the first empty one, and calls loadData only when all four
 * have text. initParams reads those same copied fields to build the request, and disposeResult
 * writes them onto F.mUser on success, so the copy must happen before loadData. A null response or
 * a failed result shows a toast and leaves the screen open for another try.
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
 * @title 完善信息2页面
 */

class FillInfo2Activity : DataLoadActivity(), View.OnClickListener {

    // 输入框：公司名称
    private lateinit var mEtCompany: EditText

    // 输入框：详细地址
    private lateinit var mEtAddress: EditText

    // 输入框：营业执照
    private lateinit var mEtLicense1: EditText
    // 输入框：农药许可证
    private lateinit var mEtLicense2: EditText

    /**
     * Copies of the inputs taken when Enter is pressed; initParams and disposeResult read these
     * rather than the EditTexts, so the values sent and saved locally are the same ones.
     */
    private var mCompany = ""
    private var mAddress = ""
    private var mLicense1 = ""
    private var mLicense2 = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.main_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtCompany = findViewById(R.id.fill_info_et_company)
        mEtAddress = findViewById(R.id.fill_info_et_address)

        mEtLicense1 = findViewById(R.id.fill_info_et_license_1)
        mEtLicense2 = findViewById(R.id.fill_info_et_license_2)
    }

    private fun setListener() {
        // 触摸输入框时使其可获取焦点
        val editTextIds = intArrayOf(R.id.fill_info_et_company, R.id.fill_info_et_address,
                R.id.fill_info_et_license_1, R.id.fill_info_et_license_2)
        // The range 0..3 covers the four ids above, so adding an input means changing both the
        // array and the range.
        for (i in 0..3) {
            findViewById<View>(editTextIds[i]).setOnTouchListener { view, event ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true

                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally once it is focusable.
                false
            }
        }

        val btnIds = intArrayOf(R.id.fill_info_btn_enter, R.id.fill_info_btn_skip)
        for (i in 0..1) {
            findViewById<View>(btnIds[i]).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        clickSound()

        when (v?.id) {
            R.id.fill_info_btn_enter -> {
                checkBeforeSubmit()
            }
            R.id.fill_info_btn_skip -> {
                // Skipping sends nothing and closes this screen.
                switchActivityAndFinish(MainActivity::class.java, null)
            }
        }
    }

    private fun checkBeforeSubmit() {
        mCompany = mEtCompany.text.toString()
        mAddress = mEtAddress.text.toString()
        mLicense1 = mEtLicense1.text.toString()
        mLicense2 = mEtLicense2.text.toString()

        // The checks run in screen order and return at the first empty field, so only one toast
        // shows; whitespace-only text is not empty to TextUtils.isEmpty and passes.
        if (TextUtils.isEmpty(mCompany)) {
            showToast("请输入公司名称")
            return
        }
        if (TextUtils.isEmpty(mAddress)) {
            showToast("请输入公司地址")
            return
        }
        if (TextUtils.isEmpty(mLicense1)) {
            showToast("请输入营业执照统一社会信用代码")
            return
        }
        if (TextUtils.isEmpty(mLicense2)) {
            showToast("请输入农药经营许可证号")
            return
        }

        loadData(API.MODIFY_USER, true)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)

        when (param.api) {
            API.MODIFY_USER -> {
                param.addParam("nameCompany", mCompany)
                param.addParam("address", mAddress)
                param.addParam("socialCode", mLicense1)
                param.addParam("licensePesticideBusiness", mLicense2)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.MODIFY_USER -> {
                val result = fromJson(response, Result::class.java)
                // On failure the server message is shown, and neither F.mUser nor the screen
                // changes.
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }

                // 保存修改信息
                val user = F.mUser
                // With no cached user the edits are not stored locally, but updateUserInfo is
                // still called and the screen still moves on to MainActivity.
                if (user != null) {
                    user.nameCompany = mCompany
                    user.address = mAddress
                    user.socialCode = mLicense1
                    user.licensePesticideBusiness = mLicense2
                }
                F.updateUserInfo()

                switchActivityAndFinish(MainActivity::class.java, null)
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_fill_info_2
    }

}
