package com.valrirel.fangyan.act;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;

/**
 * Activity that hosts a SlidingMenu through SlidingActivityHelper, forwarding lifecycle, view
 * lookup, state saving and key events to it.
 */
public class MySlidingFragmentActivity extends BaseActivity {

    private SlidingActivityHelper mHelper;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before a subclass calls setContentView, because every
        // setContentView overload here ends in a call on it.
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPostCreate(android.os.Bundle)
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // By this point a subclass must have set both the content view and the behind view in
        // onCreate.
        mHelper.onPostCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#findViewById(int)
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Ids not found in the content view are looked up in the helper's views, such as the menu.
        if (v != null) return v;
        return mHelper.findViewById(id);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    /**
     * Sets the content view.
     * @param id the new content view
     */
    @Override
    public void setContentView(int id) {
        // All overloads funnel into the two-argument version so every content view gets registered
        // with the helper.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    /**
     * Sets the content view.
     * @param v the new content view
     */
    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#setContentView(android.view.View,
     * android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        // Registered after super so the helper receives the view the activity actually shows.
        mHelper.registerAboveContentView(v, params);
    }

    /**
     * Set the behind view content to an explicit view. This view is placed
     * directly into the behind view 's content view. It is always anchored to
     * the bottom of the view.
     * @param view The desired content to display.
     * @param layoutParams Layout parameters for the view.
     */
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        mHelper.setBehindContentView(view, layoutParams);
    }

    /**
     * Set the behind view content to an explicit view. This view is placed
     * directly into the behind view 's content view. It is always anchored to
     * the bottom of the view.
     * @param view The desired content to display.
     */
    public void setBehindContentView(View view) {
        setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the behind content view.
     * @param id the new behind content view
     */
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    /**
     * Gets the sliding menu.
     * @return the sliding menu
     */
    public SlidingMenu getSlidingMenu() {
        return mHelper.getSlidingMenu();
    }

    /**
     * Toggle the sliding menu. If it is open, it will be closed, and vice
     * versa.
     */
    public void toggle() {
        mHelper.toggle();
    }

    /**
     * Show the content view.
     */
    public void showContent() {
        mHelper.showContent();
    }

    /**
     * Show the menu view. Will slide the menu in if it is currently closed.
     */
    public void showMenu() {
        mHelper.showMenu();
    }

    /**
     * Show the secondary (right) menu view. Will slide the menu in if it is
     * currently closed.
     */
    public void showSecondaryMenu() {
        mHelper.showSecondaryMenu();
    }

    /**
     * Controls whether the ActionBar slides along with the content.
     * @param slidingActionBarEnabled true to slide the ActionBar, false
     *            otherwise.
     */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        mHelper.setSlidingActionBarEnabled(slidingActionBarEnabled);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = mHelper.onKeyUp(keyCode, event);
        // If the helper consumes the key, the activity's default handling is skipped.
        if (b) return b;
        return super.onKeyUp(keyCode, event);
    }

}
