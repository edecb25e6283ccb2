/*
 * Turns a Volley error into a message taken from string resources, with the server's own text used
 * for some status codes. The checks in getMessage run in a set order: timeout, then server or auth
 * failure, then network failure, then a generic fallback. In Volley, ServerError is a subclass of
 * NetworkError, so testing server problems before network problems keeps server replies from being
 * shown as a lost connection. For 401, 403, 409 and 422, handleServerError reads the response body
 * as JSON and prefers its "error" key, then its "info" key.
 */
package com.valnobex.app.helpers;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnobex.app.R;

import java.nio.charset.Charset;
import java.util.HashMap;

public class VolleyErrorHelper {

    /**
     * Devuelve el mensaje a mostrar segun el tipo de error
     */


    public static String getMessage(Object error, Context context) {

        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.error_generic_server_down);

        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        }
        else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.error_no_internet);
        }
        return context.getResources().getString(R.string.error_generic);
    }


    /**
     * Determina si el error ocurre por falta de conexion con la red
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError);
    }

    /**
     * Determina si el error ocurre por fallo en el servidor
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }


    /**
     * Depende del codigo de error devuelto
     */
    private static String handleServerError(Object err, Context context) {

        // The cast holds because this method is reached only after isServerProblem accepted a
        // ServerError or AuthFailureError, and both extend VolleyError.
        VolleyError error = (VolleyError) err;

        String errString;

        NetworkResponse response = error.networkResponse;

        // An error with no network response, such as an AuthFailureError raised locally, gets the
        // generic message.
        if (response != null) {

            switch (response.statusCode) {

                case 503:

                    errString = context.getResources().getString(R.string.error_generic_server_down);

                    break;

                // 409 has no statements of its own and falls through to the body-parsing case
                // below.
                case 409:


                case 401:
                case 403:
                case 422:

                    // The body is decoded as UTF-8 JSON into a map. Gson turns JSON numbers into
                    // Double, so {"error": 5} yields "5.0". A body with neither key gives
                    // error_request, and a body that is not JSON throws and gives the server-down
                    // text.
                    try {
                        String response_string = new String(response.data, Charset.forName("UTF-8"));
                        Gson gson = new Gson();
                        HashMap<String, Object> result = gson.fromJson(response_string, new TypeToken<HashMap<String, Object>>() {
                        }.getType());

                        if (result != null && result.containsKey("error")) {
                            errString = result.get("error").toString();

                        } else {
                            if (result != null && result.containsKey("info")) {
                                errString = result.get("info").toString();
                            } else {
                                errString = context.getResources().getString(R.string.error_request);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        errString = context.getResources().getString(R.string.error_generic_server_down);

                    }

                    break;


                // Any other status, for example 500 or 404, shows the same server-down text as a
                // 503.
                default:

                    errString = context.getResources().getString(R.string.error_generic_server_down);


                    break;
            }

        } else {
            errString = context.getResources().getString(R.string.error_generic);
        }

        return errString;
    }


}
