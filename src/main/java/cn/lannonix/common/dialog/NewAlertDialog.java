/*
 * Adapter over NewAlert2Dialog. The resource-id overloads resolve strings through the dialog's
 * context and forward to the String versions. setMessage puts the message under a fixed title
 * through setContent, and the button setters write straight into the two button TextViews of the
 * inherited layout.
 */
package cn.lannonix.common.dialog;

import android.content.Context;
import android.widget.TextView;

import cn.lannonix.common.R;
import cn.lannonix.owl.dialog.NewAlert2Dialog;

/** NewAlert2Dialog under the message/buttons/listener names that BaseActivity and BaseFragment use. */
public class NewAlertDialog extends NewAlert2Dialog {

    public NewAlertDialog(Context context) {
        super(context);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(String msg) {
        setContent("提示", msg);
    }

    public void setLeftButton(int resId) {
        setLeftButton(getContext().getString(resId));
    }

    public void setLeftButton(String text) {
        ((TextView) findViewById(R.id.new_alert_2_btn_left)).setText(text);
    }

    public void setRightButton(int resId) {
        setRightButton(getContext().getString(resId));
    }

    public void setRightButton(String text) {
        ((TextView) findViewById(R.id.new_alert_2_btn_right)).setText(text);
    }

    /**
     * Wraps the two button callbacks into an OnNewAlert2Listener. l is only dereferenced when a
     * button fires, so a null l fails at click time, not here.
     */
    public void setOnNewClickListener(final OnNewClickListener l) {
        setOnNewAlert2Listener(new OnNewAlert2Listener() {
            @Override
            public void onNewAlert2Left() {
                l.onLeftClick();
            }

            @Override
            public void onNewAlert2Right() {
                l.onRightClick();
            }
        });
    }
}
