/*
 * Draws a translucent disc with a white ring that sweeps clockwise from 0 to 360 degrees over the
 * animation, with the view's own text drawn on top. A new animation or a stop first cancels the
 * running one without telling the listener, so the listener hears only about a ring that filled
 * completely.
 */
package com.valrirel.fangyan.act.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * A round countdown button: its text (e.g. "skip") inside a ring that fills up over the time given
 * to {@link #animate(long, TimeInterpolator)}; the listener hears when the ring is full.
 */
public class CircleProgressBar extends TextView {

    public interface CircleProgressListener {
        void animEnd();
    }

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * 2 dp in pixels: at density 3 this is 6 px.
     */
    private float mRingWidth;
    /** 0 to 360 */
    private float mSweep = 0;
    private ValueAnimator mAnimator;
    private CircleProgressListener mProgressListener;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingWidth = 2 * context.getResources().getDisplayMetrics().density;
        // Half-transparent black disc behind the ring.
        mCirclePaint.setColor(0x80000000);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);
        setGravity(Gravity.CENTER);
    }

    public void setProgressListener(CircleProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Fills the ring over duration ms, then tells the listener.
     *
     * @param interpolator null runs at an even pace
     */
    public void animate(long duration, TimeInterpolator interpolator) {
        // Cancels any running countdown first, so only one animator drives mSweep and the old one
        // never reports its end.
        stopAnimate();
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(interpolator != null ? interpolator : new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the sweep angle and asks for a redraw, and onDraw reads it.
                mSweep = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mProgressListener != null) {
                    mProgressListener.animEnd();
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Stops the countdown without telling the listener.
     */
    public void stopAnimate() {
        if (mAnimator != null) {
            // The field is cleared and the listeners removed before cancel, because cancel would
            // otherwise fire onAnimationEnd and notify the listener. mSweep is left as it was, so
            // the ring stays drawn where it stopped.
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the smaller side and is inset by half the ring width so the stroke stays
        // inside the view: a 100x80 view with a 6 px ring gives the rectangle 13,3 to 87,77.
        float size = Math.min(getWidth(), getHeight());
        float half = mRingWidth / 2;
        mRect.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        canvas.drawOval(mRect, mCirclePaint);
        // An angle of -90 starts the arc at the top, and a positive sweep runs clockwise.
        canvas.drawArc(mRect, -90, mSweep, false, mRingPaint);
        // The text is drawn last so it lies over the disc and the ring.
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator stops once the view leaves the window, and the listener is not called.
        stopAnimate();
        super.onDetachedFromWindow();
    }
}
