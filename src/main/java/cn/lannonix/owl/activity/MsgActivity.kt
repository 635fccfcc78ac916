/*
 * Shows the notification list in a pull-to-refresh RecyclerView, loaded page by page from
 * API.NOTIFICATION_LIST. mPage selects the page: a refresh sets it to 1, and load-more derives it
 * from how many items are already held. initParams sends mPage with TAKE_COUNT as the page size,
 * and disposeResult checks mPage again to decide which gesture to complete and whether to replace
 * or append. mDataList is shared with MsgAdapter, so changes to it reach the screen only through
 * notifyDataSetChangedHF on the header/footer wrapper. An automatic refresh 150 ms after setup
 * loads the first page.
 */
package cn.lannonix.owl.activity

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.common.view.cptr.PtrClassicFrameLayout
import cn.lannonix.common.view.cptr.PtrDefaultHandler
import cn.lannonix.common.view.cptr.PtrFrameLayout
import cn.lannonix.common.view.cptr.PtrHandler
import cn.lannonix.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import cn.lannonix.owl.R
import cn.lannonix.owl.adapter.MsgAdapter
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.Msg
import cn.lannonix.owl.result.ResultMsgList

class MsgActivity : DataLoadActivity(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {

    /**
     * 1-based page number sent as "pageNum"; 1 also marks the current load as a refresh.
     */
    private var mPage = 1
    /**
     * The same list instance is handed to MsgAdapter; it is never reassigned, only cleared and
     * appended to.
     */
    private val mDataList: MutableList<Msg> = mutableListOf()

    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mLlEmpty: View
    private lateinit var mMsgAdapter: MsgAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler(), PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                loadData(API.NOTIFICATION_LIST, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener {
            // Next page follows from the held count by integer division; for example, with
            // TAKE_COUNT 10 and 20 items held, 20 / 10 + 1 requests page 3.
            mPage = mDataList.size / TAKE_COUNT + 1
            loadData(API.NOTIFICATION_LIST, false)
        }

        mLlEmpty = findViewById(R.id.msg_ll_empty)
        //设置RecyclerViewAdapter
        mMsgAdapter = MsgAdapter(this, mDataList)
        mHfAdapter = RecyclerAdapterWithHF(mMsgAdapter)
        val rv = findViewById<RecyclerView>(R.id.msg_rv_data)
        rv.layoutManager = LinearLayoutManager(this)
        (rv.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rv.adapter = mHfAdapter
        // autoRefresh goes through the same onRefreshBegin path, so the first page loads without a
        // pull.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        // The click listener sits on the wrapper adapter; onItemClick only plays the click sound.
        mHfAdapter.setOnItemClickListener(this)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_msg
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
        }
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        clickSound()
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.NOTIFICATION_LIST -> {
                param.addParam("pageNum", mPage)
                param.addParam("pageSize", TAKE_COUNT)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // Whichever gesture is running is completed before the response is checked, so the
        // indicator stops even when the request fails.
        if (mPage == 1) {
            mPtrFrame.refreshComplete()
        } else {
            mPtrFrame.loadMoreComplete(true)
        }
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
        } else {
            when (api) {
                API.NOTIFICATION_LIST -> {
                    val result = fromJson<ResultMsgList>(response, ResultMsgList::class.java)
                    // An unsuccessful result or missing data leaves the list and the empty view as
                    // they were, and no message is shown.
                    if (!result.isSuccess) {
                        return
                    }
                    val totalMsg = result.data ?: return
                    val msgs = totalMsg.list
                    // Page 1 replaces the held items, while any later page is appended after them.
                    if (mPage == 1) {
                        mDataList.clear()
                    }
                    if (!msgs.isEmpty()) {
                        mDataList.addAll(msgs)
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    // The empty view is shown only when no items are held after this response.
                    mLlEmpty.visibility = if (mDataList.isEmpty()) View.VISIBLE else View.GONE
                    // Load-more stays enabled while fewer items are held than the server's total;
                    // for example, with a total of 35, holding 30 keeps it on and holding 35 turns
                    // it off.
                    mPtrFrame.setLoadMoreEnable(mDataList.size < totalMsg.total)
                }
            }
        }
    }

}
