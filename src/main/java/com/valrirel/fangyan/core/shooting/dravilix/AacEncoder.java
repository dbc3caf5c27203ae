/*
 * Wraps an Android MediaCodec audio encoder: start builds and starts the codec from Params, offer
 * feeds one block of raw audio and then drains every encoded frame already available to the
 * FYRecorder, and stop releases the codec. The running flag gates offer, so blocks offered before
 * start or after stop are dropped with a warning. Encoded data reaches the recorder only from
 * inside offer.
 */
package com.valrirel.fangyan.core.shooting.dravilix;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.shooting.Params;
import com.valrirel.fangyan.core.util.RecorderUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 音频编码
 */
public class AacEncoder implements Encoder {
    private static final String TAG = "RecorderAacEncoder";

    private FYRecorder recorder;

    private MediaCodec encoder;

    private boolean running;

    public AacEncoder(FYRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * While running, returns true at once and ignores the new params. A failure at any step
     * releases the half-built codec and returns false, with running still false.
     */
    @Override
    public boolean start(Params params) {
        if (running) {
            return true;
        }

        try {
            encoder = MediaCodec.createEncoderByType(params.audioMime);
            encoder.configure(createMediaFormat(params), null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            running = true;
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
        }

        return false;
    }

    /**
     * Returns true in every case and clears running, so a later start creates a fresh codec.
     */
    @Override
    public boolean stop() {
        if (running) {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }
            running = false;
        }

        return true;
    }

    @Override
    public void offer(byte[] buff, int len, long pts, int flags) {
        if (!running) {
            Log.w("RecorderAacEncoder", "encoder is not started");
            return;
        }

        final FYRecorder rec = recorder;
        final MediaCodec encoder = this.encoder;
        try {
            ByteBuffer[] inBuffs = encoder.getInputBuffers();
            ByteBuffer[] outBuffs = encoder.getOutputBuffers();

            if (len > 0) {
                // A timeout of -1 waits until an input buffer frees up, so offer can block the
                // caller while the codec is busy.
                final int index = encoder.dequeueInputBuffer(-1);
                if (index >= 0) {
                    final ByteBuffer dst = inBuffs[index];
                    ((Buffer) dst).clear();
                    int remain = len;
                    int place = 0;
                    int capacity = dst.capacity();
                    // Example: len 5000 into a 4096-byte buffer queues bytes 0..4095 here and
                    // hands the other 904 bytes, from offset 4096, to queueInParts with the same
                    // pts.
                    if (remain <= capacity) {
                        dst.put(buff, place, remain);
                        encoder.queueInputBuffer(index, 0, len, pts, 0);
                    }
                    else {
                        // The data is queued in parts of at most one input buffer each.
                        dst.put(buff, place, capacity);
                        encoder.queueInputBuffer(index, 0, capacity, pts, 0);
                        remain -= capacity;
                        place += capacity;
                        RecorderUtil.queueInParts(encoder, inBuffs, buff, place, remain, pts);
                    }
                }
            }

            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Timeout 0 takes only finished output; any negative index, such as no output yet or a
            // format change, ends the loop until the next offer.
            int encOutputIdx = encoder.dequeueOutputBuffer(info, 0);
            while (encOutputIdx >= 0) {
                final ByteBuffer dst = outBuffs[encOutputIdx];
                if (info.size > 0) {
                    // The frame is copied into its own array before the codec buffer is released
                    // back.
                    byte[] outBuff = new byte[info.size];
                    ((Buffer) dst).position(info.offset);
                    dst.get(outBuff, 0, info.size);
                    rec.onAudioEncode(info.flags, info.size, outBuff, pts, info.presentationTimeUs);
                }
                encoder.releaseOutputBuffer(encOutputIdx, false);
                encOutputIdx = encoder.dequeueOutputBuffer(info, 0);
            }
        }
        catch (Throwable t) {
            // Errors are printed and swallowed, so the caller is not told that a block was lost.
            t.printStackTrace();
            return;
        }
    }

    private MediaFormat createMediaFormat(Params params) {
        MediaFormat format = MediaFormat.createAudioFormat(params.audioMime,
                params.audioSampleRate,
                params.audioChannelCount);

        format.setInteger(MediaFormat.KEY_AAC_PROFILE, params.audioProfile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, params.audioBitRate);
        return format;
    }

}
