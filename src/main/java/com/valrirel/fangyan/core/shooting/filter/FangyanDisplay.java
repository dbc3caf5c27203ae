/*
 * Renders Android camera preview frames through OpenGL ES, optionally passing them through a
 * FangyanFilters chain before display. startPreview makes an external texture and SurfaceTexture
 * on the GL thread and attaches the camera to it. Each new camera frame requests a render, and
 * onDrawFrame latches the image and draws it either directly or through the chain. setupCameraInfo
 * must supply sizes, rotation and camera id before onFilterChanged passes sizes on, since it
 * returns early while any size is zero. The texture, SurfaceTexture and filters are touched on the
 * GL thread, reached through queueEvent.
 */
package com.valrirel.fangyan.core.shooting.filter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.shooting.Params;
import com.seu.magicfilter.display.MagicDisplay;
import com.seu.magicfilter.filter.base.MagicCameraInputFilter;
import com.seu.magicfilter.filter.helper.MagicFilterParam;
import com.seu.magicfilter.utils.OpenGLUtils;
import com.seu.magicfilter.utils.Rotation;
import com.seu.magicfilter.utils.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FangyanDisplay extends MagicDisplay {
    private static final String TAG = "FangyanDisplay";
    private static final boolean TEST = false;
    private FangyanFilters mFangyanFilters;

    public FangyanDisplay(Context context, GLSurfaceView glSurfaceView) {
        super(context, glSurfaceView);
        // Field initializers run before this body, so the buffers below are already allocated when
        // they are filled here.
        mGLCubeBuffer.put(TextureRotationUtil.e).position(0);
        mGLTextureBuffer.put(TextureRotationUtil.a).position(0);

        mGLPreviewCubeBuffer.put(TextureRotationUtil.e).position(0);
        mGLPreviewTextureBuffer.put(TextureRotationUtil.a).position(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On the GL thread, after a queued stopPreview; a later startPreview makes a new texture.
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceTexture != null) {
                    mSurfaceTexture.release();
                    mSurfaceTexture = null;
                    GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
                    mTextureId = -1;
                }
            }
        });
    }

    /**
     * Created lazily in startPreview and released in onDestroy; onDrawFrame draws nothing while it
     * is null.
     */
    private SurfaceTexture mSurfaceTexture;
    private SurfaceTexture.OnFrameAvailableListener mFrameListener =
            new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture st) {
            // Frames arrive on another thread, so this only asks the GL view to render and lets
            // onDrawFrame latch the image there.
            mGLSurfaceView.requestRender();
        }
    };

    /**
     * Direct native-order buffers, four bytes per float, sized to the arrays that fill them, as
     * GLES20 vertex arrays need.
     */
    private final FloatBuffer mGLCubeBuffer = ByteBuffer
            .allocateDirect(TextureRotationUtil.e.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer mGLTextureBuffer = ByteBuffer
            .allocateDirect(TextureRotationUtil.a.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    /**
     * The preview pair is handed to FangyanFilters in setPreviewCords; the other pair is used to
     * draw in onDrawFrame.
     */
    private final FloatBuffer mGLPreviewCubeBuffer = ByteBuffer
            .allocateDirect(TextureRotationUtil.e.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer mGLPreviewTextureBuffer = ByteBuffer
            .allocateDirect(TextureRotationUtil.a.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    private final float[] mTransformMatrix = new float[16];

    private int mPreviewWidth = -1;
    private int mPreviewHeight = -1;
    private final MagicCameraInputFilter mCameraInputFilter = new MagicCameraInputFilter();

    /**
     * The same instance goes to FangyanFilters in createFilters, so later setParameters calls
     * reach the filter chain without handing it over again.
     */
    private FrameDiscarder mFrameDiscarder = new FrameDiscarder();

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // createFilters runs last because it calls init and onFilterChanged, which need a live GL
        // context.
        MagicFilterParam.a(gl);

        mCameraInputFilter.init();
        Log.v(TAG, "opengl vendor:  " + gl.glGetString(GLES20.GL_VENDOR));
        Log.v(TAG, "opengl renderer:  " + gl.glGetString(GLES20.GL_RENDERER));
        Log.v(TAG, "opengl version:  " + gl.glGetString(GLES20.GL_VERSION));
        Log.v(TAG, "opengl extensions:  " + gl.glGetString(GLES20.GL_EXTENSIONS));
        createFilters();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // Re-sends every size now that the surface size is known.
        onFilterChanged();
    }

    private long time = 0;
    private int count = 0;
    @Override
    public void onDrawFrame(GL10 gl) {
        // Read once so the null check and the calls below use the same object.
        SurfaceTexture surfaceTexture = mSurfaceTexture;
        if (surfaceTexture == null) {
            return;
        }

        if (TEST) {
            test();
        }

        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // updateTexImage latches the newest camera frame into mTextureId; the transform matrix
        // must be read after it, because it describes that frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(mTransformMatrix);
        mCameraInputFilter.a(mTransformMatrix);
        if (mFilters == null) {
            mCameraInputFilter.onDrawFrame(mTextureId, mGLCubeBuffer, mGLTextureBuffer);
        } else {
            // With a chain present, the camera filter's output texture becomes the input of the
            // chain, which then draws to the screen.
            int textureId = mCameraInputFilter.a(mTextureId);
            mFilters.onDrawFrame(textureId, mGLCubeBuffer, mGLTextureBuffer);
        }
    }

    private void test() {
    }

    public void setFrameDataListener(final FrameDataListener l) {
        // Runs on the GL thread after createFilters; if the chain does not exist yet, the listener
        // is not stored and is dropped.
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mFangyanFilters != null) {
                    mFangyanFilters.setFrameDataListener(l);
                }
            }
        });
    }

    public void setupCameraInfo(final Params p) {
        // Sideways sensors swap width and height, e.g. rotation 90 with a 1280x720 preview gives
        // mPreviewWidth 720 and mPreviewHeight 1280.
        if (p.cameraRotation == 90 || p.cameraRotation == 270) {
            mPreviewWidth = p.previewHeight;
            mPreviewHeight = p.previewWidth;
            mImageWidth = p.frameHeight;
            mImageHeight = p.frameWidth;
        } else {
            mPreviewWidth = p.previewWidth;
            mPreviewHeight = p.previewHeight;
            mImageWidth = p.frameWidth;
            mImageHeight = p.frameHeight;
        }
        // Runs on the calling thread; the filter updates below are queued to the GL thread.
        adjustPosition(p.cameraRotation, p.cameraId);
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mFrameDiscarder.setParameters(p.frameExpectRate, p.frameRate);
                enableBeauty();
                setPreviewCords();
                onFilterChanged();
            }
        });
    }

    public void startPreview(final Camera camera) {
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // After onDestroy releases the texture and sets the id to -1, this makes a new
                // texture and SurfaceTexture; otherwise the existing ones are reused.
                if (mTextureId == -1) {
                    mTextureId = OpenGLUtils.a();
                    mSurfaceTexture = new SurfaceTexture(mTextureId);
                    mSurfaceTexture.setOnFrameAvailableListener(mFrameListener);
                }
                try {
                    camera.setPreviewTexture(mSurfaceTexture);
                    camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void stopPreview(final Camera camera)  {
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Separate try blocks, so stopPreview still runs if detaching the texture throws.
                try {
                    camera.setPreviewTexture(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onFilterChanged() {
        Log.v(TAG, "filter changed:  image size=" + mImageWidth + "x" + mImageHeight);
        Log.v(TAG, "filter changed:  surface size=" + mSurfaceWidth + "x" + mSurfaceHeight);
        Log.v(TAG, "filter changed:  preview size=" + mPreviewWidth + "x" + mPreviewHeight);
        // Skips all updates until image, surface and preview sizes are all non-zero; the next call
        // to this method applies them.
        if (mImageWidth == 0 || mImageHeight == 0 || mSurfaceWidth == 0 || mSurfaceHeight == 0
                || mPreviewWidth == 0 || mPreviewHeight == 0) {
            return;
        }
        mCameraInputFilter.onOutputSizeChanged(mPreviewWidth, mPreviewHeight);
        mCameraInputFilter.onDisplaySizeChanged(mPreviewWidth, mPreviewHeight);
        // The camera filter is set up through a different call depending on whether a chain
        // exists.
        if (mFangyanFilters != null) {
            mCameraInputFilter.a(mPreviewWidth, mPreviewHeight);
            mFangyanFilters.onDisplaySizeChanged(mSurfaceWidth, mSurfaceHeight);
            mFangyanFilters.onImageSizeChanged(mImageWidth, mImageHeight, mPreviewWidth, mPreviewHeight);
        } else {
            mCameraInputFilter.a();
        }
    }

    private void adjustPosition(int cameraRotation, int id) {
        // Camera id 0 passes true as the first flag and other ids pass false; the preview
        // coordinates always use ROTATION_180 with the same flag.
        if (id == 0) {
            float[] textureCords = TextureRotationUtil.a(
                    Rotation.a(cameraRotation), true, true);
            // clear resets position and limit so put writes from index zero; position(0) then
            // rewinds the buffer for GL to read.
            mGLTextureBuffer.clear();
            mGLTextureBuffer.put(textureCords).position(0);
            float[] previewCords = TextureRotationUtil.a(
                    Rotation.ROTATION_180, true, true);
            mGLPreviewTextureBuffer.clear();
            mGLPreviewTextureBuffer.put(previewCords).position(0);
        } else {
            float[] textureCords = TextureRotationUtil.a(
                    Rotation.a(cameraRotation), false, true);
            mGLTextureBuffer.clear();
            mGLTextureBuffer.put(textureCords).position(0);
            float[] previewCords = TextureRotationUtil.a(
                    Rotation.ROTATION_180, false, true);
            mGLPreviewTextureBuffer.clear();
            mGLPreviewTextureBuffer.put(previewCords).position(0);
        }
    }

    private void createFilters() {
        // onSurfaceCreated can run again on a new GL context, so any earlier chain is destroyed
        // before it is replaced.
        if (mFilters != null) {
            mFilters.destroy();
            mFilters = null;
        }
        mFangyanFilters = new FangyanFilters(mContext);
        mFilters = mFangyanFilters;
        // Discarder, beauty and preview buffers are set before init; onFilterChanged then passes
        // the sizes already known, and requestRender draws a first frame.
        mFangyanFilters.setFrameDiscarder(mFrameDiscarder);
        enableBeauty();
        setPreviewCords();
        mFilters.init();
        onFilterChanged();
        mGLSurfaceView.requestRender();
    }

    private void enableBeauty() {
        if (mFangyanFilters != null) {
            mFangyanFilters.enableBeauty(true);
        }
    }

    private void setPreviewCords() {
        if (mFangyanFilters != null) {
            // Does nothing until createFilters has run; setupCameraInfo calls this again after
            // adjustPosition rewrites the preview buffers.
            mFangyanFilters.setPreviewBuffer(mGLPreviewCubeBuffer, mGLPreviewTextureBuffer);
        }
    }
}
