package com.valrirel.fangyan.core.shooting.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.support.v4.util.Pools;

import com.seu.magicfilter.filter.base.gpuimage.GPUImageFilter;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * The filter chain behind the camera preview: it draws the camera texture to the screen with the
 * preview coordinates, and reads each kept frame back (RGBA, image size) for the encoder. The
 * frame discarder decides which frames are kept. Read-back buffers come from a small pool, and
 * the encoder gives them back with releaseBuffer / recycleFrame once written.
 */
public class FangyanFilters extends GPUImageFilter {

    private static final Pools.SynchronizedPool<ByteBuffer> FRAME_POOL = new Pools.SynchronizedPool<>(4);

    
    private FrameDataListener frameListener;
    private FrameDiscarder frameDiscarder;
    private boolean beauty;
    private FloatBuffer previewCubeBuffer;
    private FloatBuffer previewTextureBuffer;
    private int imageWidth;
    private int imageHeight;

    public FangyanFilters(Context context) {
        super();

    }

    public void setFrameDataListener(FrameDataListener l) {
        frameListener = l;
    }

    public void setFrameDiscarder(FrameDiscarder discarder) {
        frameDiscarder = discarder;
    }

    public void enableBeauty(boolean enable) {
        beauty = enable;
    }

    public void setPreviewBuffer(FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        previewCubeBuffer = cubeBuffer;
        previewTextureBuffer = textureBuffer;
    }

    public void onImageSizeChanged(int imageWidth, int imageHeight, int previewWidth, int previewHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        onOutputSizeChanged(previewWidth, previewHeight);
    }

    @Override
    public int onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        int ret = super.onDrawFrame(textureId,
                previewCubeBuffer != null ? previewCubeBuffer : cubeBuffer,
                previewTextureBuffer != null ? previewTextureBuffer : textureBuffer);
        FrameDataListener l = frameListener;
        if (l != null && imageWidth > 0 && imageHeight > 0
                && (frameDiscarder == null || !frameDiscarder.discard())) {
            ByteBuffer frame = obtainBuffer(imageWidth * imageHeight * 4);
            frame.clear();
            GLES20.glReadPixels(0, 0, imageWidth, imageHeight, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, frame);
            // The listener keeps the buffer only when it takes the frame.
            if (!l.onPreviewFrame(frame)) {
                releaseBuffer(frame);
            }
        }
        return ret;
    }

    private static ByteBuffer obtainBuffer(int size) {
        ByteBuffer b = FRAME_POOL.acquire();
        if (b == null || b.capacity() != size) {
            // Heap buffers, so that the encoder can take their backing array.
            b = ByteBuffer.allocate(size);
        }
        return b;
    }

    /**
     * A buffer already in the pool, or one more than the pool holds, is just dropped.
     */
    public static void releaseBuffer(ByteBuffer buffer) {
        if (buffer == null) {
            return;
        }
        try {
            FRAME_POOL.release(buffer);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Frames read back are ByteBuffers; a byte[] frame is the array of one of them.
     */
    public static void releaseBuffer(byte[] data) {
        if (data != null) {
            releaseBuffer(ByteBuffer.wrap(data));
        }
    }

    public static void recycleFrame(ByteBuffer buffer) {
        releaseBuffer(buffer);
    }

    public static void recycleFrame(byte[] data) {
        releaseBuffer(data);
    }
}
