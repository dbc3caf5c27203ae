/*
 * Shows the current location's region as text and reports nearby points of interest to a listener.
 * While the view is attached to a window, it registers a location callback with BackendBridge.
 * Each location change starts a Baidu nearby POI search and then updates the stored Location and
 * the shown text through setLocationInner. requestLocation re-registers that callback and posts a
 * 4000 ms timeout, which shows the invalid-location text if no location has been applied by then.
 * A valid manual setLocation unregisters the callback, so later backend updates no longer replace
 * the manual choice.
 */
package com.valrirel.fangyan.act.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.loc.Location;

import java.util.List;

public class LocationView extends TextView implements OnGetPoiSearchResultListener {
    private final static String TAG = LocationView.class.getSimpleName();
    private PoiSearch mSearcher;
    private PoiSearchCallback mCallback;
    private boolean mRequestLocation = false;
    /**
     * Current location state: setLocationInner updates it in place through updateFrom, and
     * getLocation hands out a new Location built from it.
     */
    private Location mLocation = new Location();
    /**
     * Address of the last backend-supplied location; manual setLocation calls leave it unchanged
     * because they pass needProcess false.
     */
    private String mOrigAddr = "";
    private ILocationCallBack mLocationCallBack ;
    /**
     * For a backend location change, the nearby POI search starts first with the new coordinates
     * and address. The location is then applied with needProcess true, so mOrigAddr records its
     * address.
     */
    private BackendBridge.LocationCallback mLocCallback = new BackendBridge.LocationCallback() {

        @Override
        protected void handleLocationChanged(Location l) {
            super.handleLocationChanged(l);
            searchNearby(l);
            setLocationInner(l, true);
        }
    };


    public LocationView(Context context) {
        super(context);
        init(context);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    public LocationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Seeds the stored address with any text set from the layout before a location arrives.
        mLocation.address = getText().toString();
        // Starts disabled; only a successful POI result in onGetPoiResult enables the view.
        setEnabled(false);


    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Location updates arrive only while the view is attached; onDetachedFromWindow removes
        // the callback again.
        BackendBridge.getInstance().addCallback(mLocCallback);
    }

    public void requestLocation() {
        // Checked by the timeout runnable; setLocationInner clears it whenever any location, or
        // null, is applied.
        mRequestLocation = true;
        // Removing and re-adding makes sure the callback is registered again, even after a manual
        // setLocation has removed it.
        BackendBridge.getInstance().removeCallback(mLocCallback);
        BackendBridge.getInstance().addCallback(mLocCallback);
        // Cancels any pending timeout so that repeated requests restart the 4000 ms window instead
        // of stacking runnables.
        removeCallbacks(mLocCallBack);
        postDelayed(mLocCallBack, 4000);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BackendBridge.getInstance().removeCallback(mLocCallback);
        // The searcher is released here; searchNearby creates a new one on the next search.
        if(mSearcher != null){
            mSearcher.destroy();
            mSearcher = null;
        }
    }
    /**
     * Only a location that passes isValid is applied, and applying it stops backend updates.
     * Invalid input is ignored, so the previous location and the backend callback both stay in
     * place.
     */
    public void setLocation(double latitude, double longitude, String address, String addrStr,String region){
        Log.v(TAG, "manual location changed: " + latitude + " " + longitude + " " + address + " " + addrStr);
        Location l = new Location();
        l.latitude = latitude;
        l.longitude = longitude;
        l.address = address;
        l.addrStr = addrStr;
        l.region=region;
        if (l.isValid()) {
            BackendBridge.getInstance().removeCallback(mLocCallback);
            setLocationInner(l, false);
        }
    }
    public void setLocation(double latitude, double longitude, String address, String addrStr) {
        Log.v(TAG, "manual location changed: " + latitude + " " + longitude + " " + address + " " + addrStr);
        Location l = new Location();
        l.latitude = latitude;
        l.longitude = longitude;
        l.address = address;
        l.addrStr = addrStr;
        // Without a region argument, the address doubles as the region, so the view shows the
        // address text.
        l.region=address;
        if (l.isValid()) {
            BackendBridge.getInstance().removeCallback(mLocCallback);
            setLocationInner(l, false);
        }
    }

    public Location getLocation() {
        return new Location(mLocation);
    }

    public String getOrigAddr() {
        return mOrigAddr;
    }

    public void setPoiSearchCallback(PoiSearchCallback callback) {
        mCallback = callback;
    }

    /**
     * Called for backend updates, manual sets and the timeout, which passes null. A null location
     * or an empty addrStr counts as a failure: it calls locationErr and shows the invalid text.
     * Otherwise it calls locationSuccess and shows the region.
     */
    private void setLocationInner(Location l, boolean needProcess) {
        mRequestLocation = false;
        Log.v(TAG, "set location inner: " + l + " " + needProcess);

        if (l == null || l.addrStr == null || "".equals(l.addrStr)) {
            if (mLocationCallBack != null) {
                mLocationCallBack.locationErr();
            }
            setText(getContext().getString(R.string.location_invalid));
        } else {
            if (mLocationCallBack != null) {
                mLocationCallBack.locationSuccess();
            }
            setText(l.region);
        }
        // Runs on the failure branch too, so a location with an empty addrStr still updates the
        // stored one.
        mLocation.updateFrom(l);
        if (needProcess) {
            mOrigAddr = l.address;
        }
    }


    private void searchNearby(Location l) {
        // The searcher is created lazily on the first search, with this view as its result
        // listener.
        if (mSearcher == null) {
            mSearcher = PoiSearch.newInstance();
            mSearcher.setOnGetPoiSearchResultListener(this);
        }
        PoiNearbySearchOption opt = new PoiNearbySearchOption();
        // Asks for up to 15 POIs per page near the coordinates, matching the address as keyword,
        // sorted nearest first.
        opt.location(new LatLng(l.latitude, l.longitude)).keyword(l.address)
                .sortType(PoiSortType.distance_from_near_to_far).pageCapacity(15);
        try {
            // A rejected request or a thrown exception disables the view.
            if (!mSearcher.searchNearby(opt)) {
                Log.e(TAG, "search nearby poi failed.");
                setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setEnabled(false);
        }
    }
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Null or any error disables the view and reports null. A successful result enables it and
        // passes getAllPoi().
        if (poiResult == null || poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
            setEnabled(false);
            notifyPoiSearchResult(null);
        } else {
            setEnabled(true);
            notifyPoiSearchResult(poiResult.getAllPoi());
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult result) {
    }

    private void notifyPoiSearchResult(List<PoiInfo> list) {
        if (mCallback == null) {
            return;
        }
        mCallback.onGetPoiResult(list);
    }
    public void setLocationCallBack(ILocationCallBack locationCallBack){
        mLocationCallBack = locationCallBack;
    }
    /**
     * Timeout posted by requestLocation. If the flag is still set, no location was applied in
     * time, so it reports failure through setLocationInner(null, false).
     */
    Runnable mLocCallBack = new Runnable() {
        @Override
        public void run() {
            if(mRequestLocation){
                setLocationInner(null,false);
            }
        }
    };
    public static interface PoiSearchCallback {
        public void onGetPoiResult(List<PoiInfo> list);
    }
    public static interface ILocationCallBack {
       public void locationSuccess();
       public void locationErr();
    }
}
