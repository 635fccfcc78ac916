/*
 * Robolectric tests cover the receipts list in MainActivity and the screens it opens. Each test
 * seeds server data through API calls, switching login between accounts where several take part,
 * then launches an activity and checks its views. Request helpers (receive, addCustomer, listed)
 * act on the server and assert the reply, while view helpers lay out lists, read row texts and
 * click. Most checks wait for an adapter count to reach an exact number before reading rows, since
 * the lists fill asynchronously. The tests cover refresh and paging, filters, role switching,
 * scene photos, recursive receipt detail with cancel, QR codes and the trace page with its share
 * image.
 */
package cn.lannonix.owl

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Application
import android.app.Dialog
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
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cn.lannonix.common.view.cptr.PtrFrameLayout
import cn.lannonix.common.view.crop.CropImageActivity
import cn.lannonix.owl.activity.GoodsDetailActivity
import cn.lannonix.owl.activity.MainActivity
import cn.lannonix.owl.activity.ScanStatisticsActivity
import cn.lannonix.owl.activity.SelectSupplierActivity
import cn.lannonix.owl.activity.TraceInfoActivity
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.ScanConfirm
import cn.lannonix.owl.result.ResultGoodsList
import cn.lannonix.owl.view.FilterDatePicker
import cn.lannonix.owl.view.mediapicker.activity.MediaPickerActivity
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import de.greenrobot.event.EventBus
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration

class ReceiptJobsTest : OwlTest() {
    private val a = "13800138000"
    private val b = "13900139000"
    private val pyc = "10%吡虫啉可湿性粉剂"
    private val avm = "1.8%阿维菌素乳油"
    private val jn = "济南绿源农资经营部"
    private val zq = "章丘丰收农资店"
    private val sd = "山东绿丰农化有限公司"
    private val start = R.id.goods_right_filter_tv_start_time
    private val end = R.id.goods_right_filter_tv_end_time
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Passes only when the raw JSON reply contains the literal "code":0. The reply is also the
     * failure message, so a failed call shows what the server answered.
     */
    private fun ok(r: String) = assertTrue(r, r.contains("\"code\":0"))
    /**
     * Confirms receipt of all given codes as one ScanConfirm group sent under the KEY field. at
     * becomes its scanAddress and is empty by default.
     */
    private fun receive(vararg codes: String, at: String = "") =
        ok(call(API.SCAN_CONFIRM, "KEY" to listOf(ScanConfirm(codes = codes.toMutableList(), scanAddress = at))))
    /**
     * Links user pk as a child account with one purchase range entry (typePurchase 1, pkSubject
     * 1). Later receipts by that user then appear as customer rows in the detail screens.
     */
    private fun addCustomer(pk: Long) =
        ok(call(API.MEMBER_ADD_CHILD, "pkUserSub" to pk, "purchaseRange" to listOf(mapOf("typePurchase" to 1, "pkSubject" to 1))))
    /**
     * Reads the first page, of at most 20 receipts, straight from the server without the UI. The
     * !! makes a reply without data fail the test at once.
     */
    private fun listed() = F.fromJson(call(API.SCAN_CONFIRM_LIST, "pageNum" to 1, "pageSize" to 20), ResultGoodsList::class.java).data!!.list

