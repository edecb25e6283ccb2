/*
 * The success callback says whether to refresh the adapter and gives an alert id. The error
 * callback gives a title and message.
 */
package com.valnobex.app.listeners;

public interface GetSubtypesListener {

    void onGetSubtypesListenerChange(boolean hasToRefreshAdapter, String alertId);
    void onGetSubtypesListenerrError(String title, String msg);
}
