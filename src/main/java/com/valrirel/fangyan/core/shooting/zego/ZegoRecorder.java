/*
 * Records and live-publishes camera video through the shared ZegoKitWrapper, which calls back into
 * this class as its ZegoLiveCallback. The expected order is setSurface (camera probe and preview),
 * then setLiveInfo (login); onLoginChannel then starts publishing, and onPublishSucc sets
 * mPublishSuccess and the RECORDING state. Once a publish has succeeded, startRecord and
 * stopRecord resume and stop the stream. storeState and restoreState use them, or toggle only the
 * preview before that point. onPublishStop retries failed streams a bounded number of times by
 * posting mRetryTask on the surface.
 */
package com.valrirel.fangyan.core.shooting.zego;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.core.shooting.AbsRecorder;
import com.valrirel.fangyan.core.util.RecorderUtil;
import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKitCommon;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;

import java.util.HashMap;

public class ZegoRecorder extends AbsRecorder implements ZegoLiveCallback {
    private static final String TAG = ZegoRecorder.class.getSimpleName();

    private ZegoKitWrapper mWrapper;
    private boolean mFlashOn = false;
    private String mTag;

    /**
     * Set only by onPublishSucc. Until then startRecord and stopRecord do nothing, and the pause
     * and resume paths toggle the preview instead of the stream.
     */
    private boolean mPublishSuccess = false;

    private static final int RETRY_COUNT = 5;
    /**
     * Counts retries since the last successful publish. onPublishSucc resets it to 0, so up to
     * RETRY_COUNT consecutive failures are retried.
     */
    private int mRetryHandleCount = 0;

    private SurfaceView mSurface;

    public ZegoRecorder(Context context) {
        super();

        mHandler = new Handler();

        // Creation time in milliseconds as text, passed to the wrapper on every login made by this
        // instance.
        mTag = System.currentTimeMillis() + "";

        mWrapper = ZegoKitWrapper.getInstance(context);
        mWrapper.setLiveCallback(this);

        mParams.cameraId = RecorderUtil.getFrontCameraId();
        // Both mParams and the wrapper start on the front camera, because switchCamera decides
        // which way to toggle from mParams.cameraId alone.
        mWrapper.useFrontCamera(true);

        setRecordState(STATE_IDLE);
    }

    @Override
    public boolean setSurface(SurfaceView surface) {
        mSurface = surface;
        // A failed probe only reports a camera error; the preview is still attempted below.
        openCamera();

        if (mWrapper.startPreview(surface)) {
            setRecordState(STATE_PREPARED);
            return true;
        } else {
            notifyError(ERR_CAMERA, "can not start preview.");
            return false;
        }
    }

    public void openCamera() {
        if (!openCamera(mParams.cameraId)) {
            notifyCameraError(mParams.cameraId);
        }
    }

