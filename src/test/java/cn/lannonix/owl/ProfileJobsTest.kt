/*
 * Tests the profile screen and the screens it opens: the user's fields, the accounts they operate
 * for, photo uploads, field edits, the parent remark and unbind, and logout. Each check reads the
 * backend record directly through stored, or through signed calls, next to what the screen shows.
 * Screens started for a result are driven by hand: the test captures the intent from the shadow,
 * launches the target, and feeds its result back with receiveResult. Where ProfileActivity must
 * refresh, its controller is paused before the child screen and resumed after it.
 */
package cn.lannonix.owl

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cn.lannonix.common.view.crop.CropImageActivity
import cn.lannonix.owl.activity.LoginActivity
import cn.lannonix.owl.activity.ModifyCompanyAddressActivity
import cn.lannonix.owl.activity.ModifyCompanyNameActivity
import cn.lannonix.owl.activity.ModifyLicense1Activity
import cn.lannonix.owl.activity.ModifyLicense2Activity
import cn.lannonix.owl.activity.ModifyRemarkActivity
import cn.lannonix.owl.activity.ModifyUsernameActivity
import cn.lannonix.owl.activity.ParentAccountInfoActivity
import cn.lannonix.owl.activity.ProfileActivity
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.dialog.Hint2Dialog
import cn.lannonix.owl.result.ResultCustomerList
import cn.lannonix.owl.view.mediapicker.activity.MediaPickerActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class ProfileJobsTest : OwlTest() {
    /**
     * The same phone that login() uses by default, so stored() reads the logged-in user's record.
     */
    private val me = "13800138000"
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * One modify screen: its class, edit box and submit ids, the backend key it saves, the toast
     * it shows for empty input, and the profile TextView that displays the field.
     */
    private class Edit(val cls: Class<out Activity>, val et: Int, val submit: Int, val key: String, val empty: String, val shown: Int)


    /**
     * Returns null while the latest dialog is not a showing Hint2Dialog, so idleUntil keeps
     * waiting through other dialogs.
     */
    private fun hint() = (ShadowDialog.getLatestDialog() as? Hint2Dialog)?.takeIf { it.isShowing }
        ?.findViewById<TextView>(R.id.hint_message)?.text?.toString()

    private fun stored(key: String) = backend.user(me)!!.get(key).asString

    /**
     * The accounts that the logged-in user operates for, parsed from the masters endpoint.
     */
    private fun masters() = F.fromJson(call(API.MEMBER_MASTERS), ResultCustomerList::class.java).data

    /** 13900139000 (李娜) adds this user as her operator, then the user logs in. */
    private fun addMaster() {
        login("13900139000")
        // 1001 is the pkUser of me, so the other account adds this user as its operator; the raw
        // JSON must carry code 0.
        assertTrue(call(API.MEMBER_ADD_OPERATOR, "pkUserSlave" to 1001, "remarkName" to "王店长").contains("\"code\":0"))
        login(me)
    }

    /**
     * Lays the list out again on each call so that the RecyclerView creates its rows; childCount
     * counts only rows that were laid out.
     */
    private fun rows(p: Activity): RecyclerView = p.findViewById<RecyclerView>(R.id.profile_rv_parent).apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
    }


    private fun sizeAt(url: String): Pair<Int, Int> {
        // Downloads the uploaded image and decodes only its bounds, giving the pixel size without
        // building the bitmap.
        val b = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(b, 0, b.size, o)
        return o.outWidth to o.outHeight
    }

    /**
     * A drawable that isn't a bitmap, a non-square image, or one under 32 px all give false.
     */
    private fun showsSquarePhoto(v: ImageView) = ((v.drawable as? BitmapDrawable)?.bitmap)?.let { it.width == it.height && it.width >= 32 } == true

    @Test
    fun profileShowsUserAndTheAccountsOperatedFor() {
        addMaster()
        val p = launch(ProfileActivity::class.java)
        val ids = listOf(R.id.profile_tv_username, R.id.profile_tv_phone, R.id.profile_tv_company_name, R.id.profile_tv_company_address,
            R.id.profile_tv_license_no_1, R.id.profile_tv_license_no_2)
        assertEquals(listOf("王磊", me, "济南绿源农资经营部", "山东省济南市章丘区明水街道汇泉路19号", "92370181MA3D7Q8R9S", "农药经许（鲁）37018110023"),
            ids.map { text(p, it) })
        // The operated-for list loads after the screen, so the test waits for its single row.
        idleUntil { rows(p).childCount == 1 }
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.profile_ll_parent).visibility)
        assertEquals(listOf("李娜", "章丘丰收农资店"), texts(rows(p).getChildAt(0)))
    }

    @Test
    fun avatarTakenIsCroppedSquareUploadedAndShownAfterRestart() {
        login(me)
        // Granting the camera permission lets the take-picture choice go straight to the capture
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The controller is kept so the screen can be torn down later, as in a restart.
        val pc = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        val p = pc.get()
        click(p, R.id.profile_ll_avatar)
        press(R.id.upload_menu_btn_take_picture)
        val cap = shadowOf(p).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cap.intent.action)
        val out = cap.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes a 320x240 JPEG where the app told the camera to save, named by the last segment
        // of the output URI inside F.imageFolder.
        jpeg(File(F.imageFolder, out.lastPathSegment!!), 320, 240)
        // Null data matches a capture that saved to EXTRA_OUTPUT.
        shadowOf(p).receiveResult(cap.intent, Activity.RESULT_OK, null)
        // The app answers the capture by starting the crop screen for a result.
        val cropIntent = shadowOf(p).nextStartedActivityForResult.intent
        val crop = launch(CropImageActivity::class.java, cropIntent)
        click(crop, R.id.crop_btn_done)
        assertTrue(crop.isFinishing)
        shadowOf(p).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // The upload runs asynchronously, so the test allows up to 20 s.
        idleUntil(20000) { !F.mUser.avatarUrl.isNullOrEmpty() }
        val url = F.mUser.avatarUrl!!
        assertEquals(url, stored("avatarUrl"))
        // The crop is square on the shorter side: 320x240 becomes 240x240.
        assertEquals(240 to 240, sizeAt(url))
        pc.pause().stop().destroy()
        val domain = F.domain
        // Re-initialising F reloads the user from storage; the domain is set back afterwards
        // because OwlTest may point it at another port.
        F.init(app)
        F.domain = domain
        F.h5Domain = domain
        // The avatar URL survives the restart.
        assertEquals(url, F.mUser.avatarUrl)
        val again = launch(ProfileActivity::class.java)
        idleUntil { showsSquarePhoto(again.findViewById(R.id.profile_img_avatar)) }
    }

    @Test
    fun licencePhotoPickedIsUploadedUncroppedUnderItsOwnKey() {
        login(me)
        // Storage permissions let the gallery choice open the picker without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val p = launch(ProfileActivity::class.java)
        click(p, R.id.profile_img_license_2)
        press(R.id.upload_menu_btn_from_gallery)
        val pick = shadowOf(p).nextStartedActivityForResult
        assertEquals(MediaPickerActivity::class.java.name, pick.intent.component?.className)
        val f = File(F.imageFolder, "picked.jpg").also { jpeg(it, 320, 240) }
        // Hands back select_photo_code 100 and the picked file's path as the gallery result.
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("select_photo_code", 100).putStringArrayListExtra("select_photo_path", arrayListOf(f.path)))
        idleUntil(20000) { !F.mUser.licensePesticideBusinessPicUrl.isNullOrEmpty() }
        val url = F.mUser.licensePesticideBusinessPicUrl!!
        // Only the licence key gets the URL; the other two photo keys stay empty.
        assertEquals(listOf(url, "", ""), listOf("licensePesticideBusinessPicUrl", "socialCodePicUrl", "avatarUrl").map { stored(it) })
        // The licence photo keeps its 320x240 size, with no crop.
        assertEquals(320 to 240, sizeAt(url))
    }

    @Test
    fun nameEditedFromProfileIsSavedAndShown() {
        login(me)
        val pc = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        val p = pc.get()
        click(p, R.id.profile_ll_username)
        // Pausing now lets the later resume refresh the profile.
        pc.pause()
        val m = next(p, ModifyUsernameActivity::class.java)
        val et = m.findViewById<EditText>(R.id.modify_username_et_username)
        assertEquals("王磊", et.text.toString())
        et.setText("王小磊")
        click(m, R.id.modify_username_btn_submit)
        idleUntil { hint() == "修改成功" }
        press(R.id.hint_btn_confirm)
        assertTrue(m.isFinishing)
        // On resume the profile shows the new name.
        pc.resume()
        assertEquals("王小磊", text(p, R.id.profile_tv_username))
        assertEquals("王小磊", stored("nameUser"))
    }

    @Test
    fun eachModifyScreenSavesItsOwnFieldAndRefusesEmpty() {
        login(me)
        // The two licence screens use the username screen's view ids.
        val edits = listOf(
            Edit(ModifyUsernameActivity::class.java, R.id.modify_username_et_username, R.id.modify_username_btn_submit, "nameUser", "请输入用户名", R.id.profile_tv_username),
            Edit(ModifyCompanyNameActivity::class.java, R.id.modify_company_name_et_name, R.id.modify_company_name_btn_submit, "nameCompany", "请输入公司名称", R.id.profile_tv_company_name),
            Edit(ModifyCompanyAddressActivity::class.java, R.id.modify_company_address_et_address, R.id.modify_company_address_btn_submit, "address", "请输入注册地址", R.id.profile_tv_company_address),
            Edit(ModifyLicense1Activity::class.java, R.id.modify_username_et_username, R.id.modify_username_btn_submit, "socialCode", "请输入营业执照统一社会信用代码", R.id.profile_tv_license_no_1),
            Edit(ModifyLicense2Activity::class.java, R.id.modify_username_et_username, R.id.modify_username_btn_submit, "licensePesticideBusiness", "请输入农药经营许可证号", R.id.profile_tv_license_no_2))
        for (e in edits) {
            val a = launch(e.cls)
            val et = a.findViewById<EditText>(e.et)
            // The key is the failure message, and each box opens with the value stored in the
            // backend.
            assertEquals(e.key, stored(e.key), et.text.toString())
            et.setText("")
            click(a, e.submit)
            // Empty input is refused with the screen's own toast, and the screen stays open.
            assertEquals(e.empty, toast())
            assertFalse(a.isFinishing)
            et.setText("新" + e.key)
            click(a, e.submit)
            idleUntil { hint() == "修改成功" }
            press(R.id.hint_btn_confirm)
            assertTrue(e.key, a.isFinishing)
        }
        val p = launch(ProfileActivity::class.java)
        // Each new value is both stored in the backend and shown on a fresh profile.
        for (e in edits) assertEquals(listOf("新" + e.key, "新" + e.key), listOf(stored(e.key), text(p, e.shown)))
    }

    @Test
    fun parentAccountRemarkChangedThenLeft() {
        addMaster()
        val pc = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        val p = pc.get()
        idleUntil { rows(p).childCount == 1 }
        rows(p).getChildAt(0).performClick()
        idle()
        pc.pause()
        val info = next(p, ParentAccountInfoActivity::class.java)
        // The remark here starts empty even though addMaster sent a remark name, so it is kept
        // apart from the one given when adding.
        assertEquals(listOf("李娜", "13900139000", "", "章丘丰收农资店", "92370181MA3E1T2U3V"),
            listOf(R.id.parent_account_info_tv_name, R.id.parent_account_info_tv_phone, R.id.parent_account_info_tv_remark,
                R.id.parent_account_info_tv_company_name, R.id.parent_account_info_tv_license_no_1).map { text(info, it) })
        click(info, R.id.parent_account_info_ll_remark)
        val ri = shadowOf(info).nextStartedActivityForResult.intent
        val m = launch(ModifyRemarkActivity::class.java, ri)
        val et = m.findViewById<EditText>(R.id.modify_remark_et_remark)
        // Submitting an empty remark is refused with a toast.
        click(m, R.id.modify_remark_btn_submit)
        assertEquals("请输入备注", toast())
        assertFalse(m.isFinishing)
        et.setText("李姐")
        click(m, R.id.modify_remark_btn_submit)
        assertTrue(m.isFinishing)
        shadowOf(info).receiveResult(ri, shadowOf(m).resultCode, shadowOf(m).resultIntent)
        assertEquals("李姐", text(info, R.id.parent_account_info_tv_remark))
        idleUntil { masters().single().remarkName == "李姐" }
        click(info, R.id.parent_account_info_btn_unbind)
        press(R.id.new_alert_2_btn_right)
        idleUntil { hint() == "解绑成功" }
        press(R.id.hint_btn_confirm)
        assertTrue(info.isFinishing)
        // After the unbind, the user operates for no account.
        assertTrue(masters().isEmpty())
        pc.resume()
        // On resume the profile hides the parent section.
        idleUntil { p.findViewById<View>(R.id.profile_ll_parent).visibility == View.GONE }
    }

    @Test
    fun logoutFromProfileEndsTheSession() {
        login(me)
        // The token is kept to test it after logout.
        val token = F.mUser.token
        val p = launch(ProfileActivity::class.java)
        click(p, R.id.profile_btn_logout)
        press(R.id.new_alert_2_btn_right)
        idleUntil { !F.isLogin() }
        val login = shadowOf(p).peekNextStartedActivity()
        // Login opens with FLAG_ACTIVITY_CLEAR_TASK, so no screen of the session stays behind it.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        next(p, LoginActivity::class.java)
        // The saved user info no longer holds the token.
        assertFalse(F.getString("sp_user_info", "")!!.contains(token))
        F.mUser.token = token
        F.mUser.isLogin = true
        // Putting the old token back to sign a call gets code 103, so the backend no longer
        // accepts it.
        assertTrue(call(API.USER_INFO).contains("\"code\":103"))
    }
}
