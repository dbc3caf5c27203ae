/*
 * Drives camera capture, encoding and muxing for both live and non-live recording, and keeps the
 * record state machine and a record timer. startRecord() starts only the muxer and moves to
 * RECORD_PREPARING. When the muxer calls onMuxStart, the encoders and capture start and the state
 * becomes RECORDING. Captured frames go through onAudioOrigData and onVideoOrigData to
 * EncoderManager, and encoded frames come back through onAudioEncode and onVideoEncode to
 * MuxerManager. Mux errors stop recording and schedule a restart, with a 30-second check that
 * shuts the recording down if no restart succeeds. The timer, retry and timeout runnables all run
 * on mHandler.
 */
package com.valrirel.fangyan.core.shooting.dravilix;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;
import com.valrirel.fangyan.core.shooting.AbsRecorder;
import com.valrirel.fangyan.core.shooting.jni.RecorderJni;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.RecorderUtil;

import java.nio.ByteBuffer;

public class FYRecorder extends AbsRecorder {

    /**
     * Minimum milliseconds added per timer tick, even if the tick fired sooner.
     */
    protected static final int TIMER_INTERVAL2 = 100;
    /**
     * Delay in milliseconds before each timer tick is posted to run.
     */
    protected static final int TIMER_INTERVAL = 97;
    private static final String TAG = "Recorder";
    public static final boolean TEST = false;
    /**
     * elapsedRealtime() taken when the current tick was scheduled; the next tick measures from it.
     */
    protected long mElapsedTime;
    private DeviceManager mDevice;
    private EncoderManager mEncoder;
    private MuxerManager mMuxer;
    /**
     * Set while mLiveStateCheckTask is pending, so repeated errors do not push its 30-second
     * deadline back.
     */
    private boolean mLivingStateCheckBegun = false;
    /**
     * Set while mRestartLive is pending, so at most one restart is queued at a time.
     */
    private boolean mRecorderRetry = false;
    /**
     * Milliseconds recorded over the whole session; _startTimer(true) does not reset it.
     */
    protected int mTotalRecordTime = 0;

    /**
     * Milliseconds in the current fragment; zeroed on every mux start.
     */
    protected int mFragRecordTime = 0;

    public FYRecorder(int mode, int cameraId) {
        RecorderJni.getInstance();
        // new Handler() binds to the constructing thread's Looper, so the recorder must be built
        // on a thread that has one. All timer and retry work runs there.
        mHandler = new Handler();
        mDevice = new DeviceManager(this, cameraId);
        mEncoder = new EncoderManager(this);
        mMuxer = new MuxerManager(this);
        // Runs last so the mode and network-based params are set once all managers exist.
        changeMode(mode);
    }

    @Override
    public boolean setSurface(SurfaceView view) {
        if (!(view instanceof GLSurfaceView)) {
            throw new RuntimeException("Does not support this view");
        }
        mDevice.setSurface((GLSurfaceView) view);
        return true;
    }

    @Override
    public void release() {
        _stopTimer();
        // Cancels any pending restart, live check or timeout so none fires after release.
        resetLiveRetryState();
        mDevice.release();
        setRecordState(STATE_IDLE);
    }

    @Override
    public boolean changeMode(int mode) {
        Log.i(TAG, "chang mode to: "+mode);
        boolean ret = mParams.setMode(mode);
        int type = NetworkMonitor.getNetworkType(FangYanApplication.getContext());
        Log.v(TAG, "network type: "+type);
        // The mode is set first, then the params are adjusted for the current network type. Only
        // setMode's result is returned.
        mParams.resetByNetwork(type);
        mRecordStatistics.setMode(mParams.isLive());
        return ret;
    }

    @Override
    public int getCameraId() {
        return mDevice.getCameraId();
    }

    @Override
    public boolean isFrontCameraUsed() {
        return mDevice.getCameraId() == RecorderUtil.getFrontCameraId();
    }

    @Override
    public boolean switchCamera() {
        if ( !RecorderUtil.supportSwitchCamera() ) {
            Log.d(TAG, "not support switch camera." );
            return false;
        }
        int state = getRecordState();
        boolean isRecording = isRecording(state);
        int cameraId = getCameraId();
        // While recording, the state is kept instead of reset to IDLE so it can be restored after
        // the new camera opens.
        closeCamera(!isRecording);
        // Back switches to front; any other id, including front, switches to back.
        if (RecorderUtil.getBackCameraId() == cameraId) {
            cameraId = RecorderUtil.getFrontCameraId();
        } else {
            cameraId = RecorderUtil.getBackCameraId();
        }
        boolean ret = false;
        // openCamera(int) sets PREPARED on success, so a recording state is put back afterwards,
        // and capture resumes only if the state was fully RECORDING.
        if ( openCamera(cameraId) ) {
            if (state == STATE_RECORDING) {
                mDevice.continueRecord(mParams);
            }
            if ( isRecording ) {
                setRecordState(state);
            }
            ret = true;
        } else {
            if ( isRecording ) {
                stopRecord();
            }
            notifyCameraError(cameraId);
        }
        return ret;
    }

