package com.valrirel.fangyan.core.shooting.filter;

/**
 * Drops frames evenly so that a camera running at frameRate delivers frameExpectRate frames a
 * second. With an expected rate of 0 or not below the camera rate, every frame is kept.
 */
public class FrameDiscarder {

    private int expectRate;
    private int frameRate;
    private long frameCount;
    private long keptCount;

    public synchronized void setParameters(int frameExpectRate, int frameRate) {
        this.expectRate = frameExpectRate;
        this.frameRate = frameRate;
        frameCount = 0;
        keptCount = 0;
    }

    /**
     * Called once per frame; true means this frame is dropped.
     */
    public synchronized boolean discard() {
        frameCount++;
        if (expectRate <= 0 || frameRate <= 0 || expectRate >= frameRate) {
            keptCount++;
            return false;
        }
        // Keep a frame whenever the kept share falls behind expectRate / frameRate.
        if (keptCount * frameRate < frameCount * expectRate) {
            keptCount++;
            return false;
        }
        return true;
    }
}
