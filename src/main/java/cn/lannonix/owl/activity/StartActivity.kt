/*
 * Acts as a splash screen that counts down three seconds on a Timer and then opens the login
 * screen and finishes itself. The timer runs on a background thread, so each tick hops to the UI
 * thread to decrement and redraw the label. Tapping skip cancels the timer and moves on early.
 * Back is ignored, and the timer is cancelled when the activity is destroyed.
 */
package cn.lannonix.owl.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.owl.R
import cn.lannonix.owl.util.SoundPoolUtil

import java.util.Timer
import java.util.TimerTask

/**
 * 启动第一个Activity
 */
class StartActivity : DataLoadActivity(), View.OnClickListener {

    private var mRecLen = 3 // 倒数时间
    private val mTimer = Timer()
    private lateinit var mImgLoading: ImageView // 加载图片
    private lateinit var mTvSkipSec: TextView // 跳过秒数

    override fun init() {
        initView()
        setListener()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_start
    }

    // 初始化视图
    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)

        mImgLoading = findViewById<ImageView>(R.id.start_img_loading)
        mTvSkipSec = findViewById<TextView>(R.id.start_tv_skip_sec)

        mTvSkipSec.text = "${mRecLen}s"
        // Ticks start after 1 s and repeat every 1 s, so the label goes 3s, 2s, 1s, 0s, and the
        // switch happens on the third tick.
        mTimer.schedule(mTask, 1000, 1000)
    }

    // 设置监听事件
    private fun setListener() {
        var ids = intArrayOf(R.id.start_ll_skip)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
        // 切换到下一界面
            R.id.start_ll_skip -> {
                // The timer is cancelled before switching so that a later tick cannot open the
                // login screen a second time.
                mTimer.cancel()
                switch2Next()
            }
        }
    }

    //定时器
    private val mTask: TimerTask = object : TimerTask() {
        override fun run() {
            runOnUiThread {
                mRecLen--
                mTvSkipSec.text = "${mRecLen}s"
                if (mRecLen <= 0) {
                    mTimer.cancel()

                    //切换到下一个Activity
                    switch2Next()
                }
            }
        }
    }

    //切换到下一个Activity
    private fun switch2Next() {
        switchActivityAndFinish(LoginActivity::class.java, null)
    }

    override fun onStart() {
        super.onStart()
        // getInstance is called only for its effect, and the returned instance is discarded.
        SoundPoolUtil.getInstance(this)
    }

    /**
     * The empty override swallows Back, so the countdown cannot be left that way.
     */
    override fun onBackPressed() {

    }

    override fun onDestroy() {
        super.onDestroy()
        mTimer.cancel()
    }
}
