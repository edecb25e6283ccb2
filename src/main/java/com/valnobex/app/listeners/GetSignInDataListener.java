/*
 * Sign-in data callbacks: a message with an int level, or an error title and message.
 */
package com.valnobex.app.listeners;

public interface GetSignInDataListener {
    void onGetSignInDataListenerChange(String msg, int level);
    void onGetSignInDataListenerError(String title, String msg);
}
