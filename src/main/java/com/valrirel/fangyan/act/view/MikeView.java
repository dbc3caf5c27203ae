/*
 * Turns touches on an image button into either a click or a hold-to-record gesture. A touch down
 * posts mLongPress after the system long-press timeout; if it runs before the finger lifts,
 * recording starts and the listener gets startRecord and a STATE_RECORDING change. While
 * recording, each move compares the finger's raw screen y with the bound for the current
 * orientation and reports cancel or recording together with the distance. The lift then sends or
 * cancels by the last state reported, while a lift before the timeout only removes the pending
 * runnable and counts as a click.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * The mike button: a tap is a click; a long press starts recording, which is sent when the finger
 * is lifted over the button area, and cancelled when it is lifted above it (the bound set by
 * {@link #setAboveBound(float[])}).
 */
public class MikeView extends ImageView {

    /** 录音中,松开发送 */
    public static final int STATE_RECORDING = 1;
    /** 手指上滑,松开取消 */
    public static final int STATE_CANCEL = 2;

    public interface MikeStateInterface {
        void startRecord();

        /**
         * @param state    {@link #STATE_RECORDING} or {@link #STATE_CANCEL}
         * @param distance how far the finger is above the bound, in pixels (negative below it)
         */
        void onStateChanged(int state, int distance);

        void sendRecord();

        void cancelRecord();
    }

    /**
     * May be null; every callback is guarded, so the gestures still work without a listener but
     * report nothing.
     */
    private MikeStateInterface mMikeInterface;
    /** [0]: the bound in landscape, [1]: the bound in portrait, as raw screen y */
    private float[] mAboveBound;
    /**
     * Picks which entry of mAboveBound getBound reads; setPortrait must be kept in step with the
     * screen's orientation.
     */
    private boolean mPortrait = true;
    /**
     * Set only when mLongPress runs; on the lift it tells a hold (send or cancel) from a tap
     * (click).
     */
    private boolean mRecording = false;
    /**
     * The last state reported; it decides between sendRecord and cancelRecord on the lift.
     */
    private int mState = STATE_RECORDING;

    /**
     * Resets mState to recording at each start, so a cancel from an earlier hold cannot carry over
     * and drop the new recording.
     */
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mRecording = true;
            mState = STATE_RECORDING;
            if (mMikeInterface != null) {
                mMikeInterface.startRecord();
                mMikeInterface.onStateChanged(mState, 0);
            }
        }
    };

    public MikeView(Context context) {
        super(context);
    }

    public MikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMikeInterface(MikeStateInterface mikeInterface) {
        mMikeInterface = mikeInterface;
    }

    public void setAboveBound(float[] aboveBound) {
        mAboveBound = aboveBound;
    }

    public void setPortrait(boolean portrait) {
        mPortrait = portrait;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view falls back to the default handling: no recording and no click of its
        // own.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on the touch down makes this view receive the rest of the
                // gesture.
                mRecording = false;
                setPressed(true);
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mRecording && mMikeInterface != null) {
                    // Example: bound 800 and finger at raw y 750 give distance 50, which is above
                    // 0, so the state is cancel; at 900 the distance is -100 and the state is
                    // recording.
                    int distance = (int) (getBound() - event.getRawY());
                    mState = distance > 0 ? STATE_CANCEL : STATE_RECORDING;
                    mMikeInterface.onStateChanged(mState, distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Removing the runnable first keeps a recording from starting after the finger is
                // already up.
                removeCallbacks(mLongPress);
                setPressed(false);
                if (mRecording) {
                    mRecording = false;
                    if (mMikeInterface != null) {
                        if (mState == STATE_CANCEL) {
                            mMikeInterface.cancelRecord();
                        } else {
                            mMikeInterface.sendRecord();
                        }
                    }
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken away by the system never sends; a running recording is always
                // cancelled.
                removeCallbacks(mLongPress);
                setPressed(false);
                if (mRecording) {
                    mRecording = false;
                    if (mMikeInterface != null) {
                        mMikeInterface.cancelRecord();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float getBound() {
        // Without two bounds the bound is 0, so an on-screen finger gives a distance of 0 or less
        // and the state stays recording.
        if (mAboveBound == null || mAboveBound.length < 2) {
            return 0;
        }
        return mPortrait ? mAboveBound[1] : mAboveBound[0];
    }
}
