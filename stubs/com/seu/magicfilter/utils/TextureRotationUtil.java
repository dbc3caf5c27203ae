// Stand-in for the magic filter library (not on Maven Central): vertex and texture coordinates
// of a full-screen quad (triangle strip: bottom-left, bottom-right, top-left, top-right).
package com.seu.magicfilter.utils;

public class TextureRotationUtil {
    /** Texture coordinates with no rotation (image row 0 at the top). */
    public static final float[] a = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    /** The quad's vertices. */
    public static final float[] e = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    /** Texture coordinates turned by rotation, then mirrored left-right and/or top-bottom. */
    public static float[] a(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        double rad = Math.toRadians(rotation.degrees());
        int cos = (int) Math.round(Math.cos(rad)), sin = (int) Math.round(Math.sin(rad));
        float[] out = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float du = a[i] - 0.5f, dv = a[i + 1] - 0.5f;
            float u = 0.5f + cos * du - sin * dv;
            float v = 0.5f + sin * du + cos * dv;
            out[i] = flipHorizontal ? 1f - u : u;
            out[i + 1] = flipVertical ? 1f - v : v;
        }
        return out;
    }
}