    @Override
    public boolean supportFlash() {
        return getCameraId() == RecorderUtil.getBackCameraId();
    }

    @Override
    public boolean isFlashOn() {
        return mDevice.isFlashOn();
    }

    @Override
    public boolean setFlash(boolean on) {
        return mDevice.setFlash(on);
    }

    @Override
    public boolean autoFocus(final Rect rect) {
        return mDevice.autoFocus(rect);
    }

    @Override
    public boolean manualFocus(Rect rect) {
        return mDevice.manualFocus(rect);
    }

    @Override
    public boolean manualZoom(Rect rect) {
        return mDevice.manualZoom(rect);
    }

    /**
     * Only PREPARED can start. The state becomes RECORD_PREPARING once the muxer has started;
     * RECORDING comes later from onMuxStart.
     */
    @Override
    public boolean startRecord() {
        int state = getRecordState();
        if (state != STATE_PREPARED) {
            Log.d(TAG, "can not start record, state error: " + getRecordStateString(state));
            return false;
        }

        if ( _startRecord() ) {
            setRecordState(STATE_RECORD_PREPARING);
            return true;
        }

        return false;
    }

    /**
     * Returns true when there is nothing to stop, so repeated calls, such as from retryHandle
     * after onMuxError, do no harm.
     */
    @Override
    public boolean stopRecord() {
        int state = getRecordState();
        if (state != STATE_RECORDING && state != STATE_RECORD_PREPARING) {
            Log.d(TAG, "can not stop record, state error: " + getRecordStateString(state));
            return true;
        }

        if ( isRecording() ) {
            setRecordState(STATE_PREPARED);
        }

        // On failure the timer is stopped here, because onMuxFinished may never come to stop it.
        if ( ! _stopRecord() ) {
            Log.e(TAG, "stop record failed: " + getRecordStateString(state));
            _stopTimer();
            return false;
        }

        return true;
    }

    /**
     * Cancels the timeout armed by storeState, reopens a camera, and restarts a live recording
     * that storeState flagged. The flag clears only when startRecord succeeds.
     */
    @Override
    protected void restoreState() {
        mHandler.removeCallbacks(mTimeoutError);
        if ( openCamera() ) {
            if (getMode() == MODE_LIVE) {
                if ( mNeedAutoRecord ) {
                    if ( startRecord() ) {
                        mNeedAutoRecord = false;
                    }
                }
            }
        }
    }

    @Override
    protected void storeState() {
        int state = getRecordState();
        if (state == STATE_RECORDING || state == STATE_RECORD_PREPARING) {
            if ( getMode() == MODE_LIVE ) {
                mNeedAutoRecord = true;
                // If restoreState does not cancel it within 30 seconds, mTimeoutError runs.
                mHandler.postDelayed(mTimeoutError, 30000L);
            }
        }
        // The camera is closed with its state reset to IDLE.
        stopRecord();
        closeCamera(true);
    }

    /**
     * Tries the last used camera first. After that, live mode prefers the front camera and other
     * modes the back camera; the error is notified only after every candidate fails.
     */
    private boolean openCamera() {
        // open last used camera
        if (openCamera(mDevice.getLastCameraId())) {
            return true;
        }

        if (mParams.isLive()) {
            if (openCamera(RecorderUtil.getFrontCameraId()) || openCamera(RecorderUtil.getBackCameraId())) {
                return true;
            }
        } else {
            if (openCamera(RecorderUtil.getBackCameraId()) || openCamera(RecorderUtil.getFrontCameraId())) {
                return true;
            }
        }

        // fail
        notifyCameraError(-1);
        return false;
    }

    /**
     * A negative id fails without touching the device. Success is the only path that sets
     * PREPARED.
     */
    private boolean openCamera(int cameraId) {
        if (cameraId < 0 || !openCamera(cameraId, false)) {
            return false;
        }
        setRecordState(STATE_PREPARED);
        return true;
    }

    /**
     * The do/while(false) gives a block to break out of. Nothing is opened until the activity is
     * prepared.
     */
    private boolean openCamera(int cameraId, boolean notify) {
        boolean ret = false;
        do {
            if ( ! mActivityPrepared ) {
                Log.d(TAG, "activity is not prepared, can't open camera." );
                break;
            }

            if (!mDevice.openCamera(mParams, cameraId)) {
                if ( notify ) {
                    notifyCameraError(cameraId);
                }
                break;
            }

            ret = true;
        } while (false);
        return ret;
    }

