// Stand-in for the magic filter library (not on Maven Central): the stage that takes the camera
// texture. It keeps the texture transform and its frame-buffer size, and draws nothing.
package com.seu.magicfilter.filter.base;

import com.seu.magicfilter.filter.base.gpuimage.GPUImageFilter;

public class MagicCameraInputFilter extends GPUImageFilter {
    private final float[] transform = new float[16];
    private int frameBufferWidth = -1, frameBufferHeight = -1;

    /** Sets the camera texture's transform matrix. */
    public void a(float[] matrix) {
        System.arraycopy(matrix, 0, transform, 0, Math.min(16, matrix.length));
    }

    /** Draws the camera texture into the frame buffer and answers its texture: none here. */
    public int a(int textureId) {
        return NOT_DRAWN;
    }

    /** Sizes the frame buffer. */
    public void a(int width, int height) {
        frameBufferWidth = width;
        frameBufferHeight = height;
    }

    /** Drops the frame buffer. */
    public void a() {
        frameBufferWidth = -1;
        frameBufferHeight = -1;
    }
}
