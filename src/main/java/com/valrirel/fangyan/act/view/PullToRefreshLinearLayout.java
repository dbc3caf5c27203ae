/*
 * A LinearLayout that answers the Pullable checks with fixed values: a pull down is always allowed
 * and a pull up never is, whatever its children or scroll position.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valrirel.fangyan.act.view.pullableview.Pullable;

public class PullToRefreshLinearLayout extends LinearLayout implements Pullable {

    public PullToRefreshLinearLayout(Context context) {
        super(context);
    }

    public PullToRefreshLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        return true;
    }

    /**
     * Fixed false, so this layout is never reported as ready to be pulled up.
     */
    @Override
    public boolean canPullUp() {
        return false;
    }

}
