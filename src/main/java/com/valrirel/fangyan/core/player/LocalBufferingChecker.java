/*
 * Gives local playback a brief fixed buffering signal. Buffering is reported as started, then as
 * ended 800 ms later or at onFinish, always with percent -1. Player info and buffering percentages
 * are ignored.
 */
package com.valrirel.fangyan.core.player;

import android.content.Context;

public class LocalBufferingChecker extends BufferingChecker {

    LocalBufferingChecker(Context ctx) {
        super(ctx, false);
    }

    @Override
    public void onBegin() {
        notify(true, getDefaultPercent(true));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalBufferingChecker.this.notify(false, getDefaultPercent(false));
            }
        }, 800);
    }

    @Override
    public void onFinish(boolean prepared) {
        // Cancels the pending end notice so that the end is not reported a second time.
        handler.removeCallbacksAndMessages(null);

        notify(false, getDefaultPercent(false));
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public int getDefaultPercent(boolean start) {
        return -1;
    }

}
