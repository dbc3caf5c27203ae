/*
 * A FrameLayout that holds content views; each view added through setContentView or addContentView
 * is made non-clickable and, when no LayoutParams are given, fills the button centred.
 */
package com.valrirel.fangyan.act.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SubActionButton extends FrameLayout {

    public static class Builder {
    }

    /**
     * Set the content view of the SubActionButton.
     */
    public void setContentView(View view) {
        // Adds rather than replaces, so views added before stay in place.
        addContentView(view, null);
    }

    /**
     * Add a content view to the SubActionButton.
     *
     * @param view   The content.
     * @param params Layoutparams.
     */
    public void addContentView(View view, LayoutParams params) {
        LayoutParams layoutParams = params;
        if (params == null) {
            layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
            );
        }
        // A non-clickable child does not consume touches, so taps reach this FrameLayout and its
        // own click handling.
        view.setClickable(false);
        addView(view, layoutParams);
    }

    /**
     * setBackground from API 16 on, the deprecated setBackgroundDrawable before it.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackgroundResource(Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(background);
        } else {
            this.setBackgroundDrawable(background);
        }
    }

    public SubActionButton(Context context) {
        super(context);
    }
}
