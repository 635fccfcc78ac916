/*
 * Confirmation dialog for cancelling a scanned goods record: it shows a goods description and a
 * receive code, and its confirm button notifies the registered OnCancelScanListener. initView
 * binds the two TextViews and two buttons, and setListener attaches this class as the click
 * handler for both buttons. setContent and setData write into the bound TextViews, so they can
 * only be used after initView has run. Every button click plays SoundPoolUtil sound 3 and then
 * closes the dialog, so the cancel button simply dismisses it.
 */
package cn.lannonix.owl.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lannonix.common.dialog.BaseDialog;
import cn.lannonix.common.dialog.effects.EffectsType;
import cn.lannonix.owl.R;
import cn.lannonix.owl.model.Goods;
import cn.lannonix.owl.util.SoundPoolUtil;

public class CancelScanDialog extends BaseDialog implements View.OnClickListener {
    private TextView mTvGoodsDetail;
    private TextView mTvReceiveCode;
    private Button mLeftBtn;
    private Button mRightBtn;
    private OnCancelScanListener listener;

    public CancelScanDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Touches outside the dialog do not close it, so the two buttons are the intended way to
        // dismiss it.
        setCanceledOnTouchOutside(false);
        mainView = findViewById(R.id.main);

        mTvGoodsDetail = findViewById(R.id.cancel_scan_tv_goods_detail);
        mTvReceiveCode = findViewById(R.id.cancel_scan_tv_receive_code);

        mLeftBtn = findViewById(R.id.cancel_scan_btn_cancel);
        mRightBtn = findViewById(R.id.cancel_scan_btn_confirm);
    }

    public void setContent(String goodsDetail, String receiveCode) {
        mTvGoodsDetail.setText(goodsDetail);
        mTvReceiveCode.setText(receiveCode);
    }

    public void setOnCancelScanListener(OnCancelScanListener l) {
        this.listener = l;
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

    @Override
    public void onClick(View view) {
        // The sound plays before the id is checked, so both buttons give the same feedback.
        SoundPoolUtil.getInstance(mContext).play(3);
        switch (view.getId()) {
            case R.id.cancel_scan_btn_confirm:
                if (null != listener) {
                    listener.onCancelScan();
                }
                break;
            // Cancel and unknown ids share the empty branch; they reach the common dismiss without
            // calling the listener.
            case R.id.cancel_scan_btn_cancel:
            default:
                break;
        }
        // Dismiss runs after the callback, so the listener is invoked while the dialog is still
        // showing.
        dismiss();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.cancel_scan_dialog;
    }

    public void setData(Goods item) {
        // Overwrites whatever setContent set; for example, user name "A", count 2 and goods name
        // "X" give "「 A 」2件X".
        mTvGoodsDetail.setText("「 " + item.getUserConfirm().getNameUser() + " 」" + item.getCntCode() + "件" + item.getGoodsInfo().getNameGoods());
        mTvReceiveCode.setText("收货编码：" + item.getConfirmNo());
    }

    /**
     * 回调
     */
    public interface OnCancelScanListener {
        /**
         * Called only when the confirm button is clicked, just before the dialog dismisses.
         */
        public void onCancelScan();
    }

}
