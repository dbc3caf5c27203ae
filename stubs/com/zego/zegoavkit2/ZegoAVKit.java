// Stand-in for the Zego live streaming SDK (not on Maven Central). There is no Zego server and no
// camera: the kit keeps its settings, preview never starts (no frames), and a channel login is
// answered on the main thread with error code 1 (server unreachable), so nothing is published or
// played; a publish or play asked for anyway is reported stopped with code 1.
package com.zego.zegoavkit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.entity.ZegoUser;

public class ZegoAVKit {
    private static final int ERROR_UNREACHABLE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inited;
    private ZegoLiveCallback callback;
    private ZegoAvConfig config = new ZegoAvConfig();
    private boolean frontCam = true;
    private boolean torch;
    private boolean speaker;
    private boolean testEnv;
    private int beautify;
    private float polishStep, polishFactor, whitenFactor, sharpenFactor;
    private SurfaceView localView;
    private View remoteView;
    private ZegoAVKitCommon.ZegoVideoViewMode localViewMode, remoteViewMode;
    private ZegoAVKitCommon.ZegoCameraCaptureRotation rotation = ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_0;

    /**
     * Both the level and the log path are ignored and nothing is logged, where the SDK writes its
     * logs at that level to the given path.
     */
    public void setLogLevel(Context context, int level, String logPath) {
    }

    public void setTestEnv(boolean testEnv) {
        this.testEnv = testEnv;
    }

    /**
     * Any appId and appSign are accepted and success is always reported, where the SDK uses them
     * to authenticate the app.
     */
    public boolean init(long appId, byte[] appSign, Context context) {
        inited = true;
        return true;
    }

    public void unInit() {
        inited = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void setZegoLiveCallback(ZegoLiveCallback callback) {
        this.callback = callback;
    }

    public void setAVConfig(ZegoAvConfig config) {
        this.config = config;
    }

    public void enableBeautifying(int feature) {
        beautify = feature;
    }

    public void setPolishStep(float step) {
        polishStep = step;
    }

    public void setPolishFactor(float factor) {
        polishFactor = factor;
    }

    public void setWhitenFactor(float factor) {
        whitenFactor = factor;
    }

    public void setSharpenFactor(float factor) {
        sharpenFactor = factor;
    }

    public boolean setFrontCam(boolean front) {
        frontCam = front;
        return true;
    }

    public void setLocalViewRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation) {
        this.rotation = rotation;
    }

    /** There is no camera, so no torch. */
    public boolean enableTorch(boolean enable) {
        return false;
    }

    public void enableSpeaker(boolean enable) {
        speaker = enable;
    }

    public boolean setLocalView(SurfaceView view) {
        localView = view;
        return true;
    }

    public void setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode mode) {
        localViewMode = mode;
    }

    /** There is no camera: no preview. */
    public boolean startPreview() {
        return false;
    }

    public boolean stopPreview() {
        return true;
    }

    public boolean loginChannel(final ZegoUser user, String token) {
        if (!inited) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginChannel(user.id, ERROR_UNREACHABLE);
            }
        });
        return true;
    }

    public boolean logoutChannel() {
        return true;
    }

    public boolean startPublish(String title, final String streamId) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPublishStop(ERROR_UNREACHABLE, streamId, "");
            }
        });
        return inited;
    }

    public boolean stopPublish() {
        return true;
    }

    public boolean setRemoteViewMode(ZegoAVKitCommon.ZegoRemoteViewIndex index, ZegoAVKitCommon.ZegoVideoViewMode mode) {
        remoteViewMode = mode;
        return true;
    }

    /**
     * The index is ignored, so a later view replaces an earlier one for any index, where the SDK
     * keeps one remote view per index.
     */
    public boolean setRemoteView(ZegoAVKitCommon.ZegoRemoteViewIndex index, View view) {
        remoteView = view;
        return true;
    }

    public boolean startPlayStream(final String streamId, ZegoAVKitCommon.ZegoRemoteViewIndex index) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPlayStop(ERROR_UNREACHABLE, streamId, "");
            }
        });
        return inited;
    }

    public boolean stopPlayStream(String streamId) {
        return true;
    }

    private void post(final Runnable r) {
        if (!inited) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    r.run();
                }
            }
        });
    }
}
