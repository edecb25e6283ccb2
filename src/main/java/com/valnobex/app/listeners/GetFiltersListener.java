/*
 * Signals that filters loaded, with no payload, or passes an error title and message.
 */
package com.valnobex.app.listeners;

public interface GetFiltersListener {

    void onGetFiltersListenerChange();
    void onGetFiltersListenerError(String title, String msg);
}