    /**
     * Queued video frames are dropped only when the device actually closed.
     */
    private boolean closeCamera(boolean resetState) {
        boolean ret = false;
        do {
            getRecordState();

            if (!mDevice.closeCamera()) {
                break;
            }

            ret = true;
            mEncoder.discardCachedVideoData();
            if ( resetState ) {
                setRecordState(STATE_IDLE);
            }
        } while (false);
        return ret;
    }

    /**
     * Starts only the muxer; encoders and capture wait for onMuxStart. Statistics start even when
     * the muxer fails, so the error is recorded against this session.
     */
    protected boolean _startRecord() {
        if (isLive()) {
            Log.v(TAG, "start live recorder.");
        } else {
            Log.v(TAG, "start vod recorder.");
        }

        boolean ret = false;
        ret = mMuxer.startMuxer(mParams);

        mRecordStatistics.setRecordParams(mParams);
        mRecordStatistics.start();

        if (!ret) {
            mRecordStatistics.error("start recorder error");
        }

        return ret;
    }

    /**
     * Capture stops before the encoders and the encoders before the muxer, so no frame is fed into
     * a stage that has already stopped. Only the muxer's result is returned.
     */
    protected boolean _stopRecord() {
        if (isLive()) {
            Log.v(TAG, "stop live recorder");
        } else {
            Log.v(TAG, "stop vod recorder");
        }

        mDevice.stopRecord();
        mEncoder.stopEncoder();

        boolean ret = false;
        ret = mMuxer.stopMuxer();

        if (!ret) {
            mRecordStatistics.error("stop recorder error");
        }
        mRecordStatistics.stop();
        return ret;
    }

    boolean convert(byte[] data, byte[] dataOut) {
        return true;
    }

    void recycleAudioData(byte[] data) {
        mDevice.recycleAudioBuffer(data);
    }

    void recycleVideoData(byte[] data) {
        mDevice.recycleCameraBuffer(data);
    }

    /**
     * While paused, no task is created, so the buffer is neither encoded nor recycled by
     * EncoderManager.
     */
    boolean onAudioOrigData(byte[] data, int size, long pts, int flags) {
        if (mAudioPaused) {
            return false;
        }
        mEncoder.sendAudioData(data, size, pts, flags);
        return true;
    }

    boolean onVideoOrigData(byte[] data, int size, long pts, int flags) {
        if (mCameraPaused) {
            return false;
        }
        mEncoder.sendVideoData(data, size, pts, flags);
        return true;
    }

    boolean onVideoOrigData(ByteBuffer buff, int size, long pts, int flags) {
        if (mCameraPaused) {
            return false;
        }
        mEncoder.sendVideoData(buff, size, pts, flags);
        return true;
    }

    /**
     * Encoded output goes straight to the muxer, and its result is returned.
     */
    boolean onAudioEncode(int size, int frame, byte[] buff, long pts, long dts) {
        return mMuxer.sendAudioData(size, frame, buff, pts, dts);
    }

    boolean onVideoEncode(int size, int frame, byte[] buff, long pts, long dts) {
        return mMuxer.sendVideoData(size, frame, buff, pts, dts);
    }

    void onMuxStart(String url) {
        int state = getRecordState();
        Log.v(TAG, "@@@@@@ onMuxStart: url=" + url + " state=" + getRecordStateString(state));

        // Ignored outside RECORD_PREPARING, for example when stopRecord ran while the muxer was
        // still starting.
        if (state != STATE_RECORD_PREPARING) {
            Log.w(TAG, "mux start, but is not recorder preparing state now.");
            return;
        }

        // Encoders start, clearing stale queued frames, before capture feeds them. An encoder that
        // can't start ends the recording as a system error.
        if (!mEncoder.startEncoder(mParams)) {
            stopRecord();
            notifyError(ERR_SYSTEM, "start encoder failed.");
            return;
        }
        mDevice.startRecord(mParams);
        // A mux start means any earlier retry worked, so the retry, restart and check tasks are
        // cleared.
        resetLiveRetryState();
        setRecordState(STATE_RECORDING);
        // true zeroes the fragment time but keeps the total running.
        _startTimer(true);
    }

    void onMuxFinished(String url) {
        Log.v(TAG, "@@@@@@ onMuxFinished: url=" + url);

        // A fragment is reported only for local-file outputs, using the fragment time at the
        // moment the mux finished.
        if ( CommonUtil.isLocalFile(url) ) {
            notifyFragment(mFragRecordTime, url);
        }
        _stopTimer();
    }

