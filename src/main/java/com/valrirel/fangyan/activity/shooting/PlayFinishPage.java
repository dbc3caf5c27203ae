/*
 * A PlayPage that adds no behavior of its own; its constructors and onFinishInflate simply pass
 * through to PlayPage.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;

public class PlayFinishPage extends PlayPage {
    private static final String TAG = PlayFinishPage.class.getSimpleName();

    /**
     * The two constructors are the ones used for inflation from XML, with and without a default
     * style.
     */
    public PlayFinishPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayFinishPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
