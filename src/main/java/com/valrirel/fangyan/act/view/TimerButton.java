/*
 * Shows a round button with a spinning image and a count from 3 down to 1. Each click briefly
 * shrinks the button and restarts the count. startCount shows the button and starts the spin. The
 * Handler then delivers RECIPROCAL_MSG every RECIPROCAL_TIME ms to autoCount, which lowers the
 * count, and at zero stopCount hides the button and calls endTimerBtn. startTimerBtn fires on
 * every restart, including the one inside startCount.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class TimerButton extends FrameLayout {

    private static final int RECIPROCAL_MSG = 0x1;
    private static final int RECIPROCAL_TIME = 1000;
    /**
     * Static, so every TimerButton instance reads and writes this same counter.
     */
    private static int sReciprocalCount = 3;

    /**
     * True between startCount and stopCount.
     */
    private boolean mIsWorking = false;

    private Animation mRotateAnim;

    private ImageView mRotateImg;
    private TextView mTime;

    public void setTimerBtnListener(TimerBtnListener timerBtnListener) {
        mTimerBtnListener = timerBtnListener;
    }

    public TimerBtnListener mTimerBtnListener;

    public interface TimerBtnListener {
        public void startTimerBtn();
        public void endTimerBtn();
    }

    public TimerButton(Context context) {
        this(context, null);
    }

    public TimerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here. The child views are built in code rather than inflated
     * from a layout.
     */
    public TimerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
        initAnim();
        initView();
        initListener();
    }

    private void initData() {
        setBackgroundResource(R.drawable.double_hit_bg);
    }

    private void initAnim() {
        mRotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        mRotateAnim.setInterpolator(new LinearInterpolator());
    }

    private void initView() {
        FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mRotateImg = new ImageView(getContext());
        mRotateImg.setScaleType(ImageView.ScaleType.FIT_XY);
        mRotateImg.setImageResource(R.drawable.count_down_anim);

        FrameLayout.LayoutParams timeLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The 6 dp top margin is converted to pixels by getSize.
        timeLp.setMargins(0, getSize(6), 0, 0);
        mTime = new TextView(getContext());
        mTime.setGravity(Gravity.CENTER);
        mTime.setTextSize(14);
        mTime.setTextColor(Color.WHITE);
        // Shadow radius and offsets are in dp, converted to pixels.
        mTime.setShadowLayer(getSize(1f), getSize(0.5f), getSize(0.5f), 0xff888888);

        addView(mRotateImg, imgLp);
        addView(mTime, timeLp);
    }

    private void initListener() {
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickBtnAnim();
                restartCount();
            }
        });
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * the button.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECIPROCAL_MSG:
                    autoCount();
                    break;
            }
        }

    };

    private void clickBtnAnim() {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", 1, .5f, 1);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", 1, .5f, 1);
        AnimatorSet btnAnim = new AnimatorSet();
        btnAnim.playTogether(scaleXAnim, scaleYAnim);
        btnAnim.setDuration(150);
        btnAnim.start();
    }

    /**
     * Old ticks are removed before the new one is sent, so only one chain runs. A click at count 1
     * returns to 3 and waits a full second before 2.
     */
    public void restartCount() {
        if (mTimerBtnListener!=null){
        	mTimerBtnListener.startTimerBtn();
        }
        sReciprocalCount = 3;
        mTime.setText("" + sReciprocalCount);
        mHandler.removeMessages(RECIPROCAL_MSG);
        mHandler.sendEmptyMessageDelayed(RECIPROCAL_MSG, RECIPROCAL_TIME);
    }

    /**
     * Trace: 3 becomes 2 and shows "2", 2 becomes 1 and shows "1", and 1 becomes 0 and stops. Each
     * digit shows for about RECIPROCAL_TIME ms.
     */
    private void autoCount() {
        sReciprocalCount--;
        if (sReciprocalCount <= 0) {
            stopCount();
        } else {
            textAnim();
            mTime.setText("" + sReciprocalCount);
            mHandler.sendEmptyMessageDelayed(RECIPROCAL_MSG, RECIPROCAL_TIME);
        }
    }

    /**
     * Each new digit shrinks from three times its size and fades in over 200 ms, slowing as it
     * ends.
     */
    private void textAnim() {
        ObjectAnimator textScaleXAnim = ObjectAnimator.ofFloat(mTime, "scaleX", 3, 1);
        ObjectAnimator textScaleYAnim = ObjectAnimator.ofFloat(mTime, "scaleY", 3, 1);
        ObjectAnimator textAlpha = ObjectAnimator.ofFloat(mTime, "alpha", 0, 1);
        AnimatorSet textAnim = new AnimatorSet();
        textAnim.playTogether(textScaleXAnim, textScaleYAnim, textAlpha);
        textAnim.setDuration(200);
        textAnim.setInterpolator(new DecelerateInterpolator());
        textAnim.start();
    }

    /**
     * Converts dp to pixels, rounding half up. For example, density 2 with p 6 gives 12.5,
     * truncated to 12.
     */
    private int getSize(float p) {
        return (int) (getContext().getResources().getDisplayMetrics().density * p + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        // Starts the spin when the button is inflated from XML.
        mRotateImg.startAnimation(mRotateAnim);
        super.onFinishInflate();
    }

    public boolean isWorking() {
        return mIsWorking;
    }

    public void startCount() {
        mIsWorking = true;
        setVisibility(VISIBLE);
        mRotateImg.startAnimation(mRotateAnim);
        textAnim();
        restartCount();
    }

    /**
     * Stops the spin and pending ticks and hides the button before it notifies the listener.
     */
    public void stopCount() {
        mRotateImg.clearAnimation();
        mHandler.removeMessages(RECIPROCAL_MSG);
        setVisibility(GONE);
        mIsWorking = false;
        if (mTimerBtnListener != null) {
            mTimerBtnListener.endTimerBtn();
        }

    }

}
