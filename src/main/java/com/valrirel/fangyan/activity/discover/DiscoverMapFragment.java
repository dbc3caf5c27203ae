/*
 * Map page of the discover section that centres on the user's position and asks
 * DiscoverMapController for data around it. onCreateView builds the view and the controller once,
 * and onViewCreated sets up the map and starts locating once. Location fixes from BackendBridge
 * arrive through locationCallback and are acted on only while autoLocate is true. After that the
 * flag is cleared, so later fixes are ignored until the locate button sets it again. A position
 * picked on another screen can come back through onActivityResult, and onDestroy unregisters the
 * callback and releases the controller.
 */
package com.valrirel.fangyan.activity.discover;

import com.weldevel.base.frame.BaiduMapPageFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.discovery.DiscoverMapController;
import com.valrirel.fangyan.core.discovery.DiscoverMapUtils;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.loc.Location;

public class DiscoverMapFragment extends BaiduMapPageFragment {
	
	
	private Activity activity; 
    private final String tag = DiscoverMapFragment.class.getSimpleName();

    private DiscoverMapController mapController;
    private MapView mapView2;
    private ImageButton locateButton;
    BaiduMap baiduMap;
    private BitmapDescriptor locationIcon;

    /**
     * autoLocate lets the next location fix move the map. needZoomToLocation lets that fix also
     * request data, and it is cleared after one request.
     */
    boolean autoLocate = true;
    boolean needZoomToLocation = true;

    /**
     * Kept across view recreation, so onCreateView returns the same view and builds the controller
     * only once.
     */
    View rootView2;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.e(tag, "onCreateView");
        if(rootView2 == null){
            rootView2 = super.onCreateView(inflater, container, savedInstanceState);
            activity = getActivity();
            mapController = new DiscoverMapController(getActivity(), getMapView());
            mapController.requestNextCategories();
        }
        
        return rootView2;
    }

    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.discover_map_fragment, null);
        
        Log.v(tag, "onCreatePage");

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v(tag, "onViewCreated");

        // baiduMap is set only by initMap, so map setup and the location request happen once per
        // fragment even if the view is created again.
        if(baiduMap == null){
            initMap();
            startLocating();
        }
    }
    
    /**
     * The callback stays registered after a fix arrives, so later fixes still reach
     * onLocationReceived; only stopLocating removes it.
     */
    public void startLocating(){
        BackendBridge.getInstance().addCallback(locationCallback);
        BackendBridge.getInstance().requestLocation();
    }
    
    public void stopLocating(){
        BackendBridge.getInstance().removeCallback(locationCallback);
    }

    /**
     * Turns off overlooking, rotation, the compass, zoom and scale controls, and sets a custom
     * marker for the user's position.
     */
    private void initMap() {
        baiduMap = getBaiduMap();
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        baiduMap.getUiSettings().setCompassEnabled(false);
        
        mapView2 = getMapView();
        mapView2.showZoomControls(false);
        mapView2.showScaleControl(false);
        baiduMap.setMyLocationEnabled(false);

        
        locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location);
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, locationIcon));

        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                Log.e(tag, "mBaiduMap  onMapLoaded  !!!!!!!!!!!!!!! ");
                // The locate button is taken from the controller only once the map has loaded, and
                // its click handler is bound at that point.
                locateButton = mapController.getLocationButton();
                bindLocateButton();
            }
        });
        
    }

    private void bindLocateButton() {
        locateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A press always re-enables the data request. Locating restarts only when
						// an earlier fix has already switched autoLocate off.
						needZoomToLocation = true;
						if(autoLocate == false){
							autoLocate = true;
							startLocating();
						}
					}
        });
    }

	@Override
    public void onResume() {
        super.onResume();
        Log.v(tag, "onResume");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.v(tag, "onHiddenChanged hidden:" + hidden);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(tag, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v(tag, "onDetach");
    }

    @Override
    public String getPageTitle() {
        return "地图";
    }

    @Override
    public int getPageIcon() {
        return R.drawable.menu_item_discover;
    }

    @Override
    public void onIntoPage() {
        Log.v(tag, "onIntoPage");
    }

    @Override
    public void onLeavePage() {
        Log.v(tag, "onLeavePage");
    }

    @Override
    public void onDestroy() {
        // The location callback is removed before the controller is released, so later fixes stop
        // calling into the controller.
        stopLocating();
        if (mapController != null) {
            mapController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts a result for any request code. The "location" extra must be JSON with local, lat
        // and lng fields; a missing extra or a null parse result leaves the map unchanged.
        if(data != null){
            String jsLocation = data.getStringExtra("location");
            Log.e(tag, "onActivityResult jsLocation:" + jsLocation);
            MyLocation location = null;
            if(jsLocation != null){
                location = JacksonUtils.shareJacksonUtils().parseJson2Obj(jsLocation, MyLocation.class);
                if(location != null){
                    Log.e(tag, "onActivityResult location:" + location.lat);
                    BDLocation loc = new BDLocation();
                    loc.setLatitude(location.lat);
                    loc.setLongitude(location.lng);
                    loc.setAddrStr(location.local);
                    mapController.moveToLocation(loc);
                    // Data is requested for the radius of the current visible map area around the
                    // chosen point, with no cap, unlike the location path.
                    mapController.requestData(DiscoverMapUtils.getRadius(getActivity(), baiduMap.getProjection()),  location.lat, location.lng);
                }
            }
        }
    }

    private BackendBridge.LocationCallback locationCallback = new BackendBridge.LocationCallback() {
        @Override
        protected void handleLocationChanged(Location loc) {
            super.handleLocationChanged(loc);
            onLocationReceived(loc);
        }
    };
    
	private void onLocationReceived(Location loc) {
		if (autoLocate) {
			MyLocationData data = new MyLocationData.Builder()
			.accuracy(0)
			.direction(loc.direction)			// 此处设置开发者获取到的方向信息，顺时针0-360
			.latitude(loc.latitude)
					.longitude(loc.longitude).build();

			baiduMap.setMyLocationData(data);
			BDLocation bdLocation = new BDLocation();
			bdLocation.setAddrStr(loc.address);
			bdLocation.setLongitude(loc.longitude);
			bdLocation.setLatitude(loc.latitude);
			bdLocation.setDirection(loc.direction);
			bdLocation.setRadius(loc.radius);
			
			mapController.moveToLocation(bdLocation);
			// Checks and clears the flag in one locked step, so only one fix triggers the data
			// request.
			synchronized(this) {
				if(needZoomToLocation){
					needZoomToLocation = false;
					// A radius above 1000.0 is replaced by 90. A visible radius of 1500 requests
					// 90, while 800 requests 800.
					mapController.requestData(DiscoverMapUtils.getRadius(getActivity(), baiduMap.getProjection()) > 1000.0 ? 90 : DiscoverMapUtils.getRadius(getActivity(), baiduMap.getProjection()), loc.latitude, loc.longitude);
				}
			}
	        Log.d(tag, " receive location : " + loc);
	        mapController.updateLocationMarker();
	        // After one handled fix, further fixes are ignored until the locate button turns this
	        // back on.
	        autoLocate = false;
		}
	}

    /**
     * Shape of the JSON in the "location" result extra: local is the address text, and lat and lng
     * are the coordinates.
     */
    static class MyLocation{
        public String local;
        public double lat;
        public double lng;
    }

}
