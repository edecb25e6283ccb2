package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for App Indexing's AppIndex (play-services-appindexing 8.4.0): the Api a GoogleApiClient
 * is built with, and the API that records viewed content.
 */
public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
