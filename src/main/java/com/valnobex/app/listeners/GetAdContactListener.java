/*
 * Contact callbacks: a message, an error title and message, or an advert with its phone and
 * contact strings.
 */
package com.valnobex.app.listeners;

import com.valnobex.app.models.Advert;

public interface GetAdContactListener {

    void onGetAdContactListener(String msg);
    void onGetAdContactListenerError(String title, String msg);

    void onGetAdPhoneListener(Advert ad, String phone, String contact);
}
