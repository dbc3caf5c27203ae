package com.valrirel.fangyan.core.shooting;

/**
 * Presentation timestamps of one recording, in microseconds since start(). Audio and video of a
 * recording ask the same instance, so both count from the same origin. The bytes of audio read
 * are counted for the whole process.
 */
public class PTS {

    private static long audioBytesRead;

    private long startTimeUs;
    private boolean running;

    public void start() {
        startTimeUs = System.nanoTime() / 1000;
        running = true;
    }

    public void stop() {
        running = false;
    }

    /**
     * Microseconds since start(); 0 while stopped.
     */
    public long getTimestamp() {
        if (!running) {
            return 0;
        }
        return System.nanoTime() / 1000 - startTimeUs;
    }

    public static synchronized void onAudioRead(int size) {
        audioBytesRead += size;
    }
}
