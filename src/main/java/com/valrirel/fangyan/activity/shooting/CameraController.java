/*
 * Touch- and motion-driven focusing overlay for a camera preview. A gesture detector turns single
 * and double taps into focus requests. An accelerometer listener, registered while the view is
 * attached, schedules a centre focus once the device settles after shaking or moving. Every
 * request goes through focusAt, which maps the point to a focus rectangle, asks the
 * CameraCommander to focus there and, on success, positions and animates the focus view. A handler
 * on the thread that built the view runs the delayed centre focus and the timed hiding of the
 * focus and tip views. No focus can happen until setCameraCommander has been called.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.RecorderUtil;

/**
 * @description: 相机操作控制器
 */
@SuppressLint("HandlerLeak")
public class CameraController extends RelativeLayout {

    private static final String TAG = CameraController.class.getSimpleName();

    private static final int MSG_HIDE_FOCUS = 1;
    private static final int MSG_HIDE_TIP = 2;
    private static final int MSG_FOCUS_CENTER = 3;
    private static final int FOCUS_SIZE_DP = 97;

    private View focusView, tipView, cameraSurface;
    private CameraCommander commander;
    private SensorEventListener sensorListener;
    private SensorManager sensorManager;
    /**
     * Stays true until the first successful focus; while it is true, a successful focus also shows
     * the tip.
     */
    private boolean autoFocus = true;
    /**
     * True from a successful focus until MSG_HIDE_FOCUS fires one second later; motion detection
     * only tracks readings meanwhile.
     */
    private boolean manualFocusing;
    /**
     * Set by tap focuses and cleared by centre focuses; together with manualFocusing it blocks new
     * focus requests.
     */
    private boolean focusLocked;
    private Point screenSize;
    private int focusSizePx;
    private TapListener tapListener;
    private GestureDetectorCompat gestureDetector;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_HIDE_FOCUS:
                manualFocusing = false;
                setViewVisible(false, focusView);
                break;
            case MSG_HIDE_TIP:
                setViewVisible(false, tipView);
                break;
            case MSG_FOCUS_CENTER:
                // The prompt flag travels as the message's Boolean obj, set in focusAfterDelay.
                focusCenter((Boolean) msg.obj);
                break;
            }
        }
    };

    /**
     * Only confirmed single taps and double taps trigger focusing; the other callbacks just report
     * the event as handled.
     */
    final class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i(TAG, "### onSingleTapConfirmed: " + e);
            return onTapFocus(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i(TAG, "### onDoubleTap: " + e);
            return onDoubleTapFocus(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    /**
     * Implemented by the camera owner; a true return is what lets the focus indicator appear.
     */
    public interface CameraCommander {
        boolean focusOnArea(Rect targetRect);

        boolean focusOnAreaWithFlag(Rect targetRect, boolean showSelectDialog);
    }

    public CameraController(Context context) {
        super(context);
        init(context);
    }

    public CameraController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    public CameraController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Screen size and the focus square in pixels are fixed at construction and used to size
        // and clamp the indicator.
        screenSize = CommonUtil.getScreenSize(getContext());
        focusSizePx = DeviceUtils.dp2px(getContext(), FOCUS_SIZE_DP);
        tapListener = new TapListener();
        gestureDetector = new GestureDetectorCompat(context, tapListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        focusView = findViewById(R.id.focus);
        tipView = findViewById(R.id.tip);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The sensor manager and detector are created on the first attach only; the same listener
        // is registered on each attach and removed on detach.
        if (sensorManager == null) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            sensorListener = new MotionDetector();
        }
        sensorManager.registerListener((MotionDetector) sensorListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event goes to the gesture detector and is reported as consumed; super is not
        // called, so touches never reach child views.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public android.view.GestureDetector.SimpleOnGestureListener getGestureListener() {
        return tapListener;
    }

    public void setCameraSurface(View view) {
        this.cameraSurface = view;
    }

    public void setCameraCommander(CameraCommander commander) {
        this.commander = commander;
        if (autoFocus) {
            // Waits 800 ms before the first centre focus, with the indicator shown.
            focusAfterDelay(800, true);
        }
    }

    private final void focusAfterDelay(int delay, boolean prompt) {
        // A delay of zero focuses at once; any other delay replaces a pending centre focus, so
        // only the latest schedule runs.
        if (delay == 0) {
            focusCenter(prompt);
        } else {
            cancelPendingFocus();
            handler.sendMessageDelayed(
                handler.obtainMessage(MSG_FOCUS_CENTER, Boolean.valueOf(prompt)), delay);
        }
    }

    private final void cancelPendingFocus() {
        handler.removeMessages(MSG_FOCUS_CENTER);
    }

    private final boolean focusAt(int x, int y, boolean showDialog, boolean recoverFocus,
            boolean prompt) {
        if (commander == null) {
            return false;
        } else {
            // Every request with a commander cancels a scheduled centre focus, so that focus
            // cannot override this one.
            cancelPendingFocus();
        }
        // Within a second of a tap focus, further requests are ignored but reported as handled;
        // centre focuses leave focusLocked false, so they never block.
        if (manualFocusing && focusLocked) {
            Log.w(TAG, "manual focusing, do nothing.");
            return true;
        }

        Rect targetRect = calculateFocusRect(x, y);
        if (!targetRect.isEmpty()) {
            // Single taps and centre focus pass showDialog true and use focusOnAreaWithFlag with
            // false, while double taps use focusOnArea.
            boolean success = showDialog ? commander.focusOnAreaWithFlag(targetRect, false) : commander.focusOnArea(targetRect);
            if (success) {
                showFocusView(x, y, prompt);
                autoFocus = false;
                manualFocusing = true;
                // Taps pass recoverFocus false and lock focus; centre focus passes true and stays
                // unlocked.
                focusLocked = !recoverFocus;
                return true;
            }
        } else {
            Log.w(TAG, "empty rect: x=" + x + " y=" + y);
        }
        return false;
    }

    private final Rect calculateFocusRect(int x, int y) {
        // x is mirrored against the screen width, so a tap at x 200 on a 1080 px wide screen
        // becomes 880, and y and the mirrored x are passed in that order. Bounds come from the
        // camera surface when it is set, otherwise from this view.
        int mx = screenSize.x - x;
        int my = y;
        Rect targetRect = null;
        if (cameraSurface != null) {
            targetRect =
                RecorderUtil.calculateTapArea(focusSizePx / 2, focusSizePx / 2, 1f, my, mx,
                    cameraSurface.getTop(), cameraSurface.getBottom(), cameraSurface.getLeft(),
                    cameraSurface.getRight());
        } else {
            targetRect =
                    RecorderUtil.calculateTapArea(focusSizePx / 2, focusSizePx / 2, 1f, my, mx,
                        getTop(), getBottom(), getLeft(),
                        getRight());
        }
        return targetRect;
    }

    private final void showFocusView(int x, int y, boolean prompt) {
        View view = focusView;
        if (view == null) {
            return;
        }
        Point size = screenSize;
        int sizePx = focusSizePx;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getLayoutParams());

        // Centres the square on the point and clamps it inside the screen. If sizePx were 290, a
        // tap at x 100 gives left -45, clamped to 0. At x 1000 on a 1080 screen, 855 + 290 exceeds
        // 1080, so left becomes 790.
        int left = x - sizePx / 2;
        int top = y - sizePx / 2;
        if (left < 0) {
            left = 0;
        } else if ((left + sizePx) > size.x) {
            left = size.x - sizePx;
        }
        if (top < 0) {
            top = 0;
        } else if ((top + sizePx) > size.y) {
            top = size.y - sizePx;
        }

        lp.leftMargin = left;
        lp.topMargin = top;

        view.setLayoutParams(lp);

        // autoFocus is still true only during the first successful focus, so the tip appears once.
        if (autoFocus) {
            showTip(tipView);
        }
        showFocusIndicator(view, prompt);
    }

    private void showFocusIndicator(View view, boolean prompt) {
        View previous = view;
        if (prompt) {
            setViewVisible(true, previous);
            // The focus view's background must be an AnimationDrawable, or this cast throws.
            AnimationDrawable anim = (AnimationDrawable) previous.getBackground();
            anim.start();
            previous.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.recorder_focus));
        }
        // Even an unprompted focus schedules MSG_HIDE_FOCUS, because that message is what clears
        // manualFocusing after one second.
        handler.removeMessages(MSG_HIDE_FOCUS);
        handler.sendEmptyMessageDelayed(MSG_HIDE_FOCUS, 1000);
    }

    private void showTip(View view) {
        setViewVisible(true, view);
        handler.removeMessages(MSG_HIDE_TIP);
        // The tip hides after three seconds, and a newer tip restarts the timer.
        handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, 3 * 1000);
    }

    private void setViewVisible(boolean show, View view) {
        // Any running animation is cleared before the visibility change; INVISIBLE keeps the
        // view's layout space.
        view.clearAnimation();
        view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private final boolean focusCenter(boolean showIndicator) {
        // Focuses the centre of this view with showDialog set and focus left unlocked.
        return focusAt(getWidth() / 2, getHeight() / 2, true, true, showIndicator);
    }

    final boolean onTapFocus(MotionEvent e) {
        return focusAt((int) e.getX(), (int) e.getY(), true, false, true);
    }

    final boolean onDoubleTapFocus(MotionEvent e) {
        return focusAt((int) e.getX(), (int) e.getY(), false, false, true);
    }

    /**
     * Compares each accelerometer reading with the previous one, which starts at zeros. While a
     * manual focus is active it only tracks readings and resets the counters. Otherwise it counts
     * shaking or moving samples, and when a still sample follows at least two of either, it
     * schedules an unprompted centre focus in 500 ms.
     */
    final class MotionDetector implements SensorEventListener {
        private static final int SHAKE_COUNT_LIMIT = 2;
        private static final int STILL_COUNT_LIMIT = 2;
        private int shakeCount, moveCount;
        private float lastX, lastY, lastZ;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor == null
                || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float deltaX = Math.abs(lastX - x);
            float deltaY = Math.abs(lastY - y);
            float deltaZ = Math.abs(lastZ - z);
            if (manualFocusing) {
                saveLastReading(x, y, z);
                shakeCount = 0;
                moveCount = 0;
            } else {
                // Checks run from strongest to weakest. An axis delta of 2.0 counts as shaking and
                // 0.8 as moving, while 0.2 on every axis is still. A delta of 0.4 matches none of
                // them, so no counter changes.
                if (isShaking(deltaX, deltaY, deltaZ)) {
                    shakeCount++;
                    cancelPendingFocus();
                } else if (isMoving(deltaX, deltaY, deltaZ)) {
                    moveCount++;
                    cancelPendingFocus();
                } else if (isStill(deltaX, deltaY, deltaZ)){
                    // Two samples with an axis delta of 2.0 give shakeCount 2; a still sample then
                    // schedules the focus and resets both counts.
                    if (shakeCount >= SHAKE_COUNT_LIMIT
                        || moveCount >= STILL_COUNT_LIMIT) {
                        focusAfterDelay(500, false);
                    }
                    shakeCount = 0;
                    moveCount = 0;
                }
                saveLastReading(x, y, z);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        private boolean isShaking(float deltaX, float deltaY, float deltaZ) {
            return ((deltaX + deltaY + deltaZ) > 3
                    || deltaX > 1.5 || deltaY > 1.5 || deltaZ > 1.5);
        }

        private boolean isMoving(float deltaX, float deltaY, float deltaZ) {
            return ((deltaX + deltaY + deltaZ) > 1
                    || deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5);
        }

        private boolean isStill(float deltaX, float deltaY, float deltaZ) {
            return deltaX < 0.3f
                    && deltaY < 0.3f
                    && deltaZ < 0.3f;
        }

        private void saveLastReading(float x, float y, float z) {
            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }

}
