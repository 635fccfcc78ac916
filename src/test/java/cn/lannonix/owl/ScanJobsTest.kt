/*
 * Robolectric tests cover the scanning screens: receiving codes, confirming receipts with a photo
 * and location, viewing a code's trace and adding a customer from a user card. A scan is simulated
 * by encoding text as a 400 px QR bitmap and passing it to the screen's ScannerView.decodeFrame.
 * Location comes from fixes injected through the shadow LocationManager. receiver, accept and
 * confirmOf chain into a ready ScanConfirmActivity. After submitting, tests read the server's
 * receipt list to check what was sent.
 */
package cn.lannonix.owl

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cn.lannonix.common.view.crop.CropImageActivity
import cn.lannonix.owl.activity.CustomerInfoAddActivity
import cn.lannonix.owl.activity.ScanAddCustomerActivity
import cn.lannonix.owl.activity.ScanConfirmActivity
import cn.lannonix.owl.activity.ScanReceiveActivity
import cn.lannonix.owl.activity.ScanViewActivity
import cn.lannonix.owl.activity.TraceInfoActivity
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.ScanConfirm
import cn.lannonix.owl.result.ResultSupplierList
import cn.lannonix.owl.view.mediapicker.activity.MediaPickerActivity
import com.google.gson.JsonParser
import com.mylhyl.zxing.scanner.ScannerView
import com.mylhyl.zxing.scanner.encode.QREncode
import com.zhy.http.okhttp.OkHttpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class ScanJobsTest : OwlTest() {
    private val me = "13800138000"
    private val other = "13900139000"
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val lm get() = shadowOf(app.getSystemService(LocationManager::class.java))
    private val cnt = R.id.scan_receive_tv_total_cnt
    private val banner = R.id.scan_receive_tv_scanned_error


    /**
     * QR payload for code, as returned by backend.qrText. Some tests also scan raw text to show
     * that it is treated differently.
     */
    private fun qr(code: String) = backend.qrText(code)

    /** Shows a frame holding the QR code [text] to the scanner [id] of [a], once its preview has restarted. */
    private fun scan(a: Activity, id: Int, text: String) {
        idle(2000)
        // The bitmap goes to the scanner's frame decoder directly, with no camera involved.
        a.findViewById<ScannerView>(id).decodeFrame(QREncode.Builder(app).setContents(text).setSize(400).build().encodeAsBitmap())
        idle()
    }

    /** Waits until the app's requests are answered and the answers handled. */
    private fun settle() {
        val d = OkHttpUtils.getInstance().okHttpClient.dispatcher()
        // Counting queued as well as running calls means a request still waiting for a thread
        // keeps the wait going.
        idleUntil { d.runningCallsCount() + d.queuedCallsCount() == 0 }
        // The extra idle runs callbacks posted after the last call ended.
        idle()
    }

    private fun receiver(): ScanReceiveActivity {
        login(me)
        // The camera permission is granted before launch so the scanner screen can start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        return launch(ScanReceiveActivity::class.java)
    }

    private fun accept(r: Activity, code: String) {
        // The counter expected after acceptance: "2" becomes "3". A refused code never produces
        // that text.
        val n = (text(r, cnt).toInt() + 1).toString()
        scan(r, R.id.scan_receive_scanner_view, qr(code))
        idleUntil { text(r, cnt) == n }
    }

    private fun confirmOf(vararg codes: String): Pair<ScanReceiveActivity, ScanConfirmActivity> {
        val r = receiver()
        codes.forEach { accept(r, it) }
        // All lookups must be answered before ending, or the confirm screen could open with groups
        // missing.
        settle()
        click(r, R.id.scan_receive_btn_end)
        return r to next(r, ScanConfirmActivity::class.java).also { idle(200) }
    }

    private fun rows(a: Activity, id: Int = R.id.scan_confirm_rv_data): RecyclerView = a.findViewById<RecyclerView>(id).apply {
        // Measures and lays out at 480x2400 so rows exist without an attached window.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 2400)
    }

    /**
     * null when row i is not laid out, otherwise the texts of ids in order.
     */
    private fun row(a: Activity, i: Int, vararg ids: Int) = rows(a).getChildAt(i)?.let { v -> ids.map { v.findViewById<TextView>(it).text.toString() } }

    private fun camera(c: Activity, i: Int) {
        rows(c).getChildAt(i).findViewById<View>(R.id.item_scan_confirm_btn_camera).performClick()
        idle()
    }

    /**
     * null when no dialog exists or the latest one is no longer showing.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun allowLocation() =
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun gps(lat: Double, lng: Double) {
        // Turns on location and GPS, then injects a 5 m fix stamped with the current wall clock
        // and elapsed time.
        lm.setLocationEnabled(true)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** Waits for the location service's answer (only the screen holds it until submit). */
    private fun awaitAddress(c: ScanConfirmActivity) =
        idleUntil { ScanConfirmActivity::class.java.getDeclaredField("mScanAddress").apply { isAccessible = true }.get(c) != "" }


    /** Crops in CropImageActivity the photo [c] asks to crop, then waits until the compressed photo is uploaded. */
    private fun cropAndUpload(c: Activity) {
        val ci = shadowOf(c).nextStartedActivityForResult.intent
        val crop = launch(CropImageActivity::class.java, ci)
        click(crop, R.id.crop_btn_done)
        shadowOf(c).receiveResult(ci, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // Allows up to 20 s for the dialog shown during the upload to close.
        idleUntil(20000) { dialog() == null }
    }

    private fun submit(c: Activity) {
        click(c, R.id.scan_confirm_btn_submit)
        // Two dialogs follow in order: the confirm prompt, answered with its right button, then
        // the success hint. Pressing the hint closes the screen.
        assertTrue(dialogText().contains("确认收货并提交？"))
        press(R.id.new_alert_2_btn_right)
        idleUntil { dialogText().contains("扫码收货成功") }
        press(R.id.hint_btn_confirm)
        assertTrue(c.isFinishing)
    }

    /**
     * Sorted by orderNo so the checks do not depend on the server's order.
     */
    private fun receipts() = JsonParser.parseString(call(API.SCAN_CONFIRM_LIST)).asJsonObject["data"].asJsonObject["list"].asJsonArray
        .map { it.asJsonObject }.sortedBy { it["orderNo"].asString }

    /**
     * Sends plain maps instead of ScanConfirm, with no scanAddress.
     */
    private fun received(vararg codes: String) = call(API.SCAN_CONFIRM, "KEY" to listOf(mapOf("codes" to codes.toList())))

    @Test
    fun scanToReceiveCountsCodesByOrderAndEndOpensConfirm() {
        val r = receiver()
        // 10101001 and 10101002 share an order, so 3 codes make two rows with counts 2 and 1.
        listOf("10101001", "10203001", "10101002").forEach { accept(r, it) }
        click(r, R.id.scan_receive_btn_end)
        val c = next(r, ScanConfirmActivity::class.java)
        assertEquals("[已扫3件]  再扫一扫", text(c, R.id.scan_confirm_btn_rescan))
        idleUntil { rows(c).childCount == 2 }
        assertEquals(listOf(listOf("入库编号：DD20240110001", "2"), listOf("入库编号：DD20240112001", "1")),
            (0..1).map { row(c, it, R.id.item_scan_confirm_tv_in_no, R.id.item_scan_confirm_tv_goods_cnt) })
    }

    @Test
    fun receiveShowsWhyACodeIsRefusedTogglesLightAndEndWithoutCodesCloses() {
        login(other)
        // other receives 10304001 first, so it belongs to another account. me then receives
        // 10101001, so scanning it again is a duplicate.
        received("10304001")
        val r = receiver()
        received("10101001")
        // A second receive screen with no scans closes when ended.
        val empty = launch(ScanReceiveActivity::class.java)
        click(empty, R.id.scan_receive_btn_end)
        assertTrue(empty.isFinishing)
        val light = r.findViewById<ImageView>(R.id.scan_receive_img_light_toggle)
        click(r, R.id.scan_receive_img_light_toggle)
        assertEquals(R.mipmap.img_light_on, shadowOf(light.drawable).createdFromResId)
        click(r, R.id.scan_receive_img_light_toggle)
        assertEquals(R.mipmap.img_light_off, shadowOf(light.drawable).createdFromResId)
        // Each refused code must show its reason in the banner and leave the counter at "0".
        for ((text, msg) in listOf(qr("19999999") to "无效的溯源码", qr("10304001") to "该商品已被其他企业收货，您无法收货",
                qr("10101001") to "该商品已收货，请勿重复扫码")) {
            scan(r, R.id.scan_receive_scanner_view, text)
            idleUntil { text(r, banner) == msg }
            assertEquals(View.VISIBLE, r.findViewById<View>(banner).visibility)
        }
        assertEquals("0", text(r, cnt))
        accept(r, "10101002")
        // Scanning an already accepted code is reported at once as a repeated scan, with no wait.
        scan(r, R.id.scan_receive_scanner_view, qr("10101002"))
        assertEquals("重复扫码", text(r, banner))
        // Raw text that is not a QR payload, once its request settles, must change neither the
        // count nor the banner.
        scan(r, R.id.scan_receive_scanner_view, "10101002")
        settle()
        assertEquals("1" to "重复扫码", text(r, cnt) to text(r, banner))
    }

    @Test
    fun confirmReceiptSendsTheGroupWithPhotoAndPlace() {
        allowLocation()
        // A fix is injected before confirming so the address can be resolved without a dialog.
        gps(36.68, 117.02)
        val (r, c) = confirmOf("10101001")
        val ids = intArrayOf(R.id.item_scan_confirm_tv_enterprise, R.id.item_scan_confirm_tv_in_no, R.id.item_scan_confirm_tv_goods_name,
            R.id.item_scan_confirm_tv_scientific_name, R.id.item_scan_confirm_tv_specifications, R.id.item_scan_confirm_tv_goods_cnt)
        idleUntil { row(c, 0, R.id.item_scan_confirm_tv_goods_name)?.first()?.isNotEmpty() == true }
        assertEquals(listOf("进货企业 | 山东绿丰农化有限公司", "入库编号：DD20240110001", "10%吡虫啉可湿性粉剂", "Imidacloprid", "100克/袋", "1"), row(c, 0, *ids))
        camera(c, 0)
        press(R.id.upload_menu_btn_take_picture)
        val cap = shadowOf(c).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cap.action)
        jpeg(File(F.imageFolder, cap.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!))
        shadowOf(c).receiveResult(cap, Activity.RESULT_OK, null)
        cropAndUpload(c)
        awaitAddress(c)
        submit(c)
        assertTrue(r.isFinishing)
        val got = receipts().single()
        // scanAddress is sent as "lat,lng" built from the injected fix.
        assertEquals(listOf("DD20240110001", "1", "36.68,117.02"), listOf("orderNo", "cntCode", "scanAddress").map { got[it].asString })
        assertTrue(got["scenePhotoUrl"].asString.startsWith(F.domain + "/owl/oss/files/"))
    }

    @Test
    fun confirmRowsScrolledIntoViewShowOnlyTheirOwnSupplierAndGoods() {
        login(me)
        // even groups come from a supplier with known goods, odd ones from neither (an upstream user not among the suppliers)
        val groups = (0 until 12).map { ScanConfirm(if (it % 2 == 0) 1 else 0, if (it % 2 == 0) 101 else 999, 0, "DD$it", codes = mutableListOf("c$it")) }
        val orgs = F.fromJson(call(API.SUPPLIERS), ResultSupplierList::class.java).data!!.orgs
        // Opens the confirm screen directly with the groups and supplier list as parcelable
        // extras, without scanning.
        val c = launch(ScanConfirmActivity::class.java, Intent(app, ScanConfirmActivity::class.java)
            .putParcelableArrayListExtra("pk_goods_list", ArrayList(groups)).putParcelableArrayListExtra("supplier_list", ArrayList(orgs)))
        val rv = c.findViewById<RecyclerView>(R.id.scan_confirm_rv_data)
        await { lay(rv, 300).getChildAt(0)?.let { texts(it).contains("10%吡虫啉可湿性粉剂") } == true }
        val ids = intArrayOf(R.id.item_scan_confirm_tv_enterprise, R.id.item_scan_confirm_tv_goods_name, R.id.item_scan_confirm_tv_specifications)
        // Scrolls 100 px per step and checks every visible row. As rows are rebound, an odd row
        // must show empty texts rather than ones left from an even row.
        while (rv.canScrollVertically(1)) {
            rv.scrollBy(0, 100)
            for (v in (0 until lay(rv, 300).childCount).map { rv.getChildAt(it) }) {
                val even = rv.getChildAdapterPosition(v) % 2 == 0
                assertEquals(if (even) listOf("进货企业 | 山东绿丰农化有限公司", "10%吡虫啉可湿性粉剂", "100克/袋") else listOf("", "", ""),
                    ids.map { v.findViewById<TextView>(it).text.toString() })
            }
        }
        // The loop ends at the bottom, where the last laid-out row is position 11.
        assertEquals(11, rv.getChildAdapterPosition(rv.getChildAt(rv.childCount - 1)))
    }

    @Test
    fun confirmWithoutLocationAsksForItThenForTheService() {
        val (r, first) = confirmOf("10101001")
        val need = "为了提交数据的准确性，\n需要获取您当前的地理位置"
        assertTrue(dialogText().contains(need))
        // Declining the location request closes the confirm screen. Ending again opens a new one
        // that asks again.
        press(R.id.new_alert_2_btn_left)
        assertTrue(first.isFinishing)
        click(r, R.id.scan_receive_btn_end)
        val c = next(r, ScanConfirmActivity::class.java)
        assertTrue(dialogText().contains(need))
        allowLocation()
        // Permission is granted but both providers are off, so the next step asks for the location
        // service.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        press(R.id.new_alert_2_btn_right)
        assertTrue(dialogText().contains("需要开启定位服务"))
        press(R.id.new_alert_2_btn_right)
        val settings = shadowOf(c).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.action)
        // The fix is injected before the settings result returns, so the resumed screen finds a
        // location.
        gps(36.66, 117.12)
        shadowOf(c).receiveResult(settings, Activity.RESULT_OK, null)
        awaitAddress(c)
        submit(c)
        assertEquals("36.66,117.12", receipts().single()["scanAddress"].asString)
    }

    @Test
    fun photoPickedForOneGroupGoesWithThatGroupOnly() {
        allowLocation()
        gps(36.68, 117.02)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Two groups are confirmed, and a gallery photo is attached only to row 1.
        val (_, c) = confirmOf("10101001", "10203001")
        idleUntil { rows(c).childCount == 2 }
        camera(c, 1)
        press(R.id.upload_menu_btn_from_gallery)
        val pick = shadowOf(c).nextStartedActivityForResult.intent
        assertEquals(MediaPickerActivity::class.java.name, pick.component?.className)
        val f = File(F.imageFolder, "picked.jpg").also { jpeg(it) }
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK,
            Intent().putExtra("select_photo_code", 100).putStringArrayListExtra("select_photo_path", arrayListOf(f.path)))
        cropAndUpload(c)
        awaitAddress(c)
        submit(c)
        // Sorted by order, only the second group carries a scene photo URL.
        assertEquals(listOf("DD20240110001" to false, "DD20240112001" to true),
            receipts().map { it["orderNo"].asString to it["scenePhotoUrl"].asString.isNotEmpty() })
    }

    @Test
    fun scanToViewOpensTheTraceOfTheCode() {
        login(me)
        // The receipt carries an address, so the trace chain shows it.
        call(API.SCAN_CONFIRM, "KEY" to listOf(mapOf("codes" to listOf("10203002"), "scanAddress" to "历城仓库")))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val v = launch(ScanViewActivity::class.java)
        scan(v, R.id.scan_view_scanner_view, qr("10203002"))
        idleUntil { shadowOf(v).peekNextStartedActivity() != null }
        val t = next(v, TraceInfoActivity::class.java)
        assertEquals(listOf("1.8%阿维菌素乳油", "10203002"), listOf(text(t, R.id.trace_info_tv_name_goods), text(t, R.id.trace_info_tv_code)))
        val chain = rows(t, R.id.trace_info_rv_chain)
        assertEquals(1, chain.childCount)
        assertTrue(texts(chain.getChildAt(0)).containsAll(listOf("济南绿源农资经营部", "历城仓库")))
    }

    @Test
    fun scanningACardOpensTheUserToAddAsCustomer() {
        login(me)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val s = launch(ScanAddCustomerActivity::class.java)
        scan(s, R.id.scan_add_customer_scanner_view, "owl://userCard=$other")
        idleUntil { shadowOf(s).peekNextStartedActivity() != null }
        val i = next(s, CustomerInfoAddActivity::class.java)
        assertEquals(listOf("李娜", other, "章丘丰收农资店"),
            listOf(R.id.customer_info_add_tv_name, R.id.customer_info_add_tv_phone, R.id.customer_info_add_tv_company_name).map { text(i, it) })
    }

    @Test
    fun scannersRefuseUnknownCodesAndCardsOfNobody() {
        login(me)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val v = launch(ScanViewActivity::class.java)
        scan(v, R.id.scan_view_scanner_view, qr("19999999"))
        idleUntil { toast() == "未查询到该溯源码信息" }
        assertNull(shadowOf(v).nextStartedActivity)
        val s = launch(ScanAddCustomerActivity::class.java)
        // Each bad card shows its own toast: a goods QR, a number with no user, and one's own
        // card.
        for ((card, msg) in listOf(qr("10101001") to "无效二维码", "owl://userCard=13700000000" to "未搜索到相关用户", "owl://userCard=$me" to "不能添加自己")) {
            scan(s, R.id.scan_add_customer_scanner_view, card)
            idleUntil { toast() == msg }
        }
        // Settling lets any late reply run, so the null check also covers a start that happens
        // after the toast.
        settle()
        assertNull(shadowOf(s).nextStartedActivity)
    }
}
