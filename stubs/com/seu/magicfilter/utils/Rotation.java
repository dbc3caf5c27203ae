// Stand-in for the magic filter library (not on Maven Central): a clockwise image rotation.
package com.seu.magicfilter.utils;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** The rotation for 0, 90, 180 or 270 degrees. */
    public static Rotation a(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                return NORMAL;
        }
    }

    int degrees() {
        return ordinal() * 90;
    }
}
