package com.valnobex.app.listeners;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface GetListAdsListener {

    void onGetListAdsListenerChange(boolean hasCriteriaSort, int numPage, String alertId, String sortBy, ArrayList<LatLng> polyLoc, String urlOrigin);
    /**
     * Unlike the other listeners, the error callback also gets the page number, between the title and the message.
     */
    void onGetListAdsListenerError(String title, int numPage, String msg);
}
