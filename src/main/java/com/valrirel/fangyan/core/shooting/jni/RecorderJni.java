/*
 * Acts as the single native muxer bridge for the process. Its static block loads the openh264
 * library, then the ffmpeg and muxer libraries named by RecorderUtil, and then runs the native
 * init. Callers set parameters, start with a callback, push encoded video and audio frames, stop
 * and release. Each of these wrappers turns the native status into a boolean by comparing it with
 * JNI_SUCC. Incoming onMux* reports are relayed to the stored callback, which is dropped after a
 * finish or a non-network error. The class also exposes a lock-guarded pixel format converter, PBO
 * pixel readback, and noise suppression followed by gain control for audio.
 */
package com.valrirel.fangyan.core.shooting.jni;

import android.os.Build;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.config.RecorderConfig;
import com.valrirel.fangyan.core.shooting.Params;
import com.valrirel.fangyan.core.shooting.dravilix.AvcEncoder;
import com.valrirel.fangyan.core.shooting.dravilix.IMuxCallback;
import com.valrirel.fangyan.core.util.RecorderUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecorderJni {

    private static final String TAG = "RecorderJni_JAVA";
    private static final boolean TEST = false;

    static {
        // Libraries are loaded in dependency order before init(), because init is itself native
        // and needs the muxer library to be present.
        System.loadLibrary("openh264");
        String muxerSo = RecorderUtil.getFfmpegSoName();
        Log.v(TAG, "################# load so: " + muxerSo);
        System.loadLibrary(muxerSo);

        muxerSo = RecorderUtil.getMuxerSoName();
        Log.v(TAG, "################# load so: " + muxerSo);
        System.loadLibrary(muxerSo);
        init();
    }

    private static RecorderJni sInstance;

    /**
     * Creates the instance lazily with a check on each side of a lock; the lock object is the TAG
     * string constant.
     */
    public static final RecorderJni getInstance() {
        if (sInstance == null) {
            synchronized (TAG) {
                if (sInstance == null) {
                    sInstance = new RecorderJni();
                }
            }
        }
        return sInstance;
    }

    private RecorderJni() {
    }

    private int mNativeContext = 0;
    private Parameters mParams;
    private IMuxCallback mMuxCallback;

    public final boolean setParameters_(Parameters p) {
        // mParams is stored before the native call, so writeFile can use its saveDir even when the
        // native call fails.
        mParams = p;
        Log.i(TAG, "set params: " + p);
        return setParameters(p) == JNI_SUCC;
    }

    public final boolean start_(IMuxCallback callback) {
        Log.i(TAG, "start: " + this);
        // The callback is stored before the native start, so a report issued during start already
        // finds it.
        mMuxCallback = callback;
        boolean r = start() == JNI_SUCC;
        Log.i(TAG, "start result: " + this + "  " + r);
        return r;
    }

    /**
     * The same start for the screen and camera muxers, whose callback knows start, finish and
     * error only; upload speed and block events are not passed on.
     */
    public final boolean start_(final com.valrirel.fangyan.core.shooting.IMuxCallback callback) {
        return start_(new IMuxCallback() {
            @Override
            public void onMuxStarted(String url) {
                callback.onStarted(url);
            }

            @Override
            public void onMuxFinished(String url) {
                callback.onFinished(url);
            }

            @Override
            public void onMuxError(int err, String msg) {
                callback.onError(err, msg);
            }

            @Override
            public void onMuxUploadSpeed(int speed) {
            }

            @Override
            public void onMuxUploadBlock(String url) {
            }
        });
    }

    public final boolean sendFrameData_(int codecId, int isKeyFrame, byte[] data, long pts, long dts) {
        return sendFrameData(codecId, isKeyFrame, data, pts, dts) == JNI_SUCC;
    }

    public final boolean sendAudioData_(int codecId, int isKeyFrame, byte[] data, long pts, long dts) {
        return sendAudioData(codecId, isKeyFrame, data, pts, dts) == JNI_SUCC;
    }

    public final boolean sendRawFrameData_(byte[] data, int width, long pts, int i) {
        return sendVideoRawFrameData(data, width, pts, 0) == JNI_SUCC;
    }

    public final boolean stop_() {
        Log.i(TAG, "stop: " + this);
        boolean r = stop() == JNI_SUCC;
        Log.i(TAG, "stop result: " + this + "  " + r);
        return r;
    }

    /**
     * Passing false skips the native release and returns true; finalize passes true.
     */
    public final boolean release_(boolean r) {
        Log.i(TAG, "release: " + this);
        return !r || release() == JNI_SUCC;
    }

    public static final int ERR_RTMP_HANDSHAKE = 0;

    public static final int ERR_CLOSE = 1;

    public static final int ERR_RTMP_CLOSE = 2;

    public static final int ERR_WRITEHEADER = 3;

    public static final int ERR_RTMP_UPLOAD = 4;

    public static final int ERR_MEM_ALLOC = 5;

    public static final int ERR_NEW_VIDEOSTREAM = 6;

    public static final int ERR_NEW_AUDIOSTREAM = 7;

    public static final int ERR_WRITE_MP4 = 8;

    public static final int ERR_CREATE_MP4 = 9;

    public static final int ERR_NETWORK_BUSY = 10;

    /**
     * YV12 and YUV420P share the value 0, so native code cannot tell them apart. YUV420SP (25) and
     * NV21 (26) are the two values getPreviewFormat returns.
     */
    public static final int FORMAT_YV12 = 0;
    public static final int FORMAT_YUV420P = 0;
    public static final int FORMAT_YUV420SP = 25;
    public static final int FORMAT_NV21 = 26;
    public static final int FORMAT_YUV420PSP = 101;

    public static final int FLIP_HORIZONT = 4;
    public static final int FLIP_VERTICAL = 8;
    public static final int ROTATE_90 = 1;
    public static final int ROTATE_270 = 2;

    /**
     * The stream wrappers treat only 1 as success. The converter methods use a different rule:
     * createConverter succeeds only on 0, and convert, readPixels and the other helpers succeed on
     * any value of 0 or more.
     */
    private static final int JNI_ERROR = 0;
    private static final int JNI_SUCC = 1;

    /**
     * Serializes createConverter, convert and destroyConverter, so a conversion never overlaps the
     * native converter being rebuilt or destroyed.
     */
    private static final Object LOCK_CONVERTER = new Object();

    private final native static void init();

    private final native int setParameters(Parameters params);

    private final native int start();

    private final native int sendFrameData(int codecId, int isKeyFrame, byte[] data, long pts, long dts);

    private final native int sendAudioData(int codecId, int isKeyFrame, byte[] data, long pts, long dts);

    private final native int sendVideoRawFrameData(byte[] data, int width, long pts, int i);

    private final native int stop();

    private final native int release();

    private native final int CreateFormatConverter(int srcW, int srcH, int fromFormat, int toFormat, int flip);
    private native final void DestroyConverter();
    private native final int PixelformatConvert(byte[] src, byte[] dst);
    private native final int ABGRToI420p(byte[] abgr, byte[] yuv, int w, int h);

    private native final int InitPBO(int w, int h);
    private native final int ReadPixels(int textureId, byte[] data, int w, int h);

    private native final int Nsx_Process(byte[] dataIn, byte[] dataOut, byte[] instIn, byte[] instOut, long freq, int size);

    private native final int Nsx_Process_32(byte[] dataIn, byte[] dataOut, int size, int mode);

    private native final int Agc_Process(byte[] in, byte[] out, int nInMics, int nOutMics, int level);

    public final boolean createConverter(int width, int height, int srcFormat, int dstFormat, int flip) {
        synchronized (LOCK_CONVERTER) {
            boolean r = CreateFormatConverter(width, height, srcFormat, dstFormat, flip) == 0;
            Log.i(TAG, "createConverter: jni=" + this + " w=" + width + " h=" + height + " srcF=" + srcFormat + " dstF=" + dstFormat + " flip=" + flip + " result=" + r);
            return r;
        }
    }

    public final boolean convert(byte[] src, byte[] dst) {
        synchronized (LOCK_CONVERTER) {
            return PixelformatConvert(src, dst) >= 0;
        }
    }

    public final void destroyConverter() {
        synchronized (LOCK_CONVERTER) {
            Log.i(TAG, "destroyConverter: jni=" + this);
            DestroyConverter();
        }
    }

    public final boolean argb2Yuv420p(byte[] abgr, byte[] i420, int width, int height) {
        return ABGRToI420p(abgr, i420, width, height) >= 0;
    }

    public final boolean initPBO(int width, int height) {
        return InitPBO(width, height) >= 0;
    }

    public final boolean readPixels(int textureId, byte[] data, int w, int h) {
        return ReadPixels(textureId, data, w, h) >= 0;
    }

    // Noise suppression followed by gain control; returns the number of stages that succeeded
    public final int audioFrameProcess(byte[] in, byte[] out, int size) {
        // Mode 1 noise suppression reads in and writes out. Gain control then reads out and writes
        // back into in, so when both stages succeed the final samples are in in, not out. If only
        // gain control fails, the method returns 1 and out holds the noise-suppressed data.
        if (Nsx_Process_32(in, out, size, 1) < 0) {
            Log.e(TAG, "Nsx_Process_32 failed");
            return 0;
        }

        if (Agc_Process(out, in, 0, 255, 3) < 0) {
            Log.e(TAG, "Agc_Process failed");
            return 1;
        }

        return 2;
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native muxer when this object is finalized, using the path that always
        // calls the native release.
        release_(true);
    }

    public final static int getPreviewFormat() {
        int f = RecorderConfig.getPreviewColorFormat();

        // A configured 25 or 26 is used as is. Any other value falls through to a choice based on
        // the device model, and a warning is logged unless the value is -1. For example, a
        // configured 17 logs a warning and returns 26 on a model that matches neither check.
        if (f != 25 && f != 26) {
            if (f != -1)
                Log.w(TAG, "preview color format config error: " + f);

            if (Build.MODEL.startsWith("GT-N7") || Build.MODEL.equals("HUAWEI P6 S-U06")) {
                f = 25;
            } else {
                f = 26;
            }
        }

        return f;
    }

    public final static int getEncodeFormat(Params p) {
        return AvcEncoder.getEncodeFormat(p);
    }

    public final static int getFlip(boolean isFrontCamera) {
        // The front camera maps to ROTATE_270 (2) and the back camera to ROTATE_90 (1).
        return isFrontCamera ? ROTATE_270 : ROTATE_90;
    }

    public void onMuxStart(String file) {
        Log.i(TAG, "onMuxStart: url=" + file);
        if (mMuxCallback != null) {
            mMuxCallback.onMuxStarted(file);
        }
    }

    public void onMuxError(int err, String detail) {
        Log.i(TAG, "onMuxError: err=" + err + " detail=" + detail);
        if (mMuxCallback != null) {
            // A network-busy error is reported as an upload block and the callback is kept, so
            // recording reports continue. Any other error is forwarded once, and then the callback
            // is cleared.
            if (err == ERR_NETWORK_BUSY) {
                Log.i(TAG, "onMuxUploadBlock: detail=" + detail);
                mMuxCallback.onMuxUploadBlock(detail);
            } else {
                mMuxCallback.onMuxError(err, detail);
                // After this, every later report is dropped until start_ registers a new callback.
                mMuxCallback = null;
            }
        }
    }

    public void onMuxFinished(String file) {
        Log.i(TAG, "onMuxFinished: url=" + file);
        if (mMuxCallback != null) {
            mMuxCallback.onMuxFinished(file);
            // Clearing the callback means a finish is delivered at most once for each start_.
            mMuxCallback = null;
        }
    }

    public void onMuxUploadSpeed(int uploadSpeed) {
        if (mMuxCallback != null) {
            mMuxCallback.onMuxUploadSpeed(uploadSpeed);
        }
    }

    /**
     * Counters that name dump files frame__0, frame__1, and so on, and likewise for audio. They
     * advance even when the write fails.
     */
    private int fIndex = 0;
    private int aIndex = 0;

    /**
     * Requires setParameters_ to have run first, because it reads mParams.saveDir. Writes the
     * first size bytes of bytes, replacing any earlier content of the file. It always returns
     * true, since I/O errors are only printed.
     */
    public boolean writeFile(boolean bIsImg, int size, byte[] bytes) {
        File dir = new File(mParams.saveDir);
        File f = new File(dir, bIsImg ? "frame__" + fIndex++ : "audio__" + aIndex++);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            fos.write(bytes, 0, size);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fos = null;
            }
        }

        return true;
    }
}