    /**
     * Returns only the child views present after lay. With RecyclerView this can be fewer than the
     * adapter's itemCount when rows fall outside the laid-out area.
     */
    private fun rows(rv: RecyclerView) = lay(rv).let { (0 until it.childCount).map { i -> it.getChildAt(i) } }
    private fun rv(a: Activity, id: Int = R.id.goods_rv_data) = a.findViewById<RecyclerView>(id)
    /**
     * Counts items held by the adapter, whether or not they are laid out, so it can be used to
     * wait for a load to finish.
     */
    private fun count(a: Activity, id: Int = R.id.goods_rv_data) = rv(a, id).adapter!!.itemCount
    private fun tx(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun names(m: Activity) = rows(rv(m)).map { tx(it, R.id.item_goods_tv_goods_name) }
    /**
     * With the default NO_ID the view itself is clicked, otherwise its descendant with that id.
     * idle() is called afterwards before returning.
     */
    private fun tap(v: View, id: Int = View.NO_ID) { (if (id == View.NO_ID) v else v.findViewById(id)).performClick(); idle() }
    /**
     * Decor view of the most recently created dialog. The !! fails if that dialog has no window.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView
    private fun vis(a: Activity, id: Int) = a.findViewById<View>(id).visibility
    private fun ptr(a: Activity) = a.findViewById<PtrFrameLayout>(R.id.ptr_frame_layout)
    /**
     * Waits until from has started some activity, so next() is not called before an asynchronous
     * start. peekNextStartedActivity leaves the intent queued for next to take.
     */
    private fun <T : Activity> awaitNext(from: Activity, cls: Class<T>): T {
        await { shadowOf(from).peekNextStartedActivity() != null }
        return next(from, cls)
    }

    private fun openMain(n: Int) = launch(MainActivity::class.java).also { m -> await { count(m) == n } }

    /**
     * Opens the date dialog for the start or end field and sets the picker to midnight of day,
     * parsed in the default time zone. It then presses the dialog's select button.
     */
    private fun date(m: Activity, id: Int, day: String) {
        click(m, id)
        dialog().findViewById<FilterDatePicker>(R.id.select_filter_date_pv).selectedTime = SimpleDateFormat("yyyy-MM-dd").parse(day)!!.time
        press(R.id.select_filter_date_tv_select)
    }

    /**
     * Checking that refreshing has stopped as well as the count keeps a count left over from the
     * previous result from passing too early. For example, after narrowing to 3, the next call
     * waits for 2 items and for the reload to end.
     */
    private fun confirmFilter(m: Activity, n: Int) {
        click(m, R.id.goods_right_filter_btn_confirm)
        await { count(m) == n && !ptr(m).isRefreshing }
    }


    /**
     * Decodes only the image bounds, so no pixels are allocated, and returns width to height.
     * BitmapFactory reports -1 for both when the bytes cannot be decoded.
     */
    private fun size(b: ByteArray) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeByteArray(b, 0, b.size, it) }.let { it.outWidth to it.outHeight }
    /**
     * Downloads the URL synchronously with a fresh OkHttpClient and measures the image it returns.
     */
    private fun sizeAt(url: String) = size(OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.bytes())

    /**
     * True only when the photo view holds a BitmapDrawable whose bitmap is square and at least 32
     * px wide. Any other drawable, or none, gives false.
     */
    private fun showsSquarePhoto(row: View) = (row.findViewById<ImageView>(R.id.item_goods_img_goods_photo).drawable as? BitmapDrawable)?.bitmap
        ?.let { it.width == it.height && it.width >= 32 } == true

    /** Text of the QR shown by [v] (with a white quiet zone added around it). */
    private fun qr(v: ImageView): String {
        val bm = (v.drawable as BitmapDrawable).bitmap
        // q is the margin in pixels added on each side. For a 200x200 bitmap the padded image is
        // 280x280.
        val (w, h, q) = Triple(bm.width, bm.height, 40)
        val src = IntArray(w * h).also { bm.getPixels(it, 0, w, 0, 0, w, h) }
        val px = IntArray((w + 2 * q) * (h + 2 * q)) { Color.WHITE }
        // Copies source row y into padded row y+q, starting at column q. With w=200 and q=40, row
        // 0 starts at index 40*280+40 = 11240.
        for (y in 0 until h) System.arraycopy(src, y * w, px, (y + q) * (w + 2 * q) + q, w)
        // decode throws when no barcode is found, which fails the test.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w + 2 * q, h + 2 * q, px)))).text
    }

