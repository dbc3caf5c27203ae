/*
 * Connects a recorder to the native muxer. startMuxer hands the converted parameters to native
 * code and registers this object for callbacks. sendAudioData and sendVideoData forward encoded
 * packets. stopMuxer blocks until native code reports a finish or an error, or the wait times out.
 * The native callbacks update the volatile flags and re-post each event to the recorder on the
 * Handler's thread. The one-element mLock array is both the monitor and the result slot shared by
 * stopMuxer and the callbacks.
 */
package com.valrirel.fangyan.core.shooting.dravilix;

import android.os.Handler;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.shooting.AbsRecorder;
import com.valrirel.fangyan.core.shooting.Params;
import com.valrirel.fangyan.core.shooting.jni.Parameters;
import com.valrirel.fangyan.core.shooting.jni.RecorderJni;

public class MuxerManager implements IMuxCallback {

    private static final String TAG = "RecorderMuxer";

    private FYRecorder mRecorder;

    private RecorderJni mJni;

    private Handler mHandler;

    /**
     * Result slot of a stop: onMuxFinished sets it true during a stop, and an end-type error sets
     * it false.
     */
    private boolean[] mLock = new boolean[1];

    /**
     * Set after a successful start. Cleared by onMuxStarted or by a start-type error.
     */
    private volatile boolean mWaitingStart = false;

    /**
     * True only while stopMuxer runs. It lets onMuxFinished release the waiting stop, and it makes
     * getErrorType treat an upload error as an end error.
     */
    private volatile boolean mWaitingEnd = false;

    /**
     * Set by onMuxError and cleared by a successful start or by onMuxStarted. If it is set when
     * stop_ returns, stopMuxer skips the wait and returns false.
     */
    private volatile boolean mHasError = false;

    public MuxerManager(FYRecorder obs) {
        mRecorder = obs;
        mJni = RecorderJni.getInstance();
        // The no-argument Handler binds to the constructing thread's Looper, so every recorder
        // callback that is posted runs on that thread.
        mHandler = new Handler();
    }

    public boolean startMuxer(Params params) {
        Log.v(TAG, "start: " + this + " waiting=" + mWaitingStart + " error=" + mHasError);
        boolean ret = false;
        try {
            Parameters p = Parameters.create(params);
            // Short-circuit: start_ runs only if setParameters_ succeeds. A false result or an
            // exception returns false and leaves every flag unchanged.
            boolean b = mJni.setParameters_(p) && mJni.start_(this);
            if (b) {
                mWaitingStart = true;
                ret = true;
                mHasError = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    public boolean stopMuxer() {
        Log.v(TAG, "stop: " + this + " waiting=" + mWaitingEnd + " error=" + mHasError);
        boolean ret = false;
        try {
            // Clears any true left by an earlier stop, so only a finish from this stop counts.
            synchronized (mLock) {
                mLock[0] = false;
            }
            // Set before native stop so that getErrorType and onMuxFinished can tell a stop is in
            // progress.
            mWaitingEnd = true;
            boolean b = mJni.stop_();
            if (b && !mHasError) {
                // Blocks for up to 1 s. Returns true only if onMuxFinished unlocks before or during
                // the wait. A timeout, a type 6 error or an interrupt returns false.
                lock();
                ret = mLock[0];
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Cleared even after a failure or an exception, so later upload errors map to ERR_MUX
            // rather than ERR_MUX_END.
            mWaitingEnd = false;
        }
        return ret;
    }

    /**
     * Both send methods return the native result. An exception is printed and gives false.
     */
    public boolean sendAudioData(int stream, int flags, byte[] data, long pts, long dts) {
        boolean ret = false;
        try {
            ret = mJni.sendAudioData_(stream, flags, data, pts, dts);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    public boolean sendVideoData(int stream, int flags, byte[] data, long pts, long dts) {
        boolean ret = false;
        try {
            ret = mJni.sendFrameData_(stream, flags, data, pts, dts);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onMuxStarted(final String url) {
        Log.v(TAG, "onStarted: url=" + url + " waiting=" + mWaitingStart + " error=" + mHasError);
        mHasError = false;
        if (mWaitingStart) {
            mWaitingStart = false;
        }
        // The recorder is notified on the Handler's thread, not on the native callback thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRecorder.onMuxStart(url);
            }
        });
    }

    @Override
    public void onMuxError(final int err, final String detail) {
        sleep(20);
        Log.v(TAG, "onError: err=" + err + " detail=" + detail + " error=" + mHasError);
        mHasError = true;
        // The type depends on mWaitingEnd, so it must be computed before that flag is cleared. For
        // example, an ERR_RTMP_UPLOAD during a stop maps to ERR_MUX_END, and unlock(false) then
        // makes stopMuxer return false.
        final int type = getErrorType(err);
        if (type == AbsRecorder.ERR_MUX_END) {
            unlock(false);
            mWaitingEnd = false;
        } else if (type == AbsRecorder.ERR_MUX_START) {
            mWaitingStart = false;
        }
        // A type of -1, for an unknown code, is still posted to the recorder.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRecorder.onMuxError(type, detail);
            }
        });
    }

    @Override
    public void onMuxFinished(final String file) {
        sleep(20);
        Log.v(TAG, "onFinished: file=" + file + " waiting=" + mWaitingEnd + " error=" + mHasError);
        // A finish that comes outside a stop is only forwarded to the recorder.
        if (mWaitingEnd) {
            unlock(true);
            mWaitingEnd = false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRecorder.onMuxFinished(file);
            }
        });
    }

    @Override
    public void onMuxUploadSpeed(int speed) {
        // Unlike the other callbacks, upload speed and block events run directly on the native
        // callback thread.
        mRecorder.onMuxUploadSpeed(speed);
    }

    @Override
    public void onMuxUploadBlock(String file) {
        mRecorder.onMuxUploadBlock(file);
    }

    // maps a native mux error code to the error type reported to the recorder
    public final int getErrorType(int err) {
        // Defaults to ERR_MUX_END, which the close and header cases keep. Any code that is not
        // listed gives -1.
        int type = AbsRecorder.ERR_MUX_END;
        switch (err) {
            case RecorderJni.ERR_RTMP_HANDSHAKE:
            case RecorderJni.ERR_MEM_ALLOC:
            case RecorderJni.ERR_NEW_VIDEOSTREAM:
            case RecorderJni.ERR_NEW_AUDIOSTREAM:
            case RecorderJni.ERR_CREATE_MP4:
                type = AbsRecorder.ERR_MUX_START;
                break;
            case RecorderJni.ERR_CLOSE:
            case RecorderJni.ERR_RTMP_CLOSE:
            case RecorderJni.ERR_WRITEHEADER:
                break;
            case RecorderJni.ERR_RTMP_UPLOAD:
                if (!mWaitingEnd) {
                    type = AbsRecorder.ERR_MUX;
                }
                break;
            case RecorderJni.ERR_WRITE_MP4:
                type = AbsRecorder.ERR_MUX;
                break;
            default:
                type = -1;
                break;
        }
        return type;
    }

    private void lock() {
        synchronized (mLock) {
            try {
                // The slot is reset by stopMuxer before native stop, so an unlock that ran before
                // this point is kept and no wait is needed.
                if (!mLock[0]) {
                    mLock.wait(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The value is stored even when no thread is waiting, so a later lock() sees it and returns at
     * once.
     */
    private void unlock(boolean ret) {
        synchronized (mLock) {
            mLock[0] = ret;
            mLock.notify();
        }
    }

    private void sleep(int ms) {
        try {
            // An interrupt is printed and swallowed; the thread's interrupt status stays cleared.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
