/*
 * Base for popups that inflate a layout once into a focusable PopupWindow that closes on an
 * outside touch. initView and initEvent run once, on the first showAtLocation, so subclass fields
 * assigned after this constructor are already set by then.
 */
package cn.lannonix.owl.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 通用弹出框；initView()/initEvent() 在第一次显示时调用（子类属性在构造后才赋值）
 */
public abstract class CommonPopupWindow {
    private final View mContentView;
    private final PopupWindow mInstance;
    private boolean mInited;

    public CommonPopupWindow(Context context, int layoutRes, int width, int height) {
        mContentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        // A height of 0 means wrap content, while the width is used as given. The final true makes
        // the popup focusable.
        mInstance = new PopupWindow(mContentView, width, height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height, true);
        mInstance.setOutsideTouchable(true);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // Android versions. Transparent keeps the layout's own look.
        mInstance.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected abstract void initView();

    protected abstract void initEvent();

    public View getContentView() {
        return mContentView;
    }

    public PopupWindow getPopupWindow() {
        return mInstance;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        // mInited guards the one-time setup, so later shows reuse the same views and listeners.
        if (!mInited) {
            mInited = true;
            initView();
            initEvent();
        }
        mInstance.showAtLocation(parent, gravity, x, y);
    }
}
