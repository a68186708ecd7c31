/* Stand-in for android-maps-utils 0.4.x ClusterManager (com.google.maps.android.clustering), not
 * served by any registry. It keeps the items; cluster() groups those that fall into the same
 * 100 dp square of the world at the current zoom and hands the groups to the renderer, which puts
 * the markers on the map. It re-clusters when a camera change alters the zoom, and routes marker
 * clicks to the cluster or item click listener. */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

    private static final double CELL_DP = 100.0;

    private final Context context;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;
    private float clusteredZoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    private DefaultClusterRenderer<T> renderer() {
        if (renderer == null) {
            renderer = new DefaultClusterRenderer<>(context, map, this);
        }
        return renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Groups on the calling thread by grid cells fixed to the world; android-maps-utils clusters
     * on a background task in squares centred on each item in turn, so items near a cell edge may
     * group differently there.
     */
    public void cluster() {
        clusteredZoom = map.getCameraPosition().zoom;
        double cell = CELL_DP / (256.0 * Math.pow(2, clusteredZoom));
        Map<String, StaticCluster<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
            double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
            String key = (long) Math.floor((p.longitude + 180.0) / 360.0 / cell) + ":" + (long) Math.floor(y / cell);
            StaticCluster<T> group = cells.get(key);
            if (group == null) {
                group = new StaticCluster<>();
                cells.put(key, group);
            }
            group.items.add(item);
        }
        renderer().onClustersChanged(new LinkedHashSet<>(cells.values()));
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer().getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = renderer().getClusterItem(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        final List<T> items = new ArrayList<>();

        @Override
        public LatLng getPosition() {
            double lat = 0;
            double lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            // Mean of the item positions; android-maps-utils' distance-based algorithm puts a
            // cluster at the item it started from.
            return new LatLng(lat / items.size(), lng / items.size());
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
}
