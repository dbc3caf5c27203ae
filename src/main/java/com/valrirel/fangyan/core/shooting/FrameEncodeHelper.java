/*
 * Adapts the live video bit rate to the measured upload speed. A NetSpeedMonitor, bound to the
 * constructing thread's looper and checking at the configured interval, calls onSpeedChanged.
 * adjustBitRate then picks a new rate, and when the rate changes, the AVC codec is stopped and
 * restarted with the updated params. Nothing happens until currentParams and targetParams are both
 * set and the current params are live.
 */
package com.valrirel.fangyan.core.shooting;

import android.os.Looper;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.config.RecorderConfig;
import com.valrirel.fangyan.core.util.NetSpeedMonitor;

/**
 * help to adjust frame based on network speed.
 */
public class FrameEncodeHelper implements NetSpeedMonitor.NetSpeedCallback {
    private final Recorder recorder;
    private final AvcEncoder avcEncoder;
    private Params currentParams;
    private Params targetParams;
    private int discardFraction;
    private int frameSkipCount = 0;
    private int frameDropCount = 0;


    private final RecorderConfig.LiveRecordAutoParams autoParams;
    private final NetSpeedMonitor netSpeedMonitor;

    public FrameEncodeHelper(Recorder recorder, AvcEncoder avcEncoder) {
        this.recorder = recorder;
        this.avcEncoder = avcEncoder;
        autoParams = RecorderConfig.getLiveRecordAutoParams();
        netSpeedMonitor = new NetSpeedMonitor(Looper.myLooper(), true, false, NetSpeedMonitor.FLAG_TX, autoParams.netCheckInterval);
        netSpeedMonitor.setCallback(this);
    }

    @Override
    public void onSpeedChanged(NetSpeedMonitor.NetSpeed netSpeed) {
        // A failed stop skips the restart; either failure is reported to the recorder as a mux
        // error.
        if (adjustBitRate(netSpeed)) {
            boolean shouldStop = avcEncoder.stopCodec();
            if (shouldStop && avcEncoder.startCodec(currentParams)) {
                Log.i("RecorderFrameEncodeHelper", "auto change frame bit rate and frame rate success.");
            } else {
                Log.w("RecorderFrameEncodeHelper", "auto change frame bit rate and frame rate failed.");
                recorder.onMuxError(AbsRecorder.ERR_MUX, "auto change bit rate and frame rate failed");
            }
        }
    }

    // ------------------------------------------------------------------------------------------


    private boolean adjustBitRate(NetSpeedMonitor.NetSpeed netSpeed) {
        boolean res = false;
        Log.i("RecorderFrameEncodeHelper", "net speed changed: " + netSpeed);
        if (currentParams == null || targetParams == null) {
            return res;
        }
        Log.i("RecorderFrameEncodeHelper", "record frame bit rate: " + currentParams.frameBitRate);
        // Speed changes are ignored until currentParams and targetParams are both set.
        final Params current = currentParams;

        if (current.isLive()) {
            final Params target = targetParams;
            // The cast applies before the multiply, so the byte rate is truncated first: 62500.9
            // bytes per second gives 500000 bits per second.
            int bps = (int) netSpeed.avgSpeed * 8; // byte -> bit;
            // Called with the current rate as maxBitRate and the target rate as minBitRate.
            int bitrate = clampBitRate(bps, current.frameBitRate, target.frameBitRate);

            if (bitrate != current.frameBitRate) {
                current.frameBitRate = bitrate;
                discardFraction = computeFrameDrop(bitrate, target.frameBitRate);
                Log.w("RecorderFrameEncodeHelper", "change frame bit rate: " + bitrate);
                Log.w("RecorderFrameEncodeHelper", "discard frame fraction: " + discardFraction);
                res = true;
            }
        }
        return res;
    }

    /**
     * The ratio of measured speed to current rate picks the branch; for example, 400000 bps
     * against 1000000 gives 0.4. Below triggerLow the result is the larger of bps and target times
     * limitLow. Above triggerHigh it is the smaller of bps and target times limitHigh. In between,
     * the current rate is kept, so no restart follows.
     */
    private int clampBitRate(int bps, int maxBitRate, int minBitRate) {
        int bitrate;
        final float ratio = bps / (float) maxBitRate;
        if (ratio < autoParams.triggerLow) {
            bitrate = Math.max(bps, (int) (minBitRate * autoParams.limitLow));
        } else if (ratio > autoParams.triggerHigh) {
            bitrate = Math.min(bps, (int) (minBitRate * autoParams.limitHigh));
        } else {
            // use the current bit rate.
            bitrate = maxBitRate;
        }
        return bitrate;
    }

    /**
     * Compares the new rate with the target. Above discardThresholdHigh it returns
     * Integer.MAX_VALUE; otherwise it returns the rounded reciprocal of a discard ratio, so a
     * ratio of 0.25 gives 4.
     */
    private int computeFrameDrop(int bitrate, int minBitRate) {
        int fraction;
        float ratio = bitrate / (float) minBitRate;
        if (ratio > autoParams.discardThresholdHigh) {
            fraction = Integer.MAX_VALUE;
        } else if (ratio > autoParams.discardThresholdLow) {
            fraction = Math.round(1.0f / autoParams.discardRatioHigh);
        } else {
            fraction = Math.round(1.0f / autoParams.discardRatioLow);
        }
        return fraction;
    }

}
