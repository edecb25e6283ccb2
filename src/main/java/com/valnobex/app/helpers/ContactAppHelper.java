/*
 * Sends a contact-us message to the server as a JSON POST through the shared Volley request queue
 * and reports the outcome to a ContactAppListener. contact builds the body and a request whose
 * headers carry a token read from shared preferences when the queue dispatches it. A successful
 * response goes through parseResponseContact, which stores the server's "msg" in a field that the
 * success callback then hands to the listener. A 503 response opens AvailableActivity and finishes
 * the current activity, while any other failure goes to the listener with the error title.
 * setContactAppListener must be called before a response arrives, because every callback uses the
 * listener directly.
 */
package com.valnobex.app.helpers;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.valnobex.app.R;
import com.valnobex.app.commons.Constants;
import com.valnobex.app.listeners.ContactAppListener;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.utils.VolleySingleton;
import com.valnobex.app.views.activities.AvailableActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactAppHelper {
    private ContactAppListener contactAppListener;
    private Activity activity;
    private static final String LOG_TAG = "ContactAppHelper";
    private String msg;
    private Gson gson;

    public ContactAppHelper(Activity activity) {
        this.activity = activity;
    }

    public void setContactAppListener(ContactAppListener contactAppListener) {
        this.contactAppListener = contactAppListener;
    }

    public void contact(final String email, final String name, final String msg_user) {
        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).
                getRequestQueue();
        String url = Constants.API.Uris.CONTACTUS;

        // gson has to be assigned here because getHeaders reads it later, when the queue
        // dispatches the request rather than when it is built.
        gson = new Gson();


        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email.replace("\n", ""));
        params.put("msg", msg_user);

        JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A 2xx body counts as success only when it has a non-null "msg"; any
                        // other body, even with a 200 status, shows the generic error text
                        // instead.
                        if (parseResponseContact(response) == 0) {
                            contactAppListener.onContactAppListenerChange(msg);
                        } else {
                            contactAppListener.onContactAppListenerError
                                    (activity.getResources().getString(R.string.title_error),
                                            activity.getResources().getString(R.string.error_generic));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null networkResponse means no HTTP status came back at all, for
                        // example on a timeout or without a connection, so only a 503 status
                        // triggers the availability screen.
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 503) {
                                Intent i = new Intent(activity, AvailableActivity.class);
                                i.putExtra("isUpdate", false);
                                i.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                                activity.startActivity(i);
                                activity.finish();
                            } else {
                                String errMsg = VolleyErrorHelper.getMessage(error, activity);
                                contactAppListener.onContactAppListenerError
                                        (activity.getResources().getString(R.string.title_error),
                                        errMsg);
                            }
                        } else {
                            String errMsg = VolleyErrorHelper.getMessage(error, activity);
                            contactAppListener.onContactAppListenerError
                                    (activity.getResources().getString(R.string.title_error),
                                    errMsg);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");

                // Aqui se obtiene el token por SharedPreferences
                String json_tokenApp = Utilities.getSettingsSharedPreferences("tokenApp", activity);
                // The token is kept in preferences as JSON under "tokenApp" and is parsed again on
                // every dispatch, so a token saved after this request was queued is still picked
                // up by its retries.
                TokenApp tokenApp = gson.fromJson(json_tokenApp, TokenApp.class);

                headers.put("token", tokenApp.getToken());

                return headers;
            }
        };

        // Add the request to the RequestQueue.
        int socketTimeout = 60000;//60 seconds
        // The first attempt waits 60000 ms; Volley's DefaultRetryPolicy grows the timeout by the
        // backoff multiplier on each retry, so with the default multiplier of 1 the second attempt
        // waits 120000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Caching is turned off so every call reaches the server and the reply always reflects
        // this submission.
        req.setShouldCache(false);
        mRequestQueue.add(req);
    }

    /**
     * Returns 0 and sets msg only when "msg" is present and not JSON null; otherwise it returns -1
     * and leaves msg as it was.
     */
    private int parseResponseContact(JSONObject json) {
        int i = -1;
        try {
            if (!json.isNull("msg")) {
                msg = json.getString("msg");
                i = 0;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i;
    }

}
