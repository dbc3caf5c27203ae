/*
 * Drives camera capture, encoding and muxing for live streaming or local recording through one
 * state field. IDLE becomes PREPARED once a camera opens, RECORD_PREPARING once the muxer is asked
 * to start, RECORDING once the muxer reports it started, and ERROR after camera failures. The
 * lifecycle calls start and pause open and close the camera, while startRecord and stopRecord
 * start and stop the MuxerManager, whose onMuxStart, onMuxFinished and onMuxError callbacks start
 * the encoder and device capture, report saved files or stop on errors. Captured buffers go from
 * DeviceManager through the encode methods into EncoderManager, and encoded data goes through
 * writeData into MuxerManager. State changes, errors, timer ticks and saved files all reach one
 * RecordMonitor.
 */
package com.valrirel.fangyan.core.shooting;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;
import com.valrirel.fangyan.core.shooting.jni.RecorderJni;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.RecorderUtil;

import java.nio.ByteBuffer;

/**
 * Recorder的功能可以支持：直播、录像，摄像头的切换。
 *
 */
public class Recorder {

    public static final String TAG = "Recorder";

    /**
     * Created with the constructing thread's looper, so the seconds timer and the pause timeout
     * run on that thread.
     */
    private Handler handler;

    private DeviceManager deviceManager;

    private EncoderManager encoderManager;

    private MuxerManager muxerManager;

    /** VideoView */
    private GLSurfaceView surfaceView;

    /** 监听器 */
    private RecordMonitor monitor;

    /** 闲置状态 */
    public static final int STATE_IDLE = 0;

    /** Recorder准备状态，包括打开Camera */
    public static final int STATE_PREPARED = 1;

    /** Recorder正在准备进行录像 */
    public static final int STATE_RECORD_PREPARING = 2;

    /** Recorder正在录像状态 */
    public static final int STATE_RECORDING = 3;

    /** 错误状态 */
    public static final int STATE_ERROR = -1;

    /** Recorder当前状态 */
    private int state = STATE_IDLE;

    /** 暂停后是否需要恢复录像 **/
    private boolean resumePending = false;

    // 以下两个标记位决定是否丢弃生产者生产出来的数据包;
    private boolean videoDisabled;

    private boolean audioDisabled;

    private Params params = new Params();

    /**
     * Seconds reported to the monitor; stopRecord keeps it, and only resetTimer, or stopTimer when
     * timerPaused is set, zeroes it.
     */
    private int elapsedSeconds;

    private boolean timerPaused = false;

    /**
     * True between start and pause; tryOpenCamera refuses to open a camera while it is false, and
     * start and pause use it to ignore repeated calls.
     */
    private boolean started;

    /**
     * Reposts itself before counting, so after startTimer the count rises by one about every
     * second until stopTimer or clearTimer removes the pending tick.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000L);
            notifyTimer(++elapsedSeconds);
        }
    };

    /**
     * Posted by onPause for a paused live recording; if start does not cancel it within 30
     * seconds, the pending resume is dropped and the monitor gets error 4.
     */
    private Runnable pauseTimeoutTask = new Runnable() {
        @Override
        public void run() {
            resumePending = false;
            notifyError(4, "pause timeout, need resume in 30s.");
        }
    };

    /**
     * Initialize Recorder with specified camera mode.
     *
     * @param mode
     */
    public Recorder(int mode) {
        // A hint of -1 means no preferred camera.
        this(mode, -1);
    }

    /**
     * Initialize Recorder with specified camera mode and camera hint.
     *
     * @param mode Camera mode.
     * @param hint Camera hint, -1 for any camera.
     */
    public Recorder(int mode, int hint) {
        RecorderJni.getInstance();
        handler = new Handler();
        deviceManager = new DeviceManager(this, hint);
        encoderManager = new EncoderManager(this);
        muxerManager = new MuxerManager(this);

        // 切换到指定模式(会同时写入params)
        changeMode(mode);
    }

    /**
     * Set record monitor object.
     */
    public void setMonitor(RecordMonitor monitor) {
        this.monitor = monitor;
        if (monitor != null) {
            // An old state of -2 marks this initial report, so a monitor set at any time learns
            // the current mode, camera and state at once.
            monitor.onStateChanged(getMode(), getCameraId(), -2, getState());
        }
    }

