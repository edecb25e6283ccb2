package com.valnobex.app.listeners;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface GetListAdsListener {

    void onGetListAdsListenerChange(boolean isPaid, int type, String idList, String title, ArrayList<LatLng> coor, String msg);
    /**
     * Unlike the other listeners, the error message arrives as an int, together with idList.
     */
    void onGetListAdsListenerError(String title, int msg, String idList);
}
