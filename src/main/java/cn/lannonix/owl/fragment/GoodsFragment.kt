/*
 * Shows a paged, pull-to-refresh list of scan confirmations, with a left drawer for switching the
 * acting account and a right drawer of filters, and attaches an on-site photo to a chosen row.
 * Every request goes through loadData, gets its fields from initParams and is answered in
 * disposeResult; all three switch on the API value. mPage and the filter fields are the shared
 * state that these methods read. A pull-down or autoRefresh restarts at page one, load-more works
 * out the next page from the rows already held, and disposeResult clears the list only for page
 * one. The photo path runs from onGoodsCamera through capture or gallery selection, a square crop
 * and compression to onFinishUpload, which posts the URL for the row at mCameraPos.
 */
package cn.lannonix.owl.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.lannonix.common.util.NumberParser
import cn.lannonix.common.view.MyToast
import cn.lannonix.common.view.cptr.PtrClassicFrameLayout
import cn.lannonix.common.view.cptr.PtrDefaultHandler
import cn.lannonix.common.view.cptr.PtrFrameLayout
import cn.lannonix.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import cn.lannonix.common.view.crop.Crop
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.activity.GoodsDetailActivity
import cn.lannonix.owl.activity.ScanStatisticsActivity
import cn.lannonix.owl.activity.SelectSupplierActivity
import cn.lannonix.owl.adapter.FilterSupplierAdapter
import cn.lannonix.owl.adapter.GoodsAdapter
import cn.lannonix.owl.adapter.RoleAdapter
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.constants.RequestCode
import cn.lannonix.owl.dialog.SelectFilterDateDialog
import cn.lannonix.owl.model.Account
import cn.lannonix.owl.model.Goods
import cn.lannonix.owl.model.ISupplier
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.RoleSwitchEvent
import cn.lannonix.owl.model.ScanConfirmEvent
import cn.lannonix.owl.model.Supplier
import cn.lannonix.owl.result.Result
import cn.lannonix.owl.result.ResultAccountList
import cn.lannonix.owl.result.ResultGoodsList
import cn.lannonix.owl.result.ResultMsgUnread

import de.greenrobot.event.EventBus

import java.io.File
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

/**
 * Implements the button, row-click, per-row action and role-selection callbacks itself, so every
 * adapter and button here reports back into this one instance.
 */
