/*
 * Runs a receive-by-scan screen: a camera scanner decodes QR codes, and each new decoded text is
 * sent for server judgement (SCAN_JUDGE). Accepted codes are grouped by order number into
 * ScanConfirm entries, counted on screen and, with the supplier and account lists loaded at start
 * (SUPPLIERS), passed to ScanConfirmActivity when the end button is pressed. The scan callback
 * stores the latest text in mScanResult, which initParams then reads to build the judge request.
 * Receiving a ScanConfirmEvent on the EventBus closes this screen.
 */
package cn.lannonix.owl.activity

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import cn.lannonix.common.util.L
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.R
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.Account
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.ScanConfirm
import cn.lannonix.owl.model.ScanConfirmEvent
import cn.lannonix.owl.model.Supplier
import cn.lannonix.owl.result.ResultScanJudge
import cn.lannonix.owl.result.ResultSupplierList
import cn.lannonix.owl.util.SoundPoolUtil
import com.mylhyl.zxing.scanner.ScannerOptions
import com.mylhyl.zxing.scanner.ScannerView
import com.tbruyelle.rxpermissions.RxPermissions
import de.greenrobot.event.EventBus
import java.net.URLEncoder

/**
 * 扫码收货
 */
class ScanReceiveActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mImgLight: ImageView //闪光灯切换
    private lateinit var mScannerView: ScannerView //自定义View 扫描界面
    lateinit var mTvScannedError: TextView //重复扫码提示
    private lateinit var mTvTotalCnt: TextView //已扫码数量
    private var mLightOn: Boolean = false
    /**
     * Raw decoded texts already accepted; checked before any request so a repeated scan never
     * reaches the server.
     */
    private val mScanResultList = mutableListOf<String>() //已扫码list
    /**
     * QR codes accepted by the server across all orders; its size is the displayed total and
     * decides whether the end button opens the confirm screen.
     */
    private val mCodeList = mutableListOf<String>() //二维码list
    /**
     * One ScanConfirm per order number, so codes from the same order accumulate in a single
     * entry's codes list.
     */
    private val mPkGoodsHashMap = mutableMapOf<String, ScanConfirm>() //<orderNo:ScanConfirm>map
    /**
     * Latest decoded text, written by the scan callback and read by initParams for SCAN_JUDGE.
     */
    private var mScanResult = ""
    private val mSupplierList = arrayListOf<Supplier>()
    private val mAccountList = arrayListOf<Account>()

    /**
     * Views must exist before listeners are attached, and the supplier/account request starts as
     * soon as the screen is set up.
     */
    override fun init() {
        initView()
        setListener()
        loadData(API.SUPPLIERS, false)
    }


    override fun getLayoutResID() = R.layout.activity_scan_receive

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mImgLight = findViewById<ImageView>(R.id.scan_receive_img_light_toggle)
        mScannerView = findViewById<ScannerView>(R.id.scan_receive_scanner_view)
        mScannerView.setScannerOptions(ScannerOptions.Builder()
              .setTipText("将二维码放入框内 即可自动扫描").setTipTextSize(16)
              .setFrameCornerColor(Color.parseColor("#0BD2CF"))
              .setFrameTopMargin(resources.getDimensionPixelSize(R.dimen.y16))
              .setFrameCornerInside(true).setFrameSize(300, 300).setFrameCornerLength(20).setFrameCornerWidth(3)
              .setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.mipmap.img_laser_line).build())
        mTvScannedError = findViewById<TextView>(R.id.scan_receive_tv_scanned_error)
        mTvTotalCnt = findViewById<TextView>(R.id.scan_receive_tv_total_cnt)
        // A refused camera permission only produces a toast; the screen stays open.
        RxPermissions(this).request(Manifest.permission.CAMERA).subscribe { granted ->
            if (!granted) {
                showToast("相机权限授权失败")
            }
        }

    }

    private fun setListener() {
        val listeners = intArrayOf(R.id.btn_back, R.id.scan_receive_img_light_toggle, R.id.scan_receive_btn_end)
        for (i in listeners.indices) {
            findViewById<View>(listeners[i]).setOnClickListener(this)
        }

        // Each decode plays a sound and stores the text, then the preview restarts after 2000 ms,
        // so the next result cannot come sooner.
        mScannerView.setOnScannerCompletionListener { result, _, _ ->
            L.d("onAnalyzeSuccess", result.text)
            SoundPoolUtil.getInstance(this).play(5)
            mScanResult = result.text
            //延迟扫描
            mScannerView.restartPreviewAfterDelay(2000)
            // Empty results are dropped; a text already in mScanResultList shows the hint instead
            // of a request.
            if (!TextUtils.isEmpty(mScanResult)) {
                if (mScanResultList.contains(mScanResult)) {
                    showScanErrorHint("重复扫码")
                } else {
                    loadData(API.SCAN_JUDGE, true)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.scan_receive_img_light_toggle -> {
                // The flag, the icon and the torch are toggled together so they stay in step.
                mLightOn = !mLightOn
                mImgLight.setImageResource(if (mLightOn) R.mipmap.img_light_on else R.mipmap.img_light_off)
                mScannerView.toggleLight(mLightOn)
            }
            R.id.scan_receive_btn_end -> {
                //提交收货 跳转到确认收货界面
                if (mCodeList.isEmpty()) {
                    finish()
                    return
                }
                val bundle = Bundle()
                val scanConfirmList = arrayListOf<ScanConfirm>()
                scanConfirmList.addAll(mPkGoodsHashMap.values)
                bundle.putParcelableArrayList("pk_goods_list", scanConfirmList)
                bundle.putParcelableArrayList("supplier_list", mSupplierList)
                bundle.putParcelableArrayList("account_list", mAccountList)
                // The confirm screen gets the total code count separately because the grouped list
                // holds one entry per order, not per code.
                bundle.putInt("code_list_size", mCodeList.size)
                switchActivity(ScanConfirmActivity::class.java, bundle)
            }
        }
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.SCAN_JUDGE -> {
                // The raw scan text is URL-encoded as UTF-8 before being added as the codeStr
                // parameter.
                val codeStr = URLEncoder.encode(mScanResult, "utf-8")
                param.addParam("codeStr", codeStr)
            }
            API.SCAN_CONFIRM -> {
                val pkScanConfirmList = arrayListOf<ScanConfirm>()
                pkScanConfirmList.addAll(mPkGoodsHashMap.values)
                // All grouped entries are sent under the key "KEY" as one list.
                param.addParam("KEY", pkScanConfirmList)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response shows the generic error toast and leaves all scan state unchanged.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.SCAN_JUDGE -> {
                //扫码判定
                val resultScanJudge = fromJson(response, ResultScanJudge::class.java)
                // A rejection shows the server's message in the fading hint rather than a toast.
                if (!resultScanJudge.isSuccess) {
                    showScanErrorHint(resultScanJudge.msg)
                    return
                }
                val data = resultScanJudge.data
                if (data != null) {
                    // Fields are overwritten with the newest judge data on every scan of the same
                    // order, while codes keeps growing.
                    var scanConfirm = mPkGoodsHashMap[data.orderNo]
                    if (scanConfirm == null) {
                        scanConfirm = ScanConfirm()
                    }
                    scanConfirm.pkOrgBelong = data.pkOrg
                    scanConfirm.pkGoodsBelong = data.pkGoods
                    scanConfirm.orderNo = data.orderNo
                    scanConfirm.pkUserConfirmParent = data.pkUserConfirmParent
                    // The server-returned qrcode is checked again per order; e.g. scanning A then
                    // B of order X gives one entry with codes [A, B] and a total of 2.
                    if (!scanConfirm.codes.contains(data.qrcode)) {
                        scanConfirm.codes.add(data.qrcode)
                        mPkGoodsHashMap.put(data.orderNo, scanConfirm)
                        mCodeList.add(data.qrcode)
                        mScanResultList.add(mScanResult)
                    } else {
                        showScanErrorHint("重复扫码")
                    }
                }

                // The total is refreshed even when data is null or the code was a duplicate, which
                // just rewrites the same count.
                mTvTotalCnt.text = mCodeList.size.toString()

            }
            API.SCAN_CONFIRM -> {
                //扫码确认 暂时没用
            }
            API.SUPPLIERS -> {
                //获取操作员 供应商
                val resultSupplierList = fromJson(response, ResultSupplierList::class.java)
                if (!resultSupplierList.isSuccess) {
                    showToast(resultSupplierList.msg)
                    return
                }
                // A null data field ends handling silently; suppliers and users are appended to
                // the lists that are later bundled for the confirm screen.
                val data = resultSupplierList.data ?: return
                mSupplierList.addAll(data.orgs)
                mAccountList.addAll(data.users)
            }
        }
    }

    /**
     * 重复扫码提示
     */
    private fun showScanErrorHint(hint: String) {
        // Fades the hint in, then after 3000 ms fades it out and hides it. Each call posts its own
        // fade-out, so hints shown in quick succession are each hidden on their own timer.
        mTvScannedError.visibility = View.VISIBLE
        mTvScannedError.text = hint
        mTvScannedError.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scan_error_fade_in))
        mTvScannedError.postDelayed({
            val outAnim = AnimationUtils.loadAnimation(this@ScanReceiveActivity, R.anim.scan_error_fade_out)
            outAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    // INVISIBLE rather than GONE keeps the hint's space in the layout.
                    mTvScannedError.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            mTvScannedError.startAnimation(outAnim)
        }, 3000)
    }

    override fun onResume() {
        //必须调用mScannerView的onResume()
        mScannerView.onResume()
        super.onResume()
    }

    override fun onPause() {
        //必须调用mScannerView的onPause()
        mScannerView.onPause()
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here pairs with unregister in onDestroy so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered by EventBus on the main thread for each ScanConfirmEvent posted while registered;
     * closes this screen.
     */
    fun onEventMainThread(event: ScanConfirmEvent) {
        finish()
    }
}
