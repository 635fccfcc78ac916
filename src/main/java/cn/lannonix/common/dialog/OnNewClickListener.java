/*
 * Receives NewAlertDialog's left and right button clicks, one method each.
 */
package cn.lannonix.common.dialog;

public interface OnNewClickListener {
    void onLeftClick();

    void onRightClick();
}
