/*
 * Password request callbacks: a success message, or an error title and message.
 */
package com.valnobex.app.listeners;

public interface GetPasswordListener {

    void onGetPasswordListenerChange(String msg);
    void onGetPasswordListenerError(String title, String msg);
}