    /**
     * 设置预览用的SurfaceView。
     */
    public void setSurfaceView(GLSurfaceView view) {
        surfaceView = view;
        deviceManager.setSurfaceView(view);
    }

    /**
     * ACTIVITY转入前台，打开Camera。
     */
    public void start() {
        // Repeated foreground calls are ignored, so the camera is not reopened while already
        // started.
        if (!started) {
            started = true;
            resumeRecording();
        }
    }

    /**
     * ACTIVITY转入后台，保存Record状态、停止并关闭Camera。
     */
    public void pause() {
        if (started) {
            started = false;
            onPause();
        }
    }

    /**
     * ACTIVITY结束退出，释放相机资源。
     */
    public void release() {
        // Only the device is released and the state set to IDLE; the muxer and encoder are not
        // stopped here.
        deviceManager.release();
        setState(STATE_IDLE);
    }

    /**
     * Recorder当前是否在录像状态。
     */
    public boolean isRecording() {
        return isActiveState(getState());
    }

    // ////////////////////////////////////////////
    // ////////////////////////////////////////////

    /** 切换模式，可用于预留MP4录像切换到直播推流; */
    public boolean changeMode(int mode) {
        Log.i(TAG, "chang mode to: " + mode);
        // The result of setMode is returned, but the network-based settings are reset whatever it
        // returned.
        boolean ret = params.setMode(mode);

        int networkType = NetworkMonitor.getNetworkType(FangYanApplication.getContext());// 检查网络状况;
        Log.v(TAG, "network type: " + networkType);
        params.resetByNetwork(networkType);
        return ret;
    }

    /** 当前的推流模式; */
    public int getMode() {
        return params.getMode();
    }

    /** 是否为直播模式; */
    public boolean isLive() {
        return params.isLive();
    }

    /** 推流URL设定 */
    public boolean setLiveUrl(String url) {
        Log.i(TAG, "set live url: " + url);
        params.setLiveInfo(url);
        return true;
    }

    /** 录像完成后的输出目录 */
    public boolean setVodDir(String dir) {
        Log.i(TAG, "set vod dir: " + dir);
        params.setVodDir(dir);
        return true;
    }

    public int getCameraId() {
        return deviceManager.getOpenedCameraId();
    }

    public boolean switchCamera() {
        // 是否支持切换摄像头
        if (!RecorderUtil.supportSwitchCamera()) {
            Log.d(TAG, "not support switch camera.");
            return false;
        }

        // 切换前是否处于录制状态
        int state = getState();
        // RECORD_PREPARING also counts as active, so a switch while the muxer is still starting
        // keeps that state, and closeCamera(!active) below leaves the state unchanged for either
        // recording phase.
        boolean active = isActiveState(state);

        // 旧摄像头ID
        int oldCameraId = getCameraId();

        // 关闭原摄像头
        closeCamera(!active);

        // 选择新的摄像头
        int newCameraId = RecorderUtil.getBackCameraId() == oldCameraId ? RecorderUtil.getFrontCameraId() : RecorderUtil.getBackCameraId();
        // The front camera is chosen only when the back camera is the open one, otherwise the back
        // camera; e.g. with back 0, front 1 and camera 0 open, camera 1 is opened.
        boolean ok = openCamera(newCameraId);

        // 打开新摄像头录像
        if (ok) {
            // 记录状态
            if (state == STATE_RECORDING) {
                // Device capture resumes only in RECORDING, because in RECORD_PREPARING onMuxStart
                // starts it later; openCamera has just set PREPARED, so the saved active state is
                // restored afterwards.
                deviceManager.resumeRecord(params);
            }
            if (active)
                setState(state);
            return true;
        } else {
            // 停止记录状态
            if (active)
                stopRecord();
            // After a failed switch any recording is stopped and the state ends as ERROR.
            notifyCameraError(newCameraId);
            return false;
        }
    }

    public boolean isFlashSupported() {
        return deviceManager.isFlashSupported();
    }

    public boolean isAutoFocusSupported() {
        return deviceManager.isAutoFocusSupported();
    }

    /** 设置当前Camera是否开启TORCH模式 */
    public boolean setTorchEnabled(boolean enabled) {
        return deviceManager.setFlash(enabled);
    }

    public boolean setFocusArea(Rect rect) {
        return deviceManager.focusOnArea(rect);
    }

