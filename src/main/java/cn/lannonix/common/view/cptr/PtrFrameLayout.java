/*
 * Pull-to-refresh container that also triggers load-more. A downward drag that starts while the
 * content is at its top becomes an offset that moves content and header together. Releasing past
 * mRefreshThreshold starts a refresh that keeps the whole header shown until refreshComplete(). A
 * RecyclerView content child gets a scroll listener that calls loadMore once its last item is on
 * screen. The flags gate each other: no drag starts during a refresh, and no load-more fires
 * during a refresh or while one is pending.
 */
package cn.lannonix.common.view.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.lannonix.common.view.cptr.loadmore.OnLoadMoreListener;

/**
 * 下拉刷新容器：XML 中唯一的子 View 为内容（RecyclerView），头部由子类提供。
 */
public class PtrFrameLayout extends FrameLayout {
    private View mContent;
    private View mHeader;
    private PtrHandler mPtrHandler;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoadMoreEnable;
    private boolean mLoadingMore;
    private boolean mDragging;
    private float mDownY;
    /**
     * Half the finger's travel since mDownY; reset to 0 whenever a drag ends or a refresh starts.
     */
    private int mDragOffset;
    private final int mTouchSlop;
    /**
     * 60 dp in pixels. At density 2 this is 120, so the finger must move 240 px, because the
     * offset is halved.
     */
    private final int mRefreshThreshold;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshThreshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    protected void setHeaderView(View header) {
        mHeader = header;
        header.setVisibility(GONE);
        // mHeader is assigned before addView so onViewAdded skips it, and index 0 draws it under
        // the content.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** 头部状态变化（下拉中 / 刷新中），子类更新头部显示 */
    protected void onHeaderStateChanged(boolean refreshing) {
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child == mHeader) {
            return;
        }
        // Any other child replaces the content, and each RecyclerView added gets its own scroll
        // listener.
        mContent = child;
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    checkLoadMore(rv);
                }
            });
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    public boolean isLoadMoreEnable() {
        return mLoadMoreEnable;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void autoRefresh() {
        post(this::startRefresh);
    }

    /**
     * Also ends a drag that fell short: it clears refreshing, hides the header and moves
     * everything back to 0.
     */
    public void refreshComplete() {
        mRefreshing = false;
        mDragOffset = 0;
        if (mHeader != null) {
            mHeader.setVisibility(GONE);
            onHeaderStateChanged(false);
        }
        applyOffset(0);
    }

    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        if (!hasMore) {
            mLoadMoreEnable = false;
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        if (mHeader != null) {
            mHeader.setVisibility(VISIBLE);
            onHeaderStateChanged(true);
        }
        // A header that just became visible has no height yet; the relayout lets onLayout push the
        // content down by its measured height.
        requestLayout();
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    private void checkLoadMore(RecyclerView rv) {
        if (!mLoadMoreEnable || mLoadingMore || mRefreshing || mOnLoadMoreListener == null
                || rv.getAdapter() == null || rv.getChildCount() == 0) {
            return;
        }
        // The last attached child is treated as the bottom item. With 20 items, showing position
        // 19 triggers loadMore, and mLoadingMore blocks repeats until loadMoreComplete().
        int last = rv.getChildAdapterPosition(rv.getChildAt(rv.getChildCount() - 1));
        if (last == rv.getAdapter().getItemCount() - 1) {
            mLoadingMore = true;
            mOnLoadMoreListener.loadMore();
        }
    }

    private void applyOffset(int offset) {
        if (mContent != null) {
            mContent.setTranslationY(offset);
        }
        if (mHeader != null) {
            // Aligns the header's bottom edge with the content's top. A 90 px header at offset 40
            // sits at -50, so 40 px of it shows.
            mHeader.setTranslationY(offset - mHeader.getHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-applies the offset after each layout: the whole header height while refreshing,
        // otherwise the drag offset.
        applyOffset(mRefreshing && mHeader != null ? mHeader.getHeight() : mDragOffset);
    }

    private boolean tryStartDrag(float y) {
        // A drag starts only on a downward move past the touch slop, with no refresh running and
        // the handler's approval. Once started, it stays on until the gesture ends or a new down
        // arrives.
        if (!mDragging && !mRefreshing && mPtrHandler != null && y - mDownY > mTouchSlop
                && mPtrHandler.checkCanDoRefresh(this, mContent, mHeader)) {
            mDragging = true;
            if (mHeader != null) {
                mHeader.setVisibility(VISIBLE);
                onHeaderStateChanged(false);
            }
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down is never intercepted, so children receive the gesture. Intercepting a later
                // move cancels the children and sends the rest of the gesture to onTouchEvent.
                mDownY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return tryStartDrag(ev.getY());
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tryStartDrag(ev.getY())) {
                    // A finger 300 px below the down point gives 150; moving back above that point
                    // clamps to 0.
                    mDragOffset = (int) Math.max(0, (ev.getY() - mDownY) / 2);
                    applyOffset(mDragOffset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A cancel or a short pull snaps back. mDragOffset is zeroed first because
                    // onLayout uses the header height while refreshing.
                    if (mDragOffset >= mRefreshThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mDragOffset = 0;
                        startRefresh();
                    } else {
                        refreshComplete();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
