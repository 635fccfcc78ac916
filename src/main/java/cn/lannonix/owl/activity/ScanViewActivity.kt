/*
 * Runs a camera QR scanner and, when a code is decoded, looks up its scan chain and opens
 * TraceInfoActivity with the result. The completion listener stores the decoded text in
 * mScanResult. initParams later sends it as codeStr, so each request carries the latest scan. The
 * scanner view follows the activity lifecycle through onResume and onPause. A button toggles the
 * flashlight, and mLightOn records the state last requested.
 */
package cn.lannonix.owl.activity

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import cn.lannonix.common.util.L
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.R
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.ResultScanChain
import cn.lannonix.owl.util.SoundPoolUtil

import com.mylhyl.zxing.scanner.ScannerOptions
import com.mylhyl.zxing.scanner.ScannerView
import com.tbruyelle.rxpermissions.RxPermissions

class ScanViewActivity : DataLoadActivity(), View.OnClickListener {

	private var mScanResult = ""
	/**
	 * Starts off and flips on each toggle tap. The new value is sent to the scanner and picks the
	 * icon.
	 */
	private var mLightOn: Boolean = false
	private lateinit var mImgLight: ImageView
	private lateinit var mScannerView: ScannerView

	override fun init() {
		initView()
		setListener()
	}

	private fun initView() {
		StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
		StatusBarCompat.changeToLightStatusBar(this)

		mImgLight = findViewById(R.id.scan_view_img_light_toggle)
		mScannerView = findViewById(R.id.scan_view_scanner_view)
		// The frame is 300 by 300, with 20-long, 3-wide corners drawn inside it and an image line
		// as the laser.
		val options = ScannerOptions.Builder()
				.setTipText("\u5c06\u4e8c\u7ef4\u7801\u653e\u5165\u6846\u5185 \u5373\u53ef\u81ea\u52a8\u626b\u63cf")
				.setTipTextSize(16)
				.setFrameCornerColor(Color.parseColor("#0BD2CF"))
				.setFrameTopMargin(resources.getDimensionPixelSize(R.dimen.y16))
				.setFrameCornerInside(true)
				.setFrameSize(300, 300)
				.setFrameCornerLength(20)
				.setFrameCornerWidth(3)
				.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.mipmap.img_laser_line)
				.build()
		mScannerView.setScannerOptions(options)

		//动态申请相机权限
		RxPermissions(this).request(Manifest.permission.CAMERA).subscribe {
			granted ->
			if (!granted) {
				showToast("\u76f8\u673a\u6743\u9650\u6388\u6743\u5931\u8d25")
			}
		}
	}

	private fun setListener() {
		//成功解析后回调
		mScannerView.setOnScannerCompletionListener { result, parsedResult, _ ->
			L.d("onAnalyzeSuccess", result.text)
			SoundPoolUtil.getInstance(this).play(5)
			//扫描结果
			mScanResult = result.text
			//重新预览
			mScannerView.restartPreviewAfterDelay(2000)

			// Empty decoded text triggers no request.
			if (!TextUtils.isEmpty(mScanResult)) {
				loadData(API.SCAN_CHAIN, true)
			}
		}

		intArrayOf(R.id.btn_back, R.id.scan_view_img_light_toggle).forEach {
			findViewById<View>(it).setOnClickListener(this)
		}
	}

	override fun onClick(v: View?) {
		clickSound()

		when (v?.id) {
			R.id.btn_back -> {
				finish()
			}
			R.id.scan_view_img_light_toggle -> {
				mLightOn = !mLightOn
				mImgLight.setImageResource(
						if (mLightOn) R.mipmap.img_light_on else R.mipmap.img_light_off)
				//切换闪光灯
				mScannerView.toggleLight(mLightOn)
			}
			else -> {
			}
		}
	}

	override fun initParams(param: MParam) {
		// Base params are added first, then codeStr for the scan chain lookup.
		super.initParams(param)

		when (param.api) {
			API.SCAN_CHAIN -> {
				param.addParam("codeStr", mScanResult)
			}
		}
	}

	override fun disposeResult(api: API, response: String?) {
		// A null response counts as a failed request and shows the generic error toast.
		if (response == null) {
			MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
			return
		}

		when (api) {
			API.SCAN_CHAIN -> {
				val result = fromJson(response, ResultScanChain::class.java)
				if (!result.isSuccess) {
					showToast(result.msg)
					return
				}

				result.data?.let {
					val bundle = Bundle()
					bundle.putParcelable("scan_chain_goods", it.goods)
					bundle.putString("scan_qr_code", it.qrcode)
					// scanChains is copied into an ArrayList because putParcelableArrayList takes
					// that type.
					val list = ArrayList(it.scanChains)
					bundle.putParcelableArrayList("scan_chain", list)
					switchActivity(TraceInfoActivity::class.java, bundle)
				}
			}
		}
	}

	override fun onResume() {
		// The scanner view is resumed before the activity's own onResume. In onPause it is paused
		// before super.
		mScannerView.onResume()
		super.onResume()
	}

	override fun onPause() {
		mScannerView.onPause()
		super.onPause()
	}

	override fun getLayoutResID(): Int {
		return R.layout.activity_scan_view
	}
}
