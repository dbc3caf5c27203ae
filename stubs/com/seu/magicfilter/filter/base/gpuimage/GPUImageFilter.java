// Stand-in for the magic filter library (not on Maven Central): a filter stage. It keeps its
// sizes and state but has no shader, so it draws nothing (onDrawFrame answers NOT_DRAWN).
package com.seu.magicfilter.filter.base.gpuimage;

import java.nio.FloatBuffer;

public class GPUImageFilter {
    public static final int NOT_DRAWN = -1;

    protected int mOutputWidth, mOutputHeight;
    protected int mDisplayWidth, mDisplayHeight;
    protected boolean mIsInitialized;

    public GPUImageFilter() {
    }

    public void init() {
        mIsInitialized = true;
    }

    public void destroy() {
        mIsInitialized = false;
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void onDisplaySizeChanged(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    public int onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return NOT_DRAWN;
    }
}
