/*
 * Converts screen pixels into map coordinates through the map's Projection to give a radius and
 * the two corners of the visible area, and opens the video player for a JSON video. Each map
 * helper returns a fixed fallback value when the projection is null.
 */
package com.valrirel.fangyan.core.discovery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;

import com.weldevel.base.utils.DeviceUtils;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.valrirel.fangyan.activity.shooting.NoTaskPlayerActivity;
import com.valrirel.fangyan.core.util.BaiduMapUtil;

public class DiscoverMapUtils {

	/**
	 * 获取当前地图的半径
	 * 
	 * @param projection
	 *            当前地图的Projection
	 * @return 当前地图的半径
	 */
	public static double getRadius(Activity content, Projection projection) {
		// Returned unchanged when projection is null.
		double result = 90.0;// 半径

		int screenWidth = DeviceUtils.getScreenWidthOfDevice(content);

		if (projection != null) {
			// Both points lie on the left screen edge, half a screen width apart vertically. With
			// a 1080-pixel width they are (0, 1080) and (0, 540), and the result is the distance
			// between their coordinates as computed by BaiduMapUtil.getDistance.
			LatLng leftLatLng = projection.fromScreenLocation(new Point(0, screenWidth));
			LatLng centerLatLng = projection.fromScreenLocation(new Point(0, screenWidth / 2));
			result = BaiduMapUtil.getDistance(leftLatLng.latitude, leftLatLng.longitude, centerLatLng.latitude,
					centerLatLng.longitude);
		}

		return result;
	}

	/**
	 * 获取当前地图的左上角经纬度
	 * 
	 * @param projection
	 *            当前地图的Projection
	 * @return 左上角经纬度
	 */
	public static LatLng getLeftTopPosition(Activity content, Projection projection) {
		// When projection is null, coordinate (0, 0) is returned instead of a real position.
		LatLng result = new LatLng(0, 0);

		if (projection != null) {
			result = projection.fromScreenLocation(new Point(0, 0));
		}

		return result;
	}

	/**
	 * 获取当前地图的右下角经纬度
	 * 
	 * @param projection
	 *            当前地图的Projection
	 * @return 右下角经纬度
	 */
	public static LatLng getRightBottomPosition(Activity content, Projection projection) {
		LatLng result = new LatLng(0, 0);

		int screenWidth = DeviceUtils.getScreenWidthOfDevice(content);
		int ScreenHeight = DeviceUtils.getScreenHeightOfDevice(content);
		if (projection != null) {
			// The bottom-right pixel comes from the device screen size given by DeviceUtils, not
			// from the size of the map view.
			result = projection.fromScreenLocation(new Point(screenWidth, ScreenHeight));
		}
		return result;
	}

	/**
	 * Opens the player with the video, given as JSON, in the "video" extra.
	 */
	public static void openVideo(String jsonVideo, Activity activity) {
		Intent intent = new Intent(activity, NoTaskPlayerActivity.class);
		intent.putExtra("video", jsonVideo);
		activity.startActivity(intent);
	}
}