    public boolean setMeteringArea(Rect rect) {
        return deviceManager.focusOnAreaKeepMode(rect);
    }

    public boolean setCropRegion(Rect rect) {
        return deviceManager.focusOnAreaWithZoom(rect);
    }

    /** 开始录像 */
    public boolean startRecord() {
        boolean ok = false;
        int curState = getState();
        // Recording starts only from PREPARED, meaning a camera is open and nothing is recording;
        // RECORDING is set later by onMuxStart, not here.
        if (curState != STATE_PREPARED) {
            Log.d(TAG, "can not start record, state error: " + stateName(curState));
            return false;
        }

        ok = startMux();
        if (ok) {
            setState(STATE_RECORD_PREPARING);
        }
        return ok;
    }

    /** 停止录像，不在录制状态时直接返回true */
    public boolean stopRecord() {
        boolean ok = true;
        int curState = getState();
        // Either recording phase can be stopped; from any other state this does nothing and
        // reports success.
        if (!(curState == STATE_RECORDING || curState == STATE_RECORD_PREPARING)) {
            Log.d(TAG, "can not stop record, state error: " + stateName(curState));
            return true;
        }

        // The timer stops and the state returns to PREPARED before stopMux stops capture, the
        // encoder and the muxer.
        stopTimer();
        if (isRecording())
            setState(STATE_PREPARED);
        ok = stopMux();
        if (!ok)
            Log.e(TAG, "stop record failed: " + stateName(curState));
        return ok;
    }

    /**
     * 重置定时器。
     */
    public void resetTimer() {
        // Unlike stopTimer, this always zeroes the count.
        clearTimer();
    }

    // ////////////////////////////////////////////
    // ////////////////////////////////////////////

    protected void setState(int state) {
        // Same-state calls are ignored, so the monitor sees only real transitions.
        if (this.state == state) {
            Log.v(TAG, "the same record state:" + state);
            return;
        }

        // The monitor is notified before the field changes so notifyState can pass the current
        // field as the old state.
        notifyState(state);
        this.state = state;
    }

    protected int getState() {
        return state;
    }

    private void resumeRecording() {
        // 取消延迟任务
        handler.removeCallbacks(pauseTimeoutTask);

        // 打开Camera
        boolean flag = prepareCamera();
        // If no camera opens, prepareCamera has already reported the error and set ERROR, and no
        // recording is resumed.
        if (!flag)
            return;

        // 恢复录像，如果需要
        if (getMode() == AbsRecorder.MODE_LIVE && resumePending) {
            // Only live mode resumes a paused recording, and resumePending stays set if
            // startRecord fails.
            boolean started = startRecord();
            if (started)
                resumePending = false;
        }
    }

    private void onPause() {
        int curState = getState();
        // Only a live recording active at pause time is marked for resume and given the 30-second
        // timeout; a local recording is simply stopped.
        if ((curState == STATE_RECORDING || curState == STATE_RECORD_PREPARING) && getMode() == AbsRecorder.MODE_LIVE) {
            resumePending = true;
            handler.postDelayed(pauseTimeoutTask, 30 * 1000);
        }

        stopRecord();
        // With changeState true the state ends as IDLE once the device has closed.
        closeCamera(true);
    }

    // ////////////////////////////////////////////
    // ////////////////////////////////////////////

    /**
     * 正常启动及Activity从后台返回时都会执行。
     */
    private boolean prepareCamera() {
        // Tries the requested camera first, then both cameras in a mode-dependent order: front
        // first for live, back first otherwise.
        boolean ok = openCamera(deviceManager.getRequestedCameraId());

        // 指定的Camera没有，或者打开失败，则打开另一个Camera
        if (!ok) {
            if (params.isLive())
                ok = openCamera(RecorderUtil.getFrontCameraId()) || openCamera(RecorderUtil.getBackCameraId());
            else
                ok = openCamera(RecorderUtil.getBackCameraId()) || openCamera(RecorderUtil.getFrontCameraId());
        }
        // 前后Camera都打不开，则返回错误
        if (!ok) {
            // An id of -1 makes the error message say no camera could be opened, and the state
            // becomes ERROR.
            notifyCameraError(-1);
        }

        return ok;
    }

