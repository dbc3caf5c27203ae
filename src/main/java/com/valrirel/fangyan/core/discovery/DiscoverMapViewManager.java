/*
 * Draws and manages the Baidu map overlays of the discover screen. It turns map data describers
 * into single, group and count markers, keeps one highlighted describer, and places a label list,
 * a location button and a sliding video list as child views of the MapView. refreshMarkers draws
 * markers from a list of describers. onMarkerClick either selects a describer, swapping its icon
 * for a selected one and sliding up the video list, or zooms in on a count marker; onMapTouch and
 * refreshMarkers undo that selection. Every marker add takes the next value of the shared
 * markerZIndex counter, while the user's location marker uses a fixed, far higher z-index. Layout
 * positions are read from the map view's current size, so they come out right only once the map
 * has been laid out.
 */
package com.valrirel.fangyan.core.discovery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapCountData;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 与 Discover MapView 相关的控件操作
 */
public class DiscoverMapViewManager {
    private static String TAG = DiscoverMapViewManager.class.getSimpleName();
    /**
     * Group markers show their size as text up to 999; any group of 1000 or more items is shown as
     * "999+".
     */
    private static int groupCountLimit = 1000;
    /**
     * Told the new target and zoom whenever a count marker click moves the map.
     */
    private DiscoverMapController.DiscoverMapControllerCallback controllerCallback;
    /**
     * Told that the next map movement comes from code, not from the user, before moveMapToShow
     * animates the map.
     */
    private IDiscoverMapStatus statusCallback;
    private Activity activity;
    private ListView labelListView;
    private View labelListContainer;
    private ListView videoListView;
    private View videoListContainer;
    /**
     * Receives the label that the user picked in the label list.
     */
    private IDiscoverMapView discoverView;
    /**
     * Each marker add takes this value and then increments it, so markers added later stack above
     * earlier ones. refreshMarkers resets it to 1 and clearMap resets it to 0.
     */
    private int markerZIndex = 1;
    /**
     * Fixed z-index for the user's location marker. It is far above the values the marker counter
     * reaches in normal use, so the location dot draws over video markers.
     */
    private int locationZIndex = 100000000;
    private LabelAdapter labelAdapter;
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * The describer whose marker currently shows the selected icon, or null when nothing is
     * selected. clearSelection is the only place that puts the plain icon back and sets this to
     * null.
     */
    private DiscoverMapDataManger.MapDataDescriber selectedDescriber;

    /**
     * Kept so updateLocationMarker can remove the previous location marker before adding a new
     * one.
     */
    private Marker locationMarker;

    /**
     * Only stores its collaborators and takes the BaiduMap from the view. No views are created and
     * no markers are drawn until the public methods are called.
     */
    public DiscoverMapViewManager(IDiscoverMapStatus statusCallback, IDiscoverMapView discoverView, Activity activity, MapView mapView, DiscoverMapController.DiscoverMapControllerCallback controllerCallback) {
        this.mapView = mapView;
        this.discoverView = discoverView;
        this.baiduMap = this.mapView.getMap();
        this.activity = activity;
        this.statusCallback = statusCallback;
        this.controllerCallback = controllerCallback;
    }

    /**
     * Adds the location button to the map view.
     *
     * @return the added button
     */
    @SuppressLint("NewApi")
    public ImageButton createLocationButton() {
        ImageButton locationBtn = new ImageButton(activity);
        locationBtn.setImageResource(R.drawable.ic_location);
        // setBackground needs API level 16, which the NewApi suppression on this method covers. A
        // null background leaves only the icon visible.
        locationBtn.setBackground(null);
        MapViewLayoutParams.Builder btnLayoutBuilder = new MapViewLayoutParams.Builder();
        btnLayoutBuilder.layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode);
        btnLayoutBuilder.align(MapViewLayoutParams.ALIGN_RIGHT, MapViewLayoutParams.ALIGN_BOTTOM);
        btnLayoutBuilder.width(MapViewLayoutParams.WRAP_CONTENT).height(MapViewLayoutParams.WRAP_CONTENT);
        Point point = new Point();
        int xRight = DeviceUtils.dp2px(activity, DiscoverMapConstance.discoverMarkerMarginRightDp);
        int yBottom = DeviceUtils.dp2px(activity, DiscoverMapConstance.discoverMarkerMarginBottomDp);

