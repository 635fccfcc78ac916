/*
 * Shows the settings screen with a white status bar, an over-scrolling content area, the current
 * cache size and the app version, and routes every clickable entry through one onClick. Cleaning
 * the cache and logging out each go through a two-button confirmation dialog sized to the display
 * width, and only the right button acts. Cleaning the cache is local and refreshes the size label
 * at once. Logout first sends API.LOGOUT, and local state is cleared and the login screen opened
 * only after disposeResult sees a successful Result.
 */
package cn.lannonix.owl.activity

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ScrollView
import android.widget.TextView

import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.dialog.NewAlert2Dialog
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.Result
import cn.lannonix.owl.util.DataCleanManager

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

/**
 * 设置
 */
class SettingsActivity : CheckVersionActivity(), View.OnClickListener {

    /**
     * These lateinit views are assigned in initView, so nothing may touch them before init() has
     * run.
     */
    private lateinit var mSvContent: ScrollView
    private lateinit var mTvCacheSize: TextView
    private lateinit var mTvVersion: TextView

    override fun init() {
        initView()
        setListener()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_settings
    }

    // 初始化视图
    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mSvContent = findViewById<ScrollView>(R.id.settings_sv_content)
        OverScrollDecoratorHelper.setUpOverScroll(mSvContent)
        mTvCacheSize = findViewById<TextView>(R.id.settings_tv_cache_size)
        // The cache size is measured once when the screen opens and measured again only after
        // cleanCache.
        mTvCacheSize.text = DataCleanManager.getTotalCacheSize(this)
        mTvVersion = findViewById<TextView>(R.id.settings_tv_version)
        // The label is the version name with a "v" prefix, so a version name of 1.2.0 shows as
        // v1.2.0.
        mTvVersion.text = "v${F.VERSION_NAME}"
    }

    // 设置监听事件
    private fun setListener() {
        // Every id here must exist in activity_settings, because the result of findViewById is
        // dereferenced without a null check.
        var ids = intArrayOf(R.id.btn_back, R.id.settings_ll_clean_cache, R.id.settings_ll_check_version, R.id.settings_ll_agreement, R.id.settings_ll_privacy, R.id.settings_ll_feedback, R.id.settings_btn_logout)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // The sound plays for every click, before the id is matched.
        clickSound()
        when (v?.id) {
        //退出
            R.id.btn_back -> finish()
        // 清理缓存
            R.id.settings_ll_clean_cache -> showCleanCacheDialog()
        // 检测版本
            R.id.settings_ll_check_version -> checkVersion(true)
        // 服务协议
            R.id.settings_ll_agreement -> switchActivity(AgreementActivity::class.java, null)
        // 隐私政策
            R.id.settings_ll_privacy -> switchActivity(PrivacyActivity::class.java, null)
        // 意见反馈
            R.id.settings_ll_feedback -> switchActivity(FeedbackActivity::class.java, null)
        // 退出登录
            R.id.settings_btn_logout -> showLogoutDialog()
        }
    }

    // 显示清理缓存确认框
    private fun showCleanCacheDialog() {
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("提示", "确定要清理缓存吗？")
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            override fun onNewAlert2Right() {
                cleanCache()
            }

            override fun onNewAlert2Left() {

            }

        })
        // If the dialog has no window, the null-safe calls skip the width and gravity changes and
        // the dialog shows with its default size.
        val dialogLp: WindowManager.LayoutParams? = dialog.window?.attributes //获取对话框当前的参数值
        dialogLp?.width = F.mDisplayWidth //宽度设置为屏幕宽度
        dialog.window?.attributes = dialogLp
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    // 清理缓存
    private fun cleanCache() {
        // The cache is cleared first and then measured again, so the label shows what remains
        // after clearing.
        DataCleanManager.clearAllCache(this)
        mTvCacheSize.text = DataCleanManager.getTotalCacheSize(this)
    }

    // 显示登出确认对话框
    private fun showLogoutDialog() {
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("提示", "确定退出登录？")
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            override fun onNewAlert2Right() {
                // The reply to this request is handled in disposeResult under API.LOGOUT.
                loadData(API.LOGOUT, true)
            }

            override fun onNewAlert2Left() {

            }

        })
        val dialogLp: WindowManager.LayoutParams? = dialog.window?.attributes //获取对话框当前的参数值
        dialogLp?.width = F.mDisplayWidth //宽度设置为屏幕宽度
        dialog.window?.attributes = dialogLp
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.LOGOUT -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        super.disposeResult(api, response)
        // A null response counts as a failed request: an error toast is shown and the user stays
        // logged in.
        if (null == response) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.LOGOUT -> {
                val result = fromJson(response, Result::class.java)
                // When the server refuses the logout, its message is shown and no local logout
                // happens.
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                logout()
            }
        }
    }

    //退出登录
    private fun logout() {
        F.logout(this)
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so pressing Back on the
        // login screen cannot return to a logged-in screen.
        switchActivity(LoginActivity::class.java, null, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