class GoodsFragment : UploadPhotoBaseFragment(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener, GoodsAdapter.OnGoodsActionListener, RoleAdapter.OnRoleActionListener {

    private lateinit var mBtnAdd: View
    private lateinit var mLlAb: LinearLayout
    private lateinit var mRlAb: View
    private lateinit var mTvTitle: TextView
    private lateinit var mLlSearch: View
    private lateinit var mEtSearch: EditText
    private lateinit var mLlLeftMenuAb: LinearLayout
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mLlEmpty: View
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mGoodsAdapter: GoodsAdapter
    private lateinit var mRoleAdapter: RoleAdapter


    /**
     * Backing list shared by reference with GoodsAdapter; it is a val and is only changed in
     * place, and each change is followed by a notify call on mHfAdapter so the wrapping adapter
     * redraws.
     */
    private val mDataList = mutableListOf<Goods>()
    /**
     * One-based page number sent as pageNum; disposeResult also uses it to tell a refresh (1) from
     * a load-more (greater than 1).
     */
    private var mPage = 1

    /**
     * Role list always begins with mRoleOwn, built from F.mUser, followed by the accounts returned
     * by MEMBER_MASTERS.
     */
    private val mRoleList = mutableListOf<Account>()
    private val mRoleOwn = Account(F.mUser)

    lateinit var mDrawerLayout: DrawerLayout


    override fun getLayoutResID(): Int {
        return R.layout.fragment_goods
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mDrawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        mLlAb = findViewById<LinearLayout>(R.id.goods_ll_ab)
        // Each action bar is made taller by the status-bar height and padded by the same amount at
        // the top, so its y100-tall content sits below the status bar; the two drawer headers
        // below get the same sizing.
        mLlAb.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight() + resources.getDimensionPixelSize(R.dimen.y100)))
        mLlAb.setPadding(0, getStatusBarHeight(), 0, 0)

        mRlAb = findViewById(R.id.goods_rl_ab)
        mTvTitle = findViewById<TextView>(R.id.goods_tv_title)
        mTvTitle.setSelected(true)

        mLlSearch = findViewById(R.id.goods_ll_search)
        mMsgUnreadDot = findViewById(R.id.goods_msg_unread_dot)
        mEtSearch = findViewById<EditText>(R.id.goods_et_search)

        mLlLeftMenuAb = findViewById<LinearLayout>(R.id.left_menu_ll_ab)
        mLlLeftMenuAb.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight() + resources.getDimensionPixelSize(R.dimen.y100)))
        mLlLeftMenuAb.setPadding(0, getStatusBarHeight(), 0, 0)

        mLlRightFilterAb = findViewById<LinearLayout>(R.id.right_filter_ll_ab)
        mLlRightFilterAb.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight() + resources.getDimensionPixelSize(R.dimen.y100)))
        mLlRightFilterAb.setPadding(0, getStatusBarHeight(), 0, 0)

        mPtrFrame = findViewById<PtrClassicFrameLayout>(R.id.ptr_frame_layout)
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // A pull-down always restarts from page one, so disposeResult clears the list
                // before adding the reply.
                mPage = 1
                loadData(API.SCAN_CONFIRM_LIST, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener {
            // Next page comes from the rows held: with TAKE_COUNT at 10 and 20 rows loaded, 20 /
            // 10 + 1 requests page 3.
            mPage = mDataList.size / TAKE_COUNT + 1
            loadData(API.SCAN_CONFIRM_LIST, false)
        }
        mLlEmpty = findViewById(R.id.goods_ll_empty)

        mGoodsAdapter = GoodsAdapter(mContext!!, mDataList)
        mHfAdapter = RecyclerAdapterWithHF(mGoodsAdapter)
        val rv = findViewById<RecyclerView>(R.id.goods_rv_data)
        rv.setLayoutManager(LinearLayoutManager(mContext))
        (rv.getItemAnimator() as DefaultItemAnimator).setSupportsChangeAnimations(false)
        rv.setAdapter(mHfAdapter)

        // First load runs through the same refresh handler shortly after setup, so it also starts
        // at page one.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)

        mRoleAdapter = RoleAdapter(mContext!!, mRoleList)
        val rvRole = findViewById<RecyclerView>(R.id.goods_left_menu_rv_role)
        rvRole.setLayoutManager(LinearLayoutManager(mContext))
        (rvRole.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rvRole.adapter = mRoleAdapter

        OverScrollDecoratorHelper.setUpOverScroll(rvRole, OverScrollDecoratorHelper.ORIENTATION_VERTICAL)

        mBtnAdd = findViewById(R.id.goods_rl_add)
        initAddActionPopup()

        mEtOrderNo = findViewById<EditText>(R.id.goods_right_filter_et_order_no)
        mEtConfirmNo = findViewById<EditText>(R.id.goods_right_filter_et_confirm_no)
        mTvFilterStartTime = findViewById<TextView>(R.id.goods_right_filter_tv_start_time)
        mTvFilterEndTime = findViewById<TextView>(R.id.goods_right_filter_tv_end_time)

        // The filter adapter reads mSupplierList directly, so each clear or refill of that list is
        // followed by notifyDataSetChanged, as in reset and onActivityResult.
        mFilterSupplierAdapter = FilterSupplierAdapter(mContext!!, mSupplierList)
        val rvSuppliers = findViewById<RecyclerView>(R.id.goods_right_filter_rv_suppliers)
        rvSuppliers.setLayoutManager(LinearLayoutManager(mContext))
        rvSuppliers.adapter = mFilterSupplierAdapter

        mImgFilterHint = findViewById<ImageView>(R.id.goods_img_filter_hint)
    }

    private fun setListener() {
        /** 触摸输入框时使其可获得焦点  */
        val ids = intArrayOf(R.id.goods_et_search, R.id.goods_right_filter_et_order_no, R.id.goods_right_filter_et_confirm_no)
        for (id in ids) {
            // Returning false lets the EditText still handle the touch itself, so it can take
            // focus once it has been made focusable here.
            findViewById<View>(id).setOnTouchListener { view, motionEvent ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }
        }
        mEtSearch.setOnEditorActionListener { textView, i, keyEvent ->
            false
        }

        val clickIds = intArrayOf(R.id.goods_btn_left_menu, R.id.goods_btn_search_cancel, R.id.goods_left_menu_btn_close,
                R.id.goods_right_filter_tv_start_time, R.id.goods_right_filter_tv_end_time,
                R.id.goods_right_filter_btn_select_suppliers, R.id.goods_right_filter_btn_reset,
                R.id.goods_right_filter_btn_confirm, R.id.goods_img_filter_hint)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mHfAdapter.setOnItemClickListener(this)
        mGoodsAdapter.setOnGoodsActionListener(this)
        mRoleAdapter.setOnRoleActionListener(this)
    }

    override fun onClick(view: View?) {
        clickSound()
        when (view?.getId()) {

            // Opening the left drawer reloads the role list each time, so the drawer shows the
            // latest MEMBER_MASTERS reply.
            R.id.goods_btn_left_menu -> {
                mDrawerLayout.openDrawer(Gravity.LEFT)
                loadData(API.MEMBER_MASTERS, false)
            }

            R.id.goods_btn_search_cancel -> {
                hideSoftInputFromWindow(mEtSearch)
                mRlAb.visibility = View.VISIBLE
                mLlSearch.visibility = View.GONE
            }

            R.id.goods_left_menu_btn_close -> mDrawerLayout.closeDrawer(Gravity.LEFT)

            R.id.goods_right_filter_tv_start_time -> showFilterDateDialog(true)

            R.id.goods_right_filter_tv_end_time -> showFilterDateDialog(false)

            R.id.goods_right_filter_btn_select_suppliers -> {
                // The current selection is sent along to the picker, together with
                // select_supplier_none set to true; the chosen list comes back under the same key
                // in onActivityResult.
                val bundle = Bundle()
                bundle.putParcelableArrayList("purchase_supplier_list", mSupplierList)
                bundle.putBoolean("select_supplier_none", true)
                switchActivityForResult(SelectSupplierActivity::class.java, RequestCode.SELECT_SUPPLIER, bundle)
            }

            R.id.goods_right_filter_btn_reset -> {
                // Clears every filter value and its view, then refreshes with no filters and hides
                // the hint icon that marks an active filter.
                mEtOrderNo.setText("")
                mEtConfirmNo.setText("")
                mTvFilterStartTime.text = ""
                mTvFilterEndTime.text = ""
                mOrderNo = ""
                mConfirmNo = ""
                mStartDateStr = ""
                mEndDateStr = ""
                mSupplierList.clear()
                mFilterSupplierAdapter.notifyDataSetChanged()
                mDrawerLayout.closeDrawer(Gravity.RIGHT)
                mPtrFrame.autoRefresh()
                mImgFilterHint.visibility = View.GONE
            }

            R.id.goods_right_filter_btn_confirm -> {
                // Text filters are stored before the date checks, so they keep the new values even
                // when a check below returns early; they only reach the server on the next
                // refresh.
                mOrderNo = mEtOrderNo.text.toString()
                mConfirmNo = mEtConfirmNo.text.toString()
                // Dates must be set as a pair, so a lone start or end blocks the refresh with a
                // toast; a start later than the end is also rejected, comparing the millisecond
                // values rather than the strings.
                if (!TextUtils.isEmpty(mStartDateStr) && TextUtils.isEmpty(mEndDateStr)) {
                    showToast("请选择结束时间")
                    return
                }
                if (!TextUtils.isEmpty(mEndDateStr) && TextUtils.isEmpty(mStartDateStr)) {
                    showToast("请选择开始时间")
                    return
                }
                if (!TextUtils.isEmpty(mStartDateStr) && !TextUtils.isEmpty(mEndDateStr) && mStartDate > mEndDate) {
                    showToast("结束时间不能早于开始时间")
                    return
                }
                mDrawerLayout.closeDrawer(Gravity.RIGHT)
                mPtrFrame.autoRefresh()
                // The hint icon stays visible while any filter is set, and tapping it reopens the
                // right drawer.
                mImgFilterHint.visibility = if (TextUtils.isEmpty(mOrderNo)
                        && TextUtils.isEmpty(mConfirmNo)
                        && TextUtils.isEmpty(mStartDateStr)
                        && TextUtils.isEmpty(mEndDateStr)
                        && mSupplierList.isEmpty()) View.GONE else View.VISIBLE
            }

            R.id.goods_img_filter_hint -> mDrawerLayout.openDrawer(Gravity.RIGHT)
        }
    }

    private fun showFilterDateDialog(isStart: Boolean) {
        // The dialog opens on the current start or end millis, and its listener closure receives
        // this fragment and the isStart flag. The window is widened to the display width and
        // pinned to the bottom.
        val dialog = SelectFilterDateDialog(mContext!!)
        dialog.setTitle(if (isStart) "开始时间" else "结束时间")
        dialog.setData(if (isStart) mStartDate else mEndDate)
        dialog.setOnSelectFilterDateListener(GoodsFragmentShowFilterDateDialogClosure(isStart, this))
        val params = dialog.window?.attributes
        params?.width = F.mDisplayWidth
        dialog.window?.attributes = params
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        clickSound()
        // clientsConfirmed arrives as a string; null becomes an empty string and is parsed with
        // fallback 0. A value of "0" opens ScanStatisticsActivity, while any other count, such as
        // "3", opens GoodsDetailActivity; both receive the row as the goods parcelable.
        val clientsConfirmed = NumberParser.parseInt(mDataList.get(position).clientsConfirmed ?: "", 0)

        val c = if (clientsConfirmed == 0) ScanStatisticsActivity::class.java else GoodsDetailActivity::class.java

        val bundle = Bundle()
        bundle.putParcelable("goods", mDataList.get(position))
        switchActivity(c, bundle)
    }

    private fun initAddActionPopup() {
        // The holders start empty and are handed to the popup closure. The popup is built once
        // here and reused on every tap of mBtnAdd.
        val llFilter = AtomicReference<View?>(null)
        val llAddCustomer = AtomicReference<View?>(null)
        val llMsg = AtomicReference<View?>(null)
        val llCard = AtomicReference<View?>(null)

        // Popup width is the display width divided by 2.8: on a 1080-pixel display that is 385,
        // and the x offset below is 1080 / 3.3, truncated to 327.
        val w = (F.mDisplayWidth / 2.8).toInt()
        val apw = GoodsFragmentInitAddActionPopupWindowClosure(llFilter, llAddCustomer, llMsg, llCard, this, mContext!!, w)

        mBtnAdd.setOnClickListener {
            clickSound()
            apw.showAtLocation(mBtnAdd, 32, (F.mDisplayWidth / 3.3).toInt(), resources.getDimensionPixelSize(R.dimen.y140))
        }
    }

    // pos-----> 点击的item position
    override fun onGoodsEnterprise(pos: Int) {
        clickSound()
    }

    private var mCameraPos: Int = 0

    override fun onGoodsCamera(pos: Int) {
        clickSound()
        // Remembers which row the photo is for; the add-photo request and its reply both index
        // mDataList with this value.
        mCameraPos = pos
        showUploadMenuDialog()
    }

    override fun onGoodsMore(pos: Int) {
        clickSound()
        val bundle = Bundle()
        bundle.putParcelable("goods", mDataList.get(pos))
        // Unlike a row tap, this action always opens the statistics screen, whatever
        // clientsConfirmed holds.
        switchActivity(ScanStatisticsActivity::class.java, bundle)
    }

    override fun onRoleSelected(position: Int) {
        clickSound()
        // The chosen position is saved so the title can be restored after the next MEMBER_MASTERS
        // reply; the list then reloads from page one, and RoleSwitchEvent tells other subscribers
        // that the role changed.
        putInt("role_select_pos", position)
        mDrawerLayout.closeDrawer(Gravity.LEFT)
        mPage = 1
        mPtrFrame.autoRefresh()
        mTvTitle.text = mRoleList.get(position).nameCompany
        EventBus.getDefault().post(RoleSwitchEvent())
    }

    private lateinit var mMsgUnreadDot: View
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the unread dot is recomputed each time the fragment returns to
        // the foreground.
        loadData(API.NOTIFICATION_HAS_UNREAD, false)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled; a cancelled capture, selection or crop leaves
        // everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.CAPTURE_PHOTO) {
                // The image is read from mCapturePhotoPath rather than from data.
                val source = Uri.fromFile(File(mCapturePhotoPath))
                beginCrop(source)

            } else if (requestCode == RequestCode.SELECT_MEDIA) {
                addSelectPhoto(data!!)

            } else if (requestCode == Crop.REQUEST_CROP) {
                // 裁剪返回
                mCropPhotoPath = Crop.getOutput(data).getPath() ?: ""
                // A missing crop output path becomes an empty string before compression.
                compressPhoto(mCropPhotoPath, 0, 1)

            } else if (requestCode == RequestCode.SELECT_SUPPLIER && data != null) {
                // The returned selection replaces the previous one entirely; an empty or missing
                // list leaves no suppliers selected.
                mSupplierList.clear()
                val arrayList = data.getParcelableArrayListExtra<ISupplier>("purchase_supplier_list")
                if (arrayList != null && arrayList.isNotEmpty()) {
                    mSupplierList.addAll(arrayList)
                }
                mFilterSupplierAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun beginCrop(source: Uri) {
        // The timestamped name gives each crop its own file in F.imageFolder; the result comes
        // back to onActivityResult with Crop.REQUEST_CROP.
        val destination = Uri.fromFile(
                File(F.imageFolder, "cropped" + System.currentTimeMillis()))
        Crop.of(source, destination).asSquare().start(mContext, this)
    }

    private fun addSelectPhoto(data: Intent) {
        // Only a result carrying code 100 goes on, and only the first returned path is cropped.
        val code = data.getIntExtra("select_photo_code", -1)
        if (code != 100)
            return

        val pathList = data.getStringArrayListExtra("select_photo_path")

        val source = Uri.fromFile(File(pathList?.get(0)))
        beginCrop(source)
    }

    private var mCropPhotoPath = ""
    private var mFileUrl = ""

    override fun onFinishUpload(fileUrl: String) {
        // The stored URL is read both when the add-photo request is built and when the row is
        // updated after success.
        mFileUrl = fileUrl
        loadData(API.SCAN_CONFIRM_ADD_PHOTO, true)
    }

    public override fun initParams(param: MParam) {

        // Adds request fields for the API named in param; other APIs get no fields here.
        when (param.api) {
            API.SCAN_CONFIRM_LIST -> {
                param.addParam("pageNum", mPage)
                param.addParam("pageSize", TAKE_COUNT)
                // Each filter is sent only when non-empty, so an unset filter is left out instead
                // of being sent blank.
                if (!TextUtils.isEmpty(mOrderNo))
                    param.addParam("orderNo", mOrderNo)
                if (!TextUtils.isEmpty(mConfirmNo))
                    param.addParam("confirmNo", mConfirmNo)
                if (!TextUtils.isEmpty(mStartDateStr))
                    param.addParam("timeBegin", mStartDateStr)
                if (!TextUtils.isEmpty(mEndDateStr))
                    param.addParam("timeEnd", mEndDateStr)
                // Selected suppliers are split by type: Account entries give pkUser values and
                // Supplier entries give pkOrg values. Both lists are sent whenever any supplier is
                // selected, so one of them may be empty.
                if (mSupplierList.isNotEmpty()) {
                    val pkOrgs = arrayListOf<Long>()
                    val pkUserSuppliers = arrayListOf<Long>()
                    for (iSupplier in mSupplierList) {
                        if (iSupplier is Account) {
                            pkUserSuppliers.add(iSupplier.pkUser)

                        } else if (iSupplier is Supplier) {
                            pkOrgs.add(iSupplier.pkOrg)
                        }
                    }
                    param.addParam("pkOrgs", pkOrgs)
                    param.addParam("pkUserSuppliers", pkUserSuppliers)
                }
            }

            API.SCAN_CONFIRM_ADD_PHOTO -> {
                // pkScanConfirm is sent as a string, taken from the row chosen in onGoodsCamera.
                param.addParam("pkScanConfirm", mDataList.get(mCameraPos).pkScanConfirm.toString())
                param.addParam("scenePhotoUrl", mFileUrl)
            }

            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // The pull or load-more indicator is stopped first, before the null and success checks, so
        // it ends even when the request fails.
        if (api == API.SCAN_CONFIRM_LIST) {
            if (mPage == 1)
                mPtrFrame.refreshComplete()
            else
                mPtrFrame.loadMoreComplete(true)
        }

        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.SCAN_CONFIRM_LIST -> {
                val result = fromJson(response, ResultGoodsList::class.java)
                // On failure the server message is shown and the current rows are kept.
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }

                // Page one replaces the list and later pages append to it; hasMore decides whether
                // load-more stays on, and a null data block leaves that setting as it was.
                if (mPage == 1)
                    mDataList.clear()
                result.data?.let {
                    if (it.list.isNotEmpty()) {
                        mDataList.addAll(it.list)
                    }
                    mPtrFrame.setLoadMoreEnable(it.hasMore())
                }

                // The empty view follows the whole list, not the last page, so a blank later page
                // still shows the rows already loaded.
                mLlEmpty.visibility = if (mDataList.isEmpty()) View.VISIBLE else View.GONE
                mHfAdapter.notifyDataSetChangedHF()
            }

            API.MEMBER_MASTERS -> {
                val result = fromJson(response, ResultAccountList::class.java)
                if (!result.isSuccess) {
                    return
                }

                // The own account is added back first each time, so position 0 always selects it;
                // the saved position is looked up with getOrNull, and a position past the end
                // leaves the title unchanged.
                mRoleList.clear()
                mRoleList.add(mRoleOwn)
                result.data?.let {
                    if (it.isNotEmpty()) {
                        mRoleList.addAll(it)
                    }
                }

                mRoleAdapter.notifyDataSetChanged()

                mRoleList.getOrNull(getInt("role_select_pos", 0))?.let { mTvTitle.text = it.nameCompany }
            }

            API.SCAN_CONFIRM_ADD_PHOTO -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                // Only the row at mCameraPos gets the new URL locally and is redrawn; the list is
                // not reloaded.
                mDataList.get(mCameraPos).setScenePhotoUrl(mFileUrl)
                mHfAdapter.notifyItemChangedHF(mCameraPos)
            }

            API.NOTIFICATION_HAS_UNREAD -> {
                val result = fromJson(response, ResultMsgUnread::class.java)
                if (!result.isSuccess) {
                    return
                }
                result.data?.let {
                    // The dot shows if any of the three counts is positive; INVISIBLE keeps its
                    // space in the layout while hidden.
                    mMsgUnreadDot.visibility = if (it.cntConfirmNotification > 0
                            || it.cntMemberNotification > 0
                            || it.cntSystemNotification > 0) View.VISIBLE else View.INVISIBLE
                }
            }

            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregister in onDestroy, so events reach the fragment
        // for its whole lifetime.
        EventBus.getDefault().register(this)
    }


    /*过滤参数*/
    private var mOrderNo = ""
    private var mConfirmNo = ""
    /**
     * Date filters keep both a millisecond value for the ordering check and a string sent as
     * timeBegin or timeEnd; the millis start at the current time, but the strings start empty,
     * which counts as unset. They are internal rather than private, so code outside this class can
     * reach them.
     */
    internal var mStartDate = Date().time
    internal  var mEndDate = Date().time
    internal var mStartDateStr = ""
    internal var mEndDateStr = ""
    private val mSupplierList = ArrayList<ISupplier>()
    private lateinit var mLlRightFilterAb: LinearLayout

    //过滤参数视图
    private lateinit var mEtOrderNo: EditText
    private lateinit var mEtConfirmNo: EditText
    internal lateinit var mTvFilterStartTime: TextView
    internal lateinit var mTvFilterEndTime: TextView
    private lateinit var mFilterSupplierAdapter: FilterSupplierAdapter
    private lateinit var mImgFilterHint: ImageView

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The onEventMainThread name follows the EventBus convention for delivery on the main thread;
     * any ScanConfirmEvent reloads the list from page one.
     */
    fun onEventMainThread(event: ScanConfirmEvent) {
        mPage = 1
        mPtrFrame.autoRefresh()
    }
}
