package com.valrirel.fangyan.core.player;

import android.content.Context;

/**
 * Infers buffering for the platform player from position polling alone. A signed counter driven by
 * isLoading decides start and end, while the buffering-update and info events are ignored.
 */
public class HwBufferingChecker extends BufferingChecker {

    /**
     * Number of consecutive slow ticks needed before buffering is announced.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private int retryCount;

    HwBufferingChecker(Context c, boolean b) {
        super(c, b);
    }

    /**
     * Each session starts with a zero counter, so slow ticks from an earlier session do not carry
     * over.
     */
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

    /**
     * The position-only check has no real percent, so -1 is sent with every state change.
     */
    @Override
    public int getDefaultPercent(boolean buffering) {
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
        // buffering starts after MAX_RETRY_COUNT slow ticks, ends on the first normal tick
        int d = retryCount;
        // Trace: three slow ticks raise the counter to 1, 2, 3, and the third notifies start. One
        // normal tick then clamps it to 1 and drops it to 0, notifying end. Further normal ticks
        // go to -1, -2 and so on without notifying, and the next slow tick resets the counter to 0
        // and then 1.
        if (isLoading(pos)) {
            if (d < 0) {
                d = 0;
            }
            retryCount = ++d;
            if (d == MAX_RETRY_COUNT) {
                notify(true, getDefaultPercent(true));
            }
        } else {
            if (d >= 1) {
                d = 1;
            }
            retryCount = --d;
            if (d == 0) {
                notify(false, getDefaultPercent(false));
            }
        }
        // The baseline is updated after the check, so isLoading measures progress since the
        // previous tick.
        super.onPositionChanged(max, pos);
    }

}
