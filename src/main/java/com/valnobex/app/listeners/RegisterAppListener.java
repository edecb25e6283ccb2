/*
 * Registration callbacks: a success message, or an error title and message.
 */
package com.valnobex.app.listeners;

public interface RegisterAppListener {

    void onRegisterAppListenerChange(String msg);
    void onRegisterAppListenerError(String title, String msg);


}
