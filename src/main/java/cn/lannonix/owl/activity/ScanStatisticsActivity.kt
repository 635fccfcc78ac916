/*
 * Shows the code strings recorded for the scan-confirm record of the goods passed in the intent,
 * and opens trace details for a tapped code. Pull-to-refresh resets mPage and load-more advances
 * it, and both request CONFIRM_CODES. Tapping a row stores its position and requests SCAN_CHAIN,
 * whose params read mDataList at that position. disposeResult uses mPage to choose which pull
 * state to finish. It then either refills the shared mDataList and notifies the wrapping adapter,
 * or packs the chain result into a bundle for TraceInfoActivity. initView must run before
 * setListener, which uses mHfAdapter.
 */
package cn.lannonix.owl.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.common.view.cptr.PtrClassicFrameLayout
import cn.lannonix.common.view.cptr.PtrDefaultHandler
import cn.lannonix.common.view.cptr.PtrFrameLayout
import cn.lannonix.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.adapter.ScanStatisticsAdapter
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.dialog.GoodsDetailDialog
import cn.lannonix.owl.model.Goods
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.ResultScanChain
import cn.lannonix.owl.result.ResultScanConfirmCodes

class ScanStatisticsActivity : DataLoadActivity(), View.OnClickListener,
		RecyclerAdapterWithHF.OnItemClickListener {

	/**
	 * The same list instance is handed to ScanStatisticsAdapter, so clearing or adding here
	 * changes what is shown once notifyDataSetChangedHF runs.
	 */
	private val mDataList = mutableListOf<String>()
	private var mGoods: Goods? = null
	/**
	 * Set by onItemClick and read by initParams to pick the code sent with SCAN_CHAIN.
	 */
	private var mClickedPos: Int = 0

	private lateinit var mTvTitle: TextView
	private lateinit var mPtrFrame: PtrClassicFrameLayout
	private lateinit var mScanStatisticsAdapter: ScanStatisticsAdapter
	private lateinit var mHfAdapter: RecyclerAdapterWithHF
	/**
	 * A value of 1 means a refresh that replaces mDataList. Above 1, results are appended and
	 * load-more is finished instead.
	 */
	private var mPage = 1

	override fun init() {
		loadExtraData()
		initView()
		setListener()
	}

	private fun loadExtraData() {
		val arguments = intent.extras
		if (arguments != null) {
			mGoods = arguments.getParcelable<Goods>("goods")
		}
	}

	private fun initView() {
		StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
		StatusBarCompat.changeToLightStatusBar(this)
		mTvTitle = findViewById<TextView>(R.id.scan_statistics_tv_title)
		//设置刷新
		mPtrFrame = findViewById<PtrClassicFrameLayout>(R.id.ptr_frame_layout)
		mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
			override fun onRefreshBegin(frame: PtrFrameLayout?) {
				mPage = 1
				loadData(API.CONFIRM_CODES, false)
			}
		})
		//设置加载更多
		mPtrFrame.setOnLoadMoreListener {
			// Advanced before the request, so disposeResult sees the new page number.
			mPage++
			loadData(API.CONFIRM_CODES, false)
		}
		//适配器
		mScanStatisticsAdapter = ScanStatisticsAdapter(this, mDataList)
		mHfAdapter = RecyclerAdapterWithHF(mScanStatisticsAdapter)

		//设置数据
		findViewById<RecyclerView>(R.id.scan_statistics_rv_data).apply {
			layoutManager = LinearLayoutManager(this@ScanStatisticsActivity)
			(itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
			adapter = mHfAdapter
		}

		// The first refresh is started after 150 ms through autoRefresh. That calls
		// onRefreshBegin, which loads page 1.
		mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
		mGoods?.goodsInfo?.let {
			mTvTitle.text = it.nameGoods.toString()
		}
	}

	private fun setListener() {
		intArrayOf(R.id.btn_back, R.id.scan_statistics_btn_menu).forEach {
			findViewById<View>(it).setOnClickListener(this)
		}

		mHfAdapter.setOnItemClickListener(this)
	}

	override fun onClick(v: View?) {
		clickSound()
		when (v?.id) {
			R.id.btn_back -> finish()
			R.id.scan_statistics_btn_menu -> showGoodsDetailDialog()
			else -> {
			}
		}
	}

	private fun showGoodsDetailDialog() {
		GoodsDetailDialog(this).apply {
			setContent(mGoods)
			window?.attributes?.let {
				it.width = F.mDisplayWidth
			}
			window?.attributes = window?.attributes

			window?.setGravity(Gravity.CENTER)
			show()
		}
	}

	override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
		clickSound()
		mClickedPos = position
		loadData(API.SCAN_CHAIN, true)
	}

	override fun initParams(param: MParam) {
		when (param.api) {
			API.CONFIRM_CODES -> {
				// If no goods came with the intent, toString on the null value sends the text
				// "null" as pkScanConfirm.
				param.addParam("pkScanConfirm", mGoods?.pkScanConfirm.toString())
			}

			API.SCAN_CHAIN -> {
				param.addParam("codeStr", mDataList[mClickedPos])
			}
		}
	}

	override fun disposeResult(api: API, response: String?) {
		// Runs for every response, including SCAN_CHAIN. After loading a later page, a tap's
		// response also ends load-more.
		if (mPage == 1) {
			mPtrFrame.refreshComplete()
		} else {
			mPtrFrame.loadMoreComplete(true)
		}

		if (response == null) {
			MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
			return
		}

		when (api) {
			API.CONFIRM_CODES -> {
				val result = fromJson(response, ResultScanConfirmCodes::class.java)
				// A failed result returns silently and leaves the list unchanged.
				if (!result.isSuccess) return

				if (mPage == 1) {
					mDataList.clear()
				}

				result.data?.let {
					if (it.isNotEmpty()) {
						mDataList.addAll(it)
					}
				}

				mHfAdapter.notifyDataSetChangedHF()
				// Load-more is switched off after every successful code list response, whether or
				// not data came back.
				mPtrFrame.setLoadMoreEnable(false)
			}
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

	override fun getLayoutResID(): Int {
		return R.layout.activity_scan_statistics
	}
}
