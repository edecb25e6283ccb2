package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's VisibleRegion (play-services-maps): the area the map view shows
 * (the stand-in map neither tilts nor rotates, so the bounds are the whole region).
 */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
