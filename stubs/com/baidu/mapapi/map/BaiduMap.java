// Stand-in for the Baidu map SDK (not on Maven Central): the map behind a MapView. It draws
// nothing; it keeps its status, overlays, my-location data and listeners, moves when told or
// dragged, and reports taps on its markers.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12f, null);
    private OnMapStatusChangeListener statusListener;
    private OnMapTouchListener touchListener;
    private OnMapLoadedCallback loadedCallback;
    private boolean loaded;
    private boolean myLocationEnabled;
    private boolean buildingsEnabled = true;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /** Adds a marker click listener; listeners are asked in order until one consumes the click. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListeners.remove(listener);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    int topZIndex() {
        int top = 0;
        for (Overlay o : overlays) {
            top = Math.max(top, o.zIndex);
        }
        return top;
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay o : new ArrayList<>(overlays)) {
            o.removed = true;
        }
        overlays.clear();
    }

    /** The current status, with the area the view shows. */
    public MapStatus getMapStatus() {
        Projection p = getProjection();
        LatLngBounds bound = new LatLngBounds.Builder()
                .include(p.fromScreenLocation(new Point(0, 0)))
                .include(p.fromScreenLocation(new Point(view.getWidth(), view.getHeight()))).build();
        return new MapStatus(status.target, status.zoom, bound);
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    /** Changes the status at once, telling the status listener. */
    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /** Changes the status on the next turn of the main loop, telling the status listener. */
    public void animateMapStatus(final MapStatusUpdate update) {
        // The update lands in one step on the next main-loop turn, so the listener sees start, one
        // change and finish together, while the Baidu SDK moves the map gradually over the
        // animation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                changeStatus(update);
            }
        });
    }

    private void changeStatus(MapStatusUpdate update) {
        OnMapStatusChangeListener l = statusListener;
        if (l != null) {
            l.onMapStatusChangeStart(getMapStatus());
        }
        status = update.applyTo(status, view.getWidth(), view.getHeight());
        if (l != null) {
            l.onMapStatusChange(getMapStatus());
            l.onMapStatusChangeFinish(getMapStatus());
        }
    }

    // ---- called by MapView ----

    void onLoaded() {
        if (!loaded) {
            loaded = true;
            if (loadedCallback != null) {
                loadedCallback.onMapLoaded();
            }
        }
    }

    void onTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    /** A drag of (dx, dy) pixels moves the view the opposite way. */
    void onDrag(int dx, int dy, boolean first, boolean last) {
        if (first && statusListener != null) {
            statusListener.onMapStatusChangeStart(getMapStatus());
        }
        status = MapStatusUpdateFactory.scrollBy(-dx, -dy).applyTo(status, view.getWidth(), view.getHeight());
        if (statusListener != null) {
            statusListener.onMapStatusChange(getMapStatus());
            if (last) {
                statusListener.onMapStatusChangeFinish(getMapStatus());
            }
        }
    }

    /** A tap goes to the top marker whose image covers the point (its foot is at the marker's position). */
    void onTap(float x, float y, float density) {
        Projection p = getProjection();
        Marker hit = null;
        for (Overlay o : overlays) {
            if (!(o instanceof Marker) || (hit != null && hit.zIndex > o.zIndex)) {
                continue;
            }
            Marker m = (Marker) o;
            Point foot = p.toScreenLocation(m.getPosition());
            float w = m.icon != null && m.icon.bitmap != null ? m.icon.bitmap.getWidth() : 32 * density;
            float h = m.icon != null && m.icon.bitmap != null ? m.icon.bitmap.getHeight() : 32 * density;
            if (x >= foot.x - w / 2 && x <= foot.x + w / 2 && y >= foot.y - h && y <= foot.y) {
                hit = m;
            }
        }
        if (hit != null) {
            for (OnMarkerClickListener l : new ArrayList<>(markerClickListeners)) {
                if (l.onMarkerClick(hit)) {
                    break;
                }
            }
        }
    }
}
