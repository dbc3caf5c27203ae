// Stand-in for the magic filter library (not on Maven Central): the renderer behind a camera
// GLSurfaceView (GL ES 2, drawn when asked). Subclasses draw; the filters here draw nothing.
package com.seu.magicfilter.display;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.seu.magicfilter.filter.base.gpuimage.GPUImageFilter;

public abstract class MagicDisplay implements GLSurfaceView.Renderer {
    protected final Context mContext;
    protected final GLSurfaceView mGLSurfaceView;
    protected GPUImageFilter mFilters;
    protected int mTextureId = -1;
    protected int mSurfaceWidth, mSurfaceHeight;
    protected int mImageWidth, mImageHeight;

    public MagicDisplay(Context context, GLSurfaceView glSurfaceView) {
        mContext = context;
        mGLSurfaceView = glSurfaceView;
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void onResume() {
        mGLSurfaceView.onResume();
    }

    public void onPause() {
        mGLSurfaceView.onPause();
    }

    public void onDestroy() {
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mFilters != null) {
                    mFilters.destroy();
                    mFilters = null;
                }
            }
        });
    }

    /** The sizes changed: resize the filters. */
    protected abstract void onFilterChanged();
}