    private boolean openCamera(int id) {
        // A negative id is rejected without touching the device; notify is false, so failed
        // attempts are not reported one by one and callers report once.
        if (id < 0 || !tryOpenCamera(id, false))
            return false;

        setState(STATE_PREPARED);
        return true;
    }

    private boolean tryOpenCamera(int id, boolean notify) {
        // Cameras open only between start and pause.
        if (!started) {
            Log.d(TAG, "activity is not prepared, can't open camera.");
            return false;
        }

        boolean ok = deviceManager.openCamera(params, id);
        if (!ok && notify) {
            notifyCameraError(id);
        }
        return ok;
    }

    private boolean closeCamera(boolean changeState) {
        int curState = getState();
        boolean ok = deviceManager.closeCamera();
        if (ok) {
            // The video encoder input is cancelled only when the device actually closed;
            // changeState false keeps the recording state, which switchCamera relies on.
            encoderManager.cancelVideo();
            if (changeState)
                setState(STATE_IDLE);
        }
        return ok;
    }

    // ////////////////////////////////////////////
    // ////////////////////////////////////////////

    protected boolean startMux() {
        if (isLive()) {
            Log.v(TAG, "start live recorder.");
        } else {
            Log.v(TAG, "start vod recorder.");
        }
        // True only means the muxer accepted the start; onMuxStart reports when it is running.
        return muxerManager.start(params);
    }

    protected boolean stopMux() {
        if (isLive()) {
            Log.v(TAG, "stop live recorder");
        } else {
            Log.v(TAG, "stop vod recorder");
        }
        // Stops in pipeline order: capture first, then the encoder, then the muxer, whose result
        // is returned.
        deviceManager.stopRecord();
        encoderManager.stopEncoding();
        return muxerManager.stop();
    }

    // ////////////////////////////////////////////
    // ////////////////////////////////////////////

    private void startTimer() {
        // Reports the current count at once and schedules the first tick a second later; it is
        // called only from onMuxStart after RECORDING is set.
        Log.v(TAG, "start timer: " + elapsedSeconds);
        {
            notifyTimer(elapsedSeconds);
            handler.postDelayed(timerTask, 1000L);
        }
    }

    private void stopTimer() {
        Log.v(TAG, "stop timer");
        {
            // Only the pending tick is removed; elapsedSeconds is zeroed only when timerPaused is
            // set, otherwise the next startTimer continues from it.
            handler.removeCallbacks(timerTask);
            if (timerPaused) {
                elapsedSeconds = 0;
            }
        }
    }

    private void clearTimer() {
        Log.v(TAG, "reset timer");
        handler.removeCallbacks(timerTask);
        elapsedSeconds = 0;
    }

    // ////////////////////////////////////////////
    // ////////////////////////////////////////////

    private void notifyCameraError(int id) {
        // A non-negative id is named in the message; either way the code is ERR_CAMERA and the
        // state becomes ERROR.
        if (id >= 0)
            notifyError(AbsRecorder.ERR_CAMERA, "can not camera by id: " + id);
        else
            notifyError(AbsRecorder.ERR_CAMERA, "can not any camera.");
        setState(STATE_ERROR);
    }

    private void notifyError(int error, String message) {
        if (monitor != null) {
            monitor.onError(getMode(), getCameraId(), error, message);
        }
    }

    private void notifyState(int state) {
        if (monitor != null) {
            monitor.onStateChanged(getMode(), getCameraId(), this.state, state);
        }
    }

    private void notifyTimer(int seconds) {
        if (monitor != null)
            monitor.onTimeUpdate(seconds);
    }

    private void notifyFileSaved(String file) {
        if (monitor != null)
            monitor.onFinished(getMode(), getCameraId(), file);
    }

    // ////////////////////////////////////////////
    // ////////////////////////////////////////////

    /** From DeviceManager：将缓存归还给DeviceManager */
    void releaseAudioBuffer(byte[] buffer) {
        deviceManager.releaseAudioBuffer(buffer);
    }

    /** From DeviceManager：数据进入编码器队列 */
    boolean encodeAudio(byte[] buffer, int size, long pts, int flags) {
        // Returns false without queuing when audio is disabled, and true once the buffer has gone
        // to the encoder queue.
        if (audioDisabled)
            return false;

        // 进入编码器队列
        encoderManager.queueAudio(buffer, size, pts, flags);
        return true;
    }

