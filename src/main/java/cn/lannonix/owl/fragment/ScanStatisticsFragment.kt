/*
 * Lists the codes confirmed for one scanned Goods and opens its trace chain when a code is tapped.
 * The goods comes from the fragment arguments. Pull-to-refresh resets mPage to 1 and fetches
 * API.CONFIRM_CODES, whose result fills mDataList, shown through ScanStatisticsAdapter wrapped in
 * a header/footer adapter. Tapping a row remembers its position and requests API.SCAN_CHAIN for
 * that code, and the reply is packed into a Bundle for TraceInfoActivity. initParams supplies the
 * request fields for each API, reading mGoods and mClickedPos set earlier.
 */
package cn.lannonix.owl.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.lannonix.common.view.MyToast
import cn.lannonix.common.view.cptr.PtrClassicFrameLayout
import cn.lannonix.common.view.cptr.PtrDefaultHandler
import cn.lannonix.common.view.cptr.PtrFrameLayout
import cn.lannonix.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import cn.lannonix.owl.R
import cn.lannonix.owl.activity.TraceInfoActivity
import cn.lannonix.owl.adapter.ScanStatisticsAdapter
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.Goods
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.ResultScanChain
import cn.lannonix.owl.result.ResultScanConfirmCodes

class ScanStatisticsFragment : DataLoadFragment(), View.OnClickListener,
    RecyclerAdapterWithHF.OnItemClickListener {
    /**
     * Handed to ScanStatisticsAdapter at construction. It is only mutated in place (clear/addAll),
     * never reassigned, and each change is followed by notifyDataSetChangedHF.
     */
    private var mDataList: MutableList<String> = ArrayList()
    private var mGoods: Goods? = null
    private lateinit var mScanStatisticsAdapter: ScanStatisticsAdapter
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    /**
     * Page counter: set to 1 on refresh and incremented by load-more. disposeResult uses it to
     * pick which spinner to stop and whether to clear the list.
     */
    private var mPage = 1
    private var mClickedPos = 0
    override fun getLayoutResID(): Int = R.layout.fragment_scan_statistics

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val args = arguments
        if (args != null) {
            mGoods = args.getParcelable("goods")
        }
    }

    private fun initView() {
        val frame = findViewById<PtrClassicFrameLayout>(R.id.ptr_frame_layout)
        frame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                mPage = 1
                loadData(API.CONFIRM_CODES, false)
            }
        })
        frame.setOnLoadMoreListener {
            mPage++
            loadData(API.CONFIRM_CODES, false)
        }
        mPtrFrame = frame
        mScanStatisticsAdapter = ScanStatisticsAdapter(mContext!!, mDataList)
        mHfAdapter = RecyclerAdapterWithHF(mScanStatisticsAdapter)
        val recycler = findViewById<RecyclerView>(R.id.scan_statistics_rv_data)
        recycler.layoutManager = LinearLayoutManager(mContext)
        (recycler.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        recycler.adapter = mHfAdapter
        // The first load comes from an automatic refresh 150 ms after setup, which runs the same
        // handler as a manual pull.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            else -> {
            }
        }
    }

    override fun onItemClick(
        adapter: RecyclerAdapterWithHF,
        viewHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        clickSound()
        // The position is stored because initParams reads mDataList[mClickedPos] later, when it
        // builds the SCAN_CHAIN request.
        mClickedPos = position
        loadData(API.SCAN_CHAIN, true)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.CONFIRM_CODES -> param.addParam("pkScanConfirm", mGoods?.pkScanConfirm.toString())
            API.SCAN_CHAIN -> param.addParam("codeStr", mDataList[mClickedPos])
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // Stops the refresh spinner on page 1 and the load-more footer otherwise. This runs before
        // any early return, so neither stays stuck on a failed or null response.
        if (mPage == 1) mPtrFrame.refreshComplete() else mPtrFrame.loadMoreComplete(true)
        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.CONFIRM_CODES -> {
                val result = fromJson(response, ResultScanConfirmCodes::class.java)
                if (!result.isSuccess) {
                    return
                }
                // Page 1 replaces the list, and later pages append. Load-more is disabled after
                // every result, so scrolling requests no further page.
                if (mPage == 1) mDataList.clear()
                val data = result.data
                if (data != null && !data.isEmpty()) {
                    mDataList.addAll(data)
                }
                mHfAdapter.notifyDataSetChangedHF()
                mPtrFrame.setLoadMoreEnable(false)
            }
            API.SCAN_CHAIN -> {
                val res = fromJson(response, ResultScanChain::class.java)
                if (!res.isSuccess) {
                    showToast(res.msg)
                    return
                }
                val data = res.data
                if (data != null) {
                    val bundle = Bundle()
                    bundle.putParcelable("scan_chain_goods", data.goods)
                    bundle.putString("scan_qr_code", data.qrcode)
                    // Copied into an ArrayList because putParcelableArrayList takes that type.
                    val list = ArrayList(data.scanChains)
                    bundle.putParcelableArrayList("scan_chain", list)

                    switchActivity(TraceInfoActivity::class.java, bundle)
                }
            }
        }
    }
}
