/*
 * Shows a full-screen gesture hint in which a hand image slides sideways on an endless loop until
 * the user taps the button. show and dismiss start and stop the loop and report visibility to an
 * optional listener.
 */
package com.valrirel.fangyan.act.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.valrirel.fangyan.R;

public class GestureAleartDialog extends Dialog {

    private TranslateAnimation mAnimation;
    private ImageView mGestureHand;
    private VisibleListener mVisibleListener;

    public GestureAleartDialog(Context context) {
        this(context, R.style.GestureAlertDialog);
    }

    /**
     * The content view must be set before initView, because the button and hand are looked up from
     * it.
     */
    public GestureAleartDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.gesture_aleart_dialog);

        Window window = getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        initView();
    }

    private void initView() {
        // Moves the hand along X from its own position to 2.5 times its own width to the left. Y
        // does not change.
        mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -2.5f, TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mAnimation.setDuration(3500);
        // The slide restarts from the start every 3500 ms and never stops on its own, so dismiss
        // must clear it.
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.RESTART);
        Button know = (Button) findViewById(R.id.btn_gesture_know);
        mGestureHand = (ImageView) findViewById(R.id.iv_gesture_hand);
        know.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setVisibleListener(VisibleListener l) {
        mVisibleListener = l;
    }

    public interface VisibleListener {
        void show(boolean visible);
    }

    @Override
    public void show() {
        // The loop starts and the listener gets true before the dialog window appears.
        mGestureHand.startAnimation(mAnimation);
        if (mVisibleListener != null) {
            mVisibleListener.show(true);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // Stops the endless slide. The listener gets false on every path that goes through
        // dismiss, including the button.
        mGestureHand.clearAnimation();
        if (mVisibleListener != null) {
            mVisibleListener.show(false);
        }
        super.dismiss();
    }

}
