// Stand-in for the Baidu map cluster utilities (not on Maven Central): something a
// ClusterManager groups by position.
package com.baidu.mapapi.clusterutil.clustering;

import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();

    View getView();

    int getVideoType();
}
