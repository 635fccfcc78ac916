/*
 * Base for fragments that fetch data. loadData hands the API to Loader.load with three hooks:
 * initParams fills the request parameters, a boolean callback shows or dismisses the shared
 * loading dialog, and disposeResult receives the response string. Subclasses override the two open
 * hooks. The other methods are small helpers for JSON parsing, a click sound, the soft keyboard
 * and stored integers.
 */
package cn.lannonix.owl.fragment

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import cn.lannonix.common.fragment.BaseFragment
import cn.lannonix.owl.F
import cn.lannonix.owl.activity.Loader
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.dialog.LoadingDialog
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.util.SoundPoolUtil

/**
 * 带网络请求的Fragment基类
 */
abstract class DataLoadFragment : BaseFragment() {

    /**
     * Created lazily by showLoadingDialog and then reused, so repeated loads show the same single
     * dialog.
     */
    private var loadingDialogInstance: LoadingDialog? = null

    fun loadData(api: API, showLoading: Boolean) {
        // mContext!! throws when mContext is null, so call this only while the fragment has a
        // context.
        Loader.load(mContext!!, api, showLoading, this::initParams,
            { if (it) showLoadingDialog() else dismissLoadingDialog() }, this::disposeResult)
    }

    protected open fun initParams(param: MParam) {
    }

    protected open fun disposeResult(api: API, response: String?) {
    }

    fun <T> fromJson(json: String, clazz: Class<T>): T = F.fromJson(json, clazz)

    fun clickSound() {
        // Plays the sound that SoundPoolUtil registers under key 3.
        SoundPoolUtil.getInstance(mContext).play(3)
    }

    fun showLoadingDialog() {
        val dialog = loadingDialogInstance ?: LoadingDialog(mContext).also { loadingDialogInstance = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissLoadingDialog() {
        loadingDialogInstance?.dismiss()
    }

    protected fun hideSoftInputFromWindow(et: EditText) {
        (mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(et.windowToken, 0)
    }

    protected fun getInt(key: String, defValue: Int): Int = F.getInt(key, defValue)

    protected fun putInt(key: String, value: Int) = F.putInt(key, value)

    companion object {
        /** 分页每页条数 */
        const val TAKE_COUNT = 10
    }
}
