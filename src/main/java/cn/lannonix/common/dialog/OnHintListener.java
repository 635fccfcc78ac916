/*
 * Callback interface with one no-argument method, onHint, returning nothing.
 */
package cn.lannonix.common.dialog;

public interface OnHintListener {
    void onHint();
}
