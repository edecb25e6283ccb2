package com.valnobex.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application (named in the manifest): holds the app's analytics tracker, made once on first
 * use, and a flag telling whether the main screen is in the foreground.
 */
public class AnalyticsApp extends Application {

    private static final String PROPERTY_ID = "UA-00000000-1";

    private static boolean activityVisible;

    private Tracker tracker;

    public enum TrackerName {
        APP_TRACKER
    }

    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
        }
        return tracker;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

}
