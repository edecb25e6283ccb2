package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for android-maps-utils' DefaultClusterRenderer. Each drawing first removes the markers
 * it drew before; then, for every item, it makes MarkerOptions at the item's position, calls
 * onBeforeClusterItemRendered, adds the marker to the map and calls onClusterItemRendered. It
 * remembers which marker belongs to which item. Items are never grouped, so onClusterRendered and
 * shouldRenderAsCluster are not called by the stand-in (shouldRenderAsCluster answers false).
 */
public class DefaultClusterRenderer<T extends ClusterItem> {

    private final GoogleMap map;
    private final Map<T, Marker> markerOfItem = new HashMap<>();
    private final Map<Marker, T> itemOfMarker = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    /**
     * Draws the given items (called by ClusterManager.cluster(); stand-in plumbing).
     */
    public void onItemsChanged(Collection<T> items) {
        for (Marker marker : itemOfMarker.keySet()) {
            marker.remove();
        }
        markerOfItem.clear();
        itemOfMarker.clear();
        for (T item : items) {
            MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
            onBeforeClusterItemRendered(item, markerOptions);
            Marker marker = map.addMarker(markerOptions);
            markerOfItem.put(item, marker);
            itemOfMarker.put(marker, item);
            onClusterItemRendered(item, marker);
        }
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return false;
    }

    /**
     * The marker drawn for the item, or null when the item has none now.
     */
    public Marker getMarker(T clusterItem) {
        return markerOfItem.get(clusterItem);
    }

    /**
     * The item a marker was drawn for, or null.
     */
    public T getClusterItem(Marker marker) {
        return itemOfMarker.get(marker);
    }

    /**
     * The stand-in holds no listeners on the map, so there is nothing to undo.
     */
    public void onRemove() {
    }
}
