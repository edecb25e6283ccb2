package com.google.maps.android.clustering;

/**
 * Stand-in for android-maps-utils' Cluster: a group of items. The stand-in never groups items
 * (each is drawn on its own), so no cluster is ever made; the type is there for the app's
 * listeners and renderer hooks.
 */
public interface Cluster<T extends ClusterItem> {

    int getSize();
}
