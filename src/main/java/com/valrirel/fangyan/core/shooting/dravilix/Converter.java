/*
 * Wraps the native frame converter in RecorderJni: create builds it for one camera, convert turns
 * a camera frame into the buffer the encoder takes, and destroy frees it. mCreated records whether
 * a native converter exists. The flip flag passed down is true for the front camera and false for
 * the back one.
 */
package com.valrirel.fangyan.core.shooting.dravilix;

import com.valrirel.fangyan.core.shooting.Params;
import com.valrirel.fangyan.core.shooting.jni.RecorderJni;
import com.valrirel.fangyan.core.util.RecorderUtil;

/**
 * 摄像头数据格式转换
 */
public class Converter {

    private RecorderJni mJni;

    private boolean mCreated;

    public Converter(FYRecorder rec) {
        mJni = RecorderJni.getInstance();
    }

    public boolean isCreated() {
        return mCreated;
    }

    /**
     * 创建
     */
    public boolean create(Params params, int cameraId) {
        // Any existing native converter is destroyed first, so create may be called again, for
        // example on a camera switch. A camera id matching neither camera, or any exception,
        // leaves mCreated false.
        if (mCreated) {
            destroy();
        }

        boolean result = false;

        try {
            if (cameraId == RecorderUtil.getBackCameraId()) {
                result = mJni.createConverter(params.frameWidth, params.frameHeight,
                        RecorderJni.getPreviewFormat(), RecorderJni.getEncodeFormat(params),
                        RecorderJni.getFlip(false));
            }
            else if (cameraId == RecorderUtil.getFrontCameraId()) {
                result = mJni.createConverter(params.frameWidth, params.frameHeight,
                        RecorderJni.getPreviewFormat(), RecorderJni.getEncodeFormat(params),
                        RecorderJni.getFlip(true));
            }
            else {
                result = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            result = false;
        }

        mCreated = result;
        return result;
    }

    /**
     * 销毁
     */
    public boolean destroy() {
        // Returns true when nothing was created. It returns false only if the native call throws,
        // and then mCreated stays true.
        try {
            if (mCreated) {
                mJni.destroyConverter();
                mCreated = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 数据格式转换
     *
     * @param src 输入源数据(来自相机层)
     * @param dst 输出数据(最终给编码器使)
     */
    public boolean convert(byte[] src, byte[] dst) {
        // Returns false without touching dst until create has succeeded, and on any exception.
        try {
            if (mCreated) {
                return mJni.convert(src, dst);
            }
            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

    }
}
