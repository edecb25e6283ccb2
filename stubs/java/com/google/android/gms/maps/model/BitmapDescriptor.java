package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's BitmapDescriptor (play-services-maps): a marker image, kept as the
 * resource id or bitmap it was made from (the stand-in map draws no markers).
 */
public final class BitmapDescriptor {

    private final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor(" + source + ")";
    }
}
