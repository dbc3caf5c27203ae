/*
 * Drives a Baidu map of videos: it centers the map on a known or fresh location, requests videos
 * for the visible area, draws them and routes clicks on the map and its controls. A camera move
 * that stays still for a second, a category pick, a location fix and a resume in the live category
 * all funnel into handleCategoryRequest. That method picks a live-video list, a plain video list
 * above zoom 12, or per-area counts at zoom 12 or below. Every response first clears both kinds of
 * marker through clearMap, then adds clustered LiveMarkerItems or VideoMarkerOverlays. Screen
 * state reaches the activity as WHAT_CHANGE_TYPE messages on the handler it passes in.
 */
package com.valrirel.fangyan.core.videoMap;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.VideoMapActivity;
import com.valrirel.fangyan.act.dialog.MapVideoDialog;
import com.valrirel.fangyan.act.model.map.MapVideoModel;
import com.valrirel.fangyan.act.model.map.MapVideoResult;
import com.valrirel.fangyan.act.model.map.VideoCountModel;
import com.valrirel.fangyan.act.model.map.VideoCountResult;
import com.valrirel.fangyan.act.view.MapCategoryPopupWindow;
import com.valrirel.fangyan.core.discovery.DiscoverMapUtils;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.loc.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Title: MapController
 * Description: 直播中相关的地图
 */