    /** Crops (done) the photo sent to CropImageActivity and hands the result back. */
    private fun crop(m: Activity) {
        // Takes and removes the pending crop request from m. It must run after m has received the
        // capture or pick result, because that result is what starts the crop.
        val i = shadowOf(m).nextStartedActivityForResult.intent
        val c = launch(CropImageActivity::class.java, i)
        click(c, R.id.crop_btn_done)
        // Passes the crop activity's result code and intent back to m, as if CropImageActivity had
        // finished.
        shadowOf(m).receiveResult(i, shadowOf(c).resultCode, shadowOf(c).resultIntent)
    }

    @Test
    fun receiptsListShowsEmptyThenFillsOnRefreshAndPagesOnLoadMore() {
        login(a)
        val m = launch(MainActivity::class.java)
        // A fresh account has no receipts, so the empty view must show before anything is seeded.
        await { vis(m, R.id.goods_ll_empty) == View.VISIBLE }
        ((1..5).map { "1010100$it" } + (1..4).map { "1010200$it" } + (1..3).map { "1020300$it" }).forEach { receive(it) }
        ptr(m).autoRefresh()
        await { count(m) == 10 && !ptr(m).isRefreshing }
        assertEquals(View.GONE, vis(m, R.id.goods_ll_empty))
        assertTrue(ptr(m).isLoadMoreEnable)
        // Row 0 is compared with the server's first item, so confirmNo and createTime, which the
        // server assigns, are read rather than hard-coded.
        val g = listed()[0]
        val ids = listOf(R.id.item_goods_tv_enterprise, R.id.item_goods_tv_in_no, R.id.item_goods_tv_goods_name, R.id.item_goods_tv_goods_cnt,
            R.id.item_goods_tv_out_cnt, R.id.item_goods_tv_receipt_no, R.id.item_goods_tv_receive_time)
        assertEquals(listOf("进货企业 | $sd", "入库编号：DD20240112001", avm, "1件", "出货0件",
            g.confirmNo, SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(g.createTime) + "收货"), ids.map { tx(rows(rv(m))[0], it) })
        offline { await { pullUp(rv(m)); toast() == "网络请求失败" } } // a failed load-more is asked again, not skipped
        // Back online, pulling up must end at all 12 items. Load-more is then disabled because
        // nothing remains to fetch.
        await { pullUp(rv(m)); count(m) == 12 }
        assertFalse(ptr(m).isLoadMoreEnable)
    }

    @Test
    fun filterNarrowsByOrderReceiptDateAndSupplierAndResetLoadsAllAgain() {
        login(a)
        listOf("10101001", "10203001", "10304001", "10405001").forEach { receive(it) }
        val m = openMain(4)
        val mark = m.findViewById<View>(R.id.goods_img_filter_hint)
        // The filter panel is reached through the add button's popup menu, which is read from the
        // application's latest PopupWindow.
        click(m, R.id.goods_rl_add)
        tap(shadowOf(app).latestPopupWindow.contentView, R.id.popup_add_menu_ll_filter)
        click(m, R.id.goods_right_filter_btn_select_suppliers)
        // The supplier picker is started for a result. Its intent is kept so
        // SelectSupplierActivity's result can be routed back to m.
        val pick = shadowOf(m).nextStartedActivityForResult.intent
        val sel = launch(SelectSupplierActivity::class.java, pick)
        await { count(sel, R.id.select_supplier_rv_data) == 3 }
        // Selects two of the three suppliers by matching any text in a row. Confirming then leaves
        // 3 of the 4 receipts.
        rows(rv(sel, R.id.select_supplier_rv_data)).filter { texts(it).any { t -> t == sd || t == "江苏禾盛生物科技股份有限公司" } }
            .forEach { tap(it, R.id.item_select_supplier_img_select) }
        click(sel, R.id.select_supplier_btn_ok)
        shadowOf(m).receiveResult(pick, shadowOf(sel).resultCode, shadowOf(sel).resultIntent)
        confirmFilter(m, 3)
        assertEquals(listOf("10%苯醚甲环唑水分散粒剂", avm, pyc), names(m))
        // The filter mark shows while any filter is applied. Reset hides it again.
        assertEquals(View.VISIBLE, mark.visibility)
        // An order number prefix narrows to 2 receipts. The receipt number read from row 1 then
        // narrows to 1.
        m.findViewById<EditText>(R.id.goods_right_filter_et_order_no).setText("DD2024")
        confirmFilter(m, 2)
        m.findViewById<EditText>(R.id.goods_right_filter_et_confirm_no).setText(tx(rows(rv(m))[1], R.id.item_goods_tv_receipt_no))
        confirmFilter(m, 1)
        assertEquals(listOf(pyc), names(m))
        // Both ends are set to 2020-01-01, a day before any receipt made during the run, so the
        // result is 0 items and the empty view.
        date(m, start, "2020-01-01")
        date(m, end, "2020-01-01")
        assertEquals("2020年01月01日", text(m, start))
        confirmFilter(m, 0)
        assertEquals(View.VISIBLE, vis(m, R.id.goods_ll_empty))
        click(m, R.id.goods_right_filter_btn_reset)
        assertEquals(View.GONE, mark.visibility)
        // Reset also reloads without conditions, so all 4 receipts return.
        await { count(m) == 4 }
    }

