/*
 * Screen that offers three ways to add a customer: searching, showing one's own card and scanning.
 * Each option row opens its own activity, and the back button closes the screen. The status bar is
 * set to white with dark icons when the view is set up.
 */
package cn.lannonix.owl.activity

import android.view.View

import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.R
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.MParam

class AddCustomerActivity : DataLoadActivity(), View.OnClickListener {

    override fun getLayoutResID(): Int {
        return R.layout.activity_add_customer
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    private fun setListener() {
        // Wires the back button and the three option rows to the shared onClick handler below.
        intArrayOf(R.id.btn_back, R.id.add_customer_ll_search, R.id.add_customer_ll_my_card, R.id.add_customer_ll_scan).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }

    }

    override fun onClick(v: View?) {
        // The click sound plays before dispatch, so it also plays for ids that match no branch.
        clickSound()
        when(v?.id) {
            R.id.btn_back -> finish()
            R.id.add_customer_ll_search -> {
                switchActivity(SearchCustomerActivity::class.java)
            }
            R.id.add_customer_ll_my_card -> {
                switchActivity(MyQrActivity::class.java)
            }
            R.id.add_customer_ll_scan -> {
                switchActivity(ScanAddCustomerActivity::class.java)
            }
        }
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is treated as a failed request and only shows the generic error toast.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {

        }
    }

}
