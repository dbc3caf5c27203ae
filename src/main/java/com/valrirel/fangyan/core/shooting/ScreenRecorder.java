/*
 * Builds a screen recording pipeline: one ScreenMuxer, plus a ScreenAudioRecord and a
 * ScreenVideoRecord that share a ScreenLivePTS and write to that muxer, with Params set for the
 * mode and current network. startMuxer starts only the native muxer. When the muxer reports
 * onStarted, the encoders and capture start and a seconds timer begins; stop tears everything
 * down. Errors from every stage reach the ScreenRecordMonitor.
 */
package com.valrirel.fangyan.core.shooting;

import android.media.projection.MediaProjection;
import android.os.Handler;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;

public class ScreenRecorder implements IMuxCallback {

    public static String TAG = "ScreenRecord";

    Params params = new Params();

    int muxState = 0;

    int videoSource = 1;

    ScreenRecordMonitor monitor;

    ScreenAudioRecord audioRecorder;

    ScreenVideoRecord videoRecorder;

    ScreenMuxer muxer;

    boolean released = false;

    private Handler handler = new Handler();

    private int elapsedSeconds = 0;

    public ScreenRecorder(int mode) {
        muxer = new ScreenMuxer();
        muxer.setCallback(this);
        // One timestamp source for both recorders keeps audio and video on a common origin.
        ScreenLivePTS pts = new ScreenLivePTS();
        audioRecorder = new ScreenAudioRecord();
        audioRecorder.setMuxer(muxer);
        audioRecorder.setPts(pts);

        videoRecorder = new ScreenVideoRecord();

        videoRecorder.setMuxer(muxer);
        videoRecorder.setPts(pts);
        // 切换到指定模式(会同时写入params)
        params.setMode(mode);
        int networkType = NetworkMonitor.getNetworkType(FangYanApplication.getContext());// 检查网络状况;
        params.resetByNetwork(networkType);
    }

    /**
     * Only the muxer starts here. Encoders and capture start in onStarted once the muxer reports
     * success. A muxer that can't start is reported to the monitor as error 4, the code ScreenMuxer
     * gives a native start failure.
     */
    public void startMuxer() {
        if (!muxer.start(params)) {
            onError(4, "start muxer failed.");
        }
    }

    @Override
    public void onStarted(String mUrl) {
        Log.i(TAG, "---------------onMuxStarted");
        // Audio and video start independently. An encoder that can't start is reported to the
        // monitor as error 4, like a muxer that can't start, and the timer does not start.
        boolean audioFlag = audioRecorder.startEncoder(params);
        // Each side starts capture only if its own encoder started, so when only one succeeds that
        // side keeps running after error 4 is reported.
        boolean videoFlag = videoRecorder.prepare(params);
        if (videoFlag) {
            Log.i(TAG, "---------------videoRecord start Encoder success");
            videoRecorder.start(params);
        }
        if (audioFlag) {
            Log.i(TAG, "---------------audioRecord start Encoder success");
            audioRecorder.startRecord(params);
        }
        if (!audioFlag || !videoFlag) {
            onError(4, "start encoder failed.");
            return;
        }
        // post runs the first tick without delay, so the monitor sees 1 at once.
        handler.post(timerTask);
    }

    // ///////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////
    public void stop() {
        // The timer is removed first, then audio, video and finally the muxer are stopped.
        handler.removeCallbacks(timerTask);
        audioRecorder.stop();
        videoRecorder.stop();
        muxer.stop();
    }

    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Counts on each run but reschedules only while a monitor is set, so a null monitor
            // ends the ticking.
            elapsedSeconds++;
            if (monitor != null) {
                monitor.onTimeUpdate(elapsedSeconds);
                handler.postDelayed(timerTask, 1000);
            }
        }
    };

    /**
     * Finished notices from the muxer are ignored.
     */
    @Override
    public void onFinished(String url) {
    }

    @Override
    public void onError(int muxerType, String message) {
        if (monitor != null) {
            monitor.onError(muxerType, message);
        }
    }

    // ///////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////

    public boolean setOutputPath(String url) {
        // The URL is stored as live info in params and is used at the next startMuxer, where
        // Parameters are built from params.
        params.setLiveInfo(url);
        return true;
    }

    public void setMediaProjection(MediaProjection projection) {
        videoRecorder.setMediaProjection(projection);
    }

    public void setMonitor(ScreenRecordMonitor monitor) {
        this.monitor = monitor;
    }

    public void setScreenWidth(int width) {
        videoRecorder.setScreenWidth(width);
    }

    public void setScreenHeight(int height) {
        videoRecorder.setScreenHeight(height);
    }

    public void setDensityDpi(float dpi) {
        // The cast truncates, e.g. 440.9 dpi becomes 440.
        videoRecorder.setDensityDpi((int) dpi);
    }

    // ///////////////////////////////////////////////////
    // ///////////////////////////////////////////////////

    public interface ScreenRecordMonitor {

        void onTimeUpdate(int seconds);

        void onError(int muxerType, String message);
    }
}
