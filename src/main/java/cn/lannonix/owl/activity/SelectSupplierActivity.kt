/*
 * Shows a paged, pull-to-refresh list of suppliers from API.SUPPLIERS and lets the user pick
 * several. It returns the picks with RESULT_OK as a Parcelable list under
 * "purchase_supplier_list", the same key it reads the caller's preselection from. A refresh resets
 * mPage to 1, while load-more works out the next page from the list size. disposeResult stops the
 * matching animation, replaces or extends mDataList, and turns load-more on only while every page
 * came back full. The adapter calls onSelectSupplierDetail to open supplier details, and a
 * SupplierEvent from EventBus reloads the list.
 */
package cn.lannonix.owl.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.lannonix.common.util.L
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.common.view.cptr.PtrClassicFrameLayout
import cn.lannonix.common.view.cptr.PtrDefaultHandler
import cn.lannonix.common.view.cptr.PtrFrameLayout
import cn.lannonix.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.adapter.SelectSupplierAdapter
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.ISupplier
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.SupplierEvent
import cn.lannonix.owl.result.ResultSupplierList

import de.greenrobot.event.EventBus

class SelectSupplierActivity : DataLoadActivity(), View.OnClickListener, SelectSupplierAdapter.OnSelectSupplierActionListener {
    private lateinit var mEtSearch: EditText

    private lateinit var mPtrFrame: PtrClassicFrameLayout

    /**
     * This is the 1-based page number for the next request. A value of 1 makes disposeResult
     * replace the list and finish the refresh; any other value appends and finishes load-more.
     */
    private var mPage = 1

    /**
     * The adapter shares this list by reference. It is changed in place and then redrawn with
     * notifyDataSetChangedHF.
     */
    private val mDataList = mutableListOf<ISupplier>()
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mSupplierAdapter: SelectSupplierAdapter

    private lateinit var mLlEmpty: View

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtSearch = findViewById(R.id.select_supplier_et_search)

        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                loadData(API.SUPPLIERS, false)
            }
        })
        // Integer division gives the next page. For example, 40 items with a page size of 20 gives
        // page 3.
        mPtrFrame.setOnLoadMoreListener { mPage = mDataList.size / TAKE_COUNT + 1; loadData(API.SUPPLIERS, false) }

        mLlEmpty = findViewById(R.id.select_supplier_ll_empty)

        mSupplierAdapter = SelectSupplierAdapter(this, mDataList)
        val bundle = intent.extras
        if (bundle != null) {
            val list = bundle.getParcelableArrayList<ISupplier>("purchase_supplier_list")
            if (list != null) {
                L.json(F.toJson(list))
                // The caller's preselected suppliers are copied into the adapter's selection
                // before it is attached, and they are also logged as JSON.
                mSupplierAdapter.mSelectedItems.addAll(list)
            }
        }
        mHfAdapter = RecyclerAdapterWithHF(mSupplierAdapter)

        val rv = findViewById<RecyclerView>(R.id.select_supplier_rv_data)
        rv.layoutManager = LinearLayoutManager(this)
        (rv.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rv.adapter = mHfAdapter

        // The first load is started 150 ms after setup through autoRefresh, which runs
        // onRefreshBegin with page 1.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        // The input only becomes focusable once it has been touched
        for (v in intArrayOf(
                R.id.select_supplier_et_search)) {
            findViewById<View>(v).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                // Returning false passes the touch on to the EditText.
                false
            }
        }

        for (v in intArrayOf(R.id.btn_back, R.id.select_supplier_btn_ok)) {
            findViewById<View>(v).setOnClickListener(this)
        }

        mSupplierAdapter.setOnSelectSupplierActionListener(this)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_select_supplier
    }

    override fun onClick(v: View?) {
        clickSound()

        when (v?.id) {
            R.id.btn_back -> finish()

            R.id.select_supplier_btn_ok -> {
                if (mSupplierAdapter.mSelectedItems.isEmpty()) {
                    val bundle = intent.extras
                    // With an empty selection, the user is blocked unless the caller set
                    // "select_supplier_none" to true. If the intent has no extras at all, the
                    // comparison gives null and an empty list is returned.
                    if (bundle?.getBoolean("select_supplier_none", false) == false) {
                        showToast("请选择进货厂家")

                        return
                    }
                }

                val intent = Intent()
                intent.putParcelableArrayListExtra("purchase_supplier_list", mSupplierAdapter.mSelectedItems)
                // The current selection, including any preselected entries, is returned to the
                // caller.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onSelectSupplierDetail(position: Int) {
        clickSound()

        val extras = Bundle()
        // The tapped supplier is taken from mDataList by position and passed as a Parcelable under
        // "purchase_supplier".
        extras.putParcelable("purchase_supplier", mDataList[position])

        switchActivity(SupplierInfoActivity::class.java, extras)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)

        when (param.api) {
            API.SUPPLIERS -> {
                param.addParam("pageNum", mPage)
                param.addParam("pageSize", TAKE_COUNT)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // The spinner is stopped first, before the null check, so it also stops when the request
        // fails.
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
            API.SUPPLIERS -> {
                val result = fromJson(response, ResultSupplierList::class.java)
                // If the result is not successful, the call returns silently and the list stays as
                // it was.
                if (!result.isSuccess) {
                    return
                }

                if (mPage == 1) {
                    mDataList.clear()
                }

                // Each page adds its orgs before its users, and null data adds nothing.
                result.data?.let {
                    mDataList.addAll(it.orgs)
                    mDataList.addAll(it.users)
                }
                mHfAdapter.notifyDataSetChangedHF()

                // The empty view shows only when no supplier has been loaded at all.
                mLlEmpty.visibility = if (mDataList.isEmpty()) View.VISIBLE else View.GONE

                // Load-more stays on only when the combined count is exactly mPage full pages. For
                // example, on page 2 with a page size of 20, 40 items keep it on and 35 turn it
                // off.
                mPtrFrame.setLoadMoreEnable(mDataList.size == mPage * TAKE_COUNT)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun onEventMainThread(event: SupplierEvent) {
        // A SupplierEvent reloads the list from page 1 through the refresh handler.
        mPtrFrame.autoRefresh()
    }
}
