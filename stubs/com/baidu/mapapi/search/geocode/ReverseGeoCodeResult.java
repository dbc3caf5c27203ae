// Stand-in for the Baidu search SDK (not on Maven Central): a point-to-address answer.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    LatLng location;
    String address;

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    /** No business circles are known. */
    public String getBusinessCircle() {
        return "";
    }

    @Override
    public String toString() {
        return super.toString() + " " + address + " @ " + location;
    }
}
