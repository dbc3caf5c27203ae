/*
 * Sets up ultra-ptr's classic default header in every constructor, both as the header view above
 * the content and as a UI handler, so it follows the pull, release and refreshing states.
 */
package com.valrirel.fangyan.act.view.ptrrefresh;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;

/**
 * A {@link PtrFrameLayout} with the classic header: an arrow, a pull / release / refreshing text
 * and the last update time.
 */
public class ClassicRefreshFrameLayout extends PtrFrameLayout {

    /**
     * Returned by getHeader so callers can adjust the header after construction.
     */
    private PtrClassicDefaultHeader mPtrClassicHeader;

    public ClassicRefreshFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public ClassicRefreshFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ClassicRefreshFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mPtrClassicHeader = new PtrClassicDefaultHeader(getContext());
        setHeaderView(mPtrClassicHeader);
        // Without registering as a UI handler the header would be laid out but get no pull
        // progress or state callbacks.
        addPtrUIHandler(mPtrClassicHeader);
    }

    public PtrClassicDefaultHeader getHeader() {
        return mPtrClassicHeader;
    }
}
