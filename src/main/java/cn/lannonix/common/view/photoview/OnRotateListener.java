/*
 * Package-private callback that reports a float value v with the coordinates px and py.
 */
package cn.lannonix.common.view.photoview;

interface OnRotateListener {
    void onRotate(float v, float px, float py);
}
