/*
 * Drives frame-by-frame playback for subclasses that supply only a frame count and a decoder.
 * start resets the index and runs mNextFrame at once; each run shows one frame and reposts itself
 * on the main-looper handler after mInterval ms, so frames are set on the main thread. stop, also
 * called on detach, cancels the pending run and clears the image, and setState tells the listener
 * only of real changes.
 */
package com.valrirel.fangyan.gl.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays a sequence of frames once, one every interval ms. It reports playing (1) on start, end (2)
 * after the last frame (at once when there are none) and idle (0) when stopped before the end.
 */
public abstract class FrameAniView extends ImageView {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_END = 2;

    private StateChangeListener mStateChangeListener;
    private int mState = STATE_IDLE;
    private int mInterval = 50;
    private int mFrame;
    private Bitmap mShown;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            if (mState != STATE_PLAYING) {
                return;
            }
            // Running past the count and a failed decode both end playback: with 3 frames, the
            // fourth run sees mFrame 3, so the last frame stays up for one interval before the
            // end.
            Bitmap bitmap = mFrame < getFrameCount() ? decodeFrame(mFrame) : null;
            if (bitmap == null) {
                clearFrame();
                setState(STATE_END);
                return;
            }
            Bitmap old = mShown;
            mShown = bitmap;
            setImageBitmap(bitmap);
            // The old bitmap is recycled only after the new one is set, and not when the decoder
            // handed back the same object.
            if (old != null && old != bitmap) {
                old.recycle();
            }
            mFrame++;
            mHandler.postDelayed(this, mInterval);
        }
    };

    public FrameAniView(Context context) {
        super(context);
    }

    public FrameAniView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameAniView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract int getFrameCount();

    /**
     * The frame at index, or null when it can't be read.
     */
    protected abstract Bitmap decodeFrame(int index);

    protected void setInterval(int interval) {
        // Zero or negative intervals fall back to 50 ms.
        mInterval = interval > 0 ? interval : 50;
    }

    public void setStateChangeListener(StateChangeListener listener) {
        mStateChangeListener = listener;
    }

    public int getState() {
        return mState;
    }

    public void start() {
        // Cancelling first keeps a restart from running two frame chains at once.
        mHandler.removeCallbacks(mNextFrame);
        mFrame = 0;
        setState(STATE_PLAYING);
        mNextFrame.run();
    }

    public void stop() {
        mHandler.removeCallbacks(mNextFrame);
        clearFrame();
        // After the end the state stays END, so a later stop reports nothing.
        if (mState == STATE_PLAYING) {
            setState(STATE_IDLE);
        }
    }

    private void clearFrame() {
        setImageDrawable(null);
        if (mShown != null) {
            mShown.recycle();
            mShown = null;
        }
    }

    private void setState(int state) {
        int before = mState;
        mState = state;
        // A start while playing resets the frame without a PLAYING to PLAYING callback.
        if (before != state && mStateChangeListener != null) {
            mStateChangeListener.onStateChanged(before, state);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
