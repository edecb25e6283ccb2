package com.valnobex.app.listeners;

/**
 * isRequest is passed on success; the error callback takes a title and message.
 */
public interface GetTokenAppListener {

    void onGetTokenAppListenerChange(boolean isRequest);
    void onGetTokenAppListenerError(String title, String msg);
}
