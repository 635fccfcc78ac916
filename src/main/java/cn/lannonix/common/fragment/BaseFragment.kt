/*
 * Mirrors the activity base for fragments. onAttach stores the context, onCreate saves the state
 * bundle and registers a connectivity receiver on that context, onCreateView inflates
 * getLayoutResID into mContentView, and onActivityCreated calls init. onDestroy unregisters the
 * receiver. The receiver reports only changes of connection state through onNetworkStatusChanged.
 * The other helpers show toasts and dialogs, start activities and hide the keyboard through the
 * stored context.
 */
package cn.lannonix.common.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import cn.lannonix.common.R
import cn.lannonix.owl.dialog.Hint2Dialog
import cn.lannonix.common.dialog.NewAlertDialog
import cn.lannonix.common.dialog.OnHintListener
import cn.lannonix.common.dialog.OnNewClickListener
import cn.lannonix.common.util.NetworkUtil

import com.dovar.dtoast.DToast

abstract class BaseFragment : Fragment() {

    /**
     * Set in onAttach, which runs before onCreate, so the receiver registration and the helpers
     * below can use it with !!.
     */
    protected var mContext: Context? = null
    protected var mContentView: View? = null
    /**
     * Holds the bundle given to onCreate. It is null on a first creation and set when the fragment
     * is recreated from saved state.
     */
    protected var mSavedInstanceState: Bundle? = null

    /**
     * Starts as true. The first broadcast that finds no connection calls
     * onNetworkStatusChanged(false), and only later flips call it again.
     */
    private var mCurrentNetworkConnected = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSavedInstanceState = savedInstanceState
        registerReceiver()
    }

    protected abstract fun getLayoutResID(): Int

    protected abstract fun init()

    open fun onNetworkStatusChanged(connected: Boolean) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mContentView = inflater.inflate(getLayoutResID(), container, false)
        return mContentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init runs after onCreateView, so mContentView is set and findViewById below works inside
        // init.
        init()
    }

    protected fun isNetworkConnected(): Boolean {
        return NetworkUtil.isNetworkConnected(mContext!!)
    }

    /**
     * Searches only inside mContentView, so it must not be called before onCreateView. The result
     * is cast to whatever type T the caller expects.
     */
    protected fun <T : View> findViewById(id: Int): T {
        return mContentView!!.findViewById(id)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
    }

    /**
     * Example: if the stored state is true and a broadcast finds no network, it calls
     * onNetworkStatusChanged(false) and stores false. A later broadcast that finds a network calls
     * it with true.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val currentNetworkConnected = isNetworkConnected()
            if (mCurrentNetworkConnected) {
                if (!currentNetworkConnected) {
                    onNetworkStatusChanged(false)
                }
            } else {
                if (currentNetworkConnected) {
                    onNetworkStatusChanged(true)
                }
            }
            mCurrentNetworkConnected = currentNetworkConnected
        }
    }

    private fun registerReceiver() {
        val connFilter = IntentFilter()
        connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        if (mReceiver != null) {
            // Registered on the host context rather than the fragment, so the same context is used
            // to unregister in onDestroy.
            mContext!!.registerReceiver(mReceiver, connFilter)
        }
    }

    private fun unregisterReceiver() {
        if (mReceiver != null) {
            mContext!!.unregisterReceiver(mReceiver)
        }
    }

    protected fun showToast(resId: Int) {
        DToast.make(mContext).setView(View.inflate(mContext, R.layout.center_toast, null))
            .setText(R.id.tips_msg, getString(resId)).setGravity(Gravity.CENTER, 0, 0).show()
    }

    protected fun showToast(msg: String) {
        DToast.make(mContext).setView(View.inflate(mContext, R.layout.center_toast, null))
            .setText(R.id.tips_msg, msg).setGravity(Gravity.CENTER, 0, 0).show()
    }

    protected open fun showHintDialog(resId: Int, l: OnHintListener) {
        showHintDialog(getString(resId), l)
    }

    /**
     * Dialogs are built on mContext, so these helpers need the fragment to be attached.
     */
    protected open fun showHintDialog(text: String, l: OnHintListener) {
        val dialog = Hint2Dialog(mContext)
        dialog.setMessage(text)
        dialog.setOnHintListener(l)
        dialog.show()
    }

    protected fun showNewAlertDialog(
        msgId: Int,
        btnLeftId: Int,
        btnRightId: Int,
        l: OnNewClickListener
    ) {
        val dialog = NewAlertDialog(mContext)
        dialog.setMessage(msgId)
        dialog.setLeftButton(btnLeftId)
        dialog.setRightButton(btnRightId)
        dialog.setOnNewClickListener(l)
        dialog.show()
    }

    protected fun showNewAlertDialog(
        msg: String,
        btnLeft: String,
        btnRight: String,
        l: OnNewClickListener
    ) {
        val dialog = NewAlertDialog(mContext)
        dialog.setMessage(msg)
        dialog.setLeftButton(btnLeft)
        dialog.setRightButton(btnRight)
        dialog.setOnNewClickListener(l)
        dialog.show()
    }

    /**
     * Unlike the overload below, which calls the fragment's startActivity, this one starts the
     * activity through mContext and is public.
     */
    fun switchActivity(cls: Class<*>, extras: Bundle?) {
        val intent = Intent(mContext, cls)
        if (extras != null) {
            intent.putExtras(extras)
        }
        mContext!!.startActivity(intent)
    }

    protected fun switchActivity(cls: Class<*>, extras: Bundle?, flags: Int) {
        val intent = Intent(mContext, cls)
        if (extras != null) {
            intent.putExtras(extras)
        }
        intent.flags = flags
        startActivity(intent)
    }

    protected fun switchActivityAndFinish(cls: Class<*>, extras: Bundle?) {
        switchActivity(cls, extras)
        // activity!! means this must run while the fragment is attached. It finishes the host
        // activity, not only the fragment.
        activity!!.finish()
    }

    protected fun switchActivityAndFinish(cls: Class<*>, extras: Bundle?, flags: Int) {
        switchActivity(cls, extras, flags)
        activity!!.finish()
    }

    protected fun switchActivityForResult(cls: Class<*>, requestCode: Int, extras: Bundle?) {
        val intent = Intent(mContext, cls)
        if (extras != null) {
            intent.putExtras(extras)
        }
        // Called on the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, requestCode)
    }

    /**
     * 隐藏软键盘
     */
    protected fun hideSoftInput() {
        // The cast requires the context given in onAttach to be an Activity. The focused view's
        // window token is used, and null is passed when nothing has focus.
        val manager = mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(
            (mContext as Activity).currentFocus?.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    protected fun getStatusBarHeight(): Int {
        // Same lookup as the activity version: the status_bar_height dimension of the android
        // package, in pixels.
        return resources.getDimensionPixelSize(
            resources.getIdentifier(
                "status_bar_height",
                "dimen", "android"
            )
        )
    }
}
