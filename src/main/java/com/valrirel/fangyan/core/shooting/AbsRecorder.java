/*
 * Base recorder that holds the state shared by every concrete recorder: the current record state,
 * the Params bundle, the attached monitor and the pause flags. Camera, encoder and store/restore
 * work are left to subclasses. Every state change goes through setRecordState, which reports old
 * and new state to the monitor and only then stores the new one. resume and pause flip
 * mActivityPrepared and call restoreState or storeState only when the flag actually changes. Mode,
 * live info and VOD directory are read from and written to mParams.
 */
package com.valrirel.fangyan.core.shooting;

import android.graphics.Rect;
import android.os.Handler;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.util.RecorderUtil;
import com.valrirel.fangyan.core.util.StatisticsUtil;

public abstract class AbsRecorder implements IRecorder {
    private final static String TAG = AbsRecorder.class.getSimpleName();

    protected static final int TIMEOUT_LIVE = 30000;

    protected IRecordMonitor mRecordMonitor;

    /**
     * Fetched once, when the recorder is constructed.
     */
    protected StatisticsUtil.RecordStatistics mRecordStatistics = StatisticsUtil.getRecordStatistics();
    /**
     * Error types passed as the type argument of IRecordMonitor.onError; notifyCameraError always
     * uses ERR_CAMERA.
     */
    public static final int ERR_CAMERA = 1;
    public static final int ERR_MUX = 2;
    public static final int ERR_SYSTEM = 3;

    public static final int ERR_MUX_START = 5;
    public static final int ERR_MUX_END = 6;

    public static final int MODE_VOD = 0;
    public static final int MODE_LIVE = 1;

    /**
     * STATE_UNKNOWN is never stored in mRecordState here; it is only sent as the old state when a
     * monitor is first attached.
     */
    public static final int STATE_UNKNOWN = -2;
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_RECORD_PREPARING = 2;
    public static final int STATE_RECORDING = 3;

    /**
     * Change this only through setRecordState, so the monitor is told about each transition.
     */
    protected int mRecordState = STATE_IDLE;
    protected Params mParams = new Params();

    /**
     * True between resume and pause; it keeps repeated resume or pause calls from running
     * restoreState or storeState twice.
     */
    protected boolean mActivityPrepared;
    protected boolean mAudioPaused;
    protected boolean mCameraPaused;

    protected Handler mHandler;
    /**
     * Cleared when mTimeoutError runs.
     */
    protected boolean mNeedAutoRecord = false;

    @Override
    public void setRecordMonitor(IRecordMonitor monitor) {
        // Passing null detaches the monitor, and the notify methods below then do nothing.
        mRecordMonitor = monitor;
        if (monitor != null) {
            // A new monitor at once gets the current state, with STATE_UNKNOWN as the old state,
            // so it starts in step with the recorder.
            mRecordMonitor.onStateChanged(getMode(), getCameraId(), STATE_UNKNOWN, getRecordState());
        }
    }

    @Override
    public void resume() {
        if (!mActivityPrepared) {
            mActivityPrepared = true;
            restoreState();
        }
    }

    @Override
    public void pause() {
        if (mActivityPrepared) {
            mActivityPrepared = false;
            storeState();
        }
    }

    @Override
    public void pauseAudio(boolean pause) {
        mAudioPaused = pause;
    }

    @Override
    public void pauseVideo(boolean pause) {
        mCameraPaused = pause;
    }

    /**
     * 释放所有资源
     */
    @Override
    abstract public void release();

    @Override
    public boolean isRecording() {
        // True while preparing to record or recording, as isRecording(int) decides.
        return isRecording(getRecordState());
    }

    /**
     * 开始录制，如果正确开始录制返回true
     */
    @Override
    abstract public boolean startRecord();

    /**
     * 停止录制,如果正确停止录制返回true
     */
    @Override
    abstract public boolean stopRecord();

    /**
     * 修改录制模式
     */
    @Override
    abstract public boolean changeMode(int type);

    @Override
    public boolean canChangeMode() {
        // Mode may only change while neither record-preparing nor recording.
        return !isRecording();
    }

    @Override
    public int getMode() {
        return mParams.getMode();
    }

    @Override
    public boolean isLive() {
        return mParams.isLive();
    }

    /**
     * 获取当前正在使用的摄像头Id
     */
    @Override
    abstract public int getCameraId();

    /**
     * 切换前后摄像头
     */
    @Override
    abstract public boolean switchCamera();

    /**
     * 尝试自动聚焦
     */
    @Override
    abstract public boolean autoFocus(Rect focusRect);

    /**
     * 尝试手动聚焦
     */
    @Override
    abstract public boolean manualFocus(Rect focusRect);

    /**
     * 尝试手动调整焦距
     */
    @Override
    abstract public boolean manualZoom(Rect rect);

