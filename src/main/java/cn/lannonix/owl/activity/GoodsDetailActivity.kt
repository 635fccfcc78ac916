/*
 * Shows a paged list of trace records for one Goods passed in the intent under "goods", with
 * pull-to-refresh, load-more and a cancel action on each row. Refresh and load-more both set mPage
 * and call loadData for SCAN_CONFIRM_TRACE. initParams sends mPage and TAKE_COUNT with that
 * request, and disposeResult clears the list on page 1, appends the returned rows and keeps
 * load-more on only while the list exactly fills mPage pages. Cancelling stores the row in
 * mCancelGoods before the dialog callback starts SCAN_CONFIRM_CANCEL, and a successful cancel
 * reloads from page 1.
 */
package cn.lannonix.owl.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.lannonix.common.util.NumberParser
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.common.view.cptr.PtrClassicFrameLayout
import cn.lannonix.common.view.cptr.PtrDefaultHandler
import cn.lannonix.common.view.cptr.PtrFrameLayout
import cn.lannonix.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.adapter.GoodsDetailAdapter
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.dialog.CancelScanDialog
import cn.lannonix.owl.dialog.GoodsDetailDialog
import cn.lannonix.owl.model.Goods
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.Result
import cn.lannonix.owl.result.ResultGoodsDetail

import android.view.Gravity
import android.view.WindowManager

/**
 * @title 商品详情页面
 */

