package cn.lannonix.owl.activity

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import cn.lannonix.common.util.L
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.R
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.ResultCustomer
import cn.lannonix.owl.util.SoundPoolUtil
import com.mylhyl.zxing.scanner.ScannerOptions
import com.mylhyl.zxing.scanner.ScannerView
import com.tbruyelle.rxpermissions.RxPermissions

/**
 * 扫码添加用户
 */
class ScanAddCustomerActivity : DataLoadActivity(), View.OnClickListener {
    private lateinit var mImgLight: ImageView         //灯光

    private lateinit var mScannerView: ScannerView    //扫描View

    /**
     * Flipped on each tap of the light toggle and passed to toggleLight, so the icon and the torch
     * follow the same value.
     */
    private var mLightOn = false                      //是否开灯

    private var mScanResult: String = ""              //存放二维码扫描结果
    /**
     * Stays empty until a scan with the marker arrives. After that it keeps the last such value,
     * which initParams sends.
     */
    private var mPhone: String = ""                   //手机号

    override fun getLayoutResID(): Int {
        return R.layout.activity_scan_add_customer
    }

    override fun init() {
        initView()
        setListener()
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            // Only USER_SEARCH gets extra fields: the phone from the latest valid scan and a fixed
            // type of 1.
            API.USER_SEARCH -> {                        //用户搜索
                param.addParam("phone", mPhone)
                param.addParam("type", 1)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response shows a generic request error toast instead of being parsed.
        if (response == null) {
            MyToast.showImgAndTextToast(
                this@ScanAddCustomerActivity,
                R.mipmap.img_tip_error,
                R.string.request_error
            )
        } else {
            when (api) {
                API.USER_SEARCH -> {
                    val result = fromJson(response, ResultCustomer::class.java)
                    // The server's own message is shown when the search fails.
                    if (!result.isSuccess) {
                        showToast(result.msg)
                        return
                    }
                    // A successful search with no data means no matching user was found.
                    if (result.data == null) {
                        showToast("未搜索到相关用户")
                        return
                    }
                    //跳转至客户信息页面
                    val bundle = Bundle()
                    // The customer is passed as a Parcelable under the key "customer".
                    bundle.putParcelable("customer", result.data)
                    switchActivity(CustomerInfoAddActivity::class.java, bundle)
                }
            }
        }
    }

    override fun onResume() {
        // The scanner's camera preview is resumed and paused together with the activity.
        mScannerView.onResume()
        super.onResume()
    }

    override fun onPause() {
        mScannerView.onPause()
        super.onPause()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mImgLight = findViewById(R.id.scan_add_customer_img_light_toggle)
        mScannerView = findViewById(R.id.scan_add_customer_scanner_view)

        //配置扫描属性
        mScannerView.setScannerOptions(
            ScannerOptions.Builder()
                .setTipText("将二维码放入框内 即可自动扫描")
                .setTipTextSize(16)
                .setFrameCornerColor(Color.parseColor("#0BD2CF"))
                .setFrameTopMargin(resources.getDimensionPixelSize(R.dimen.y16))
                .setFrameCornerInside(true)
                .setFrameSize(300, 300)                                 //扫描框大小
                .setFrameCornerLength(20)
                .setFrameCornerWidth(3)
                .setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.mipmap.img_laser_line)
                .build()
        )
        //检查相机权限
        RxPermissions(this)
            .request(Manifest.permission.CAMERA)
            .subscribe { granted ->
                if (!granted) {
                    // A denial only shows a toast, and the scanner view stays configured.
                    showToast("相机权限授权失败")
                }
            }
    }

    /**
     * 设置监听
     */
    private fun setListener() {
        // Both views share this activity's onClick, which tells them apart by id.
        val array = intArrayOf(
            R.id.btn_back,
            R.id.scan_add_customer_img_light_toggle
        )
        for (id in array) {
            findViewById<View>(id).setOnClickListener(this)
        }
        //扫码成功监听
        mScannerView.setOnScannerCompletionListener { r, _, _ ->
            L.d("onAnalyzeSuccess", r.text)
            SoundPoolUtil.getInstance(this).play(5)
            // Keeps the raw scan text. The check below tests it for the marker anywhere in the
            // text, not only at the start.
            mScanResult = r.text
            //延迟后重新进行预览
            mScannerView.restartPreviewAfterDelay(2000)
            //若是 owl 二维码则进行跳转
            if (mScanResult.contains("owl://userCard=")) {
                mPhone = mScanResult.replace("owl://userCard=","")
                loadData(API.USER_SEARCH, true)
            } else {
                // The preview restart was already scheduled above, so scanning resumes after 2000
                // ms even for invalid codes.
                showToast("无效二维码")
            }
        }
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.scan_add_customer_img_light_toggle -> {
                // The light starts off, so the first tap turns it on and shows the "on" icon.
                mLightOn = !mLightOn
                mImgLight.setImageResource(if (mLightOn) R.mipmap.img_light_on else R.mipmap.img_light_off)
                mScannerView.toggleLight(mLightOn)
            }

        }
    }
}
