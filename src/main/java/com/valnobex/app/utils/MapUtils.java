/*
 * Provides map geometry helpers: the average point of a coordinate list, the distances in metres
 * from the centre of a GoogleMap's visible bounds to its top and left edges, and a ring of points
 * approximating a circle around a centre.
 */
package com.valnobex.app.utils;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class MapUtils{
    /**
     * Averages latitudes and longitudes separately, so (40,-3) and (42,-1) give (41,-2); an empty
     * list divides 0.0 by 0 and yields NaN coordinates.
     */
    public static LatLng getCenter (List<LatLng> puntos){

        double[] centroid = {0.0, 0.0};

        for (int i = 0; i < puntos.size(); i++) {
            centroid[0] += puntos.get(i).latitude;
            centroid[1] += puntos.get(i).longitude;
        }

        int totalPoints = puntos.size();
        centroid[0] = centroid[0] / totalPoints;
        centroid[1] = centroid[1] / totalPoints;

        LatLng center= new LatLng(centroid[0],centroid[1]);
        return center;
    }

    /**
     * Measures along the centre's longitude up to the north-east latitude, which is half the
     * visible height in metres.
     */
    public static float getRadiusMax(GoogleMap mMap){
        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
        Location centerLocation = new Location("center");
        Location middleTopCornerLocation = new Location("middleTopCornerLocation");
        centerLocation.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
        centerLocation.setLongitude(visibleRegion.latLngBounds.getCenter().longitude);
        middleTopCornerLocation.setLatitude(visibleRegion.latLngBounds.northeast.latitude);
        middleTopCornerLocation.setLongitude(centerLocation.getLongitude());
        return centerLocation.distanceTo(middleTopCornerLocation);
    }

    /**
     * Measures along the centre's latitude out to the south-west longitude, which is half the
     * visible width in metres.
     */
    public static float getRadiusMin(GoogleMap mMap){
        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
        Location centerLocation = new Location("center");
        Location middleLeftCornerLocation = new Location("middleLeftCornerLocation");
        centerLocation.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
        centerLocation.setLongitude(visibleRegion.latLngBounds.getCenter().longitude);
        middleLeftCornerLocation.setLatitude(centerLocation.getLatitude());
        middleLeftCornerLocation.setLongitude(visibleRegion.latLngBounds.southwest.longitude);
        return centerLocation.distanceTo(middleLeftCornerLocation);
    }

    /**
     * The angle steps by 0.3 rad from 0 while it is at most 2π, giving 21 points up to 6.0 rad;
     * radius over EARTH_RADIUS is the angular offset, so 6378.1 m gives 0.001 rad.
     */
    public static ArrayList<LatLng> getCircle(LatLng centre, double radius) {
        ArrayList<LatLng> puntos = new ArrayList<LatLng>();
        double angle = 0;
        double EARTH_RADIUS = 6378100.0;
        double lat = centre.latitude * Math.PI / 180; //pass to radians
        double lon = centre.longitude * Math.PI / 180; //pass to radians

        while (angle <= (2 * Math.PI)) {
            double latpoint = lat + (radius / EARTH_RADIUS) * Math.sin(angle);
            // Dividing by cos(lat) widens the longitude offset away from the equator, so the
            // east-west distance matches the radius.
            double lonpoint = lon + (radius / EARTH_RADIUS) * Math.cos(angle) / Math.cos(lat);

            LatLng punto = new LatLng(180 * latpoint / Math.PI, 180 * lonpoint / Math.PI);
            puntos.add(punto);
            angle = angle + 0.3;
        }
        return puntos;
    }
}
