package cn.lannonix.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lannonix.common.R;
import cn.lannonix.common.dialog.effects.EffectsType;

public class NewAlertDialog extends BaseDialog implements View.OnClickListener {
    private TextView mTvMsg;
    private Button mLeftBtn;
    private Button mRightBtn;
    private OnNewClickListener listener;

    public NewAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.new_alert_2_dialog;
    }

    @Override
    protected void initView() {
        setCanceledOnTouchOutside(false);
        mainView = findViewById(R.id.main);
        ((TextView) findViewById(R.id.new_alert_2_tv_title)).setText("提示");
        mTvMsg = (TextView) findViewById(R.id.new_alert_2_tv_msg);
        mLeftBtn = (Button) findViewById(R.id.new_alert_2_btn_left);
        mRightBtn = (Button) findViewById(R.id.new_alert_2_btn_right);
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

    public void setMessage(int resId) {
        mTvMsg.setText(resId);
    }

    public void setMessage(String msg) {
        mTvMsg.setText(msg);
    }

    public void setLeftButton(int resId) {
        mLeftBtn.setText(resId);
    }

    public void setLeftButton(String text) {
        mLeftBtn.setText(text);
    }

    public void setRightButton(int resId) {
        mRightBtn.setText(resId);
    }

    public void setRightButton(String text) {
        mRightBtn.setText(text);
    }

    public void setOnNewClickListener(OnNewClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v == mLeftBtn) {
            listener.onLeftClick();
        } else {
            listener.onRightClick();
        }
    }
}
