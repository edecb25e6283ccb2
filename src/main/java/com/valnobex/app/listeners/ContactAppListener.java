/*
 * Callbacks for a contact request: a success message, or an error title and message.
 */
package com.valnobex.app.listeners;

public interface ContactAppListener {

    void onContactAppListenerChange(String msg);
    void onContactAppListenerError(String title, String msg);
}
