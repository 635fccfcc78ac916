/*
 * Base for screens that issue API calls. loadData hands Loader.load the API, the loading flag and
 * three callbacks: initParams for subclasses to fill an MParam, a Boolean handler that shows or
 * hides the loading dialog, and disposeResult for the response string. It also offers keyboard
 * helpers, a click sound and key/value and JSON shortcuts that forward to F.
 */
package cn.lannonix.owl.activity

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import cn.lannonix.common.activity.BaseActivity
import cn.lannonix.owl.F
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.dialog.LoadingDialog
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.util.SoundPoolUtil

/**
 * 带网络请求的Activity基类
 */
abstract class DataLoadActivity : BaseActivity() {

    private var loadingDialogInstance: LoadingDialog? = null

    fun loadData(api: API, showLoading: Boolean) {
        Loader.load(this, api, showLoading, this::initParams,
            { if (it) showLoadingDialog() else dismissLoadingDialog() }, this::disposeResult)
    }

    protected open fun initParams(param: MParam) {
    }

    protected open fun disposeResult(api: API, response: String?) {
    }

    fun <T> fromJson(json: String, clazz: Class<T>): T = F.fromJson(json, clazz)

    /**
     * Needs its own JVM name because, as an extension on String, it would otherwise compile to the
     * same fromJson(String, Class) signature as the member above.
     */
    @JvmName("stringFromJson")
    fun <T> String.fromJson(clazz: Class<T>): T = F.fromJson(this, clazz)

    fun clickSound() {
        SoundPoolUtil.getInstance(this).play(3)
    }

    fun showLoadingDialog() {
        // Created on first use and reused afterwards, and show() is skipped while it is already
        // up, so repeated calls open only one dialog.
        val dialog = loadingDialogInstance ?: LoadingDialog(this).also { loadingDialogInstance = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissLoadingDialog() {
        loadingDialogInstance?.dismiss()
    }

    protected fun showSoftInputFromWindowDelay(et: EditText) {
        // Waits 200 ms, then makes the field focusable, focuses it and asks the input method to
        // show the keyboard for it.
        et.postDelayed({
            et.isFocusable = true
            et.isFocusableInTouchMode = true
            et.requestFocus()
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(et, 0)
        }, 200)
    }

    protected fun hideSoftInputFromWindow(et: EditText) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(et.windowToken, 0)
    }

    protected fun switchActivity(cls: Class<*>) {
        switchActivity(cls, null)
    }

    protected fun getString(key: String, defValue: String): String? = F.getString(key, defValue)

    protected fun putString(key: String, value: String) = F.putString(key, value)

    protected fun putInt(key: String, value: Int) = F.putInt(key, value)

    companion object {
        /** 分页每页条数 */
        const val TAKE_COUNT = 10
    }
}
