package com.valnobex.app.listeners;

/**
 * The change callback takes a title, type and msgFirebase; the error callback takes a title and
 * message.
 */
public interface FavouritesListener {

    void onFavouritesListenerChange(String title, String type, String msgFirebase);
    void onFavouritesListenerError(String title, String msg);
}
