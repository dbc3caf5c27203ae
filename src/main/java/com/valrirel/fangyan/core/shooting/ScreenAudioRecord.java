/*
 * Records microphone PCM, encodes it to AAC with MediaCodec and hands each encoded frame to a
 * ScreenMuxer. Capture runs as a blocking read loop on the shared audio_source thread. Each chunk
 * of up to 4096 bytes gets a timestamp from the shared ScreenLivePTS and is posted to the shared
 * audio_encoder thread. There encodeSamples feeds the codec, returns the array to a pool of eight
 * and drains every ready output frame. setMuxer and setPts are needed before recording starts, and
 * startEncoder must succeed first, since encodeSamples drops chunks while the encoder is null.
 */
package com.valrirel.fangyan.core.shooting;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.util.Pools;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.util.RecorderUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 麦克风录制音频并用MediaCodec编码
 *
 */

public class ScreenAudioRecord {

    private static String TAG = "ScreenRecord";

    /**
     * Both threads are static and started once when the class loads, so every instance shares
     * them.
     */
    private static HandlerThread encoderThread = new HandlerThread("audio_encoder");

    private static HandlerThread sourceThread = new HandlerThread("audio_source");
    private static Handler encoderHandler;
    static {
        encoderThread.start();
        sourceThread.start();
        encoderHandler = new Handler(encoderThread.getLooper());
    }

    ScreenMuxer muxer;

    private MediaCodec encoder;

    private ScreenLivePTS pts;

    /** 是否开启编码器 */
    boolean encoderStarted = false;

    /**
     * Set by startRecord before capture begins and cleared again if capture fails to start;
     * encodeSamples ignores chunks while it is false.
     */
    boolean recordStarted = false;

    private AudioCaptureHandler audioHandler;

    public void setMuxer(ScreenMuxer mx) {
        this.muxer = mx;
    }

    /**
     * Start encode.
     */
    public boolean startEncoder(Params params) {
        // A started encoder is kept, so repeated calls return true without creating another codec.
        if (encoderStarted) {
            return true;
        }
        try {
            // create AudioEncoder
            encoder = MediaCodec.createEncoderByType(params.audioMime);
            // config AudioEncoder
            MediaFormat mediaFormat = this.buildFormat(params);
            encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            encoderStarted = true;
        } catch (Throwable e) {
            e.printStackTrace();
            // A codec that was created before configure or start failed is released, so a later
            // call creates a fresh one.
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
            return false;
        }
        return true;
    }

    public void startRecord(Params params) {
        if (recordStarted)
            return;
        recordStarted = true;

        // 正常会停止，清理掉
        if (audioHandler != null) {
            audioHandler.stopCapture();
            audioHandler = null;
        }

        // The capture handler runs its read loop on the source thread's looper.
        audioHandler = new AudioCaptureHandler(sourceThread.getLooper());
        audioHandler.startCapture(params);
    }

    /**
     * Stop encode.
     */
    public boolean stop() {
        if (encoderStarted) {
            // The encoder is released first; capture ends afterwards, when stopCapture clears the
            // handler's recording flag and its read loop exits.
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }
            encoderStarted = false;
        }

        if (recordStarted) {
            recordStarted = false;
            if (audioHandler != null) {
                audioHandler.stopCapture();
                audioHandler = null;
            }
        }

