/*
 * Shows one supplier's contact, company and license details, read from a parcelable in the
 * launching intent, and lets the user stop buying from that supplier. init must read the extra
 * before building the views, because initView fills every field from mISupplier. Tapping a license
 * image opens it in a mojito viewer. The exit button asks for confirmation and then calls loadData
 * with API.MEMBER_RELIEVE. initParams adds the supplier's type and key to that request, and
 * disposeResult handles its response, posting a SupplierEvent on EventBus when it succeeds.
 */
package cn.lannonix.owl.activity

import android.graphics.Bitmap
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
import cn.lannonix.owl.dialog.NewAlert2Dialog
import cn.lannonix.owl.model.ISupplier
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.Supplier
import cn.lannonix.owl.model.SupplierEvent
import cn.lannonix.owl.result.Result
import com.nostra13.universalimageloader.core.DisplayImageOptions
import de.greenrobot.event.EventBus
import net.mikaelzero.mojito.ext.mojito

class SupplierInfoActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mImgAvatar: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvPhone: TextView
    private lateinit var mTvCompanyName: TextView
    private lateinit var mTvCompanyAddress: TextView
    private lateinit var mTvLicenseNo1: TextView
    private lateinit var mImgLicense1: ImageView
    private lateinit var mTvLicenseNo2: TextView
    private lateinit var mImgLicense2: ImageView

    /**
     * Stays null when the intent has no extras or no "purchase_supplier" entry. In that case every
     * view keeps its layout default, the license taps do nothing, and the exit request sends the
     * text of a null key.
     */
    private var mISupplier: ISupplier? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_supplier_info
    }

    /**
     * The order matters: loadExtraData sets mISupplier, which initView reads, and the listeners
     * are attached only after the views exist.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle = intent.extras
        if (bundle != null) {
            mISupplier = bundle.getParcelable("purchase_supplier")
        }
    }

    /**
     * Property initializers run when the activity is constructed, so both option sets are ready
     * before init. The avatar shows its default image while loading, for an empty URI and on
     * failure. Both option sets cache in memory and on disc and decode as RGB_565, which uses two
     * bytes per pixel.
     */
    private val optionsAvatar = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_avatar)
            .showImageForEmptyUri(R.mipmap.img_default_avatar)
            .showImageOnFail(R.mipmap.img_default_avatar)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()
    /**
     * Same settings as the avatar options, but with the generic photo placeholder, used for the
     * two license images.
     */
    private val options = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_photo)
            .showImageForEmptyUri(R.mipmap.img_default_photo)
            .showImageOnFail(R.mipmap.img_default_photo)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mImgAvatar = findViewById(R.id.supplier_info_img_avatar)
        mTvName = findViewById(R.id.supplier_info_tv_name)
        mTvPhone = findViewById(R.id.supplier_info_tv_phone)
        mTvCompanyName = findViewById(R.id.supplier_info_tv_company_name)
        mTvCompanyAddress = findViewById(R.id.supplier_info_tv_company_address)
        mTvLicenseNo1 = findViewById(R.id.supplier_info_tv_license_no_1)
        mImgLicense1 = findViewById(R.id.supplier_info_img_license_1)
        mTvLicenseNo2 = findViewById(R.id.supplier_info_tv_license_no_2)
        mImgLicense2 = findViewById(R.id.supplier_info_img_license_2)
        mISupplier?.let {
            ImageLoaderUtil.display(it.supplierPhoto, mImgAvatar, optionsAvatar)
            mTvName.text = it.supplierContactName
            mTvPhone.text = it.supplierContactPhone
            mTvCompanyName.text = it.supplierName
            mTvCompanyAddress.text = it.supplierAddress
            // License numbers are written only when they are non-empty, so otherwise the layout's
            // own text stays. The images are loaded either way, and an empty URI falls back to the
            // placeholder.
            if (!it.supplierSocialCode.isNullOrEmpty())
                mTvLicenseNo1.text = it.supplierSocialCode
            ImageLoaderUtil.display(it.supplierSocialCodePicUrl, mImgLicense1, options)
            if (!it.supplierLicensePesticideBusiness.isNullOrEmpty())
                mTvLicenseNo2.text = it.supplierLicensePesticideBusiness
            ImageLoaderUtil.display(it.supplierLicensePesticideBusinessPicUrl, mImgLicense2, options)
        }
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back,
                R.id.supplier_info_img_license_1,
                R.id.supplier_info_img_license_2,
                R.id.supplier_info_btn_exit).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.btn_back -> finish()
            // Each license image opens its own URL, passed as a string template, in the mojito
            // viewer anchored on the tapped view.
            R.id.supplier_info_img_license_1 -> {
                mISupplier?.apply {
                    mImgLicense1.mojito("$supplierSocialCodePicUrl")
                }
            }
            R.id.supplier_info_img_license_2 -> {
                mISupplier?.apply {
                    mImgLicense2.mojito("$supplierLicensePesticideBusinessPicUrl")
                }
            }
            R.id.supplier_info_btn_exit -> showConfirmExitDialog()
        }
    }

    private fun showConfirmExitDialog() {
        val dialog = NewAlert2Dialog(this)
        // The second argument is the supplier name, which is null when no supplier was passed.
        dialog.setContent("以后不在该企业进货了", mISupplier?.supplierName)
        dialog.setOnNewAlert2Listener(object : NewAlert2Dialog.OnNewAlert2Listener {
            override fun onNewAlert2Right() {
                // Only the right button sends the request; the left button just closes the dialog
                // with no action.
                loadData(API.MEMBER_RELIEVE, true)
            }

            override fun onNewAlert2Left() {}
        })
        // The window attributes are read, their width is set from F.mDisplayWidth, and they are
        // assigned back so the window applies them.
        val p = dialog.window?.attributes
        p?.width = F.mDisplayWidth
        dialog.window?.attributes = p
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
        when (param.api) {
            API.MEMBER_RELIEVE -> {
                // type: 1 for a Supplier, 2 for any other supplier kind
                param.addParam("type", if (mISupplier is Supplier) 1 else 2)
                param.addParam("pkSubject", "${mISupplier?.pk}")
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response shows the generic request-error toast and returns before any per-API
        // handling.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.MEMBER_RELIEVE -> {
                val result = fromJson(response, Result::class.java)
                // On success, listeners subscribed to SupplierEvent are told first. The screen
                // then closes only through the hint dialog's callback. On failure, the server's
                // message is shown as a toast and the screen stays open.
                if (result.isSuccess) {
                    EventBus.getDefault().post(SupplierEvent())
                    showHintDialog("退出成功") {
                        finish()
                    }
                } else {
                    showToast(result.msg)
                }
            }
        }
    }
}
