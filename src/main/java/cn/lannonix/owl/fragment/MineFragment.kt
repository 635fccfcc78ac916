/*
 * Profile ("mine") screen that shows the current user's avatar and name and leads to the profile,
 * customer, operator, supplier and settings screens. init binds the views, fills them from the
 * cached user in F.mUser, then wires the nine clickable rows. Each resume and each RoleSwitchEvent
 * requests API.USER_INFO, and disposeResult stores the returned user in F.mUser and redraws. The
 * saved preference role_select_pos picks which of two row groups is shown: 0 means the user's own
 * role, and any other value means another role.
 */
package cn.lannonix.owl.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.lannonix.common.util.ImageLoaderUtil
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.activity.CustomerActivity
import cn.lannonix.owl.activity.ProfileActivity
import cn.lannonix.owl.activity.SettingsActivity
import cn.lannonix.owl.activity.SubAccountActivity
import cn.lannonix.owl.activity.SupplierActivity
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.RoleSwitchEvent
import cn.lannonix.owl.result.ResultUserInfo

import com.nostra13.universalimageloader.core.DisplayImageOptions

import de.greenrobot.event.EventBus

/**
 * 我的页面
 */
class MineFragment : DataLoadFragment(), View.OnClickListener {
    private lateinit var mImgAvatar: ImageView
    private lateinit var mTvUsername: TextView
    private lateinit var mLlRoleOwn: View
    private lateinit var mLlRoleOther: View
    /**
     * Avatar display options: the default avatar is shown while loading, for an empty URL and on
     * failure. Images are cached in memory and on disk and decoded as RGB_565.
     */
    private var options = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_avatar)
            .showImageForEmptyUri(R.mipmap.img_default_avatar)
            .showImageOnFail(R.mipmap.img_default_avatar)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build()

    override fun getLayoutResID(): Int = R.layout.fragment_mine

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mImgAvatar = findViewById(R.id.mine_img_avatar)
        mTvUsername = findViewById(R.id.mine_tv_username)
        mLlRoleOwn = findViewById(R.id.mine_ll_role_own)
        mLlRoleOther = findViewById(R.id.mine_ll_role_other)
        updateUserInfo()
    }

    private fun setListener() {
        val ids = intArrayOf(
                R.id.mine_ll_avatar, R.id.mine_ll_profile, R.id.mine_ll_customers,
                R.id.mine_ll_customers_other, R.id.mine_ll_operators, R.id.mine_ll_suppliers,
                R.id.mine_ll_suppliers_other, R.id.mine_ll_settings, R.id.mine_ll_settings_other
        )
        // The range 0..8 matches the nine ids above, so adding an id means widening the range.
        for (i in 0..8) findViewById<View>(ids[i]).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        clickSound()
        when (v?.id) {
            R.id.mine_ll_avatar, R.id.mine_ll_profile -> {
                // The profile screen opens only for role 0; for other roles the click just plays
                // the sound.
                val role = getInt("role_select_pos", 0)
                if (role == 0) switchActivity(ProfileActivity::class.java, null)
            }
            R.id.mine_ll_customers, R.id.mine_ll_customers_other -> switchActivity(CustomerActivity::class.java, null)
            R.id.mine_ll_operators -> switchActivity(SubAccountActivity::class.java, null)
            R.id.mine_ll_suppliers, R.id.mine_ll_suppliers_other -> switchActivity(SupplierActivity::class.java, null)
            R.id.mine_ll_settings, R.id.mine_ll_settings_other -> switchActivity(SettingsActivity::class.java, null)
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadData(API.USER_INFO, false)
    }

    /**
     * USER_INFO needs no request parameters.
     */
    override fun initParams(param: MParam) {
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is treated as a failed request and only shows the error toast.
        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.USER_INFO -> {
                val result = fromJson(response, ResultUserInfo::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                val userInfo = result.data
                if (userInfo != null) {
                    F.mUser.setUserInfo(userInfo)
                    // The global F.updateUserInfo() is called only when the own role is selected,
                    // but the local views are refreshed either way.
                    val role = getInt("role_select_pos", 0)
                    if (role == 0) F.updateUserInfo()
                    updateUserInfo()
                }
            }
        }
    }

    private fun updateUserInfo() {
        val url = F.mUser.avatarUrl
        ImageLoaderUtil.display(url, mImgAvatar, options)
        mTvUsername.text = F.mUser.getName()
        // Exactly one of the two row groups is visible at a time.
        mLlRoleOwn.visibility = if (getInt("role_select_pos", 0) == 0) View.VISIBLE else View.GONE
        mLlRoleOther.visibility = if (getInt("role_select_pos", 0) == 0) View.GONE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregister in onDestroy, so events reach the fragment
        // for its whole lifetime, not only while it is resumed.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls this on the main thread when the role changes. It reloads the user info so
     * the views and row groups follow the new role.
     */
    fun onEventMainThread(event: RoleSwitchEvent) {
        loadData(API.USER_INFO, false)
    }
}
