/*
 * Displays a paged, pull-to-refresh list of suppliers and lets the user end the relationship with
 * one after confirming in a dialog. Pull-to-refresh and load-more both set mPage and call loadData
 * with API.SUPPLIERS. initParams then adds the paging or relieve parameters, and disposeResult
 * merges the response into mDataList, the list the adapter also holds. A successful relieve call,
 * or a SupplierEvent arriving through EventBus, calls autoRefresh, which starts again at page one.
 * mSupplierExitPos carries the tapped row from the exit button to the later relieve request.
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
import cn.lannonix.owl.adapter.SupplierAdapter
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.dialog.NewAlert2Dialog
import cn.lannonix.owl.model.ISupplier
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.Supplier
import cn.lannonix.owl.model.SupplierEvent
import cn.lannonix.owl.result.Result
import cn.lannonix.owl.result.ResultSupplierList

import de.greenrobot.event.EventBus

import java.util.ArrayList

/**
 * Shows the list of suppliers and lets the user stop buying from one of them.
 */
class SupplierActivity : DataLoadActivity(), View.OnClickListener, SupplierAdapter.OnSupplierActionListener {

    private lateinit var mTvCnt: TextView

    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mLlEmpty: View

    /**
     * Sent as pageNum. The value 1 also tells disposeResult to replace the list rather than append
     * to it.
     */
    private var mPage = 1
    /**
     * The adapter is given this same list object, so it is only ever changed in place with clear
     * and addAll and never reassigned.
     */
    private var mDataList: MutableList<ISupplier> = ArrayList()
    private lateinit var mSupplierAdapter: SupplierAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    override fun getLayoutResID(): Int = R.layout.activity_supplier

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mTvCnt = findViewById(R.id.supplier_tv_cnt)

        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                loadData(API.SUPPLIERS, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener {
            mPage = mDataList.size / TAKE_COUNT + 1
            loadData(API.SUPPLIERS, false)
        }
        mLlEmpty = findViewById(R.id.supplier_ll_empty)

        mSupplierAdapter = SupplierAdapter(this, mDataList)
        mHfAdapter = RecyclerAdapterWithHF(mSupplierAdapter)
        val rv: RecyclerView = findViewById(R.id.supplier_rv_data)
        rv.layoutManager = LinearLayoutManager(this)
        (rv.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rv.adapter = mHfAdapter

        // The first load comes from this delayed autoRefresh, which reaches the handler's
        // onRefreshBegin and resets mPage to 1.
        mPtrFrame.postDelayed({ mPtrFrame .autoRefresh() },150)
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }

        mSupplierAdapter.setOnSupplierActionListener(this)
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
        }
    }

    override fun onSupplierDetail(position: Int) {
        clickSound()
        val bundle = Bundle()
        bundle.putParcelable("purchase_supplier", mDataList[position])
        switchActivity(SupplierInfoActivity::class.java, bundle)
    }

    override fun onSupplierExit(position: Int) {
        clickSound()
        // Stored in a field because showConfirmExitDialog and, later, initParams for
        // MEMBER_RELIEVE both read the row by this index.
        mSupplierExitPos = position
        showConfirmExitDialog()
    }

    private var mSupplierExitPos = 0

    // ----------- confirm exit dialog start -------------
    private fun showConfirmExitDialog() {
        val supplier = mDataList[mSupplierExitPos]
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("\u4ee5\u540e\u4e0d\u5728\u8be5\u4f01\u4e1a\u8fdb\u8d27\u4e86", supplier.supplierName)
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            override fun onNewAlert2Right() {
                // Only the right button sends the relieve request. The left callback does nothing
                // here.
                loadData(API.MEMBER_RELIEVE, true)
            }

            override fun onNewAlert2Left() {

            }
        })
        val lp = dialog.window?.attributes
        // Widens the dialog window to the display width kept in F.
        lp?.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    // ----------- confirm exit dialog over -------------

    override fun initParams(param: MParam) {
        super.initParams(param)
        // set parameters
        when (param.api) {
            API.SUPPLIERS -> {
                param.addParam("pageNum", mPage)
                param.addParam("pageSize", TAKE_COUNT)
            }
            API.MEMBER_RELIEVE -> {
                // type is 1 when the entry is a Supplier and 2 for any other ISupplier. pkSubject
                // identifies the entry itself.
                param.addParam("type", if (mDataList[mSupplierExitPos] is Supplier) 1 else 2)
                param.addParam("pkSubject", mDataList[mSupplierExitPos].pk)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // complete pull down refresh or load more
        if (mPage == 1) {
            mPtrFrame.refreshComplete()
        } else {
            mPtrFrame.loadMoreComplete(true)
        }

        // A null response is treated as a failed request. The indicator has already been stopped
        // above, so the list keeps its old contents.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.SUPPLIERS -> {
                val result = fromJson(response, ResultSupplierList::class.java)
                if (result.isSuccess) {
                    // Page 1 replaces the list and later pages append to it. Within each batch,
                    // orgs are added before users.
                    if (mPage == 1)
                        mDataList.clear()
                    result.data?.let {
                        mDataList.addAll(it.orgs)
                        mDataList.addAll(it.users)
                    }
                    mTvCnt.text = mDataList.size.toString()
                    mHfAdapter.notifyDataSetChangedHF()
                    mLlEmpty.visibility = if (mDataList.isEmpty()) View.VISIBLE else View.GONE
                    // Load-more stays enabled only while the row count equals full pages. For
                    // example, on page 2 with a page size of 10, 20 rows keep it on, while 17 rows
                    // mean the last page was reached and turn it off.
                    mPtrFrame.setLoadMoreEnable(mDataList.size == mPage * TAKE_COUNT)
                }
            }
            API.MEMBER_RELIEVE -> {
                val result = fromJson(response, Result::class.java)
                if (result.isSuccess) {
                    // Reloads from page 1, so the relieved entry drops out and the count text is
                    // updated.
                    mPtrFrame.autoRefresh()
                } else {
                    showToast(result.msg)
                }
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy. EventBus finds onEventMainThread by its name and
        // calls it on the main thread.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any SupplierEvent reloads the list from the first page.
     */
    fun onEventMainThread(event: SupplierEvent) {
        mPtrFrame.autoRefresh()
    }
}
