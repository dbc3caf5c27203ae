/*
 * Registers itself on the content view's layout pass in the constructor. On each layout it
 * compares the bottom of the window's visible frame with the root height. The listener hears only
 * changes between shown and hidden, with the keyboard height, or 0 when hidden.
 */
package com.valrirel.fangyan.core.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出与收起: the visible part of the window shrinks by more than a quarter of the root
 * view's height while the keyboard is shown.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View mContentView;
    private KeyBoardListener mListener;
    private boolean mShowing;

    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        // Without a content view nothing is registered, so onGlobalLayout never runs.
        if (mContentView != null) {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        mListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        View root = mContentView.getRootView();
        int rootHeight = root.getHeight();
        // The height is 0 before the first layout, when the quarter test cannot be applied.
        if (rootHeight == 0) {
            return;
        }
        Rect r = new Rect();
        mContentView.getWindowVisibleDisplayFrame(r);
        // Everything below the visible frame is taken as keyboard: a root 2000 px tall with
        // r.bottom 1200 gives 800, which is above 500, so the keyboard counts as shown.
        int keyboardHeight = rootHeight - r.bottom;
        boolean show = keyboardHeight > rootHeight / 4;
        // Only changes are reported. mShowing starts false, so a keyboard that is hidden at first
        // sends nothing.
        if (show != mShowing) {
            mShowing = show;
            if (mListener != null) {
                mListener.onKeyboardChange(show, show ? keyboardHeight : 0);
            }
        }
    }
}
