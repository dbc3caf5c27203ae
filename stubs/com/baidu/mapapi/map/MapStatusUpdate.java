// Stand-in for the Baidu map SDK (not on Maven Central): a pending change of a map's status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    LatLng target;
    float zoom = Float.NaN;
    float zoomBy = 0f;
    int scrollX, scrollY;
    LatLngBounds bounds;

    MapStatusUpdate() {
    }

    /** The status the map has after this update, for a map of the given size. */
    MapStatus applyTo(MapStatus current, int width, int height) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = !Float.isNaN(zoom) ? zoom : current.zoom + zoomBy;
        if (bounds != null) {
            newTarget = bounds.getCenter();
            newZoom = MapStatus.MAX_ZOOM;
            double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            while (newZoom > MapStatus.MIN_ZOOM && (latSpan > Projection.degreesPerPixel(newZoom) * height
                    || lngSpan > Projection.degreesPerPixel(newZoom) * width)) {
                newZoom -= 1f;
            }
        }
        if (scrollX != 0 || scrollY != 0) {
            Projection p = new Projection(new MapStatus(newTarget, newZoom, null), width, height);
            newTarget = p.fromScreenLocation(new android.graphics.Point(width / 2 + scrollX, height / 2 + scrollY));
        }
        return new MapStatus(newTarget, newZoom, null);
    }
}
