package com.valnobex.app.listeners;

/**
 * isCurrentTokenExpired is passed on success; the error callback takes a title and message.
 */
public interface GetTokenAppListener {

    void onGetTokenAppListenerChange(boolean isCurrentTokenExpired);
    void onGetTokenAppListenerError(String title, String msg);
}