        // The anchor is the map's width and height at the time of this call, less the margins.
        point.x = mapView.getWidth() - xRight;
        point.y = mapView.getHeight() - yBottom;
        btnLayoutBuilder.point(point);
        mapView.addView(locationBtn, btnLayoutBuilder.build());
        return locationBtn;
    }

    /**
     * Draws the unselected single-video icon at the describer's map data position and records the
     * marker on the describer. It does not remove an earlier marker, so it expects the describer
     * to have none. Its mapData must be non-null.
     */
    private Marker addSingleMarker(DiscoverMapDataManger.MapDataDescriber describer) {
        DiscoverMapData discoverData = describer.mapData;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView pointMapItemView = (TextView) inflater.inflate(R.layout.discover_map_single_video_item, null);
        LatLng point = new LatLng(discoverData.latitude, discoverData.longitude);
        // The inflated view has no parent; fromView renders it into a bitmap, and that bitmap
        // becomes the marker icon.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(pointMapItemView);
        MarkerOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(markerZIndex++);
        Marker marker = (Marker) baiduMap.addOverlay(options);
        marker.setToTop();
        describer.marker = marker;
        return marker;
    }

    /**
     * Redraws the user's location dot from the map's current location data. When the map has no
     * location data yet, the old marker, if any, is left as it is.
     */
    public void updateLocationMarker() {
        LatLng firstPoint;
        if (baiduMap.getLocationData() != null) {
            if (locationMarker != null) {
                // Removed first so that at most one location marker exists after each call.
                locationMarker.remove();
            }
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location);
            firstPoint = new LatLng(baiduMap.getLocationData().latitude, baiduMap.getLocationData().longitude);
            MarkerOptions options = new MarkerOptions().position(firstPoint).icon(bitmapDescriptor).zIndex(locationZIndex);
            locationMarker = (Marker) baiduMap.addOverlay(options);
        }
    }

    /**
     * Removes the overlay of every given describer and clears its marker reference, so later code
     * sees it as undrawn. Null describers and describers without a marker are skipped, and a null
     * list does nothing.
     */
    public synchronized void removeMarkers(List<DiscoverMapDataManger.MapDataDescriber> markers) {
        if (markers != null) {
            try {
                // wait releases this object's monitor and blocks the calling thread for up to 200
                // ms, or less if notified. An interrupt is only printed, and the removal still
                // runs.
                wait(200l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            for (DiscoverMapDataManger.MapDataDescriber describer : markers) {
                if (describer != null && describer.marker != null) {
                    describer.marker.remove();
                    Log.d(TAG, "removeMarkers : " + describer.marker);
                    describer.marker = null;
                }
            }
        }
    }

    /**
     * Drops every overlay on the map and restarts the z-index counter. The describers' marker
     * fields are not touched here.
     */
    public void clearMap() {
        if (baiduMap != null) {
            baiduMap.clear();
        }
        markerZIndex = 0;
    }

    /**
     * Shows the label list and updates the summary button from the selected label. The first call
     * inflates the container and adds it to the map view; later calls reuse that container and
     * only swap the adapter's data. The list must not be empty, because the first label's count is
     * read for the button text.
     */
    public View showLabelList(List<Label> labels) {
        View labelListLayout = null;
        if (labelListContainer != null) {

            Button allListItem = (Button) labelListContainer.findViewById(R.id.id_all_list_item);
            allListItem.setText(activity.getString(R.string.discover_map_lable_dicover_video, labels.get(0).count));

            // The adapter keeps its selectedIndex when the list is replaced. If that index is past
            // the end of the new list, getItem returns null and updateLabelButton leaves the
            // button text unchanged.
            labelAdapter.setLabels(labels);
            labelListView.setAdapter(labelAdapter);
            labelAdapter.notifyDataSetChanged();
            Log.d(TAG, "addLabelListView updateLabelButton");
            // Overwrites the plain text set just above with the selected label's count and its
            // colour span.
            updateLabelButton((Label) labelAdapter.getItem(labelAdapter.getSelectedIndex()));
            labelListLayout = labelListContainer;
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            labelListContainer = layoutInflater.inflate(R.layout.discover_map_label_list_layout, null);

            labelListView = (ListView) labelListContainer.findViewById(R.id.id_video_label_list_view);

            final Button allListItem = (Button) labelListContainer.findViewById(R.id.id_all_list_item);
            allListItem.setText(activity.getString(R.string.discover_map_lable_dicover_video, labels.get(0).count));
            // Tapping the summary button expands or collapses the list below it.
            allListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLabelList();
                }
            });
            labelListView = (ListView) labelListContainer.findViewById(R.id.id_video_label_list_view);

            labelAdapter = new LabelAdapter(labels);
            labelListView.setAdapter(labelAdapter);
            labelAdapter.notifyDataSetChanged();

            MapViewLayoutParams.Builder listLayoutBuilder = new MapViewLayoutParams.Builder();
            listLayoutBuilder.layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode);
            // Anchored at bottom-left: the container's bottom-left corner sits xLeft pixels from
            // the map's left edge and yBottom pixels above its bottom edge.
            listLayoutBuilder.align(MapViewLayoutParams.ALIGN_LEFT, MapViewLayoutParams.ALIGN_BOTTOM);
            int buttonWidth = DeviceUtils.dp2px(activity, DiscoverMapConstance.labelButtonWidthDp);
            int buttonHeight = DeviceUtils.dp2px(activity, DiscoverMapConstance.labelListHeightDp);
            listLayoutBuilder.width(buttonWidth).height(MapViewLayoutParams.WRAP_CONTENT);
            Point point = new Point();
            int xLeft = DeviceUtils.dp2px(activity, DiscoverMapConstance.labelButtonMarginLeftDp);
            int yBottom = DeviceUtils.dp2px(activity, DiscoverMapConstance.labelButtonMarginBottomDp);

            point.x = xLeft;
            point.y = mapView.getHeight() - yBottom;
            listLayoutBuilder.point(point);
            mapView.addView(labelListContainer, listLayoutBuilder.build());
            updateLabelButton((Label) labelAdapter.getItem(labelAdapter.getSelectedIndex()));
            labelListLayout = labelListContainer;
        }
        return labelListLayout;
    }

    /**
     * Handles a tap on a marker and always reports the tap as handled, except when the describer
     * is null. A tap on a video marker that is not already selected opens the video list for its
     * items and switches the selection to it. Otherwise, when the describer carries count data,
     * the map zooms one step closer around the count's position.
     */
    public boolean onMarkerClick(DiscoverMapDataManger.MapDataDescriber describer) {
        Log.d(TAG, "1111111111onMarkerClick !!!!!!");
        if (describer == null) return false;
        DiscoverMapData mapData = describer.mapData;
        DiscoverMapCountData countData = describer.countData;
        if (mapData != null && selectedDescriber != describer) {
            // Must be non-null for video markers, because showVideoListView reads its size.
            List<DiscoverMapData> groupDataList = describer.datas;
            View listLayout = showVideoListView(mapData, groupDataList);
            YoYo.with(Techniques.SlideInUp)
                    .interpolate(new AccelerateDecelerateInterpolator())
                    .duration(500)
                    .playOn(listLayout);
            // More than one item means a group, which gets the selected group icon; one item gets
            // the selected single icon.
            if (groupDataList.size() > 1) {
                if (selectedDescriber != null) {
                    // The old selection is restored to its plain icon before the new one is drawn,
                    // because clearSelection also sets selectedDescriber to null.
                    clearSelection();
                }
                selectedDescriber = addSelectedGroupMarker(describer);
            } else {
                if (selectedDescriber != null) {
                    clearSelection();
                }
                selectedDescriber = addSelectedSingleMarker(describer);
            }
            Log.d(TAG, "onMarkerClick !!!!!!");
        } else if (countData != null) {
            // Zoom bands: below 6 jumps to 8, between 6 and 9.5 jumps to 10.5, and between 9.5 and
            // 12 jumps to 13. A zoom of exactly 6 or exactly 9.5, or 12 and above, matches no
            // band, so the map stays where it is.
            if (getMapZoom() < 6) {
                Log.e(TAG, "onMarkerClick ------------ 6-8");
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(8).target(new LatLng(countData.latitude, countData.longitude)).build()));
                // The controller receives the same target and zoom that were just applied,
                // presumably to reload data for the new view.
                controllerCallback.onMapLocationChanged(countData.latitude, countData.longitude, 8);
            } else if (getMapZoom() > 6 && getMapZoom() < 9.5) {
                Log.e(TAG, "onMarkerClick ------------ 9-10.5");
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(10.5f).target(new LatLng(countData.latitude, countData.longitude)).build()));
                controllerCallback.onMapLocationChanged(countData.latitude, countData.longitude, 10.5f);
            } else if (getMapZoom() > 9.5 && getMapZoom() < 12) {
                Log.e(TAG, "onMarkerClick ------------ 12-13");
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(13).target(new LatLng(countData.latitude, countData.longitude)).build()));
                controllerCallback.onMapLocationChanged(countData.latitude, countData.longitude, 13);
            }
        }
        return true;
    }

    /**
     * Any touch on the map drops the current selection, slides the video list away and collapses
     * the label list. The motion event itself is not inspected.
     */
    public void onMapTouch(MotionEvent motionEvent) {
        if (selectedDescriber != null) {
            clearSelection();
            dismissVideoList();
        }
        hideLabelList();
    }

    /**
     * Draws one marker per describer, choosing the icon from its content. One item gives a single
     * marker, more than one gives a group marker, and no items but count data gives a count
     * marker. A describer with none of these is skipped. Existing markers are not removed here,
     * and the z-index counter restarts at 1.
     */
    public void refreshMarkers(List<DiscoverMapDataManger.MapDataDescriber> datas) {
        if (selectedDescriber != null) {
            clearSelection();
            dismissVideoList();
        }
        float mapZoom = getMapZoom();
        markerZIndex = 1;
        List<DiscoverMapData> mapDatas;
        DiscoverMapCountData countData;
        for (DiscoverMapDataManger.MapDataDescriber describer : datas) {
            mapDatas = describer.datas;
            countData = describer.countData;
            if (mapDatas != null && mapDatas.size() == 1) {
                addSingleMarker(describer);
            } else if (mapDatas != null && mapDatas.size() > 1) {
                createGroupMarker(describer);
            } else if (countData != null) {
                addCountMarker(describer);
            }
        }
    }

    /**
     * Puts the plain icon back on the selected describer's marker, then clears the selection. A
     * describer with a list of more than one item gets the group icon; any other list, even an
     * empty one, gets the single icon. A describer without a list just loses its marker.
     */
    private void clearSelection() {
        if (selectedDescriber != null) {
            DiscoverMapData mapData = selectedDescriber.mapData;
            List<DiscoverMapData> groupDataList = selectedDescriber.datas;
            if (groupDataList != null) {
                if (groupDataList.size() > 1) {
                    addGroupMarker(selectedDescriber);
                } else {
                    addSingleItemMarker(selectedDescriber);
                }
            } else {
                if (selectedDescriber.marker != null) {
                    selectedDescriber.marker.remove();
                    selectedDescriber.marker = null;
                }
            }
        }
        selectedDescriber = null;
    }

    /**
     * Plays the slide-out animation only when the list is showing. The container stays attached to
     * the map view; showVideoListView removes it before adding it again.
     */
    private void dismissVideoList() {
        if (videoListContainer != null) {
            if (videoListContainer.isShown()) {
                YoYo.with(Techniques.SlideOutDown)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .duration(500)
                        .playOn(videoListContainer);
                Log.d(TAG, "dismissVideoListView !!!!!!");
            }
        }
    }

    /**
     * Replaces the describer's marker with the plain single-video icon. The new marker is added
     * before the old one is removed, and the describer is returned. It returns null without
     * drawing when the describer has no map data.
     */
    private DiscoverMapDataManger.MapDataDescriber addSingleItemMarker(DiscoverMapDataManger.MapDataDescriber describer) {
        DiscoverMapData discoverData = describer.mapData;
        if (discoverData == null) return null;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView pointMapItemView = (TextView) inflater.inflate(R.layout.discover_map_single_video_item, null);
        LatLng point = new LatLng(discoverData.latitude, discoverData.longitude);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(pointMapItemView);
        MarkerOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(markerZIndex++);
        Marker marker = (Marker) baiduMap.addOverlay(options);

        marker.setToTop();
        if (describer.marker != null) {
            describer.marker.remove();
        }
        describer.marker = marker;
        return describer;
    }


    /**
     * Same replacement as addSingleItemMarker, but it uses the selected single-video layout for
     * the icon.
     */
    private DiscoverMapDataManger.MapDataDescriber addSelectedSingleMarker(DiscoverMapDataManger.MapDataDescriber describer) {
        DiscoverMapData discoverData = describer.mapData;
        if (discoverData == null) return null;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView pointMapItemView = (TextView) inflater.inflate(R.layout.discover_map_single_video_selected_item, null);
        LatLng point = new LatLng(discoverData.latitude, discoverData.longitude);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(pointMapItemView);
        MarkerOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(markerZIndex++);
        Marker marker = (Marker) baiduMap.addOverlay(options);
        marker.setToTop();
        if (describer.marker != null) {
            describer.marker.remove();
        }
        describer.marker = marker;
        return describer;
    }

    /**
     * Replaces the describer's marker with a plain group icon showing its item count, using the
     * same 999+ cap as createGroupMarker. It returns null when the describer has no item list. Its
     * mapData supplies the position and must be non-null.
     */
    private DiscoverMapDataManger.MapDataDescriber addGroupMarker(DiscoverMapDataManger.MapDataDescriber describer) {
        DiscoverMapData mapData = describer.mapData;
        List<DiscoverMapData> datas = describer.datas;
        if (datas == null) return null;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootMarker = inflater.inflate(R.layout.discover_map_group_video_item, null);
        TextView countView = (TextView) rootMarker.findViewById(R.id.id_group_video_item);
        countView.setText("" + (datas.size() >= groupCountLimit ? (groupCountLimit - 1) + "+" : datas.size()));

        LatLng point = new LatLng(mapData.latitude, mapData.longitude);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(countView);
        MarkerOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(markerZIndex++);
        Marker marker = (Marker) baiduMap.addOverlay(options);
        marker.setToTop();
        if (describer.marker != null) {
            describer.marker.remove();
        }
        describer.marker = marker;
        return describer;
    }

    /**
     * Replaces the describer's marker with the selected group icon. This icon shows the exact item
     * count with no 999+ cap; for example, 1500 items shows "1500".
     */
    private DiscoverMapDataManger.MapDataDescriber addSelectedGroupMarker(DiscoverMapDataManger.MapDataDescriber describer) {
        DiscoverMapData mapData = describer.mapData;
        List<DiscoverMapData> datas = describer.datas;
        if (datas == null) return null;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootMarker = inflater.inflate(R.layout.discover_map_group_video_selected_item, null);
        TextView countView = (TextView) rootMarker.findViewById(R.id.id_group_video_selected_item);
        // The string concatenation turns the int into its decimal text.
        countView.setText("" + datas.size());
        LatLng point = new LatLng(mapData.latitude, mapData.longitude);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(countView);
        MarkerOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(markerZIndex++);
        Marker marker = (Marker) baiduMap.addOverlay(options);
        marker.setToTop();
        if (describer.marker != null) {
            describer.marker.remove();
        }
        describer.marker = marker;
        return describer;
    }

    /**
     * Draws the plain group icon for a new describer during refresh. It does not remove an earlier
     * marker. The describer's item list and mapData must both be non-null.
     */
    private Marker createGroupMarker(DiscoverMapDataManger.MapDataDescriber describer) {
        DiscoverMapData mapData = describer.mapData;
        List<DiscoverMapData> datas = describer.datas;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootMarker = inflater.inflate(R.layout.discover_map_group_video_item, null);
        TextView countView = (TextView) rootMarker.findViewById(R.id.id_group_video_item);
        // Example: 42 items shows "42", and 1500 items shows "999+" because 1500 is at least the
        // limit of 1000.
        countView.setText("" + (datas.size() >= groupCountLimit ? (groupCountLimit - 1) + "+" : datas.size()));

        LatLng point = new LatLng(mapData.latitude, mapData.longitude);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(countView);
        MarkerOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(markerZIndex++);
        Marker marker = (Marker) baiduMap.addOverlay(options);
        marker.setToTop();
        describer.marker = marker;
        return marker;
    }

    /**
     * Draws a numeric marker at a count's coordinates, reusing the group icon layout. The count is
     * shown in full, with no 999+ cap.
     */
    private Marker addCountMarker(DiscoverMapDataManger.MapDataDescriber describer) {
        DiscoverMapCountData countData = describer.countData;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootMarker = inflater.inflate(R.layout.discover_map_group_video_item, null);
        TextView countView = (TextView) rootMarker.findViewById(R.id.id_group_video_item);
        countView.setText("" + countData.count);

        LatLng point = new LatLng(countData.latitude, countData.longitude);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(countView);
        MarkerOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(markerZIndex++);
        Marker marker = (Marker) baiduMap.addOverlay(options);
        marker.setToTop();
        describer.marker = marker;
        return marker;
    }

    private float getMapZoom() {
        MapStatus mapStatus = baiduMap.getMapStatus();
        return mapStatus.zoom;
    }

    /**
     * Reuses the video list container, or inflates it on first use, and fills it with a new
     * adapter for the given items. It then re-adds the container at the bottom-left of the map, as
     * wide as the map. If the tapped point would be hidden by the panel or lies near a side edge,
     * the map is scrolled so the point stays in view.
     */
    private View showVideoListView(DiscoverMapData discoverData, List<DiscoverMapData> discoverMapDatas) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (videoListContainer != null) {
            // Removed before addView below, since a view can only have one parent.
            mapView.removeView(videoListContainer);
        } else {
            videoListContainer = layoutInflater.inflate(R.layout.discover_map_video_list_layout, null);
        }

        videoListView = (ListView) videoListContainer.findViewById(R.id.id_discover_map_video_list);

        VideoListAdapter adapter = new VideoListAdapter(discoverMapDatas);
        videoListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        MapViewLayoutParams.Builder listLayoutBuilder = new MapViewLayoutParams.Builder();
        listLayoutBuilder.layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode);
        listLayoutBuilder.align(MapViewLayoutParams.ALIGN_LEFT, MapViewLayoutParams.ALIGN_BOTTOM);

        int buttonHeight = DeviceUtils.dp2px(activity, DiscoverMapConstance.labelListMaxHeightDp);
        // Fewer than three items size the panel at one row height per item. For example, 2 items
        // give twice discoverPanelHeightDp in pixels, and an empty list gives height 0. Three or
        // more items use the fixed maximum height.
        if (discoverMapDatas.size() < 3) {
            buttonHeight = DeviceUtils.dp2px(activity, DiscoverMapConstance.discoverPanelHeightDp) * discoverMapDatas.size();
        }

        listLayoutBuilder.width(mapView.getWidth()).height(buttonHeight);
        Log.d(TAG, "mMapView.getWidth() : " + mapView.getWidth());
        Point point = new Point();

        point.x = 0;
        // The anchor sits at the map's bottom edge, so the bottom-aligned panel occupies the
        // lowest buttonHeight pixels of the map.
        point.y = mapView.getHeight();
        listLayoutBuilder.point(point);
        mapView.addView(videoListContainer, listLayoutBuilder.build());

        if (isOutOfScreen(discoverData, buttonHeight)) {
            moveMapToShow(discoverData, buttonHeight);
        }
        return videoListContainer;
    }

    /**
     * Converts the point to screen pixels and reports true in two cases. The first is when the
     * point lies at or below the top of a panel of the given height. The second is when it lies
     * within discoverClusterHeightDp of the left or right edge, with that constant used directly
     * as a pixel count.
     */
    private boolean isOutOfScreen(DiscoverMapData discoverData, int panelHeight) {
        LatLng point = new LatLng(discoverData.latitude, discoverData.longitude);
        Projection projection = baiduMap.getProjection();
        Point screenPoint = projection.toScreenLocation(point);
        return screenPoint.y >= (mapView.getHeight() - panelHeight)
                || screenPoint.x <= (DiscoverMapConstance.discoverClusterHeightDp)
                || screenPoint.x >= (mapView.getWidth() - DiscoverMapConstance.discoverClusterHeightDp);
    }

    /**
     * Scrolls the map by the point's pixel offset from the target centre computed by
     * calcCenterPoint. For example, a point at (900, 800) with centre (540, 330) gives
     * scrollBy(360, 470).
     */
    private void moveMapToShow(DiscoverMapData discoverData, int panelHeight) {
        LatLng point = new LatLng(discoverData.latitude, discoverData.longitude);
        Projection projection = baiduMap.getProjection();
        Point screenPoint = projection.toScreenLocation(point);
        Point centerPoint = calcCenterPoint(panelHeight);
        MapStatusUpdate toDiscoveredItem = MapStatusUpdateFactory.scrollBy(-(centerPoint.x - screenPoint.x), -(centerPoint.y - screenPoint.y));
        // Set before the animation starts, so the status listener can tell this movement apart
        // from a user drag.
        statusCallback.setMapStateChangeNotFromUser(true);
        baiduMap.animateMapStatus(toDiscoveredItem);
    }

    /**
     * The target is the horizontal middle of the map, and vertically half of the space above the
     * panel plus a fixed extra offset. For example, map height 1000, panel 400 and an extra 60 px
     * give y = (600 + 60) / 2 = 330.
     */
    private Point calcCenterPoint(int panelHeight) {
        int xCenter = mapView.getWidth() / 2;
        int availHeight = mapView.getHeight() - panelHeight;
        int yAvailCenter = availHeight + DeviceUtils.dp2px(activity, DiscoverMapConstance.discoverPanelWidthDp + DiscoverMapConstance.discoverCardCornerDp);
        int yCenter = yAvailCenter / 2;
        return new Point(xCenter, yCenter);
    }

    /**
     * Switches the label list between expanded and collapsed. Expanded means the list and divider
     * are visible, the height is fixed at labelListHeightDp and the pull-up icon is shown.
     * Collapsed means both are gone, the height wraps the button and the pull-down icon is shown.
     */
    private void toggleLabelList() {
        if (labelListContainer != null) {
            MapViewLayoutParams layoutParams = (MapViewLayoutParams) labelListContainer.getLayoutParams();
            Button allListItem = (Button) labelListContainer.findViewById(R.id.id_all_list_item);
            ImageView divider = (ImageView) labelListContainer.findViewById(R.id.id_video_label_list_view_gap_indicator);
            if (labelListView.getVisibility() == View.GONE) {
                labelListView.setVisibility(View.VISIBLE);
                layoutParams.height = DeviceUtils.dp2px(activity, DiscoverMapConstance.labelListHeightDp);
                divider.setVisibility(View.VISIBLE);
                allListItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_map_label_list_pull_up, 0);
            } else {
                labelListView.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                layoutParams.height = MapViewLayoutParams.WRAP_CONTENT;
                allListItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_map_label_list_pull_down, 0);
            }
            // The layout params were changed in place, so a new layout pass is needed for the new
            // height to take effect.
            labelListContainer.requestLayout();
        }
    }

    /**
     * Only ever collapses the label list; a list that is already collapsed stays collapsed. The
     * layout is still requested each time.
     */
    private void hideLabelList() {
        if (labelListContainer != null) {
            MapViewLayoutParams layoutParams = (MapViewLayoutParams) labelListContainer.getLayoutParams();
            Button allListItem = (Button) labelListContainer.findViewById(R.id.id_all_list_item);
            ImageView divider = (ImageView) labelListContainer.findViewById(R.id.id_video_label_list_view_gap_indicator);
            if (labelListView.getVisibility() == View.VISIBLE) {
                labelListView.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                layoutParams.height = MapViewLayoutParams.WRAP_CONTENT;
                allListItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_map_label_list_pull_down, 0);
            }
            labelListContainer.requestLayout();
        }
    }

    /**
     * Sets the summary button's text from the label's count and colours the count digits. A null
     * label leaves the button unchanged. The container must already be inflated.
     */
    private void updateLabelButton(Label label) {
        Log.e(TAG, "updateLabelButton------------");
        if (label != null) {
            Log.e(TAG, "updateLabelButton label count : " + label.count);
            Button labelButton = (Button) labelListContainer.findViewById(R.id.id_all_list_item);
            labelButton.setText(activity.getString(R.string.discover_map_lable_dicover_video, label.count));

            String labelContent = activity.getString(R.string.discover_map_lable_dicover_video, label.count);
            SpannableStringBuilder spannBuilder = new SpannableStringBuilder(labelContent);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.map_label_count));
            int labelStartIndex = 2;
            // The span starts at a fixed index of 2 and is as long as the first run of digits in
            // the text. For example, a count of 37 gives the range [2, 4). Text with no digits
            // gives an empty span at index 2.
            spannBuilder.setSpan(colorSpan, labelStartIndex, extractDigits(labelContent).length() + labelStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            labelButton.setText(spannBuilder);
        }
    }

    /**
     * Returns the first run of digits found in the text, or an empty string when there is none.
     * For example, "ab12cd345" returns "12".
     */
    private String extractDigits(String text) {
        Pattern digitPattern = Pattern.compile("\\d+");
        Matcher digitMatcher = digitPattern.matcher(text);
        if (digitMatcher.find()) {
            text = digitMatcher.group(0);
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Adapter for the video list panel, with one row per map data item. A tap on a row opens that
     * video.
     */
    class VideoListAdapter extends BaseAdapter implements View.OnClickListener {
        private List<DiscoverMapData> videos;
        private DisplayImageOptions displayOptions;

        public VideoListAdapter(List<DiscoverMapData> data) {
            this.videos = data;
            // Thumbnails are cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead
            // of the 4 bytes of ARGB_8888, at the cost of transparency.
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            Log.d(TAG, "VideoListAdpter datas : " + data.size());
        }

        @Override
        public int getCount() {
            return videos == null ? 0 : videos.size();
        }

        @Override
        public Object getItem(int i) {
            return videos == null ? null : videos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids come from the video id's hash, so two rows with the same vid share an id.
            return videos == null ? -1 : videos.get(i).vid.hashCode();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View listItemView = null;
            // The click listener is attached only when a row is first inflated. Recycled rows keep
            // it, and onClick works out the row from the view's position.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listItemView = inflater.inflate(R.layout.discover_map_video_list_item, null);
                listItemView.setOnClickListener(this);
            } else {
                listItemView = convertView;
            }
            DiscoverMapData video = videos.get(i);
            ImageView videoThumnail = (ImageView) listItemView.findViewById(R.id.id_discover_map_thumnail);
            // Reset to the default image before any load, so a recycled row does not briefly show
            // the previous item's thumbnail. Items with a blank or null URL keep the default
            // image.
            videoThumnail.setImageResource(R.drawable.ic_discover_map_video_default_thumnail);
            if (video != null) {
                if (video.vimgurl != null && video.vimgurl.trim().length() != 0) {
                    ImageLoader.getInstance().displayImage(video.vimgurl,
                            videoThumnail, displayOptions);
                }
            }
            ImageView liveLabel = (ImageView) listItemView.findViewById(R.id.id_discover_map_live_lable);

            TextView see = (TextView) listItemView.findViewById(R.id.id_discover_map_see);
            TextView praise = (TextView) listItemView.findViewById(R.id.id_discover_map_praise);
            TextView describe = (TextView) listItemView.findViewById(R.id.id_discover_map_describe);
            TextView money = (TextView) listItemView.findViewById(R.id.id_discover_map_money);
            Log.d(TAG, "getView : " + video.desc + "  data.vtype : " + video.vtype);
            see.setText(String.valueOf(video.cnt));
            praise.setText(String.valueOf(video.okcnt));
            // Formatted with one decimal place in the default locale; for example, 3.46 becomes
            // "3.5" and 7 becomes "7.0".
            String reward = String.format("%.1f", Double.valueOf(video.reward));
            money.setText(reward);
            describe.setText(video.desc);
            // Items with vtype 0 show the live badge. INVISIBLE rather than GONE keeps the row
            // layout the same in both cases.
            liveLabel.setVisibility((video.vtype == 0) ? View.VISIBLE : View.INVISIBLE);
            return listItemView;
        }

        @Override
        public void onClick(View view) {
            // Gets the position of the tapped row from the list itself, because recycled row views
            // have no fixed index.
            int index = videoListView.getPositionForView(view);
            DiscoverMapData data = videos.get(index);
            // The whole item is serialized to JSON and handed to DiscoverMapUtils, which opens the
            // video from that string.
            String video = JacksonUtils.shareJacksonUtils().parseObj2Json(data);
            DiscoverMapUtils.openVideo(video, activity);
        }
    }


    /**
     * Adapter for the label list. Each row is a CheckBox, and selectedIndex marks the highlighted
     * row; it starts at 0, so the first label is highlighted until the user picks another.
     */
    class LabelAdapter extends BaseAdapter {
        private List<Label> labels;
        private int selectedIndex = 0;

        public LabelAdapter(List<Label> labels) {
            this.labels = labels;
        }

        public void setLabels(List<Label> labels) {
            this.labels = labels;
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for an index past the end instead of throwing. showLabelList and
            // updateLabelButton rely on this.
            return (i >= labels.size()) ? null : labels.get(i);
        }

        @Override
        public long getItemId(int i) {
            return labels == null ? 0 : labels.get(i).hashCode();
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View labelView = null;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                labelView = inflater.inflate(R.layout.discover_map_label_list_item, null);
                labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getPositionForView returns -1 when the view is not part of the list, and
                        // the block below skips that case.
                        selectedIndex = labelListView.getPositionForView(view);
                        Log.d(TAG, "getView :  mSelectedIndex = " + selectedIndex + "  selection : " + labelListView.getSelectedItemPosition());
                        if (selectedIndex != -1) {
                            int count = labelListView.getChildCount();
                            // Only rows currently on screen exist as children, so their style is
                            // reset here. Rows scrolled off screen get the right style in getView
                            // when they are bound again.
                            for (int j = 0; j < count; j++) {
                                View child = labelListView.getChildAt(j);
                                if (child instanceof CheckBox) {
                                    ((CheckBox) child).setButtonDrawable(R.drawable.ic_map_label_list_item_point);
                                    ((CheckBox) child).setTextColor(Color.parseColor("#666666"));
                                }
                            }
                            ((CheckBox) view).setButtonDrawable(R.drawable.ic_map_label_list_item_point_press);
                            ((CheckBox) view).setTextColor(Color.parseColor("#7a49df"));
                            Label openedLabel = (Label) getItem(selectedIndex);
                            // The view is notified of the picked label first, and then the summary
                            // button shows that label's count.
                            discoverView.onLabelItemClick(openedLabel);
                            updateLabelButton(openedLabel);
                        }
                    }
                });
            } else {
                labelView = view;
            }
            Log.d(TAG, "getView : " + i + "  mSelectedIndex = " + selectedIndex);
            // The style is applied on every bind, because a recycled row may still carry the
            // highlight of another position.
            if (selectedIndex == i) {
                ((CheckBox) labelView).setButtonDrawable(R.drawable.ic_map_label_list_item_point_press);
                ((CheckBox) labelView).setTextColor(Color.parseColor("#7a49df"));
            } else {
                ((CheckBox) labelView).setButtonDrawable(R.drawable.ic_map_label_list_item_point);
                ((CheckBox) labelView).setTextColor(Color.parseColor("#666666"));
            }

            Object label = getItem(i);
            labelView.setTag(label);
            TextView labelItem = (TextView) labelView;
            // The row text is the label's toString; a null label from getItem would throw here.
            labelItem.setText("" + label.toString());
            return labelView;
        }
    }
}
