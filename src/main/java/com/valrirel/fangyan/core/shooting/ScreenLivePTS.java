/*
 * Gives microsecond timestamps measured from the first nextTimestamp call after construction or
 * reset, e.g. close to 0 at first and about 20000 twenty milliseconds later. Audio and video share
 * one instance, so both streams have the same origin.
 */
package com.valrirel.fangyan.core.shooting;

import com.weldevel.base.utils.Log;

public class ScreenLivePTS {
    /** 开始时间 */
    private long startTimeUs;

    /** 当前总帧数 */
    private int frameCount;

    public ScreenLivePTS() {
        reset();
    }

    public final synchronized void reset() {
        startTimeUs = 0;
        frameCount = 0;
    }

    public final synchronized long nextTimestamp() {
        long timeUs = 0;
        if (frameCount == 0) {
            synchronized (ScreenLivePTS.class) {
                startTimeUs = System.nanoTime() / 1000;
                Log.v("RecorderPTS", "frame 0 time =" + startTimeUs);
            }
        }
        timeUs = System.nanoTime() / 1000 - startTimeUs;
        frameCount++;
        return timeUs;
    }
}
