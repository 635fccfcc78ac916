/*
 * Shows one customer's details, taken from a Parcelable passed under the intent extra "customer",
 * and lets the user change the remark name, change the supplier selection or delete the customer.
 * Edits go through ModifyRemarkActivity and SelectSupplierActivity, started for a result, and each
 * confirmed result starts a request with loadData. initParams fills that request's parameters from
 * mCustomer, mTvRemark and mSupplierList, and disposeResult handles the reply. mTvRemark's text is
 * the pending remark: it is set before the request and reverted from mCustomer on failure. Each
 * successful request posts a CustomerEvent.
 */
package cn.lannonix.owl.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import cn.lannonix.common.util.ImageLoaderUtil
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.constants.RequestCode
import cn.lannonix.owl.dialog.NewAlert2Dialog
import cn.lannonix.owl.model.Customer
import cn.lannonix.owl.model.CustomerEvent
import cn.lannonix.owl.model.ISupplier
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.PurchaseRange
import cn.lannonix.owl.result.Result

import com.nostra13.universalimageloader.core.DisplayImageOptions

import de.greenrobot.event.EventBus

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

/**
 * 客户详情
 *
 */
class CustomerInfoActivity : DataLoadActivity() , View.OnClickListener {

    private lateinit var mSvContent: ScrollView
    private lateinit var mImgAvatar: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvPhone: TextView
    private lateinit var mTvRemark: TextView
    private lateinit var mTvCompanyName: TextView
    private lateinit var mTvCompanyAddress: TextView
    private lateinit var mTvLicenseNo1: TextView
    private lateinit var mImgLicense1: ImageView
    private lateinit var mTvLicenseNo2: TextView
    private lateinit var mImgLicense2: ImageView
    private lateinit var mTvManufacturerName: TextView
    private lateinit var mTvManufacturerCnt: TextView

    /**
     * Stays null when the intent has no extras or no "customer" entry, and is then skipped by
     * every ?. use below.
     */
    private var mCustomer: Customer? = null

    /**
     * Holds orgs followed by users from purchaseSupplier; its size is the count shown and each
     * entry becomes one PurchaseRange in MEMBER_MODIFY_CHILD.
     */
    private val mSupplierList = arrayListOf<ISupplier>()

    override fun getLayoutResID(): Int {
        return R.layout.activity_customer_info
    }

