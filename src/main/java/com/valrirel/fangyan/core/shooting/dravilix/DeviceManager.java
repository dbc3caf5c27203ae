/*
 * Couples one Android camera, an optional GL display and a microphone to an FYRecorder sink, with
 * camera preview running through the display. openCamera must come before startPreview,
 * startRecord or any focus, zoom or flash call, since each of those returns false or does nothing
 * while mCamera is null. While recording, video frames reach the recorder through the display's
 * frame listener, and audio reaches it from a loop on a shared background thread. Both paths stamp
 * data from the same mPTS instance. mCamParams caches the camera's parameters; every edit is
 * pushed through setCameraParams, which reloads the cache from the camera.
 */
package com.valrirel.fangyan.core.shooting.dravilix;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.util.Pools;
import android.text.TextUtils;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.shooting.Params;
import com.valrirel.fangyan.core.shooting.filter.FangyanDisplay;
import com.valrirel.fangyan.core.shooting.filter.FrameDataListener;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FileUtil;
import com.valrirel.fangyan.core.util.RecorderUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 相机摄像
 */
@SuppressLint("NewApi")
public class DeviceManager implements Camera.PreviewCallback, FrameDataListener {
    private static final String TAG = "RecorderDevice";
    /**
     * MediaRecorder used only by the system-recorder path; _startVodRecord sets it, and
     * _stopVodRecord stops and releases it.
     */
    private MediaRecorder mSystemRecorder;
    /**
     * One audio thread shared by every instance and started once when the class loads; each
     * AudioSource posts its blocking read loop onto this thread's looper.
     */
    private static final HandlerThread THREAD_AUDIO = new HandlerThread("audio_source");

    static {
        THREAD_AUDIO.start();
    }

    // render
    private FangyanDisplay mMagicDisplay;
    private GLSurfaceView mSurfaceView;

    /**
     * Non-null exactly while a camera is open: openCamera sets it and closeCamera clears it.
     */
    private Camera mCamera;
    /**
     * Cached parameters for mCamera; they are null whenever mCamera is null, and setCameraParams
     * refreshes them after each change.
     */
    private Camera.Parameters mCamParams;
    /**
     * Gates both notify paths: frames and audio that arrive while this is false are not passed to
     * mRecorder.
     */
    private boolean mRecording;

    private FYRecorder mRecorder;
    /**
     * Current audio capture, or null; startRecord replaces it each time and stopRecord ends it.
     */
    private AudioSource mAudio;

