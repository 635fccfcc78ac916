/*
 * Lists Customer entries fetched page by page from API.MEMBER_SLAVES in a pull-to-refresh
 * RecyclerView wrapped by RecyclerAdapterWithHF. Pull-to-refresh resets mPage to 1 and load-more
 * increments it, and both send the same request. disposeResult stops the matching animation,
 * replaces or extends mDataList and toggles the empty view. Tapping a row opens its details with
 * the Customer under "customer". The activity stays registered with EventBus between onCreate and
 * onDestroy and refreshes on every SubAccountEvent.
 */
package cn.lannonix.owl.activity

import android.os.Bundle
import android.view.View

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
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.SubAccountEvent
import cn.lannonix.owl.result.ResultCustomerList

import de.greenrobot.event.EventBus

/**
 * 下级管理
 */
class SubAccountActivity : DataLoadActivity(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {

    /**
     * The page number starts at 1, and page 1 always means a fresh load that clears the list.
     */
    private var mPage = 1
    /**
     * CustomerAdapter holds this same list, so changes to it appear in the list once
     * notifyDataSetChangedHF is called.
     */
    private val mDataList = ArrayList<Customer>()
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mLlEmpty: View
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mCustomerAdapter: CustomerAdapter

    override fun init() {
        initView()
        setListener()

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_sub_account
    }

    // 初始化视图
    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mPtrFrame = findViewById<PtrClassicFrameLayout>(R.id.ptr_frame_layout)
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                loadData(API.MEMBER_SLAVES, false)
            }

        })
        mPtrFrame.setOnLoadMoreListener {
            mPage++
            loadData(API.MEMBER_SLAVES, false)
        }

        mLlEmpty = findViewById<View>(R.id.sub_account_ll_empty)


        mCustomerAdapter = CustomerAdapter(this, mDataList)
        mHfAdapter = RecyclerAdapterWithHF(mCustomerAdapter)

        val rvData = findViewById<RecyclerView>(R.id.sub_account_rv_data)
        rvData.layoutManager = LinearLayoutManager(this)
        (rvData.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rvData.adapter = mHfAdapter

        // autoRefresh runs 150 ms after setup and triggers onRefreshBegin, which loads the first
        // page.
        mPtrFrame.postDelayed({
            mPtrFrame.autoRefresh()
        }, 150)
    }

    // 设置监听事件
    private fun setListener() {
        var ids = intArrayOf(R.id.btn_back, R.id.sub_account_btn_add)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.sub_account_btn_add -> {
                switchActivity(AddSubAccountActivity::class.java, null)
            }
        }
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        clickSound()
        val bundle = Bundle()
        // The position indexes mDataList directly, so adapter positions must match list indexes.
        bundle.putParcelable("customer", mDataList[position])
        switchActivity(SubAccountInfoActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.MEMBER_SLAVES -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // mPage at reply time decides which animation ends, so a failed page-2 load still stops
        // the load-more footer.
        if (1 == mPage) {
            mPtrFrame.refreshComplete()
        } else {
            mPtrFrame.loadMoreComplete(true)
        }
        if (null == response) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.MEMBER_SLAVES -> {
                val result = fromJson(response, ResultCustomerList::class.java)
                if (!result.isSuccess) {
                    // An unsuccessful result returns silently, with no toast and no change to the
                    // list.
                    return
                }
                // Page 1 replaces the list while later pages append to it, so a first page of 10
                // and a second page of 5 give 15 rows.
                if (1 == mPage) {
                    mDataList.clear()
                }
                if (null != result.data) {
                    if (result.data!!.isNotEmpty()) {
                        mDataList.addAll(result.data!!)
                    }
                }
                mHfAdapter.notifyDataSetChangedHF()
                // The empty view appears only when the list has no entries after this reply is
                // applied.
                mLlEmpty.visibility = if (mDataList.isEmpty()) View.VISIBLE else View.GONE
                mPtrFrame.setLoadMoreEnable(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls this method on the main thread for each posted SubAccountEvent, and it
     * reloads from page 1.
     */
    fun onEventMainThread(event: SubAccountEvent) {
        mPtrFrame.autoRefresh()
    }
}
