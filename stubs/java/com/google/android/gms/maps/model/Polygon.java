package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for the Maps API's Polygon (play-services-maps): an area kept in its map's list of
 * areas until removed.
 */
public final class Polygon {

    private final Collection<Polygon> mapAreas;

    /**
     * @param mapAreas the list of areas of the map that holds this one (stand-in plumbing)
     */
    public Polygon(Collection<Polygon> mapAreas) {
        this.mapAreas = mapAreas;
    }

    public void remove() {
        mapAreas.remove(this);
    }
}
