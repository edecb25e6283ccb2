package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's Marker (play-services-maps): a marker on a GoogleMap.
 * showInfoWindow() lets the map run its InfoWindowAdapter (getInfoWindow, then getInfoContents
 * when that gave null) and only then marks the window shown. A removed marker keeps its position
 * and ignores remove() and showInfoWindow().
 */
public final class Marker {

    /**
     * What a marker asks of the map holding it (plumbing of the stand-in, not in the real API).
     */
    public interface Host {
        /** Runs the info window adapter for this marker and closes any other open window. */
        void onShowInfoWindow(Marker marker);

        void onRemove(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private BitmapDescriptor icon;
    private boolean removed;
    private boolean infoWindowShown;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
        if (removed) {
            return;
        }
        host.onShowInfoWindow(this);
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        infoWindowShown = false;
        host.onRemove(this);
    }

    @Override
    public String toString() {
        return "Marker(" + position + ", " + icon + (removed ? ", removed" : "") + ")";
    }
}
