package com.valnobex.app.listeners;

/**
 * A change callback with type and messages, and an error callback with title and message.
 */
public interface AlertsListener {

    void onAlertsListenerChange(String type, String msg, String msgFirebase);
    void onAlertsListenerError(String title, String msg);
}
