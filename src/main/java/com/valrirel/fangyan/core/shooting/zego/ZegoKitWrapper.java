/*
 * Process-wide singleton around the live audio/video kit. The constructor initializes the kit and
 * its beauty filters, then setConfig applies 640x360 video at 15 fps and 600000 bps. Login state,
 * preview and publish are tracked in flags that the start and stop methods check. A typical order
 * is login, startPreview, then startPublish or startPublishStream, then stopPublish and release.
 * unInit drops the kit and clears the singleton, so the next getInstance builds a fresh one.
 */
package com.valrirel.fangyan.core.shooting.zego;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import com.weldevel.base.utils.Base64Utils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAVKitCommon;
import com.zego.zegoavkit2.ZegoAvConfig;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.entity.ZegoUser;

import java.util.concurrent.atomic.AtomicBoolean;

public class ZegoKitWrapper {
    private static final String TAG = ZegoKitWrapper.class.getSimpleName();
    private static final float POLISH_STEP = 1;
    private static final float POLISH_FACTOR = 5;
    private static final int VIDEO_BITRATE = 600000;
    private static final int VIDEO_HEIGHT = 360;
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_FPS = 15;
    private static final float WHITEN_FACTOR = 0.6112f;
    private static final float SHARPEN_FACTOR = 0.1899f;
    // login或者其他call back中返回  错误码
    public static final int SUCCESS = 0;// 成功
    public static final int INPUT_ERROR = 2;//输入参数异常
    public static final int AUTH_FAILURE = 3; //鉴权失败
    public static final int CreateStreamError = 4;  //创建流失败
    public static final int FatchStreamError = 5;// 拉流失败
    public static final int NoStreamError = 6;
    public static final int MediaServerNetWorkError = 7;//媒体服务器网络异常
    public static final int DNSResolveError = 8;// dns解析失败
    public static final int NotLoginError = 9;//未登陆
    public static final int LogicServerNetWrokError = 10;// 逻辑服务器网络中断
    public static final int APPID_INPUT_ERROR = 102;
    /**
     * These stream-state codes are a group separate from the login codes. FatalError shares the
     * value 3 with AUTH_FAILURE, so compare only within the matching callback.
     */
    public static final int AVStateEnd = 1;
    public static final int FatalError = 3;
    public static final int TempBroken = 2;
    private boolean mIsPublish;
    private boolean mIsPreview;
    private SurfaceView mSurface;
    private ZegoAVKit mZegoAVKit;
    private String mLastStreamID = "";
    private String mTag = "";
    private AtomicBoolean mLoginState = new AtomicBoolean(false);
    /**
     * Fixed at class load: the kit uses its test environment when useHttps is false.
     */
    private static boolean isTestEnv = !AppNetConfig.useHttps;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built wrapper.
     */
    private static volatile ZegoKitWrapper sWrapper;

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public final static ZegoKitWrapper getInstance(Context context) {
        if (sWrapper == null) {
            synchronized (ZegoKitWrapper.class) {
                if (sWrapper == null) {
                    sWrapper = new ZegoKitWrapper(context);
                }
            }
        }
        return sWrapper;
    }

    /**
     * Only clears the static reference. Callers that still hold the old instance keep it.
     */
    private void releaseWrapper() {
        if (sWrapper != null) {
            synchronized (ZegoKitWrapper.class) {
                if (sWrapper != null) {
                    sWrapper = null;
                }
            }
        }
    }

    public void setLiveCallback(ZegoLiveCallback callback) {
        mZegoAVKit.setZegoLiveCallback(callback);
    }

