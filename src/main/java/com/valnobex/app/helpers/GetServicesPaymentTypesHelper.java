/*
 * Downloads the list of payment service types and caches it in shared preferences as JSON.
 * getServicesPaymentTypes posts an empty body with the stored token header. On success,
 * parseResponseServicesPaymentTypes turns the "services" array into a map keyed by service id and
 * writes it under "servicesPaymentTypes". The listener then gets a bare notification, so its
 * handler must read the data back from preferences. HTTP 503 redirects to AvailableActivity and
 * finishes the activity. Other failures reach the listener's error callback, which must be set
 * before any reply arrives.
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
import com.valnobex.app.listeners.GetServicesPaymentTypesListener;
import com.valnobex.app.models.Param;
import com.valnobex.app.models.ServicePaymentType;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.utils.VolleySingleton;
import com.valnobex.app.views.activities.AvailableActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServicesPaymentTypesHelper {

    private static final String LOG_TAG = "GetServicesPaymentTypes";
    private Activity activity;
    /**
     * Receives every outcome. It is not null-checked, so it must be set before the request
     * completes.
     */
    private GetServicesPaymentTypesListener getServicesPaymentTypesListener;

    public GetServicesPaymentTypesHelper(Activity activity) {
        this.activity = activity;
    }

    public void setServicesPaymentTypesListener(GetServicesPaymentTypesListener getServicesPaymentTypesListener) {
        this.getServicesPaymentTypesListener = getServicesPaymentTypesListener;
    }

    /**
     * Queues the request and returns immediately. Results come through the anonymous Volley
     * listeners.
     */
    public void getServicesPaymentTypes() {

        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        String url = Constants.API.Uris.SERVICES_PAYMENT_TYPES;

        // Post params to be sent to the server
        HashMap<String, Object> params = new HashMap<>();

        // The params map is empty, so the POST body is the JSON object {}.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        int result = parseResponseServicesPaymentTypes(response);

                        if (result == 0) {
                            // No data is passed here. Callers read the "servicesPaymentTypes"
                            // preference that the parser has just written.
                            getServicesPaymentTypesListener.onGetServicesPaymentTypesListenerChange();
                        } else {
                            // Any non-zero parse result becomes the same generic error text.
                            // Missing "services" and malformed JSON cannot be told apart here.
                            getServicesPaymentTypesListener.onGetServicesPaymentTypesListenerError(
                                    activity.getResources().getString(R.string.title_error),
                                    activity.getResources().getString(R.string.error_generic ));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a real HTTP 503 leads here. Failures without a network response, such as
                // timeouts, go to the listener instead.
                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                    Intent intent = new Intent(activity, AvailableActivity.class);
                    intent.putExtra("isUpdate", false);
                    String msg = VolleyErrorHelper.getMessage(error, activity);
                    intent.putExtra("msg", msg);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    String msg = VolleyErrorHelper.getMessage(error, activity);
                    getServicesPaymentTypesListener.onGetServicesPaymentTypesListenerError(
                            activity.getResources().getString(R.string.title_error), msg);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                Gson gson = new Gson();
                // The token is read from the "tokenApp" preference and parsed with Gson each time
                // Volley builds the headers.
                TokenApp tokenApp = gson.fromJson(Utilities.getSettingsSharedPreferences("tokenApp", activity), TokenApp.class);
                headers.put("token", tokenApp.getToken());
                return headers;
            }

        };

        // A 60-second timeout, with the retry count from Constants and Volley's default backoff
        // multiplier. Caching is off so the list is always fetched fresh.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        req.setShouldCache(false);
        mRequestQueue.add(req);
    }

    /**
     * Returns 0 after storing the parsed map and -1 otherwise. For example,
     * {"services":[{"id":"7","name":"Card","type":"t","settings":[{"name":"n","type":"s"}]}]} is
     * stored as a map with key "7" holding one service with one Param.
     */
    private int parseResponseServicesPaymentTypes(JSONObject json) {

        int result;

        try {

            // A missing or JSON-null "services" gives -1 and leaves the stored preference
            // unchanged.
            if (!json.isNull("services")) {

                JSONArray json_array_services = json.getJSONArray("services");
                // Keyed by id, so if two services share an id, the later one replaces the earlier
                // one.
                HashMap<String, ServicePaymentType> servicesPaymentTypes = new HashMap<>();

                for (int j = 0; j < json_array_services.length(); j++) {

                    JSONObject json_service = json_array_services.getJSONObject(j);
                    ServicePaymentType servicePaymentType = new ServicePaymentType();

                    // Each field is optional. Absent or null values leave the matching property at
                    // its default in ServicePaymentType.
                    if (!json_service.isNull("id")) {
                        servicePaymentType.setId(json_service.getString("id"));
                    }
                    if (!json_service.isNull("name")) {
                        servicePaymentType.setName(json_service.getString("name"));
                    }
                    if (!json_service.isNull("type")) {
                        servicePaymentType.setType(json_service.getString("type"));
                    }
                    // Without "settings" the service keeps whatever settings ServicePaymentType
                    // starts with, not an empty list.
                    if (!json_service.isNull("settings")) {

                        JSONArray json_array_service_settings = json_service.getJSONArray("settings");
                        ArrayList<Param> settings = new ArrayList<>();

                        for (int k = 0; k < json_array_service_settings.length(); k++) {

                            // getJSONObject throws if an element is not an object. The catch below
                            // then turns the whole call into -1.
                            JSONObject json_settings = json_array_service_settings.getJSONObject(k);

                            Param param = new Param();

                            if (!json_settings.isNull("name")) {
                                param.setName(json_settings.getString("name"));
                            }
                            if (!json_settings.isNull("type")) {
                                param.setType(json_settings.getString("type"));
                            }

                            settings.add(param);
                        }
                        servicePaymentType.setSettings(settings);
                    }

                    // A service without "id" is stored under the getId() default.
                    servicesPaymentTypes.put(servicePaymentType.getId(), servicePaymentType);

                }
                // The write happens only after the whole array has parsed. A JSONException partway
                // through leaves the previous cached value in place.
                String json_services = new Gson().toJson(servicesPaymentTypes);
                Utilities.putSettingsSharedPreferences("servicesPaymentTypes", json_services, activity);

                // An empty "services" array still succeeds and stores an empty map, replacing any
                // earlier list.
                result = 0;

            } else {
                result = -1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }
}
