/*
 * Lets the user type a phone number, search for a matching customer, and open
 * CustomerInfoAddActivity with the result. Typing shows a clear button and a keywords row that
 * echoes the text. Tapping that row copies the text into mPhone and calls loadData for
 * API.USER_SEARCH; initParams then sends mPhone as the "phone" parameter. disposeResult parses the
 * response as ResultCustomer and either shows a toast or forwards the found customer. Between
 * onCreate and onDestroy the activity is registered on EventBus, and any CustomerEvent closes it.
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
import cn.lannonix.owl.model.CustomerEvent
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.ResultCustomer

import de.greenrobot.event.EventBus

class SearchCustomerActivity : DataLoadActivity(), View.OnClickListener {

    /**
     * Holds the text captured when the search is started. initParams reads it, so it has to be set
     * before loadData is called.
     */
    private var mPhone = ""

    private lateinit var mEtSearch: EditText
    private lateinit var mBtnClear: ImageView

    private lateinit var mLlKeywords: View
    private lateinit var mTvKeywords: TextView

    /**
     * Views must be looked up before setListener runs, because the listeners use the lateinit
     * fields.
     */
    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtSearch = findViewById(R.id.search_customer_et_search)
        mBtnClear = findViewById(R.id.search_customer_btn_clear)

        mLlKeywords = findViewById(R.id.search_customer_ll_keywords)
        mTvKeywords = findViewById(R.id.search_customer_tv_keywords)

        // Opens the soft keyboard on the search field once the screen is shown.
        showSoftInputFromWindowDelay(mEtSearch)
    }

    private fun setListener() {
        // The input only becomes focusable once it has been touched
        for (v in intArrayOf(
                R.id.search_customer_et_search)) {
            // Returning false lets the touch continue to the EditText, so focusing and cursor
            // placement still happen on the same touch.
            findViewById<View>(v).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }
        }

        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null or empty text hides both views with INVISIBLE, which keeps their layout
                // space.
                mBtnClear.visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE

                mLlKeywords.visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
                // The keywords row mirrors the current text, so tapping it searches exactly what
                // is shown.
                mTvKeywords.text = s
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        for (v in intArrayOf(R.id.btn_back,
                R.id.search_customer_btn_clear,
                R.id.search_customer_btn_search_cancel,
                R.id.search_customer_ll_keywords)) {
            findViewById<View>(v).setOnClickListener(this)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_search_customer
    }

    override fun onClick(v: View?) {
        clickSound()

        when (v?.id) {
            R.id.btn_back, R.id.search_customer_btn_search_cancel -> {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                hideSoftInputFromWindow(mEtSearch)

                finish()
            }

            // Setting empty text fires onTextChanged, which also hides the clear button and the
            // keywords row.
            R.id.search_customer_btn_clear -> mEtSearch.setText("")

            R.id.search_customer_ll_keywords -> {
                mPhone = mEtSearch.text.toString()
                // With empty input no request is sent; only a prompt toast is shown.
                if(TextUtils.isEmpty(mPhone)){
                    showToast("请输入手机号搜索")
                } else {
                    hideSoftInputFromWindow(mEtSearch)

                    loadData(API.USER_SEARCH, true)
                }
            }
        }
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.USER_SEARCH -> {
                param.addParam("phone", mPhone)
                // The search always sends type 1 together with the phone.
                param.addParam("type", 1)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response counts as a failed request: an error toast is shown and nothing else
        // happens.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.USER_SEARCH -> {
                val result = fromJson(response, ResultCustomer::class.java)

                if (!result.isSuccess) {
                    showToast(result.msg)
                } else {
                    // A successful reply with no data means no customer matched.
                    if(result.data == null) {
                        showToast("未搜索到相关用户")
                    } else {
                        val bundle = Bundle()
                        // The customer goes to the next screen as a Parcelable under the
                        // "customer" key.
                        bundle.putParcelable("customer", result.data)
                        switchActivity(CustomerInfoAddActivity::class.java, bundle)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // greenrobot EventBus finds onEventMainThread by name and calls it on the main thread. The
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any CustomerEvent closes this screen, whatever the event contains.
     */
    fun onEventMainThread(event: CustomerEvent) {
        finish()
    }
}
