/*
 * Adapts this package's PtrHandler to ultra-ptr's: setPtrHandler wraps it in a library handler
 * that forwards both callbacks and passes this layout, so handlers work with this package's
 * PtrFrameLayout type.
 */
package com.valrirel.fangyan.act.view.ptrrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh container on top of ultra-ptr's layout. It takes this package's
 * {@link PtrHandler} and hands each callback this layout.
 */
public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPtrHandler(final PtrHandler ptrHandler) {
        // Null clears the library's handler instead of wrapping a null handler.
        if (ptrHandler == null) {
            super.setPtrHandler(null);
            return;
        }
        super.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
                // The library's frame argument is not passed on; PtrFrameLayout.this is handed
                // over instead, typed as this package's class.
                return ptrHandler.checkCanDoRefresh(PtrFrameLayout.this, content, header);
            }

            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                ptrHandler.onRefreshBegin(PtrFrameLayout.this);
            }
        });
    }
}
