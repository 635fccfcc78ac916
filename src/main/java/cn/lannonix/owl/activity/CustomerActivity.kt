/*
 * Shows a paged customer list fetched from API.CLIENTS, with pull-to-refresh, load-more, an
 * empty-state view and navigation to add or view customers. mPage is shared state: pull-to-refresh
 * sets it to 1, load-more derives it from the list size, and initParams sends it as pageNum.
 * disposeResult reads mPage to decide whether the response replaces or extends mDataList, and to
 * set load-more. A CustomerEvent posted on EventBus reloads from page 1.
 */
package cn.lannonix.owl.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.common.view.cptr.PtrClassicFrameLayout
import cn.lannonix.common.view.cptr.PtrDefaultHandler
import cn.lannonix.common.view.cptr.PtrFrameLayout
import cn.lannonix.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import cn.lannonix.owl.R
import cn.lannonix.owl.adapter.CustomerAdapter
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.Customer
import cn.lannonix.owl.model.CustomerEvent
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.ResultCustomerList
import de.greenrobot.event.EventBus

/**
 * 客户界面
 */
class CustomerActivity : DataLoadActivity(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {

    private lateinit var mEtSearch: EditText
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mLlEmpty: View

    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mCustomerAdapter: CustomerAdapter
    private val mDataList = ArrayList<Customer>()
    /**
     * The 1-based page of the pending request; page 1 means the response replaces the list instead
     * of appending to it.
     */
    private var mPage = 1

    override fun getLayoutResID(): Int {
        return R.layout.activity_customer
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this@CustomerActivity, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this@CustomerActivity)

        mEtSearch = findViewById<EditText>(R.id.customer_et_search)

        mPtrFrame = findViewById<PtrClassicFrameLayout>(R.id.ptr_frame_layout)
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                loadData(API.CLIENTS, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener {
            // Derives the next page from the rows already held, e.g. 20 rows with a page size of
            // 10 requests page 3.
            mPage = mDataList.size / TAKE_COUNT + 1
            loadData(API.CLIENTS, false)
        }

        mLlEmpty = findViewById(R.id.customer_ll_empty)

        mCustomerAdapter = CustomerAdapter(this, mDataList)
        mHfAdapter = RecyclerAdapterWithHF(mCustomerAdapter)
        findViewById<RecyclerView>(R.id.sub_account_rv_data).apply {
            layoutManager = LinearLayoutManager(this@CustomerActivity)
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            adapter = mHfAdapter
        }
        // Starts the first load through the refresh handler, which also shows the refresh
        // indicator.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        for (id in intArrayOf(R.id.customer_et_search)) {
            // Makes the search field focusable on its first touch; returning false lets the touch
            // continue to the EditText as usual.
            findViewById<View>(id).setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }
        // Returning false leaves the keyboard action to the EditText's default handling.
        mEtSearch.setOnEditorActionListener { _, _, _ -> false }

        for (id in intArrayOf(R.id.btn_back, R.id.customer_btn_add)) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.customer_btn_add -> switchActivity(AddCustomerActivity::class.java, null)
        }
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        clickSound()

        val bundle = Bundle().apply {
            // Reads mDataList by the clicked position, so rows must stay in list order.
            putParcelable("customer", mDataList[position])
        }
        switchActivity(CustomerInfoActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.CLIENTS -> {
                param.addParam("pageNum", mPage)
                param.addParam("pageSize", TAKE_COUNT)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // Ends the matching indicator before any early return, so a failed or unsuccessful
        // response does not leave a spinner running.
        if (mPage == 1) {
            mPtrFrame.refreshComplete()
        } else {
            mPtrFrame.loadMoreComplete(true)
        }
        if (response == null) {
            MyToast.showImgAndTextToast(this@CustomerActivity, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.CLIENTS -> {
                val result: ResultCustomerList = fromJson(response, ResultCustomerList::class.java)
                // An unsuccessful result returns and leaves the list, empty view and load-more
                // state unchanged.
                if (!result.isSuccess) return
                val dataList = result.data
                if (mPage == 1) {
                    mDataList.clear()
                }
                if (dataList.isNotEmpty()) {
                    mDataList.addAll(dataList)
                }
                mHfAdapter.notifyDataSetChangedHF()

                mLlEmpty.visibility = if (mDataList.isEmpty()) View.VISIBLE else View.GONE
                // Load-more stays on only while every page came back full, e.g. page 2 with a page
                // size of 10 needs exactly 20 rows; a short page turns it off.
                mPtrFrame.setLoadMoreEnable(mDataList.size == mPage * TAKE_COUNT)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets onEventMainThread receive CustomerEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * By EventBus naming, this runs on the main thread. It reloads the list from page 1 after a
     * customer change is posted.
     */
    fun onEventMainThread(event: CustomerEvent) {
        mPtrFrame.autoRefresh()
    }

}
