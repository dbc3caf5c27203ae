/*
 * Hides the soft keyboard when a touch begins outside the focused text field, given an activity's
 * touch events. The keep list is checked before the focused view, and both checks go through
 * isTouchInView, which tests the raw screen point against the view's on-screen rectangle.
 */
package com.valrirel.fangyan.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

/**
 * 软键盘
 */
public class SoftKeyBoardUtils {

    /**
     * On a touch down outside the focused input (and outside every view of keepViews, which may be
     * null), hides the soft keyboard.
     */
    public static void hideInputWhenTouchOtherView(Activity activity, MotionEvent ev, List<View> keepViews) {
        // Only the start of a gesture counts, so a drag that leaves the field keeps the keyboard
        // up.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        if (keepViews != null) {
            for (View v : keepViews) {
                if (isTouchInView(v, ev)) {
                    return;
                }
            }
        }
        View focus = activity.getCurrentFocus();
        // A null focus fails instanceof, so nothing is hidden unless an EditText has focus.
        if (focus instanceof EditText && !isTouchInView(focus, ev)) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    private static boolean isTouchInView(View view, MotionEvent ev) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // With a view at (100, 400) sized 200 by 50, the rectangle holds x 100 to 299 and y 400 to
        // 449, since Rect.contains excludes the right and bottom edges.
        Rect r = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return r.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}