    /**
     * Only checks that the camera can be opened, releasing it at once so the probe does not hold
     * it. Any Throwable, including a missing camera or one in use, yields false.
     */
    public boolean openCamera(int cameraId) {
        try {
            Camera c = Camera.open(cameraId);
            c.release();
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    @Override
    public void release() {
        // Cancels a pending retry and timeout before releasing the wrapper, so neither runs
        // afterwards.
        mSurface.removeCallbacks(mRetryTask);
        mHandler.removeCallbacks(mTimeoutError);
        mWrapper.release();
        setRecordState(STATE_IDLE);
    }

    @Override
    public boolean changeMode(int newMode) {
        return mParams.setMode(newMode);
    }

    @Override
    public int getCameraId() {
        return mParams.cameraId;
    }

    @Override
    public boolean switchCamera() {
        boolean success = false;
        // mParams.cameraId moves to the other camera even when the wrapper call fails, and the
        // failure is reported as ERR_CAMERA.
        if (mParams.cameraId == RecorderUtil.getFrontCameraId()) {
            success = mWrapper.useFrontCamera(false);
            mParams.cameraId = RecorderUtil.getBackCameraId();
        } else {
            success = mWrapper.useFrontCamera(true);
            mParams.cameraId = RecorderUtil.getFrontCameraId();
        }

        if (!success) {
            notifyError(ERR_CAMERA, "can not switch camera.");
        }

        return success;
    }

    @Override
    public boolean supportFlash() {
        // Flash is offered only on the back camera, so setFlash on the front camera returns false
        // without touching the torch.
        return mParams.cameraId == RecorderUtil.getBackCameraId();
    }

    @Override
    public boolean isFlashOn() {
        return mFlashOn;
    }

    @Override
    public boolean setFlash(boolean on) {
        if (supportFlash()) {
            // mFlashOn changes only when the torch call succeeds.
            if (mWrapper.enableTorch(on)) {
                mFlashOn = on;
                return true;
            } else {
                notifyError(ERR_CAMERA, "can not switch camera.");
            }
        }

        return false;
    }

    @Override
    public boolean autoFocus(Rect rect) {
        return false;
    }

    @Override
    public boolean manualFocus(Rect rect) {
        return false;
    }

    @Override
    public boolean manualZoom(Rect rect) {
        return false;
    }

    @Override
    public boolean setLiveInfo(String desc, String tag, String location, String geo) {
        super.setLiveInfo(desc, tag, location, geo);

        UserAccount user = AppGlobalInfor.sUserAccount;
        if (user != null) {
            // If the wrapper already reports a login, syncHandle runs before logging in again. The
            // result is the login result; with no user account it only warns and returns true.
            if (mWrapper.checkLoginState()) {
                mWrapper.syncHandle();
            }

            return mWrapper.login(user.user_id, user.nick, tag, mTag);
        } else {
            Log.w(TAG, "user info is invalid.");
        }

        return true;
    }

    @Override
    public boolean startRecord() {
        // Acts only after the first publish has succeeded and while not already recording;
        // otherwise it returns true and does nothing. A failed startPublish sets STATE_ERROR and
        // asks the monitor to shut down.
        if (mPublishSuccess && mRecordState != STATE_RECORDING) {
            if (mWrapper.startPublish(mParams.getTitle(), mParams.getZegoStreamId())) {
                Log.w(TAG, "setRecordData:   startPublish");
                setRecordState(STATE_RECORDING);
                return true;
            } else {
                setRecordState(STATE_ERROR);
                Log.w(TAG, "setRecordData:   STATE_ERROR");
                mRecordMonitor.handleShutdownCommand();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean stopRecord() {
        // Mirrors startRecord: it stops only an active published stream and returns to STATE_IDLE,
        // and returns true when there is nothing to stop.
        if (mPublishSuccess && mRecordState == STATE_RECORDING) {
            if (mWrapper.stopPublish()) {
                Log.w(TAG, "setRecordData:   stopPublish");
                setRecordState(STATE_IDLE);
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void restoreState() {
        // Cancels the timeout posted by storeState, then resumes the stream if one was published,
        // or else just the preview.
        mHandler.removeCallbacks(mTimeoutError);

        if (!mPublishSuccess) {
            mWrapper.startPreview(mSurface);
        } else {
            startRecord();
        }
    }

    @Override
    protected void storeState() {
        int state = getRecordState();
        // Pausing while recording or preparing posts mTimeoutError 30 s later. restoreState
        // removes it, so it runs only if the pause lasts longer than that.
        if (state == STATE_RECORDING || state == STATE_RECORD_PREPARING) {
            mHandler.postDelayed(mTimeoutError, 30000L);
        }

        if (!mPublishSuccess) {
            mWrapper.stopPrevice();
        } else {
            stopRecord();
        }
    }

    @Override
    public void onLoginChannel(String channel, int errorCode) {
        Log.d(TAG, "onLoginChannel: " + channel + " " + errorCode);

        // Error code 0 means the login succeeded, and publishing starts with the title and stream
        // id from mParams. Any other code shuts the recording down through the monitor.
        if (errorCode == 0) {
            setRecordState(STATE_RECORD_PREPARING);

            mWrapper.startPublishStream(mParams.getTitle(), mParams.getZegoStreamId());
        } else {
            mRecordMonitor.handleShutdownCommand();
        }
    }

    @Override
    public void onPublishSucc(String streamId, String liveChannel, HashMap<String, Object> hashMap) {
        Log.d(TAG, "onPublishSucc: " + streamId + " " + liveChannel + " " + hashMap);
        mPublishSuccess = true;
        mRetryHandleCount = 0;
        setRecordState(STATE_RECORDING);
    }

    @Override
    public void onPublishStop(int stateCode, String streamId, String liveChannel) {
        Log.d(TAG, "onPublishStop: " + streamId + " " + stateCode);

        // Codes 1 and 2 end in STATE_IDLE; any other code counts as a failure. With the count at
        // 0, the first failure raises it to 1, stops the record and posts mRetryTask 1000 ms
        // later, which republishes through startRecord. After five retries without onPublishSucc,
        // the sixth failure sets STATE_ERROR and shuts down. A failure before any successful
        // publish goes straight to that branch.
        switch (stateCode) {
            case 1:
            case 2:
                setRecordState(STATE_IDLE);
                break;
            default:
                if ((mRetryHandleCount < RETRY_COUNT) && mPublishSuccess) {
                    mRetryHandleCount ++;
                    stopRecord();
                    Log.d(TAG, "onPublishStop: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@:" + "   重试了" +  mRetryHandleCount);
                    mSurface.postDelayed(mRetryTask, 1000);

                } else {
                    Log.d(TAG, "onPublishStop: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@:" + "   异常" + stateCode);
                    setRecordState(STATE_ERROR);
                    mRecordMonitor.handleShutdownCommand();
                }
                break;
        }
    }

    /**
     * Nothing here acts on playback events; these callbacks only log.
     */
    @Override
    public void onPlaySucc(String streamId, String liveChannel) {
        Log.d(TAG, "onPlaySucc: " + streamId + " " + liveChannel);
    }

    @Override
    public void onPlayStop(int stateCode, String streamId, String liveChannel) {
        Log.d(TAG, "onPlayStop: " + stateCode + " " + streamId + " " + liveChannel);
    }

    @Override
    public void onVideoSizeChanged(String streamId, int width, int height) {
        Log.d(TAG, "onVideoSizeChanged: " + streamId + " " + width + " " + height);
    }

    @Override
    public void onPublishQulityUpdate(String streamId, int quality, double fps, double kbps) {
        // Only the quality level reaches the monitor; fps and kbps are dropped.
        mRecordMonitor.updateLiveQuality(quality);
    }

    @Override
    public void onPlayQualityUpdate(String streamId, int quality, double fps, double kbps) {
        Log.d(TAG, "onPlayQualityUpdate: " + streamId + " " + quality + " " + fps + " " + kbps);
    }

    @Override
    public AuxData onAuxCallback(int dataLen) {
        Log.d(TAG, "onAuxCallback: " + dataLen);
        // Supplies no auxiliary data.
        return null;
    }

    @Override
    public void onMixStreamConfigUpdate(int errorCode, String mixStreamId, HashMap<String, Object> hashMap) {
        Log.d(TAG, "onMixStreamConfigUpdate: " + errorCode + " " + mixStreamId + " " + hashMap);
    }

    @Override
    public void onTakeRemoteViewSnapshot(Bitmap bitmap, ZegoAVKitCommon.ZegoRemoteViewIndex zegoRemoteViewIndex) {
        Log.d(TAG, "onTakeRemoteViewSnapshot: " + bitmap + " " + zegoRemoteViewIndex);
    }

    @Override
    public void onTakeLocalViewSnapshot(Bitmap bitmap) {
        Log.d(TAG, "onTakeLocalViewSnapshot: " + bitmap);
    }

    @Override
    public void onCaptureVideoSize(int width, int height) {
        Log.d(TAG, "onCaptureVideoSize: " + width + " " + height);
    }

    /**
     * Posted on mSurface by onPublishStop and removed from it by release.
     */
    Runnable mRetryTask = new Runnable() {
        @Override
        public void run() {
            startRecord();
        }
    };

}
