/*
 * Static helpers for map maths: the distance in metres between two coordinates, computed by the
 * Baidu map SDK's DistanceUtil, and a scale factor derived from a map zoom level.
 */
package com.valrirel.fangyan.core.util;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class BaiduMapUtil {
	/**
	 * 两点间距离
	 * 
	 * @return m
	 */
	public static double getDistance(double lat1, double lng1, double lat2,
			double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return DistanceUtil.getDistance(new LatLng(lat1, lng1), new LatLng(
				lat2, lng2));
	}

	/**
	 * 地图级别与距离比
	 */
	public static double getMetersPerPx(float level) {
		// Each level below 18 doubles the result: level 16 gives 2^2 = 4, level 18 gives 1, level
		// 19 gives 0.5.
		return Math.pow(2, 18 - level);
	}

}
