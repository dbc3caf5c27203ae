/*
 * A FrameLayout whose onShow and onHide hooks are empty, for subclasses to override.
 */
package com.valrirel.fangyan.act.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BasePage extends FrameLayout {

    @SuppressLint("NewApi")
    public BasePage(Context context, AttributeSet attrs, int defStyleAttr,
                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BasePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BasePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePage(Context context) {
        super(context);
    }

    /**
     * Does nothing here; subclasses override it and callers decide when it runs.
     */
    public void onShow() {

    }

    public void onHide() {

    }

}
