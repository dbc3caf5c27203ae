/*
 * Moves raw audio and video frames from the recorder onto two background threads and into the AAC
 * and AVC encoders. Each frame becomes a task posted to the audio or video Handler, so frames
 * reach each encoder in arrival order. When a task runs, it offers its data to the encoder and
 * then hands the buffer back to its pool. Start, stop and camera close clear the queues first, so
 * stale frames never reach a restarted encoder.
 */
package com.valrirel.fangyan.core.shooting.dravilix;

import android.os.Handler;
import android.os.HandlerThread;

import com.valrirel.fangyan.core.shooting.Params;
import com.valrirel.fangyan.core.shooting.filter.FangyanFilters;

import java.nio.ByteBuffer;

public class EncoderManager {
    /**
     * Static, so every EncoderManager shares these two threads and their queues;
     * removeCallbacksAndMessages(null) on either handler also drops tasks queued by other
     * instances.
     */
    private static final HandlerThread THREAD_AUDIO = new HandlerThread("audio_encoder");
    private static final HandlerThread THREAD_VIDEO = new HandlerThread("video_encoder");
    private static final Handler HANDLER_AUDIO;
    private static final Handler HANDLER_VIDEO;

    static {
        THREAD_AUDIO.start();
        THREAD_VIDEO.start();
        HANDLER_AUDIO = new Handler(THREAD_AUDIO.getLooper());
        HANDLER_VIDEO = new Handler(THREAD_VIDEO.getLooper());
    }
    private FYRecorder mRecorder;
    private AacEncoder mAudio;
    private AvcEncoder mVideo;


    public EncoderManager(FYRecorder recorder) {
        mRecorder = recorder;
        mAudio = new AacEncoder(mRecorder);
        mVideo = new AvcEncoder(mRecorder);
    }

    /**
     * The queues are cleared before the encoders start so frames left from an earlier session are
     * not encoded. Both encoders are always started, even if audio fails, and the result is true
     * only when both started.
     */
    public boolean startEncoder(Params params) {
        HANDLER_AUDIO.removeCallbacksAndMessages(null);
        HANDLER_VIDEO.removeCallbacksAndMessages(null);
        boolean audioStarted = mAudio.start(params);
        boolean videoStarted = mVideo.start(params);
        return audioStarted && videoStarted;
    }

    /**
     * Queued frames are dropped before the encoders stop; the encoders' own stop results are
     * ignored and true is always returned.
     */
    public boolean stopEncoder() {
        HANDLER_AUDIO.removeCallbacksAndMessages(null);
        HANDLER_VIDEO.removeCallbacksAndMessages(null);
        mAudio.stop();
        mVideo.stop();
        return true;
    }

    public void sendAudioData(byte[] buff, int length, long pts, int flags) {
        // A zero delay appends the task to the end of the queue, so frames are encoded in the
        // order they are sent.
        HANDLER_AUDIO.postDelayed(new AudioTask(buff, length, pts, flags), 0L);
    }

    public void sendVideoData(byte[] buff, int length, long pts, int flags) {
        HANDLER_VIDEO.postDelayed(new VideoTask(buff, length, pts, flags), 0L);
    }

    public void sendVideoData(ByteBuffer buff, int length, long pts, int flags) {
        HANDLER_VIDEO.postDelayed(new VideoTask2(buff, length, pts, flags), 0L);
    }

    /**
     * Used when the camera closes, so frames from the old camera are not encoded after it.
     */
    public void discardCachedVideoData() {
        HANDLER_VIDEO.removeCallbacksAndMessages(null);
    }

    /**
     * Holds one frame until its thread runs it; recycle() must return the buffer to its owner
     * exactly once, which the recycled flag enforces.
     */
    abstract class EncodeTask implements Runnable {
        final byte[] data;
        final int length;
        final long pts;
        final int flags;
        boolean recycled = false;

        public EncodeTask(byte[] data, int length, long pts, int flags) {
            this.data = data;
            this.length = length;
            this.pts = pts;
            this.flags = flags;
        }

        abstract void recycle();

        /**
         * Tasks removed from a queue never run, so this returns their buffers when the task is
         * garbage-collected.
         */
        protected void finalize() throws Throwable {
            recycle();
            super.finalize();
        }
    }

    final class AudioTask extends EncodeTask {
        public AudioTask(byte[] data, int length, long pts, int flags) {
            super(data, length, pts, flags);
        }

        @Override
        public void run() {
            mAudio.offer(data, length, pts, flags);
            recycle();
        }

        @Override
        void recycle() {
            if (!recycled) {
                // Goes back through the recorder to DeviceManager's audio buffer pool.
                mRecorder.recycleAudioData(data);
                recycled = true;
            }
        }
    }

    final class VideoTask extends EncodeTask {
        public VideoTask(byte[] data, int length, long pts, int flags) {
            super(data, length, pts, flags);
        }

        @Override
        public void run() {
            mVideo.offer(data, length, pts, flags);
            recycle();
        }

        @Override
        void recycle() {
            if (!recycled) {
                FangyanFilters.releaseBuffer(data);
                recycled = true;
            }
        }
    }

    final class VideoTask2 extends EncodeTask {
        private final ByteBuffer buff;

        public VideoTask2(ByteBuffer buff, int length, long pts, int flags) {
            // buff.array() needs an array-backed ByteBuffer; a direct or read-only buffer throws
            // UnsupportedOperationException here.
            super(buff.array(), length, pts, flags);
            this.buff = buff;
        }

        @Override
        public void run() {
            mVideo.offer(data, length, pts, flags);
            recycle();
        }

        @Override
        void recycle() {
            if (!recycled) {
                // Releases the ByteBuffer itself rather than its backing array, unlike VideoTask.
                FangyanFilters.releaseBuffer(buff);
                recycled = true;
            }
        }
    }
}
