/*
 * Confirms a batch of scanned goods before submission. The ScanConfirm items, suppliers and
 * accounts arrive through the launching intent, each item is matched to its supplier or account,
 * and goods details are then fetched and attached to the same list the adapter shows. Tapping an
 * item's camera starts a capture or selection, then a square crop and compression, and the
 * uploaded URL is written back into the item at the remembered position. Location permission and a
 * single high-accuracy fix are requested on every onStart, and submission is only possible once
 * that fix has stored an address.
 */
package cn.lannonix.owl.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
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
import cn.lannonix.common.view.crop.Crop
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.adapter.ScanConfirmAdapter
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.constants.RequestCode
import cn.lannonix.owl.dialog.NewAlert2Dialog
import cn.lannonix.owl.model.Account
import cn.lannonix.owl.model.GoodsInfo
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.ScanConfirm
import cn.lannonix.owl.model.ScanConfirmEvent
import cn.lannonix.owl.model.Supplier
import cn.lannonix.owl.result.Result
import cn.lannonix.owl.result.ResultGoodsInfoList
import cn.lannonix.owl.util.DateUtil
import cn.lannonix.owl.util.LocationUtil

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.tbruyelle.rxpermissions.RxPermissions

import de.greenrobot.event.EventBus

import java.io.File
import java.util.Date

/**
 * 扫码收货确认页面：展示扫到的货品，可拍照上传现场照片，并附带当前定位地址提交确认。
 */
