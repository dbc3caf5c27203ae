package com.valrirel.fangyan.activity.shooting;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Splits pager clicks into single and double taps. Subclasses override the two hooks.
 */
public class SimpleCustomClickListener implements RoomPager.CustomClickListener {

    private static final String tag = SimpleCustomClickListener.class.getSimpleName();

    /** click handler message type */
    private static final int MSG_HANDLER_CLICK = 0x1;

    private static final int tapTimeout = ViewConfiguration.getTapTimeout();

    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    /**
     * The no-argument Handler binds to the creating thread's Looper, so this must be built on a
     * thread with one.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLER_CLICK:
                    onSingleTap((MotionEvent)msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onClick(MotionEvent e) {
        // A second click within doubleTapTimeout cancels the pending single tap and reports a double
        // tap. The first click is then never reported alone.
        if (handler.hasMessages(MSG_HANDLER_CLICK)) {
            handler.removeMessages(MSG_HANDLER_CLICK);
            onDoubleTap(e);
        } else {
            // For example, with a 100 ms doubleTapTimeout, a lone click reaches onSingleTap 100 ms
            // later.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_HANDLER_CLICK, e), doubleTapTimeout);
        }
    }

    /**
     * called after doubleTapTimeout if no second tap arrived in the meantime
     */
    public void onSingleTap(MotionEvent e) {

    }

    /**
     * called when a second tap arrives while the first one is still pending.
     * 
     * @param e
     *            the second tap event.
     */
    public void onDoubleTap(MotionEvent e) {

    }

}
