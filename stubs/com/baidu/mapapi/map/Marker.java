// Stand-in for the Baidu map SDK (not on Maven Central): a point marker kept by a map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng position;
    final BitmapDescriptor icon;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, int zIndex) {
        super(map, zIndex);
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Puts this marker above every other overlay of its map. */
    public void setToTop() {
        zIndex = map.topZIndex() + 1;
    }
}
