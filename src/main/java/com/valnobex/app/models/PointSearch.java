/*
 * Mutable holder for a search point that a Location can carry. The coordinates stay strings, so
 * nothing here parses them or checks their range.
 */
package com.valnobex.app.models;

/**
 * A point to search around: x holds the latitude, y the longitude, radius in km.
 */
public class PointSearch {

    private String x;
    private String y;
    /**
     * This is a plain int, so a radius that was never set is 0.
     */
    private int radius;
    private String locationText;
    /**
     * This is false until setSaved(true) is called.
     */
    private boolean saved;

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

}
