package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for the Maps API's Polyline (play-services-maps): a line kept in its map's list of
 * lines until removed.
 */
public final class Polyline {

    private final Collection<Polyline> mapLines;

    /**
     * @param mapLines the list of lines of the map that holds this one (stand-in plumbing)
     */
    public Polyline(Collection<Polyline> mapLines) {
        this.mapLines = mapLines;
    }

    public void remove() {
        mapLines.remove(this);
    }
}
