/*
 * Base for dialogs that build their content inside the constructor. init() removes the title,
 * clears the window background, inflates the subclass layout, then calls initView() and
 * setListener() in that order. Each start then plays the effect from initEffectsType() on
 * mainView, which a subclass assigns in initView().
 */
package cn.lannonix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import cn.lannonix.common.dialog.effects.EffectsType;

/**
 * 布局在构造时建立，调用方可在 show() 之前设置内容。
 */
public abstract class BaseDialog extends Dialog {
    protected View mainView;
    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        init(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Must come before setContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(getLayoutResID());
        initView();
        setListener();
    }

    protected abstract int getLayoutResID();

    protected abstract void initView();

    protected abstract EffectsType initEffectsType();

    protected void setListener() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        EffectsType type = initEffectsType();
        if (type != null && mainView != null) {
            type.start(mainView);
        }
    }
}
