/*
 * Runnable that animates the given fragment's map to a fixed zoom level; it reads baiduMap only
 * when run, so the map must already be set up by then.
 */
package com.valrirel.fangyan.activity.discover;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;

class ZoomRunnable implements Runnable {
	
	final float zoomLevel;
	final DiscoverMapFragment fragment;
	
	ZoomRunnable(DiscoverMapFragment fragment, float zoomLevel){
		this.fragment = fragment;
		this.zoomLevel = zoomLevel;
	}
	
	@Override
	public void run() {
		MapStatusUpdate lastZoom = MapStatusUpdateFactory.zoomTo(zoomLevel);
		fragment.baiduMap.animateMapStatus(lastZoom);
	}
}
