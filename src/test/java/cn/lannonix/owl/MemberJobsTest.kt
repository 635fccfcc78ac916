/*
 * Drives the customer, supplier and operator screens end to end under Robolectric, then checks
 * what each screen showed against what the backend reports through signed API calls. Each test
 * starts from the backend state that OwlTest resets before every test, and login() switches the
 * acting user, so every data() call runs as whoever logged in last. The helpers build on one
 * another: search types a phone and opens the found-user screen, answer opens a child screen for a
 * result and feeds that result back, and remark and pick supply the steps taken inside those child
 * screens. The addChild helper creates relations through the API, so tests that aren't about
 * adding can skip the adding screens.
 */
package cn.lannonix.owl

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.lannonix.backend.OwlBackend
import cn.lannonix.common.view.cptr.PtrFrameLayout
import cn.lannonix.owl.activity.*
import cn.lannonix.owl.constants.API
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class MemberJobsTest : OwlTest() {
    private val ss = "山东绿丰农化有限公司"

    private fun started(a: Activity) = shadowOf(a).peekNextStartedActivity()?.component?.className

    /**
     * Posts api as the logged-in user and fails with the whole JSON as the message unless code is
     * 0, then returns the data element, which is an array or an object depending on the endpoint.
     */
    private fun data(api: API, vararg p: Pair<String, Any>) = JsonParser.parseString(call(api, *p)).asJsonObject.also {
        assertEquals(it.toString(), 0, it["code"].asInt)
    }["data"]
    /**
     * Keeps the array's order, so comparing with listOf(1L, 2L) checks the order as well as the
     * members.
     */
    private fun pks(a: JsonArray, k: String) = a.map { it.asJsonObject[k].asLong }
    private fun clients() = data(API.CLIENTS).asJsonArray
    private fun operators() = data(API.MEMBER_SLAVES).asJsonArray
    private fun suppliers() = data(API.SUPPLIERS).asJsonObject

    private fun row(rv: RecyclerView, s: String): View {
        // Only attached children are searched, so a row that is not laid out on screen makes this
        // time out instead of failing straight away.
        await { (0 until rv.childCount).any { texts(rv.getChildAt(it)).contains(s) } }
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains(s) }
    }

    /** Clicks [id] on [from], lets [act] drive the started [cls] until it finishes, and hands its result back. */
    private fun <T : Activity> answer(from: Activity, id: Int, cls: Class<T>, act: (T) -> Unit) {
        // The request is peeked before next() consumes it, because receiveResult needs that same
        // intent to route the result back to the caller.
        click(from, id)
        val req = shadowOf(from).peekNextStartedActivity()
        val a = next(from, cls)
        act(a)
        // Proves act really ended the screen; otherwise resultCode and resultIntent would be
        // whatever the activity held before finishing.
        assertTrue(a.isFinishing)
        shadowOf(from).receiveResult(req, shadowOf(a).resultCode, shadowOf(a).resultIntent)
        // Lets the caller's onActivityResult work, and anything it posts, run before the test
        // reads its views.
        idle()
    }

    /**
     * The returned lambda fits answer's act parameter, so answer(..., remark("x")) types x and
     * submits in one step.
     */
    private fun remark(s: String): (ModifyRemarkActivity) -> Unit = { type(it, R.id.modify_remark_et_remark, s); click(it, R.id.modify_remark_btn_submit) }

    private fun pick(vararg names: String): (SelectSupplierActivity) -> Unit = { sel ->
        val rv = sel.findViewById<RecyclerView>(R.id.select_supplier_rv_data)
        fun tick(s: String) = row(rv, s).findViewById<ImageView>(R.id.item_select_supplier_img_select)
        names.forEach {
            // The tick image is looked up afresh on each use instead of being held, and the test
            // compares the drawable's resource id before and after the click to prove that the
            // click toggled the row.
            val was = shadowOf(tick(it).drawable).createdFromResId
            tick(it).performClick(); idle()
            assertNotEquals(was, shadowOf(tick(it).drawable).createdFromResId)
        }
        click(sel, R.id.select_supplier_btn_ok)
    }

    private fun <T : Activity> search(from: Activity, et: Int, go: Int, phone: String, cls: Class<T>): T {
        type(from, et, phone)
        click(from, go)
        // The search answer arrives on okhttp's threads, so the test polls until a screen has been
        // started before next() takes it.
        await { started(from) != null }
        return next(from, cls)
    }

    /**
     * Sends purchaseRange with one entry per org, for example addChild(1002, "", 1) sends
     * [{typePurchase:1, pkSubject:1}]; 1002 is the account that the search tests find by phone, as
     * the shared row name shows.
     */
    private fun addChild(pkSub: Long, remark: String, vararg orgs: Long) =
        data(API.MEMBER_ADD_CHILD, "pkUserSub" to "$pkSub", "remarkName" to remark, "type" to 1,
            "purchaseRange" to orgs.map { mapOf("typePurchase" to 1, "pkSubject" to it) })

    @Test
    fun customerAddedBySearchWithRemarkAndRange() {
        login()
        val list = launch(CustomerActivity::class.java)
        // The empty view must show first, proving that the list started with no customers.
        await { list.findViewById<View>(R.id.customer_ll_empty).visibility == View.VISIBLE }
        click(list, R.id.customer_btn_add)
        val add = next(list, AddCustomerActivity::class.java)
        click(add, R.id.add_customer_ll_search)
        val search = next(add, SearchCustomerActivity::class.java)
        val info = search(search, R.id.search_customer_et_search, R.id.search_customer_ll_keywords, "13900139000", CustomerInfoAddActivity::class.java)
        // Name, phone and company are joined with spaces so that one assertion covers all three
        // fields.
        assertEquals("李娜 13900139000 章丘丰收农资店", listOf(R.id.customer_info_add_tv_name, R.id.customer_info_add_tv_phone, R.id.customer_info_add_tv_company_name).joinToString(" ") { text(info, it) })
        answer(info, R.id.customer_info_add_ll_remark, ModifyRemarkActivity::class.java, remark("老李"))
        answer(info, R.id.customer_info_add_ll_supplier, SelectSupplierActivity::class.java, pick(ss))
        assertEquals("老李", text(info, R.id.customer_info_add_tv_remark))
        assertEquals("已选择1家", text(info, R.id.customer_info_add_tv_manufacturer_cnt))
        click(info, R.id.customer_info_add_btn_add)
        press(R.id.new_alert_2_btn_right)
        await { dialogText().contains("添加客户成功") }
        press(R.id.hint_btn_confirm)
        // The search screen finishes together with the add screen, so the flow lands back on the
        // customer list.
        assertTrue(info.isFinishing && search.isFinishing)
        row(list.findViewById(R.id.sub_account_rv_data), "李娜")
        val c = clients().single().asJsonObject
        assertEquals("老李", c["remarkName"].asString)
        // The single chosen supplier is stored as purchase org 1.
        assertEquals(listOf(1L), pks(c["purchaseSupplier"].asJsonObject["orgs"].asJsonArray, "pkOrg"))
        login("13900139000")
        // The relation shows from the other side as well: logged in as the added customer, the
        // default user (pk 1001) is listed among its supplier users.
        assertEquals(listOf(1001L), pks(suppliers()["users"].asJsonArray, "pkUser"))
    }

    @Test
    fun customerDetailChangesRemarkAndRangeThenRemoves() {
        login()
        // Sets up the customer with org 1 through the API, so this test starts at the detail
        // screen.
        addChild(1002, "老李", 1)
        val list = launch(CustomerActivity::class.java)
        row(list.findViewById(R.id.sub_account_rv_data), "李娜").performClick()
        idle()
        val info = next(list, CustomerInfoActivity::class.java)
        assertEquals("老李 章丘丰收农资店 已选择1家", listOf(R.id.customer_info_tv_remark, R.id.customer_info_tv_company_name, R.id.customer_info_tv_manufacturer_cnt).joinToString(" ") { text(info, it) })
        answer(info, R.id.customer_info_ll_remark, ModifyRemarkActivity::class.java) {
            // The remark screen opens prefilled with the current remark.
            assertEquals("老李", it.findViewById<EditText>(R.id.modify_remark_et_remark).text.toString())
            remark("李姐")(it)
        }
        // The detail screen saves the remark to the backend asynchronously, so the test polls the
        // backend.
        await { clients()[0].asJsonObject["remarkName"].asString == "李姐" }
        answer(info, R.id.customer_info_ll_supplier, SelectSupplierActivity::class.java, pick("江苏禾盛生物科技股份有限公司"))
        // Org 1 is already chosen, so ticking a second org brings the count to two rather than
        // replacing the first.
        assertEquals("已选择2家", text(info, R.id.customer_info_tv_manufacturer_cnt))
        await { pks(clients()[0].asJsonObject["purchaseSupplier"].asJsonObject["orgs"].asJsonArray, "pkOrg") == listOf(1L, 2L) }
        click(info, R.id.customer_info_btn_delete)
        press(R.id.new_alert_2_btn_right)
        await { dialogText().contains("删除成功") }
        press(R.id.hint_btn_confirm)
        assertTrue(info.isFinishing)
        // After the deletion the list reloads to empty, and the backend agrees at the next line.
        await { list.findViewById<View>(R.id.customer_ll_empty).visibility == View.VISIBLE }
        assertEquals(0, clients().size())
    }

    @Test
    fun supplierShownAndRelievedAsUserAndAsOrganisation() {
        login()
        // The default user makes 1002 its customer with org 1, and the test then switches to 1002
        // to view its suppliers.
        addChild(1002, "", 1)
        login("13900139000")
        val list = launch(SupplierActivity::class.java)
        await { text(list, R.id.supplier_tv_cnt) == "4" }
        val rv = list.findViewById<RecyclerView>(R.id.supplier_rv_data)
        row(rv, "济南绿源农资经营部").findViewById<View>(R.id.item_supplier_ll_content).performClick()
        idle()
        val info = next(list, SupplierInfoActivity::class.java)
        assertEquals("王磊 13800138000 92370181MA3D7Q8R9S 农药经许（鲁）37018110023", listOf(R.id.supplier_info_tv_name, R.id.supplier_info_tv_phone,
            R.id.supplier_info_tv_license_no_1, R.id.supplier_info_tv_license_no_2).joinToString(" ") { text(info, it) })
        click(info, R.id.supplier_info_btn_exit)
        // The confirm dialog names the supplier being left.
        assertTrue(dialogText().contains("济南绿源农资经营部"))
        press(R.id.new_alert_2_btn_right)
        await { dialogText().contains("退出成功") }
        press(R.id.hint_btn_confirm)
        assertTrue(info.isFinishing)
        await { text(list, R.id.supplier_tv_cnt) == "3" }
        assertEquals(0, suppliers()["users"].asJsonArray.size())
        row(rv, ss).findViewById<View>(R.id.item_supplier_btn_exit).performClick()
        idle()
        assertTrue(dialogText().contains(ss))
        press(R.id.new_alert_2_btn_right)
        await { text(list, R.id.supplier_tv_cnt) == "2" }
        assertEquals(listOf(2L, 3L), pks(suppliers()["orgs"].asJsonArray, "pkOrg"))
    }

    /** Waits for [a]'s first page in [rv], then pulls up until all [total] rows are there, the last being [last]. */
    private fun pages(a: Activity, rv: RecyclerView, total: Int, last: String) {
        val ptr = a.findViewById<PtrFrameLayout>(R.id.ptr_frame_layout)
        // Sets the clock going just long enough for the automatic first load, before any pull-up
        // happens.
        idle(150) // autoRefresh only: no layout frame may load more yet
        // idleUntil does not advance the clock, so no layout pass can trigger load-more while
        // waiting for the first page of 10 rows.
        idleUntil { rv.adapter!!.itemCount == 10 }
        assertTrue(ptr.isLoadMoreEnable)
        // Each pass scrolls to the end to ask for the next page; 21 rows take three pages (10, 10,
        // 1) and 24 rows take three (10, 10, 4).
        await { pullUp(rv); rv.adapter!!.itemCount == total }
        // Load-more switches off once the last page has arrived.
        assertFalse(ptr.isLoadMoreEnable)
        // pullUp ends scrolled to the last row, so the last attached child must show that row's
        // text.
        assertTrue(texts(rv.getChildAt(rv.childCount - 1)).contains(last))
    }

    @Test
    fun customerAndSupplierListsLoadPageByPage() {
        // Makes 21 distinct phones with a four-digit suffix, for example 1 gives "13500000001".
        val users = (1..21).map { "1350000%04d".format(it) }
        users.forEachIndexed { i, phone ->
            login(phone)
            data(API.MODIFY_USER, "nameUser" to "客户${i + 1}", "nameCompany" to "农资店${i + 1}")
            // Each of these users takes the default user (1001) as its customer, which gives the
            // default user 21 supplier users on top of the three orgs, for 24 supplier rows.
            addChild(1001, "", 1)
        }
        login()
        // Looks up each user's pkUser in the backend so the default user can add all 21 as
        // customers.
        users.forEach { addChild(backend.user(it)!!["pkUser"].asLong, "", 1) }
        val customers = launch(CustomerActivity::class.java)
        pages(customers, customers.findViewById(R.id.sub_account_rv_data), 21, "客户21")
        val suppliers = launch(SupplierActivity::class.java)
        // Supplier rows end with the 21st company name, whereas customer rows end with the 21st
        // user name.
        pages(suppliers, suppliers.findViewById(R.id.supplier_rv_data), 24, "农资店21")
        assertEquals("24", text(suppliers, R.id.supplier_tv_cnt))
        val select = launch(SelectSupplierActivity::class.java)
        // The supplier chooser pages over the same 24 entries.
        pages(select, select.findViewById(R.id.select_supplier_rv_data), 24, "农资店21")
    }

    @Test
    fun operatorAddedBySearchRenamedAndRemoved() {
        login()
        val list = launch(SubAccountActivity::class.java)
        // The operator list must start empty.
        await { list.findViewById<View>(R.id.sub_account_ll_empty).visibility == View.VISIBLE }
        click(list, R.id.sub_account_btn_add)
        val add = next(list, AddSubAccountActivity::class.java)
        val info = search(add, R.id.add_sub_account_et_search, R.id.add_sub_account_ll_keywords, "13900139000", SubAccountInfoAddActivity::class.java)
        assertEquals("李娜", text(info, R.id.sub_account_info_add_tv_name))
        answer(info, R.id.sub_account_info_add_ll_remark, ModifyRemarkActivity::class.java, remark("店员小李"))
        click(info, R.id.sub_account_info_add_btn_add)
        press(R.id.new_alert_2_btn_right)
        await { dialogText().contains("添加操作员成功") }
        press(R.id.hint_btn_confirm)
        assertTrue(info.isFinishing && add.isFinishing)
        val rv = list.findViewById<RecyclerView>(R.id.sub_account_rv_data)
        row(rv, "李娜")
        assertEquals("店员小李", operators().single().asJsonObject["remarkName"].asString)
        login("13900139000")
        // As the operator, the account sees the default user (pk 1001) among its masters.
        assertEquals(listOf(1001L), pks(data(API.MEMBER_MASTERS).asJsonArray, "pkUser"))
        // Logs back in as the default user; the list activity opened earlier is still used.
        login()
        row(rv, "李娜").performClick()
        idle()
        val sub = next(list, SubAccountInfoActivity::class.java)
        assertEquals("店员小李", text(sub, R.id.sub_account_info_tv_remark))
        answer(sub, R.id.sub_account_info_ll_remark, ModifyRemarkActivity::class.java, remark("小李"))
        // The changed remark reaches the backend asynchronously.
        await { operators()[0].asJsonObject["remarkName"].asString == "小李" }
        click(sub, R.id.sub_account_info_btn_unbind)
        press(R.id.new_alert_2_btn_right)
        await { dialogText().contains("解绑成功") }
        press(R.id.hint_btn_confirm)
        await { list.findViewById<View>(R.id.sub_account_ll_empty).visibility == View.VISIBLE }
        assertEquals(0, operators().size())
    }

    @Test
    fun customerSearchAndAddRules() {
        login()
        val search = launch(SearchCustomerActivity::class.java)
        val et = R.id.search_customer_et_search
        val go = R.id.search_customer_ll_keywords
        click(search, go)
        // A search with an empty box is refused with a toast.
        assertEquals("请输入手机号搜索", toast())
        // An unknown phone and the user's own phone are both refused with their own toast, and
        // neither opens a screen.
        for ((phone, msg) in listOf("13700137000" to "未搜索到相关用户", "13800138000" to "不能添加自己")) {
            type(search, et, phone)
            click(search, go)
            await { toast() == msg }
            assertNull(started(search))
        }
        val info = search(search, et, go, "13900139000", CustomerInfoAddActivity::class.java)
        click(info, R.id.customer_info_add_btn_add)
        assertEquals("请选择进货厂家", toast())
        // The add is refused by a toast alone; an empty dialogText means no dialog is showing.
        assertEquals("", dialogText())
        click(info, R.id.customer_info_add_ll_supplier)
        val sel = next(info, SelectSupplierActivity::class.java)
        pick(ss, ss)(sel)
        // With the only tick toggled back off, OK keeps the chooser open and repeats the supplier
        // toast.
        assertFalse(sel.isFinishing)
        assertEquals("请选择进货厂家", toast())
        answer(info, R.id.customer_info_add_ll_supplier, SelectSupplierActivity::class.java, pick(ss))
        click(info, R.id.customer_info_add_btn_add)
        // Cancels at the confirm dialog; the screen stays open and nothing is saved.
        press(R.id.new_alert_2_btn_left)
        idle()
        assertFalse(info.isFinishing)
        assertEquals(0, clients().size())
        // Once 1002 is a customer through the API, searching for it again from the same search
        // screen is refused.
        addChild(1002, "", 1)
        type(search, et, "13900139000")
        click(search, go)
        await { toast() == "该用户已是您的客户" }
    }

    @Test
    fun operatorNeedsCompanyInfoAndRespectsQuota() {
        login("13700137000")
        val add = launch(AddSubAccountActivity::class.java)
        val et = R.id.add_sub_account_et_search
        val go = R.id.add_sub_account_ll_keywords
        type(add, et, "13600136000")
        click(add, go)
        await { toast() == "未搜索到相关用户" }
        val info = search(add, et, go, "13900139000", SubAccountInfoAddActivity::class.java)
        click(info, R.id.sub_account_info_add_btn_add)
        // Adding an operator from an account without company details brings up a dialog, whose
        // right button opens ProfileActivity.
        assertTrue(dialogText().contains("缺少公司主体信息"))
        press(R.id.new_alert_2_btn_right)
        assertEquals(ProfileActivity::class.java.name, shadowOf(info).nextStartedActivity.component?.className)
        assertEquals(0, operators().size())
        login()
        // A quota of zero forces the limit reply; the finally block restores 5 because the static
        // outlives this test in the JVM.
        OwlBackend.operatorQuota = 0
        try {
            val add2 = launch(AddSubAccountActivity::class.java)
            val info2 = search(add2, et, go, "13900139000", SubAccountInfoAddActivity::class.java)
            click(info2, R.id.sub_account_info_add_btn_add)
            press(R.id.new_alert_2_btn_right)
            await { dialogText().contains("您的操作员账号添加数量已达上限") }
            // The right button of the limit dialog copies a support id to the clipboard and keeps
            // the screen open.
            press(R.id.new_alert_2_btn_right)
            assertEquals("复制成功", toast())
            val clip = info2.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            assertEquals("demosupport", clip.primaryClip!!.getItemAt(0).text.toString())
            assertFalse(info2.isFinishing)
            assertEquals(0, operators().size())
        } finally {
            OwlBackend.operatorQuota = 5
        }
        login("13700137000")
        // The API call succeeds for this account (data() asserts code 0), so 1002 becomes its
        // operator without going through the app's company check.
        data(API.MEMBER_ADD_OPERATOR, "pkUserSlave" to "1002", "remarkName" to "")
        login()
        val info3 = search(launch(AddSubAccountActivity::class.java), et, go, "13900139000", SubAccountInfoAddActivity::class.java)
        click(info3, R.id.sub_account_info_add_btn_add)
        press(R.id.new_alert_2_btn_right)
        // The default user's attempt is then refused, because 1002 already operates for another
        // account.
        await { toast() == "该用户已是其他账号的操作员" }
    }
}
