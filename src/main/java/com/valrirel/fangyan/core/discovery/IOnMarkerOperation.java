/*
 * Callback asking the implementer to remove a given map marker.
 */
package com.valrirel.fangyan.core.discovery;

import com.baidu.mapapi.map.Marker;

public interface IOnMarkerOperation {
    void removeMarker(Marker marker);
}
