/*
 * Tells whether a click comes within 600 ms of the previous check, using one timestamp shared
 * across the process.
 */
package com.valrirel.fangyan.core.util;

/**
 * 防止多次点击
 */
public class NoDoubleClickUtils {
    private static final int SPACE_TIME = 600;
    private static long lastClickTime;

    public static void initLastClickTime() {
        lastClickTime = 0;
    }

    public static synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isDoubleClick = false;
        if (currentTime - lastClickTime < SPACE_TIME) {
            isDoubleClick = true;
        }
        // Updated even for a rejected click, so taps every 500 ms keep being rejected.
        lastClickTime = currentTime;
        return isDoubleClick;
    }
}
