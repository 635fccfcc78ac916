/*
 * Lets PtrFrameLayout ask whether a pull may start and announce that a refresh has begun.
 */
package cn.lannonix.common.view.cptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
