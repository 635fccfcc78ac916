/*
 * Shows one sub-account's details, received as the parcelable "customer" extra, and lets the user
 * view its license photos full-screen, change its remark or unbind it. init reads the extra, fills
 * the views and then registers the click handlers. A remark edit comes back from
 * ModifyRemarkActivity and is written into the remark view before the request is sent, and
 * initParams builds that request from the view. disposeResult then either saves the new remark
 * into mCustomer or puts the old one back. A confirmed unbind sends the removal request, posts
 * SubAccountEvent on success and closes after a hint dialog.
 */
package cn.lannonix.owl.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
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
 * @description: 子账号信息界面
 */
class SubAccountInfoActivity : DataLoadActivity(), View.OnClickListener {
    /**
     * Holds the remark the server has accepted. While a remark request is pending, mTvRemark may
     * show a newer value; a failure restores the view from this field.
     */
    private var mCustomer: Customer? = null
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
     * Both option sets show their placeholder while loading, for an empty URI and on failure.
     * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves decoded image
     * memory.
     */
    private val optionsAvatar = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_default_avatar)
        .showImageForEmptyUri(R.mipmap.img_default_avatar)
        .showImageOnFail(R.mipmap.img_default_avatar).cacheInMemory(true)
        .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build()
    /**
     * Used for the two license photos; the avatar uses its own placeholder from the set above.
     */
    private val options = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_default_photo)
        .showImageForEmptyUri(R.mipmap.img_default_photo)
        .showImageOnFail(R.mipmap.img_default_photo).cacheInMemory(true)
        .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build()

    /**
     * loadExtraData must run first because initView reads mCustomer to fill the views.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        intent.extras?.apply {
            mCustomer = getParcelable("customer")
        }
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mImgAvatar = findViewById(R.id.sub_account_info_img_avatar)
        mTvName = findViewById(R.id.sub_account_info_tv_name)
        mTvPhone = findViewById(R.id.sub_account_info_tv_phone)
        mTvRemark = findViewById(R.id.sub_account_info_tv_remark)
        mTvCompanyName = findViewById(R.id.sub_account_info_tv_company_name)
        mTvCompanyAddress = findViewById(R.id.sub_account_info_tv_company_address)
        mTvLicenseNo1 = findViewById(R.id.sub_account_info_tv_license_no_1)
        mImgLicense1 = findViewById(R.id.sub_account_info_img_license_1)
        mTvLicenseNo2 = findViewById(R.id.sub_account_info_tv_license_no_2)
        mImgLicense2 = findViewById(R.id.sub_account_info_img_license_2)

        // If mCustomer is null, every view keeps its layout default.
        mCustomer?.apply {
            ImageLoaderUtil.display(avatarUrl, mImgAvatar, optionsAvatar)
            mTvName.text = nameUser
            mTvPhone.text = phone
            mTvRemark.text = remarkName
            mTvCompanyName.text = nameCompany
            mTvCompanyAddress.text = address
            // License numbers are set only when non-empty, so an empty value leaves the layout's
            // default text visible.
            if (!TextUtils.isEmpty(socialCode)) {
                mTvLicenseNo1.text = socialCode
            }
            // The image is always handed to the loader; an empty URI shows the photo placeholder.
            ImageLoaderUtil.display(socialCodePicUrl, mImgLicense1, options)
            if (!TextUtils.isEmpty(licensePesticideBusiness)) {
                mTvLicenseNo2.text = licensePesticideBusiness
            }
            ImageLoaderUtil.display(licensePesticideBusinessPicUrl, mImgLicense2, options)
        }
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.btn_back
            , R.id.sub_account_info_ll_remark
            , R.id.sub_account_info_img_license_1
            , R.id.sub_account_info_img_license_2
            , R.id.sub_account_info_btn_unbind)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.sub_account_info_ll_remark -> {
                // Passes the accepted remark for editing; the new value is handled in
                // onActivityResult.
                switchActivityForResult(
                    ModifyRemarkActivity::class.java, RequestCode.MODIFY_REMARK, Bundle().apply {
                        putString("remark", mCustomer?.remarkName)
                    }
                )
            }
            R.id.sub_account_info_img_license_1 -> {
                mCustomer?.apply {
                    // Opens the full-screen viewer for the first license photo from this image
                    // view.
                    mImgLicense1.mojito(socialCodePicUrl.toString())
                }
            }
            R.id.sub_account_info_img_license_2 -> {
                mCustomer?.apply {
                    mImgLicense2.mojito(licensePesticideBusinessPicUrl.toString())
                }
            }
            R.id.sub_account_info_btn_unbind -> {
                showUnbindDialog()
            }
        }
    }

    private fun showUnbindDialog() {
        NewAlert2Dialog(this).apply {
            setContent("提示", "确定解绑该账号？")
            setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
                // Only the right button sends the unbind request; the left button runs no code.
                override fun onNewAlert2Right() {
                    loadData(API.MEMBER_REMOVE_OPERATOR, true)
                }

                override fun onNewAlert2Left() {
                }
            })
            // Sets the dialog width to F.mDisplayWidth and centres it before it is shown.
            val params = window?.attributes
            params?.width = F.mDisplayWidth
            window?.attributes = params
            window?.setGravity(Gravity.CENTER)
            show()
        }
    }

    /**
     * Adds the fields for each API. The remark field reads mTvRemark, so the new text must already
     * be in the view when the request is built.
     */
    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.MEMBER_REMOVE_OPERATOR -> {
                param.addParam("pkMemberOperator", mCustomer?.pkMemberOperator.toString())
            }

            API.MEMBER_MODIFY_REMARK_NAME -> {
                param.addParam("pkUserSub", mCustomer?.pkUser.toString())
                param.addParam("remarkName", mTvRemark.text)
                // Sends type 2 alongside the sub-account key and the new remark.
                param.addParam("type", 2)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response counts as failure for both APIs. The remark view is reset to the
        // accepted value; for an unbind this leaves the text unchanged.
        response ?: kotlin.run {
            mTvRemark.text = mCustomer?.remarkName
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.MEMBER_REMOVE_OPERATOR -> {
                val result = fromJson(response, Result::class.java)
                // On failure the activity stays open and shows the server's message.
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }

                // Notifies subscribers that the sub-account list changed; the activity finishes
                // only after the hint dialog is dismissed.
                EventBus.getDefault().post(SubAccountEvent())
                showHintDialog("解绑成功") {
                    finish()
                }
            }

            API.MEMBER_MODIFY_REMARK_NAME -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    mTvRemark.text = mCustomer?.remarkName
                    showToast(result.msg)
                    return
                }
                // The remark is copied into mCustomer only after the server accepts it. Example:
                // the accepted remark is "A" and the user enters "B". The view shows "B" while the
                // request runs. On failure the view reverts to "A"; on success mCustomer also
                // becomes "B".
                mCustomer?.remarkName = mTvRemark.text.toString()

                EventBus.getDefault().post(SubAccountEvent())
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_sub_account_info
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and RESULT_OK must match, and missing data is ignored. The view is
        // updated before loadData because initParams reads the remark from it.
        if (resultCode == RESULT_OK && requestCode == RequestCode.MODIFY_REMARK) {
            data ?: return
            mTvRemark.text = data.getStringExtra("remark")

            loadData(API.MEMBER_MODIFY_REMARK_NAME, true)
        }
    }
}
