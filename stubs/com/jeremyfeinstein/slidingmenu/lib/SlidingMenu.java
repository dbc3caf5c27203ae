// Stand-in for SlidingMenu (not on Maven Central): a frame with a left menu, an optional right
// (secondary) menu and the content above them. Showing a menu shifts the content aside by the
// behind width and tells the open listener; showing the content tells the close listener. No drag
// gestures.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private static final int SHOW_CONTENT = 0, SHOW_MENU = 1, SHOW_SECONDARY = 2;

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryFrame;
    private final FrameLayout contentFrame;
    private int mode = LEFT;
    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int touchModeAbove = TOUCHMODE_MARGIN, touchModeBehind = TOUCHMODE_MARGIN;
    private float behindScrollScale, fadeDegree;
    private int shadowWidth;
    private int showing = SHOW_CONTENT;
    private OnOpenListener openListener, secondaryOpenListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuFrame = new FrameLayout(context);
        secondaryFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(secondaryFrame, new LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        update();
    }

    public void setContent(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        menuFrame.removeAllViews();
        menuFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(int layoutId) {
        secondaryFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, secondaryFrame, true);
    }

    /**
     * The library rejects a mode other than LEFT, RIGHT or LEFT_RIGHT, but any int is kept here.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if ((mode == LEFT && showing == SHOW_SECONDARY) || (mode == RIGHT && showing == SHOW_MENU)) {
            showContent();
        }
        update();
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        menuFrame.getLayoutParams().width = width;
        secondaryFrame.getLayoutParams().width = width;
        requestLayout();
        update();
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setTouchModeBehind(int mode) {
        touchModeBehind = mode;
    }

    /**
     * These values, like the touch modes, are only stored. Unlike the library, there is no behind
     * scrolling, shadow or fade.
     */
    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /** Whether a menu (left or right) is showing. */
    public boolean isMenuShowing() {
        return showing != SHOW_CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return showing == SHOW_SECONDARY;
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * Unlike the library, the menu appears at once with no sliding animation, and the open
     * listener is called right away.
     */
    public void showMenu() {
        if (mode != RIGHT && showing != SHOW_MENU) {
            showing = SHOW_MENU;
            update();
            if (openListener != null) {
                openListener.onOpen();
            }
        }
    }

    public void showSecondaryMenu() {
        if (mode != LEFT && showing != SHOW_SECONDARY) {
            showing = SHOW_SECONDARY;
            update();
            if (secondaryOpenListener != null) {
                secondaryOpenListener.onOpen();
            }
        }
    }

    public void showContent() {
        if (showing != SHOW_CONTENT) {
            showing = SHOW_CONTENT;
            update();
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    private void update() {
        menuFrame.setVisibility(showing == SHOW_MENU ? VISIBLE : INVISIBLE);
        secondaryFrame.setVisibility(showing == SHOW_SECONDARY ? VISIBLE : INVISIBLE);
        int shift = behindWidth > 0 ? behindWidth : getWidth();
        contentFrame.setTranslationX(showing == SHOW_MENU ? shift : showing == SHOW_SECONDARY ? -shift : 0);
    }
}
