package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (play-services-analytics 8.4.0): every hit is written to
 * the log (tag "Analytics") with the tracking id and the screen name last set, which applies to
 * every later hit, as with the real tracker. Nothing is sent anywhere.
 */
public class Tracker {

    private static final String TAG = "Analytics";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit " + trackingId + " screen=" + screenName + " " + params);
    }
}
