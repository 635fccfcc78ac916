/*
 * Shows the profile of a customer passed in through the intent and lets the signed-in user add
 * that customer as an operator. init reads the "customer" parcelable first, then fills the views
 * from it, then wires the click handlers. Tapping add first checks that the user's own company
 * fields are filled, then asks for confirmation, then sends MEMBER_ADD_OPERATOR with the
 * customer's pkUser and the remark currently shown. The reply either posts a SubAccountEvent and
 * closes the screen, opens a limit dialog, or shows the server message.
 */
package cn.lannonix.owl.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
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
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.SubAccountEvent
import cn.lannonix.owl.result.Result

import com.nostra13.universalimageloader.core.DisplayImageOptions

import de.greenrobot.event.EventBus

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

import net.mikaelzero.mojito.ext.mojito

/**
 *
 * Description:子账号信息界面
 */
class SubAccountInfoAddActivity : DataLoadActivity(), View.OnClickListener {

    override fun getLayoutResID(): Int {
        return R.layout.activity_sub_account_info_add
    }

    /**
     * loadExtraData must run before initView, because initView reads mCustomer to decide whether
     * to fill the views at all.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val extras = intent.extras
        if (extras != null) {
            // With no extras, or no "customer" key, mCustomer stays null. The views then keep
            // their layout defaults, and the license image taps do nothing.
            mCustomer = extras.getParcelable("customer")
        }
    }

    private fun initView() {
        // White status bar paired with light status-bar mode, so the bar matches the white page.
        StatusBarCompat.setStatusBarColor(
            this,
            resources.getColor(R.color.white),
            0
        )
        StatusBarCompat.changeToLightStatusBar(this)

        mSvContent = findViewById(R.id.sub_account_info_add_sv_content)
        OverScrollDecoratorHelper.setUpOverScroll(mSvContent)

        mImgAvatar = findViewById(R.id.sub_account_info_add_img_avatar)
        mTvName = findViewById(R.id.sub_account_info_add_tv_name)
        mTvPhone = findViewById(R.id.sub_account_info_add_tv_phone)
        mTvRemark = findViewById(R.id.sub_account_info_add_tv_remark)
        mTvCompanyName = findViewById(R.id.sub_account_info_add_tv_company_name)
        mTvCompanyAddress = findViewById(R.id.sub_account_info_add_tv_company_address)
        mTvLicenseNo1 = findViewById(R.id.sub_account_info_add_tv_license_no_1)
        mImgLicense1 = findViewById(R.id.sub_account_info_add_img_license_1)
        mTvLicenseNo2 = findViewById(R.id.sub_account_info_add_tv_license_no_2)
        mImgLicense2 = findViewById(R.id.sub_account_info_add_img_license_2)
        // The fields are copied only when a customer arrived. The avatar uses optionsAvatar and
        // both license photos use options, so an empty or failing URL shows the matching
        // placeholder image.
        if (mCustomer != null) {
            ImageLoaderUtil.display(mCustomer?.avatarUrl, mImgAvatar, optionsAvatar)
            mTvName.text = mCustomer?.nameUser
            mTvPhone.text = mCustomer?.phone
            mTvRemark.text = mCustomer?.remarkName
            mTvCompanyName.text = mCustomer?.nameCompany
            mTvCompanyAddress.text = mCustomer?.address
            mTvCompanyName.text = mCustomer?.nameCompany
            mTvCompanyAddress.text = mCustomer?.address
            mTvLicenseNo1.text = mCustomer?.socialCode
            ImageLoaderUtil.display(mCustomer?.socialCodePicUrl, mImgLicense1, options)
            mTvLicenseNo2.text = mCustomer?.licensePesticideBusiness
            ImageLoaderUtil.display(mCustomer?.licensePesticideBusinessPicUrl, mImgLicense2, options)
        }
    }

    private fun setListener() {
        val ids = intArrayOf(
            R.id.btn_back, R.id.sub_account_info_add_ll_remark,
            R.id.sub_account_info_add_img_license_1, R.id.sub_account_info_add_img_license_2,
            R.id.sub_account_info_add_btn_add
        )
        // Every id listed must exist in this layout, since the result of findViewById is used
        // without a null check.
        for (i in ids.indices) {
            findViewById<View>(ids[i]).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        clickSound()
        // A null view gives a null vId, which matches no branch, so only the click sound plays.
        val vId = v?.id
        when {
            vId == R.id.btn_back -> finish()
            // The current remark text goes to the edit screen under "remark". The edited value
            // comes back through onActivityResult with the same request code.
            vId == R.id.sub_account_info_add_ll_remark -> switchActivityForResult(
                    ModifyRemarkActivity::class.java,
                    RequestCode.MODIFY_REMARK,
                    Bundle().apply { putString("remark", mTvRemark.text.toString()) })
            // Each license image opens in the mojito viewer with its own URL, and only when a
            // customer exists.
            vId == R.id.sub_account_info_add_img_license_1 -> mCustomer?.let { mImgLicense1.mojito(it.socialCodePicUrl.toString()) }
            vId == R.id.sub_account_info_add_img_license_2 -> mCustomer?.let { mImgLicense2.mojito(it.licensePesticideBusinessPicUrl.toString()) }
            // The signed-in user must have a company name, address, social code and pesticide
            // business license. If any is null or empty, TextUtils.isEmpty is true and the user is
            // pointed to the profile screen instead of being asked to confirm.
            vId == R.id.sub_account_info_add_btn_add -> if (TextUtils.isEmpty(F.mUser.nameCompany)
                || TextUtils.isEmpty(F.mUser.address)
                || TextUtils.isEmpty(F.mUser.socialCode)
                || TextUtils.isEmpty(F.mUser.licensePesticideBusiness)
            ) {
                showNoLicenseDialog()
            } else {
                showAddDialog()
            }
            else -> {
            }
        }
    }

    private fun showNoLicenseDialog() {
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("提示", "缺少公司主体信息，\n不能进行此操作？")
        dialog.setButtonTxt("取消", "去填写")
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            override fun onNewAlert2Right() {
                // The right button opens ProfileActivity so the missing company fields can be
                // filled in. The left button runs no action here.
                switchActivity(ProfileActivity::class.java, null)
            }

            override fun onNewAlert2Left() {
            }
        })
        // The dialog window is stretched to F.mDisplayWidth and centred. The same steps repeat in
        // each dialog below.
        val lp = dialog.window?.attributes
        lp?.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    private fun showAddDialog() {
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("提示", "确定添加为操作员？")
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            override fun onNewAlert2Right() {
                // Only this confirmation starts the request. The parameters for this api are added
                // in initParams, and the reply is handled in disposeResult.
                loadData(API.MEMBER_ADD_OPERATOR, true)
            }

            override fun onNewAlert2Left() {
            }
        })
        val lp = dialog.window?.attributes
        lp?.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    /**
     * Shown only when the add request fails with isOperatorLimit. The right button copies the
     * contact id shown in the message.
     */
    private fun showSubAccountLimitDialog() {
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("您的操作员账号添加数量已达上限", "请联系微信号demosupport升级权限")
        dialog.setButtonTxt("取消", "复制微信号")
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            override fun onNewAlert2Right() {
                copyText("demosupport")
            }

            override fun onNewAlert2Left() {
            }
        })
        val lp = dialog.window?.attributes
        lp?.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    private fun copyText(txt: String) {
        // Any exception from the clipboard service is caught and reported with a toast, so a
        // failed copy does not escape the dialog callback.
        try {
            val clip = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("Label", txt)
            clip.setPrimaryClip(mClipData)
            showToast("复制成功")
        } catch (e: Exception) {
            showToast("复制失败")
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit or a different request code leaves the remark unchanged, and a null
        // intent is skipped. A result with no "remark" extra sets the text to null, so the view
        // shows nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.MODIFY_REMARK && data != null) {
            mTvRemark.text = data.getStringExtra("remark")
        }
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.MEMBER_ADD_OPERATOR -> {
                param.addParam("pkUserSlave", mCustomer?.pkUser.toString())
                // The remark sent is whatever the view shows, so an edit returned from
                // ModifyRemarkActivity is included even though mCustomer is never updated. The
                // type value is fixed at 2 for this request.
                param.addParam("remarkName", mTvRemark.text)
                param.addParam("type", 2)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response counts as a failed request: an error toast shows and no api branch runs.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.MEMBER_ADD_OPERATOR -> {
                // Parsed into the generic Result, since only the success flag, the operator-limit
                // flag and msg are read.
                val r = fromJson(response, Result::class.java)
                if (r.isSuccess) {
                    // The event goes to the default EventBus before the hint appears, so any
                    // subscriber to SubAccountEvent learns of the new operator. The activity
                    // finishes only when the hint dialog's callback runs.
                    EventBus.getDefault().post(SubAccountEvent())
                    showHintDialog("添加操作员成功") {
                        finish()
                    }
                } else {
                    if (r.isOperatorLimit) {
                        showSubAccountLimitDialog()
                    } else {
                        showToast(r.msg)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Null until loadExtraData finds a "customer" extra. It is read by initView, the license
     * clicks and initParams.
     */
    private var mCustomer: Customer? = null

    private lateinit var mSvContent: ScrollView

    private lateinit var mImgAvatar: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvPhone: TextView
    /**
     * Holds the remark that is both shown and sent. It changes on return from
     * ModifyRemarkActivity.
     */
    private lateinit var mTvRemark: TextView
    private lateinit var mTvCompanyName: TextView
    private lateinit var mTvCompanyAddress: TextView
    private lateinit var mTvLicenseNo1: TextView
    private lateinit var mImgLicense1: ImageView
    private lateinit var mTvLicenseNo2: TextView
    private lateinit var mImgLicense2: ImageView


    /**
     * The avatar and license options share memory and disk caching and RGB_565 decoding, which
     * uses 2 bytes per pixel instead of 4 for ARGB_8888. They differ only in their placeholder
     * image.
     */
    private var optionsAvatar: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_default_avatar) //加载时显示的图片
        .showImageForEmptyUri(R.mipmap.img_default_avatar) //url为空时显示的图片
        .showImageOnFail(R.mipmap.img_default_avatar) //加载失败时显示的图片
        .cacheInMemory(true) //是否使用内存缓存
        .cacheOnDisc(true) //是否使用存储卡缓存
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build()
    private var options: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_default_photo) //加载时显示的图片
        .showImageForEmptyUri(R.mipmap.img_default_photo) //url为空时显示的图片
        .showImageOnFail(R.mipmap.img_default_photo) //加载失败时显示的图片
        .cacheInMemory(true) //是否使用内存缓存
        .cacheOnDisc(true) //是否使用存储卡缓存
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build()
}
