package com.valnobex.app.models;

/**
 * Extends CreateAlert with an alertId and four strings whose names pair min and max with price and
 * surface. All are plain strings stored as given, with no parsing or checks that a min is below
 * its max. Nothing in this class derives them from the inherited fields.
 */
public class DataAlert extends CreateAlert {


    /**
     * Null until set. It is the only identifier this subclass adds.
     */
    private String alertId;
    private String priceMaxFormat;
    private String priceMinFormat;
    private String surfaceMinFormat;
    private String surfaceMaxFormat;

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public String getPriceMaxFormat() {
        return priceMaxFormat;
    }

    public void setPriceMaxFormat(String priceMaxFormat) {
        this.priceMaxFormat = priceMaxFormat;
    }

    public String getPriceMinFormat() {
        return priceMinFormat;
    }

    public void setPriceMinFormat(String priceMinFormat) {
        this.priceMinFormat = priceMinFormat;
    }

    public String getSurfaceMinFormat() {
        return surfaceMinFormat;
    }

    public void setSurfaceMinFormat(String surfaceMinFormat) {
        this.surfaceMinFormat = surfaceMinFormat;
    }

    public String getSurfaceMaxFormat() {
        return surfaceMaxFormat;
    }

    public void setSurfaceMaxFormat(String surfaceMaxFormat) {
        this.surfaceMaxFormat = surfaceMaxFormat;
    }



}
