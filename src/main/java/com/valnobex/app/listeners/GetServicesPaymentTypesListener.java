/*
 * Signals that payment service types loaded, or passes an error title and message.
 */
package com.valnobex.app.listeners;

public interface GetServicesPaymentTypesListener {

    void onGetServicesPaymentTypesListenerChange();
    void onGetServicesPaymentTypesListenerError(String title, String msg);
}
