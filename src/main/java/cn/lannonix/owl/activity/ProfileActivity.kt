/*
 * Shows and edits the signed-in user's profile held in F.mUser, lists the accounts returned by the
 * MEMBER_MASTERS request, and offers logout. onResume refills every view from F.mUser and
 * refetches the account list each time the screen comes to the front. Tapping the avatar or a
 * license photo sets process and opens the upload menu. The chosen photo comes back through
 * onActivityResult, where only the avatar is cropped square, and then it is compressed. After the
 * upload, onFinishUpload stores the URL in mFileUrl and sends the matching modify request.
 * initParams adds mFileUrl to that request and disposeResult copies it into F.mUser on success, so
 * mFileUrl must keep the uploaded URL until the reply is handled.
 */
package cn.lannonix.owl.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lannonix.common.util.ImageLoaderUtil
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.common.view.crop.Crop
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.adapter.AccountAdapter
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.constants.RequestCode
import cn.lannonix.owl.dialog.NewAlert2Dialog
import cn.lannonix.owl.model.Customer
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.Result
import cn.lannonix.owl.result.ResultCustomerList
import com.nostra13.universalimageloader.core.DisplayImageOptions
import java.io.File

/**
 * 管理员
 */
class ProfileActivity : UploadPhotoBaseActivity(), View.OnClickListener, AccountAdapter.OnAccountActionListener {

    /**
     * Avatar images fall back to the default avatar while loading, for an empty URL and on
     * failure; RGB_565 drops alpha and uses half the memory per pixel of ARGB_8888.
     */
    private val optionsAvatar: DisplayImageOptions
    private val options: DisplayImageOptions

