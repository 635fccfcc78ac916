/*
 * Bare loading dialog built with the DialogTheme_ style and the loading_dialog layout, with no
 * bound views or listeners.
 */
package cn.lannonix.owl.dialog;

import android.content.Context;

import cn.lannonix.common.dialog.BaseDialog;
import cn.lannonix.common.dialog.effects.EffectsType;
import cn.lannonix.owl.R;

public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context) {
        super(context, R.style.DialogTheme_);
    }

    @Override
    protected void initView() {
        // The back key can cancel it, but touches outside the dialog cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.loading_dialog;
    }

    @Override
    protected EffectsType initEffectsType() {
        return null;
    }
}
