/*
 * The filter's performFiltering runs on a worker thread and calls findLocations. That method posts
 * the text and the country id through the shared Volley queue, blocks on a RequestFuture, and lets
 * addLevel flatten the answer into Location objects. publishResults runs on the UI thread. On
 * matches it swaps in the new list, saves it as JSON and notifies the view. On no matches it keeps
 * the old list and invalidates. Each request carries the token read from the stored "tokenApp"
 * setting.
 */
package com.valnobex.app.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnobex.app.commons.Constants;
import com.valnobex.app.models.LocDataLevel;
import com.valnobex.app.models.Location;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.models.TypeResultData;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Suggestions for the location field: filtering asks the server for the locations matching the
 * typed text and shows their names, regions (second level) first, then towns (third level). The
 * shown list is also stored under "locations", in the same order, because the item click handlers
 * read the picked location from there by position.
 */
public class LocationAutoCompleteAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Starts empty, so getCount is 0 before the first lookup. Each non-empty result replaces the
     * list rather than merging into it.
     */
    private ArrayList<Location> resultList = new ArrayList<>();
    private Gson gson;

    public LocationAutoCompleteAdapter(Context context) {
        this.context = context;
        this.gson = new Gson();
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Location getItem(int position) {
        // The covariant return type lets callers get a Location without a cast.
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused, and only its text is set again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on every getFilter call.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, so the request may be waited for here.
                FilterResults filterResults = new FilterResults();
                // A null constraint yields count 0, which publishResults handles like no matches.
                if (constraint != null) {
                    ArrayList<Location> locations = findLocations(constraint.toString());
                    filterResults.values = locations;
                    filterResults.count = locations.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    resultList = (ArrayList<Location>) results.values;
                    // The stored list and resultList get the same order, so a position picked from
                    // the dropdown indexes the same location in both.
                    Utilities.putSettingsSharedPreferences("locations", gson.toJson(resultList), context);
                    notifyDataSetChanged();
                } else {
                    // With no matches, resultList and the stored "locations" setting keep their
                    // previous contents.
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A picked suggestion fills the field with its name, not its filter value.
                return ((Location) resultValue).getName();
            }
        };
    }

    /**
     * Posts the text to the locations endpoint and waits for the answer. Any failure gives an
     * empty list.
     */
    private ArrayList<Location> findLocations(String text) {
        ArrayList<Location> locations = new ArrayList<>();

        // The application context is passed, so the shared queue holds no reference to an
        // activity.
        RequestQueue mRequestQueue = VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue();
        String url = Constants.API.Uris.LOCATIONS;

        // Post params to be sent to the server
        HashMap<String, Object> params = new HashMap<>();
        params.put("text", text);
        params.put("idCountry", Constants.IDCOUNTRY);

        // The future acts as both the success and the error listener. get() therefore returns the
        // JSON or throws an ExecutionException that wraps the Volley error.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params), future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The token is read when the headers are built, not when the request is created.
                TokenApp tokenApp = gson.fromJson(Utilities.getSettingsSharedPreferences("tokenApp", context), TokenApp.class);
                headers.put("token", tokenApp.getToken());
                return headers;
            }
        };

        // Volley's DefaultRetryPolicy grows the timeout after each retry by the backoff multiplier
        // (1 by default). With NUM_MAX_RETRIES attempts the waits go 60 s, 120 s, 240 s and so on.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Caching is off, so every lookup reaches the server.
        req.setShouldCache(false);
        // Linking the request lets a cancel on the future cancel the request.
        future.setRequest(req);
        mRequestQueue.add(req);

        try {
            // There is no timeout on this wait, so only the retry policy bounds how long the
            // filter thread blocks.
            JSONObject response = future.get();
            // A missing or null "locations" key yields an empty list rather than an error.
            if (!response.isNull("locations")) {
                ArrayList<LocDataLevel> levels = gson.fromJson(response.getJSONArray("locations").toString(),
                        new TypeToken<ArrayList<LocDataLevel>>() {
                        }.getType());
                // Two passes over the same levels fix the order whatever order the server sends.
                // For example, levels [3, 2] still give level 2's locs first, and levels other
                // than these two are left out.
                addLevel(locations, levels, Constants.SECOND_LEVEL);
                addLevel(locations, levels, Constants.THIRD_LEVEL);
            }
        } catch (Exception e) {
            // Volley error, interruption or a body of the wrong shape: no suggestions.
            e.printStackTrace();
        }
        return locations;
    }

    private void addLevel(ArrayList<Location> locations, ArrayList<LocDataLevel> levels, int level) {
        if (levels == null) {
            return;
        }
        for (LocDataLevel locDataLevel : levels) {
            // Null entries, other levels and null locs lists are skipped instead of failing.
            if (locDataLevel != null && locDataLevel.getLevel() == level && locDataLevel.getLocs() != null) {
                for (TypeResultData loc : locDataLevel.getLocs()) {
                    Location location = new Location();
                    // The name shown comes from getNombreTraducido and the value from
                    // getValorParaFiltro; pointSearch stays null.
                    location.setName(loc.getNombreTraducido());
                    location.setValue(loc.getValorParaFiltro());
                    locations.add(location);
                }
            }
        }
    }
}
