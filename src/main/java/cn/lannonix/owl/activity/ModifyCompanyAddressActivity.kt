/*
 * Lets the user edit the company's registered address and save it to the server. init fills the
 * EditText with the stored address, opens the keyboard after a delay, and sends clicks on back and
 * submit to onClick. Submit copies and checks the text in checkBeforeSubmit, then starts an
 * API.MODIFY_USER request. initParams adds that copied value as "address", and disposeResult
 * handles the reply, writing the address into F.mUser only when the result reports success.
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

class ModifyCompanyAddressActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mEtCompanyAddress: EditText
    /**
     * Holds the text as it was at the last submit. initParams and disposeResult read this copy,
     * not the live EditText, so typing after submit changes nothing sent or stored until submit is
     * pressed again.
     */
    private var mCompanyAddress: String = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtCompanyAddress = findViewById<EditText>(R.id.modify_company_address_et_address).apply {
            setText(F.mUser.address)
        }
        showSoftInputFromWindowDelay(mEtCompanyAddress)
    }

    private fun setListener() {
        val etArr = intArrayOf(
                R.id.modify_company_address_et_address
        )
        for (id: Int in etArr)
            // Returning false leaves the touch unconsumed, so the EditText still gets its normal
            // touch handling after being made focusable again.
            findViewById<EditText>(id).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }

        val onClickArr = intArrayOf(
                R.id.btn_back, R.id.modify_company_address_btn_submit
        )
        for (id: Int in onClickArr)
            findViewById<View>(id).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.btn_back -> {
                hideSoftInputFromWindow(mEtCompanyAddress)
                finish()
            }
            R.id.modify_company_address_btn_submit -> checkBeforeSubmit()
        }
    }

    private fun checkBeforeSubmit() {
        mCompanyAddress = mEtCompanyAddress.text.toString()
        // Only fully empty text is refused. Whitespace such as "   " passes this check and is sent
        // unchanged.
        if (TextUtils.isEmpty(mCompanyAddress)) {
            showToast("请输入注册地址")
            return
        }

        hideSoftInputFromWindow(mEtCompanyAddress)
        loadData(API.MODIFY_USER, true)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.MODIFY_USER -> param
                    .addParam("address", mCompanyAddress)
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is taken as a failed request, so the user sees the generic error toast
        // and the stored address is left as it was.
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
                // This is reached only after a successful result, so a failed or missing reply
                // never changes the local user data. The success dialog is given finish() to run.
                F.mUser?.address = mCompanyAddress
                F.updateUserInfo()
                showHintDialog("修改成功") { finish() }
            }
        }
    }

    override fun getLayoutResID() = R.layout.activity_modify_company_address
}