    @Test
    fun filterRefusesOneEndedOrBackwardDateRanges() {
        login(a)
        receive("10101001")
        val m = openMain(1)
        // Each case holds start day, end day and the expected toast. A null leaves that end unset.
        val cases = listOf(listOf("2020-01-02", null, "请选择结束时间"), listOf(null, "2020-01-02", "请选择开始时间"),
            listOf("2020-01-02", "2020-01-01", "结束时间不能早于开始时间"))
        for ((from, to, why) in cases) {
            // Reset clears the dates left by the previous case before new ones are picked.
            click(m, R.id.goods_right_filter_btn_reset)
            from?.let { date(m, start, it) }
            to?.let { date(m, end, it) }
            click(m, R.id.goods_right_filter_btn_confirm)
            assertEquals(why, toast())
            // A refused range must not mark the filter as active.
            assertEquals(View.GONE, vis(m, R.id.goods_img_filter_hint))
        }
    }

    @Test
    fun roleDrawerShowsTheAccountsOperatedForAndSwitchesTheList() {
        // b gets a receipt and adds an operator, so the drawer for a later lists two roles, its
        // own first.
        login(b)
        receive("10203001")
        ok(call(API.MEMBER_ADD_OPERATOR, "pkUserSlave" to 1001, "remarkName" to ""))
        login(a)
        receive("10101001")
        val m = openMain(1)
        click(m, R.id.goods_btn_left_menu)
        await { count(m, R.id.goods_left_menu_rv_role) == 2 }
        // A lambda, so each call re-reads the rows after the drawer's list has changed.
        val roles = { rows(rv(m, R.id.goods_left_menu_rv_role)) }
        assertEquals(listOf(jn, zq), roles().map { tx(it, R.id.item_role_tv_name) })
        assertEquals(jn, text(m, R.id.goods_tv_title))
        // Choosing a role replaces both the list contents and the title. Going back and forth
        // checks that the switch is not one-way.
        tap(roles()[1])
        await { names(m) == listOf(avm) }
        assertEquals(zq, text(m, R.id.goods_tv_title))
        tap(roles()[0])
        await { names(m) == listOf(pyc) }
        assertEquals(jn, text(m, R.id.goods_tv_title))
        tap(roles()[1])
        await { names(m) == listOf(avm) }
        login(b) // the account acted for drops this operator: the drawer then lists one's own account only
        // Reads pkMemberOperator from the first entry of b's MEMBER_SLAVES reply and sends it as a
        // string to remove that operator.
        val op = JsonParser.parseString(call(API.MEMBER_SLAVES)).asJsonObject["data"].asJsonArray[0].asJsonObject["pkMemberOperator"]
        ok(call(API.MEMBER_REMOVE_OPERATOR, "pkMemberOperator" to op.asString))
        login(a)
        // After the drawer is opened again, its role list must drop to a single entry.
        click(m, R.id.goods_btn_left_menu)
        await { count(m, R.id.goods_left_menu_rv_role) == 1 }
        assertEquals(listOf(jn), roles().map { tx(it, R.id.item_role_tv_name) })
    }

