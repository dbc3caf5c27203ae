package com.valrirel.fangyan.heartview;

import android.graphics.Color;

/**
 * Colour helpers for the floating hearts.
 */
public class SwitchColor {

    /**
     * @param hue        0 to 360
     * @param saturation 0 to 1
     * @param value      0 to 1
     * @return the opaque ARGB colour of this HSV triple
     */
    public static int hsvToColor(int hue, float saturation, float value) {
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }
}
