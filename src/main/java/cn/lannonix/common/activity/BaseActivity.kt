/*
 * Supplies a base for screens. onCreate sets the layout from getLayoutResID, registers a
 * connectivity receiver and then calls init, and onDestroy unregisters that receiver. The receiver
 * compares each connectivity broadcast with the last state it stored and calls
 * onNetworkStatusChanged only when the state flips. The remaining helpers let subclasses show a
 * centered toast or dialogs, start activities with optional extras, flags or a request code, swap
 * fragments, open a link, hide the keyboard and read the status bar height.
 */
package cn.lannonix.common.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import cn.lannonix.common.R
import cn.lannonix.owl.dialog.Hint2Dialog
import cn.lannonix.common.dialog.NewAlertDialog
import cn.lannonix.common.dialog.OnHintListener
import cn.lannonix.common.dialog.OnNewClickListener
import cn.lannonix.common.util.NetworkUtil

import com.dovar.dtoast.DToast

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Starts as true, so a screen that opens while online gets no callback, while the first
     * broadcast that finds no connection reports false.
     */
    private var mCurrentNetworkConnected = true

    protected abstract fun getLayoutResID(): Int

    protected abstract fun init()

    open fun onNetworkStatusChanged(connected: Boolean) {

    }

    /**
     * setContentView runs before init so that init can find the views of the layout returned by
     * getLayoutResID.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResID())
        registerReceiver()
        init()
    }

    protected fun isNetworkConnected(): Boolean {
        return NetworkUtil.isNetworkConnected(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so each activity instance registers and
        // unregisters the receiver once.
        unregisterReceiver()
    }

    /**
     * Example: if the stored state is true and the device is now offline, it calls
     * onNetworkStatusChanged(false) and stores false. A later broadcast that finds a connection
     * calls it with true. Any broadcast that finds the same state as before calls nothing.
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
            registerReceiver(mReceiver, connFilter)
        }
    }

    private fun unregisterReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver)
        }
    }

    protected fun showToast(resId: Int) {
        // Both overloads inflate R.layout.center_toast, put the text into its R.id.tips_msg view
        // and show it centered with no offset.
        DToast.make(this).setView(View.inflate(this, R.layout.center_toast, null))
            .setText(R.id.tips_msg, getString(resId)).setGravity(Gravity.CENTER, 0, 0).show()
    }

    protected fun showToast(msg: String) {
        DToast.make(this).setView(View.inflate(this, R.layout.center_toast, null))
            .setText(R.id.tips_msg, msg).setGravity(Gravity.CENTER, 0, 0).show()
    }

    /**
     * The resource overload resolves the string and passes it to the text overload, so overriding
     * the text version also changes this one.
     */
    protected open fun showHintDialog(resId: Int, l: OnHintListener) {
        showHintDialog(getString(resId), l)
    }

    protected open fun showHintDialog(text: String, l: OnHintListener) {
        val dialog = Hint2Dialog(this)
        dialog.setMessage(text)
        dialog.setOnHintListener(l)
        dialog.show()
    }

    /**
     * Passes resource ids straight to the dialog, while the String overload below passes text.
     * Both attach the listener before calling show.
     */
    protected fun showNewAlertDialog(
        msgId: Int,
        btnLeftId: Int,
        btnRightId: Int,
        l: OnNewClickListener
    ) {
        val dialog = NewAlertDialog(this)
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
        val dialog = NewAlertDialog(this)
        dialog.setMessage(msg)
        dialog.setLeftButton(btnLeft)
        dialog.setRightButton(btnRight)
        dialog.setOnNewClickListener(l)
        dialog.show()
    }

    protected fun switchActivity(cls: Class<*>, extras: Bundle?) {
        val intent = Intent(this, cls)
        if (extras != null) {
            intent.putExtras(extras)
        }
        startActivity(intent)
    }

    /**
     * Assigning flags replaces any flags already on the intent instead of adding to them.
     */
    protected fun switchActivity(cls: Class<*>, extras: Bundle?, flags: Int) {
        val intent = Intent(this, cls)
        if (extras != null) {
            intent.putExtras(extras)
        }
        intent.flags = flags
        startActivity(intent)
    }

    /**
     * finish runs right after startActivity, so this screen leaves the back stack and pressing
     * back does not return to it.
     */
    protected fun switchActivityAndFinish(cls: Class<*>, extras: Bundle?) {
        switchActivity(cls, extras)
        finish()
    }

    protected fun switchActivityAndFinish(cls: Class<*>, extras: Bundle?, flags: Int) {
        switchActivity(cls, extras, flags)
        finish()
    }

    protected fun switchActivityForResult(cls: Class<*>, requestCode: Int, extras: Bundle?) {
        val intent = Intent(this, cls)
        if (extras != null) {
            intent.putExtras(extras)
        }
        startActivityForResult(intent, requestCode)
    }

    protected fun switchActivityForResult(
        cls: Class<*>,
        requestCode: Int,
        extras: Bundle?,
        flags: Int
    ) {
        val intent = Intent(this, cls)
        if (extras != null) {
            intent.putExtras(extras)
        }
        intent.flags = flags
        startActivityForResult(intent, requestCode)
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of cls to the top of the task
     * instead of creating a new one. No extras are passed.
     */
    protected fun switchActivityReorder2Front(cls: Class<*>) {
        val intent = Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    protected fun switchActivityReorder2Front(cls: Class<*>, requestCode: Int) {
        val intent = Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment之间切换方法
     */
    protected fun switchFragment(fragment: Fragment, resId: Int, extras: Bundle?) {
        if (extras != null) {
            fragment.arguments = extras
        }
        // replace removes whatever fragment is in container resId before adding this one. extras
        // become the fragment's arguments only when they are not null.
        supportFragmentManager.beginTransaction().replace(resId, fragment).commit()
    }

    /**
     * 浏览器打开链接
     */
    protected fun viewLinkInBrowser(url: Int) {
        // url here is a string resource id holding the link, not the link itself.
        val urlStr = getString(url)
        viewLinkInBrowser(urlStr)
    }

    /**
     * 浏览器打开链接
     */
    protected fun viewLinkInBrowser(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * 隐藏软键盘
     */
    protected fun hideSoftInput() {
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window token of the focused view. When nothing has focus, currentFocus is null
        // and null is passed on.
        manager.hideSoftInputFromWindow(
            currentFocus?.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    protected fun getStatusBarHeight(): Int {
        // Looks up the platform's status_bar_height dimension by name in the android package and
        // returns its size in pixels.
        return resources.getDimensionPixelSize(
            resources.getIdentifier("status_bar_height", "dimen", "android")
        )
    }
}
