/*
 * Signals a successful login with no payload, or passes an error title and message.
 */
package com.valnobex.app.listeners;

public interface LoginAppListener {
    void onLoginAppListenerChange();
    void onLoginAppListenerError(String title, String msg);
}