class GoodsDetailActivity : DataLoadActivity(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener, GoodsDetailAdapter.OnGoodsDetailActionListener, CancelScanDialog.OnCancelScanListener {

    /**
     * Goods this screen was opened for; it stays null if the intent has no extras, and the string
     * templates in initParams then send the text "null".
     */
    private var mGoods: Goods? = null
    /**
     * Row chosen for cancelling, kept because the cancel request is built later in initParams,
     * after the dialog confirms.
     */
    private var mCancelGoods: Goods? = null
    private val mDataList = mutableListOf<Goods>()
    /**
     * 1-based page number sent as pageNum; disposeResult also uses it to tell a refresh (1) from a
     * load-more.
     */
    private var mPage: Int = 1

    private lateinit var mTvTitle: TextView
    private lateinit var mPtrFrame: PtrClassicFrameLayout

    private lateinit var mGoodsDetailAdapter: GoodsDetailAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val extras = intent.extras
        if (extras != null) {
            mGoods = extras.getParcelable("goods")
        }
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mTvTitle = findViewById(R.id.goods_detail_tv_title)

        // 下拉刷新控件
        mPtrFrame = findViewById<PtrClassicFrameLayout>(R.id.ptr_frame_layout).apply {
            setPtrHandler(object : PtrDefaultHandler() {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    mPage = 1

                    loadData(API.SCAN_CONFIRM_TRACE, false)
                }
            })

            setOnLoadMoreListener {
                // The next page is worked out from the rows already held, e.g. 20 rows with a
                // TAKE_COUNT of 10 gives 20 / 10 + 1 = 3.
                mPage = mDataList.size / TAKE_COUNT + 1

                loadData(API.SCAN_CONFIRM_TRACE, false)
            }
        }

        mGoodsDetailAdapter = GoodsDetailAdapter(this, mDataList)
        mHfAdapter = RecyclerAdapterWithHF(mGoodsDetailAdapter)
        findViewById<RecyclerView>(R.id.goods_detail_rv_data).apply {
            layoutManager = LinearLayoutManager(this@GoodsDetailActivity)

            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            adapter = mHfAdapter
        }
        // The first load is posted 150 ms after init, so it goes through the same refresh path as
        // a pull, and mPage is reset to 1 there.
        mPtrFrame.postDelayed({
            mPtrFrame.autoRefresh()
        }, 150)

        if (mGoods?.goodsInfo != null) {
            // The title is set only when goodsInfo exists; a null nameGoods still shows as the
            // text "null" through the template.
            mTvTitle.text = "${mGoods?.goodsInfo?.nameGoods}"
        }
    }

    private fun setListener() {
        val btnIds = intArrayOf(R.id.btn_back, R.id.goods_detail_btn_menu)
        for (i in 0..1) {
            findViewById<View>(btnIds[i]).setOnClickListener(this)
        }

        mHfAdapter.setOnItemClickListener(this)

        mGoodsDetailAdapter.setOnGoodsDetailActionListener(this)
    }

    override fun onClick(v: View?) {
        clickSound()

        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.goods_detail_btn_menu -> showGoodsDetailDialog()
        }
    }

    private fun showGoodsDetailDialog() {
        GoodsDetailDialog(this).apply {
            setContent(mGoods)

            // The dialog window is widened to F.mDisplayWidth and centred before it is shown.
            val params: WindowManager.LayoutParams? = window?.attributes
            params?.width = F.mDisplayWidth
            window?.setAttributes(params)
            window?.setGravity(Gravity.CENTER)
            show()
        }
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        clickSound()

        // A missing or unparseable clientsConfirmed falls back to 0 and opens
        // ScanStatisticsActivity; any other number opens this screen again for the tapped row.
        val c = if (NumberParser.parseInt(mDataList[position].clientsConfirmed ?: "", 0) == 0) {
            ScanStatisticsActivity::class.java
        } else {
            GoodsDetailActivity::class.java
        }
        val bundle = Bundle().apply {
            putParcelable("goods", mDataList[position])
        }
        switchActivity(c, bundle)
    }

    override fun onGoodsDetailCancel(position: Int) {
        clickSound()

        showCancelScanDialog(mDataList[position])
    }

    private fun showCancelScanDialog(item: Goods) {
        // Stored before the dialog opens, because initParams reads it only when onCancelScan
        // starts the cancel request.
        mCancelGoods = item
        CancelScanDialog(this).apply {
            setData(item)
            setOnCancelScanListener(this@GoodsDetailActivity)

            val params: WindowManager.LayoutParams? = window?.attributes
            params?.width = F.mDisplayWidth
            window?.setAttributes(params)
            window?.setGravity(Gravity.CENTER)
            show()
        }
    }

    override fun onCancelScan() {
        loadData(API.SCAN_CONFIRM_CANCEL, true)
    }

    override fun onGoodsDetailMore(position: Int) {
        clickSound()

        val bundle = Bundle().apply {
            putParcelable("goods", mDataList[position])
        }
        switchActivity(ScanStatisticsActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)

        when (param.api) {
            API.SCAN_CONFIRM_TRACE -> {
                param.addParam("pkScanConfirm", "${mGoods?.pkScanConfirm}")
                param.addParam("pageNum", mPage)
                param.addParam("pageSize", TAKE_COUNT)
                param.addParam("pkOrg", "${mGoods?.orgInfo?.pkOrg}")
            }
            API.SCAN_CONFIRM_CANCEL -> {
                param.addParam("pkScanConfirm", "${mCancelGoods?.pkScanConfirm}")
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // Whichever indicator matches mPage is stopped before the null check, so a failed request
        // does not leave it running; this also happens for the cancel request.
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
            API.SCAN_CONFIRM_TRACE -> {
                val result = fromJson(response, ResultGoodsDetail::class.java)
                // A failed trace result is dropped without a message and the current list stays as
                // it was.
                if (!result.isSuccess) {
                    return
                }

                // Page 1 replaces the list and later pages are appended; an empty or null data
                // list still clears the list on page 1.
                if (mPage == 1) {
                    mDataList.clear()
                }
                result.data?.let {
                    if (!it.isEmpty()) {
                        mDataList.addAll(it)
                    }
                }
                mHfAdapter.notifyDataSetChangedHF()

                // Load-more stays on only when the list is exactly full, e.g. page 2 with a
                // TAKE_COUNT of 10 needs 20 rows; a short page turns it off.
                mPtrFrame.setLoadMoreEnable(mDataList.size == mPage * TAKE_COUNT)
            }
            API.SCAN_CONFIRM_CANCEL -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }

                // After a successful cancel the list reloads from page 1, so the cancelled row's
                // new state comes from the server.
                mPtrFrame.autoRefresh()
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_goods_detail
    }

}