class ScanConfirmActivity : UploadPhotoBaseActivity(),
    View.OnClickListener,
    ScanConfirmAdapter.OnScanConfirmActionListener,
    AMapLocationListener {

    private lateinit var mTvTitle: TextView
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mScanConfirmAdapter: ScanConfirmAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mBtnRescan: TextView

    // - 已扫码件数
    private var mCodeListSize: Int = 0
    // - 当前点击上传照片的位置
    private var mCameraPos: Int = 0

    /**
     * The adapter is built on this same list, so changes to its items appear once the HF adapter
     * is notified; the list is only filled from the intent and never replaced.
     */
    private val mDataList = mutableListOf<ScanConfirm>()
    /**
     * Reset to 1 on pull-to-refresh and incremented on each load-more; disposeResult reads it to
     * decide which completion to signal on the pull frame.
     */
    private var mPage: Int = 1
    // - 存储入参需要的pk_goodsBelong列表
    private val mPkGoodsList = mutableListOf<Long>()
    // - 上一页面传递过来的入参
    private val mSupplierList = arrayListOf<Supplier>()
    /**
     * Account pks are matched against pkOrgBelong for items whose pkUserConfirmParent is above
     * zero.
     */
    private val mAccountList = arrayListOf<Account>()
    // - 裁剪过的图片路径
    private var mCropPhotoPath = ""
    // - 扫描地址
    private var mScanAddress = ""

    // - 定位服务
    private var mLocationClient: AMapLocationClient? = null
    /**
     * Client and option are created together on the first initLocation call and reused afterwards;
     * onDestroy releases the client.
     */
    private var mLocationOption: AMapLocationClientOption? = null

    override fun getLayoutResID(): Int = R.layout.activity_scan_confirm

    /**
     * Order matters: loadExtraData fills the lists that initView maps and turns into request
     * parameters, and setListener needs the adapter that initView creates.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        // With no extras every list stays empty and the scanned count stays 0.
        intent.extras?.let { b->
            b.getParcelableArrayList<ScanConfirm>("pk_goods_list")?.let {
                mDataList.addAll(it)
            }

            b.getParcelableArrayList<Supplier>("supplier_list")?.let {
                mSupplierList.addAll(it)
            }

            b.getParcelableArrayList<Account>("account_list")?.let {
                mAccountList.addAll(it)
            }

            // getInt yields 0 when the key is absent.
            mCodeListSize = b.getInt("code_list_size")
        }
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mTvTitle = findViewById(R.id.scan_confirm_tv_title)
        mTvTitle.text = DateUtil.dateToString(Date(),"yyyy年MM月dd日")

        mPtrFrame = findViewById<PtrClassicFrameLayout>(R.id.ptr_frame_layout).apply {
            setPtrHandler(object : PtrDefaultHandler() {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    // A refresh restarts at page 1 and re-requests goods info for every pk in
                    // mPkGoodsList.
                    mPage = 1
                    loadData(API.SCAN_GOODS_INFO, false)
                }
            })
            // Each load-more bumps mPage, so the matching response completes through
            // loadMoreComplete instead of refreshComplete.
            setOnLoadMoreListener {
                mPage++
                loadData(API.SCAN_GOODS_INFO, false)
            }
        }

        mScanConfirmAdapter = ScanConfirmAdapter(this, mDataList)
        mHfAdapter = RecyclerAdapterWithHF(mScanConfirmAdapter)
        findViewById<RecyclerView>(R.id.scan_confirm_rv_data).apply {
            layoutManager = LinearLayoutManager(this@ScanConfirmActivity)
            // - 禁止刷新时闪烁
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            adapter = mHfAdapter
        }

        mBtnRescan = findViewById(R.id.scan_confirm_btn_rescan)

        // - 匹配合适的推货人
        val supplierMap = mutableMapOf<Long, Supplier>()
        // Keyed by pk, so a later entry with a repeated pk replaces an earlier one; accountMap
        // below works the same way.
        mSupplierList.forEach {
            supplierMap[it.pk] = it
        }
        val accountMap = mutableMapOf<Long, Account>()
        mAccountList.forEach {
            accountMap[it.pk] = it
        }
        mDataList.forEach {
            // A positive pkUserConfirmParent selects the account map, otherwise the supplier map,
            // both looked up by pkOrgBelong; a pk found in neither leaves supplier null. For
            // example, an item with pkOrgBelong 7 and pkUserConfirmParent 0 gets the supplier
            // whose pk is 7.
            if (it.pkUserConfirmParent > 0) {
                // - 子账号
                it.supplier = accountMap[it.pkOrgBelong]
            } else {
                // - 主账号
                it.supplier = supplierMap[it.pkOrgBelong]
            }
            // - 构造请求数据
            mPkGoodsList.add(it.pkGoodsBelong)
        }

        // With mCodeListSize 3 the button reads "[已扫3件]  再扫一扫".
        mBtnRescan.text = "[已扫${mCodeListSize}件]  再扫一扫"

        // The delayed post runs autoRefresh after setup has returned; the refresh it starts goes
        // through onRefreshBegin and sends the first SCAN_GOODS_INFO request.
        mPtrFrame.postDelayed({
            mPtrFrame.autoRefresh()
        }, 150)
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back, R.id.scan_confirm_btn_submit, R.id.scan_confirm_btn_rescan).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        mScanConfirmAdapter.setOnScanConfirmActionListener(this)
    }

    override fun onClick(v: View?) {
        clickSound()

        when (v?.id) {
            R.id.btn_back -> finish()
            // Submission is gated on mScanAddress: until onLocationChanged has stored an address,
            // the location hint dialog is shown instead.
            R.id.scan_confirm_btn_submit -> if (mScanAddress.isEmpty()) showNeedLocationHintDialog() else showConfirmSubmitDialog()
            // Rescanning simply closes this page, the same as the back button.
            R.id.scan_confirm_btn_rescan-> finish()
        }
    }

    private fun showConfirmSubmitDialog() {
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("提示", "确认收货并提交？")
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            override fun onNewAlert2Left() = Unit
            override fun onNewAlert2Right() {
                // The right button sends SCAN_CONFIRM; initParams then stamps the current address
                // on every item.
                loadData(API.SCAN_CONFIRM, true)
            }
        })
        val p = dialog.window?.attributes

        if (p != null) {
            // The dialog is widened to the full display width; with no window the attributes stay
            // untouched.
            p.width = F.mDisplayWidth
        }
        dialog.window?.attributes = p
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    override fun onScanConfirmCamera(position: Int) {
        clickSound()
        // Remembered so onFinishUpload knows which item receives the uploaded URL; a second tap
        // before an upload finishes redirects that result to the newer position.
        mCameraPos = position
        showUploadMenuDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Capture and gallery selection both lead into beginCrop; only the crop result is
            // compressed and passed on for upload.
            if (requestCode == RequestCode.CAPTURE_PHOTO) {
                val uri = Uri.fromFile(File(mCapturePhotoPath))
                beginCrop(uri)
            } else if (requestCode == RequestCode.SELECT_MEDIA) {
                addSelectPhoto(data!!)
            } else if (requestCode == Crop.REQUEST_CROP) { //裁剪后
                // A crop output without a path becomes an empty string.
                mCropPhotoPath = Crop.getOutput(data).path ?: ""
                compressPhoto(mCropPhotoPath, 0, 1)
            } else if (requestCode == RequestCode.REQUEST_CODE_GPS) {
                // Returning from location settings starts a fix directly; onStart also runs
                // fetchLocation at that point.
                initLocation()
            }
        }
    }

    private fun beginCrop(source: Uri) {
        // A timestamped file name in F.imageFolder keeps each crop output distinct.
        val destination = Uri.fromFile(File(F.imageFolder, "cropped" + System.currentTimeMillis()))
        Crop.of(source, destination).asSquare().start(this)
    }

    private fun addSelectPhoto(data: Intent) {
        val selectPhotoCode = data.getIntExtra("select_photo_code", -1)
        // Any code other than 100 abandons the selection; otherwise only the first selected path
        // is cropped.
        if (selectPhotoCode != 100) return
        val selectPhotoList = data.getStringArrayListExtra("select_photo_path")
        val uri = Uri.fromFile(File(selectPhotoList?.get(0)))
        beginCrop(uri)
    }

    override fun onFinishUpload(fileUrl: String) {
        // mCameraPos indexes mDataList directly.
        mDataList[mCameraPos].scenePhotoUrl = fileUrl
        mHfAdapter.notifyItemChangedHF(mCameraPos)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the foreground, including from the camera, crop and settings
        // screens, so permission and location are rechecked each time.
        fetchLocation()
    }

    /**
     * The left button finishes the activity and the right one restarts fetchLocation, so refusing
     * permission loops back here until the user grants it or leaves.
     */
    private fun showNeedLocationHintDialog() {
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("提示", "为了提交数据的准确性，\n需要获取您当前的地理位置")
        dialog.setButtonTxt("拒绝并退出", "确认并获取")
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            override fun onNewAlert2Left() {
                finish()
            }

            override fun onNewAlert2Right() {
                fetchLocation()
            }
        })
        val p = dialog.window?.attributes

        if (p != null) {
            p.width = F.mDisplayWidth
        }
        dialog.window?.attributes = p
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    @SuppressLint("CheckResult")
    private fun fetchLocation() {
        // The emitted flag is true only when both permissions are granted; a denial routes to the
        // hint dialog and a disabled location service to the settings dialog.
        RxPermissions(this)
            .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe { granted ->
                if (granted) {
                    if (LocationUtil.isLocServiceEnable(this)) {
                        initLocation()
                    } else {
                        showOpenLocServiceDialog()
                    }
                } else {
                    showNeedLocationHintDialog()
                }
            }
    }

    private fun showOpenLocServiceDialog() {
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("提示", "需要开启定位服务")
        dialog.setButtonTxt("拒绝并退出", "立即设置")
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            override fun onNewAlert2Left() {
                finish()
            }

            override fun onNewAlert2Right() {
                val i = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // REQUEST_CODE_GPS lets onActivityResult start locating after the settings screen
                // returns.
                startActivityForResult(i, RequestCode.REQUEST_CODE_GPS)
            }
        })
        val p = dialog.window?.attributes

        if (p != null) {
            p.width = F.mDisplayWidth
        }
        dialog.window?.attributes = p
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    private fun initLocation() {
        // Client and option are built only once; later calls just start a new fix with the same
        // client.
        if (mLocationClient == null) {
            mLocationOption = AMapLocationClientOption()
            mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // Once-location mode delivers a single result per startLocation call.
            mLocationOption?.isOnceLocation = true
            mLocationClient = AMapLocationClient(this)
            mLocationClient?.setLocationListener(this)
            mLocationClient?.setLocationOption(mLocationOption)
        }

        mLocationClient?.startLocation()
    }

    override fun onLocationChanged(location: AMapLocation?) {
        location?.let {
            // Error code 0 means success: the address is kept and updates stop. Any other code
            // reopens the hint dialog, and a null location is ignored.
            if (it.errorCode == 0) {
                mScanAddress = it.address
                mLocationClient?.stopLocation()
            } else {
                showNeedLocationHintDialog()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping before onDestroy ends any fix still in progress before the client is released.
        mLocationClient?.stopLocation()
        mLocationClient?.onDestroy()
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            // Goods info is requested for the pkGoodsBelong values gathered in initView, in
            // mDataList order.
            API.SCAN_GOODS_INFO -> param.addParam("pkGoodsList", mPkGoodsList)
            API.SCAN_CONFIRM -> {
                // Every item gets the current address just before the whole list is sent under
                // "KEY".
                mDataList.forEach {
                    it.scanAddress = mScanAddress
                }

                param.addParam("KEY", mDataList)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // Runs for both APIs, so mPage also decides which completion is signalled after a submit.
        if (mPage == 1) {
            mPtrFrame.refreshComplete()
        } else {
            mPtrFrame.loadMoreComplete(true)
        }

        // A null response shows the error toast and nothing is parsed.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.SCAN_GOODS_INFO -> {
                fromJson(response, ResultGoodsInfoList::class.java).let {
                    // An unsuccessful goods result returns silently and leaves the items
                    // unchanged.
                    if (!it.isSuccess) return

                    // GoodsInfo is indexed by pkGoods and matched to each item's pkGoodsBelong; an
                    // item with no match gets a null goodsInfo, and for a repeated pkGoods the
                    // last entry wins.
                    val goodsMap = mutableMapOf<Long, GoodsInfo>()
                    it.data?.let { goodsInfoList ->
                        goodsInfoList.forEach { goodsInfo ->
                            goodsMap[goodsInfo.pkGoods] = goodsInfo
                        }
                    }
                    mDataList.forEach {
                        it.goodsInfo = goodsMap[it.pkGoodsBelong]
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                }
            }
            API.SCAN_CONFIRM -> {
                fromJson(response, Result::class.java).let {
                    if (!it.isSuccess)  {
                        showToast(it.msg)
                        return
                    }

                    // On success, ScanConfirmEvent is posted to EventBus subscribers before the
                    // hint dialog appears, and the dialog's callback closes the page.
                    EventBus.getDefault().post(ScanConfirmEvent())
                    showHintDialog("扫码收货成功") {
                        finish()
                    }
                }
            }
        }
    }
}
