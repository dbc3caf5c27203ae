package com.valrirel.fangyan.act.view.ptrrefresh;

import android.view.View;

/**
 * Callbacks of a {@link PtrFrameLayout}: whether a pull may start, and the start of a refresh.
 */
public interface PtrHandler {

    /**
     * Whether the content can be pulled down now, so a refresh may start.
     */
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * The refresh begins; call {@link PtrFrameLayout#refreshComplete()} when it is done.
     */
    public void onRefreshBegin(final PtrFrameLayout frame);
}
