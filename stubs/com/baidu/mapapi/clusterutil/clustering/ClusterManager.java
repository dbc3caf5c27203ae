// Stand-in for the Baidu map cluster utilities (not on Maven Central). Keeps items, and on each
// map status change puts one marker on the map per group of items that lie within 100 px of each
// other at that zoom (a lone item shows its own image). Taps on its markers go to the cluster
// or item click listener.
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMarkerClickListener {
    private static final int CLUSTER_PIXELS = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    /** The markers this manager has put on the map. */
    public class MarkerCollection {
        final Map<Marker, StaticCluster> markers = new HashMap<>();

        public void clear() {
            for (Marker m : markers.keySet()) {
                m.remove();
            }
            markers.clear();
        }
    }

    private class StaticCluster implements Cluster<T> {
        final List<T> items = new ArrayList<>();
        final LatLng center;

        StaticCluster(LatLng center) {
            this.center = center;
        }

        @Override
        public LatLng getPosition() {
            return items.get(0).getPosition();
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }

    private final BaiduMap map;
    private final List<T> items = new ArrayList<>();
    private final MarkerCollection markerCollection = new MarkerCollection();
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, BaiduMap map) {
        this.map = map;
        // Registers itself as the map's marker click listener, replacing any listener set earlier;
        // with the SDK's cluster utilities the app makes that call itself.
        map.setOnMarkerClickListener(this);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public synchronized void addItem(T item) {
        items.add(item);
    }

    public synchronized void clearItems() {
        items.clear();
    }

    public synchronized Collection<T> getItems() {
        return new ArrayList<>(items);
    }

    public MarkerCollection getMarkerCollection() {
        return markerCollection;
    }

    /** Regroups the items for the zoom of the given status and redraws this manager's markers. */
    public synchronized void onMapStatusChange(MapStatus status) {
        // Regroups and redraws at once on every call, whereas the SDK's manager reclusters in the
        // background and only when the zoom has changed.
        markerCollection.clear();
        float zoom = status != null ? status.zoom : map.getMapStatus().zoom;
        double span = CLUSTER_PIXELS * 360.0 / (256.0 * Math.pow(2, zoom));
        List<StaticCluster> clusters = new ArrayList<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            if (p == null) {
                continue;
            }
            StaticCluster home = null;
            for (StaticCluster c : clusters) {
                if (Math.abs(c.center.latitude - p.latitude) <= span && Math.abs(c.center.longitude - p.longitude) <= span) {
                    home = c;
                    break;
                }
            }
            if (home == null) {
                home = new StaticCluster(p);
                clusters.add(home);
            }
            home.items.add(item);
        }
        for (StaticCluster c : clusters) {
            MarkerOptions options = new MarkerOptions().position(c.getPosition())
                    .icon(c.items.get(0).getBitmapDescriptor());
            markerCollection.markers.put((Marker) map.addOverlay(options), c);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        StaticCluster c = markerCollection.markers.get(marker);
        if (c == null) {
            return false;
        }
        if (c.getSize() == 1) {
            if (itemClickListener != null) {
                itemClickListener.onClusterItemClick(c.items.get(0));
            }
        } else if (clusterClickListener != null) {
            clusterClickListener.onClusterClick(c);
        }
        return true;
    }
}
