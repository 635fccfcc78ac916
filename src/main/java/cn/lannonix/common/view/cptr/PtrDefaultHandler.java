/*
 * Allows a refresh only when content exists and cannot scroll further up, meaning it sits at its
 * top; onRefreshBegin is left to subclasses.
 */
package cn.lannonix.common.view.cptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }
}
