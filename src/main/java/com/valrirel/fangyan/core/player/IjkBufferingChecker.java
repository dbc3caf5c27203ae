package com.valrirel.fangyan.core.player;

import android.content.Context;

/**
 * Infers buffering for the ijk player from position polling, like HwBufferingChecker but with
 * wider thresholds. Twenty consecutive slow ticks start buffering, and recovery counts down from
 * at most ten.
 */
public class IjkBufferingChecker extends BufferingChecker {

    /**
     * MAX_RETRY_COUNT slow ticks announce buffering, and MAX_RETRY_COUNT2 caps the counter before
     * it counts down.
     */
    private static final int MAX_RETRY_COUNT = 20;
    private static final int MAX_RETRY_COUNT2 = 10;

    private int retryCount;

    /**
     * The player is handed to the base class, which gives it to the play statistics.
     */
    IjkBufferingChecker(Context c, IPlayer p, boolean b) {
        super(c, p, b);
    }

    @Override
    public void onBegin() {
        super.onBegin();
        retryCount = 0;
    }

    @Override
    public void onFinish(boolean success) {
        super.onFinish(success);
        retryCount = 0;
    }

    @Override
    public int getDefaultPercent(boolean buffering) {
        // No percent is derived here, so every state change carries -1.
        return -1;
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onInfo(int type, int extra) {
    }

    @Override
    public void onPositionChanged(int max, int pos) {
        // Trace: after 20 slow ticks the counter reaches 20 and notifies start, then it keeps
        // rising, say to 25. The first normal tick caps it at 10 and drops it to 9, so ten normal
        // ticks in all end buffering. A short run of 4 slow ticks counts back 3, 2, 1, 0 and calls
        // notify(false), which posts nothing if buffering was already false.
        int d = retryCount;
        if (isLoading(pos)) {
            if (d < 0) {
                d = 0;
            }
            retryCount = ++d;
            if (d == MAX_RETRY_COUNT) {
                notify(true, getDefaultPercent(true));
            }
        } else {
            if (d > MAX_RETRY_COUNT2) {
                d = MAX_RETRY_COUNT2;
            }
            retryCount = --d;
            if (d == 0) {
                notify(false, getDefaultPercent(false));
            }
        }
        // The baseline is updated after the check, so each tick is compared with the one before
        // it.
        super.onPositionChanged(max, pos);
    }

}