public class MapController implements View.OnClickListener,
        ClusterManager.OnClusterClickListener<LiveMarkerItem>,
        ClusterManager.OnClusterItemClickListener<LiveMarkerItem>,
        BaiduMap.OnMarkerClickListener {


    /**
     * Message code for a settled camera move; with the delay below, a request is sent only after
     * the map has stayed still for 1000 ms.
     */
    private static final int WHAT_CHANGE_MAP = 1;
    private static final int DELAY_CHANGE_MAP = 1000;
    private Activity mActivity;
    private BaiduMap mBaiduMap;
    /**
     * While true, setMyLocation recenters the map on the next fix; myMapLocation clears it and the
     * locate button sets it again.
     */
    private boolean mNeedInitMyPosition = true;
    /**
     * Passed as the type of live-video requests: it starts at 1 and is set to 0 by a stored last
     * location, by each settled map move and by each video request; nothing in this class sets it
     * back to 1.
     */
    public int mLoc_type = 1;

    private MapCategoryPopupWindow mCategoryList;
    /**
     * Both are read once in initData; mIniLoc also places the own-location marker when the map is
     * centered on a location that is not a real fix.
     */
    private Location mIniLoc;
    private Location mLastLoc;
    private ImageView mImgLocAllow;
    /**
     * Count markers now on the map, kept so clearMap can remove each of them before a new response
     * is drawn.
     */
    private List<VideoMarkerOverlay> mVideoMarkrs = new ArrayList<>();

    private View mLocContainer;
    private ClusterManager<LiveMarkerItem> mClusterManager;
    /**
     * Handler supplied by the activity; loading, searching, empty and success states are all sent
     * to it.
     */
    private Handler mapHandler;

    /**
     * Lets the caller supply view lookup, so the controller finds its title bar and location
     * controls without holding a view tree.
     */
    public interface IStub {
        public View findViewById(int id);
    }

    /**
     * The cluster manager and its listeners are set up before initData, which may already start a
     * request whose response fills that manager.
     */
    public MapController(Activity activity, IStub stub, BaiduMap baiduMap, Handler handler) {
        mActivity = activity;
        mBaiduMap = baiduMap;
        mapHandler = handler;
        mCategoryList = new MapCategoryPopupWindow(mActivity);

        mClusterManager = new ClusterManager<>(mActivity, mBaiduMap);
        mClusterManager.setOnClusterItemClickListener(MapController.this);
        mClusterManager.setOnClusterClickListener(MapController.this);

        mBaiduMap.setOnMarkerClickListener(MapController.this);

        initView(stub);
        initData();
    }

    private void initView(IStub stub) {
        setMapStatusChangeListener();

        ((TextView) stub.findViewById(R.id.common_title_text)).setText("地图");
        stub.findViewById(R.id.common_title_back).setOnClickListener(this);
        stub.findViewById(R.id.ib_loc).setOnClickListener(MapController.this);

        mLocContainer = stub.findViewById(R.id.ll_loc_container);
        mLocContainer.setOnClickListener(MapController.this);
        mImgLocAllow = (ImageView) stub.findViewById(R.id.img_loc_message);
        // Closing the category list by any means restores the closed-arrow icon that opening the
        // list replaced.
        mCategoryList.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImgLocAllow.setImageResource(R.drawable.map_category_close);
            }
        });
        // Picking a category reloads videos for the current map center and visible radius.
        mCategoryList.setOnItemClickListener(new MapCategoryPopupWindow.OnItemClickListener() {
            @Override
            public void itemClickListener() {
                refreshMapData();
            }
        });
    }

    /**
     * The in-memory last location wins over the stored initial one and sets mLoc_type to 0. With
     * neither, nothing is centered and mNeedInitMyPosition stays true, so the first fix centers
     * the map.
     */
    private void initData() {
        mLastLoc = MapDataUtils.getInstance(mActivity).getLastLocation();
        mIniLoc = MapDataUtils.getInstance(mActivity).getInitLocation();
        if (mLastLoc != null) {
            mLoc_type = 0;
            myMapLocation(mLastLoc, false);
        } else if (mIniLoc != null) {
            myMapLocation(mIniLoc, true);
        }

        // The loading state is posted whether or not a location was found.
        mapHandler.sendMessage(mapHandler.obtainMessage(VideoMapActivity.WHAT_CHANGE_TYPE, VideoMapActivity.SHOW_TYPE_LOADING, 0));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_loc:
                // Re-arms setMyLocation so the fix this request produces recenters the map.
                mNeedInitMyPosition = true;
                BackendBridge.getInstance().requestLocation();
                mapHandler.sendMessage(mapHandler.obtainMessage(VideoMapActivity.WHAT_CHANGE_TYPE, VideoMapActivity.SHOW_TYPE_LOADING, 0));
                break;
            case R.id.ll_loc_container:
                mCategoryList.showAsDropDown(mLocContainer, 0, 0);
                mImgLocAllow.setImageResource(R.drawable.map_category_open);
                break;
            case R.id.common_title_back:
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only while a recenter is pending; it then also stores the fix as the initial location,
     * which needs MapDataUtils.initData to have run first.
     */
    public void setMyLocation(Location mLocation) {
        if (mNeedInitMyPosition) {
            myMapLocation(mLocation, true);
            MapDataUtils.getInstance(mActivity).setInitLocation(mLocation.longitude, mLocation.latitude, mLocation.zoom);
        }
    }

    /**
     * Sets the location dot, animates the camera to the location at its zoom, redraws the
     * own-location marker and requests videos using the location's radius. It clears
     * mNeedInitMyPosition first, so later fixes do not move the camera.
     */
    public synchronized void myMapLocation(Location mLocation, boolean isRealLocation) {
        mNeedInitMyPosition = false;
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(mLocation.radius) //获取精度信息
                .direction(0)  //获取方向信息
                .latitude(mLocation.latitude)
                .longitude(mLocation.longitude)
                .build();
        mBaiduMap.setMyLocationData(locData);
        LatLng userLocation = new LatLng(mLocation.latitude, mLocation.longitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(userLocation).zoom(mLocation.zoom);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // A real fix puts the marker on itself; a remembered location puts it on the stored
        // initial location instead, and with no initial location no marker is drawn.
        if (isRealLocation) {
            showMyLocMarkerOverlay(mBaiduMap, mLocation);
        } else if (mIniLoc != null) {
            showMyLocMarkerOverlay(mBaiduMap, mIniLoc);
        }
        // No status is passed, so clearMap later hands null to the cluster manager's redraw.
        handleCategoryRequest(mLocation.latitude, mLocation.longitude, mLocation.radius, null);
    }

    private void showMyLocMarkerOverlay(BaiduMap mBaiduMap, Location mLocation) {
        // clear removes every overlay on the map, including markers already drawn for videos,
        // before the own-location marker is added.
        mBaiduMap.clear();
        LatLng latLng = new LatLng(mLocation.latitude, mLocation.longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.map_me_loc);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(latLng)
                .icon(bitmap)
                .zIndex(100);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    public void setMapStatusChangeListener() {
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // A new gesture cancels the request pending from the previous stop, so a run of
                // quick moves ends in one request.
                mHandler.removeMessages(WHAT_CHANGE_MAP);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Each settled move switches live requests to type 0 and schedules a request
                // carrying this status after DELAY_CHANGE_MAP.
                mLoc_type = 0;
                mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_CHANGE_MAP, mapStatus), DELAY_CHANGE_MAP);
            }
        });
    }


    /**
     * Created without a Looper argument, so it runs on the thread that created the controller; the
     * null check skips the request after onDestroy has released the map.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_CHANGE_MAP:
                    MapStatus status = (MapStatus) msg.obj;
                    if (mBaiduMap != null) {
                        // The search is centered on the settled camera target, with a radius taken
                        // from the current projection.
                        handleCategoryRequest(status.target.latitude, status.target.longitude, DiscoverMapUtils.getRadius(mActivity, mBaiduMap.getProjection()), status);
                    }
                    break;
            }
        }
    };

    /**
     * Category id "1", compared ignoring case, marks the live category here and in
     * handleCategoryRequest.
     */
    public boolean isLive() {
        return mCategoryList.getLastCategory().category_id.equalsIgnoreCase("1");
    }

    /**
     * Only the live category is reloaded on resume; for others nothing is requested.
     */
    public void resumeRefresh() {
        if (mCategoryList.getLastCategory().category_id.equalsIgnoreCase("1")) {
            refreshMapData();
        }
    }

    /**
     * Uses the current camera target and visible radius with no status.
     */
    private void refreshMapData() {
        handleCategoryRequest(mBaiduMap.getMapStatus().target.latitude, mBaiduMap.getMapStatus().target.longitude,
                DiscoverMapUtils.getRadius(mActivity, mBaiduMap.getProjection()), null);
    }

    /**
     * Posts the searching state, then picks the request from the last category and the current
     * zoom; status is passed through only so clearMap can redraw clusters at it.
     */
    private void handleCategoryRequest(double lat, double lon, double radius, MapStatus status) {
        // The search radius is widened by 10%, e.g. 2000 gives 2200.
        double mRadius = radius + radius * 0.1;
        mapHandler.sendMessage(mapHandler.obtainMessage(VideoMapActivity.WHAT_CHANGE_TYPE, VideoMapActivity.SHOW_TYPE_SEARCH, 0));
        if (mCategoryList.getLastCategory().category_id.equalsIgnoreCase("1")) {
            requestCategoryVideo(lat, lon, mRadius, status, mLoc_type, "1", true);
        } else {
            // Zoom 12 itself falls to the count branch: zoom 12.5 lists videos, zoom 12 asks for
            // counts.
            if (mBaiduMap.getMapStatus().zoom > 12) {
                requestCategoryVideo(lat, lon, mRadius, status, 0, mCategoryList.getLastCategory().category_id, false);
            } else {
                LatLng ltop, rbottom;
                // Without a projection the last saved corners are reused; otherwise the visible
                // corners are measured and saved for that case.
                if (mBaiduMap.getProjection() == null) {
                    ltop = MapDataUtils.getInstance(mActivity).getLastLtop();
                    rbottom = MapDataUtils.getInstance(mActivity).getLastRbottom();
                } else {
                    ltop = DiscoverMapUtils.getLeftTopPosition(mActivity, mBaiduMap.getProjection());
                    rbottom = DiscoverMapUtils.getRightBottomPosition(mActivity, mBaiduMap.getProjection());
                    MapDataUtils.getInstance(mActivity).setLastRange(ltop, rbottom);
                }
                // The count request gets 44 dp converted to pixels as its radius value, plus the
                // current zoom.
                requestCategoryCount(ltop, rbottom, DeviceUtils.dp2px(mActivity, 44), mCategoryList.getLastCategory().category_id, status);
            }
        }
    }


    /**
     * A missing, wrong-typed or empty reply leaves the map cleared and posts the empty state; a
     * non-empty one is drawn by addVideoMarker.
     */
    private void requestCategoryVideo(final double lat, final double lon, double mRadius, final MapStatus mapStatus,
                                      int type, String category, boolean isLive) {
        // The type argument was read before this reset, so only the first live request after
        // construction can carry type 1.
        mLoc_type = 0;
        VideoApi.getMapVideos(new OnRequestListener() {
            @Override
            public synchronized void onResponse(String error, int errorCode, Object obj, int what, RequestParams requestParams, Map<String, String> headers) {
                // Old markers are cleared before the reply is checked, so a failed or empty reply
                // leaves an empty map rather than stale markers.
                clearMap(mapStatus);
                if (obj == null || !(obj instanceof MapVideoResult)) {
                    mapHandler.sendMessage(mapHandler.obtainMessage(VideoMapActivity.WHAT_CHANGE_TYPE, VideoMapActivity.SHOW_TYPE_SEARCH_EMPTY, 0));
                    return;
                }
                MapVideoResult result = (MapVideoResult) obj;
                if (result.data == null || result.data.size() == 0) {
                    mapHandler.sendMessage(mapHandler.obtainMessage(VideoMapActivity.WHAT_CHANGE_TYPE, VideoMapActivity.SHOW_TYPE_SEARCH_EMPTY, 0));
                    return;
                }
                addVideoMarker(lat, lon, mapStatus, 0, result);
            }
        }, mActivity, lat, lon, mRadius, type, category, isLive);
    }


    /**
     * Same flow as requestCategoryVideo, but the reply holds VideoCountModel entries, each drawn
     * as a VideoMarkerOverlay.
     */
    private void requestCategoryCount(LatLng ltop, LatLng rbottom, float radius, String category, final MapStatus mapStatus) {
        VideoApi.getMapVideoCount(new OnRequestListener() {
            @Override
            public synchronized void onResponse(String error, int errorCode, Object obj, int what, RequestParams requestParams, Map<String, String> headers) {
                clearMap(mapStatus);
                if (obj == null || !(obj instanceof VideoCountResult)) {
                    mapHandler.sendMessage(mapHandler.obtainMessage(VideoMapActivity.WHAT_CHANGE_TYPE, VideoMapActivity.SHOW_TYPE_SEARCH_EMPTY, 0));
                    return;
                }
                VideoCountResult result = (VideoCountResult) obj;
                if (result.data == null || result.data.size() == 0) {
                    mapHandler.sendMessage(mapHandler.obtainMessage(VideoMapActivity.WHAT_CHANGE_TYPE, VideoMapActivity.SHOW_TYPE_SEARCH_EMPTY, 0));
                    return;
                }
                addVideoMarker(result);

            }
        }, mActivity, ltop.longitude, ltop.latitude, rbottom.longitude, rbottom.latitude, mBaiduMap.getMapStatus().zoom, radius, category);
    }


    /**
     * Posts success with the number of videos, then creates a LiveMarkerItem per video; each item
     * joins the cluster manager later, once its image load ends.
     */
    private void addVideoMarker(final double lat, final double lon, MapStatus status, int type, MapVideoResult result) {
        // Holds the monitor each LiveMarkerItem takes when its image arrives.
        synchronized (mClusterManager) {
            if (mBaiduMap != null) {
                // The count travels as a string in the message's obj field.
                mapHandler.sendMessage(mapHandler.obtainMessage(VideoMapActivity.WHAT_CHANGE_TYPE, VideoMapActivity.SHOW_TYPE_SEARCH_SUC, 0, "" + result.data.size()));
                for (MapVideoModel video : result.data) {
                    LiveMarkerItem itemParent = new LiveMarkerItem(mActivity);
                    itemParent.addOverlay(video, mClusterManager, status);
                }
                if (type == 1) {
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy((float) getDistance(lon, result.data.get(0).longitude, lat, result.data.get(0).latitude) * 10) //获取精度信息
                            .direction(0)  //获取方向信息
                            .latitude(lat)
                            .longitude(lon)
                            .build();
                    mBaiduMap.setMyLocationData(locData);
                    LatLng userLocation = new LatLng(lat, lon);
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(userLocation).zoom(getZoom(lon, result.data.get(0).longitude, lat, result.data.get(0).latitude));
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            }
        }
    }


    /**
     * Draws one overlay per entry and posts the sum of their counts, e.g. entries of 3 and 5 post
     * "8".
     */
    private synchronized void addVideoMarker(VideoCountResult result) {
        if (mBaiduMap == null) {
            return;
        }
        int totalVideos = 0;
        for (VideoCountModel video : result.data) {
            VideoMarkerOverlay mapOverlay = new VideoMarkerOverlay(mActivity, mBaiduMap);
            mapOverlay.addOverlay(video);
            mVideoMarkrs.add(mapOverlay);
            totalVideos += video.count;
        }
        mapHandler.sendMessage(mapHandler.obtainMessage(VideoMapActivity.WHAT_CHANGE_TYPE, VideoMapActivity.SHOW_TYPE_SEARCH_SUC, 0, "" + totalVideos));
    }

    /**
     * Removes every count overlay and every cluster item and marker, then asks the cluster manager
     * to redraw at the given status, which is null for fixes, refreshes and category picks.
     */
    private synchronized void clearMap(MapStatus mapStatus) {
        for (VideoMarkerOverlay overlay : mVideoMarkrs) {
            overlay.removeOverlay();
        }
        mVideoMarkrs.clear();
        mClusterManager.getMarkerCollection().clear();
        mClusterManager.clearItems();
        mClusterManager.onMapStatusChange(mapStatus);
    }

    /**
     * Both tap handlers open the same dialog, built from one item or from the whole cluster, and
     * return false.
     */
    @Override
    public boolean onClusterItemClick(LiveMarkerItem markerItem) {
        MapVideoDialog dialog = new MapVideoDialog(mActivity, markerItem);
        showVideosDialog(dialog);
        return false;
    }

    @Override
    public boolean onClusterClick(Cluster<LiveMarkerItem> cluster) {
        MapVideoDialog dialog = new MapVideoDialog(mActivity, cluster);
        showVideosDialog(dialog);
        return false;
    }

    /**
     * Below zoom 13 a tapped marker zooms the map in by 2 levels around it, e.g. 11 becomes 13; at
     * 13 or more nothing moves. Returning true marks the tap as handled.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (mBaiduMap != null && mBaiduMap.getMapStatus().zoom < 13) {
            mapZoomIn(marker.getPosition());
        }
        return true;
    }

    private void mapZoomIn(LatLng position) {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(position).zoom(mBaiduMap.getMapStatus().zoom + 2);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Stretches the dialog to full width and sets its y offset to the display height before
     * showing it.
     */
    private void showVideosDialog(MapVideoDialog dialog) {
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.x = 0;
        params.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.show();
    }
    /**
     * 根据两点间的距离，计算zoom的大小
     *
     * @return zoom
     */
    private float getZoom(double sLat, double sLng, double eLat, double eLng) {
        // The first threshold above the distance sets the zoom: 18 - i - 3 for the four smallest,
        // 18 - i - 1 after. E.g. 300 m stops at 500 (i 3) giving 12, 1500 m stops at 2000 (i 5)
        // giving 12, 30 m gives 15, and 2,000,000 m or more leaves 18.
        double[] sl = {50.0, 100.0, 200.0, 500.0, 1000.0, 2000.0,
                        5000.0, 10000.0, 20000.0, 25000.0,
                        50000.0, 100000.0, 200000.0, 500000.0, 1000000.0, 2000000.0
        };
        int zoom = 18;
        // The first point is built from sLat and eLat and the second from sLng and eLng, the same
        // pairing getDistance uses.
        double distence = DistanceUtil.getDistance(new LatLng(sLat, eLat), new LatLng(sLng, eLng));
        for (int i = 0, zoomLen = sl.length; i < zoomLen; i++) {
            if ((sl[i] - distence) > 0) {
                if (i < 4){
                    zoom = 18 - i - 3;
                }else {
                    zoom = 18 - i - 1;
                }
                break;
            }
        }
        return zoom;
    }

    private float getDistance(double sLat, double sLng, double eLat, double eLng) {
        return (float) DistanceUtil.getDistance(new LatLng(sLat, eLat), new LatLng(sLng, eLng));
    }

    /**
     * Stops marker clicks reaching this controller and drops the map; the handler and
     * addVideoMarker check for a null map and skip their work afterwards.
     */
    public void onDestroy(){
        mBaiduMap.removeMarkerClickListener(this);
        mBaiduMap = null;
    }
}
