/*
 * Produces presentation timestamps in microseconds for a recording. Audio timestamps are
 * synthetic: each call advances by a fixed per-buffer duration. Frame timestamps are wall-clock
 * time elapsed since the first frame. If video starts before audio, the first audio timestamp is
 * shifted by the gap so both tracks line up. Call initDuration once, then reset before each
 * recording, then the getters.
 */
package com.valrirel.fangyan.core.shooting.dravilix;

import com.weldevel.base.utils.Log;

public class PTS {

    private static final String TAG = "RecorderPTS";

    /**
     * reset() never restores this flag, so the durations are computed only once per instance.
     */
    private boolean PTS_NEED_INIT = true;

    private float DURATION_AUDIO = 0;

    private float DURATION_FRAME = 0;

    private long startTime = 0;

    private float audioPTS;

    private float framePTS;

    private long audio0Time = 0;

    private long frame0Time = 0;

    private int audioCount = 0;

    private int frameCount = 0;

    private boolean frameFirst = false;

    private long firstDataOffset = 0;

    public final boolean initDuration(float duration) {
        boolean first = false;
        // The negated test also rejects NaN, along with zero and negative values.
        if (PTS_NEED_INIT && !(duration <= 0)) {
            // For example, a duration of 2048 gives 2048 * 1000000 / 2 / 44100, about 23219.95 per
            // audio call.
            DURATION_AUDIO = duration * 1000000 / 1 / 2 / 44100;
            // Integer division: 1000000 / 25 = 40000.
            DURATION_FRAME = (1000 * 1000 / 25);
            Log.w(TAG, "init audio duration: " + DURATION_AUDIO);
            Log.w(TAG, "init frame duration: " + DURATION_FRAME);
            PTS_NEED_INIT = false;
            first = true;
        }
        return first;
    }

    public final void reset() {
        audioPTS = 0;
        framePTS = 0;
        // Used only by dump to report the elapsed recording time.
        startTime = System.nanoTime() / 1000;
        audio0Time = 0;
        frame0Time = 0;
        audioCount = frameCount = 0;
        frameFirst = false;
        firstDataOffset = 0;
    }

    public final long getAudioPTS() {
        if (audioCount == 0) {
            synchronized (this) {
                audio0Time = System.nanoTime() / 1000;
                Log.v(TAG, "audio 0 time =" + audio0Time);
                if (frame0Time > 0) {
                    frameFirst = true;
                    // For example, if frame0Time is 1000000 and audio0Time is 1150000, the offset
                    // is 150000 and the first audio PTS is 150000.
                    firstDataOffset = audio0Time - frame0Time;
                    Log.v(TAG, "frame first, offset=" + firstDataOffset);
                    audioPTS += firstDataOffset;
                } else {
                    frameFirst = false;
                }
            }
        }
        // The value is returned before the advance, so the first call returns 0 plus any offset.
        long tmp = Math.round(audioPTS);
        audioPTS += DURATION_AUDIO;
        ++audioCount;
        return tmp;
    }

    public final synchronized long getFramePTS() {
        if (frameCount == 0) {
            synchronized (this) {
                frame0Time = System.nanoTime() / 1000;
                Log.v(TAG, "frame 0 time =" + frame0Time);
            }
        }
        ++frameCount;
        // The first frame gets about 0; later frames get microseconds since that frame.
        return System.nanoTime() / 1000 - frame0Time;
    }

    public final void dump() {
        long now = System.nanoTime() / 1000;
        Log.v(TAG, "record time: now=" + now + " start=" + startTime + " duration=" + (now - startTime));
        Log.v(TAG, "audio data count: " + audioCount);
        Log.v(TAG, "frame data count: " + frameCount);
    }
}
