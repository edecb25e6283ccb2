/*
 * Signals that advert details loaded, with no payload, or passes an error title and message.
 */
package com.valnobex.app.listeners;

public interface GetDetailAdsListener {

    void onGetDetailAdsListenerChange();
    void onGetDetailAdsListenerError(String title, String msg);
}
