// Stand-in for the Baidu map SDK (not on Maven Central): what to add to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay(BaiduMap map);
}
