/*
 * UnSubscribeHelper reports through these: the server's msg, which may be null, or an error title
 * and message.
 */
package com.valnobex.app.listeners;

public interface UnSubscribeListener {


    void onUnSubscribeListenerChange(String msg);
    void onUnSubscribeListenerError(String title, String msg);
}
