/*
 * Adds, deletes and lists a user's favourite adverts through one endpoint, choosing the action
 * with the "operation" field of a JSON POST. A successful add or delete does not notify the
 * listener directly: it starts getFavourites, and only the list response reaches
 * onFavouritesListenerChange, together with the name of the operation that caused the refresh. The
 * list response is turned into a map of Advert objects keyed by advert id, serialized with Gson
 * and saved to shared preferences under "myFavourites". The fields msg and numItems carry values
 * from the parse methods to the callbacks, so the msg passed after a list is whatever the last add
 * or delete parse stored. Each of the three requests sends the same token header and uses the same
 * retry and 503 handling.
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
import com.valnobex.app.listeners.FavouritesListener;
import com.valnobex.app.models.Advert;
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

public class FavouritesHelper {
    private FavouritesListener favouritesListener;
    private Activity activity;
    private static final String LOG_TAG = "FavouritesHelper";
    /**
     * msg is set only by parseResponseAddFavourite, and numItems by both parsers; values persist
     * across calls on the same helper, and msg stays null if getFavourites runs before any add or
     * delete has succeeded.
     */
    private String msg, numItems;
    /**
     * gson is reassigned by each public method and read both in getHeaders and in
     * parseResponseGetFavourites, so a request must be created through one of those methods before
     * its callbacks run.
     */
    private Gson gson;

    public FavouritesHelper(Activity activity) {
        this.activity = activity;
    }

    public void setFavouritesListener(FavouritesListener favouritesListener) {
        this.favouritesListener = favouritesListener;
    }

    /**
     * The body is {"email", "operation": "add", "adId"}; the email is sent as given, unlike the
     * contact form, which strips newlines.
     */
    public void addFavourite(final String email, final String adId) {
        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).
                getRequestQueue();
        String url = Constants.API.Uris.FAVOURITES;

        gson = new Gson();


        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("operation", "add");
        params.put("adId", adId);

        JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On success the list is fetched again with operation "add", so the
                        // listener sees the refreshed favourites and the updated count rather than
                        // only the add result.
                        if (parseResponseAddFavourite(response) == 0) {
                            // Get the favourites from api
                            getFavourites(email, "add");
                        } else {
                            favouritesListener.onFavouritesListenerError
                                    (activity.getResources().getString(R.string.title_error),
                                            activity.getResources().getString(R.string.error_generic));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            // On 503 the availability screen replaces the current activity and the
                            // listener is not called, so callers get neither a success nor an
                            // error callback in that case.
                            if (error.networkResponse.statusCode == 503) {
                                Intent i = new Intent(activity, AvailableActivity.class);
                                i.putExtra("isUpdate", false);
                                i.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                                activity.startActivity(i);
                                activity.finish();
                            } else {
                                String errMsg = VolleyErrorHelper.getMessage(error, activity);
                                favouritesListener.onFavouritesListenerError
                                        (activity.getResources().getString(R.string.title_error),
                                                errMsg);
                            }
                        } else {
                            String errMsg = VolleyErrorHelper.getMessage(error, activity);
                            favouritesListener.onFavouritesListenerError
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
                // The token is read from preferences under "tokenApp" at dispatch time, so a token
                // saved after queuing is still used on retries.
                TokenApp tokenApp = gson.fromJson(json_tokenApp, TokenApp.class);

                headers.put("token", tokenApp.getToken());

                return headers;
            }
        };

        // Add the request to the RequestQueue.
        int socketTimeout = 60000;//60 seconds
        // The first attempt waits 60000 ms, and Volley's DefaultRetryPolicy adds the backoff
        // multiplier times the current timeout on each retry, so with a multiplier of 1 the next
        // attempt waits 120000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        req.setShouldCache(false);
        mRequestQueue.add(req);
    }

    /**
     * Same request shape as addFavourite but with operation "delete"; the server reply is judged
     * by parseResponseAddFavourite, so a delete succeeds only when "response" is a JSON object.
     */
    public void deleteFavourite(final String email, final String adId) {
        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).
                getRequestQueue();
        String url = Constants.API.Uris.FAVOURITES;

        gson = new Gson();


        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("operation", "delete");
        params.put("adId", adId);

        JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The operation "delete" is forwarded through getFavourites to the
                        // listener, letting the caller tell a removal from an addition after the
                        // list refresh.
                        if (parseResponseAddFavourite(response) == 0) {
                            // Get the favourites from api
                            getFavourites(email, "delete");
                        } else {
                            favouritesListener.onFavouritesListenerError
                                    (activity.getResources().getString(R.string.title_error),
                                            activity.getResources().getString(R.string.error_generic));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 503) {
                                Intent i = new Intent(activity, AvailableActivity.class);
                                i.putExtra("isUpdate", false);
                                i.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                                activity.startActivity(i);
                                activity.finish();
                            } else {
                                String errMsg = VolleyErrorHelper.getMessage(error, activity);
                                favouritesListener.onFavouritesListenerError
                                        (activity.getResources().getString(R.string.title_error),
                                                errMsg);
                            }
                        } else {
                            String errMsg = VolleyErrorHelper.getMessage(error, activity);
                            favouritesListener.onFavouritesListenerError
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
                TokenApp tokenApp = gson.fromJson(json_tokenApp, TokenApp.class);

                headers.put("token", tokenApp.getToken());

                return headers;
            }
        };

        // Add the request to the RequestQueue.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        req.setShouldCache(false);
        mRequestQueue.add(req);
    }

    /**
     * The operation argument is never sent to the server, since the body always carries "list"; it
     * is only handed back to the listener. Calling this directly with any label works the same
     * way.
     */
    public void getFavourites(final String email, final String operation) {
        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).
                getRequestQueue();
        String url = Constants.API.Uris.FAVOURITES;

        gson = new Gson();


        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("operation", "list");

        JsonObjectRequest req = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // msg here comes from an earlier add or delete on this helper, because the
                        // list parser never sets it; numItems keeps its previous value if the list
                        // reply has no "numItems".
                        if (parseResponseGetFavourites(response) == 0) {
                            favouritesListener.onFavouritesListenerChange(msg, numItems, operation);
                        } else {
                            favouritesListener.onFavouritesListenerError
                                    (activity.getResources().getString(R.string.title_error),
                                            activity.getResources().getString(R.string.error_generic));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 503) {
                                Intent i = new Intent(activity, AvailableActivity.class);
                                i.putExtra("isUpdate", false);
                                i.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                                activity.startActivity(i);
                                activity.finish();
                            } else {
                                String errMsg = VolleyErrorHelper.getMessage(error, activity);
                                favouritesListener.onFavouritesListenerError
                                        (activity.getResources().getString(R.string.title_error),
                                                errMsg);
                            }
                        } else {
                            String errMsg = VolleyErrorHelper.getMessage(error, activity);
                            favouritesListener.onFavouritesListenerError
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
                TokenApp tokenApp = gson.fromJson(json_tokenApp, TokenApp.class);

                headers.put("token", tokenApp.getToken());

                return headers;
            }
        };

        // Add the request to the RequestQueue.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        req.setShouldCache(false);
        mRequestQueue.add(req);
    }

    /**
     * Returns 0 only when "response" is non-null and the whole array parses; an empty array still
     * succeeds and overwrites the stored favourites with an empty map, while a JSONException
     * returns -1 before anything is saved.
     */
    private int parseResponseGetFavourites(JSONObject json) {
        int i = -1;
        try {
            if (!json.isNull("response")) {
                // getJSONArray throws if "response" is an object rather than an array, which turns
                // the call into the generic error path.
                JSONArray json_array_favourites = json.getJSONArray("response");

                // Crear un Map de myFavourites
                HashMap<String, Advert> myFavourites = new HashMap<>();

                // Each element becomes one Advert put into the map under its id, so for two
                // elements with id "7" the later one replaces the earlier. The whole map then
                // overwrites "myFavourites" in preferences rather than merging with it.
                for (int j = 0; j < json_array_favourites.length(); j++) {
                    // A non-object element throws here and aborts the loop, so preferences keep
                    // their previous favourites.
                    JSONObject json_advert = json_array_favourites.getJSONObject(j);

                    // A fresh list is made per advert so no two adverts share the same coordinate
                    // list.
                    ArrayList<String> coordenate = new ArrayList<>();

                    // Crear el anuncio
                    Advert myFavourite = new Advert();
                    // Every field is set only when the key exists and is not JSON null; absent
                    // keys leave the Advert's own defaults in place.
                    if (!json_advert.isNull("id"))
                        myFavourite.setIdAdvert(json_advert.getString("id"));
                    if (!json_advert.isNull("title"))
                        myFavourite.setTitle(json_advert.getString("title").replace("\n", ""));
                    if (!json_advert.isNull("urlMainImage"))
                        myFavourite.setUrlMainImage(json_advert.getString("urlMainImage"));
                    if (!json_advert.isNull("price"))
                        myFavourite.setPrice(json_advert.getString("price"));
                    if (!json_advert.isNull("price2"))
                        myFavourite.setPrice2(json_advert.getString("price2"));
                    if (!json_advert.isNull("pricePerUnit"))
                        myFavourite.setPricePerUnit(json_advert.getString("pricePerUnit"));
                    if (!json_advert.isNull("bathrooms"))
                        myFavourite.setBaths(json_advert.getString("bathrooms"));
                    if (!json_advert.isNull("rooms"))
                        myFavourite.setRooms(json_advert.getString("rooms"));
                    if (!json_advert.isNull("location"))
                        myFavourite.setLocation((json_advert.getString("location")));
                    if (!json_advert.isNull("address"))
                        myFavourite.setAddress((json_advert.getString("address")));
                    if (!json_advert.isNull("areaBuilt"))
                        myFavourite.setAreaBuilt((json_advert.getString("areaBuilt")));
                    if (!json_advert.isNull("description"))
                        myFavourite.setDescription((json_advert.getString("description")));
                    if (!json_advert.isNull("referenceNumber"))
                        myFavourite.setReferenceNumber((json_advert.getString("referenceNumber")));
                    if (!json_advert.isNull("stringPropertyType"))
                        myFavourite.setPropertyType(json_advert.getString("stringPropertyType"));
                    // Coordinates are stored only when both values are present and non-empty; with
                    // latitude "40.4" and an empty longitude the advert gets no coordinate list at
                    // all.
                    if (!json_advert.isNull("longitude")
                            && !json_advert.getString("longitude").isEmpty()
                            && !json_advert.isNull("latitude")
                            && !json_advert.getString("latitude").isEmpty()) {
                        // The list is ordered latitude first, then longitude, even though
                        // longitude is checked first, so readers of getCoordenate must index 0 as
                        // latitude.
                        coordenate.add(json_advert.getString("latitude"));
                        coordenate.add(json_advert.getString("longitude"));
                        myFavourite.setCoordenate(coordenate);
                    }
                    if (!json_advert.isNull("imagesList")) {
                        // Image URLs keep the server's order, so index 0 is the first listed
                        // image; a non-null but empty "imagesList" gives an empty list rather than
                        // leaving the field unset.
                        JSONArray json_array_advert_images = json_advert.getJSONArray("imagesList");
                        ArrayList<String> imagesList = new ArrayList<>();
                        for (int k = 0; k < json_array_advert_images.length(); k++) {
                            String urlImage = json_array_advert_images.getString(k);
                            imagesList.add(urlImage);
                        }
                        myFavourite.setImagesList(imagesList);
                    }

                    // Agregarlo al Map
                    myFavourites.put(myFavourite.getIdAdvert(), myFavourite);
                }

                // Guardar el Map en un JSON
                String json_favourites = gson.toJson(myFavourites);

                // Guardarlo en el SharedPreferences
                Utilities.putSettingsSharedPreferences("myFavourites", json_favourites, activity);

                // NumItems
                if (!json.isNull("numItems"))
                    numItems = json.getString("numItems");
                // Success is recorded only after the map has been saved, so a return of 0 means
                // preferences already hold the new favourites.
                i = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Used for both add and delete replies; "response" must be a JSON object, e.g. {"response":
     * {"msg": "Added"}, "numItems": "3"} sets msg to "Added" and numItems to "3" and returns 0.
     */
    private int parseResponseAddFavourite(JSONObject json) {
        int i = -1;
        try {
            if (!json.isNull("response")) {
                JSONObject json_response = json.getJSONObject("response");

                // A missing inner "msg" still counts as success and leaves msg unchanged from an
                // earlier call.
                if (!json_response.isNull("msg"))
                    msg = json_response.getString("msg");
                // numItems is read from the top level, not from inside "response".
                if (!json.isNull("numItems"))
                    numItems = json.getString("numItems");
                i = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i;
    }

}
