/*
 * Runs a Baidu map screen that shows discovery markers. It watches touches and camera changes,
 * decides when the user has zoomed or panned far enough to fetch new data from DiscoverApi, and
 * passes each response to DiscoverMapDataManger, which turns it into marker describers that
 * DiscoverMapViewManager draws on the UI thread. Above zoom 11.5 it asks for individual items
 * within a radius; at or below that it asks for aggregated counts for the visible area. Heavy work
 * runs on ThreadPoolManagerQuick and view changes are posted with runOnUiThread. Category pages
 * are loaded separately, and their names become the label list entries.
 */
package com.valrirel.fangyan.core.discovery;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.ThreadPoolManagerQuick;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.discovery.DiscoverMapDataManger.MapDataDescriber;
import com.valrirel.fangyan.core.mapping.discover.DiscoverCategoryRequestData;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapCategory;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapCategoryResult;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapCountData;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapCountDataResult;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapData;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapDataResult;
import com.valrirel.fangyan.core.mapping.discover.DiscoverRequestData;
import com.valrirel.fangyan.core.util.BaiduMapUtil;
import com.valrirel.fangyan.core.util.ScreenUtils;
import com.valrirel.fangyan.http.DiscoverApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as status source, view source, data sink and marker operator at once: the constructor hands
 * this same instance to the pre-request schedule, the data manager and the view manager, so calls
 * on any of those interfaces come back here.
 */
