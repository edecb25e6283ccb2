package com.valnobex.app.listeners;

/**
 * The change callback takes the message, the item count and the operation; the error callback takes
 * a title and message.
 */
public interface FavouritesListener {

    void onFavouritesListenerChange(String msg, String numItems, String operation);
    void onFavouritesListenerError(String title, String msg);
}
