/*
 * Fetches property subtypes for a set of property types and merges them into the filter list saved
 * in shared preferences. getSubTypes normalizes the type ids, records the current selection in a
 * field and posts the request. parseResponseSubTypes later reads that field when it merges the
 * returned subtypes into the stored "filters" through Utilities.setListInFilter. On success, the
 * listener gets back the refresh flag and alert id from the call. HTTP 503 opens AvailableActivity
 * and finishes the activity, and other errors go to the listener.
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
import com.google.gson.reflect.TypeToken;
import com.valnobex.app.R;
import com.valnobex.app.commons.Constants;
import com.valnobex.app.listeners.GetSubtypesListener;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.models.TypeResultData;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.utils.VolleySingleton;
import com.valnobex.app.views.activities.AvailableActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSubTypesHelper {

    private static final String LOG_TAG = GetSubTypesHelper.class.getSimpleName();

    private Activity activity;
    private GetSubtypesListener getSubtypesListener;
    /**
     * Per-call state shared between getSubTypes and the response parser. A second call before the
     * first reply arrives replaces json_selected_values, and the first reply would then use it.
     */
    private ArrayList<String> typesToSend;
    private String json_selected_values;
    private ArrayList<FilterData> filters;
    private Gson gson;

    public GetSubTypesHelper(Activity activity) {
        this.activity = activity;
    }

    public void setGetSubtypesListener(GetSubtypesListener getSubtypesListener) {
        this.getSubtypesListener = getSubtypesListener;
    }

    /**
     * types may hold entries with a "!" suffix. Only the part before the first "!" is sent.
     * hasToRefreshAdapter and alertId are not sent; they are only passed back to the listener on
     * success.
     */
    public void getSubTypes(ArrayList<String> types, ArrayList<String> selectedValues, final boolean hasToRefreshAdapter, final String alertId) {

        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        String url = Constants.API.Uris.GET_SUBTYPES;

        gson = new Gson();

        // Post params to be sent to the server
        final HashMap<String, Object> params = new HashMap<>();
        // Deduplicates while keeping first-seen order. For example, ["3!a", "3!b", "5"] becomes
        // ["3", "5"]. An entry without "!" is kept whole.
        typesToSend = new ArrayList<>();
        for (String s : types) {
            String type = s.split("!")[0];
            if (!typesToSend.contains(type)) {
                typesToSend.add(type);
            }
        }
        // Null and empty selections are both stored as null, so the parser cannot tell them apart.
        if (selectedValues != null && selectedValues.size() > 0) {
            json_selected_values = gson.toJson(selectedValues);
        } else {
            json_selected_values = null;
        }
        // The list is put in as a Gson string, not as a JSON array. The body is therefore
        // {"propertyTypeId":"[\"3\",\"5\"]"}, with the array text quoted.
        params.put("propertyTypeId", gson.toJson(typesToSend));


        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int result = parseResponseSubTypes(response);

                        if (result == 0) {

                            // Passes back the flag and alert id captured from this call, so each
                            // reply carries the values its own request was given.
                            getSubtypesListener.onGetSubtypesListenerChange(hasToRefreshAdapter, alertId);
                        } else {
                            getSubtypesListener.onGetSubtypesListenerrError(
                                    activity.getResources().getString(R.string.title_error),
                                    activity.getResources().getString(R.string.error_generic));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a real HTTP 503 response leads here. Failures with no network response go
                // to the listener's error callback.
                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                    Intent intent = new Intent(activity, AvailableActivity.class);
                    intent.putExtra("isUpdate", false);
                    String msg = VolleyErrorHelper.getMessage(error, activity);
                    intent.putExtra("msg", msg);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    String msg = VolleyErrorHelper.getMessage(error, activity);
                    getSubtypesListener.onGetSubtypesListenerrError(
                            activity.getResources().getString(R.string.title_error), msg);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                Gson gson = new Gson();
                // The token comes from the "tokenApp" preference, parsed with Gson whenever Volley
                // asks for headers.
                TokenApp tokenApp = gson.fromJson(Utilities.getSettingsSharedPreferences("tokenApp", activity), TokenApp.class);
                headers.put("token", tokenApp.getToken());
                return headers;
            }

        };

        // A 60-second timeout, with retries from Constants and Volley's default backoff. Caching
        // is off so subtypes are always fetched fresh.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        req.setShouldCache(false);
        mRequestQueue.add(req);
    }

    /**
     * Returns 0 after merging and saving the filters, and -1 when "propertySubtypes" is missing or
     * null, or the JSON is malformed. In those cases the stored filters are not touched.
     */
    private int parseResponseSubTypes(JSONObject json) {
        int result;

        try {

            if (!json.isNull("propertySubtypes")) {

                // This local Gson shadows the field set in getSubTypes.
                Gson gson = new Gson();
                JSONArray json_array_subtypes = json.getJSONArray("propertySubtypes");
                ArrayList<TypeResultData> list = new ArrayList<>();
                for (int j = 0; j < json_array_subtypes.length(); j++) {

                    JSONObject json_typeResult = json_array_subtypes.getJSONObject(j);
                    TypeResultData typeResult = new TypeResultData();
                    if (!json_typeResult.isNull("name")) {
                        // The server's "name" and "id" go into setNombreTraducido and
                        // setValorParaFiltro. Missing keys leave those values unset.
                        typeResult.setNombreTraducido(json_typeResult.getString("name"));
                    }
                    if (!json_typeResult.isNull("id")) {
                        typeResult.setValorParaFiltro(json_typeResult.getString("id"));
                    }
                    list.add(typeResult);

                }

                // Reads the current filters back from preferences so that the merge changes the
                // saved list rather than a fresh one.
                filters = gson.fromJson(Utilities.getSettingsSharedPreferences("filters", activity), new TypeToken<ArrayList<FilterData>>() {
                }.getType());
                // The merge gets the selection saved by the last getSubTypes call and the subtype
                // filter constant. An empty subtype array still reaches this call.
                Utilities.setListInFilter(filters, json_selected_values, list, Constants.FILTER_SUBTYPE_PROPERTY);

                // Writes the merged list back under the same key. Listeners rely on this before
                // they get the success callback.
                String json_filters = gson.toJson(filters);
                Utilities.putSettingsSharedPreferences("filters", json_filters, activity);

                result =  0;

            } else {
                result =  -1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result =  -1;
        }
        return result;
    }
}