public class DiscoverMapController implements IDiscoverMapStatus ,
        IDiscoverMapView, IOnDataRequested, IOnMarkerOperation {
    private static String TAG = DiscoverMapController.class.getSimpleName();

    private MapView mapView;
    private BaiduMap baiduMap;
    private Activity activity;

    private DiscoverMapPreRequestSchedule preRequestSchedule;
    private DiscoverMapDataManger dataManager;
    private DiscoverMapViewManager viewManager;
    /**
     * Set to true just before the code moves the camera itself. The next onMapStatusChangeFinish
     * clears it and skips all processing, so only one finish event is swallowed per set.
     */
    boolean ignoreMapStatusChange = false;
    /**
     * Both deltas gain the same zoom change on each finish but are reset separately: zoomDelta
     * once its magnitude exceeds 0.2 (rescale markers), accumulatedZoomDelta once it reaches 0.4
     * (new request). Example: pinches of +0.15 then +0.3 leave both at 0.45 after the second, so
     * that gesture triggers a rescale and a request.
     */
    private float zoomDelta;
    private float accumulatedZoomDelta;
    /**
     * Last camera center, from a user gesture or moveToLocation; moveToLocation compares against
     * it to skip moving to the spot the map already shows.
     */
    private double lastLatitude;

    private double lastLongitude;
    /**
     * Describers shown by the last label filter, so the next label click can remove them; stays
     * null until the first label click finishes.
     */
    private List<MapDataDescriber> selectedDescribers;
    /**
     * Zoom level sent as the scale of item requests. It is refreshed from the live zoom after each
     * non-empty response and reset to defaultZoom by moveToLocation.
     */
    private float scale = 20f;
    private float defaultZoom = 20f;

    /**
     * Screen coordinates of the last touch down and up. isMovedEnough adds each up-minus-down
     * displacement into moveDeltaX and moveDeltaY, which carry over between gestures until a
     * move-triggered request resets them.
     */
    private float downX = 0;
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;
    private float moveDeltaX = 0;
    private float moveDeltaY = 0;

    /**
     * Next category page to fetch; starts at 1 and only advances when a full page of 10 arrives.
     */
    private int pageNo = 1;

    /**
     * Field initializers (handler, dataListener, categoryListener) have already run when this body
     * starts. The listeners registered here are what drive every later request.
     */
    public DiscoverMapController(Activity activity, MapView mapView) {
        this.mapView = mapView;
        baiduMap = this.mapView.getMap();
        this.activity = activity;
        preRequestSchedule = new DiscoverMapPreRequestSchedule(this);
        dataManager = new DiscoverMapDataManger(this);
        viewManager = new DiscoverMapViewManager(this, this,
                activity, mapView, new DMControllerCallBack());
        categories = new ArrayList<DiscoverMapCategory>();

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The describer found for the marker goes to the view manager; returning true
                // reports the click as handled.
                MapDataDescriber describer = dataManager.findDescriberByMarker(marker);
                viewManager.onMarkerClick(describer);
                return true;
            }
        });

        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                // Masking drops the pointer index, so only the first finger's DOWN and the last
                // finger's UP are recorded; extra pointers fall through to default.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        viewManager.onMapTouch(event);
                        Log.d(TAG, "TGtest onTouch ACTION_DOWN  x = " + event.getX() + " y = " + event.getY());
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "TGtest onTouch ACTION_UP  x = " + event.getX() + " y = " + event.getY());
                        upX = event.getX();
                        upY = event.getY();
                        break;

                    default:
                        break;
                }
            }
        });
        // The listener's own fields keep the camera state at the start of each change so the
        // finish callback can compute that change.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            double startLatitude = 0;
            double startLongitude = 0;

            double finishLatitude = 0;
            double finishLongitude = 0;
            float startZoom = 0;

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                startLatitude = mapStatus.target.latitude;
                startLongitude = mapStatus.target.longitude;
                startZoom = mapStatus.zoom;
                Log.d(TAG, "TGtest mBaiduMap  onMapStatusChangeStart" + "  zoom : " + mapStatus.zoom);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // A programmatic move leaves lastLatitude, lastLongitude and both zoom deltas
                // untouched, since the whole branch is skipped.
                if (ignoreMapStatusChange) {
                    ignoreMapStatusChange = false;
                } else {
                    Log.d(TAG, "TGtest mBaiduMap  onMapStatusChangeFinish" + "  zoom : " + mapStatus.zoom);
                    finishLatitude = mapStatus.target.latitude;
                    finishLongitude = mapStatus.target.longitude;

                    lastLatitude = finishLatitude;
                    lastLongitude = finishLongitude;
                    // The zoom change of this one gesture is added to both running totals before
                    // handleMapStatusChanged reads them.
                    zoomDelta += mapStatus.zoom - startZoom;
                    accumulatedZoomDelta += mapStatus.zoom - startZoom;

                    handleMapStatusChanged(mapStatus.zoom,
                            startLatitude, startLongitude, finishLatitude, finishLongitude);

                    // The label list is rebuilt after every user-driven camera change, whether or
                    // not a request was sent.
                    refreshLabelView();
                }
            }
        });

    }

    // ============================= interface ================================


    @Override
    public boolean isLocationVisable(double latitude, double longitude) {
        // True only when the point lies inside the bounds of the current map status.
        LatLng l = new LatLng(latitude, longitude);
        LatLngBounds bounds = baiduMap.getMapStatus().bound;

        if (bounds.contains(l)) {
            return true;
        }

        return false;
    }

    @Override
    public void setMapStateChangeNotFromUser(boolean ignoreMapStatusChange) {
        // Called with true by code that is about to move the camera, so the resulting finish event
        // is not handled as a user gesture.
        this.ignoreMapStatusChange = ignoreMapStatusChange;
    }


    @Override
    public void removeMarker(final Marker marker) {
        if (marker != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    marker.remove();
                }
            });
        }

    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the controller. 0x100 runs the delayed location request from the pending fields; 0x101
     * rebuilds the label list after count markers arrive.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x100:
                    requestDataForLocation(pendingLatitude, pendingLongitude, pendingZoom);
                    break;
                case 0x101: {
                    refreshLabelView();
                }
                break;
            }
        }
    };

    @Override
    public void onLabelItemClick(final Label label) {
        // Runs on a worker: it resets the filter, posts removal of both the default and the
        // previously selected markers, computes the new set, then posts a refresh. The two UI
        // posts run in the order they were posted, so the map is cleared before the new markers
        // appear.
        ThreadPoolManagerQuick.execute(new Runnable() {
            @Override
            public void run() {
                final List<MapDataDescriber> defaultDescribers = dataManager.resetLabelFilter();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewManager.removeMarkers(defaultDescribers);
                        viewManager.removeMarkers(selectedDescribers);
                        viewManager.clearMap();
                    }
                });

                List<MapDataDescriber> labelDescribers = null;
                // A label whose text contains the "all" string resource shows the unfiltered set
                // instead of filtering by label.
                if (label.label.contains(activity.getString(R.string.discover_map_all_lable_video))) {
                    labelDescribers = dataManager.resetLabelFilter();
                } else {
                    labelDescribers = dataManager.filterByLabel(activity, baiduMap.getProjection(), label);
                }

                final List<MapDataDescriber> finalDescribers = labelDescribers;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewManager.refreshMarkers(finalDescribers);
                    }
                });

                // Assigned on the worker after the refresh is posted, so the next click removes
                // exactly this set.
                selectedDescribers = labelDescribers;
            }
        });
    }

    // =========================================== handle view event =======================================

    public static interface DiscoverMapControllerCallback {
        /**
         * Reports a camera position from the view manager so the controller can request data for
         * it.
         */
        void onMapLocationChanged(double latitude, double longitude, float mapZoom);

    }

    /**
     * Written by DMControllerCallBack and read when message 0x100 is handled; only the latest
     * values are kept.
     */
    double pendingLatitude;
    double pendingLongitude;
    float pendingZoom;

    /**
     * Given to the view manager in the constructor. Each call stores the position and queues a
     * request 500 ms later; earlier queued 0x100 messages are not removed, so each fires and reads
     * whatever pending values are current at that time.
     */
    public class DMControllerCallBack implements DiscoverMapControllerCallback {

        @Override
        public void onMapLocationChanged(double latitude, double longitude, float mapZoom) {

            pendingLatitude = latitude;
            pendingLongitude = longitude;
            pendingZoom = mapZoom;
            handler.sendEmptyMessageDelayed(0x100, 500);
        }
    }


    /**
     * Asks the data manager for the describers that fit the current projection when zooming in
     * (true) or out (false), then on the UI thread removes and redraws those same describers.
     */
    public void updateMarkersForScale(final boolean scaleBiger) {
        ThreadPoolManagerQuick.execute(new Runnable() {
            @Override
            public void run() {
                final List<MapDataDescriber> describers = dataManager.getMapDescribers(activity, baiduMap.getProjection(),scaleBiger);
                com.weldevel.base.utils.Log.d(TAG, "mapScale :  scaleBiger = " + scaleBiger + "  describers size : "+describers.size());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewManager.removeMarkers(describers);
                        viewManager.refreshMarkers(describers);
                    }
                });
            }
        });
    }


    /**
     * Data the pre-request schedule fetched for an area around the view is added as preloaded.
     */
    @Override
    public void onDataRequested(List<DiscoverMapData> list) {
        // Marked as preload so existing data is merged, not cleared.
        addMarkers(list, true);
    }

    /**
     * Gate that lets only one add pass run at a time. It is closed under the viewManager lock and
     * reopened only after trimming finishes on a later worker task; a call arriving while it is
     * closed is dropped, not queued.
     */
    private boolean canAddMarkers = true;
    /**
     * Chooses whether addLabelListView builds labels from the loaded categories (item mode) or
     * from an empty category list (count mode).
     */
    private boolean useCategoryLabels = true;
    public void addMarkers(final List<DiscoverMapData> datas, final boolean preLoad) {
        ThreadPoolManagerQuick.execute(new Runnable() {
            @Override
            public void run() {
                // Locking on viewManager makes the gate check-and-close atomic across addMarkers
                // and addCountMarkers, which share the same flag.
                synchronized (viewManager) {
                    Log.d(TAG, "addMarkers : " + datas.size() + " preLoad : " + preLoad);
                    if (!canAddMarkers) {
                        return;
                    } else {
                        canAddMarkers = false;
                    }

                    // An empty list reopens the gate at once, since no trim task will run to do
                    // it.
                    if (datas.size() == 0) {
                        canAddMarkers = true;
                        return;
                    }

                    // Category names must be copied into the data before the data manager builds
                    // describers from it.
                    assignCategoryLabels(datas);
                    useCategoryLabels = true;

                    // A fresh server response replaces everything; preloaded data from the
                    // schedule is merged with what is already shown.
                    if (!preLoad) {
                        dataManager.clearAll();
                    }
                    final List<MapDataDescriber> describers = dataManager.updateMapData(activity, baiduMap.getProjection(), datas);

                    Log.d(TAG, "addMarkers  getUpdateDataDescribers : " + describers.size() + " preLoad : " + preLoad + "  describers : " + describers);

                    final List<Label> labels = dataManager.buildLabels(activity, baiduMap.getMapStatus().bound, categories);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "addMarkers runOnUiThread  getUpdateDataDescribers : " + describers.size()
                                    + " preLoad : " + preLoad + "  describers : " + describers);

                            // The same describers are removed and redrawn, so updated ones replace
                            // their old markers instead of being drawn twice.
                            viewManager.removeMarkers(describers);
                            viewManager.refreshMarkers(describers);
                            viewManager.showLabelList(labels);

                            // Trimming to the current bounds runs off the UI thread, and only then
                            // is the gate reopened for the next add.
                            ThreadPoolManagerQuick.execute(new Runnable() {
                                @Override
                                public void run() {
                                    dataManager.trimToMaxCount(activity, baiduMap.getMapStatus().bound);
                                    canAddMarkers = true;
                                }
                            });
                        }

                    });
                }
            }
        });


    }


    /**
     * Same gated flow as addMarkers for aggregated count data, except that no category names are
     * assigned and the label list is not rebuilt here; dataListener posts message 0x101 for that.
     */
    public void addCountMarkers(final List<DiscoverMapCountData> countDatas, final boolean preLoad) {
        ThreadPoolManagerQuick.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (viewManager) {
                    Log.d(TAG, "addCountMarkers : " + countDatas.size() + " preLoad : " + preLoad);
                    if (!canAddMarkers) {
                        return;
                    } else {
                        canAddMarkers = false;
                    }

                    if (countDatas.size() == 0) {
                        canAddMarkers = true;
                        return;
                    }

                    // Count mode makes later label lists ignore categories.
                    useCategoryLabels = false;

                    if (!preLoad) {
                        dataManager.clearAll();
                    }
                    final List<MapDataDescriber> describers = dataManager.addCountDescribers(activity, baiduMap.getProjection(), countDatas);


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "addCountMarkers runOnUiThread  getUpdateDataDescribers : " + describers.size()
                                    + " preLoad : " + preLoad + "  describers : " + describers);

                            viewManager.removeMarkers(describers);
                            viewManager.refreshMarkers(describers);

                            ThreadPoolManagerQuick.execute(new Runnable() {
                                @Override
                                public void run() {
                                    dataManager.trimToMaxCount(activity, baiduMap.getMapStatus().bound);
                                    canAddMarkers = true;
                                }
                            });
                        }

                    });
                }
            }
        });


    }

    /**
     * Filled page by page by categoryListener and never cleared; initialised in the constructor.
     */
    private List<DiscoverMapCategory> categories;

    /**
     * For each item, copies the name of every category with a matching id into lable_id; if two
     * categories share an id the later one wins, and items with no match keep their existing
     * value. Example: with categories [(3,"food")], an item with category_id 3 gets lable_id
     * "food".
     */
    private void assignCategoryLabels(List<DiscoverMapData> datas) {
        if (datas == null || categories == null) {
            return;
        }

        List<DiscoverMapCategory> categories = this.categories;

        for (DiscoverMapData data : datas) {
            for (DiscoverMapCategory category : categories) {

                if (data.category_id == category.category_id) {
                    data.lable_id = category.category_name;
                }
            }
        }
    }

    /**
     * Returns null when the data manager yields no labels, otherwise the view returned by
     * showLabelList.
     */
    public View addLabelListView() {
        List<Label> labels = null;
        if (useCategoryLabels) {
            labels = dataManager.buildLabels(activity, baiduMap.getMapStatus().bound, categories);
        } else {
            labels = dataManager.buildLabels(activity, baiduMap.getMapStatus().bound, new ArrayList<DiscoverMapCategory>());
        }
        if (labels.size() < 1) {
            return null;
        } else {
            Log.d(TAG, "TGtest mBaiduMap  addLabelListView  labels size : " + labels.size() + "  labels : " + labels);
            return viewManager.showLabelList(labels);
        }
    }
    /**
     * The view manager creates the button; the controller only forwards the call.
     */
    public ImageButton getLocationButton() {
        return viewManager.createLocationButton();
    }

    public void updateLocationMarker() {
        viewManager.updateLocationMarker();
    }

    /**
     * Only the pre-request schedule is stopped here.
     */
    public void release() {
        preRequestSchedule.stop();
    }

    /**
     * Zoom 12 requests items within the radius DiscoverMapUtils derives from the projection; zoom
     * 11 or exactly 11.5 requests counts instead.
     */
    public void requestDataForLocation(double latitude, double longitude, float mapScale) {

        if (mapScale > 11.5f) {
            double radius = DiscoverMapUtils.getRadius(activity, baiduMap.getProjection());
            requestData(radius, latitude, longitude);
        } else {
            requestMapCountData(latitude, longitude, mapScale);
        }

    }

    /**
     * Returns true only when the location differs from the last known center. The camera is then
     * animated to defaultZoom (20), the last center and scale are updated, and the computed radius
     * is used only in the log.
     */
    public boolean moveToLocation(BDLocation location) {

        boolean success = false;
        if (location != null) {
            Log.e(TAG, "mLatitude : " + lastLatitude + "  location.getAltitude() : " + location.getLatitude());
            if (lastLatitude != location.getLatitude() || lastLongitude != location.getLongitude()) {

                // Set before animating so the finish callback caused by the animation is skipped.
                ignoreMapStatusChange = true;
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                        location.getLongitude()), defaultZoom);
                baiduMap.animateMapStatus(update);
                lastLatitude = location.getLatitude();
                lastLongitude = location.getLongitude();
                double radius = BaiduMapUtil.getMetersPerPx(baiduMap.getMapStatus().zoom)
                        * (DeviceUtils.getScreenWidthOfDevice(activity) / 2);
                Log.d(TAG, "requestData from locate " + "radius " + radius + "  latitude : " +
                        location.getLatitude() + "  longitude : " + location.getLongitude());
                scale = defaultZoom;
                success = true;
            }

        }
        return success;
    }

    /**
     * The two rescale checks run first, then at most one request: a large enough zoom wins, and
     * because of else-if, isMovedEnough is not called in that case, so that gesture's pan is not
     * added to the move totals.
     */
    private void handleMapStatusChanged(float zoom,
                                        double startLatitude, double startLongitude, double endLatitude,
                                        double endLongitude) {
        Log.e(TAG, "------------------------------------" + " zoom :" + getMapZoom());

        // Positive delta above 0.2 means zooming in; zoomDelta is reset, so at most one of the two
        // rescale branches fires per call.
        if (Math.abs(zoomDelta) > 0.2 && Float.compare(zoomDelta, 0) == 1 ) {
            zoomDelta = 0;
            updateMarkersForScale(true);
        }

        if (Math.abs(zoomDelta) > 0.2 && Float.compare(zoomDelta, 0) == -1 ) {
            zoomDelta = 0;
            updateMarkersForScale(false);
        }

        // The request uses the live zoom, not the zoom parameter passed in.
        if(isZoomChangedEnough(accumulatedZoomDelta)) {
            Log.d(TAG, "request location on map needRequestDataForZoom " + " lantitude : " + endLatitude + "  longitude : " + endLongitude);
            requestDataForLocation(endLatitude, endLongitude, getMapZoom());
            accumulatedZoomDelta = 0;
        } else if (isMovedEnough(downX, downY, upX, upY)) {
            moveDeltaX = 0;
            moveDeltaY = 0;
            requestDataForLocation(endLatitude, endLongitude, getMapZoom());
        }

    }



    /**
     * Fractions of the map view size a pan must cover: on a 1080x1920 view that is 324 px
     * horizontally or 384 px vertically.
     */
    private float horizontalThreshold = 0.3f;
    private float verticalThreshold = 0.2f;

    private void refreshLabelView() {
        addLabelListView();
    }

    /**
     * Adds this gesture's down-to-up displacement to the running totals and returns true once
     * either total reaches its threshold. Example on a 1080-wide view: pans of 200 px and 150 px
     * to the same side give 350 ≥ 324, so the second pan triggers a request.
     */
    private boolean isMovedEnough(float startX, float startY, float endX, float endY) {
        moveDeltaX += (endX - startX);
        moveDeltaY += (endY - startY);
        float screntWidth = mapView.getWidth();
        float screenHeight = mapView.getHeight();
        float horizontalThreshold = this.horizontalThreshold * screntWidth;
        float verticalThreshold = this.verticalThreshold * screenHeight;
        if (Float.compare(Math.abs(moveDeltaX), horizontalThreshold) >= 0 ||
                Float.compare(Math.abs(moveDeltaY), verticalThreshold) >= 0) {
            return true;
        }
        return false;

    }

    /**
     * True when the zoom change magnitude is at least 0.4, e.g. -0.5 gives true and 0.3 gives
     * false.
     */
    private boolean isZoomChangedEnough(float delta) {
        if (Float.compare(Math.abs(delta), 0.4f) >= 0) {
            return true;
        } else if (Float.compare(Math.abs(delta), 0.4f) < 0) {
            return false;
        } else
            return false;
    }




    //========================================== request data ============================================
    private OnRequestListener dataListener = new OnRequestListener() {
        // Only the first non-empty item response moves the camera to fit its points; later
        // responses leave the camera where it is.
        private  boolean shouldFitBounds = true;
        // Starts as a copy of scale when the controller is built (20) and drops by one on each
        // empty item response; it is used as a zoom level for getMetersPerPx.
        private  float radius = scale;
        @Override
        public void onResponse(String url, int code, Object result, int flag, Request request, Map<String, String> header) {
            Log.e(TAG, "onResponse result : " + result);
            if (result != null && result instanceof DiscoverMapDataResult) {

                DiscoverMapDataResult dmr = (DiscoverMapDataResult) result;
                List<DiscoverMapData> datas = dmr.data;
                Log.e(TAG, "onResponse dmr.data : " + dmr.data);
                if (dmr.ok && datas != null && datas.size() != 0) {

                    if (shouldFitBounds) {
                        fitBoundsToData(datas);
                        shouldFitBounds = false;
                    }
                    // Records the zoom the data is shown at, so the next item request reports it
                    // as its scale.
                    scale = getMapZoom();
                    addMarkers(datas, false);


                } else if (dmr.ok && datas != null && datas.size() == 0) {

                    // Only the step that lands exactly on 3 shows the "not found" toast: starting
                    // from 20, that is the 17th empty response, and later ones (2, 1, …) only log.
                    radius--;
                    if (Float.compare(radius,3) != -1 &&
                            Float.compare(radius,3) != 1) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLabelView();
                                Toast.makeText(activity, R.string.task_tips_not_find_videos,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // The meters-per-pixel at that zoom times half the screen width is only
                        // logged; a missing location is logged as -1.
                        MyLocationData locationData = baiduMap.getLocationData();
                        double radius = BaiduMapUtil.getMetersPerPx(this.radius)
                                * (DeviceUtils.getScreenWidthOfDevice(activity) / 2);
                        Log.d(TAG, "requestData from OnRequestListener radius " + radius + "  latitude : " +
                                (locationData == null ? -1.0 : locationData.latitude) + "  longitude : " + (locationData == null ? -1.0 : locationData.longitude));
                    }

                }
            } else if (result != null && result instanceof DiscoverMapCountDataResult) {

                // Count responses never touch shouldFitBounds or the radius counter, and an empty
                // count list is ignored.
                DiscoverMapCountDataResult dmr = (DiscoverMapCountDataResult) result;
                List<DiscoverMapCountData> datas = dmr.data;
                Log.e(TAG, "onResponse dmr.data : " + dmr.data);
                if (dmr.ok && datas != null && datas.size() != 0) {

                    scale = getMapZoom();
                    addCountMarkers(datas, false);
                    // Asks the handler to rebuild the label list after the count markers are
                    // added.
                    handler.sendEmptyMessage(0x101);

                }
            }
        }
    };


    /**
     * Builds bounds covering every returned point and applies them immediately, without animation.
     */
    private void fitBoundsToData(List<DiscoverMapData> datas) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (DiscoverMapData mapData : datas) {
            builder.include(new LatLng(mapData.latitude, mapData.longitude));
        }
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLngBounds(builder.build());
        if (baiduMap != null && u != null) {
            baiduMap.setMapStatus(u);
        }
    }

    /**
     * Falls back to zoom 1 when there is no map.
     */
    private float getMapZoom() {
        return baiduMap == null ? 1f : baiduMap.getMapStatus().zoom;
    }

    /**
     * Sends the given center and radius with the scale field, which may differ from the live zoom;
     * the result goes to dataListener.
     */
    public void requestData(double radius, double latitude, double longitude) {
        Log.d(TAG, "requestData from DiscoverMapFragment " + "radius " + radius + "  latitude : " + latitude + "  longitude : " + longitude);
        DiscoverRequestData discoverRequestData = new DiscoverRequestData();
        discoverRequestData.latitude = latitude;
        discoverRequestData.longitude = longitude;
        discoverRequestData.scale = scale;
        discoverRequestData.radius = radius;
        DiscoverApi.getInstance(activity).requestMapData(dataListener, discoverRequestData);
    }


    /**
     * Width and height are the distances from the given point to the map positions under the left
     * edge at mid-height and the top edge at mid-width of the device screen. When the point is the
     * map center these are roughly half the visible width and height in meters.
     */
    public void requestMapCountData(double latitude, double longitude, float mapScale) {
        Log.d(TAG, "requestMapCountData from DiscoverMapFragment " + "  latitude : " + latitude + "  longitude : " + longitude);

        Projection pro = mapView.getMap().getProjection();
        LatLng ll = pro.fromScreenLocation(new Point(0, ScreenUtils.getScreenHeight(activity) / 2));
        LatLng ll2 = pro.fromScreenLocation(new Point(ScreenUtils.getScreenWidth(activity) / 2, 0));

        Log.d(TAG, "requestMapCountData from Projection " + "  ll latitude : "
                + ll.latitude + " ll longitude : " + ll.longitude + " ll2 longitude : "
                + ll2.longitude + " ll2 latitude : " + ll2.latitude);

        DiscoverRequestData discoverRequestData = new DiscoverRequestData();
        discoverRequestData.latitude = latitude;
        discoverRequestData.longitude = longitude;
        discoverRequestData.scale = mapScale;
        discoverRequestData.width = (float) (DistanceUtil.getDistance(ll, new LatLng(latitude, longitude)));
        discoverRequestData.height = (float) (DistanceUtil.getDistance(ll2, new LatLng(latitude, longitude)));
        Log.d(TAG, "requestMapCountData from getDistance " + "  width : " + discoverRequestData.width
                + "  height : " + discoverRequestData.height);

        DiscoverApi.getInstance(activity).requestMapCount(dataListener, discoverRequestData);
    }

    /**
     * Fetches page pageNo with size 10; categoryListener keeps asking for further pages while they
     * come back full.
     */
    public void requestNextCategories() {
        requestCategories(pageNo, 10);
    }

    /**
     * Appends each page to categories; the chain stops on a short page, a failed response or a
     * null list.
     */
    private OnRequestListener categoryListener = new OnRequestListener() {
        @Override
        public void onResponse(String url, int code, Object result, int flag, Request request, Map<String, String> header) {
            if (result != null && result instanceof DiscoverMapCategoryResult) {
                DiscoverMapCategoryResult dmr = (DiscoverMapCategoryResult) result;
                List<DiscoverMapCategory> datas = dmr.data;

                if (dmr.ok && datas != null) {
                    categories.addAll(datas);
                    // a full page means more categories may follow
                    if (datas.size() == 10) {
                        pageNo++;
                        requestCategories(pageNo, 10);
                    }
                }
            }
        }
    };

    /**
     * pageno is the page index and pagenum the page size in the request the API sends.
     */
    private void requestCategories(int pageNo, int pageSize) {
        DiscoverCategoryRequestData categoryRequestData = new DiscoverCategoryRequestData();
        categoryRequestData.pageno = pageNo;
        categoryRequestData.pagenum = pageSize;
        DiscoverApi.getInstance(activity).requestCategory(categoryListener, categoryRequestData);
    }



}
