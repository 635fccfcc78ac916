/*
 * Hosts the main screen. A radio group swaps GoodsFragment and MineFragment inside
 * main_content_frame by hiding and showing them. A scan button opens a bottom dialog whose
 * callbacks start the receive-scan or view-scan screen. Starting a receive scan needs four fields
 * on F.mUser to be non-empty; otherwise a dialog points to ProfileActivity. mCheckedId tracks the
 * selected tab, so Back returns to the goods tab first and exits only after a second press within
 * two seconds.
 */
package cn.lannonix.owl.activity

import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.dialog.NewAlert2Dialog
import cn.lannonix.owl.dialog.ScanTypeDialog
import cn.lannonix.owl.fragment.GoodsFragment
import cn.lannonix.owl.fragment.MineFragment
import java.util.Timer
import java.util.TimerTask

class MainActivity : CheckVersionActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener, ScanTypeDialog.OnScanTypeActionListener {

    private lateinit var mRadioGroup: RadioGroup
    private lateinit var mGoodsFragment: GoodsFragment
    private lateinit var mMineFragment: MineFragment
    private lateinit var mCurrentFragment: Fragment

    /**
     * Starts on the goods tab, matching the fragment that initView adds. onBackPressed reads this
     * value.
     */
    private var mCheckedId = R.id.main_tab_goods

    override fun getLayoutResID(): Int = R.layout.activity_main

    override fun init() {
        initView()
        setListener()

        checkVersion(false)
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)

        mRadioGroup = findViewById(R.id.main_tab_rg)

        mGoodsFragment = GoodsFragment()
        mMineFragment = MineFragment()

        // Only the goods fragment is added here. MineFragment is added the first time it is
        // selected, in switchContent.
        supportFragmentManager.beginTransaction().add(R.id.main_content_frame, mGoodsFragment).commit()
        mCurrentFragment = mGoodsFragment
    }

    private fun setListener() {
        mRadioGroup.setOnCheckedChangeListener(this)
        intArrayOf(R.id.main_btn_scan).forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.main_btn_scan -> {
                showScanTypeDialog()
            }
        }
    }

    private fun showScanTypeDialog() {
        val dialog = ScanTypeDialog(this)
        dialog.setOnScanTypeActionListener(this)
        // The attributes are read, widened to F.mDisplayWidth and set back so the change takes
        // effect. If the dialog has no window, these steps are skipped.
        val params = dialog.window?.attributes
        params?.width = F.mDisplayWidth
        dialog.window?.attributes = params
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    override fun onScanReceive() {
        // All four fields must be non-empty. If any one is blank, the missing-info dialog shows
        // instead.
        if (!TextUtils.isEmpty(F.mUser.nameCompany)
                && !TextUtils.isEmpty(F.mUser.address)
                && !TextUtils.isEmpty(F.mUser.socialCode)
                && !TextUtils.isEmpty(F.mUser.licensePesticideBusiness)) {
            switchActivity(ScanReceiveActivity::class.java, null)
        } else {
            showNoLicenseDialog()
        }
    }

    override fun onScanView() {
        switchActivity(ScanViewActivity::class.java, null)
    }

    private fun showNoLicenseDialog() {
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("提示", "缺少公司主体信息，\n不能进行此操作？")
        dialog.setButtonTxt("取消", "去填写")
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            // The left button does nothing here.
            override fun onNewAlert2Left() {}

            override fun onNewAlert2Right() {
                switchActivity(ProfileActivity::class.java, null)
            }
        })
        val params = dialog.window?.attributes
        params?.width = F.mDisplayWidth
        dialog.window?.attributes = params
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        clickSound()

        when (checkedId) {
            R.id.main_tab_goods -> switchContent(mGoodsFragment)
            R.id.main_tab_mine -> switchContent(mMineFragment)
        }

        // Stored after the switch so that onBackPressed knows which tab is showing.
        mCheckedId = checkedId
    }

    private fun switchContent(to: Fragment?) {
        // Ignores null and reselection of the current fragment, so no empty transaction is
        // committed.
        if (to != null && mCurrentFragment != to) {
            val ft = supportFragmentManager.beginTransaction()
            // A fragment that is already added is reused by hiding and showing, so its state
            // survives tab switches. On its first visit it is added instead.
            if (to.isAdded) {
                // Permits the commit even after state has been saved, at the cost of losing this
                // change if the activity is restored.
                ft.hide(mCurrentFragment).show(to).commitAllowingStateLoss()
            } else {
                ft.hide(mCurrentFragment).add(
                        R.id.main_content_frame, to
                ).commitAllowingStateLoss()
            }
            mCurrentFragment = to
        }
    }

    override fun onBackPressed() {
        if (mCheckedId == R.id.main_tab_goods) {
            exitBy2Click()
        } else {
            switch2Index()
        }
    }

    private fun switch2Index() {
        // Setting isChecked fires onCheckedChanged, which swaps the fragment and updates
        // mCheckedId.
        findViewById<RadioButton>(R.id.main_tab_goods).isChecked = true
    }

    /**
     * True during the 2-second window that follows the first Back press on the goods tab.
     */
    private var isExit = false
    private fun exitBy2Click() {
        if (isExit) {
            exit()
        } else {
            isExit = true
            showToast(R.string.press_again_to_exit)
            // The reset runs on the Timer's own thread after 2000 ms. A second press before then
            // calls exit.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                }
            }, 2000)
        }
    }

    private fun exit() {
        finish()
        // Handler() binds to the calling thread's looper, here the main thread, so the process
        // ends 1000 ms after finish.
        Handler().postDelayed({
            System.exit(0)
        }, 1000)
    }

}
