/*
 * Single-button notice dialog: setMessage fills the message text, and the confirm button calls the
 * optional OnHintListener and then dismisses. initView turns off both back-press cancel and
 * outside-touch cancel, so in this class the confirm button is the only way to close it. It uses
 * the RotateBottom effect type and, unlike the sibling dialogs, plays no click sound.
 */
package cn.lannonix.owl.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.lannonix.common.dialog.BaseDialog;
import cn.lannonix.common.dialog.OnHintListener;
import cn.lannonix.common.dialog.effects.EffectsType;
import cn.lannonix.owl.R;

public class Hint2Dialog extends BaseDialog implements View.OnClickListener {
    private OnHintListener l;
    private TextView message;

    public Hint2Dialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mainView = findViewById(R.id.main);
        message = findViewById(R.id.hint_message);
        // Non-cancelable, so a back press cannot skip the onHint callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.hint_btn_confirm).setOnClickListener(this);
    }

    public void setOnHintListener(OnHintListener l) {
        this.l = l;
    }

    @Override
    protected EffectsType initEffectsType() {
        return EffectsType.RotateBottom;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hint_btn_confirm:
                if (null != l) {
                    l.onHint();
                }
                // Dismiss is inside the confirm case only, so clicks from any other id leave the
                // dialog open.
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setMessage(String msg) {
        message.setText(msg);
    }

    /**
     * Overload that takes a string resource id rather than literal text.
     */
    public void setMessage(int msgRes) {
        message.setText(msgRes);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.hint_2_dialog;
    }

}
