// Stand-in for SlideMenu (not on Maven Central): a frame whose first child is the menu and whose
// last child is the page. Opening the menu shifts the page right by the menu's width; closing
// shifts it back. State changes go to the state listener. No drag gestures.
package com.aretha.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

public class SlideMenu extends FrameLayout {
    public static final int STATE_CLOSE = 1;
    public static final int STATE_OPEN_LEFT = 2;
    public static final int STATE_OPEN_RIGHT = 4;

    public interface OnSlideStateChangeListener {
        void onSlideStateChange(int state);

        void onSlideOffsetChange(float offset);
    }

    private Interpolator interpolator;
    private OnSlideStateChangeListener listener;
    private int state = STATE_CLOSE;

    public SlideMenu(Context context) {
        super(context);
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setOnSlideStateChangeListener(OnSlideStateChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentState() {
        return state;
    }

    /** Whether the menu is open. */
    public boolean c() {
        return state != STATE_CLOSE;
    }

    /** Opens the menu (there is one menu, on the left; the first flag is kept for the state). */
    public void a(boolean slideLeft, boolean animate) {
        if (getChildCount() < 2) {
            return;
        }
        View menu = getChildAt(0);
        View page = getChildAt(getChildCount() - 1);
        int width = menu.getLayoutParams() != null && menu.getLayoutParams().width > 0
                ? menu.getLayoutParams().width : menu.getWidth();
        menu.setVisibility(VISIBLE);
        page.setTranslationX(width);
        setState(slideLeft ? STATE_OPEN_LEFT : STATE_OPEN_RIGHT, 1f);
    }

    /** Closes the menu. */
    public void a(boolean animate) {
        if (getChildCount() < 2) {
            return;
        }
        getChildAt(getChildCount() - 1).setTranslationX(0);
        setState(STATE_CLOSE, 0f);
    }

    private void setState(int newState, float offset) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onSlideOffsetChange(offset);
                listener.onSlideStateChange(newState);
            }
        }
    }
}
