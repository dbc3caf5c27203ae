/*
 * Decides for each video frame whether the AVC encoder should skip it, and for live recordings
 * adapts the bit rate to the measured upload speed. start() keeps copies of the params, resets the
 * counters and starts the speed monitor for live recordings. For each frame, discardFrame(pts)
 * drops frames that arrive too soon and, in live mode, every discardFraction-th frame. When the
 * speed changes, onSpeedChanged may rewrite params.frameBitRate and discardFraction, then restart
 * the codec; a failed restart is reported to FYRecorder as ERR_MUX.
 */
package com.valrirel.fangyan.core.shooting.dravilix;

import android.os.Looper;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.config.RecorderConfig;
import com.valrirel.fangyan.core.shooting.Params;
import com.valrirel.fangyan.core.util.NetSpeedMonitor;
import com.valrirel.fangyan.core.shooting.AbsRecorder;

public class FrameEncodeHelper implements NetSpeedMonitor.NetSpeedCallback {
    private static final String TAG = "RecorderFrameEncodeHelper";

    private final FYRecorder recorder;
    private final AvcEncoder encoder;
    private final RecorderConfig.LiveRecordAutoParams config;
    private final NetSpeedMonitor monitor;
    /**
     * Every discardFraction-th counted frame is dropped; Integer.MAX_VALUE means no frame is
     * dropped unless frameCount reaches it.
     */
    private int frameCount, discardFraction;
    private int discardCount1 = 0, discardCount2 = 0;
    /**
     * origParams is the baseline the bit-rate limits are scaled from; params is the copy whose
     * frameBitRate is adjusted and passed to startCodec.
     */
    private Params origParams, params;
    /**
     * lastPts is the pts of the last frame kept; intervalMin is the smallest gap accepted.
     */
    private long lastPts, intervalMax, intervalMin;

    public FrameEncodeHelper(FYRecorder recorder, AvcEncoder encoder) {
        this.recorder = recorder;
        this.encoder = encoder;
        this.config = RecorderConfig.getLiveRecordAutoParams();
        // The monitor is built with the constructing thread's Looper and the interval from config.
        this.monitor = new NetSpeedMonitor(Looper.myLooper(), true, false, NetSpeedMonitor.FLAG_TX, config.netCheckInterval);
        this.monitor.setCallback(this);
    }

    boolean start(Params params) {
        this.origParams = params.copy();
        this.params = params.copy();
        this.discardFraction = Integer.MAX_VALUE;
        // Frame period in pts units of 1,000,000 per second; a zero frameRate throws
        // ArithmeticException. Example: 25 fps gives 40000, so intervalMin is 30000.
        long timeInterval = 1000000 / params.frameRate;
        this.intervalMax = (long) (timeInterval * 1.2f);
        this.intervalMin = (long) (timeInterval * 0.75f);
        // Places the previous frame one period back, so a first frame at pts 0 shows a gap of a
        // whole period and is kept.
        this.lastPts = -timeInterval;
        this.frameCount = 0;
        this.discardCount1 = 0;
        this.discardCount2 = 0;
        if (params.isLive()) {
            Log.w(TAG, "start: " + params);
            this.monitor.start();
        }
        return true;
    }

    boolean stop() {
        this.monitor.stop();
        Log.w(TAG, "valid count: " + frameCount + "  discard count 1: " + discardCount1
            + "  discard count 2: " + discardCount2);
        return true;
    }

    boolean discardFrame(long pts) {

        // 1.判断是否太快
        long ptsInterval = pts - this.lastPts;
        // A dropped frame leaves lastPts unchanged, so the next gap is measured from the last
        // frame kept.
        if (tooFast(ptsInterval)) {
            discardCount1++;
            Log.w(TAG, "too fast, pts interval: " + ptsInterval + " " + this.intervalMin);
            return true;
        }

        // Counts only frames that passed the too-fast check; the fraction rule below works on this
        // count.
        this.frameCount++;
        // 2.根据丢帧比例判断是否丢弃
        if (!this.origParams.isLive()) {
            this.lastPts = pts;
            return false;
        }

        // Example: with discardFraction 10, frames 10, 20, 30 and so on of this count are dropped.
        if ((this.frameCount % this.discardFraction) == 0) {
            Log.w(TAG, "discard fraction: " + this.frameCount + " " + this.discardFraction);
            discardCount2++;
            return true;
        }

        this.lastPts = pts;
        return false;
    }

