/*
 * Relays between the native muxer and the recorder. start hands the params to the RecorderJni
 * singleton and registers this object for its callbacks, and stop blocks until the muxer finishes
 * or one second passes. The volatile flags and the finishSignal lock let callbacks from the native
 * side's thread release a waiting stop. onStarted and onError reach the recorder through a Handler
 * on the constructing thread's looper, while onFinished calls it directly on the callback thread.
 */
package com.valrirel.fangyan.core.shooting;

import android.os.Handler;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.shooting.jni.Parameters;
import com.valrirel.fangyan.core.shooting.jni.RecorderJni;

/**
 * media muxer manager.
 */
public class MuxerManager implements IMuxCallback {
    private Recorder recorder;
    private RecorderJni jni;
    private Handler handler;
    private boolean[] finishSignal = new boolean[1];
    private volatile boolean waiting = false;
    private volatile boolean stopping = false;
    private volatile boolean error = false;

    public MuxerManager(Recorder recorder) {
        this.recorder = recorder;
        this.jni = RecorderJni.getInstance();
        // new Handler() binds to the current thread's looper, so the manager must be built on a
        // thread that has one.
        this.handler = new Handler();
    }

    public boolean start(Params params) {
        boolean res = true;
        Log.v("RecorderMuxer", "start: " + this + " waiting=" + waiting + " error=" + error);
        try {
            Parameters param = Parameters.create(params);
            // start_ is attempted only after setParameters_ succeeds; waiting is set only when
            // both do.
            res = jni.setParameters_(param) && jni.start_(this);
            if (res) {
                error = false;
                waiting = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    public boolean stop() {
        boolean res = false;
        Log.v("RecorderMuxer", "stop: " + this + " waiting=" + stopping + " error=" + error);
        try {
            // The result and flag are reset under the lock, so a finish that arrives before the
            // wait is still recorded and makes the wait skip.
            synchronized (finishSignal) {
                finishSignal[0] = false;
                stopping = true;
            }
            // No wait happens when the native stop fails or an error was already reported, and the
            // result is then false.
            if (jni.stop_() && !error) {
                waitForFinish();
                res = finishSignal[0];
            }
        } catch (Throwable e) {
            e.printStackTrace();
            res = false;
        }
        stopping = false;
        return res;
    }

    public boolean sendAudioData(int type, int len, byte[] data, long dts, long pts) {
        boolean res = false;
        try {
            res = jni.sendAudioData_(type, len, data, dts, pts);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public void onStarted(final String url) {
        Log.v("RecorderMuxer", "onStarted: url=" + url + " waiting=" + waiting + " error=" + error);
        error = false;
        if (waiting) {
            waiting = false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                recorder.onMuxStart(url);
            }
        });
    }

    @Override
    public void onError(final int err, final String detail) {
        sleepMillis(20);
        Log.v("RecorderMuxer", "onError: err=" + err + " detail=" + detail + " error=" + error);
        error = true;
        final int mapped = mapErrorCode(err);
        // An end error releases a waiting stop with false; a start error clears the waiting flag.
        if (mapped == AbsRecorder.ERR_MUX_END) {
            signalFinish(false);
            stopping = false;
        } else if (mapped == AbsRecorder.ERR_MUX_START) {
            waiting = false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                recorder.onMuxError(mapped, detail);
            }
        });
    }

    @Override
    public void onFinished(final String url) {
        sleepMillis(20);
        Log.v("RecorderMuxer", "onFinished: file=" + url + " waiting=" + stopping + " error=" + error);
        if (stopping) {
            signalFinish(true);
            stopping = false;
        }
        recorder.onMuxFinished(url);
    }

    /**
     * Start failures map to ERR_MUX_START and MP4 write failures to ERR_MUX. Close and header
     * errors keep ERR_MUX_END, and an upload error counts as ERR_MUX_END while stopping. Unknown
     * codes map to -1 and are still passed to the recorder.
     */
    public final int mapErrorCode(int err) {
        int mapped = AbsRecorder.ERR_MUX_END;
        switch (err) {
            case RecorderJni.ERR_RTMP_HANDSHAKE:
            case RecorderJni.ERR_MEM_ALLOC:
            case RecorderJni.ERR_NEW_VIDEOSTREAM:
            case RecorderJni.ERR_NEW_AUDIOSTREAM:
            case RecorderJni.ERR_CREATE_MP4:
                mapped = AbsRecorder.ERR_MUX_START;
                break;
            case RecorderJni.ERR_CLOSE:
            case RecorderJni.ERR_RTMP_CLOSE:
            case RecorderJni.ERR_WRITEHEADER:
                break;
            case RecorderJni.ERR_RTMP_UPLOAD:
                if (!stopping) {
                    mapped = AbsRecorder.ERR_MUX;
                }
                break;
            case RecorderJni.ERR_WRITE_MP4:
                mapped = AbsRecorder.ERR_MUX;
                break;
            default:
                mapped = -1;
                break;
        }
        return mapped;
    }

    // -------------------------- util methods -----------------------------------------------

    private void waitForFinish() {
        synchronized (finishSignal) {
            try {
                // Waits only if not yet signalled; a timeout after 1000 ms with no signal reads as false.
                if (stopping) {
                    finishSignal.wait(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the result and clears stopping under the same lock stop uses, then wakes the one
     * thread that can be waiting.
     */
    private void signalFinish(boolean res) {
        synchronized (finishSignal) {
            finishSignal[0] = res;
            stopping = false;
            finishSignal.notify();
        }
    }

    private void sleepMillis(int millis){
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
