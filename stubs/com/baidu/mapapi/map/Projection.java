// Stand-in for the Baidu map SDK (not on Maven Central): converts between screen pixels and
// coordinates for a map status and view size (a flat projection, 256 px per 360 degrees at zoom 0).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    public LatLng fromScreenLocation(Point point) {
        double dpp = degreesPerPixel(status.zoom);
        return new LatLng(status.target.latitude - (point.y - height / 2.0) * dpp,
                status.target.longitude + (point.x - width / 2.0) * dpp);
    }

    public Point toScreenLocation(LatLng latLng) {
        double dpp = degreesPerPixel(status.zoom);
        return new Point((int) Math.round(width / 2.0 + (latLng.longitude - status.target.longitude) / dpp),
                (int) Math.round(height / 2.0 - (latLng.latitude - status.target.latitude) / dpp));
    }
}
