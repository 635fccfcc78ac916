/*
 * Update prompt built on BaseDialog: its views are set up during the constructor, and each show
 * rotates mainView in from the bottom. mDownloaded splits the update button into two phases. First
 * the button disables itself, shows the progress bar and calls onVersionUpdate. The caller then
 * feeds updateDownloadProgress, and at 100 the button turns into an install button that calls
 * onClickToInstall.
 */
package cn.lannonix.owl.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lannonix.common.dialog.BaseDialog;
import cn.lannonix.common.dialog.effects.EffectsType;
import cn.lannonix.owl.R;
import cn.lannonix.owl.model.AppVersion;

/**
 * 版本更新对话框
 */
public class VersionUpdateDialog extends BaseDialog implements View.OnClickListener {
    // no field initializers: BaseDialog's constructor runs initView() first
    private TextView mTvName;
    private TextView mTvNotes;
    private ProgressBar mPb;
    private Button mBtnUpdate;
    private View mBtnClose;
    private OnVersionUpdateListener mListener;
    private boolean mDownloaded;

    public VersionUpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // BaseDialog.onStart animates this view only when it is non-null, so a layout without
        // R.id.main shows no effect.
        mainView = findViewById(R.id.main);
        mTvName = findViewById(R.id.version_update_tv_name);
        mTvNotes = findViewById(R.id.version_update_tv_notes);
        mPb = findViewById(R.id.version_update_pb);
        mBtnUpdate = findViewById(R.id.version_update_btn_update);
        mBtnClose = findViewById(R.id.version_update_btn_close);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mBtnUpdate.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
    }

    @Override
    protected EffectsType initEffectsType() {
        return EffectsType.RotateBottom;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.version_update_dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.version_update_btn_close) {
            dismiss();
        } else if (mDownloaded) {
            if (mListener != null) mListener.onClickToInstall();
        } else {
            mBtnUpdate.setEnabled(false);
            mBtnUpdate.setText("下载中");
            mPb.setVisibility(View.VISIBLE);
            if (mListener != null) mListener.onVersionUpdate();
        }
    }

    public void setOnVersionUpdateListener(OnVersionUpdateListener l) {
        mListener = l;
    }

    public void setAppVersion(AppVersion appVersion) {
        // appVersion must be non-null; the version name is shown after a fixed label and the
        // letter V.
        mTvName.setText("发现新版本 V" + appVersion.getVersionName());
        mTvNotes.setText(appVersion.getNotes());
    }

    public void setForceUpdate(boolean force) {
        mBtnClose.setVisibility(force ? View.GONE : View.VISIBLE);
        // Forced mode also ignores the back key and taps outside the dialog.
        setCancelable(!force);
        setCanceledOnTouchOutside(!force);
    }

    public void updateDownloadProgress(int percent) {
        mPb.setVisibility(View.VISIBLE);
        mPb.setProgress(percent);
        // Values of 100 or more end the download phase. Below that, for example 42, the bar shows
        // 42 and the button text gains 42%, with its enabled state left as is.
        if (percent >= 100) {
            mDownloaded = true;
            mBtnUpdate.setEnabled(true);
            mBtnUpdate.setText("安装");
        } else {
            mBtnUpdate.setText("下载中 " + percent + "%");
        }
    }

    public interface OnVersionUpdateListener {
        void onVersionUpdate();

        void onClickToInstall();
    }
}