    /**
     * 检测是否支持闪光灯
     */
    @Override
    abstract public boolean supportFlash();

    /**
     * 检测是否已经开启闪光灯
     */
    @Override
    abstract public boolean isFlashOn();

    /**
     * 开启或则关闭闪光灯
     */
    @Override
    abstract public boolean setFlash(boolean on);

    /**
     * 设置直播流地址
     *
     * @param liveUrl 直播流地址
     */
    @Override
    public boolean setLiveInfo(String liveUrl) {
        Log.i(TAG, "set live info: " + liveUrl);
        // Channel, title and stream id are cleared to null, which the Params getters later return
        // as empty strings.
        return setLiveInfo(liveUrl, null, null, null);
    }

    /**
     * 设置直播相关信息
     */
    @Override
    public boolean setLiveInfo(String liveUrl, String zegoChannel, String otherInfo, String zegoStreamId) {
        // Only stores the values, with no checks, so it always returns true.
        mParams.setLiveInfo(liveUrl, zegoChannel, otherInfo, zegoStreamId);
        return true;
    }

    /**
     * 设置点播录制路径
     */
    @Override
    public boolean setVodDir(String vodDir) {
        Log.i(TAG, "set vod dir: " + vodDir);
        mParams.setVodDir(vodDir);
        return true;
    }

    protected int getRecordState() {
        return mRecordState;
    }

    @Override
    public boolean isFrontCameraUsed() {
        // The front camera id comes from RecorderUtil, not from this recorder.
        return getCameraId() == RecorderUtil.getFrontCameraId();
    }

    @Override
    public boolean canSwitchCamera() {
        return RecorderUtil.supportSwitchCamera();
    }

    /**
     * Static, so a caller can test a state value received in onStateChanged without a recorder.
     */
    public static final boolean isRecording(int state) {
        return state == STATE_RECORD_PREPARING || state == STATE_RECORDING;
    }

    protected void setRecordState(int newState) {
        // A repeated state is only logged, so the monitor never gets an event whose old and new
        // state are equal.
        if (mRecordState == newState) {
            Log.v(TAG, "the same record state:" + newState);
        } else {
            // Notify before assigning so notifyState still reads the previous state: going from
            // IDLE to PREPARED reports (0, 1), while swapping these two lines would report (1, 1).
            notifyState(newState);
            mRecordState = newState;
        }
    }

    protected abstract void restoreState();

    protected abstract void storeState();

    protected void notifyCameraError(int cameraId) {
        // A negative id means no particular camera, which only changes the message. In both cases
        // the error is reported first, then the move to STATE_ERROR.
        if (cameraId >= 0) {
            notifyError(ERR_CAMERA, "can not camera by id: " + cameraId);
        } else {
            notifyError(ERR_CAMERA, "can not any camera.");
        }
        setRecordState(AbsRecorder.STATE_ERROR);
    }

    protected void notifyError(int type, String message) {
        if (mRecordMonitor != null) {
            mRecordMonitor.onError(getMode(), getCameraId(), type, message);
        }
    }

    protected void notifyState(int newState) {
        if (mRecordMonitor != null) {
            mRecordMonitor.onStateChanged(getMode(), getCameraId(), mRecordState, newState);
        }
    }

    protected void notifyFragment(int fragment, String videoPath) {
        if (mRecordMonitor != null) {
            mRecordMonitor.onFragment(getMode(), fragment, videoPath);
        }
    }

    /**
     * Empty here; subclasses that keep a timer override this and decTimer.
     */
    @Override
    public void resetTimer() {
    }

    @Override
    public void decTimer(int decTime) {
    }

    /**
     * STATE_UNKNOWN and any value not listed fall through to the default string "STATE_UNKNOWN".
     */
    public static final String getRecordStateString(int state) {
        String recordStateString = "STATE_UNKNOWN";
        switch (state) {
            case STATE_ERROR:
                recordStateString = "STATE_ERROR";
                break;
            case STATE_IDLE:
                recordStateString = "STATE_IDLE";
                break;
            case STATE_PREPARED:
                recordStateString = "STATE_PREPARED";
                break;
            case STATE_RECORD_PREPARING:
                recordStateString = "STATE_RECORD_PREPARING";
                break;
            case STATE_RECORDING:
                recordStateString = "STATE_RECORDING";
                break;
        }
        return recordStateString;
    }

    /**
     * Cancels any pending auto record and asks the monitor to shut down. Unlike the notify
     * methods, it does not check mRecordMonitor for null, so a monitor must be attached by the
     * time this runs.
     */
    protected Runnable mTimeoutError = new Runnable() {
        @Override
        public void run() {
            mNeedAutoRecord = false;
            mRecordMonitor.handleShutdownCommand();
        }
    };
}