    private ZegoKitWrapper(Context context) {

        mZegoAVKit = new ZegoAVKit();
        mZegoAVKit.setLogLevel(context, 4, null);

        mZegoAVKit.setTestEnv(isTestEnv);// 设置测试环境

        mZegoAVKit.init(942303560, Base64Utils.decode("ZEGO_APP_SIGN_PLACEHOLDER"), context.getApplicationContext());//初始化
        // setConfig runs after this and calls setAVConfig again with explicit resolution, frame
        // rate and bitrate.
        ZegoAvConfig config = new ZegoAvConfig(ZegoAvConfig.Level.High);
        mZegoAVKit.setAVConfig(config);
        mZegoAVKit.enableBeautifying(5);
        mZegoAVKit.setPolishStep(POLISH_STEP);
        mZegoAVKit.setPolishFactor(POLISH_FACTOR);
        mZegoAVKit.setWhitenFactor(WHITEN_FACTOR);
        mZegoAVKit.setSharpenFactor(SHARPEN_FACTOR);
        setConfig();
    }

    /**
     * The local view rotation is reset only when the camera switch succeeds.
     */
    boolean useFrontCamera(boolean enable) {
        boolean result = mZegoAVKit.setFrontCam(enable);
        if (!result) {
            return false;
        } else {
            mZegoAVKit.setLocalViewRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_0);
            return true;
        }
    }

    boolean enableTorch(boolean enable) {
        return mZegoAVKit.enableTorch(enable);
    }

    /**
     * Refuses while already logged in. The tag is stored even if login then fails, and the login
     * state is set only on success.
     */
    public boolean login(String roomId, String roomName, String token, String tag) {
        boolean loginResult = false;
        if (checkLoginState()) {
            return false;
        }
        mTag = tag;
        loginResult = mZegoAVKit.loginChannel(new ZegoUser(roomId, roomName), token);
        if (loginResult) {
            mLoginState.set(true);
        }
        return loginResult;
    }

    synchronized boolean startPreview(SurfaceView surface) {
        // The surface is remembered even when preview is already running, because startPublish
        // reuses it.
        mSurface = surface;
        if (!mIsPreview) {
            mZegoAVKit.setLocalView(surface);
            mIsPreview = mZegoAVKit.startPreview();
        }
        return mIsPreview;
    }

    /**
     * Returns whether preview is still running: true means the stop failed, and false means it
     * stopped or was never running.
     */
    synchronized boolean stopPrevice() {
        boolean isStopPreview = true;
        if (mIsPreview) {
            mZegoAVKit.setLocalView(null);
            isStopPreview = mZegoAVKit.stopPreview();
            mIsPreview = !isStopPreview;
        }

        return mIsPreview;
    }


    /**
     * Unlike startPublish, this skips the mIsPublish check and records the stream ID even if
     * publishing fails.
     */
    boolean startPublishStream(String recordPath, String streamID) {
        boolean isPublishResult = false;
        mLastStreamID = streamID;
        // Both flags are set only when startPublish succeeds. The local view is left as it is.
        //开启扬声器
        mZegoAVKit.enableSpeaker(true);
        isPublishResult = mZegoAVKit.startPublish(recordPath, streamID);
        if (isPublishResult) {
            mIsPreview = true;
            mIsPublish = true;
        }
        return isPublishResult;
    }

    /**
     * Runs the steps in order and returns false at the first failure, without undoing earlier
     * steps or setting the flags. The view is the surface last given to startPreview.
     */
    boolean startPublish(String recordPath, String streamID) {
        boolean isPublishResult = false;
        if (mIsPublish) {
            return false;
        }
        isPublishResult = mZegoAVKit.setLocalView(mSurface);
        if (!isPublishResult) {
            return isPublishResult;
        }
        isPublishResult = mZegoAVKit.startPreview();
        if (!isPublishResult) {
            return isPublishResult;
        }
        isPublishResult = mZegoAVKit.startPublish(recordPath, streamID);
        if (!isPublishResult) {
            return isPublishResult;
        }
        mIsPreview = true;
        mIsPublish = true;
        return isPublishResult;
    }

    /**
     * Stops at the first failed step and leaves the flags true, so a later call tries all three
     * steps again.
     */
    boolean stopPublish() {
        boolean isStopPublishResult = false;
        if (!mIsPublish) {
            return false;
        }
        isStopPublishResult = mZegoAVKit.stopPreview();
        if (!isStopPublishResult) {
            return isStopPublishResult;
        }
        isStopPublishResult = mZegoAVKit.stopPublish();
        if (!isStopPublishResult) {
            return isStopPublishResult;
        }
        isStopPublishResult = mZegoAVKit.setLocalView(null);
        if (!isStopPublishResult) {
            return isStopPublishResult;
        }
        mIsPreview = false;
        mIsPublish = false;
        return isStopPublishResult;
    }

    public boolean startPlay(String streamID, View view) {
        mLastStreamID = streamID;
        // The first two results are overwritten; only the startPlayStream result is returned.
        boolean isPlayResult = mZegoAVKit.setRemoteViewMode(ZegoAVKitCommon.ZegoRemoteViewIndex.First, ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill);
        isPlayResult = mZegoAVKit.setRemoteView(ZegoAVKitCommon.ZegoRemoteViewIndex.First, view);
        isPlayResult = mZegoAVKit.startPlayStream(streamID, ZegoAVKitCommon.ZegoRemoteViewIndex.First);
        return isPlayResult;
    }

    public boolean setPreview(ZegoAVKitCommon.ZegoVideoViewMode viewMode) {
        return mZegoAVKit.setRemoteViewMode(ZegoAVKitCommon.ZegoRemoteViewIndex.First, viewMode);
    }

    /**
     * Does nothing unless logged in. Clears the tag and stream ID whatever the stop result is, and
     * returns the result of detaching the remote view.
     */
    public boolean stopPlay(String streamID) {
        if (!checkLoginState()) {
            return false;
        }
        mTag = "";
        boolean isStopPlayResult = mZegoAVKit.stopPlayStream(streamID);
        Log.e(TAG, "stop play:" + isStopPlayResult);
        mLastStreamID = "";
        return mZegoAVKit.setRemoteView(ZegoAVKitCommon.ZegoRemoteViewIndex.First, null);
    }

    /**
     * Stops publishing, forgets the surface and logs out. The kit itself stays initialized.
     */
    void release() {
        if (mIsPublish) {
            stopPublish();
        }
        mSurface = null;
        logout();
    }


    public void logout() {
        if (!checkLoginState()) {
            return;
        }

        // If logout fails, the login state stays true, but the callback below is still removed.
        boolean isLoginOutResult = mZegoAVKit.logoutChannel();
        Log.e(TAG, "logoutChannel:" + isLoginOutResult);
        if (isLoginOutResult) {
            mLoginState.set(false);
        }
        mZegoAVKit.setZegoLiveCallback(null);
    }

    public void unInit() {
        // Any later call on this instance dereferences the null kit; use getInstance to get a new
        // wrapper.
        mZegoAVKit.unInit();
        mZegoAVKit = null;
        releaseWrapper();
    }

    public void setConfig() {
        mZegoAVKit.setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill);
        ZegoAvConfig config = new
                ZegoAvConfig();
        config.setResolution(VIDEO_WIDTH, VIDEO_HEIGHT);
        config.setVideoFPS(VIDEO_FPS);
        config.setVideoBitrate(VIDEO_BITRATE);
        mZegoAVKit.setAVConfig(config);
    }


    public boolean checkLoginState() {
        return mLoginState.get();
    }

    public boolean checkTag(String tag) {
        // Case-insensitive. Both this check and checkStream compare against "" after stopPlay.
        return mTag.equalsIgnoreCase(tag);
    }

    public boolean checkStream(String roomId) {
        return mLastStreamID.equalsIgnoreCase(roomId);
    }


    /**
     * Stops the last played stream, then logs out. Both steps do nothing unless logged in.
     */
    public void syncHandle() {
        stopPlay(mLastStreamID);
        logout();
    }

}
