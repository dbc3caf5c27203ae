/*
 * A full-screen menu dialog whose items slide up and fade in after it opens, and slide down and
 * fade out before it closes. The constructor moves the items to their hidden offsets with a
 * zero-length hide. show schedules the slide-in 200 ms later. Closing runs hideAnim, and when its
 * container fade ends it calls the real Dialog dismiss. The flag mNullAnima decides whether that
 * fade end closes the window, so the order of flag writes and hideAnim calls matters.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weldevel.base.utils.DeviceUtils;
import com.valrirel.fangyan.R;

public class AnimaMenuDialog extends Dialog implements View.OnClickListener {
    private LinearLayout mRotate;
    private LinearLayout mShare;
    private LinearLayout mReport;
    private LinearLayout mToggle;
    private LinearLayout mMenuContainer;
    private RelativeLayout videoMenu;

    private Handler mHandler = new Handler();
    private MenuClickListener mClickListener;
    /**
     * When true, the end of a hide fade leaves the dialog open; only initView sets it, and the
     * delayed slide-in and dismiss clear it.
     */
    private boolean mNullAnima;

    public AnimaMenuDialog(Context context) {
        super(context, R.style.DialogFullScreen2);
        initView();
    }

    public AnimaMenuDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    protected AnimaMenuDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public void setMenuClickListener(MenuClickListener listener) {
        mClickListener = listener;
    }

    private void initView() {
        setContentView(R.layout.player_bottom_menu_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRotate = (LinearLayout) findViewById(R.id.menu_rotate);
        mShare = (LinearLayout) findViewById(R.id.menu_share);
        mReport = (LinearLayout) findViewById(R.id.menu_report);
        mToggle = (LinearLayout) findViewById(R.id.menu_toggle);
        mMenuContainer = (LinearLayout) findViewById(R.id.video_menu_container);
        videoMenu=(RelativeLayout)findViewById(R.id.video_menu);

        mRotate.setOnClickListener(this);
        videoMenu.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mReport.setOnClickListener(this);
        mToggle.setOnClickListener(this);
        mNullAnima = true;
        // The flag set just above keeps this instant hide, which only parks the items off their
        // resting place, from closing the dialog.
        hideAnim(0);
    }

    public void show() {
        super.show();
        // The 200 ms delay lets the window appear before UPAniRun clears the flag and starts the
        // slide-in.
        mHandler.postDelayed(new UPAniRun(), 200);
    }

    public void dismiss() {
        // Clearing the flag lets the 200 ms hide fade call Dialog.dismiss when it ends, so the
        // items animate out before the window goes.
        mNullAnima = false;
        hideAnim(200);
    }

    /**
     * The toggle and video_menu views only close the menu; any other clicked view closes it and
     * goes to the listener, but with no listener set that click does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_toggle:
            case R.id.video_menu:
                hideAnim(200);
                break;
            default:
                if (mClickListener != null) {
                    hideAnim(200);
                    mClickListener.onMenuClick(v);
                }
                break;
        }
    }

    /**
     * Items drop by 250, 200 and 100 px so they fall by different amounts, while the container
     * fades from opaque to transparent over the same duration.
     */
    public void hideAnim(int duration) {
        mRotate.animate().setDuration(duration).translationY(250).alpha(0F).setInterpolator(new DecelerateInterpolator()).start();
        mShare.animate().setDuration(duration).translationY(200).alpha(0F).setInterpolator(new DecelerateInterpolator()).start();
        mReport.animate().setDuration(duration).translationY(100).alpha(0F).setInterpolator(new DecelerateInterpolator()).start();

        mMenuContainer.clearAnimation();
        AlphaAnimation in = new AlphaAnimation(1.0f, 0.0f);
        in.setDuration(duration);
        mMenuContainer.startAnimation(in);
        in.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The flag is read when the fade ends, and AnimaMenuDialog.super.dismiss skips the
                // overridden dismiss, which would only start another hide.
                if (!mNullAnima) {
                    AnimaMenuDialog.super.dismiss();
                }
            }
        });
    }

    /**
     * Items return to offset 0 and full opacity over 300 ms; the overshoot interpolator carries
     * them slightly past the target before they settle.
     */
    public void showAnim() {
        mMenuContainer.setVisibility(View.VISIBLE);
        mRotate.animate().setDuration(300).translationY(0).alpha(1.0F).setInterpolator(new OvershootInterpolator()).start();
        mShare.animate().setDuration(300).translationY(0).alpha(1.0F).setInterpolator(new OvershootInterpolator()).start();
        mReport.animate().setDuration(300).translationY(0).alpha(1.0F).setInterpolator(new OvershootInterpolator()).start();
    }

    public void setRotateVisible(boolean visible) {
        mRotate.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPortrait(boolean portrait) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuContainer.getLayoutParams();
        // The right margin is 162 dp when portrait is true and 116 dp otherwise, converted to
        // pixels for the device.
        params.rightMargin = DeviceUtils.dp2px(getContext(), portrait ? 162 : 116);
        mMenuContainer.setLayoutParams(params);
    }

    private class UPAniRun implements Runnable {
        public UPAniRun() {
        }

        /**
         * From here on, any hide from a click or dismiss closes the window when its fade ends.
         */
        public void run() {
            mNullAnima = false;
            showAnim();
        }
    }

    public static abstract interface MenuClickListener {
        public abstract boolean onMenuClick(View v);
    }
}
