// Stand-in for the magic filter library (not on Maven Central): what the GL context offers.
package com.seu.magicfilter.filter.helper;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

public class MagicFilterParam {
    /** The GL_VERSION string of the context last looked at. */
    public static String glVersion = "";

    /** Reads the context's version; call on the GL thread. */
    public static void a(GL10 gl) {
        String v = gl.glGetString(GLES20.GL_VERSION);
        glVersion = v == null ? "" : v;
    }
}