    @Test
    fun scenePhotoTakenOrPickedIsCroppedUploadedAttachedAndOpensFullScreen() {
        login(a)
        receive("10101001")
        receive("10203001")
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val m = openMain(2)
        // Before any photo exists, tapping the photo area must not show a dialog, so the dialog
        // count stays the same.
        val shown = ShadowDialog.getShownDialogs().size
        tap(rows(rv(m))[0], R.id.item_goods_img_goods_photo)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        tap(rows(rv(m))[0], R.id.item_goods_btn_camera)
        press(R.id.upload_menu_btn_take_picture)
        val cap = shadowOf(m).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cap.action)
        // The capture result carries no data. The photo is the 320x240 JPEG written under
        // F.imageFolder with the file name given in EXTRA_OUTPUT.
        jpeg(File(F.imageFolder, cap.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!), 320, 240)
        shadowOf(m).receiveResult(cap, Activity.RESULT_OK, null)
        crop(m)
        // Waits up to 20 s for crop, upload and rebinding to show a square photo in row 0.
        await(20000) { showsSquarePhoto(rows(rv(m))[0]) }
        // The uploaded image must be a square of the shorter side: 240x240 from 320x240.
        assertEquals(240 to 240, sizeAt(listed()[0].scenePhotoUrl))
        tap(rows(rv(m))[0], R.id.item_goods_img_goods_photo)
        // The class must be exactly Dialog, not a subclass, and the dialog must be showing.
        ShadowDialog.getLatestDialog().let { assertTrue(it.javaClass == Dialog::class.java && it.isShowing) }
        tap(rows(rv(m))[1], R.id.item_goods_btn_camera)
        press(R.id.upload_menu_btn_from_gallery)
        val pick = shadowOf(m).nextStartedActivityForResult.intent
        assertEquals(MediaPickerActivity::class.java.name, pick.component?.className)
        val f = File(F.imageFolder, "picked.jpg").also { jpeg(it, 200, 300) }
        // The picker result gives select_photo_code 100 and a list holding one file path.
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK,
            Intent().putExtra("select_photo_code", 100).putStringArrayListExtra("select_photo_path", arrayListOf(f.path)))
        crop(m)
        await(20000) { showsSquarePhoto(rows(rv(m))[1]) }
        // A 200x300 picture becomes 200x200 after the square crop.
        assertEquals(200 to 200, sizeAt(listed()[1].scenePhotoUrl))
    }

    @Test
    fun receiptDetailListsCustomersReceiptsRecursivelyShowsGoodsAndCancels() {
        val c = "13700137000"
        val e = "13600136000"
        login(c)
        ok(call(API.MODIFY_USER, "nameUser" to "赵六", "nameCompany" to "赵六农资"))
        login(e)
        ok(call(API.MODIFY_USER, "nameUser" to "孙七", "nameCompany" to "孙七农资"))
        login(a)
        // a receives two codes and links two customers. Those customers and b's customer c then
        // receive codes downstream, forming a two-level chain under a.
        receive("10101001", "10101002")
        addCustomer(1002)
        addCustomer(backend.user(e)!!["pkUser"].asLong)
        login(e)
        receive("10101002")
        login(b)
        receive("10101001")
        addCustomer(backend.user(c)!!["pkUser"].asLong)
        login(c)
        receive("10101001")
        login(a)
        val m = openMain(1)
        // Two of a's codes have been received by others, so the row shows an outgoing count of 2.
        assertEquals("出货2件", tx(rows(rv(m))[0], R.id.item_goods_tv_out_cnt))
        tap(rows(rv(m))[0], R.id.item_goods_btn_more)
        // The more button opens ScanStatisticsActivity. That start is consumed here so the row
        // tap's start is read next.
        next(m, ScanStatisticsActivity::class.java)
        tap(rows(rv(m))[0])
        val d1 = next(m, GoodsDetailActivity::class.java)
        val dr = R.id.goods_detail_rv_data
        await { count(d1, dr) == 2 }
        assertEquals(pyc, text(d1, R.id.goods_detail_tv_title))
        val rb = rows(rv(d1, dr))[1]
        assertEquals("客户：「 李娜 | $zq 」", tx(rb, R.id.item_goods_detail_tv_enterprise))
        // Tapping a customer's row opens another GoodsDetailActivity for that customer's own
        // customers, one level down.
        tap(rb)
        val d2 = next(d1, GoodsDetailActivity::class.java)
        await { count(d2, dr) == 1 }
        val rc = rows(rv(d2, dr))[0]
        assertEquals("客户：「 赵六 | 赵六农资 」", tx(rc, R.id.item_goods_detail_tv_enterprise))
        // The menu opens a dialog with the goods details, read here field by field and then
        // closed.
        click(d1, R.id.goods_detail_btn_menu)
        val ids = listOf(R.id.goods_detail_tv_name, R.id.goods_detail_tv_component, R.id.goods_detail_tv_registration, R.id.goods_detail_tv_certificate_holder)
        assertEquals(listOf(pyc, "吡虫啉 10%", "PD20121234", sd),
            ids.map { tx(dialog(), it) })
        press(R.id.goods_detail_btn_close)
        // Cancels the receipt in row 1 of d1. rb still holds that row's view, so its receipt
        // number is read from it for the dialog check.
        tap(rows(rv(d1, dr))[1], R.id.item_goods_detail_btn_cancel)
        val dv = dialog()
        assertEquals(listOf("「 李娜 」1件$pyc", "收货编码：" + tx(rb, R.id.item_goods_detail_tv_receipt_no)),
            listOf(tx(dv, R.id.cancel_scan_tv_goods_detail), tx(dv, R.id.cancel_scan_tv_receive_code)))
        press(R.id.cancel_scan_btn_confirm)
        // After the cancel, d1 reloads down to the one remaining customer receipt.
        await { count(d1, dr) == 1 && !ptr(d1).isRefreshing }
        assertEquals("客户：「 孙七 | 孙七农资 」", tx(rows(rv(d1, dr))[0], R.id.item_goods_detail_tv_enterprise))
        // Cancelling b's receipt also removes c's receipt below it, while e's receipt, from
        // another branch, stays.
        login(b)
        assertEquals(0, listed().size)
        login(c)
        assertEquals(0, listed().size)
        login(e)
        assertEquals(1, listed().size)
    }

    @Test
    fun receiptDetailLoadsMoreCustomersReceiptsPageByPage() {
        val codes = (1..5).map { "1010100$it" } + (1..6).map { "1010200$it" }
        // 11 customer numbers are formatted from the index; for example, index 3 gives
        // 13500000003.
        val customers = codes.indices.map { "1350000%04d".format(it) }
        // Each customer logs in once before backend.user looks it up by phone.
        customers.forEach { login(it) }
        login(a)
        receive(*codes.toTypedArray())
        customers.forEach { addCustomer(backend.user(it)!!["pkUser"].asLong) }
        // Each customer receives one of a's codes, giving 11 customer receipts under a single
        // goods row.
        customers.zip(codes).forEach { (c, code) -> login(c); receive(code) }
        login(a)
        val m = openMain(1)
        tap(rows(rv(m))[0])
        val d = next(m, GoodsDetailActivity::class.java)
        val dr = rv(d, R.id.goods_detail_rv_data)
        idle(150) // autoRefresh only: no layout frame may load more yet
        // The first page holds 10 of the 11 receipts and load-more stays enabled.
        idleUntil { count(d, R.id.goods_detail_rv_data) == 10 }
        assertTrue(ptr(d).isLoadMoreEnable)
        // One more page brings the count to 11, after which load-more is disabled.
        await { pullUp(dr); count(d, R.id.goods_detail_rv_data) == 11 }
        assertFalse(ptr(d).isLoadMoreEnable)
    }

    @Test
    fun receiptCodesShowWithTheirQrAndOpenTheirChain() {
        login(a)
        receive("10101001", "10101002")
        val m = openMain(1)
        tap(rows(rv(m))[0])
        val s = next(m, ScanStatisticsActivity::class.java)
        await { count(s, R.id.scan_statistics_rv_data) == 2 }
        assertEquals(pyc, text(s, R.id.scan_statistics_tv_title))
        val codes = rows(rv(s, R.id.scan_statistics_rv_data))
        assertEquals(listOf("10101001", "10101002"), codes.map { tx(it, R.id.item_scan_statistics_tv_code) })
        // Decodes each row's QR image and expects the same code as the row's text.
        assertEquals(listOf("10101001", "10101002"), codes.map { qr(it.findViewById(R.id.item_scan_statistics_img_qr)) })
        tap(codes[1])
        assertEquals("10101002", text(awaitNext(s, TraceInfoActivity::class.java), R.id.trace_info_tv_code))
    }

    @Test
    fun tracePageShowsGoodsCodeAndChainAndSharesAPictureOfItAll() {
        login(a)
        // a receives at one address and links customer 1002. b then receives the same code at
        // another address, so the chain has two entries in that order.
        receive("10101001", at = "历城仓库")
        addCustomer(1002)
        login(b)
        receive("10101001", at = "章丘门店")
        val m = openMain(1)
        // On b's list the goods row names the supplier that passed the goods on, not the producer.
        assertEquals("进货企业 | $jn", tx(rows(rv(m))[0], R.id.item_goods_tv_enterprise))
        tap(rows(rv(m))[0])
        val s = next(m, ScanStatisticsActivity::class.java)
        await { count(s, R.id.scan_statistics_rv_data) == 1 }
        tap(rows(rv(s, R.id.scan_statistics_rv_data))[0])
        val t = awaitNext(s, TraceInfoActivity::class.java)
        val ids = listOf(R.id.trace_info_tv_name_goods, R.id.trace_info_tv_ingredient, R.id.trace_info_tv_packing_size, R.id.trace_info_tv_license_pesticide_registration,
            R.id.trace_info_tv_license_production, R.id.trace_info_tv_product_id, R.id.trace_info_tv_license_holder, R.id.trace_info_tv_code)
        assertEquals(listOf(pyc, "吡虫啉 10%", "100克/袋", "PD20121234", "农药生许（鲁）0012", "5001", sd, "10101001"), ids.map { text(t, it) })
        assertEquals("10101001", qr(t.findViewById(R.id.trace_info_img_qr)))
        val today = SimpleDateFormat("yyyy年MM月dd日").format(System.currentTimeMillis())
        assertEquals(listOf(listOf(today, jn, "历城仓库"), listOf(today, zq, "章丘门店")),
            rows(rv(t, R.id.trace_info_rv_chain)).map { listOf(R.id.item_scan_chain_tv_receive_date, R.id.item_scan_chain_tv_company, R.id.item_scan_chain_tv_address).map { id -> tx(it, id) } })
        // Lays out the window at a height of 600 so the scroll view's content is taller than the
        // view itself, which the check below relies on.
        val page = lay(t.window.decorView, 600).findViewById<ScrollView>(R.id.trace_info_sv_content)
        // Takes a snapshot of the file names before sharing, so the single new .png can be found
        // afterwards.
        val before = File(F.imageFolder).list()!!.toSet()
        click(t, R.id.trace_info_btn_share)
        val png = File(F.imageFolder).listFiles()!!.single { it.name !in before && it.name.endsWith(".png") }
        // The shared picture covers the whole scrolled content: the view's width and the child's
        // full height, not only the visible part.
        assertEquals(page.width to page.getChildAt(0).height, size(png.readBytes()))
        assertTrue(page.getChildAt(0).height > page.height)
        val chooser = shadowOf(t).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "image/*", png.name),
            listOf(chooser.action, send.action, send.type, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment))
    }
}
