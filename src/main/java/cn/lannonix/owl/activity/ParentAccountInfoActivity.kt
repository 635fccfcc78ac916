/*
 * Shows the details of the main account that this sub account is linked to, taken from a Customer
 * passed in the "customer" intent extra. The user can also open the license photos full screen,
 * edit the remark name or unbind the account. init reads the extra before initView, because
 * initView copies the Customer fields into the views. Unbinding and remark changes call loadData
 * with MEMBER_RELIEVE or MEMBER_MODIFY_REMARK_NAME. initParams and disposeResult branch on those
 * same API values, and each success posts a SubAccountEvent.
 */
package cn.lannonix.owl.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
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
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.SubAccountEvent
import cn.lannonix.owl.result.Result

import com.nostra13.universalimageloader.core.DisplayImageOptions

import de.greenrobot.event.EventBus

import net.mikaelzero.mojito.ext.mojito

/**
 * 子账号主账号
 */
class ParentAccountInfoActivity : DataLoadActivity(),View.OnClickListener{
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

    /**
     * The default avatar is shown while loading, for an empty URL and on failure, and images are
     * cached in memory and on disk and decoded as RGB_565.
     */
    private val optionsAvatar: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_default_avatar).showImageForEmptyUri(R.mipmap.img_default_avatar)
        .showImageOnFail(R.mipmap.img_default_avatar)
        .cacheInMemory(true).cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build()

    /**
     * Same setup as optionsAvatar but with the default photo, and it is shared by both license
     * images.
     */
    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_default_photo).showImageForEmptyUri(R.mipmap.img_default_photo)
        .showImageOnFail(R.mipmap.img_default_photo)
        .cacheInMemory(true).cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build()

    /**
     * Stays null when the intent has no extras or no "customer" entry; then initView fills nothing
     * and the views keep their layout contents.
     */
    private var mCustomer: Customer? = null
    /**
     * loadExtraData must come first, since initView reads mCustomer to fill the views.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        intent.extras?.let {
            mCustomer = it.getParcelable("customer")
        }
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mImgAvatar = findViewById(R.id.parent_account_info_img_avatar)
        mTvName = findViewById(R.id.parent_account_info_tv_name)
        mTvPhone = findViewById(R.id.parent_account_info_tv_phone)
        mTvRemark = findViewById(R.id.parent_account_info_tv_remark)
        mTvCompanyName = findViewById(R.id.parent_account_info_tv_company_name)
        mTvCompanyAddress = findViewById(R.id.parent_account_info_tv_company_address)
        mTvLicenseNo1 = findViewById(R.id.parent_account_info_tv_license_no_1)
        mImgLicense1 = findViewById(R.id.parent_account_info_img_license_1)
        mTvLicenseNo2 = findViewById(R.id.parent_account_info_tv_license_no_2)
        mImgLicense2 = findViewById(R.id.parent_account_info_img_license_2)

        mCustomer?.let {
            ImageLoaderUtil.display(it.avatarUrl, mImgAvatar, optionsAvatar)
            mTvName.text = it.nameUser
            mTvPhone.text = it.phone
            mTvRemark.text = it.remarkName
            mTvCompanyName.text = it.nameCompany
            mTvCompanyAddress.text = it.address
            // The license number replaces the layout text only when it is non-empty, so an empty
            // code keeps whatever the layout shows.
            if (!TextUtils.isEmpty(it.socialCode)){
                mTvLicenseNo1.text = it.socialCode
            }

            // The image is requested even without a URL; with an empty one, options makes it show
            // the default photo instead.
            ImageLoaderUtil.display(it.socialCodePicUrl, mImgLicense1, options)

            if (!TextUtils.isEmpty(it.licensePesticideBusiness)){
                mTvLicenseNo2.text = it.licensePesticideBusiness
            }

            ImageLoaderUtil.display(it.licensePesticideBusinessPicUrl, mImgLicense2, options)

        }
    }

    private fun setListener() {
        // Every id here must exist in the layout, because the click listener is set on each
        // findViewById result without a null check.
        val viewId = intArrayOf(R.id.btn_back, R.id.parent_account_info_ll_remark, R.id.parent_account_info_img_license_1, R.id.parent_account_info_img_license_2, R.id.parent_account_info_btn_unbind)
        for (id in viewId) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_parent_account_info
    }

    override fun onClick(v: View?) {
        clickSound()
        when(v?.id){
            R.id.btn_back -> finish()
            R.id.parent_account_info_ll_remark ->{
                // The current remark goes to ModifyRemarkActivity under "remark", and the edited
                // value comes back in onActivityResult under RequestCode.MODIFY_REMARK.
                val params = Bundle()
                params.putString("remark",mCustomer?.remarkName)
                switchActivityForResult(ModifyRemarkActivity::class.java,RequestCode.MODIFY_REMARK,params)
            }
            R.id.parent_account_info_img_license_1 ->{
                // Opens the license photo URL in the mojito image viewer, starting from the tapped
                // image view.
                mCustomer?.let { mImgLicense1.mojito("${it.socialCodePicUrl}") }
            }
            R.id.parent_account_info_img_license_2 ->{
                mCustomer?.let { mImgLicense2.mojito("${it.licensePesticideBusinessPicUrl}") }
            }
            R.id.parent_account_info_btn_unbind ->{
                showUnbindDialog()
            }
        }
    }

    private fun showUnbindDialog() {
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("提示", "确定解绑该主账号？")
        // Only the right button acts, starting the MEMBER_RELIEVE request; the left button adds no
        // behaviour of its own.
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            override fun onNewAlert2Right() {
                loadData(API.MEMBER_RELIEVE, true)
            }

            override fun onNewAlert2Left() {

            }

        })
        // The window attributes are set before show, so the dialog appears centred and
        // F.mDisplayWidth wide.
        val attr:WindowManager.LayoutParams? = dialog.window?.attributes
        attr?.width = F.mDisplayWidth
        dialog.window?.attributes = attr
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit returns here, leaving the remark text unchanged and sending no request.
        if (resultCode != Activity.RESULT_OK){
            return
        }
        when(requestCode){
           RequestCode.MODIFY_REMARK ->{
               data?.let {
                   // The text view is updated before loadData, because initParams reads remarkName
                   // back from mTvRemark.text rather than from mCustomer.
                   mTvRemark.text = it.getStringExtra("remark")
                   loadData(API.MEMBER_MODIFY_REMARK_NAME,true)
               }
           }
        }
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        // Both branches send mCustomer's pkUser, as pkSubject with type 3 for unbinding or as
        // pkUserSub with type 2 for the remark. Other APIs keep only the base parameters.
        when(param.api){
            API.MEMBER_RELIEVE ->{
                param.addParam("type",3)
                param.addParam("pkSubject","${mCustomer?.pkUser}")
            }
            API.MEMBER_MODIFY_REMARK_NAME ->{
                param.addParam("pkUserSub","${mCustomer?.pkUser}")
                param.addParam("remarkName", mTvRemark.text)
                param.addParam("type",2)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response shows the generic request-error toast, and no event is posted.
        if (response == null){
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when(api){
            API.MEMBER_RELIEVE ->{
                val rt = fromJson(response, Result::class.java)
                // When the Result is not successful, the server's msg is shown and processing
                // stops, so no event is posted.
                if (!rt.isSuccess) {
                    showToast(rt.msg)
                    return
                }
                // Subscribers of the default EventBus are told of the change first; the activity
                // then closes only from the hint dialog's callback.
                EventBus.getDefault().post(SubAccountEvent())
                showHintDialog("解绑成功") {
                    finish()
                }

            }
            API.MEMBER_MODIFY_REMARK_NAME ->{
                val rt = fromJson(response, Result::class.java)
                if (!rt.isSuccess) {
                    showToast(rt.msg)
                    return
                }
                // A successful remark change also notifies subscribers, but the activity stays
                // open, since the view already shows the new remark.
                EventBus.getDefault().post(SubAccountEvent())

            }
            else -> {
            }
        }
    }
}