        return true;
    }

    private MediaFormat buildFormat(Params params) {
        MediaFormat format = MediaFormat.createAudioFormat(params.audioMime, params.audioSampleRate,
                params.audioChannelCount);

        // Sample rate and channel count go into createAudioFormat, while profile and bit rate are
        // set as extra keys.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, params.audioProfile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, params.audioBitRate);
        Log.i(TAG, "---------------audioSampleRate:" + params.audioSampleRate + ",audioChannelCount" + ":" + params.audioChannelCount + ",audioProfile:" + params.audioProfile +
                ",audioBitRate:" + params.audioBitRate);
        return format;
    }

    private void encodeSamples(byte[] input, int length, long pts) {
        if (!recordStarted) {
            Log.w(TAG, "encoder is not started");
            return;
        }
        // Copied to a local so every later step uses one codec reference even if stop clears the
        // field meanwhile.
        MediaCodec encoder = this.encoder;
        // Encode to AAC, write to muxer, recycle input buffer.
        if (encoder == null) {
            Log.w(TAG, "AudioEncoder is Null");
            return;
        }
        // 获取AAC硬编码器输入和输出缓冲区数组．
        try {
            ByteBuffer[] encoderInputBuffers = encoder
                    .getInputBuffers();
            ByteBuffer[] encoderOutputBuffers = encoder
                    .getOutputBuffers();

            if (length > 0) {
                // A timeout of -1 waits without limit for a free input buffer, holding the encoder
                // thread until one is available.
                int inputBufIndex = encoder
                        .dequeueInputBuffer(-1);
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuf = encoderInputBuffers[inputBufIndex];
                    ((Buffer) inputBuf).clear();
                    int capacity = inputBuf.capacity();
                    // Input that fits is queued in one buffer; larger input is split, e.g. 4096
                    // bytes into a 3000-byte buffer queues 3000 here and hands the other 1096 from
                    // offset 3000 to queueInParts, all with the same pts.
                    if (length <= capacity) {
                        inputBuf.put(input, 0, length);
                        encoder.queueInputBuffer(inputBufIndex, 0, length,
                                pts, 0);
                    } else {

                        // 数据超过缓冲区
                        inputBuf.put(input,
                                0, capacity);
                        encoder.queueInputBuffer(inputBufIndex, 0, capacity,
                                pts, 0);
                        length = length - capacity;
                        int offset = 0 +
                                capacity;
                        RecorderUtil.queueInParts(encoder, encoderInputBuffers, input, offset, length, pts);
                    }
                }

            }
            // The PCM array goes back to the pool for the capture loop to reuse; the pool holds at
            // most 8 arrays.
            bufferPool.release(input);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Output is polled with zero timeout, and the loop stops at the first negative index,
            // such as try-again-later or a format-change notice.
            int outputBufferIndex = encoder
                    .dequeueOutputBuffer(bufferInfo, 0);

            while (outputBufferIndex >= 0) {
                ByteBuffer outStreamBuf = encoderOutputBuffers[outputBufferIndex];
                // Empty outputs are released without being sent; the muxer gets the codec flags,
                // the size, a copy of the bytes, the pts of the chunk just queued and the codec's
                // presentation time.
                if (bufferInfo.size > 0) {
                    // 获取编码数据大小
                    byte[] buffer = new byte[bufferInfo.size];

                    // 获取编码数据
                    ((Buffer) outStreamBuf).position(bufferInfo.offset);
                    outStreamBuf.get(buffer, 0, bufferInfo.size);
                    muxer.sendAudioData(bufferInfo.flags, bufferInfo.size, buffer, pts,
                            bufferInfo.presentationTimeUs);
                }
                encoder.releaseOutputBuffer(outputBufferIndex,
                        false);
                outputBufferIndex = encoder
                        .dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // /////////////////////////
    // ///////////////////////////

    final class AudioCaptureHandler extends Handler implements Runnable {
        /**
         * Volatile because stopCapture clears it on the caller's thread while run checks it on the
         * source thread.
         */
        private volatile boolean recording;

        private AudioRecord audioRecord;

        public AudioCaptureHandler(Looper looper) {
            super(looper);
        }

        public void startCapture(Params params) {
            if (recording)
                return;

            try {

                audioRecord = createAudioRecord(params);
                // 启动录制
                audioRecord.startRecording();
                recording = true;

                // post(this) starts run, the read loop, on this handler's looper thread.
                post(this);
            } catch (Throwable e) {
                e.printStackTrace();
                // No audio is captured, so the record is not started and a later startRecord
                // tries again.
                recordStarted = false;
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
            }
        }

        public void stopCapture() {
            if (recording) {
                // Removes a loop that was posted but has not started yet; a running loop exits at
                // its next check of recording.
                removeCallbacksAndMessages(null);

                try {
                    audioRecord.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                audioRecord = null;
                recording = false;
            }
        }

        @Override
        public void run() {
            AudioRecord engine = audioRecord;
            if (engine == null)
                return;

            try {
                while (recording) {
                    // Reuses a pooled array when one is free, otherwise allocates a new 4096-byte
                    // one; the array then belongs to the encoder task, which returns it to the
                    // pool.
                    byte[] data = bufferPool.acquire();
                    if (data == null)
                        data = new byte[4096];

                    int len = engine.read(data, 0, 4096);

                    // Reads of zero or fewer bytes are not queued.
                    if (len > 0) {
                        queueAudioData(data, len);
                    }
                    Thread.yield();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "read audio data finished");
        }

        // 获取AudioSource的录制音频参数
        private AudioRecord createAudioRecord(Params params) {
            // The minimum buffer size for these settings is used as the AudioRecord's buffer size.
            int minBufferSize = AudioRecord.getMinBufferSize(
                    params.audioSampleRate, params.audioChannel, params.audioFormat);

            return new AudioRecord(params.audioSource, params.audioSampleRate,
                    params.audioChannel, params.audioFormat, minBufferSize);
        }
    }

    // /////////////////////

    static final Pools.SynchronizedPool<byte[]> bufferPool = new Pools.SynchronizedPool<byte[]>(
            8);

    void queueAudioData(byte[] data, int len) {

        // The timestamp is taken on the capture thread when the chunk is queued, from the
        // ScreenLivePTS shared with video.
        long pt = pts.nextTimestamp();
        encoderHandler.post(new AudioFrameTask(data, len, pt));
    }

    private class AudioFrameTask implements Runnable {
        byte[] data;
        int length;
        long timestamp;

        public AudioFrameTask(byte[] data, int len, long pts2) {
            this.data = data;
            this.length = len;
            this.timestamp = pts2;
        }

        @Override
        public void run() {
            encodeSamples(data, length, timestamp);
        }
    }

    public void setPts(ScreenLivePTS aPts) {
        pts = aPts;
    }

}
