/*
 * Fetches the filter definitions for a search screen from the API in two stages and caches them as
 * JSON in shared preferences. getFilters posts a request whose success handler runs
 * parseResponseFilters. A successful INITIAL round then sends a COMPLETE request for the same
 * operation type, and only after that round is the listener told of the change.
 * parseResponseFilters keeps the INITIAL filters under "filtersInitials". It merges them with the
 * COMPLETE ones into the idOrden-sorted "filters" list and stores any "superficie" value under
 * "area".
 */
package com.valnobex.app.helpers;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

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
import com.valnobex.app.listeners.GetFiltersListener;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.models.RangeData;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.models.TypeResultData;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.utils.VolleySingleton;
import com.valnobex.app.views.activities.AvailableActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFiltersHelper {

    private static final String LOG_TAG = GetFiltersHelper.class.getSimpleName();

    /**
     * Supplies the context for the request queue, string resources and shared preferences, and is
     * the activity closed on a 503 response.
     */
    private Activity activity;
    /**
     * The callbacks call this listener without a null check, so it should be set before getFilters
     * is called.
     */
    private GetFiltersListener getFiltersListener;


    public GetFiltersHelper(Activity activity) {
        this.activity = activity;
    }


    public void setFiltersListener(GetFiltersListener getFiltersListener) {
        this.getFiltersListener = getFiltersListener;
    }


    /**
     * Sends one asynchronous POST and returns at once; all results reach the caller through the
     * listener callbacks on the response.
     */
    public void getFilters(int operationTypeId, final String filterType) {

        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();

        String url = Constants.API.Uris.FILTERS;

        // The body always carries filterType, but operationTypeId only when positive, so 0 or a
        // negative id sends no operation type at all.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("filterType", filterType);
        if (operationTypeId > 0) params.put("operationTypeId", operationTypeId);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Parsing also writes the cache as a side effect, so the preferences are
                        // already updated when the listener runs.
                        int status = parseResponseFilters(response, filterType);

                        switch (status) {
                            case Constants.CORRECT:
                                // After the initial filters, request the complete set
                                if (filterType.equals("INITIAL")) {
                                    // Chains the second stage with the same operation type; the
                                    // listener is not notified between the two rounds, only after
                                    // COMPLETE succeeds or any round fails.
                                    getFilters(operationTypeId, "COMPLETE");
                                } else {
                                    getFiltersListener.onGetFiltersListenerChange();
                                }
                                break;
                            case Constants.RESULTS_NOT_FOUND:
                                getFiltersListener.onGetFiltersListenerError(
                                        activity.getResources().getString(R.string.title_info),
                                        activity.getResources().getString(R.string.error_results_not_found));
                                break;
                            case Constants.ERROR:
                                getFiltersListener.onGetFiltersListenerError(
                                        activity.getResources().getString(R.string.title_error),
                                        activity.getResources().getString(R.string.error_generic));
                                break;
                            // Any unexpected status code gets the same generic error message as
                            // Constants.ERROR.
                            default:
                                getFiltersListener.onGetFiltersListenerError(
                                        activity.getResources().getString(R.string.title_error),
                                        activity.getResources().getString(R.string.error_generic));
                                break;
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A 503 means the service is unavailable. Instead of reporting to the listener,
                // the user is sent to AvailableActivity with the error text, and isUpdate is
                // false.
                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {

                    Intent intent = new Intent(activity, AvailableActivity.class);
                    intent.putExtra("isUpdate", false);
                    intent.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                    activity.startActivity(intent);
                    // Closes the current activity so back navigation does not return to a screen
                    // whose filters never loaded.
                    activity.finish();

                } else {

                    // Other failures, including those with no network response such as timeouts,
                    // are turned into a readable message by VolleyErrorHelper.
                    String errMsg = VolleyErrorHelper.getMessage(error, activity);

                    getFiltersListener.onGetFiltersListenerError(
                            activity.getResources().getString(R.string.title_error), errMsg);
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");

                // The app token is kept as serialized TokenApp JSON in preferences and is read
                // again for each request, so a token stored after this request is built still gets
                // used.
                String strTokenAPP = Utilities.getSettingsSharedPreferences("tokenApp", activity);
                Gson gson = new Gson();
                TokenApp tokenApp = gson.fromJson(strTokenAPP, TokenApp.class);
                headers.put("token", tokenApp.getToken());
                return headers;
            }
        };

        // Each attempt may wait 60000 ms, retried up to Constants.NUM_MAX_RETRIES times with
        // Volley's default backoff multiplier.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Caching is off so each call gets fresh filters from the server.
        req.setShouldCache(false);

        // Adding request to volley request queue
        mRequestQueue.add(req);
    }


    /**
     * Returns Constants.CORRECT unless a JSONException is thrown, for example a "filtros" entry
     * that is not an object, in which case it returns Constants.ERROR. A response with neither key
     * still counts as CORRECT and leaves the stored values unchanged.
     */
    private int parseResponseFilters(JSONObject jsonObject, String filterType) {

        int result;

        try {

            // With no "filtros", neither filter cache is touched, so a COMPLETE response without
            // it keeps the previous "filters" list.
            if (!jsonObject.isNull("filtros")) {

                Gson gson = new Gson();
                JSONArray json_array_filters = jsonObject.getJSONArray("filtros");

                ArrayList<FilterData> filters = new ArrayList<>();

                for (int j = 0; j < json_array_filters.length(); j++) {

                    JSONObject json_filter = json_array_filters.getJSONObject(j);

                    FilterData filter = new FilterData();

                    // Both "id" and "idOrden" feed the same order field. "idOrden" is read later,
                    // so it wins: {"id":3,"idOrden":7} ends with order 7.
                    if (!json_filter.isNull("id")) {
                        filter.setIdOrden(json_filter.getInt("id"));
                    }
                    if (!json_filter.isNull("tipo")) {
                        filter.setType(json_filter.getString("tipo"));
                    }
                    if (!json_filter.isNull("valor")) {
                        filter.setValue(json_filter.getString("valor"));
                    }

                    // Range bounds and interval are kept as strings exactly as sent, and any of
                    // them may be left unset.
                    if (!json_filter.isNull("rango")) {

                        RangeData range = new RangeData();

                        JSONObject json_range = json_filter.getJSONObject("rango");

                        if (!json_range.isNull("rangoMaximoDef")) {
                            range.setRangoMaximoDef(json_range.getString("rangoMaximoDef"));
                        }
                        if (!json_range.isNull("rangoMinimoDef")) {
                            range.setRangoMinimoDef(json_range.getString("rangoMinimoDef"));
                        }
                        if (!json_range.isNull("rangoMinimo")) {
                            range.setRangoMinimo(json_range.getString("rangoMinimo"));
                        }
                        if (!json_range.isNull("rangoMaximo")) {
                            range.setRangoMaximo(json_range.getString("rangoMaximo"));
                        }
                        if (!json_range.isNull("intervalo")) {
                            range.setIntervalo(json_range.getString("intervalo"));
                        }

                        filter.setRange(range);
                    }

                    if (!json_filter.isNull("idOrden")) {
                        filter.setIdOrden(json_filter.getInt("idOrden"));
                    }
                    if (!json_filter.isNull("traduccionTitulo")) {
                        // The title may contain HTML markup or entities; Html.fromHtml turns it
                        // into plain text, so "A &amp; B" becomes "A & B".
                        filter.setTitle(Html.fromHtml(json_filter.getString("traduccionTitulo")).toString());
                    }

                    // Each list entry keeps its filter value, translated name and parent element,
                    // and the entries stay in server order.
                    if (!json_filter.isNull("lista")) {

                        ArrayList<TypeResultData> list = new ArrayList<>();
                        JSONArray json_array_list = json_filter.getJSONArray("lista");

                        for (int l = 0; l < json_array_list.length(); l++) {

                            JSONObject json_typeResult = json_array_list.getJSONObject(l);
                            TypeResultData typeResult = new TypeResultData();

                            if (!json_typeResult.isNull("valorParaFiltro")) {
                                typeResult.setValorParaFiltro(json_typeResult.getString("valorParaFiltro"));
                            }
                            if (!json_typeResult.isNull("nombreTraducido")) {
                                typeResult.setNombreTraducido(json_typeResult.getString("nombreTraducido"));
                            }
                            if (!json_typeResult.isNull("elementoPadre")) {
                                typeResult.setElementoPadre(json_typeResult.getString("elementoPadre"));
                            }

                            list.add(typeResult);
                        }

                        filter.setList(list);
                    }

                    // Marks where each filter came from, so the merged list can tell initial
                    // filters from complete ones.
                    if (filterType.equals("INITIAL")) {
                        filter.setisInitial(true);
                    } else {
                        filter.setisInitial(false);
                    }

                    filters.add(filter);
                }

                String json_filters = gson.toJson(filters);

                // The INITIAL round only stores its filters; they are merged later, when the
                // COMPLETE response arrives.
                if (filterType.equals("INITIAL")) {

                    Utilities.putSettingsSharedPreferences("filtersInitials", json_filters, activity);

                } else {

                    // Añadimos los filtros iniciales
                    String strFiltersInitials = Utilities.getSettingsSharedPreferences("filtersInitials", activity);
                    Type listAdFiltersInitialsType = new TypeToken<ArrayList<FilterData>>() {
                    }.getType();
                    // Gson rebuilds the FilterData list from the JSON saved by the INITIAL round
                    // of this or an earlier call.
                    ArrayList<FilterData> filtersInitials = new Gson().fromJson(strFiltersInitials, listAdFiltersInitialsType);
                    // Nothing is stored when the INITIAL response had no "filtros".
                    if (filtersInitials == null) filtersInitials = new ArrayList<>();
                    // Initial filters come first, so the stable sort below keeps them ahead of
                    // complete filters that have the same idOrden.
                    filtersInitials.addAll(filters);

                    // Ordeno la lista por el orden (id) de los filtros
                    Collections.sort(filtersInitials, new Comparator<FilterData>() {
                        @Override
                        public int compare(FilterData one, FilterData other) {
                            return Integer.valueOf(one.getIdOrden()).compareTo(other.getIdOrden());
                        }
                    });

                    String json_filters_initials = new Gson().toJson(filtersInitials);

                    // "filters" holds the merged list the listener's change callback is meant to
                    // read; "filtersInitials" is left as it was.
                    Utilities.putSettingsSharedPreferences("filters", json_filters_initials, activity);

                }
            }

            // The surface value is stored in every round where it is present, so the COMPLETE
            // round overwrites the INITIAL one.
            if (!jsonObject.isNull("superficie")) {

                String area = jsonObject.getString("superficie");

                Utilities.putSettingsSharedPreferences("area", area, activity);
            }

            result = Constants.CORRECT;

        } catch (JSONException e) {
            e.printStackTrace();
            result = Constants.ERROR;
        }

        return result;
    }
}
