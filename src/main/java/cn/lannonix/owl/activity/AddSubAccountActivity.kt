/*
 * Screen that searches for a user by phone number so the user can be added as a sub-account. Typed
 * text is mirrored into a tappable keywords row. Tapping that row copies the text into mPhone and
 * calls loadData for USER_SEARCH, and initParams then sends that phone number with type 2.
 * disposeResult parses a ResultCustomer and opens SubAccountInfoAddActivity with the found
 * customer. The activity is registered on EventBus for its whole lifetime, and any SubAccountEvent
 * closes it. mPhone must be set before loadData because initParams reads it when it builds the
 * request.
 */
package cn.lannonix.owl.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.R
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.SubAccountEvent
import cn.lannonix.owl.result.ResultCustomer

import de.greenrobot.event.EventBus

class AddSubAccountActivity : DataLoadActivity(), View.OnClickListener {

    /**
     * 搜索输入框
     */
    private lateinit var mEtSearch: EditText
    /**
     * 清除按钮
     */
    private lateinit var mBtnClear: ImageView
    /**
     * 搜索关键字
     */
    private lateinit var mLlKeywords: View
    /**
     * Text view inside the keywords row that echoes the current search text.
     */
    private lateinit var mTvKeywords: TextView

    /**
     * 要搜索的用户手机号码
     */
    private var mPhone = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_add_sub_account
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mEtSearch = findViewById(R.id.add_sub_account_et_search)
        mBtnClear = findViewById(R.id.add_sub_account_btn_clear)
        mLlKeywords = findViewById(R.id.add_sub_account_ll_keywords)
        mTvKeywords = findViewById(R.id.add_sub_account_tv_keywords)

        showSoftInputFromWindowDelay(mEtSearch)
    }

    private fun setListener() {
        // 触摸时让输入框可重新获取焦点
        intArrayOf(R.id.add_sub_account_et_search).forEach {
            // Only turns focusability back on. Returning false lets the EditText still handle the
            // touch itself, so the caret and keyboard behave as usual.
            findViewById<View>(it).setOnTouchListener { view, event ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }
        }

        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text hides both the clear button and the keywords row. INVISIBLE is used
                // rather than GONE, so their layout space stays reserved.
                mBtnClear.visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
                mLlKeywords.visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE

                // Mirrors each edit into the keywords row, so tapping it searches exactly what was
                // typed.
                mTvKeywords.text = s
            }
        })

        intArrayOf(R.id.btn_back, R.id.add_sub_account_btn_clear, R.id.add_sub_account_btn_search_cancel, R.id.add_sub_account_ll_keywords).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }

    }

    override fun onClick(v: View?) {
        clickSound()
        when(v?.id) {
            R.id.btn_back, R.id.add_sub_account_btn_search_cancel -> {
                hideSoftInputFromWindow(mEtSearch)
                finish()
            }
            R.id.add_sub_account_btn_clear -> {
                // Clearing the text fires onTextChanged, which hides the clear button and the
                // keywords row again.
                mEtSearch.setText("")
            }
            R.id.add_sub_account_ll_keywords -> {
                // The value is captured here because initParams reads mPhone when it builds the
                // request. Only emptiness is checked, not the number's format.
                mPhone = mEtSearch.text.toString()
                if (TextUtils.isEmpty(mPhone)) {
                    showToast("请输入手机号搜索")
                    return
                }
                hideSoftInputFromWindow(mEtSearch)
                // Starts the search. The parameters for this request come from initParams below.
                loadData(API.USER_SEARCH, true)
            }
        }
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.USER_SEARCH -> {
                /**
                 * phone	用户手机号
                 * type	2 查询子账户
                 */
                param.addParam("phone", mPhone)
                param.addParam("type", 2)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response means the request failed, and a generic error toast is shown.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.USER_SEARCH -> {
                val result = fromJson(response, ResultCustomer::class.java)
                // A failed result shows the server's message. A successful result with null data
                // means no user matched the phone number.
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                if (result.data == null) {
                    showToast("未搜索到相关用户")
                    return
                }
                val bundle = Bundle()
                // The customer is passed under the key "customer", so the next screen must read it
                // with that same key.
                bundle.putParcelable("customer", result.data)
                switchActivity(SubAccountInfoAddActivity::class.java, bundle)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens in onCreate and is undone in onDestroy, which keeps this activity
        // registered only while it exists.
        EventBus.getDefault().register(this)
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread. Any SubAccountEvent that is
     * posted closes this search screen.
     */
    fun onEventMainThread(event: SubAccountEvent) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
