/*
 * Called by PtrFrameLayout when the RecyclerView's last item is reached.
 */
package cn.lannonix.common.view.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
