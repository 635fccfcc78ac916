/*
 * Shows a customer received through the intent for review before adding them, lets the user edit
 * the remark and pick suppliers, and then submits an add request. init reads the extras, fills the
 * views and wires the click handlers. Results from ModifyRemarkActivity and SelectSupplierActivity
 * update the remark text and mSupplierList. The add button requires a non-empty supplier list,
 * then asks for confirmation and loads API.MEMBER_ADD_CHILD. initParams builds that request from
 * mCustomer, the remark text and mSupplierList, and disposeResult posts CustomerEvent on success.
 */
package cn.lannonix.owl.activity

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

import net.mikaelzero.mojito.ext.mojito

// 客户信息界面（添加用）
class CustomerInfoAddActivity : DataLoadActivity(), View.OnClickListener {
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
     * Stays null when the intent has no extras; the views then keep their layout defaults.
     */
    private var mCustomer: Customer? = null // 客户信息
    /**
     * Mixes organisation and user suppliers in one list. SelectSupplierActivity replaces its
     * contents, and each entry is sent in the request as a PurchaseRange.
     */
    private val mSupplierList = ArrayList<ISupplier>()

    /**
     * Shows the default avatar while loading, for an empty URL and on failure. RGB_565 drops alpha
     * to use less memory per pixel than ARGB_8888.
     */
    private val optionsAvatar: DisplayImageOptions = DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.img_default_avatar)
            .showImageForEmptyUri(R.mipmap.img_default_avatar).showImageOnFail(R.mipmap.img_default_avatar)
            .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build()
    /**
     * Same settings as optionsAvatar, but with the default photo as the placeholder for the two
     * license images.
     */
    private val options: DisplayImageOptions = DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.img_default_photo)
            .showImageForEmptyUri(R.mipmap.img_default_photo).showImageOnFail(R.mipmap.img_default_photo)
            .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build()

    override fun getLayoutResID(): Int {
        return R.layout.activity_customer_info_add
    }

    /**
     * loadExtraData must run before initView, because initView fills the views from mCustomer.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    // 加载额外数据
    private fun loadExtraData() {
        val extras: Bundle? = intent.extras
        if (extras != null) {
            // Reads the customer under the key "customer"; if that key is absent, mCustomer stays
            // null.
            mCustomer = extras.getParcelable("customer")
        }
    }

    // 初始化界面
    private fun initView() {
        // Sets a white status bar with dark icons so the icons stay visible.
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mSvContent = findViewById(R.id.customer_info_add_sv_content)
        OverScrollDecoratorHelper.setUpOverScroll(mSvContent)
        mImgAvatar = findViewById(R.id.customer_info_add_img_avatar)
        mTvName = findViewById(R.id.customer_info_add_tv_name)
        mTvPhone = findViewById(R.id.customer_info_add_tv_phone)
        mTvRemark = findViewById(R.id.customer_info_add_tv_remark)
        mTvCompanyName = findViewById(R.id.customer_info_add_tv_company_name)
        mTvCompanyAddress = findViewById(R.id.customer_info_add_tv_company_address)
        mTvLicenseNo1 = findViewById(R.id.customer_info_add_tv_license_no_1)
        mImgLicense1 = findViewById(R.id.customer_info_add_img_license_1)
        mTvLicenseNo2 = findViewById(R.id.customer_info_add_tv_license_no_2)
        mImgLicense2 = findViewById(R.id.customer_info_add_img_license_2)
        mTvManufacturerName = findViewById(R.id.customer_info_add_tv_manufacturer_name)
        mTvManufacturerCnt = findViewById(R.id.customer_info_add_tv_manufacturer_cnt)
        mCustomer?.let {
            ImageLoaderUtil.display(it.avatarUrl, mImgAvatar, optionsAvatar)
            mTvName.text = it.nameUser
            mTvPhone.text = it.phone
            mTvRemark.text = it.remarkName
            mTvCompanyName.text = it.nameCompany
            mTvCompanyAddress.text = it.address
            // The license number is set only when it is non-empty, so the layout's own text
            // remains otherwise.
            if (!TextUtils.isEmpty(it.socialCode)) mTvLicenseNo1.text = it.socialCode
            ImageLoaderUtil.display(it.socialCodePicUrl, mImgLicense1, options)
            if (!TextUtils.isEmpty(it.licensePesticideBusiness)) mTvLicenseNo2.text = it.licensePesticideBusiness
            ImageLoaderUtil.display(it.licensePesticideBusinessPicUrl, mImgLicense2, options)
            // Organisations are added first and then users, so 2 orgs and 3 users make the count
            // read 已选择5家.
            it.purchaseSupplier?.let { purchaseSupplier ->
                mSupplierList.addAll(purchaseSupplier.orgs)
                mSupplierList.addAll(purchaseSupplier.users)
            }
            mTvManufacturerCnt.text = "已选择${mSupplierList.size}家"
        }
    }

    // 设置监听器
    private fun setListener() {
        // All six views share this activity as their listener and are told apart by id in onClick.
        intArrayOf(R.id.btn_back, R.id.customer_info_add_ll_remark, R.id.customer_info_add_img_license_1
                , R.id.customer_info_add_img_license_2, R.id.customer_info_add_ll_supplier, R.id.customer_info_add_btn_add)
                .forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.btn_back -> finish()
            // Passes the current remark so the editor opens prefilled; the edited value comes back
            // in onActivityResult.
            R.id.customer_info_add_ll_remark -> switchActivityForResult(ModifyRemarkActivity::class.java
                    , RequestCode.MODIFY_REMARK, Bundle().apply { putString("remark", mTvRemark.text.toString()) })
            // Opens an enlarged viewer for the license image at the customer's URL.
            R.id.customer_info_add_img_license_1 -> mCustomer?.let { mImgLicense1.mojito(it.socialCodePicUrl.toString()) }
            R.id.customer_info_add_img_license_2 -> mCustomer?.let { mImgLicense2.mojito(it.licensePesticideBusinessPicUrl.toString()) }
            R.id.customer_info_add_ll_supplier -> switchActivityForResult(SelectSupplierActivity::class.java
                    , RequestCode.SELECT_SUPPLIER
                    , Bundle().apply { putParcelableArrayList("purchase_supplier_list", mSupplierList) })
            R.id.customer_info_add_btn_add -> {
                // The request is never sent without at least one supplier; the toast asks the user
                // to choose one.
                if (mSupplierList.isEmpty()) {
                    showToast("请选择进货厂家")
                    return
                }
                showAddDialog()
            }
        }
    }

    // 显示添加Dialog
    private fun showAddDialog() {
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("提示", "确定添加此客户？")
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            // The left button adds no action of its own.
            override fun onNewAlert2Left() {}
            override fun onNewAlert2Right() {
                // The request is sent only when the user confirms with the right button.
                loadData(API.MEMBER_ADD_CHILD, true)
            }
        })
        // Stretches the dialog to the stored display width, then writes the attributes back so the
        // change takes effect.
        dialog.window?.attributes?.width = F.mDisplayWidth
        dialog.window?.setAttributes(dialog.window?.attributes)
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled child activity leaves the remark and the supplier list unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                RequestCode.MODIFY_REMARK -> data?.let { mTvRemark.text = it.getStringExtra("remark") }
                RequestCode.SELECT_SUPPLIER -> data?.let {
                    // Clearing first makes the returned list replace the old selection instead of
                    // appending to it. If the extra is missing or empty, the count shows 0 and
                    // adding is blocked.
                    mSupplierList.clear()
                    it.getParcelableArrayListExtra<ISupplier>("purchase_supplier_list")?.let { list ->
                        if (list.isNotEmpty()) mSupplierList.addAll(list)
                    }
                    mTvManufacturerCnt.text = "已选择${mSupplierList.size}家"
                }
            }
        }
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.MEMBER_ADD_CHILD -> {
                // Sends the customer key as a string, the remark as currently shown, and a fixed
                // type of 1.
                param.addParam("pkUserSub", mCustomer?.pkUser.toString())
                param.addParam("remarkName", mTvRemark.text)
                param.addParam("type", 1)
                val list = ArrayList<PurchaseRange>()
                // Wraps each selected supplier in a PurchaseRange, keeping the list order.
                mSupplierList.forEach { list.add(PurchaseRange(it)) }
                param.addParam("purchaseRange", list)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response counts as a failed request and shows a generic error toast.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.MEMBER_ADD_CHILD -> {
                // On failure the server's message is shown and the activity stays open for another
                // try.
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                // The event is posted before the hint dialog; the activity closes only through the
                // dialog's callback.
                EventBus.getDefault().post(CustomerEvent())
                showHintDialog("添加客户成功") { finish() }
            }
        }
    }
}
