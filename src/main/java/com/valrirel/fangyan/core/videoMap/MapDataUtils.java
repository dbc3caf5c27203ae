/*
 * Process-wide singleton that shares map state between callers. The initial location is persisted
 * through SPUtils in the SP_LIVE_MAP store. The last location, last category and last visible
 * range live only in memory. initData must run before setInitLocation, since it creates the store
 * that setInitLocation writes to.
 */
package com.valrirel.fangyan.core.videoMap;

import android.content.Context;

import com.weldevel.base.utils.Log;
import com.baidu.mapapi.model.LatLng;
import com.valrirel.fangyan.act.model.VideoCategoryModel;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.service.loc.Location;

public class MapDataUtils {
    private static final String TAG = "MapDataUtils";


    /**
     * Created on the first getInstance call and never replaced.
     */
    private static MapDataUtils mMapDataUtils;
    private Context mContext;
    private Location mLastLocation;
    private Location mInitLocation;
    private VideoCategoryModel mLastCategory;
    private SPUtils mSpUtils;
    private LatLng mLtop;
    private LatLng mRbottom;


    private MapDataUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Synchronized so two first calls cannot create two instances; only the application context is
     * kept, so the static field holds no activity.
     */
    public synchronized static MapDataUtils getInstance(Context mContext) {
        if (mMapDataUtils == null) {
            mMapDataUtils = new MapDataUtils(mContext.getApplicationContext());
        }
        return mMapDataUtils;
    }

    /**
     * Creates the SPUtils store and loads the saved initial location, if one was stored.
     */
    public void initData() {
        mSpUtils = new SPUtils("SP_LIVE_MAP", mContext);
        String lng = (String) mSpUtils.get("KEY_MAP_LNG", "");
        // An empty saved longitude means nothing was stored, and mInitLocation stays null.
        if (!"".equals(lng)) {
            mInitLocation = new Location();
            mInitLocation.longitude = Double.valueOf((String) mSpUtils.get("KEY_MAP_LNG", "0"));
            mInitLocation.latitude = Double.valueOf((String) mSpUtils.get("KEY_MAP_LAT", "0"));
            // Zoom falls back to 18 when none was saved.
            mInitLocation.zoom = (Float) mSpUtils.get("KEY_MAP_ZOOM", 18.0F);
        }
    }

    public Location getInitLocation() {
        Log.e(TAG, "getInitLocation--------- " + mInitLocation);
        return mInitLocation;
    }

    /**
     * Saves longitude and latitude as strings and zoom as a float, then reloads all three from the
     * store so memory matches what was saved.
     */
    public void setInitLocation(double longitude, double latitude, float zoom) {
        Log.e(TAG, "setInitLocation----  zoom " + zoom + "  lon :" + longitude);
        if (mInitLocation == null) {
            mInitLocation = new Location();
        }
        mSpUtils.put("KEY_MAP_LNG", longitude + "");
        mSpUtils.put("KEY_MAP_LAT", latitude + "");
        mSpUtils.put("KEY_MAP_ZOOM", zoom);
        mInitLocation.longitude = Double.valueOf((String) mSpUtils.get("KEY_MAP_LNG", "0"));
        mInitLocation.latitude = Double.valueOf((String) mSpUtils.get("KEY_MAP_LAT", "0"));
        mInitLocation.zoom = (Float) mSpUtils.get("KEY_MAP_ZOOM", 18.0F);
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    /**
     * Kept only in memory, so it is gone when the process ends; unlike the initial location it
     * also holds the radius.
     */
    public void setLastLocation(double longitude, double latitude, float zoom, float radius) {
        if (mLastLocation == null) {
            mLastLocation = new Location();
        }
        mLastLocation.longitude = longitude;
        mLastLocation.latitude = latitude;
        mLastLocation.zoom = zoom;
        mLastLocation.radius = radius;
    }

    public VideoCategoryModel getLastCategory() {
        return mLastCategory;
    }

    /**
     * The category object is created once and reused; select is set to true only on that first
     * creation.
     */
    public void setLastCategory(String cid, String cname) {
        if (mLastCategory == null) {
            mLastCategory = new VideoCategoryModel();
            mLastCategory.select = true;
        }
        mLastCategory.category_id = cid;
        mLastCategory.category_name = cname;
    }


    public LatLng getLastLtop() {
        return mLtop;
    }

    public LatLng getLastRbottom() {
        return mRbottom;
    }

    /**
     * MapController saves this whenever it measures the visible corners and reuses it when the map
     * has no projection.
     */
    public void setLastRange(LatLng ltop, LatLng rbottom) {
        mLtop = ltop;
        mRbottom = rbottom;

    }

}
