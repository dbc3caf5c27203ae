/*
 * A two-button confirm dialog set up through chained setters. The constructor inflates the layout
 * from getLayoutId and wires both buttons to one click handler. The setters fill in titles, button
 * text, colors and visibility. A click on either button closes the dialog and then passes the view
 * to the listener.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.valrirel.fangyan.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    protected TextView mTitle;
    protected TextView mTitle2;
    protected Button mBtnLeft;
    protected Button mBtnRight;
    private android.view.View.OnClickListener mBtnListener;

    public ConfirmDialog(Context context, boolean cancelable) {
        this(context, cancelable, false);
    }

    public ConfirmDialog(Context context, boolean cancelable, boolean adjustResize) {
        super(context, R.style.DialogConfirm);
        // With adjustResize, the soft keyboard opens with the dialog and the window resizes to
        // stay above it.
        if (adjustResize) getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // One flag controls both back-key and outside-touch cancelling.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        // Called from the constructor, so a subclass override runs before that subclass's own
        // fields are set, and it must return a layout holding the four ids looked up below.
        setContentView(getLayoutId());

        mTitle = (TextView) findViewById(R.id.dialog_title);
        mTitle2 = (TextView) findViewById(R.id.dialog_title2);
        mBtnLeft = (Button) findViewById(R.id.dialog_btn_left);
        mBtnRight = (Button) findViewById(R.id.dialog_btn_right);

        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
    }

    protected int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    public ConfirmDialog setTitleText(CharSequence text) {
        mTitle.setText(text);
        return this;
    }

    public ConfirmDialog setTitleText(int resId) {
        mTitle.setText(resId);
        return this;
    }

    public ConfirmDialog setTitle2Text(CharSequence text) {
        // Setting the second title also makes it visible.
        mTitle2.setVisibility(View.VISIBLE);
        mTitle2.setText(text);
        return this;
    }

    public ConfirmDialog setTitle2Text(int resId) {
        mTitle2.setVisibility(View.VISIBLE);
        mTitle2.setText(resId);
        return this;
    }

    public ConfirmDialog setButtonVisible(boolean leftBtnVisible, boolean rightBtnVisible) {
        mBtnLeft.setVisibility(leftBtnVisible ? View.VISIBLE : View.GONE);
        mBtnRight.setVisibility(rightBtnVisible ? View.VISIBLE : View.GONE);
        // Both buttons visible get the left and right shapes. Only the left one visible gets the
        // single-button shape. Every other case, including neither visible, gives the single shape
        // to the right button.
        if (leftBtnVisible && rightBtnVisible) {
            mBtnLeft.setBackgroundResource(R.drawable.dialog_confirm_left_btn);
            mBtnRight.setBackgroundResource(R.drawable.dialog_confirm_right_btn);
        } else if (leftBtnVisible) {
            mBtnLeft.setBackgroundResource(R.drawable.dialog_confirm_btn);
        } else {
            mBtnRight.setBackgroundResource(R.drawable.dialog_confirm_btn);
        }
        return this;
    }

    public ConfirmDialog setButtonText(String leftBtn, String rightBtn) {
        mBtnLeft.setText(leftBtn);
        mBtnRight.setText(rightBtn);
        return this;
    }

    public ConfirmDialog setButtonText(int leftBtn, int rightBtn) {
        mBtnLeft.setText(leftBtn);
        mBtnRight.setText(rightBtn);
        return this;
    }

    public ConfirmDialog setButtonTextColor(String leftColor, String rightColor) {
        // Strings go through Color.parseColor, so a value such as "#FF0000" works and an
        // unparseable one throws IllegalArgumentException.
        mBtnLeft.setTextColor(Color.parseColor(leftColor));
        mBtnRight.setTextColor(Color.parseColor(rightColor));
        return this;
    }

    public ConfirmDialog setButtonListener(android.view.View.OnClickListener listener) {
        mBtnListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, then the listener gets the clicked view and can tell the two
        // buttons apart by id.
        dismiss();
        if (mBtnListener != null) mBtnListener.onClick(v);
    }

    public ConfirmDialog setTitleGravity(int gravity) {
        mTitle.setGravity(gravity);
        return this;
    }

    /**
     * Shows the dialog after delay ms.
     */
    public void showDelayed(int delay) {
        // Posting to the main looper runs show on the UI thread even when called from another
        // thread, and no handle is kept to cancel it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, delay);
    }
}
