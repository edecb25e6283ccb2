package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for App Indexing's AppIndexApi (play-services-appindexing 8.4.0): the start and end of
 * each viewed action are recorded in the log (tag "AppIndex"); nothing is sent anywhere.
 */
public class AppIndexApi {

    private static final String TAG = "AppIndex";

    public void start(GoogleApiClient client, Action action) {
        Log.i(TAG, "start " + action);
    }

    public void end(GoogleApiClient client, Action action) {
        Log.i(TAG, "end " + action);
    }
}