    /**
     * loadExtraData must run before initView, because initView fills the views from mCustomer.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val extras = intent.extras
        if (extras != null) {
            mCustomer = extras.getParcelable("customer")
        }
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mSvContent = findViewById<ScrollView>(R.id.customer_info_sv_content)
        OverScrollDecoratorHelper.setUpOverScroll(mSvContent)
        mImgAvatar = findViewById<ImageView>(R.id.customer_info_img_avatar)
        mTvName = findViewById<TextView>(R.id.customer_info_tv_name)
        mTvPhone = findViewById<TextView>(R.id.customer_info_tv_phone)
        mTvRemark = findViewById<TextView>(R.id.customer_info_tv_remark)
        mTvCompanyName = findViewById<TextView>(R.id.customer_info_tv_company_name)
        mTvCompanyAddress = findViewById<TextView>(R.id.customer_info_tv_company_address)
        mTvLicenseNo1 = findViewById<TextView>(R.id.customer_info_tv_license_no_1)
        mImgLicense1 = findViewById<ImageView>(R.id.customer_info_img_license_1)
        mTvLicenseNo2 = findViewById<TextView>(R.id.customer_info_tv_license_no_2)
        mImgLicense2 = findViewById<ImageView>(R.id.customer_info_img_license_2)
        mTvManufacturerName = findViewById<TextView>(R.id.customer_info_tv_manufacturer_name)
        mTvManufacturerCnt = findViewById<TextView>(R.id.customer_info_tv_manufacturer_cnt)
        // With no customer the views keep their layout defaults and the supplier count text is
        // never set.
        mCustomer?.let {
            ImageLoaderUtil.display(it.avatarUrl, mImgAvatar, optionsAvatar)
            mTvName.text = it.nameUser
            mTvPhone.text = it.phone
            mTvRemark.text = it.remarkName
            mTvCompanyName.text = it.nameCompany
            mTvCompanyAddress.text = it.address
            // The license number is replaced only when non-empty, so the layout's own text stays
            // for a missing number; the image is loaded either way and falls back to the default
            // photo.
            if (!TextUtils.isEmpty(it.socialCode)) {
                mTvLicenseNo1.text = it.socialCode
            }
            ImageLoaderUtil.display(it.socialCodePicUrl, mImgLicense1, options)
            if (!TextUtils.isEmpty(it.licensePesticideBusiness)) {
                mTvLicenseNo2.text = it.licensePesticideBusiness
            }
            ImageLoaderUtil.display(it.licensePesticideBusinessPicUrl, mImgLicense2, options)
            it.purchaseSupplier?.let { p ->
                mSupplierList.addAll(p.orgs)
                mSupplierList.addAll(p.users)
            }
            // Example: 2 orgs and 3 users give a list of 5 and the text "已选择5家".
            mTvManufacturerCnt.text = "已选择${mSupplierList.size}家"
        }
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.btn_back,
                R.id.customer_info_ll_remark,
                R.id.customer_info_img_license_1,
                R.id.customer_info_img_license_2,
                R.id.customer_info_ll_supplier,
                R.id.customer_info_btn_delete)
        // Every id here must exist in this layout, since the listener is set on the result of
        // findViewById without a null check.
        ids.forEach { id ->
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        clickSound()
        // A null view gives a null id, which matches no branch, so the click only plays the sound.
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.customer_info_ll_remark -> {
                val remark = mCustomer?.remarkName
                // The result comes back in onActivityResult under the same "remark" key.
                switchActivityForResult(ModifyRemarkActivity::class.java, RequestCode.MODIFY_REMARK, Bundle().apply {
                    putString("remark", remark)
                })
            }
            R.id.customer_info_img_license_1 -> {

            }
            R.id.customer_info_img_license_2 -> {

            }
            R.id.customer_info_ll_supplier -> {
                // The current list goes out and the returned list replaces it wholesale in
                // onActivityResult.
                switchActivityForResult(SelectSupplierActivity::class.java, RequestCode.SELECT_SUPPLIER, Bundle().apply {
                    putParcelableArrayList("purchase_supplier_list", mSupplierList)
                })
            }
            R.id.customer_info_btn_delete -> {
                showDeleteDialog()
            }
        }
    }

    private fun showDeleteDialog() {
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("提示", "确定删除此客户？")
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            override fun onNewAlert2Left() {

            }

            override fun onNewAlert2Right() {
                // Only the right button starts the removal; disposeResult finishes the activity
                // once it succeeds.
                loadData(API.MEMBER_REMOVE_CHILD, true)
            }
        })
        // The attributes are read, changed and assigned back so that the full display width takes
        // effect; with no window these steps are skipped.
        val params = dialog.getWindow()?.attributes
        params?.width = F.mDisplayWidth
        dialog.getWindow()?.attributes = params
        dialog.getWindow()?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results with no data change nothing.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == RequestCode.MODIFY_REMARK) {
                data?.let {
                    // The text is set first because initParams reads the new remark from
                    // mTvRemark; disposeResult restores the old remark if the request fails.
                    mTvRemark.text = it.getStringExtra("remark")
                    loadData(API.MEMBER_MODIFY_REMARK_NAME, true)
                }
            } else if (requestCode == RequestCode.SELECT_SUPPLIER) {
                data?.let {
                    // Cleared before reading, so a missing or empty returned list leaves zero
                    // suppliers and shows "已选择0家".
                    mSupplierList.clear()
                    val suppliers = it.getParcelableArrayListExtra<ISupplier>("purchase_supplier_list")
                    if (suppliers != null && !suppliers.isNullOrEmpty()) {
                        mSupplierList.addAll(suppliers)
                    }
                    mTvManufacturerCnt.text = "已选择${mSupplierList.size}家"
                    loadData(API.MEMBER_MODIFY_CHILD, true)
                }
            }
        }
    }

    /**
     * When mCustomer is null, mCustomer?.pkUser.toString() yields the string "null" as pkUserSub.
     */
    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.MEMBER_REMOVE_CHILD -> {
                param.addParam("pkUserSub", mCustomer?.pkUser.toString())
            }
            API.MEMBER_MODIFY_REMARK_NAME -> {
                param.addParam("pkUserSub", mCustomer?.pkUser.toString())
                param.addParam("remarkName", mTvRemark.text)
                param.addParam("type", 1)
            }
            API.MEMBER_MODIFY_CHILD -> {
                param.addParam("pkUserSub", mCustomer?.pkUser.toString())
                param.addParam("type", 1)
                // Each selected ISupplier, org or user alike, is wrapped in one PurchaseRange.
                val list = mutableListOf<PurchaseRange>()
                mSupplierList.forEach {
                    list.add(PurchaseRange(it))
                }
                param.addParam("purchaseRange", list)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response restores only the remark text; a new supplier selection stays in
        // mSupplierList and in the count.
        if (response == null) {
            mTvRemark.text = mCustomer?.remarkName
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.MEMBER_REMOVE_CHILD -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                // Posted before the hint dialog; the activity closes only from the dialog's
                // callback.
                EventBus.getDefault().post(CustomerEvent())
                showHintDialog("删除成功") {
                    finish()
                }
            }
            API.MEMBER_MODIFY_REMARK_NAME, API.MEMBER_MODIFY_CHILD -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    // Reverts to the last remark the server accepted, because mCustomer.remarkName
                    // is updated only on success.
                    mTvRemark.text = mCustomer?.remarkName
                    showToast(result.msg)
                    return
                }
                // Runs for both APIs; after a supplier change it stores the remark text that is
                // already shown.
                mCustomer?.remarkName = mTvRemark.text.toString()
                EventBus.getDefault().post(CustomerEvent())
            }
        }
    }

    /**
     * Property initializers run when the activity is constructed, so both option sets are ready
     * before init calls initView. RGB_565 uses 2 bytes per pixel, against 4 for ARGB_8888.
     */
    private var optionsAvatar: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_avatar) //设置图片在下载期间显示的图片  
            .showImageForEmptyUri(R.mipmap.img_default_avatar)//设置图片Uri为空或是错误的时候显示的图片  
            .showImageOnFail(R.mipmap.img_default_avatar) //设置图片加载或解码过程中发生错误显示的图片             
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中  
            .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中  
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    /**
     * Same settings as optionsAvatar, with the default photo instead of the default avatar, used
     * for both license images.
     */
    private var options: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_photo) //设置图片在下载期间显示的图片  
            .showImageForEmptyUri(R.mipmap.img_default_photo)//设置图片Uri为空或是错误的时候显示的图片  
            .showImageOnFail(R.mipmap.img_default_photo) //设置图片加载或解码过程中发生错误显示的图片             
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中  
            .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中  
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

}