    void onMuxError(int err, String msg) {
        Log.v(TAG, "@@@@@@ onMuxError: err=" + err + " msg=" + msg + " state=" + getRecordStateString(getRecordState()));
        mRecordStatistics.error(msg);
        // ERR_MUX and ERR_MUX_START stop recording and then fall through to the retry; ERR_MUX_END
        // only retries; other codes do neither. Every code stops the timer and is passed on to
        // notifyError.
        switch (err) {
            case ERR_MUX:
            case ERR_MUX_START:
                stopRecord();
            case ERR_MUX_END:
                retryHandle();
                break;
            default:
                break;
        }
        _stopTimer();
        notifyError(err, msg);
    }

    void onMuxUploadSpeed(int rate) {
    }

    void onMuxUploadBlock(String url) {
        Log.v(TAG, "@@@@@@ onMuxUploadBlock: detail=" + url);
        mRecordStatistics.block(url);
    }

    public void doTakePicture(DeviceManager.TakePictureCallback takePictureCallback) {
        mDevice.doTakePicture(takePictureCallback);
    }

    @Override
    public void decTimer(int time) {
        _decTimer(time);
    }

    /**
     * Subtracts from both counters without bounds checks, so a time larger than the recorded time
     * leaves them negative.
     */
    protected void _decTimer(int time) {
        mTotalRecordTime -= time;
        mFragRecordTime -= time;
        notifyTime();
    }

    @Override
    public void resetTimer() {
        _resetTimer();
    }

    protected void _resetTimer() {
        Log.v(TAG, "reset timer");
        // The pending tick is cancelled so it cannot add time after the reset.
        mHandler.removeCallbacks(mTimer);
        mTotalRecordTime = 0;
        mFragRecordTime = 0;
        notifyTime();
    }

    /**
     * Each tick adds the real time since it was scheduled, at least 100 ms, then reschedules
     * itself. Example: a tick that fires 98 ms later adds 100, and one delayed to 130 ms adds 130.
     */
    private Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            int interval = (int) (SystemClock.elapsedRealtime() - mElapsedTime);
            if (interval < TIMER_INTERVAL2) {
                interval = TIMER_INTERVAL2;
            }
            mTotalRecordTime += interval;
            mFragRecordTime += interval;
            _startTimer(false);
        }
    };

    protected void _startTimer(boolean reset) {
        if (reset) {
            mFragRecordTime = 0;
        }
        mElapsedTime = SystemClock.elapsedRealtime();
        notifyTime();
        // Ticks come from mHandler only, so the timer counts only while that thread's Looper runs.
        mHandler.postDelayed(mTimer, TIMER_INTERVAL);
    }

    protected void _stopTimer() {
        Log.v(TAG, "stop timer");
        mHandler.removeCallbacks(mTimer);
    }

    protected void notifyTime() {
        if (mRecordMonitor != null) {
            mRecordMonitor.onTimeUpdate(mTotalRecordTime, mFragRecordTime);
        }
    }

    /**
     * startRecord succeeds only from PREPARED. The flag is cleared either way, so a later error
     * can schedule another restart.
     */
    private Runnable mRestartLive = new Runnable() {
        @Override
        public void run() {
            startRecord();
            mRecorderRetry = false;
        }
    };

    /**
     * Runs 30 seconds after the first error in a retry sequence unless onMuxStart or release
     * cleared it first; it then gives up on the live recording.
     */
    private Runnable mLiveStateCheckTask = new Runnable() {
        @Override
        public void run() {
            // stop the timeout retry
            mHandler.removeCallbacks(mTimeoutError);
            // stop restart live
            mHandler.removeCallbacks(mRestartLive);
            // stop current live and do nothing
            mRecordMonitor.handleShutdownCommand();
        }
    };
    /**
     * If the activity is not prepared, recording shuts down at once. Otherwise recording stops and
     * a restart is queued for 5 seconds later. Example: an error at 0 s restarts at 5 s; another
     * error at 7 s restarts at 12 s; if no mux start comes by 30 s, the check task shuts down.
     */
    private void retryHandle() {
        if (!mActivityPrepared) {
            resetLiveRetryState();
            mRecordMonitor.handleShutdownCommand();
        } else {
            if (!mLivingStateCheckBegun) {
                mLivingStateCheckBegun = true;
                mHandler.postDelayed(mLiveStateCheckTask, 30000L);
            }
            stopRecord();

            if (!mRecorderRetry) {
                mRecorderRetry = true;
                mHandler.postDelayed(mRestartLive, 5000);
            }
        }
    }

    /**
     * Called when a mux start succeeds and on release, so no stale retry task fires into a new
     * session.
     */
    private void resetLiveRetryState() {
        mLivingStateCheckBegun = false;
        mRecorderRetry = false;
        mHandler.removeCallbacks(mTimeoutError);
        mHandler.removeCallbacks(mRestartLive);
        mHandler.removeCallbacks(mLiveStateCheckTask);
    }
}