    @Override
    public void onSpeedChanged(NetSpeedMonitor.NetSpeed speed) {
        if (this.needRestartEncoder(speed)) {
            // The codec restarts with params, whose bit rate needsRestartEncoder has just changed;
            // startCodec is skipped if stopCodec fails.
            boolean ok = encoder.stopCodec() && encoder.startCodec(params);
            if (ok) {
                Log.i(TAG, "auto change frame bit rate and frame rate success.");
            } else {
                Log.w(TAG, "auto change frame bit rate and frame rate failed.");
                recorder.onMuxError(AbsRecorder.ERR_MUX, "auto change bit rate and frame rate failed");
            }
        }
    }

    private boolean needRestartEncoder(NetSpeedMonitor.NetSpeed speed) {
        Log.i(TAG, "net speed changed: " + speed);
        Log.i(TAG, "record frame bit rate: " + params.frameBitRate);
        if (!this.params.isLive()) {
            return false;
        }
        // The cast applies to avgSpeed before the multiply by 8.
        int speedBR = (int) speed.avgSpeed * 8;
        // 需要改变的码率
        int changeBR = getSuitableBitRate(speedBR, params.frameBitRate, this.origParams.frameBitRate);

        // 码率没变
        if (changeBR == params.frameBitRate)
            return false;

        params.frameBitRate = changeBR;
        // The discard fraction follows the new bit rate's ratio to the original, and it applies
        // from the next frame, before the codec restart finishes.
        int discardFraction = getSuitableDiscardFraction(changeBR, this.origParams.frameBitRate);
        this.discardFraction = discardFraction;
        Log.w(TAG, "change frame bit rate: " + changeBR);
        Log.w(TAG, "discard frame fraction: " + discardFraction);
        return true;
    }

    private boolean tooFast(long ptsInterval) {
        return ptsInterval < this.intervalMin;
    }

    /**
     * Keeps the current rate unless speed divided by current rate leaves the [triggerLow,
     * triggerHigh] band. Below it, the rate is originalBR times limitLow, but never below the
     * measured speed; above it, originalBR times limitHigh, but never above the speed. Example
     * with limitLow 0.5: original 800000 and speed 300000 give max(300000, 400000) = 400000.
     */
    private int getSuitableBitRate(int speedBR, int currentBR, int originalBR) {
        int ret = currentBR;

        float rate = (float) speedBR / currentBR;

        if ( rate < config.triggerLow ) {
            ret = (int) (originalBR * config.limitLow);
            ret = Math.max(speedBR, ret);
        } else if ( rate > config.triggerHigh ) {
            ret = (int) (originalBR * config.limitHigh);
            ret = Math.min(speedBR, ret);
        }
        return ret;
    }

    /**
     * Above discardThresholdHigh nothing is dropped. Otherwise the fraction is 1 over the matching
     * discard ratio, rounded. Example: a ratio of 0.1 gives 10, dropping one frame in ten.
     */
    private int getSuitableDiscardFraction(int currentBR, int originalBR) {
        int fraction;
        float ratio = (float) currentBR / originalBR;
        if ( ratio > config.discardThresholdHigh ) {
            fraction = Integer.MAX_VALUE;
        } else if ( ratio > config.discardThresholdLow ) {
            fraction = Math.round(1.0f / config.discardRatioHigh);
        } else {
            fraction = Math.round(1.0f / config.discardRatioLow);
        }
        return fraction;
    }
}
