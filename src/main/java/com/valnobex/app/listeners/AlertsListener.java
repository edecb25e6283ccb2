package com.valnobex.app.listeners;

/**
 * A change callback with the message, the item count and the operation, and an error callback with title and message.
 */
public interface AlertsListener {

    void onAlertsListenerChange(String msg, String numItems, String operation);
    void onAlertsListenerError(String title, String msg);
}
