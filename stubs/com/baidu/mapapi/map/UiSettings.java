// Stand-in for the Baidu map SDK (not on Maven Central): which gestures and controls a map allows.
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean overlookingGestures = true;
    boolean rotateGestures = true;
    boolean compass = true;

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
