// Stand-in for the magic filter library (not on Maven Central): GL helpers and switches.
package com.seu.magicfilter.utils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.seu.magicfilter.filter.helper.MagicFilterParam;

public class OpenGLUtils {
    private static boolean forceCloseBeauty;
    private static boolean forceClosePbo;

    /** Makes an external (camera) texture; call on the GL thread. */
    public static int a() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return tex[0];
    }

    /** Turns the beauty filter off for good when true. */
    public static void a(boolean forceClose) {
        forceCloseBeauty = forceClose;
    }

    /** Turns pixel-buffer read-back off for good when true. */
    public static void b(boolean forceClose) {
        forceClosePbo = forceClose;
    }

    /** Whether frames are read back through pixel buffers: needs OpenGL ES 3 and not switched off. */
    public static boolean c() {
        return !forceClosePbo && MagicFilterParam.glVersion.startsWith("OpenGL ES 3");
    }
}
