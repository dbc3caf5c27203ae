/*
 * Samples Android TrafficStats byte counters on a Handler's looper and turns them into
 * bytes-per-second rates. The long-interval task reports an average and then clears current, min
 * and max. The short-interval task2 runs only when multi-value checking is on and updates current,
 * min and max between averages. Both tasks share one NetSpeed and hand the callback a copy.
 * Nothing is sampled until start(), and stop() drops pending runs and sampling baselines.
 */
package com.valrirel.fangyan.core.util;

import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class NetSpeedMonitor extends Handler {
    private static final String TAG = NetSpeedMonitor.class.getSimpleName();

    public static final int MIN_INTERVAL = 4;

    public static final int FLAG_RX = 1;
    public static final int FLAG_TX = 2;

    /**
     * Mutable speed record in bytes per second; the -1 field defaults are replaced by reset() in
     * the public constructor.
     */
    public static final class NetSpeed {
        public long maxSpeed = -1;
        public long minSpeed = -1;
        public long currSpeed = -1;
        public long avgSpeed = -1;

        public NetSpeed() {
            reset();
        }

        private NetSpeed(long maxSpeed, long minSpeed, long currSpeed, long avgSpeed) {
            set(maxSpeed, minSpeed, currSpeed, avgSpeed);
        }

        private void set(long maxSpeed, long minSpeed, long currSpeed, long avgSpeed) {
            this.maxSpeed = maxSpeed;
            this.minSpeed = minSpeed;
            this.currSpeed = currSpeed;
            this.avgSpeed = avgSpeed;
        }

        private void reset() {
            // Sentinels chosen so the first non-negative sample becomes both the max and the min.
            maxSpeed = Long.MIN_VALUE;
            minSpeed = Long.MAX_VALUE;
            currSpeed = 0;
            avgSpeed = 0;
        }

        /**
         * Ignores negative samples. Returns true if current, min or max moved.
         */
        private boolean setCurr(long speed) {
            boolean changed = false;
            if (speed >= 0) {
                if (speed != currSpeed) {
                    currSpeed = speed;
                    changed = true;
                }
                if (speed < minSpeed) {
                    minSpeed = speed;
                    changed = true;
                }
                if (speed > maxSpeed) {
                    maxSpeed = speed;
                    changed = true;
                }
            }
            return changed;
        }

        private boolean setAvg(long speed) {
            boolean changed = false;
            if (speed >= 0 && speed != avgSpeed) {
                avgSpeed = speed;
                changed = true;
            }
            return changed;
        }

        /**
         * Copies are handed out so the callback keeps its values after the shared record is reset
         * or updated.
         */
        public NetSpeed copy() {
            return new NetSpeed(maxSpeed, minSpeed, currSpeed, avgSpeed);
        }

        @Override
        public String toString() {
            return "NetSpeed{" +
                    "avgSpeed=" + avgSpeed +
                    ", maxSpeed=" + maxSpeed +
                    ", minSpeed=" + minSpeed +
                    ", currSpeed=" + currSpeed +
                    '}';
        }
    }

    public static interface NetSpeedCallback {
        void onSpeedChanged(NetSpeed speed);
    }

    private static interface InnerSpeedCallback {
        void onSpeedChanged(long speedValue);
    }

    /**
     * Receives each long-window rate: stores it as the average, delivers a snapshot, then resets
     * so the next window's min and max start fresh.
     */
    private InnerSpeedCallback callback = new InnerSpeedCallback() {
        @Override
        public void onSpeedChanged(long speedValue) {
            speed.setAvg(speedValue);
            if (outerCallback != null) {
                outerCallback.onSpeedChanged(speed.copy());
            }
            speed.reset();
        }
    };

    /**
     * Receives each short-window rate and folds it into current, min and max without resetting.
     */
    private InnerSpeedCallback callback2 = new InnerSpeedCallback() {
        @Override
        public void onSpeedChanged(long speedValue) {
            speed.setCurr(speedValue);
            if (outerCallback != null) {
                outerCallback.onSpeedChanged(speed.copy());
            }
        }
    };

    private final Task task;
    private final Task task2;

    private final NetSpeed speed;

    private NetSpeedCallback outerCallback;

    private final boolean checkSelf;
    private final boolean checkMultiVal;
    private final boolean checkDownload;
    private final boolean checkUpload;
    private final int uid;

    private boolean running;

    public NetSpeedMonitor(Looper looper, boolean checkSelf, boolean checkMultiVal, int flags, int interval) {
        // A null looper falls back to the calling thread's looper.
        super(looper != null ? looper : Looper.myLooper());
        this.checkSelf = checkSelf;
        this.checkMultiVal = checkMultiVal;
        this.checkDownload = (flags & NetSpeedMonitor.FLAG_RX) != 0;
        this.checkUpload = (flags & NetSpeedMonitor.FLAG_TX) != 0;
        this.speed = new NetSpeed();
        this.uid = android.os.Process.myUid();
        // Interval is given in seconds and stored in ms, with a floor of 4 s; for example 2
        // becomes 4000 ms.
        interval = interval < MIN_INTERVAL ? MIN_INTERVAL * 1000 : interval * 1000;
        this.task = new Task(callback, interval);
        // The short sampling period is a fraction of the long one: 5000 ms gives 1250, 15000 gives
        // 2500, 30000 gives 3000.
        interval = interval < 10000 ? interval / 4 : (interval < 20000 ? interval / 6 : interval / 10);
        this.task2 = new Task(callback2, interval);
    }

    public void setCallback(NetSpeedCallback callback) {
        this.outerCallback = callback;
    }

    public void start() {
        running = true;
        // Clears all earlier posts so a repeated start() does not schedule each task twice; the
        // resets make each task's first run record a fresh baseline.
        removeCallbacksAndMessages(null);
        task.reset();
        task2.reset();
        postDelayed(task, 0);
        if (checkMultiVal) {
            postDelayed(task2, 0);
        }
    }

    public void stop() {
        running = false;
        removeCallbacksAndMessages(null);
        task.reset();
        task2.reset();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    /**
     * Self-reposting sampler that keeps the last byte count and time as the baseline for the next
     * rate.
     */
    final class Task implements Runnable {
        private final InnerSpeedCallback callback;
        private final long interval;

        private long bytes;
        private long time;

        Task(InnerSpeedCallback callback, long interval) {
            this.callback = callback;
            this.interval = interval;
        }

        void reset() {
            bytes = 0;
            time = 0;
        }

        @Override
        public void run() {
            if (running) {
                // Zero bytes and zero time mark a missing baseline, so this run only records one
                // and reports nothing.
                if (bytes == 0 && time == 0) {
                    bytes = getBytes();
                    time = System.currentTimeMillis();
                } else {
                    long newBytes = getBytes();
                    long newTime = System.currentTimeMillis();
                    // Bytes per second from the delta; for example 50000 bytes over 5000 ms gives
                    // 10000.
                    long speedValue = (newBytes - bytes) * 1000 / (newTime - time);
                    bytes = newBytes;
                    time = newTime;
                    callback.onSpeedChanged(speedValue);
                }
                // Checked again because the callback may call stop(), which must end the
                // reposting.
                if (running) {
                    postDelayed(this, interval);
                }
            }
        }
    }

    /**
     * Sums the app's own counters or the device-wide counters, limited to the directions picked by
     * the flags.
     */
    private long getBytes() {
        long bytes = 0;
        if (checkSelf) {
            if (checkDownload) {
                bytes += getUidRxBytes(uid);
            }
            if (checkUpload) {
                bytes += getUidTxBytes(uid);
            }
        } else {
            if (checkDownload) {
                bytes += getTotalRxBytes();
            }
            if (checkUpload) {
                bytes += getTotalTxBytes();
            }
        }
        return bytes;
    }

    private static final boolean USE_NEW_API;

    static {
        // API 18 and up has direct per-uid counters. Older devices sum per-uid TCP and UDP
        // counters and get -1 for the total and mobile counters.
        USE_NEW_API = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static final long getTotalBytes() {
        return getTotalRxBytes() + getTotalTxBytes();
    }

    public static final long getUidBytes(int uid) {
        return getUidRxBytes(uid) + getUidTxBytes(uid);
    }

    public static final long getMobileBytes() {
        return getMobileRxBytes() + getMobileTxBytes();
    }

    public static final long getTotalRxBytes() {
        return USE_NEW_API ? TrafficStats.getTotalRxBytes() : -1;
    }

    public static final long getTotalTxBytes() {
        return USE_NEW_API ? TrafficStats.getTotalTxBytes() : -1;
    }

    public static final long getUidRxBytes(int uid) {
        return USE_NEW_API ? TrafficStats.getUidRxBytes(uid) : TrafficStats.getUidTcpRxBytes(uid) + TrafficStats.getUidUdpRxBytes(uid);
    }

    public static final long getUidTxBytes(int uid) {
        return USE_NEW_API ? TrafficStats.getUidTxBytes(uid) : TrafficStats.getUidTcpTxBytes(uid) + TrafficStats.getUidUdpTxBytes(uid);
    }

    public static final long getMobileRxBytes() {
        return USE_NEW_API ? TrafficStats.getMobileRxBytes() : -1;
    }

    public static final long getMobileTxBytes() {
        return USE_NEW_API ? TrafficStats.getMobileTxBytes() : -1;
    }
}
