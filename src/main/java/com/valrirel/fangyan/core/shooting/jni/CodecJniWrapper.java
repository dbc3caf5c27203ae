/*
 * Loads an ffmpeg library and then a transcode library when the class is first used, and forwards
 * transcode, concat, shot-recording and preview requests to native methods. Each instance calls
 * nativeInit when constructed and nativeDeInit in release(), so native work on an instance belongs
 * between those two calls. The Java wrappers log and pass their arguments through unchanged,
 * returning the native status codes without interpreting them. Native code reports back through
 * EventNotifyFromNative, which relays each event to the listener set with setNativeEventListener.
 */
package com.valrirel.fangyan.core.shooting.jni;

import com.weldevel.base.utils.Log;

public class CodecJniWrapper {

    private static final String TAG = "CodecJniWrapper";
    private static final String VERSION_FORMAT = "%d.%d.%d";
    private static final String SO_NAME_CODEC = "transcode";
    private static final String SO_NAME_FFMPEG = "ffmpeg-7neon";
    /**
     * These three event ids are not checked anywhere in Java; EventNotifyFromNative passes
     * whatever id native code sends straight through to the listener.
     */
    private static final int EVENT_TRANSCODE_COMPLETE = 0x501;
    private static final int EVENT_TRANSCODE_ERROR = 0x502;
    private static final int EVENT_TRANSCODE_PROGRESS = 0x503;

    /**
     * Flip codes are plain ints handed to native code through initTask's outFlipType; FLIP_NONE is
     * -1, outside the 0 to 8 range of the other codes.
     */
    public static final int FLIP_ORIGIN = 0;
    public static final int FLIP_LEFT = 1;
    public static final int FLIP_RIGHT = 2;
    /**
     * 水平翻转
     */
    public static final int FLIP_HORIZON = 4;
    /**
     * 垂直翻转
     */
    public static final int FLIP_VERTICAL = 8;
    public static final int FLIP_NONE = -1;

    private long mNativeImageContext = 0;

    private INativeEventListener mNativeEventListener = null;

    static {
        // Runs init once when the class is loaded, so the libraries are present before any native
        // method on this class is called.
        init();
    }

    public static void init() {
        // The ffmpeg library is loaded before the transcode library; keep this order. Calling init
        // again repeats System.loadLibrary, which has no effect for a library the same class
        // loader has already loaded.
        System.loadLibrary(SO_NAME_FFMPEG);
        System.loadLibrary(SO_NAME_CODEC);
    }

    public static String getCodecVer() {
        return nativeGetCodecVer();
    }

    public void setNativeEventListener(INativeEventListener listener) {
        mNativeEventListener = listener;
    }


    // Called from native code
    private void EventNotifyFromNative(int event, int arg1, int arg2) {
        Log.d(TAG, "EventNotifyFromNative eventId: " + event + " info1: " + arg1 + " info2: " + arg2);
        if (null != mNativeEventListener) {
            mNativeEventListener.notifyNativeEvent(event, arg1, arg2);
        }
    }

    public CodecJniWrapper() {
        Log.d(TAG, "CodecJniWrapper this: " + this);

        // Each constructed wrapper sets up its own native state here. release() must be called to
        // undo it, because nothing in this class calls nativeDeInit automatically.
        nativeInit();
    }

    public void release() {
        Log.d(TAG, "release this: " + this);

        nativeDeInit();
    }

    public int createTranscodeTask(String inPath, String outPath, long startTime, long endTime) {
        Log.d(TAG, "createTranscodeTask this: " + this);

        return nativeCreateTranscodeTask(inPath, outPath, startTime, endTime);
    }

    public int initTask(int w, int h, int outFlipType, int sampleRate, double fps) {
        Log.d(TAG, "initTask this: " + this);

        return nativeInitTask(w, h, outFlipType, sampleRate, fps);
    }

    public void destroyTranscodeTask() {
        Log.d(TAG, "destroyTranscodeTask this: " + this);

        nativeDestroyTranscodeTask();
    }

    public int startTranscode() {
        Log.d(TAG, "startTranscode this: " + this);

        return nativeStartTranscode();
    }

    public int stopTranscode() {
        Log.d(TAG, "stopTranscode this: " + this);

        return nativeStopTranscode();
    }

    /**
     * Catches every Throwable, including link errors from the native call, so any failure simply
     * returns false after printing the stack trace.
     */
    public static boolean concatVideo(String inPath1, String inPath2) {
        Log.v(TAG, "begin concat: " + inPath1 + "   " + inPath2);
        boolean result = false;
        try {
            result = nativeCreateConcatTask(inPath1, inPath2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.v(TAG, "end concat: " + result);
        return result;
    }

    /**
     * Public, so callers can also invoke it directly without the exception handling that
     * concatVideo adds.
     */
    public static native boolean nativeCreateConcatTask(String inPath1, String inPath2);

    private static native String nativeGetCodecVer();

    private native void nativeInit();

    private native void nativeDeInit();

    private native int nativeCreateTranscodeTask(String inPath, String outPath, long startTime, long endTime);

    /**
     * 设置视频的宽和高以及翻转类型，音频的采样率
     *
     * @param w
     * @param h
     * @param outFlipType 翻转类型 FLIP_ORIGIN, FLIP_LEFT, FLIP_RIGHT, FLIP_HORIZON,
     *                    FLIP_VERTICAL
     * @param sampleRate
     * @param fps
     */
    private native int nativeInitTask(int w, int h, int outFlipType, int sampleRate, double fps);

    private native void nativeDestroyTranscodeTask();

    private native int nativeStartTranscode();

    private native int nativeStopTranscode();

    public native int nativeCreateShotTranscoderTask(String outPath);

    public native int nativeSetShotInVideo(int samplingRate, int w, int h);

    public native int nativeSetShotInAudio(int samplingRate, int nChannel, int bytesPerSample);

    public native int nativeSetShotOutVideo(int samplingRate, int videoBitRate, float fps,
                                            int w, int h, int outFlip);

    public native int nativeSetShotOutAudio(int bitrate, int samplingRate, int nb_channels);

    public native int nativeDeliverFrame(int index, byte[] pixelData, int stride, int time, long size);

    public native int nativeStartShotTranscode();

    public native int nativeStopShotTranscode();


    public native int nativeTranscodeSwitchAudio(String dstPath, long switchTime);

    public native int nativeTranscodeAddWaterMark(String dstPath, int x, int y);

    public native int nativeAddWaterMark2ShotTask(String path, int x, int y);
    
    public native int nativeTranscodeAddWMTail(String dstPath, int duration, int endTime);

    public native int nativeStartPreview(String path);

    public native int nativeGetPreviewWidth();

    public native int nativeGetPreviewHeight();

    public native int nativeGetPreviewFlipType();

    public native double nativeGetPreviewFrameRate();

    public native double nativeGetPreviewDuration();

    public native void nativeStopPreview();

    public native int nativeSetPreviewImg(double seconds, int imgWidth, int imgHeight);

    public native int nativeGetPreviewImgData(byte[] buff, int dataSize);
}
