package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's LatLngBounds (play-services-maps): the south-west and north-east
 * corners of an area. The centre is the mean of the corners.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
    }
}
