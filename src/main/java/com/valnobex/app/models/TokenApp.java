package com.valnobex.app.models;

/**
 * The app's token with its expiry (epoch milliseconds) and whether polygon drawing is on.
 */
public class TokenApp {

    private String token;
    private long expiration;
    private boolean drawPolygon;

    public String getToken() {
        return token;
    }

    public long getExpiration() {
        return expiration;
    }

    public boolean isDrawPolygon() {
        return drawPolygon;
    }

}
