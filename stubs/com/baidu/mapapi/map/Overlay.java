// Stand-in for the Baidu map SDK (not on Maven Central): something kept on a map until removed.
package com.baidu.mapapi.map;

public abstract class Overlay {
    final BaiduMap map;
    int zIndex;
    boolean removed;

    Overlay(BaiduMap map, int zIndex) {
        this.map = map;
        this.zIndex = zIndex;
    }

    public void remove() {
        map.removeOverlay(this);
        removed = true;
    }
}
