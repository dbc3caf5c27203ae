package com.valrirel.fangyan.core.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.valrirel.fangyan.core.util.StatisticsUtil;

/**
 * Tracks whether playback is stalled and reports the start and end of buffering to a
 * BufferingMonitor on the main thread, feeding the same changes to play statistics. The owner
 * calls onBegin, then onPositionChanged with each polled position, then onFinish, and finally
 * release. Subclasses decide from position changes or player events when to call notify. notify
 * posts only when the state or percent changes, and it replaces any pending message.
 */
public abstract class BufferingChecker {

    /**
     * Percent sent with the state changes that the base class makes itself; both position-polling
     * subclasses return -1.
     */
    abstract public int getDefaultPercent(boolean buffering);
    abstract public void onBufferingUpdate(int percent);
    abstract public void onInfo(int type, int extra);

    public static interface BufferingMonitor {
        void onBuffering(boolean buffering, int percent);
    }

    /**
     * Bound to the main looper, so monitor callbacks arrive on the UI thread whatever thread
     * called notify. It reads monitor at delivery time, so nothing is delivered after release
     * clears it.
     */
    final class BufferingHandler extends Handler {
        public BufferingHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            final BufferingMonitor m = monitor;
            if (m != null) {
                switch (msg.what) {
                case MSG_BUFFERING_START:
                    // msg.obj is the boxed percent that notify put into the message.
                    m.onBuffering(true, (Integer)msg.obj);
                    break;
                case MSG_BUFFERING_END:
                    m.onBuffering(false, (Integer)msg.obj);
                    break;
                }
            }
        }
    }

    /**
     * With 0.6, over 1000 ms of elapsed time playback must move at least 600 ms, or the tick
     * counts as loading.
     */
    private static final float LOADING_THRESHOLD = 0.6f;

    private static final String TAG = BufferingChecker.class.getSimpleName();

    private final StatisticsUtil.PlayStatistics playStat = StatisticsUtil.getPlayStatistics();
    private BufferingMonitor monitor;

    static final int MSG_BUFFERING_START = 1;
    static final int MSG_BUFFERING_END = 2;
    protected final Context context;
    protected final Handler handler;
    protected final IPlayer player;
    /**
     * position and systemTime are the last reported position and the uptime of that report; they
     * form the baseline that isLoading compares against.
     */
    protected int position;
    protected long systemTime;
    protected int percent;
    /**
     * The last state sent through notify; it starts as false with percent 0.
     */
    protected boolean buffering;

    /**
     * The flag b comes from the factory as the live-stream flag and is given to the statistics as
     * their mode. The player may be null, as in the two-argument constructor.
     */
    BufferingChecker(Context c, IPlayer p, boolean b) {
        context = c;
        Looper mainLoop = c.getMainLooper();
        handler = new BufferingHandler(mainLoop);
        player = p;

        StatisticsUtil.PlayStatistics stat = playStat;
        stat.setMode(b);
        stat.setPlayer(p);
    }

    BufferingChecker(Context c, boolean b) {
        this(c, null, b);
    }

    public void setBufferingMonitor(BufferingMonitor m) {
        monitor = m;
    }

    /**
     * Clears the position baseline and announces buffering at once, since nothing has played yet.
     */
    public void onBegin() {
        playStat.start();
        position = 0;
        notify(true, getDefaultPercent(true));
    }

    public void onPositionChanged(int max, int pos) {
        position = pos;
        systemTime = SystemClock.uptimeMillis();
    }

    /**
     * The statistics are told whether this is a non-local checker, then buffering is reported as
     * ended.
     */
    public void onFinish(boolean success) {
        playStat.stop(success, !(this instanceof LocalBufferingChecker));
        final boolean b = false;
        notify(b, getDefaultPercent(b));
    }

    /**
     * After this the monitor gets no further callbacks, because it is cleared and any queued
     * messages are dropped.
     */
    public void release() {
        monitor = null;
        playStat.setPlayer(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * For example, fresh state (false, 0) followed by onBegin's notify(true, -1) changes both
     * values, so START is posted with -1. A second notify(true, -1) posts nothing.
     */
    protected void notify(boolean b, int p) {
        if (buffering != b || p != percent) {
            buffering = b;
            percent = p;
            playStat.loading(b);

            Handler h = handler;
            // Both message types are removed, so a quick start-then-end delivers only the latest
            // state.
            h.removeMessages(MSG_BUFFERING_START);
            h.removeMessages(MSG_BUFFERING_END);

            if (b) {
                // A delay of 0 still goes through the main queue, so the monitor is called
                // asynchronously even from the main thread.
                h.sendMessageDelayed(h.obtainMessage(MSG_BUFFERING_START, 0, 0, p),
                        0);
            } else {
                h.sendMessageDelayed(h.obtainMessage(MSG_BUFFERING_END, 0, 0, p),
                        0);
            }
        }
    }

    // Loading when playback advanced less than the threshold share of the elapsed wall time
    protected boolean isLoading(int pos) {
        int d1 = pos - position;
        long d2 = SystemClock.uptimeMillis() - systemTime;
        // For example, baseline position 1000 at uptime 10000, now 11000 and pos 1400: 400 < 1000
        // * 0.6 = 600, so loading. Absolute values make a jump back of 5000 ms count as not
        // loading.
        return Math.abs(d1) < Math.abs(d2) * LOADING_THRESHOLD;
    }

}
