/*
 * Generic two-button alert: callers set the title, message and button captions, then receive a
 * left or right callback through OnNewAlert2Listener. initView binds the views and setListener
 * attaches this class to both buttons. setContent and setButtonTxt write into the bound views, so
 * they require initView to have run. Each click plays SoundPoolUtil sound 3, calls the matching
 * listener method if a listener is set, and then dismisses the dialog.
 */
package cn.lannonix.owl.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lannonix.common.dialog.BaseDialog;
import cn.lannonix.common.dialog.effects.EffectsType;
import cn.lannonix.owl.R;
import cn.lannonix.owl.util.SoundPoolUtil;

public class NewAlert2Dialog extends BaseDialog implements View.OnClickListener {
    private TextView mTvTitle;
    private TextView mTvMsg;
    private Button mLeftBtn;
    private Button mRightBtn;
    private OnNewAlert2Listener listener;

    public NewAlert2Dialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Outside touches do not dismiss the dialog, which steers the user to one of the two
        // buttons.
        setCanceledOnTouchOutside(false);
        mainView = findViewById(R.id.main);

        mTvTitle = findViewById(R.id.new_alert_2_tv_title);
        mTvMsg = findViewById(R.id.new_alert_2_tv_msg);

        mLeftBtn = findViewById(R.id.new_alert_2_btn_left);
        mRightBtn = findViewById(R.id.new_alert_2_btn_right);
    }

    public void setContent(String title, String msg) {
        mTvTitle.setText(title);
        mTvMsg.setText(msg);
    }

    public void setButtonTxt(String btnLeft, String btnRight) {
        mLeftBtn.setText(btnLeft);
        mRightBtn.setText(btnRight);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    @Override
    protected EffectsType initEffectsType() {
        return null;
    }

    public void setOnNewAlert2Listener(OnNewAlert2Listener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View view) {
        // The sound plays before the id is checked, so both buttons give the same feedback.
        SoundPoolUtil.getInstance(mContext).play(3);
        switch (view.getId()) {
            case R.id.new_alert_2_btn_left:
                if (null != listener) {
                    listener.onNewAlert2Left();
                }
                break;
            case R.id.new_alert_2_btn_right:
                if (null != listener) {
                    listener.onNewAlert2Right();
                }
                break;
            default:
                break;
        }
        // Dismiss runs after either callback, so a listener cannot keep the dialog open by
        // returning normally.
        dismiss();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.new_alert_2_dialog;
    }


    /**
     * 两个回调
     */
    public interface OnNewAlert2Listener {
        /**
         * Invoked when the left button is clicked, before the dialog dismisses.
         */
        public void onNewAlert2Left();

        /**
         * Invoked when the right button is clicked, before the dialog dismisses.
         */
        public void onNewAlert2Right();
    }

}
