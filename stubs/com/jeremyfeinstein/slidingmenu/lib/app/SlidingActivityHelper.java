// Stand-in for SlidingMenu (not on Maven Central): puts an activity's content view into a
// SlidingMenu with the behind (menu) view, after onCreate, and keeps whether a menu was open
// across a restart.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Unlike the library, which attaches the SlidingMenu to the activity itself, this moves the
 * content view into it only when that view already has a parent. Otherwise the menu is never put
 * on screen.
 */
public class SlidingActivityHelper {
    private static final String KEY_MENU = "SlidingActivityHelper.menu";
    private static final String KEY_SECONDARY = "SlidingActivityHelper.secondary";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View aboveView;
    private View behindView;
    private boolean slidingActionBarEnabled = true;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        if (aboveView == null || behindView == null) {
            throw new IllegalStateException("setContentView and setBehindContentView must both be called in onCreate");
        }
        ViewGroup parent = (ViewGroup) aboveView.getParent();
        if (parent != null) {
            ViewGroup.LayoutParams lp = aboveView.getLayoutParams();
            parent.removeView(aboveView);
            slidingMenu.setContent(aboveView);
            parent.addView(slidingMenu, lp);
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(KEY_SECONDARY)) {
                slidingMenu.showSecondaryMenu();
            } else if (savedInstanceState.getBoolean(KEY_MENU)) {
                slidingMenu.showMenu();
            }
        }
    }

    public View findViewById(int id) {
        return slidingMenu == null ? null : slidingMenu.findViewById(id);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MENU, slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing());
        outState.putBoolean(KEY_SECONDARY, slidingMenu.isSecondaryMenuShowing());
    }

    public void registerAboveContentView(View view, ViewGroup.LayoutParams params) {
        aboveView = view;
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
        behindView = view;
        slidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    public void showContent() {
        slidingMenu.showContent();
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    public void showSecondaryMenu() {
        slidingMenu.showSecondaryMenu();
    }

    /** The action bar stays where it is either way: only the content view slides. */
    public void setSlidingActionBarEnabled(boolean enabled) {
        slidingActionBarEnabled = enabled;
    }

    /** Back closes an open menu. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }
}