    /** From DeviceManager：数据进入编码器队列 */
    boolean encodeVideo(byte[] buffer, int size, long pts, int flags) {
        if (videoDisabled)
            return false;

        // 进入编码器队列
        encoderManager.queueVideo(buffer, size, pts, flags);
        return true;
    }

    /**
     * From DeviceManager：视频数据进入编码器队列，buffer是DeviceManager开辟的
     */
    boolean encodeVideoBuffer(ByteBuffer buffer, int size, long pts, int flags) {
        if (videoDisabled)
            return false;
        encoderManager.queueVideoBuffer(buffer, size, pts, flags);
        return true;
    }

    /** From EncoderManager：编码器编码的数据，交给MuxerManager写出 */
    boolean writeData(int type, int index, byte[] buffer, long pts, long systemTime) {
        return muxerManager.sendAudioData(type, index, buffer, pts, systemTime);
    }

    /** From MuxerManager：录像开始，可以准备开始编码器、Camera的录像； */
    void onMuxStart(String url) {
        int state = getState();
        Log.v(TAG, "@@@@@@ onMuxStart: url=" + url + " state=" + stateName(state));
        // A start that arrives after stopRecord or a camera failure has moved the state away from
        // RECORD_PREPARING is ignored.
        if (state != STATE_RECORD_PREPARING) {
            Log.w(TAG, "mux start, but is not recorder preparing state now.");
            return;
        }

        // The encoder is started before device capture so captured frames find it running. The
        // state and timer follow. An encoder that can't start ends the recording as a system error.
        if (!encoderManager.startEncoding(params)) {
            // If the encoder fails, stopRecord runs while the state is still RECORD_PREPARING, so
            // the muxer is stopped and the state returns to PREPARED before the error is sent.
            stopRecord();
            notifyError(AbsRecorder.ERR_SYSTEM, "start encoder failed.");
            return;
        }

        deviceManager.startRecord(params);

        setState(STATE_RECORDING);

        startTimer();
    }

    /** From MuxerManager：录像结束； */
    void onMuxFinished(String url) {
        Log.v(TAG, "@@@@@@ onMuxFinished: url=" + url);
        // Only URLs that CommonUtil.isLocalFile accepts are reported as saved, so a finished
        // stream to any other URL sends no onFinished.
        boolean canSaveFile = CommonUtil.isLocalFile(url);
        if (canSaveFile) {
            notifyFileSaved(url);
        }
    }

    /** 发生错误通知； */
    void onMuxError(int err, String msg) {
        Log.v(TAG, "@@@@@@ onMuxError: err=" + err + " msg=" + msg + " state=" + stateName(getState()));
        // Only ERR_MUX and ERR_MUX_START stop the recording before the error is passed on; other
        // codes are reported while recording continues.
        if (err == AbsRecorder.ERR_MUX || err == AbsRecorder.ERR_MUX_START)
            stopRecord();
        notifyError(err, msg);
    }

    // ////////////////////////////////////////////
    // ////////////////////////////////////////////

    public static final boolean isActiveState(int state) {
        return state == STATE_RECORDING || state == STATE_RECORD_PREPARING; // 录制的两个阶段
    }

    public static final String stateName(int state) {
        switch (state) {
        case STATE_ERROR:
            return "STATE_ERROR";
        case STATE_IDLE:
            return "STATE_IDLE";
        case STATE_PREPARED:
            return "STATE_PREPARED";
        case STATE_RECORD_PREPARING:
            return "STATE_RECORD_PREPARING";
        case STATE_RECORDING:
            return "STATE_RECORDING";
        default:
            return "STATE_UNKNOWN";
        }
    }

    // ////////////////////////////////////////////
    // ////////////////////////////////////////////

    public interface RecordMonitor {

        /**
         * Recorder发生异常的回调。
         */
        void onError(int mode, int camid, int error, String message);

        /**
         * Recorder的状态因操作而改变后的回调。<br>
         * Note：调用{@link Recorder#setMonitor(RecordMonitor)} 时会调用
         * <code>onStateChanged(mode, camid, -2, newState)</code>
         * ；
         */
        void onStateChanged(int mode, int camid, int oldState, int newState);

        /**
         * 每秒调用一次的回调时间。
         */
        void onTimeUpdate(int seconds);

        /**
         * 保存视频文件的回调。
         */
        void onFinished(int mode, int camid, String url);
    }
}
