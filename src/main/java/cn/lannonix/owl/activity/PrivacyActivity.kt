/*
 * Shows the privacy policy page in an Html5Webview, loaded from F.h5Domain plus a fixed path. The
 * only control is a back button that closes the activity.
 */
package cn.lannonix.owl.activity

import android.view.View

import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.view.Html5Webview

class PrivacyActivity : DataLoadActivity() ,View.OnClickListener {

    private lateinit var mWebView: Html5Webview
    /**
     * The URL is built when the activity object is created, so F.h5Domain must already hold its
     * value by then.
     */
    private var mUrl: String= F.h5Domain +"/owl/privacyPolicy.html"

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mWebView = findViewById(R.id.privacy_web_view)
        // The page starts loading once the view is found, inside init.
        mWebView.loadUrl(mUrl)
    }

    private fun setListener() {
        val viewId = intArrayOf(R.id.btn_back)
        for (id in viewId) {
            findViewById<View>(id).setOnClickListener(this)
        }

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_privacy
    }

    override fun onClick(v: View?) {
        clickSound()
        when(v?.id){
            R.id.btn_back -> finish()
        }
    }
}
