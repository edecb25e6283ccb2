/*
 * Sends one POST through the shared Volley queue and turns its outcome into a single listener
 * call: success once the token and settings are stored, or an error with title_error and either
 * error_generic or the message from VolleyErrorHelper. A 503 instead replaces the screen with
 * AvailableActivity, and the listener is not called. Both callbacks use the listener without a
 * null check, so setTokenAppListener must come first. The other helpers read the stored "tokenApp"
 * for their token header, so this request must succeed before theirs are sent.
 */
package com.valnobex.app.helpers;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.valnobex.app.R;
import com.valnobex.app.commons.Constants;
import com.valnobex.app.listeners.GetTokenAppListener;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.utils.VolleySingleton;
import com.valnobex.app.views.activities.AvailableActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the app token, stores it as JSON under "tokenApp" together with each remote setting
 * under its own key, then reports through GetTokenAppListener with the flag given to getToken.
 * This is the one request sent without a token header.
 */
public class GetTokenAppHelper {

    private static final String LOG_TAG = "GetTokenAppHelper";

    /**
     * Remote settings kept as text under a preference of the same name.
     */
    private static final String[] SETTINGS = {"privacyCheck", "currency", "bannersNum",
            "bannersFrequency", "bannerDetailHeader", "bannerDetailFooter", "detailInterestedCheck"};

    /**
     * Supplies the context for the queue, the preferences and the strings, and is the activity
     * that is finished on a 503.
     */
    private Activity activity;
    private GetTokenAppListener getTokenAppListener;

    public GetTokenAppHelper(Activity activity) {
        this.activity = activity;
    }

    public void setTokenAppListener(GetTokenAppListener getTokenAppListener) {
        this.getTokenAppListener = getTokenAppListener;
    }

    /**
     * isCurrentTokenExpired plays no part in the request. It is handed back unchanged only on
     * success; the error paths do not carry it.
     */
    public void getToken(final boolean isCurrentTokenExpired) {

        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        String url = Constants.API.Uris.GET_TOKEN;

        // Post params to be sent to the server
        HashMap<String, Object> params = new HashMap<>();

        // The body is built from an empty map, so the server receives the JSON text {}.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (parseResponseTokenApp(response) == 0) {
                            getTokenAppListener.onGetTokenAppListenerChange(isCurrentTokenExpired);
                        } else {
                            getTokenAppListener.onGetTokenAppListenerError(
                                    activity.getResources().getString(R.string.title_error),
                                    activity.getResources().getString(R.string.error_generic));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley leaves networkResponse null for timeouts and failed connections, so those
                // cases reach the listener branch.
                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                    Intent intent = new Intent(activity, AvailableActivity.class);
                    intent.putExtra("isUpdate", false);
                    String msg = VolleyErrorHelper.getMessage(error, activity);
                    intent.putExtra("msg", msg);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    // The message is passed on unchanged: AvailableActivity compares it with
                    // error_no_internet.
                    String msg = VolleyErrorHelper.getMessage(error, activity);
                    getTokenAppListener.onGetTokenAppListenerError(
                            activity.getResources().getString(R.string.title_error), msg);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                return headers;
            }

        };

        // DefaultRetryPolicy grows the timeout by the backoff multiplier (1 by default) on each
        // retry: 60 s, then 120 s, then 240 s, for up to NUM_MAX_RETRIES retries.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Caching is off, so each call reaches the server and no earlier answer is replayed.
        req.setShouldCache(false);
        mRequestQueue.add(req);
    }

    /**
     * Returns 0 when the answer carries a token. The settings present in the answer are stored as
     * text; "adCharacteristics" as the JSON text of its object (id to characteristic JSON text).
     */
    private int parseResponseTokenApp(JSONObject json) {
        // Any path that stops short of the end of the token branch returns -1, and onResponse
        // turns that into error_generic.
        int result = -1;

        try {
            if (!json.isNull("token")) {
                Gson gson = new Gson();
                // Gson keeps only the fields TokenApp declares, so the stored "tokenApp" JSON is
                // the answer cut down to those fields.
                TokenApp tokenApp = gson.fromJson(json.toString(), TokenApp.class);
                Utilities.putSettingsSharedPreferences("tokenApp", gson.toJson(tokenApp), activity);

                for (String key : SETTINGS) {
                    // isNull is true for a missing key and for JSON null, so such a setting keeps
                    // its earlier stored value. getString stores numbers and booleans as their
                    // text, so 3 becomes "3".
                    if (!json.isNull(key)) {
                        Utilities.putSettingsSharedPreferences(key, json.getString(key), activity);
                    }
                }
                if (!json.isNull("adCharacteristics")) {
                    // getJSONObject throws if the value is not an object. The catch then returns
                    // -1, but "tokenApp" and the settings already written stay stored.
                    Utilities.putSettingsSharedPreferences("adCharacteristics",
                            json.getJSONObject("adCharacteristics").toString(), activity);
                }

                result = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }
}
