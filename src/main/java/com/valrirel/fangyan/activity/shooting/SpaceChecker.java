/*
 * Polls the free storage under a path every ten seconds, using a Handler bound to the creating
 * thread. Each time the free space is at or below the low threshold, it reports through the
 * callback. start schedules the first check. Each check reschedules itself before reporting, so
 * polling repeats until stop clears the callback and path and removes the pending run.
 */
package com.valrirel.fangyan.activity.shooting;

import android.os.Handler;

import com.valrirel.fangyan.core.util.RecorderUtil;

public class SpaceChecker {

    public interface SpaceCheckCallback{
        public void onLowSpace(long availSpace);
    }

    private static final String TAG = SpaceChecker.class.getSimpleName();

    private static final int CHECK_INTERVAL_MS = 1000*10;

    /**
     * These are 50 MiB and 5 MiB. The comparisons are inclusive, so exactly 52,428,800 bytes
     * counts as low.
     */
    private static final long LOW_SPACE_BYTES = 50 * 1024 * 1024;
    private static final long CRITICAL_SPACE_BYTES = 5 * 1024 * 1024;

    private SpaceCheckCallback callback;
    private String path;
    private Handler handler;
    public SpaceChecker(SpaceCheckCallback callback, String path) {
        this.callback = callback;
        this.path = path;
        this.handler = new Handler();
    }

    public void start() {
        scheduleCheck(CHECK_INTERVAL_MS);
    }

    public void stop() {
        callback = null;
        path = null;
        handler.removeCallbacks(checkRunnable);
    }

    private void scheduleCheck(int delayMS) {
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, delayMS);
    }

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkSpace();
        }
    };

    private void checkSpace() {
        // The fields are read into locals. After stop has nulled them, the check returns without
        // rescheduling, which ends the polling.
        SpaceCheckCallback callback = this.callback;
        String path = this.path;

        if (callback == null || path == null) {
            return;
        }

        long availSpace = RecorderUtil.getAvailableSpace(path);

        // The next check is scheduled before the callback runs, so a stop called from onLowSpace
        // still removes it.
        scheduleCheck(CHECK_INTERVAL_MS);
        if (isLowSpace(availSpace)) {
            callback.onLowSpace(availSpace);
        }
    }

    public static long getAvailableSpace(String path) {
        return path != null ? RecorderUtil.getAvailableSpace(path):0L;
    }

    public static boolean isLowSpace(long availableSpace){
        return availableSpace <= LOW_SPACE_BYTES;
    }

    public static boolean isCriticallySpace(long availableSpace){
        return availableSpace <= CRITICAL_SPACE_BYTES;
    }
}