    init {
        optionsAvatar = DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.img_default_avatar)
                .showImageForEmptyUri(R.mipmap.img_default_avatar)
                .showImageOnFail(R.mipmap.img_default_avatar)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build()
        // License photos use the same caching and pixel format as the avatar, but fall back to the
        // empty-photo placeholder.
        options = DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.img_cert_photo_empty)
                .showImageForEmptyUri(R.mipmap.img_cert_photo_empty)
                .showImageOnFail(R.mipmap.img_cert_photo_empty)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build()
    }

    private lateinit var mImgAvatar: ImageView
    private lateinit var mTvUsername: TextView
    private lateinit var mTvPhone: TextView
    private lateinit var mTvCompanyName: TextView
    private lateinit var mTvCompanyAddress: TextView
    private lateinit var mImgLicense1: ImageView
    private lateinit var mTvLicenseNo1: TextView
    private lateinit var mImgLicense2: ImageView
    private lateinit var mTvLicenseNo2: TextView
    private lateinit var mLlParent: View

    private lateinit var mAccountAdapter: AccountAdapter
    /**
     * The same list instance is handed to mAccountAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private val mDataList = ArrayList<Customer>()

    override fun getLayoutResID(): Int {
        return R.layout.activity_profile
    }

    /**
     * initView must run before setListener, because setListener uses mAccountAdapter, which is
     * only assigned in initView.
     */
    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)  // 状态栏背景色
        StatusBarCompat.changeToLightStatusBar(this)    // 改变文字颜色
        mImgAvatar = findViewById(R.id.profile_img_avatar)
        mTvUsername = findViewById(R.id.profile_tv_username)
        mTvPhone = findViewById(R.id.profile_tv_phone)
        mTvCompanyName = findViewById(R.id.profile_tv_company_name)
        mTvCompanyAddress = findViewById(R.id.profile_tv_company_address)
        mImgLicense1 = findViewById(R.id.profile_img_license_1)
        mTvLicenseNo1 = findViewById(R.id.profile_tv_license_no_1)
        mImgLicense2 = findViewById(R.id.profile_img_license_2)
        mTvLicenseNo2 = findViewById(R.id.profile_tv_license_no_2)
        mLlParent = findViewById(R.id.profile_ll_parent)
        // The adapter reads mDataList directly, so changes to the list appear after
        // notifyDataSetChanged without building a new adapter.
        mAccountAdapter = AccountAdapter(this, mDataList)
        val rvParent = findViewById<RecyclerView>(R.id.profile_rv_parent)
        rvParent.layoutManager = LinearLayoutManager(this)
        (rvParent.itemAnimator as DefaultItemAnimator).setSupportsChangeAnimations(false)
        rvParent.adapter = mAccountAdapter
    }

    private fun setListener() {
        // Only these views are routed to onClick; a view not listed here never reaches its when
        // branch.
        val ids = intArrayOf(R.id.btn_back, R.id.profile_ll_avatar, R.id.profile_ll_username, R.id.profile_ll_company_name,
                R.id.profile_ll_company_address, R.id.profile_img_license_1, R.id.profile_tv_license_no_1,
                R.id.profile_img_license_2, R.id.profile_tv_license_no_2, R.id.profile_btn_logout)
        for (i in 0..ids.size - 1) {
            findViewById<View>(ids[i]).setOnClickListener(this)
        }
        // Account item taps arrive in onAccountDetail.
        mAccountAdapter.setOnAccountActionListener(this)
    }

    override fun onClick(v: View?) {
        clickSound()
        // If v is null the id is null, no branch matches, and only the click sound plays.
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.profile_ll_avatar -> {
                // process records which image the coming photo is for; onActivityResult,
                // addSelectPhoto and onFinishUpload all branch on it.
                process = PROCESS.UPLOAD_AVATAR
                showUploadMenuDialog()
            }
            R.id.profile_ll_username -> switchActivity(ModifyUsernameActivity::class.java, null)
            R.id.profile_ll_company_name -> switchActivity(ModifyCompanyNameActivity::class.java, null)
            R.id.profile_ll_company_address-> switchActivity(ModifyCompanyAddressActivity::class.java, null)
            R.id.profile_img_license_1 -> {
                process = PROCESS.UPLOAD_LICENSE_1
                showUploadMenuDialog()
            }
            R.id.profile_tv_license_no_1 -> switchActivity(ModifyLicense1Activity::class.java, null)
            R.id.profile_img_license_2 -> {
                process = PROCESS.UPLOAD_LICENSE_2
                showUploadMenuDialog()
            }
            R.id.profile_tv_license_no_2 -> switchActivity(ModifyLicense2Activity::class.java, null)
            R.id.profile_btn_logout -> showLogoutDialog()
        }
    }

    private fun showLogoutDialog() {
        val dialog = NewAlert2Dialog(this)
        dialog.setContent("提示", "确定退出登录？")
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            // Only the right button logs out; the reply is handled in the LOGOUT branch of
            // disposeResult, and the left button's callback does nothing here.
            override fun onNewAlert2Right() {
                loadData(API.LOGOUT, true)
            }

            override fun onNewAlert2Left() {

            }
        })
        val params = dialog.window?.attributes
        // The dialog window is stretched to the full display width and centred before it is shown.
        params?.width = F.mDisplayWidth // 屏幕宽度
        dialog.window?.attributes = params
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Values are reread from F.mUser on every resume, so edits saved by the Modify activities
        // show up when the user returns, with no result callback.
        mTvUsername?.text = F.mUser.getName()
        ImageLoaderUtil.display(F.mUser.avatarUrl, mImgAvatar, optionsAvatar)
        mTvPhone.text = F.mUser.phone
        mTvCompanyName.text = F.mUser.nameCompany
        mTvCompanyAddress.text = F.mUser.address
        val licenseNo1 = F.mUser.socialCode
        // TextUtils.isEmpty is true for null as well, so a missing license number shows as blank
        // text.
        mTvLicenseNo1.text = if (TextUtils.isEmpty(licenseNo1)) "" else licenseNo1
        ImageLoaderUtil.display(F.mUser.socialCodePicUrl, mImgLicense1, options)
        val licenseNo2 = F.mUser.licensePesticideBusiness
        mTvLicenseNo2.text = if (TextUtils.isEmpty(licenseNo2)) "" else licenseNo2
        ImageLoaderUtil.display(F.mUser.licensePesticideBusinessPicUrl, mImgLicense2, options)
        // The account list is fetched again on every resume, and the result replaces the list in
        // disposeResult.
        loadData(API.MEMBER_MASTERS, false)
    }

    /**
     * Starts as UPLOAD_AVATAR and is overwritten before each upload menu opens, so a result always
     * uses the last image tapped.
     */
    private var process = PROCESS.UPLOAD_AVATAR

    enum class PROCESS {//需要处理的流程
        UPLOAD_AVATAR,         // 上传头像
        UPLOAD_LICENSE_1,    // 上传第一张认证图片
        UPLOAD_LICENSE_2     // 上传第二张认证图片
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, and process keeps its last value.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.CAPTURE_PHOTO) { // 照相
                when (process) {
                    PROCESS.UPLOAD_AVATAR -> {
                        // The avatar is cropped first and compressed later in the REQUEST_CROP
                        // branch; license photos skip cropping and are compressed straight away.
                        val uri = Uri.fromFile(File(mCapturePhotoPath))
                        beginCrop(uri)
                    }
                    PROCESS.UPLOAD_LICENSE_1 -> compressPhoto(mCapturePhotoPath, 0, 1)
                    PROCESS.UPLOAD_LICENSE_2 -> compressPhoto(mCapturePhotoPath, 0, 1)
                }
            } else if (requestCode == RequestCode.SELECT_MEDIA) { // 选择图片
                addSelectPhoto(data!!)
            } else if (requestCode == Crop.REQUEST_CROP) {// 裁剪图片
                val path = Crop.getOutput(data).path
                // The cropped avatar goes through the same compressPhoto call as license photos,
                // and the upload then ends in onFinishUpload.
                compressPhoto(path ?: "", 0, 1)
            }
        }
    }

    private fun beginCrop(source: Uri) {
        // The time suffix gives each crop its own file in F.imageFolder, so an earlier crop is not
        // overwritten.
        val destination = Uri.fromFile(File(F.imageFolder, "cropped" + System.currentTimeMillis()))
        Crop.of(source, destination).asSquare().start(this)
    }

    /**
     * 选择图片回调
     */
    private fun addSelectPhoto(intent: Intent) {
        // Any other code, or a missing or empty path list, returns with nothing uploaded; from a
        // longer list only the first path is used.
        val code = intent.getIntExtra("select_photo_code", -1)
        if (code != 100)
            return
        val data = intent.getStringArrayListExtra("select_photo_path")      // 传回所选择照片的列表
        if (data == null || data.isEmpty())
            return
        when (process) {
            PROCESS.UPLOAD_AVATAR -> {
                val uri = Uri.fromFile(File(data[0]))
                beginCrop(uri)
            }
            PROCESS.UPLOAD_LICENSE_1 -> compressPhoto(data[0], 0, 1)
            PROCESS.UPLOAD_LICENSE_2 -> compressPhoto(data[0], 0, 1)
        }
    }

    private var mFileUrl = ""
    /**
     * 上传图片完成后处理
     */
    override fun onFinishUpload(fileUrl: String) {
        // initParams and disposeResult read this later for the request sent below, so it must
        // still hold this URL when the reply arrives.
        mFileUrl = fileUrl
        when (process) {
            PROCESS.UPLOAD_AVATAR -> loadData(API.MODIFY_USER_AVATAR, true)
            PROCESS.UPLOAD_LICENSE_1 -> loadData(API.MODIFY_USER_LICENSE_1, true)
            PROCESS.UPLOAD_LICENSE_2 -> loadData(API.MODIFY_USER_LICENSE_2, true)
        }
    }

    override fun onAccountDetail(position: Int) {
        clickSound()
        val bundle = Bundle()
        // position indexes mDataList, which matches the adapter's rows because both share the same
        // list.
        bundle.putParcelable("customer", mDataList[position])
        switchActivity(ParentAccountInfoActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        // The base parameters are added first; only the three modify requests get an extra field,
        // and each carries the URL kept in mFileUrl.
        super.initParams(param)
        when (param.api) {
            API.MODIFY_USER_AVATAR -> param.addParam("avatarUrl", mFileUrl)
            API.MODIFY_USER_LICENSE_1 -> param.addParam("socialCodePicUrl", mFileUrl)
            API.MODIFY_USER_LICENSE_2 -> param.addParam("licensePesticideBusinessPicUrl", mFileUrl)
        }
    }

    override fun disposeResult(api: API, response: String?) {
        super.disposeResult(api, response)
        // A null response gives the same error toast for every api, and nothing else changes.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.MODIFY_USER_AVATAR -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                // F.mUser is changed only after the server reports success; the image is then
                // redisplayed and F.updateUserInfo is called.
                F.mUser.avatarUrl = mFileUrl
                ImageLoaderUtil.display(F.mUser.avatarUrl, mImgAvatar, optionsAvatar)
                F.updateUserInfo()
            }
            API.MODIFY_USER_LICENSE_1 -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                F.mUser.socialCodePicUrl = mFileUrl
                ImageLoaderUtil.display(F.mUser.socialCodePicUrl, mImgLicense1, options)
                F.updateUserInfo()
            }
            API.MODIFY_USER_LICENSE_2 -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                F.mUser.licensePesticideBusinessPicUrl = mFileUrl
                ImageLoaderUtil.display(F.mUser.licensePesticideBusinessPicUrl, mImgLicense2, options)
                F.updateUserInfo()
            }
            API.MEMBER_MASTERS -> {
                val result = fromJson(response, ResultCustomerList::class.java)
                if (!result.isSuccess) {
                    // A failed account request is silent, unlike the other branches, and leaves
                    // the previous list on screen.
                    return
                }
                mDataList.clear()
                mDataList.addAll(result.data)
                mAccountAdapter.notifyDataSetChanged()
                // The parent section is hidden whenever the returned list is empty.
                mLlParent.visibility = if (mDataList.isEmpty()) View.GONE else View.VISIBLE
            }
            API.LOGOUT -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                // Local logout runs only after the server accepts the logout request; on failure
                // the message is shown and the user stays signed in.
                logout()
            }
        }
    }

    /**
     * 登出 开启LoginActivity
     */
    private fun logout() {
        F.logout(this)
        // Set on the launching intent, NEW_TASK with CLEAR_TASK removes the existing task, so Back
        // cannot return to this profile screen.
        switchActivity(LoginActivity::class.java, null, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