    /**
     * Focus results are only logged; the focus methods return before this callback runs, so their
     * result reflects only whether the parameters were applied.
     */
    private Camera.AutoFocusCallback mFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Log.v(TAG, "focus result:" + success + " " + camera);
        }
    };

    /**
     * 多个摄像头场景
     * -1,没有打开过
     * !=-1,对应的ID
     */
    private int mCameraId = -1;
    /**
     * Unlike mCameraId, closeCamera does not reset this, so it still names the last opened camera
     * after the camera is closed.
     */
    private int mLastCameraId = -1;

    /**
     * Timestamp source shared by the audio thread and the frame callbacks; startRecord resets it
     * before any data is delivered.
     */
    private PTS mPTS = new PTS();

    /**
     * 是否回收摄像头缓冲
     */
    @Deprecated
    private static final boolean USE_CAMERA_BUFF = RecorderUtil.needRecycleCameraBuff();
    @Deprecated
    private static final int BUFF_COUNT = 4;

    /**
     * Holds up to BUFF_COUNT (4) audio buffers for reuse; a release into a full pool returns false
     * and the array is dropped.
     */
    private static final Pools.SynchronizedPool<byte[]> AUDIO_BUFFS = new Pools.SynchronizedPool<byte[]>(BUFF_COUNT);
    private static final Pools.SynchronizedPool<byte[]> FRAME_BUFFS = new Pools.SynchronizedPool<byte[]>(BUFF_COUNT);

    /**
     * With this constructor, getLastCameraId stays -1 until a camera is opened.
     */
    public DeviceManager(FYRecorder r) {
        mRecorder = r;
    }

    /**
     * Seeds getLastCameraId with a camera id from a previous session; the camera is not opened
     * here.
     */
    public DeviceManager(FYRecorder r, int mLastCameraId) {
        mRecorder = r;
        this.mLastCameraId = mLastCameraId;
    }

    // ///////////////////////////////////////////////////////////
    // 录制管理
    // ///////////////////////////////////////////////////////////

    public void setSurface(GLSurfaceView surfaceView) {
        // Repeated calls with the same view do nothing, so the GL display is not rebuilt for it.
        if (surfaceView != mSurfaceView) {
            mSurfaceView = surfaceView;
            if (surfaceView != null) {
                // The surface format is set before the display is created from this view.
                mSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
                createOpenglDisplay();
            } else {
                releaseOpenglDisplay();
                mMagicDisplay = null;
            }
        }
    }

    private Params params = null;

    /**
     * 开始录制
     */
    public boolean startRecord(Params p) {
        //是否开始录制
        boolean bRet = true;
        Camera camera = mCamera;
        //如果没有开启摄像头
        if (camera == null) {
            Log.w(TAG, "can't start record, camera is not init.");
            bRet = false;
        } else {

            // The timestamp base is reset before audio capture starts, so the first audio and
            // video data are stamped from the new base.
            mPTS.reset();

            if (mAudio != null) {
                mAudio.end();
                mAudio = null;
            }

            // Each recording gets a fresh AudioSource on the shared audio looper; an earlier one
            // is ended first, which stops its read loop and releases its AudioRecord.
            mAudio = new AudioSource(THREAD_AUDIO.getLooper());
            //开始声音采集
            mAudio.begin(p);

            //视频
            setPreviewCallback(camera, this, p);
            // The flag is raised last, so frames that arrive through the listener before this line
            // are dropped by the notify methods.
            mRecording = true;
        }

        return bRet;
    }

    /**
     * 停止录制
     */
    public boolean stopRecord() {
        final Camera camera = mCamera;
        if (camera == null) {
            Log.d(TAG, "camera is not open, no need stop record.");
        } else {

            // The frame listener is detached before audio is stopped and the flag is cleared, so
            // no more video reaches the recorder. The method returns true in every case.
            setPreviewCallback(camera, null, null);

            if (mAudio != null) {
                mAudio.end();
                mAudio = null;
            }

            mRecording = false;
            mPTS.dump();
        }

        return true;
    }

    /**
     * resume时继续录制
     */
    public boolean continueRecord(Params p) {
        // Resumes only video: the frame listener is reattached, but audio keeps running from the
        // existing AudioSource and mPTS is not reset.
        boolean bRet = false;
        Camera camera = mCamera;
        if (camera == null) {
            Log.w(TAG, "can't continue record, camera is not init.");
        } else if (mRecording == false) {
            Log.w(TAG, "state error, current state is not recording.");
        } else {
            setPreviewCallback(camera, this, p);
            bRet = true;
        }

        return bRet;
    }

    /**
     * 停止录制和预览
     */
    public void release() {
        // Recording is stopped before the camera is closed, and the camera is closed before the GL
        // display is destroyed.
        stopRecord();
        closeCamera();
        releaseOpenglDisplay();
    }

    /**
     * 获取录制状态
     */
    public boolean isRecording() {
        return mRecording;
    }

    /**
     * 获取当前CameraId
     */
    public int getCameraId() {
        return mCameraId;
    }

    /**
     * 获取上次使用的CameraId，无使用则-1
     */
    public int getLastCameraId() {
        return mLastCameraId;
    }

    /**
     * 是否支持闪关灯
     */
    public boolean supportFlash() {
        Camera.Parameters cameraParam = mCamParams;
        // Answers from the cached parameters, so this is false while no camera is open.
        return cameraParam == null ? false : RecorderUtil.supportFlash(cameraParam);
    }

    /**
     * 闪光灯是否打开
     */
    public boolean isFlashOn() {
        Camera.Parameters cameraParam = mCamParams;
        return cameraParam == null ? false : RecorderUtil.isFlashOn(cameraParam);
    }

    /**
     * 设置闪光灯
     *
     * @return 是否操作成功
     */
    public boolean setFlash(boolean on) {
        boolean bRet = false;
        Camera camera = mCamera;
        Camera.Parameters cameraParam = mCamParams;
        if (camera != null && cameraParam != null) {
            try {
                // The flash mode is first written into the cached parameters, and setCameraParams
                // then pushes them and reloads the cache; the return value is whether the camera
                // accepted them.
                cameraParam.setFlashMode(RecorderUtil.getFlashMode(cameraParam, on));
                bRet = setCameraParams(camera, cameraParam);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    /**
     * 手动触发自动聚焦
     */
    public boolean autoFocus(Rect screenRect) {
        boolean bRet = true;

        Camera camera = mCamera;
        Camera.Parameters cameraParam = mCamParams;
        if (camera != null && cameraParam != null) {
            try {
                // Any running focus is cancelled before new parameters are applied and focus is
                // triggered again.
                camera.cancelAutoFocus();
                // With true, screenRect is not used: focus areas are cleared and a
                // continuous-style focus setup is chosen by RecorderUtil.
                initFocusParams(true, screenRect, cameraParam);
                bRet = setCameraParams(camera, cameraParam);
                camera.autoFocus(mFocusCallback);
            } catch (Throwable e) {
                e.printStackTrace();
                bRet = false;
            }
        } else {
            bRet = false;
        }

        return bRet;
    }

    /**
     * 手动聚焦 <br/>
     * <ul>
     * 单点对焦步骤， <br/>
     * 1 <br/>
     * 先cancelAutoFocus <br/>
     * 2 <br/>
     * 然后getParameters <br/>
     * 3 <br/>
     * 调用setFocusMode("one-shot")， <br/>
     * 4 <br/>
     * 再调用setFocusArea <br/>
     * 5 <br/>
     * setParameters，<br/>
     * 6 <br/>
     * 然后调用autoFocus <br/>
     *
     * @param pos 对焦点
     */
    public boolean manualFocus(Rect pos) {
        boolean bRet = false;

        Camera camera = mCamera;
        Camera.Parameters cameraParam = mCamParams;
        if (camera != null && cameraParam != null) {
            try {
                // A null or empty rectangle makes this return false without touching the camera.
                if (pos != null && !pos.isEmpty()) {
                    camera.cancelAutoFocus();
                    // The rectangle goes into Camera.Area unchanged, so callers must already give
                    // it in the camera's -1000..1000 focus coordinate space.
                    initFocusParams(false, pos, cameraParam);
                    bRet = setCameraParams(camera, cameraParam);
                    camera.autoFocus(mFocusCallback);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                bRet = false;
            }
        }

        return bRet;
    }

    /**
     * 手动放大，步骤同手动聚焦
     *
     * @param pos 放大点
     */
    public boolean manualZoom(Rect pos) {
        boolean bRet = false;

        Camera camera = mCamera;
        Camera.Parameters cameraParam = mCamParams;
        if (camera != null && cameraParam != null) {
            try {
                if (pos != null && !pos.isEmpty()) {
                    camera.cancelAutoFocus();
                    initFocusParams(false, pos, cameraParam);
                    // Zoom is set in the same parameter batch as the focus area, so a single
                    // setParameters call applies both.
                    initZoomParams(cameraParam);
                    bRet = setCameraParams(camera, cameraParam);
                    camera.autoFocus(mFocusCallback);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                bRet = false;
            }
        }

        return bRet;
    }

    // ///////////////////////////////////////////////////////////
    // 相机管理
    // ///////////////////////////////////////////////////////////

    /**
     * 启动时根据params打开摄像头配置
     *
     * @param p
     */
    public boolean openCamera(Params p, int cameraId) {
        boolean bRet = true;
        // Asking again for the camera that is already open is a no-op that returns true; the
        // preview is not restarted.
        if (mCameraId == cameraId) {
            Log.v(TAG, "camera has opened:" + cameraId);
        } else {
            try {
                // Any other open camera is closed first, since only one instance is held at a
                // time.
                closeCamera();
                mCamera = Camera.open(cameraId);
                mCamParams = mCamera.getParameters();
                mCameraId = cameraId;
                // Both ids and the static CAMERA_ID are updated before startPreview, which reads
                // mCameraId to query the camera's orientation.
                mLastCameraId = cameraId;
                CAMERA_ID = cameraId;
                Log.v(TAG, "open camera:" + cameraId);
                // The open call's result is the preview result; because startPreview always
                // returns true, only an exception yields false here.
                bRet = startPreview(p);
            } catch (Throwable e) {
                e.printStackTrace();
                // On any failure, whatever was opened is closed again, so mCamera is null and the
                // camera ids are -1 afterwards.
                closeCamera();
                bRet = false;
            }
        }

        return bRet;
    }

    /**
     * 关闭摄像头预览（若处于录制状态也停止）
     */
    public boolean closeCamera() {
        boolean bRet = true;
        Camera camera = mCamera;
        if (camera != null) {
            // Preview is stopped and the frame listener detached before the camera is released.
            stopPreview();
            camera.release();
            Log.v(TAG, "close camera:" + mCameraId);
            mCamera = null;
            mCamParams = null;
            // Resetting the id lets a later openCamera with the same id open the camera again
            // rather than treat it as already open.
            mCameraId = -1;
            CAMERA_ID = -1;
        }

        return bRet;
    }

    /**
     * 摄像头开始预览 <br/>
     * *注意：此处并未调摄像头的setPreviewDisplay,调用了FangyanDisplay的startPreview <br/>
     *
     * @param p
     */
    public boolean startPreview(Params p) {
        boolean bRet = true;
        Camera camera = mCamera;
        Camera.Parameters cameraParam = mCamParams;
        if (camera != null && cameraParam != null) {
            // This writes the chosen preview size, frame rate, camera id and rotation back into p,
            // so callers see the values the camera supports.
            initPreviewParams(cameraParam, p);
            setCameraParams(camera, cameraParam);
            //摄像头预览
            FangyanDisplay md = mMagicDisplay;
            // Without a display, the camera is configured but no preview is started, because the
            // camera is only handed to the GL display here.
            if (md != null) {
                //通过gl开启摄像头
                md.startPreview(camera);
                //设置摄像头数据，以及监听
                md.setupCameraInfo(p);
            }
        }

        return bRet;
    }

    /**
     * 摄像头暂停预览
     */
    public boolean stopPreview() {
        boolean bRet = true;
        Camera camera = mCamera;
        if (camera != null) {
            // The listener is detached first, so stopping preview during a recording sends the
            // recorder no more frames.
            setPreviewCallback(camera, null, null);
            FangyanDisplay md = mMagicDisplay;
            if (md != null) {
                md.stopPreview(camera);
            }
        }

        return bRet;
    }

    // ///////////////////////////////////////////////////////////
    // 其他
    // ///////////////////////////////////////////////////////////
    public boolean createOpenglDisplay() {
        // Any existing display is destroyed before a new one is built. mSurfaceView must be
        // non-null here, because its context is read.
        releaseOpenglDisplay();
        mMagicDisplay = new FangyanDisplay(mSurfaceView.getContext(), mSurfaceView);
        return true;
    }

    public boolean releaseOpenglDisplay() {
        FangyanDisplay md = mMagicDisplay;
        if (md != null) {
            md.onDestroy();
        }
        return true;
    }

    public void recycleAudioBuffer(byte[] data) {
        try {
            // The pool throws IllegalStateException when the same array is already pooled; that
            // exception is ignored, so a duplicate release does nothing.
            AUDIO_BUFFS.release(data);
        } catch (IllegalStateException e) {
        }
    }

    @Deprecated
    public void recycleCameraBuffer(byte[] data) {
        // Buffers go back to the camera only when RecorderUtil reports that camera buffers need
        // recycling, and only while a camera is open.
        if (USE_CAMERA_BUFF) {
            Camera camera = mCamera;
            if (camera != null) {
                camera.addCallbackBuffer(data);
            }
        }
    }

    /**
     * 设置摄像头参数
     *
     * @param camera 摄像头实例
     * @param p      参数
     */
    private boolean setCameraParams(Camera camera, Camera.Parameters p) {
        // mCamParams is always replaced by what the camera reports back, even when setParameters
        // throws, so later edits start from values the driver accepted. If getParameters itself
        // throws, that exception leaves this method. Returns whether the camera took them.
        try {
            camera.setParameters(p);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            // 读回摄像头实际生效的参数
            mCamParams = camera.getParameters();
        }
    }

    // ///////////////////////////////////////////////////////////
    // 摄像头配置
    // ///////////////////////////////////////////////////////////

    /**
     * 初始化摄像头预览参数 （预览/开始录制 都会调用）
     *
     * @param p      摄像头参数
     * @param params 录制参数，可以根据摄像头可支持范围，改变输入参数
     */
    private void initPreviewParams(Camera.Parameters p, Params params) {
        // The CameraInfo for the current id gives the sensor orientation that is recorded as
        // cameraRotation.
        Camera.CameraInfo ci = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, ci);
        //记录摄像头参数
        params.cameraId = mCameraId;
        //摄像头角度
        params.cameraRotation = ci.orientation;

        // preview size
        Point bestSize = RecorderUtil.findBestPreviewSizeValue(p, new Point(params.previewWidth, params.previewHeight));
        //调整宽高
        params.previewWidth = bestSize.x;
        params.previewHeight = bestSize.y;
        // The surface view is laid out again from the adjusted preview size, so its aspect ratio
        // follows the size that was actually chosen.
        if (mSurfaceView != null) {
            RecorderUtil.relayoutSurface(mSurfaceView, params);
        }
        // The format and size are written into p here, but they take effect only when the caller
        // passes p to setCameraParams.
        p.setPreviewFormat(params.frameFormat);
        p.setPreviewSize(params.previewWidth, params.previewHeight);

        // preview fps
        int bestFPS = RecorderUtil.setBestPreviewFPS(p, params.frameRate);
        // The requested rate is replaced by the rate RecorderUtil set, so Params reflects the real
        // preview fps.
        params.frameRate = bestFPS;

        // scene mode
        RecorderUtil.setBestSceneMode(p);

        // video stabilization
        RecorderUtil.setVideoStabilization(p);

        // cam_mode
        if ("GT-N7100".equals(Build.MODEL) || "GT-I9308".equals(Build.MODEL) || "GT-I9300".equals(Build.MODEL)) {
            // For three specific device models, the vendor-specific key cam_mode is set to 1;
            // other devices never receive this key.
            p.set("cam_mode", 1);
        }
    }

    /**
     * 初始化聚焦参数（自动或指定区域聚焦）
     */
    private void initFocusParams(boolean isAutoFocus, Rect rect, Camera.Parameters p) {
        // Auto mode clears any focus areas and lets RecorderUtil pick a mode; manual mode sets a
        // single area and then a manual mode.
        if (isAutoFocus) {
            // cancel focus area
            if (p.getMaxNumFocusAreas() > 0) {
                // Focus areas are only touched when the device reports support for at least one,
                // because setting them otherwise can be rejected.
                p.setFocusAreas(null);
            }
            // set again
            RecorderUtil.setFocus(p, true, false, false);
        } else {
            // set focus area
            List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
            // One area with weight 1000, the top of the Camera.Area weight range, covering exactly
            // the given rectangle.
            focusArea.add(new Camera.Area(rect, 1000));
            if (p.getMaxNumFocusAreas() > 0) {
                p.setFocusAreas(focusArea);
            }
            // set again
            RecorderUtil.setFocus(p, false, false, false);
            // When RecorderUtil finds no manual mode, the mode chosen by setFocus stays in effect.
            String mode = RecorderUtil.getManualFocusMode(p);
            if (mode != null) {
                p.setFocusMode(mode);
            }
        }
    }

    /**
     * 放大参数调整
     */
    private void initZoomParams(Camera.Parameters cameraParam) {
        Log.v(TAG, "zoom supported: " + cameraParam.isZoomSupported());
        Log.v(TAG, "smooth zoom supported: " + cameraParam.isSmoothZoomSupported());
        if (cameraParam.isZoomSupported()) {
            Log.v(TAG, "max zoom: " + cameraParam.getMaxZoom());
            Log.v(TAG, "current zoom: " + cameraParam.getZoom());

            int maxZoom = cameraParam.getMaxZoom();

            // 如果当前zoom比较大，复位。
            int zoom = cameraParam.getZoom();
            // Each call toggles between zero and a quarter of the maximum. For example, with
            // maxZoom 60, a zoom of 10 becomes 15, and a zoom of 15 or more goes back to 0.
            if (zoom >= maxZoom / 4) {
                zoom = 0;
            } else {
                zoom = maxZoom / 4;
            }

            Log.v(TAG, "new current zoom: " + cameraParam.getZoom());
            cameraParam.setZoom(zoom);
        }
    }

    /**
     * 配置视频帧回调 <br/>
     * *注意，此处只配置gl监听 <br/>
     *
     * @param camera 摄像头实例
     * @param cb     帧数据监听
     * @param params 参数配置
     */
    private void setPreviewCallback(Camera camera, FrameDataListener cb, Params params) {
        // The camera and params arguments are unused: only the display's listener changes, and
        // null detaches it, so without a display the call does nothing.
        FangyanDisplay md = mMagicDisplay;
        if (md != null) {
            md.setFrameDataListener(cb);
        }
    }

    // ///////////////////////////////////////////////////////////
    // system record
    // ///////////////////////////////////////////////////////////

    private String vodFile = null;

    private boolean _startVodRecord(Params p) {
        params = p;

        boolean started = false;

        Camera camera = mCamera;
        // The camera is unlocked so MediaRecorder can take it over; _stopVodRecord locks it again.
        camera.unlock();

        try {
            // The recorder is stored before it is configured, so _stopVodRecord can reach it even
            // if setup fails partway.
            MediaRecorder recorder = new MediaRecorder();
            mSystemRecorder = recorder;
            recorder.setCamera(camera);
            recorder.setVideoSource(p.frameSource);
            recorder.setAudioSource(p.audioSource);

            // 设置参数
            CamcorderProfile profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_480P);
            // 格式
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            // 声音
            profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            // The 480P profile is only a starting point: container, codecs, audio, frame size,
            // frame rate and bit rate are all overwritten from p.
            profile.audioChannels = p.audioChannelCount;
            profile.audioSampleRate = p.audioSampleRate;
            profile.audioBitRate = p.audioBitRate;
            // 视频
            profile.videoCodec = MediaRecorder.VideoEncoder.H264;
            // The frame size comes from the preview size that initPreviewParams adjusted, so
            // startPreview must have run with the same Params.
            profile.videoFrameWidth = p.previewWidth;
            profile.videoFrameHeight = p.previewHeight;
            // fps
            profile.videoFrameRate = p.frameRate;
            // bit
            profile.videoBitRate = p.frameBitRate;

            // set
            recorder.setProfile(profile);

            // The output directory is created first, and each recording gets a new file path from
            // RecorderUtil, kept in vodFile for _stopVodRecord.
            FileUtil.createDir(p.getVodDir());
            vodFile = RecorderUtil.getRecordFile(p.getVodDir());
            // 设置输出文件
            recorder.setOutputFile(vodFile);

            // 设置最大录制的时长
            recorder.setMaxDuration(-1);

            // 后置摄像头旋转90度，其他旋转270度
            int cameraId = RecorderUtil.getBackCameraId();
            // The orientation hint is written as metadata: 90 degrees when the open camera is the
            // back camera, 270 for any other camera.
            if (mCameraId == cameraId) {
                recorder.setOrientationHint(90);
            } else {
                recorder.setOrientationHint(270);
            }

            // prepare must succeed before start. IllegalStateException or IOException from setup
            // leave started false and return false.
            recorder.prepare();
            recorder.start();
            started = true;

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return started;
    }

    private boolean _stopVodRecord() {
        params = null;
        MediaRecorder recorder = mSystemRecorder;
        if (recorder != null) {
            try {
                // Listeners are detached before stop, so no callbacks arrive during teardown.
                recorder.setPreviewDisplay(null);
                recorder.setOnInfoListener(null);
                recorder.setOnErrorListener(null);
                // stop can throw a RuntimeException, for example when no data was recorded; it is
                // logged, and release and relocking still run in finally.
                recorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                recorder.release();

                try {
                    Camera camera = mCamera;
                    // The camera is locked again so the app can use it after MediaRecorder has had
                    // it.
                    camera.lock();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            // The recorder is told the file path even if stop failed, and then vodFile is cleared.
            mRecorder.onMuxFinished(vodFile);
            vodFile = null;
        }
        return true;
    }

    // ///////////////////////////////////////////////////////////
    // notify
    // ///////////////////////////////////////////////////////////

    /**
     * 音频回调 <br/>
     * *注意，此处回调onAudioOrigData <br/>
     *
     * @param buffer      字节数组
     * @param sizeInBytes 长度
     */
    boolean notifyAudioData(byte[] buffer, int sizeInBytes) {
        // Called from the audio thread. A true return means mRecorder took the buffer; false makes
        // the read loop put it back in the pool.
        boolean bRet = false;
        if (mRecording) {
            // The byte count is given to mPTS before the timestamp is read.
            mPTS.initDuration(sizeInBytes);
            long ts = mPTS.getFramePTS();
            bRet = mRecorder.onAudioOrigData(buffer, sizeInBytes, ts, -1);

        }

        return bRet;


    }

    /**
     * 视频回调 <br/>
     * *注意，此处走onVideoOrigData回调<br/>
     *
     * @param buffer      视频数据
     * @param sizeInBytes 长度
     */
    private boolean notifyCameraData(byte[] buffer, int sizeInBytes) {
        // Video frames read the timestamp without first passing a size to mPTS, unlike audio, and
        // the camera id is sent along with each frame.
        boolean bRet = false;
        if (mRecording) {
            long ts = mPTS.getFramePTS();
            bRet = mRecorder.onVideoOrigData(buffer, sizeInBytes, ts, mCameraId);
        }

        return bRet;


    }

    /**
     * ByteBuffer variant of the same path, used for frames that the GL display delivers as
     * buffers.
     */
    private boolean notifyCameraData(ByteBuffer buffer, int sizeInBytes) {
        boolean bRet = false;
        if (mRecording) {
            long ts = mPTS.getFramePTS();
            bRet = mRecorder.onVideoOrigData(buffer, sizeInBytes, ts, mCameraId);
        }

        return bRet;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Camera.PreviewCallback entry point: a null frame is ignored, and otherwise the whole
        // array length counts as the frame size.
        if (data != null) {
            notifyCameraData(data, data.length);
        }
    }

    @Override
    public boolean onPreviewFrame(Object buf) {

        //参数检测
        if (buf == null) {
            return false;
        }

        //回调检测
        if (buf instanceof byte[]) {
            return notifyCameraData((byte[]) buf, ((byte[]) buf).length);
        } else if (buf instanceof ByteBuffer) {
            // The buffer's capacity is used as the frame size, not its remaining bytes. Any type
            // other than byte[] or ByteBuffer is reported as not handled.
            return notifyCameraData((ByteBuffer) buf, ((ByteBuffer) buf).capacity());
        }

        //没有
        return false;
    }


    /**
     * 音频采集
     */
    final class AudioSource extends Handler implements Runnable {
        /**
         * Volatile because end() clears it on the caller's thread while run() polls it on the
         * audio thread.
         */
        private volatile boolean running;
        /**
         * Guarded by this object's monitor in end() and in the read loop, so release never
         * overlaps a read.
         */
        private AudioRecord recorder;

        public AudioSource(Looper l) {
            super(l);
        }

        /**
         * A second begin while capture is running does nothing.
         */
        public void begin(Params params) {

            if (running == true)
                return;

            try {
                // The flag is set only after startRecording succeeds and before run is posted, so
                // the loop starts with running true.
                recorder = createRecorder(params);
                recorder.startRecording();
                running = true;
                post(this);
            } catch (Throwable e) {
                e.printStackTrace();
                // On any failure the partly created AudioRecord is released and running stays
                // false, so no loop is posted and end() later does nothing.
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
            }
        }

        public void end() {
            if (running) {
                running = false;
                // Drops the run() post if it has not started yet. A loop already running exits on
                // the running flag, and a read in progress finishes before the release.
                removeCallbacksAndMessages(null);
                // 清理声音采集过程
                synchronized (this) {
                    try {
                        recorder.release();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    recorder = null;
                }
            }
        }

        /**
         * Runs on THREAD_AUDIO and blocks it until end() clears running. Other messages for that
         * looper wait until the loop exits.
         */
        public void run() {
            AudioRecord r = recorder;
            if (r != null) {
                try {
                    // Every read asks for a fixed 4096 bytes, whatever buffer size createRecorder
                    // passed to AudioRecord.
                    int sizeInBytes = 4096;
                    byte[] data;
                    while (running) {
                        // Pooled buffers are reused when available; otherwise a new 4096-byte
                        // array is allocated, so arrays returned to the pool are expected to be at
                        // least 4096 bytes.
                        data = AUDIO_BUFFS.acquire();
                        if (data == null) {
                            data = new byte[sizeInBytes];
                        }
                        int read;
                        // running is checked again under the lock, because end() may have released
                        // the recorder between the loop test and this point.
                        synchronized (this) {
                            if (!running) {
                                break;
                            }
                            read = r.read(data, 0, sizeInBytes);
                        }
                        //回调数据，未被使用则回收
                        if (read > 0 && !notifyAudioData(data, read)) {
                            // Buffers that mRecorder did not accept go back to the pool. When read
                            // is zero or negative the array is neither passed on nor pooled.
                            recycleAudioBuffer(data);
                        }
                        // yield
                        Thread.yield();
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "read audio data finished");
            }
        }

        /**
         * 录制器实例化
         */
        private AudioRecord createRecorder(Params params) {
            //创建系统声音采集器
            int inBufSize = AudioRecord.getMinBufferSize(
                    params.audioSampleRate, params.audioChannel,
                    params.audioFormat);

            // The minimum size AudioRecord reports for this rate, channel and format is used as
            // its internal buffer. Any exception thrown here is caught in begin.
            return new AudioRecord(params.audioSource,
                    params.audioSampleRate, params.audioChannel,
                    params.audioFormat, inBufSize);
        }

        /**
         * Lolipop以上的接口
         */
        private AudioRecord createRecorder2(Params p, int bufSize) throws Throwable {
            // Builds an AudioAttributes with its no-argument constructor, then sets usage, content
            // type, capture source, an empty tag set and the joined tag string field by field
            // through CommonUtil.
            Constructor<AudioAttributes> aaConstructor = CommonUtil.getConstructor(AudioAttributes.class);
            AudioAttributes aa = CommonUtil.newInstance(aaConstructor);
            Field usage = CommonUtil.getField(AudioAttributes.class, "mUsage");
            CommonUtil.set(usage, aa, AudioAttributes.USAGE_MEDIA);
            Field contentType = CommonUtil.getField(AudioAttributes.class, "mContentType");
            CommonUtil.set(contentType, aa, AudioAttributes.CONTENT_TYPE_MUSIC);
            Field source = CommonUtil.getField(AudioAttributes.class, "mSource");
            CommonUtil.set(source, aa, p.audioSource);
            HashSet<String> nullTags = new HashSet<>(0);
            Field mTags = CommonUtil.getField(AudioAttributes.class, "mTags");
            CommonUtil.set(mTags, aa, nullTags);
            Field mFormattedTags = CommonUtil.getField(AudioAttributes.class, "mFormattedTags");
            CommonUtil.set(mFormattedTags, aa, TextUtils.join(";", nullTags));

            // The AudioFormat constructor arguments are given in the order encoding, sample rate,
            // channel mask, taken from p.
            Constructor<AudioFormat> afConstructor = CommonUtil
                    .getConstructor(AudioFormat.class, int.class, int.class, int.class);
            AudioFormat af = CommonUtil
                    .newInstance(afConstructor, p.audioFormat,
                            p.audioSampleRate, p.audioChannel);

            Constructor<AudioRecord> arConstructor = CommonUtil
                    .getConstructor(AudioRecord.class, AudioAttributes.class, AudioFormat.class, int.class, int.class);

            // Session id 0 is passed to the AudioRecord constructor found through CommonUtil; any
            // reflection failure is thrown to the caller.
            int sessionId = 0;
            AudioRecord r = CommonUtil.newInstance(arConstructor, aa, af, bufSize, sessionId);

            return r;
        }

        /**
         * 音效处理
         */
        private void initRecorder(AudioRecord r) {
            try {
                // All effects are attached to this recorder's audio session. Each one is enabled
                // only if the platform creates it and it is not already on.
                int session = r.getAudioSessionId();

                AudioEffect.Descriptor[] effects = AudioEffect
                        .queryEffects();
                for (AudioEffect.Descriptor e : effects) {
                    Log.v(TAG,
                            "AudioEffect: type=" + e.type + " mode="
                                    + e.connectMode + " name=" + e.name
                                    + " impl=" + e.implementor);
                }

                AcousticEchoCanceler aec = AcousticEchoCanceler
                        .create(session);
                if (aec != null && aec.getEnabled() == false) {
                    Log.v(TAG, "enable AcousticEchoCanceler");
                    aec.setEnabled(true);
                }

                AutomaticGainControl agc = AutomaticGainControl
                        .create(session);
                if (agc != null && agc.getEnabled() == false) {
                    Log.v(TAG, "enable AutomaticGainControl");
                    agc.setEnabled(true);
                }

                NoiseSuppressor ns = NoiseSuppressor.create(session);
                if (ns != null && ns.getEnabled() == false) {
                    Log.v(TAG, "enable NoiseSuppressor");
                    ns.setEnabled(true);
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 拍照回调
     */
    public static interface TakePictureCallback {
        /**
         * Receives the rotated photo, or null when takePicture throws.
         */
        void onBitmapTaken(Bitmap bitmap);
    }

    private TakePictureCallback tPcallback;

    /**
     * False only while the JPEG callback is handling a picture, which stops a second capture from
     * starting during that time.
     */
    private boolean isPreviewing = true;

    /**
     * Static copy of mCameraId, so isFrontCameraUsed can answer without an instance; it is -1
     * while no camera is open, and the last instance to open or close a camera sets it.
     */
    private static int CAMERA_ID = -1;
    /**
     * Camera id recorded when a picture is requested, used later to choose the rotation call.
     */
    private int picCameraId = 0;

    /**
     * 是否是前置摄像头
     */
    public static final boolean isFrontCameraUsed() {
        // Compares the static id with the front camera id that RecorderUtil reports; this is false
        // while no camera is open.
        return CAMERA_ID == RecorderUtil.getFrontCameraId();
    }


    /**
     * Delivers the JPEG from a takePicture call: it decodes the bytes, passes a copy rotated by 90
     * degrees to tPcallback and restarts preview.
     */
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback(){
        public void onPictureTaken(byte[] data, Camera camera){
            Log.i(TAG, "myJpegCallback:onPictureTaken...");
            Bitmap b = null;
            if(null != data){
                b = BitmapFactory.decodeByteArray(data, 0, data.length);//data是字节数据，将其解析成位图
                // Preview is stopped only when JPEG data arrived; startPreview below runs in
                // either case.
                mCamera.stopPreview();
                isPreviewing = false;
            }
            //将图片回调给调用方
            if(null != b)
            {
                if(tPcallback != null){
                    //取得的图片需要旋转
                    //由于相机默认是横屏的，所以需要旋转90度
                    if( picCameraId == RecorderUtil.getBackCameraId()){
                        // Both branches rotate by 90 degrees; the third argument is true only for
                        // a picture taken with the back camera.
                        tPcallback.onBitmapTaken(BitmapUtils.rotateBitmap(90, b,true));
                    }else{
                        tPcallback.onBitmapTaken(BitmapUtils.rotateBitmap(90,b,false));
                    }
                    Log.i(TAG, "camaraPicIv  setImageBitmap...");
                }
            }
            // Preview is restarted even when decoding failed or no callback was set; in that case
            // the caller never gets a result.
            mCamera.startPreview();//拍完照后，如果不想关闭camera，则开启预览

            isPreviewing = true;


        }

    };


    /**
     * 拍照
     */
    public void doTakePicture(TakePictureCallback callback){
        // A request is ignored without any callback when no camera is open or a previous picture
        // is still being handled.
        if(isPreviewing && (mCamera !=null)){
            Log.i(TAG, "doTakePicture...");
            try{
                // Only a JPEG callback is passed, so no shutter or raw data is requested.
                mCamera.takePicture(null, null, mJpegPictureCallback);
                // The callback and camera id are stored after takePicture returns; the JPEG
                // callback arrives later and reads both.
                tPcallback = callback;
                picCameraId = getCameraId();
            }catch (Exception e){
                e.printStackTrace();
                // If takePicture throws, the caller gets null straight away instead of waiting.
                if(callback != null){
                    callback.onBitmapTaken(null);
                }
            }

        }
    }

}
