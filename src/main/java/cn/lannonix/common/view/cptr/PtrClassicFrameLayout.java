/*
 * PtrFrameLayout with a plain gray TextView header that has 15 dp vertical padding. The header is
 * created in the constructor, so it is added at index 0 before any XML child. Its text switches
 * between the pull prompt and the refreshing message whenever the parent reports a header state
 * change.
 */
package cn.lannonix.common.view.cptr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class PtrClassicFrameLayout extends PtrFrameLayout {
    private TextView mHeaderText;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setPadding(0, pad, 0, pad);
        mHeaderText.setTextColor(Color.GRAY);
        mHeaderText.setText("下拉刷新");
        setHeaderView(mHeaderText);
    }

    @Override
    protected void onHeaderStateChanged(boolean refreshing) {
        mHeaderText.setText(refreshing ? "正在刷新..." : "下拉刷新");
    }
}
