package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (play-services-base 8.4.0), which this app
 * only compares with SUCCESS and receives in onConnectionFailed. The stand-in's clients never fail.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
