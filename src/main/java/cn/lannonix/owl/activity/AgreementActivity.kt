/*
 * Shows the protocol page in an HTML5 web view. The page URL is built from F.h5Domain plus a fixed
 * path. The only control is the back button, which closes the screen.
 */
package cn.lannonix.owl.activity

import android.view.View

import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.view.Html5Webview

class AgreementActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mWebView: Html5Webview
    /**
     * Built once, when the activity instance is created, from whatever F.h5Domain holds at that
     * moment.
     */
    private var mUrl = F.h5Domain + "/owl/protocol.html"

    override fun getLayoutResID(): Int {
        return R.layout.activity_agreement
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mWebView = findViewById<Html5Webview>(R.id.agreement_web_view)
        // The page is loaded once during setup. Nothing in this class reloads it.
        mWebView.loadUrl(mUrl)
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }

    }

    override fun onClick(v: View?) {
        clickSound()
        when(v?.id) {
            R.id.btn_back -> finish()
        }
    }

}
