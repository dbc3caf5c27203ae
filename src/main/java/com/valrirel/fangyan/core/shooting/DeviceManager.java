/*
 * Drives one camera, its filter display and an audio capture loop, and feeds timestamped frames to
 * the Recorder while recording. Video reaches feedVideoFrame through the Camera preview callback,
 * or through onPreviewFrame(Object) once setFrameListener has registered this object with the
 * FangyanDisplay. Audio is read on the shared audio_source thread and passed through
 * feedAudioFrame. Both paths stamp frames from one PTS clock, which startRecord starts and
 * stopRecord stops. configureCamera starts the preview only on an existing display, so
 * setSurfaceView should come before openCamera, and recording needs an open camera.
 */
package com.valrirel.fangyan.core.shooting;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.util.Pools;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.shooting.filter.FangyanDisplay;
import com.valrirel.fangyan.core.shooting.filter.FrameDataListener;
import com.valrirel.fangyan.core.util.RecorderUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class DeviceManager implements Camera.PreviewCallback, FrameDataListener {
    private final static Pools.SynchronizedPool<byte[]> bufferPool = new Pools.SynchronizedPool<>(4);
    /**
     * Holds up to four spare 4096-byte audio buffers and is shared by every instance; the capture
     * loop takes buffers from it and releaseAudioBuffer returns them.
     */
    private final static Pools.SynchronizedPool<byte[]> audioBufferPool = new Pools.SynchronizedPool<>(4);
    /**
     * One process-wide thread, started in the static block and never quit. Every
     * AudioCaptureThread posts its read loop to this looper, so a new loop only begins after the
     * previous one has left its while loop.
     */
    private final static HandlerThread audioSourceThread = new HandlerThread("audio_source");
    @Deprecated
    private final static boolean hasCapability = RecorderUtil.needRecycleCameraBuff();
    /**
     * Static, so it tracks the last camera opened by any instance; closeCamera resets it to -1.
     */
    private static int lastOpenedCameraId = -1;

    static {
        audioSourceThread.start();
    }

    private Recorder recorder;
    private GLSurfaceView surfaceView;
    private Camera camera;
    private Camera.Parameters cameraParameters;
    /**
     * Only logs the focus outcome; no caller learns whether focus succeeded.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Log.v("RecorderDevice", "focus result:" + success + " " + camera);
        }
    };

    // camera id related.
    private int cameraId = -1;
    /**
     * Starts as the constructor's value and is overwritten with the id of each camera that opens,
     * while cameraId stays -1 whenever no camera is open.
     */
    private int requestedCameraId = -1;

    // audio source
    private AudioCaptureThread audioThread;

    // filter display
    private FangyanDisplay display;

    // misc
    private PTS timestamps = new PTS();
    private Params currentParams = null;
    /**
     * True between startRecord and stopRecord; the feed methods drop every frame while it is
     * false, and resumeRecord refuses to run without it.
     */
    private boolean recording;
    private String outputPath = null;
    /**
     * Cleared while a captured JPEG is handled and set again once the preview restarts.
     */
    private boolean previewing = true;
    private int frontCameraId = 0;

    /**
     * took picture callback.
     */
    public interface TakePictureCallback {
        void onPictureReady(Bitmap bm);
    }

    private TakePictureCallback pictureCallback;

    /**
     * Only stores the recorder and the preferred camera id; no camera or display exists until
     * openCamera and setSurfaceView are called.
     */
    public DeviceManager(Recorder recorder, int requestedCameraId) {
        this.recorder = recorder;
        this.requestedCameraId = requestedCameraId;
    }

    /**
     * Passing the current view again does nothing. A new view builds a fresh display, but
     * configureCamera is what starts the camera preview on it. Null destroys the display and drops
     * the reference.
     */
    public void setSurfaceView(GLSurfaceView surfaceView) {
        if (surfaceView != this.surfaceView) {
            this.surfaceView = surfaceView;
            if (surfaceView != null) {
                startDisplay();
            } else {
                stopDisplay();
                display = null;
            }
        }
    }

    /**
     * Returns false only when no camera is open. A failure to start audio is caught inside
     * startCapture and still yields true, leaving a video-only recording.
     */
    public boolean startRecord(Params params) {
        boolean res = true;
        Camera camera = this.camera;
        if (camera == null) {
            Log.w("RecorderDevice", "can't start record, camera is not init.");
            res = false;
        } else {
            // The clock starts before either source is attached, so the first audio and video
            // frames get timestamps measured from this point.
            timestamps.start();
            // Any capture left from an earlier session is stopped, and its AudioRecord released,
            // before a new one is created.
            if (audioThread != null) {
                audioThread.stopCapture();
                audioThread = null;
            }
            audioThread = new AudioCaptureThread(audioSourceThread.getLooper());
            audioThread.startCapture(params);
            // Video frames flow only if a display exists, because setFrameListener hands the
            // listener to the display alone.
            setFrameListener(camera, this, params);
            recording = true;
        }
        return res;
    }

    /**
     * The display stops handing in video before audio stops and before recording is cleared. With
     * no camera open nothing is stopped, and the result is always true.
     */
    public boolean stopRecord() {
        Camera camera = this.camera;
        if (camera == null) {
            Log.d("RecorderDevice", "camera is not open, no need stop record.");
        } else {
            setFrameListener(camera, null, null);
            if (audioThread != null) {
                audioThread.stopCapture();
                audioThread = null;
            }
            recording = false;
            timestamps.stop();
        }
        return true;
    }

    /**
     * Only re-registers the frame listener and leaves audio capture and the clock as they are. It
     * fails unless a camera is open and recording is still true.
     */
    public boolean resumeRecord(Params params) {
        boolean res = false;
        Camera camera = this.camera;
        if (camera == null) {
            Log.w("RecorderDevice", "can't continue record, camera is not init.");
        } else if (!recording) {
            Log.w("RecorderDevice", "state error, current state is not recording.");
        } else {
            setFrameListener(camera, this, params);
            res = true;
        }
        return res;
    }

    /**
     * stopRecord must run before closeCamera, because it does nothing once the camera field is
     * null and would then leave audio capture running.
     */
    public void release() {
        stopRecord();
        closeCamera();
        stopDisplay();
    }

    public int getOpenedCameraId() {
        return cameraId;
    }

    public int getRequestedCameraId() {
        return requestedCameraId;
    }

    /**
     * Reads the cached parameters, so both support checks answer false while no camera is open.
     */
    public boolean isFlashSupported() {
        Camera.Parameters params = cameraParameters;
        return params == null ? false : RecorderUtil.supportFlash(params);
    }

    public boolean isAutoFocusSupported() {
        Camera.Parameters params = cameraParameters;
        return params == null ? false : RecorderUtil.getAutoFocusMode(params) != null;
    }

    /**
     * Changes the cached parameters in place and pushes them to the camera; any exception returns
     * false.
     */
    public boolean setFlash(boolean flash) {
        boolean res = false;
        Camera camera = this.camera;
        Camera.Parameters params = cameraParameters;
        if (camera != null && params != null) {
            try {
                String mode = RecorderUtil.getFlashMode(params, flash);
                params.setFlashMode(mode);
                res = applyCameraParameters(camera, params);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Resets focus rather than aiming at the area. With isInitFocus true, updateFocusArea clears
     * the focus areas and ignores the rectangle, and a new focus run starts after the old one is
     * cancelled.
     */
    public boolean focusOnArea(Rect area) {
        boolean res;
        Camera camera = this.camera;
        Camera.Parameters params = cameraParameters;
        if (camera != null && params != null) {
            try {
                camera.cancelAutoFocus();
                updateFocusArea(true, area, params);
                res = applyCameraParameters(camera, params);
                camera.autoFocus(autoFocusCallback);
            } catch (Throwable e) {
                e.printStackTrace();
                res = false;
            }
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Focuses on one non-empty area and keeps the mode RecorderUtil reports for manual focus; a
     * null or empty area returns false without touching the camera.
     */
    public boolean focusOnAreaKeepMode(Rect area) {
        boolean res = false;
        Camera camera = this.camera;
        Camera.Parameters params = cameraParameters;
        if (camera != null && params != null && area != null && !area.isEmpty()) {
            try {
                camera.cancelAutoFocus();
                updateFocusArea(false, area, params);
                res = applyCameraParameters(camera, params);
                camera.autoFocus(autoFocusCallback);
            } catch (Throwable e) {
                e.printStackTrace();
                res = false;
            }
        }
        return res;
    }

    /**
     * Works like focusOnAreaKeepMode, but also toggles the zoom in the same parameter update.
     */
    public boolean focusOnAreaWithZoom(Rect area) {
        boolean res = false;
        Camera camera = this.camera;
        Camera.Parameters params = cameraParameters;
        if (camera != null && params != null && area != null && !area.isEmpty()) {
            try {
                camera.cancelAutoFocus();
                updateFocusArea(false, area, params);
                updateZoom(params);
                res = applyCameraParameters(camera, params);
                camera.autoFocus(autoFocusCallback);
            } catch (Throwable e) {
                e.printStackTrace();
                res = false;
            }
        }
        return res;
    }

    /**
     * Asking for the camera that is already open returns true without reconfiguring it. Otherwise
     * the current camera is closed first, and any exception while opening or configuring closes
     * the new one and returns false.
     */
    public boolean openCamera(Params params, int cameraId) {
        boolean res = false;
        if (this.cameraId == cameraId) {
            Log.v("RecorderDevice", "camera has opened:" + cameraId);
            res = true;
        } else {
            try {
                closeCamera();
                camera = Camera.open(cameraId);
                cameraParameters = camera.getParameters();
                this.cameraId = cameraId;
                requestedCameraId = cameraId;
                lastOpenedCameraId = cameraId;
                Log.v("RecorderDevice", "open camera:" + cameraId);
                res = configureCamera(params);
            } catch (Throwable e) {
                e.printStackTrace();
                closeCamera();
            }
        }
        return res;
    }

    /**
     * Detaches before releasing, so the display stops its preview and drops the listener while the
     * Camera object is still valid. The result is always true.
     */
    public boolean closeCamera() {
        Camera camera = this.camera;
        if (camera != null) {
            detachCamera();
            camera.release();
            Log.v("RecorderDevice", "close camera:" + cameraId);
            this.camera = null;
            cameraParameters = null;
            cameraId = -1;
            lastOpenedCameraId = -1;
        }
        return true;
    }

    /**
     * fillParams writes the chosen preview size, frame rate, camera id and rotation back into
     * params, so the display receives the values the camera actually uses. The result of applying
     * them is ignored, and true is always returned.
     */
    public boolean configureCamera(Params params) {
        Camera camera = this.camera;
        Camera.Parameters cameraParameters = this.cameraParameters;
        if (camera != null && cameraParameters != null) {
            fillParams(cameraParameters, params);
            applyCameraParameters(camera, cameraParameters);
            if (display != null) {
                display.startPreview(camera);
                display.setupCameraInfo(params);
            }
        }
        return true;
    }

    public boolean detachCamera() {
        Camera camera = this.camera;
        if (camera != null) {
            setFrameListener(camera, null, null);
            if (display != null) {
                display.stopPreview(camera);
            }
        }
        return true;
    }

    /**
     * Needs a non-null surfaceView, since its context builds the display; any previous display is
     * destroyed first.
     */
    public boolean startDisplay() {
        stopDisplay();
        display = new FangyanDisplay(surfaceView.getContext(), surfaceView);
        return true;
    }

    /**
     * Destroys the display but keeps the reference; only setSurfaceView(null) clears it.
     */
    public boolean stopDisplay() {
        if (display != null) {
            display.onDestroy();
        }
        return true;
    }

    /**
     * Returning a buffer that is already pooled makes the pool throw IllegalStateException, which
     * is ignored. When all four slots are full, the buffer is simply not kept.
     */
    public void releaseAudioBuffer(byte[] data) {
        try {
            audioBufferPool.release(data);
        } catch (IllegalStateException ignored) {
        }
    }


    // --------------------- private functions -----------------------------------------------


    private boolean applyCameraParameters(Camera camera, Camera.Parameters parameters) {
        // Callers edit the cached parameters object and pass it here. Whether or not setParameters
        // succeeds, the cache is then replaced, so later edits start from the device's real state.
        try {
            camera.setParameters(parameters);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            // read back the parameters the camera actually uses.
            cameraParameters = camera.getParameters();
        }
    }

    /**
     * Mutates both arguments. params receives the opened camera's id, sensor orientation,
     * best-matching preview size and chosen frame rate. The camera parameters receive the format,
     * size, fps, scene mode and stabilization.
     */
    private void fillParams(Camera.Parameters parameters, Params params) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        params.cameraId = cameraId;
        params.cameraRotation = info.orientation;

        // The requested size is only a target. The helper picks a supported size, which then
        // replaces the width and height in params before the surface is laid out again.
        Point size = RecorderUtil.findBestPreviewSizeValue(parameters, new Point(params.previewWidth, params.previewHeight));
        params.previewWidth = size.x;
        params.previewHeight = size.y;
        if (surfaceView != null) {
            RecorderUtil.relayoutSurface(surfaceView, params);
        }

        parameters.setPreviewFormat(params.frameFormat);
        parameters.setPreviewSize(params.previewWidth, params.previewHeight);

        params.frameRate = RecorderUtil.setBestPreviewFPS(parameters, params.frameRate);
        RecorderUtil.setBestSceneMode(parameters);
        RecorderUtil.setVideoStabilization(parameters);

        // A vendor-specific key is set only for these three device models.
        if ("GT-N7100".equals(Build.MODEL) || "GT-I9308".equals(Build.MODEL) || "GT-I9300".equals(Build.MODEL)) {
            parameters.set("cam_mode", 1);
        }
    }

    /**
     * With isInitFocus true, the focus areas are cleared and the rectangle is unused. Otherwise
     * the rectangle becomes the only area, with weight 1000, the highest Camera.Area allows. Areas
     * are set only when the device reports support for at least one.
     */
    private void updateFocusArea(boolean isInitFocus, Rect area, Camera.Parameters params) {
        if (isInitFocus) {
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(null);
            }
            RecorderUtil.setFocus(params, true, false, false);
        } else {
            ArrayList<Camera.Area> areaList = new ArrayList<>();
            areaList.add(new Camera.Area(area, 1000));
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(areaList);
            }
            RecorderUtil.setFocus(params, false, false, false);
            //再设置一次自动对焦，不然第一次对焦会不正常
            String currentMode = RecorderUtil.getManualFocusMode(params);
            if (currentMode != null) {
                params.setFocusMode(currentMode);
            }
        }
    }

    /**
     * Toggles between no zoom and a quarter of the maximum. Example: a max of 60 gives 15, so a
     * current zoom of 0 becomes 15, and a current zoom of 15 or 40 becomes 0.
     */
    private void updateZoom(Camera.Parameters params) {
        Log.v("RecorderDevice", "zoom supported: " + params.isZoomSupported());
        Log.v("RecorderDevice", "smooth zoom supported: " + params.isSmoothZoomSupported());
        if (params.isZoomSupported()) {
            Log.v("RecorderDevice", "max zoom: " + params.getMaxZoom());
            Log.v("RecorderDevice", "current zoom: " + params.getZoom());

            int maxZoom = params.getMaxZoom();
            int currentZoom = params.getZoom();
            // Integer division: with a max below 4 the quarter is 0, so the zoom always ends at 0.
            int newZoom = currentZoom >= maxZoom / 4 ? 0 : maxZoom / 4;
            Log.v("RecorderDevice", "new current zoom: " + params.getZoom());
            params.setZoom(newZoom);
        }
    }

    /**
     * Only the display receives the listener. The camera and params arguments are not used, and
     * with no display the call has no effect.
     */
    private void setFrameListener(Camera camera, FrameDataListener listener, Params params) {
        if (display != null) {
            display.setFrameDataListener(listener);
        }
    }

    /**
     * PTS.onAudioRead is told about every read, recording or not. A false result makes the capture
     * loop return the buffer to the pool; on true the loop does not return it, leaving that to the
     * recorder.
     */
    boolean feedAudioFrame(byte[] data, int size) {
        PTS.onAudioRead(size);
        boolean success = false;
        if (recording) {
            long pts = timestamps.getTimestamp();
            success = recorder.encodeAudio(data, size, pts, -1);
        }
        return success;
    }

    /**
     * Video frames carry the open camera id in the last argument, where audio passes -1.
     */
    private boolean feedVideoFrame(byte[] data, int size) {
        boolean success = false;
        if (recording) {
            long pts = timestamps.getTimestamp();
            success = recorder.encodeVideo(data, size, pts, cameraId);
        }
        return success;
    }

    private boolean feedVideoBuffer(ByteBuffer data, int size) {
        boolean success = false;
        if (recording) {
            long pts = timestamps.getTimestamp();
            success = recorder.encodeVideoBuffer(data, size, pts, cameraId);
        }
        return success;
    }

    // --------------------- camera frame data listener -----------------------------------------


    Camera.PictureCallback pictureTakenCallback = new Camera.PictureCallback() {

        /** Handles data for jpeg picture */
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // When data arrived, the preview is stopped after decoding. It is restarted at the end
            // in every case, even when data was null or decoding failed.
            Log.i("RecorderDevice", "myJpegCallback:onPictureTaken...");
            Bitmap bitmap = null;
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                DeviceManager.this.camera.stopPreview();
                DeviceManager.this.previewing = false;
            }
            if (bitmap != null && pictureCallback != null) {

                // Both branches rotate by 90 degrees. They differ only in the last flag passed to
                // BitmapUtils, chosen by whether frontCameraId matches the device's front camera.
                if (frontCameraId == RecorderUtil.getFrontCameraId()) {
                    pictureCallback.onPictureReady(BitmapUtils.rotateBitmap(90, bitmap, true));
                } else {
                    pictureCallback.onPictureReady(BitmapUtils.rotateBitmap(90, bitmap, false));
                }

                Log.i("RecorderDevice", "camaraPicIv  setImageBitmap...");
            }

            DeviceManager.this.camera.startPreview();
            DeviceManager.this.previewing = true;
        }
    };

    /**
     * Direct Camera preview path: each non-null frame goes to feedVideoFrame with its full length.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data != null) {
            feedVideoFrame(data, data.length);
        }
    }

    /**
     * Display path: byte arrays and ByteBuffers are fed, with a buffer's capacity used as its
     * size; null or any other type returns false.
     */
    @Override
    public boolean onPreviewFrame(Object data) {
        if (data != null) {
            if (data instanceof byte[]) {
                return feedVideoFrame((byte[]) data, ((byte[]) data).length);
            } else if (data instanceof ByteBuffer) {
                return feedVideoBuffer((ByteBuffer) data, ((ByteBuffer) data).capacity());
            }
        }
        return false;
    }

    // --------------------- audio capture thread ---------------------------------------------------



    final class AudioCaptureThread extends Handler implements Runnable {
        /**
         * Volatile because stopCapture clears it from the caller's thread while run checks it on
         * the audio_source thread to end its loop.
         */
        private volatile boolean capturing;
        private AudioRecord audioRecord;

        public AudioCaptureThread(Looper audioSourceLooper) {
            super(audioSourceLooper);
        }

        /**
         * Does nothing while already capturing. On failure the AudioRecord is released, capturing
         * stays false, and no exception reaches the caller.
         */
        public void startCapture(Params params) {
            if (!capturing) {
                try {
                    audioRecord = createAudioRecord(params);
                    audioRecord.startRecording();
                    capturing = true;
                    // start read and feed to mux.
                    post(this);
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (audioRecord != null) {
                        audioRecord.release();
                        audioRecord = null;
                    }
                }
            }
        }

        /**
         * Removes a run that has not started yet, then releases the recorder; a loop already
         * running stops once it sees capturing false.
         */
        public void stopCapture() {
            if (capturing) {
                removeCallbacksAndMessages(null);
                try {
                    audioRecord.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                audioRecord = null;
                capturing = false;
            }
        }

        @Override
        public void run() {
            // Copied into a local so that stopCapture setting the field to null cannot affect the
            // loop.
            final AudioRecord audioRecord = this.audioRecord;
            if (audioRecord != null) {
                int read;
                byte[] data;
                try {
                    // Every buffer this loop creates is 4096 bytes, so pooled buffers always fit a
                    // full read.
                    final int bufsize = 4096;

                    while (capturing) {
                        data = audioBufferPool.acquire();
                        if (data == null) {
                            data = new byte[bufsize];
                        }
                        read = audioRecord.read(data, 0, bufsize);
                        // A positive count is fed with its real length; when the recorder declines
                        // the frame, the buffer goes back to the pool for a later read.
                        if (read > 0 && !feedAudioFrame(data, read)) {
                            releaseAudioBuffer(data);
                        }
                        Thread.yield();
                    }
                } catch (IllegalStateException e) {
                    // An IllegalStateException ends the loop instead of propagating to the looper
                    // thread.
                    e.printStackTrace();
                }
                Log.i("RecorderDevice", "read audio data finished");
            }
        }

        /**
         * Uses the platform's minimum buffer size for these settings; invalid settings make the
         * AudioRecord constructor throw, which startCapture catches.
         */
        private AudioRecord createAudioRecord(Params params) {
            int minBufferSize = AudioRecord.getMinBufferSize(params.audioSampleRate, params.audioChannel, params.audioFormat);
            return new AudioRecord(params.audioSource, params.audioSampleRate, params.audioChannel, params.audioFormat, minBufferSize);
        }
    }
}
