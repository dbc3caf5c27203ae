/*
 * Wraps the RecorderJni singleton for screen recording. start passes Parameters built from Params
 * and registers this object as the native callback, and the send methods forward encoded audio and
 * video frames. Native calls that throw are logged and reported as false. Native callbacks are
 * reposted to the thread that built the muxer, and error codes are translated by mapErrorCode
 * before reaching the registered IMuxCallback.
 */
package com.valrirel.fangyan.core.shooting;

import android.os.Handler;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.shooting.jni.Parameters;
import com.valrirel.fangyan.core.shooting.jni.RecorderJni;

/**
 * 将音视频数据交给推流JNI，并转发回调
 */
public class ScreenMuxer implements IMuxCallback {

    private final String TAG = "ScreenRecord";

    /** 推流JNI接口 */
    RecorderJni recorderJni;

    /** Muxer运行状态回调 */
    IMuxCallback callback;
    private Handler handler;

    public ScreenMuxer() {
        recorderJni = RecorderJni.getInstance();
        // Handler() binds to the constructing thread's looper, so the muxer must be built on a
        // thread that has one, and callbacks are delivered there.
        handler = new Handler();
    }

    public boolean start(Params params) {
        try {
            Parameters parameter = Parameters.create(params);
            // start_ is tried only after setParameters_ accepts the parameters; either one failing
            // returns false.
            boolean ret = recorderJni.setParameters_(parameter);
            if (ret) {
                ret = recorderJni.start_(this);
                if (ret)
                    return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean stop() {
        try {
            boolean flag = recorderJni.stop_();
            if (flag) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean sendAudioData(int flag, int index, byte[] buffer, long pts, long systemTime) {
        boolean ok = false;
        try {
            ok = recorderJni.sendAudioData_(flag, index, buffer, pts, systemTime);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ok;
    }

    public boolean sendFrameData(int flag, int index, byte[] buffer, long pts, long systemTime) {
        boolean ok = false;
        try {
            ok = recorderJni.sendFrameData_(flag, index, buffer, pts, systemTime);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ok;
    }

    @Override
    public void onStarted(final String url) {
        // With no callback set, the event is dropped.
        if (callback != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStarted(url);
                }
            });
    }

    @Override
    public void onError(final int muxErrorType, final String msg) {
        if (callback != null) {
            // The code is mapped on the calling thread and only the mapped value is posted, while
            // the raw code is logged.
            final int errorType = mapErrorCode(muxErrorType);
            Log.i(TAG, "muxErrorType:" + muxErrorType);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errorType, msg);
                }
            });
        }
    }

    @Override
    public void onFinished(final String url) {
        if (callback != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished(url);
                }
            });
    }

    /**
     * Groups native codes into 4, 5 and 2, e.g. ERR_WRITE_MP4 gives 2; any code not listed gives
     * -1.
     */
    public final int mapErrorCode(int err) {
        switch (err) {
            case RecorderJni.ERR_RTMP_HANDSHAKE:
            case RecorderJni.ERR_CREATE_MP4:
            case RecorderJni.ERR_MEM_ALLOC:
            case RecorderJni.ERR_NEW_VIDEOSTREAM:
            case RecorderJni.ERR_NEW_AUDIOSTREAM:
                return 4;
            case RecorderJni.ERR_RTMP_CLOSE:
            case RecorderJni.ERR_WRITEHEADER:
            case RecorderJni.ERR_CLOSE:
                return 5;
            case RecorderJni.ERR_RTMP_UPLOAD:
            case RecorderJni.ERR_WRITE_MP4:
                return 2;
        }
        return -1;
    }

    // ///////////////////////////////////////////////////
    // ///////////////////////////////////////////////////

    public void setCallback(IMuxCallback callback) {
        this.callback = callback;
    }

}
