/*
 * Moves audio and video encoding onto two process-wide handler threads, so each stream is encoded
 * in order and off the caller's thread. Each queue call wraps a frame in a task posted to the
 * matching handler. A task encodes its frame and then returns the buffer: audio buffers to the
 * recorder, video ones to FangyanFilters. startEncoding and stopEncoding first drop any queued
 * tasks, and dropped tasks return their buffers through finalize.
 */
package com.valrirel.fangyan.core.shooting;

import android.os.Handler;
import android.os.HandlerThread;

import com.valrirel.fangyan.core.shooting.filter.FangyanFilters;

import java.nio.ByteBuffer;

public class EncoderManager {
    /**
     * Static and started once, so every instance shares these two threads and their queues.
     */
    private final static HandlerThread audioThread = new HandlerThread("audio_encoder");
    private final static HandlerThread videoThread = new HandlerThread("video_encoder");
    private final static Handler audioHandler;
    private final static Handler videoHandler;

    static {
        audioThread.start();
        videoThread.start();
        audioHandler = new Handler(audioThread.getLooper());
        videoHandler = new Handler(videoThread.getLooper());
    }

    private Recorder recorder;
    private AacEncoder audioEncoder;
    private AvcEncoder videoEncoder;

    public EncoderManager(Recorder recorder) {
        this.recorder = recorder;
        audioEncoder = new AacEncoder(recorder);
        videoEncoder = new AvcEncoder(recorder);
    }

    /**
     * Both encoders are started even if the first fails; the result is true only when both
     * succeed.
     */
    public boolean startEncoding(Params params) {
        audioHandler.removeCallbacksAndMessages(null);
        videoHandler.removeCallbacksAndMessages(null);

        boolean audioStarted = audioEncoder.start(params);
        boolean videoStarted = videoEncoder.start(params);
        return audioStarted && videoStarted;
    }

    public boolean stopEncoding() {
        audioHandler.removeCallbacksAndMessages(null);
        videoHandler.removeCallbacksAndMessages(null);

        audioEncoder.stop();
        videoEncoder.stop();
        return true;
    }

    /**
     * A zero delay posts the task at the current time, behind tasks already queued.
     */
    public void queueAudio(byte[] data, int size, long pts, int action) {
        audioHandler.postDelayed(new AudioTask(
                data, size, pts, action), 0);
    }

    public void queueVideo(byte[] data, int size, long pts, int action) {
        videoHandler.postDelayed(new VideoBytesTask(
                data, size, pts, action), 0);
    }

    public void queueVideoBuffer(ByteBuffer data, int size, long pts, int action) {
        videoHandler.postDelayed(new VideoBufferTask(
                data, size, pts, action), 0);
    }

    /**
     * Discards pending video frames without encoding them; their buffers come back only when the
     * garbage collector finalizes the tasks.
     */
    public void cancelVideo() {
        videoHandler.removeCallbacksAndMessages(null);
    }

    // ------------------------ the encoder tasks ----------------------------------------

    abstract class EncoderTask implements Runnable {
        /**
         * Guards against returning the same buffer twice, once after run and again from finalize.
         */
        boolean done = false;
        final byte[] data;
        final int size;
        final long timestamp;
        final int flags;

        public EncoderTask(byte[] data, int size, long pts, int action) {
            this.data = data;
            this.size = size;
            this.timestamp = pts;
            this.flags = action;
        }

        /**
         * Covers tasks that never run, such as those removed from a handler queue, by returning
         * their buffer when the object is collected.
         */
        @Override
        protected void finalize() throws Throwable {
            process();
            super.finalize();
        }

        abstract void process();
    }

    final class AudioTask extends EncoderTask {

        public AudioTask(byte[] data, int size, long pts, int action) {
            super(data, size, pts, action);
        }

        @Override
        void process() {
            if (!done) {
                recorder.releaseAudioBuffer(data);
                done = true;
            }
        }

        @Override
        public void run() {
            audioEncoder.encode(data, size, timestamp, flags);
            process();
        }
    }

    final class VideoBytesTask extends EncoderTask {

        public VideoBytesTask(byte[] data, int size, long pts, int action) {
            super(data, size, pts, action);
        }

        @Override
        void process() {
            if (!done) {
                FangyanFilters.recycleFrame(data);
                done = true;
            }
        }

        @Override
        public void run() {
            videoEncoder.encode(data, size, timestamp, flags);
            process();
        }
    }

    final class VideoBufferTask extends EncoderTask {

        private final ByteBuffer buffer;

        public VideoBufferTask(ByteBuffer data, int size, long pts, int action) {
            // Requires an array-backed buffer, since array() throws for others. The array goes to
            // the encoder, and the buffer object itself is recycled.
            super(data.array(), size, pts, action);
            buffer = data;
        }

        @Override
        void process() {
            if (!done) {
                FangyanFilters.recycleFrame(buffer);
                done = true;
            }
        }

        @Override
        public void run() {
            videoEncoder.encode(data, size, timestamp, flags);
            process();
        }
    }

}
