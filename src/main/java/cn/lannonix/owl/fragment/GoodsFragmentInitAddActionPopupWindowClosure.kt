/*
 * Popup menu with four entries (filter, add customer, messages, my QR card) that drives actions on
 * the owning GoodsFragment. initView looks up the four rows in the inflated layout and stores them
 * in the AtomicReference holders passed in by the caller, so code outside the popup can reach the
 * same views. initEvent then reads those holders to attach click handlers. initView has to run
 * before initEvent; otherwise every get() returns null and no handler is attached.
 */
package cn.lannonix.owl.fragment

import android.content.Context
import android.view.Gravity
import android.view.View

import cn.lannonix.owl.R
import cn.lannonix.owl.activity.AddCustomerActivity
import cn.lannonix.owl.activity.MsgActivity
import cn.lannonix.owl.activity.MyQrActivity
import cn.lannonix.owl.view.CommonPopupWindow

import java.util.concurrent.atomic.AtomicReference

/**
 * 添加动作弹出框
 */
class GoodsFragmentInitAddActionPopupWindowClosure(
    private val llFilter: AtomicReference<View?>,
    private val llAddCustomer: AtomicReference<View?>,
    private val llMsg: AtomicReference<View?>,
    private val llCard: AtomicReference<View?>,
    private val fragment: GoodsFragment,
    context: Context,
    width: Int
) : CommonPopupWindow(context, R.layout.popup_add_menu, width, 0) {
    override fun initView() {
        val view: View = contentView
        llFilter.set(view.findViewById(R.id.popup_add_menu_ll_filter))
        llAddCustomer.set(view.findViewById(R.id.popup_add_menu_ll_add_customer))
        llMsg.set(view.findViewById(R.id.popup_add_menu_ll_msg))
        llCard.set(view.findViewById(R.id.popup_add_menu_ll_card))
    }

    override fun initEvent() {
        // Each handler plays the click sound and dismisses the popup before it acts. The filter
        // row opens the fragment's drawer from the right edge.
        llFilter.get()?.setOnClickListener{
            fragment.clickSound()
            popupWindow.dismiss()
            fragment.mDrawerLayout.openDrawer(Gravity.RIGHT)
        }
        llAddCustomer.get()?.setOnClickListener{
            fragment.clickSound()
            popupWindow.dismiss()
            fragment.switchActivity(AddCustomerActivity::class.java, null)
        }
        llMsg.get()?.setOnClickListener{
            fragment.clickSound()
            popupWindow.dismiss()
            fragment.switchActivity(MsgActivity::class.java, null)
        }
        llCard.get()?.setOnClickListener{
            fragment.clickSound()
            popupWindow.dismiss()
            fragment.switchActivity(MyQrActivity::class.java, null)
        }
    }
}
