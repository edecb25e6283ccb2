/*
 * Sends alert operations for a user to one web service endpoint and passes the results to an
 * AlertsListener. Creating, listing, deleting and updating are all JSON POST bodies sent to
 * Constants.API.Uris.ALERTS and told apart by their "operation" field, and each request is queued
 * on the shared Volley queue with a "token" header read from shared preferences. Responses go
 * through private parse methods that store the server message and item count in fields before the
 * listener is called with an operation tag. A 503 status opens AvailableActivity instead. Listing
 * also rebuilds every alert and saves the list as JSON under "myAlerts".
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
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnobex.app.R;
import com.valnobex.app.commons.Constants;
import com.valnobex.app.listeners.AlertsListener;
import com.valnobex.app.models.CreateAlert;
import com.valnobex.app.models.DataAlert;
import com.valnobex.app.models.PointSearch;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.utils.VolleySingleton;
import com.valnobex.app.views.activities.AvailableActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertsHelper {
    private static final String LOG_TAG = "AlertsHelper";

    /**
     * The owning screen. It supplies the application context for the queue, string resources,
     * preference access and the starting or finishing of AvailableActivity.
     */
    private Activity activity;
    /**
     * Count taken from the top-level "numItems" of the last parsed response. It is only
     * overwritten when that key is present, so otherwise a callback receives the value left by an
     * earlier response.
     */
    private String numItems;
    /**
     * Server message from "response.msg" of a create, delete or update reply. Like numItems, it
     * keeps its previous value when the key is absent.
     */
    private String msg;
    /**
     * Each public method replaces this before queuing its request. getHeaders and
     * parseResponseGetAlerts read the field later, on response or send, rather than a local copy.
     */
    private Gson gson;
    /**
     * Null until setAlertsAppListener is called, and every response and error callback
     * dereferences it directly, so it must be set before the first request completes.
     */
    private AlertsListener alertsListener;

    /**
     * Only the activity is stored; the listener is supplied separately through
     * setAlertsAppListener.
     */
    public AlertsHelper(Activity activity){
        this.activity = activity;
    }

    /**
     * Listener de alertasListener
     *
     * @param alertsListener listener que recibe los resultados de las operaciones de alertas
     */
    public void setAlertsAppListener(AlertsListener alertsListener) {
        // The callbacks read this field when a response arrives, so replacing the listener also
        // redirects requests already in flight.
        this.alertsListener = alertsListener;
    }

    /**
     * Queues a "creation" request whose body carries the alert as JSON text. On success the
     * listener receives the server message, the item count and the tag "create".
     */
    public void createAlert(String email, CreateAlert dataAlert){
        // Obtenemos el objeto request queue.
        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        // Seteamos la URL del Web Service.
        String url=Constants.API.Uris.ALERTS;
        // Almacenamos los parametros a enviar.
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("operation", "creation");
        // Creation has no id yet, so an empty alertId is sent to keep the same keys as an update
        // body.
        params.put("alertId", "");

        // Set here, before the request is queued, because getHeaders uses this same field when
        // Volley sends the request.
        gson = new Gson();
        // Renames Gson's coordinate keys to the server's names by plain text replacement over the
        // whole JSON, e.g. {"latitude":1.5,"longitude":2.0} becomes {"x":1.5,"y":2.0}. Any value
        // text containing those words is rewritten too. parseResponseGetAlerts applies the reverse
        // mapping.
        String json_alert = gson.toJson(dataAlert).replace("latitude", "x").replace("longitude", "y");
        // Because every map value is a String, new JSONObject(params) sends the alert as an
        // escaped JSON string inside the body rather than as a nested object.
        params.put("alert", json_alert);
        // Instanciamos el jsonRequest para hacer el llamado al web service enviando los parametros via POST.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Probamos el parseo.
                        if(parseResponseCreateAlert(response) == 0) {
                            // The parse step has already stored msg and numItems, so the listener
                            // reads values from this reply or, for absent keys, from an earlier
                            // one.
                            alertsListener.onAlertsListenerChange(msg, numItems, "create");
                        }
                        else {
                            // A reply without a "response" object, or one that fails JSON parsing,
                            // is reported with the generic error text.
                            alertsListener.onAlertsListenerError(activity.getResources().getString(R.string.title_error), activity.getResources().getString(R.string.error_generic));
                        }
                    }
                },
                // Creamos un nuevo Response para escuchar alguna posible excepcion devuelta por el servidor.
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null for failures with no HTTP reply, such as
                        // timeouts or no connection, so those fall through to the listener path.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                            Intent i = new Intent(activity, AvailableActivity.class);
                            i.putExtra("isUpdate", false);
                            // The error's message is passed on to AvailableActivity, and the
                            // current activity finishes, so the listener is not notified in this
                            // case.
                            i.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                            activity.startActivity(i);
                            activity.finish();
                        } else {
                            // For create the error is titled with title_info, while the other
                            // three operations use title_error.
                            String errMsg = VolleyErrorHelper.getMessage(error, activity);
                            alertsListener.onAlertsListenerError(activity.getResources().getString(R.string.title_info), errMsg);
                        }
                    }
                }) {
            //Metodo para agregar nuestros Encabezados (Header) de nuestro Request HTTP.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                //Sintetizamos nuestro propio Map.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The token is read at send time from the TokenApp JSON stored under "tokenApp",
                // so a token saved after the request was queued is still picked up.
                headers.put("token", gson.fromJson(Utilities.getSettingsSharedPreferences("tokenApp", activity), TokenApp.class).getToken());
                return headers;
            }
        };
        // Socket timeout in milliseconds: 60000 ms is 60 s for the single attempt.
        int socketTimeout = 60000;
        // No retry: a resent POST would create the alert again, so one attempt of 60 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        //Evitamos que la request se cachee.
        req.setShouldCache(false);
        // Agregamos el request al RequestQueue.
        mRequestQueue.add(req);
    }

    /**
     * Queues a "list" request for the user's alerts. On success the parsed alerts are saved to
     * preferences before the listener is told with the tag "list".
     */
    public void getAlerts(String email){
        // Obtenemos el objeto request queue.
        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        // Seteamos la URL del Web Service.
        String url=Constants.API.Uris.ALERTS;
        // The field must be set here because both getHeaders and parseResponseGetAlerts use it.
        gson = new Gson();
        // Almacenamos los parametros a enviar.
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // No alertId or alert is sent for listing; the server returns all alerts in a "response"
        // array.
        params.put("operation", "list");
        // Instanciamos el jsonRequest para hacer el llamado al web service enviando los parametros via POST.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Probamos el parseo.
                        if(parseResponseGetAlerts(response) == 0) {
                            // Listing carries no message, so an empty string is passed. numItems
                            // is only refreshed when the reply includes it.
                            alertsListener.onAlertsListenerChange("", numItems, "list");
                        }else {
                            alertsListener.onAlertsListenerError(activity.getResources().getString(R.string.title_error), activity.getResources().getString(R.string.error_generic));
                        }
                    }
                },
                // Creamos un nuevo Response para escuchar alguna posible excepcion devuelta por el servidor.
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                            Intent i = new Intent(activity, AvailableActivity.class);
                            i.putExtra("isUpdate", false);
                            i.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                            activity.startActivity(i);
                            activity.finish();
                        } else {
                            String errMsg = VolleyErrorHelper.getMessage(error, activity);
                            alertsListener.onAlertsListenerError(activity.getResources().getString(R.string.title_error), errMsg);
                        }
                    }
                }) {
            //Metodo para agregar nuestros Encabezados (Header) de nuestro Request HTTP.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                //Sintetizamos nuestro propio Map.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("token", gson.fromJson(Utilities.getSettingsSharedPreferences("tokenApp", activity), TokenApp.class).getToken());
                return headers;
            }
        };
        int socketTimeout = 60000;
        // Unlike creation, failed attempts are resent up to Constants.NUM_MAX_RETRIES times.
        // Volley's DefaultRetryPolicy grows the timeout by timeout times the multiplier after each
        // attempt, so with the default multiplier of 1 the attempts wait 60 s, then 120 s, then
        // 240 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        //Evitamos que la request se cachee.
        req.setShouldCache(false);
        // Agregamos el request al RequestQueue.
        mRequestQueue.add(req);
    }

    /**
     * Queues a "delete" request for one alert id. On success the listener gets the server message,
     * the item count and the tag "delete".
     */
    public void deleteAlert(String email, String alertId){
        // Obtenemos el objeto request queue.
        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        // Seteamos la URL del Web Service.
        String url=Constants.API.Uris.ALERTS;
        gson = new Gson();
        // Almacenamos los parametros a enviar.
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("operation", "delete");
        params.put("alertId", alertId);
        // Instanciamos el jsonRequest para hacer el llamado al web service enviando los parametros via POST.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Probamos el parseo.
                        if(parseResponseDeleteAlert(response) == 0) {
                            // The listener receives the message and count just stored by
                            // parseResponseDeleteAlert.
                            alertsListener.onAlertsListenerChange(msg, numItems, "delete");
                        }
                        else {
                            alertsListener.onAlertsListenerError(activity.getResources().getString(R.string.title_error), activity.getResources().getString(R.string.error_generic));
                        }
                    }
                },
                // Creamos un nuevo Response para escuchar alguna posible excepcion devuelta por el servidor.
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                            Intent i = new Intent(activity, AvailableActivity.class);
                            i.putExtra("isUpdate", false);
                            i.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                            activity.startActivity(i);
                            activity.finish();
                        } else {
                            String errMsg = VolleyErrorHelper.getMessage(error, activity);
                            alertsListener.onAlertsListenerError(activity.getResources().getString(R.string.title_error), errMsg);
                        }
                    }
                }) {
            //Metodo para agregar nuestros Encabezados (Header) de nuestro Request HTTP.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                //Sintetizamos nuestro propio Map.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("token", gson.fromJson(Utilities.getSettingsSharedPreferences("tokenApp", activity), TokenApp.class).getToken());
                return headers;
            }
        };
        int socketTimeout = 60000;
        // Same retry rule as listing: the timeout doubles on each resend, up to
        // Constants.NUM_MAX_RETRIES resends.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        //Evitamos que la request se cachee.
        req.setShouldCache(false);
        // Agregamos el request al RequestQueue.
        mRequestQueue.add(req);
    }

    /**
     * Queues an "update" request that sends both the alert id and the new alert data, encoded the
     * same way as in createAlert.
     */
    public void modifyAlert(String email, String alertId, CreateAlert modifyAlert){
        // Obtenemos el objeto request queue.
        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        // Seteamos la URL del Web Service.
        String url=Constants.API.Uris.ALERTS;
        gson = new Gson();
        // Almacenamos los parametros a enviar.
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("operation", "update");
        params.put("alertId", alertId);

        // Same latitude to x and longitude to y text replacement as creation, so the server
        // receives coordinates under its own key names.
        String json_alert = gson.toJson(modifyAlert).replace("latitude", "x").replace("longitude", "y");
        params.put("alert", json_alert);
        // Instanciamos el jsonRequest para hacer el llamado al web service enviando los parametros via POST.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Probamos el parseo.
                        if(parseResponseDeleteAlert(response) == 0) {
                            // The tag "update" lets the listener tell this result apart from a
                            // delete, even though both use the same parser.
                            alertsListener.onAlertsListenerChange(msg, numItems, "update");
                        }
                        else {
                            alertsListener.onAlertsListenerError(activity.getResources().getString(R.string.title_error), activity.getResources().getString(R.string.error_generic));
                        }
                    }
                },
                // Creamos un nuevo Response para escuchar alguna posible excepcion devuelta por el servidor.
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                            Intent i = new Intent(activity, AvailableActivity.class);
                            i.putExtra("isUpdate", false);
                            i.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                            activity.startActivity(i);
                            activity.finish();
                        } else {
                            String errMsg = VolleyErrorHelper.getMessage(error, activity);
                            alertsListener.onAlertsListenerError(activity.getResources().getString(R.string.title_error), errMsg);
                        }
                    }
                }) {
            //Metodo para agregar nuestros Encabezados (Header) de nuestro Request HTTP.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                //Sintetizamos nuestro propio Map.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("token", gson.fromJson(Utilities.getSettingsSharedPreferences("tokenApp", activity), TokenApp.class).getToken());
                return headers;
            }
        };
        int socketTimeout = 60000;
        // Retries as for list and delete: each resend repeats the same update body with a doubled
        // timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        //Evitamos que la request se cachee.
        req.setShouldCache(false);
        // Agregamos el request al RequestQueue.
        mRequestQueue.add(req);
    }

    /**
     * Metodo utilizado a partir de los datos JSON devueltos por el web service para parsear las alertas devueltas y guardarlas en las preferencias
     *
     * @param json respuesta del web service con la lista de alertas
     * @return 0 si se parseo correctamente la lista devuelta, -1 en caso contrario
     */
    private int parseResponseGetAlerts(JSONObject json) {
        int result;
        try {
            // A missing or JSON-null "response" gives -1 without touching the saved alerts. A
            // non-array value makes getJSONArray throw, which also ends in -1.
            if (!json.isNull("response")) {
                JSONArray json_array_alerts = json.getJSONArray("response");
                LinkedList<DataAlert> myAlerts = new LinkedList<>();
                // Every element must be a JSON object. One bad element throws a JSONException,
                // which abandons the whole list before anything is saved.
                for (int j = 0; j < json_array_alerts.length(); j++) {
                    JSONObject json_my_alert = json_array_alerts.getJSONObject(j);
                    DataAlert myAlert = new DataAlert();
                    // Each field is copied only when present and non-null, so absent ones keep
                    // DataAlert's defaults. getString also accepts numbers, turning 3 into "3".
                    if (!json_my_alert.isNull("alertId")) {
                        myAlert.setAlertId(json_my_alert.getString("alertId"));
                    }
                    if (!json_my_alert.isNull("name")) {
                        myAlert.setName(json_my_alert.getString("name"));
                    }
                    if (!json_my_alert.isNull("operationType")) {
                        myAlert.setOperationType(json_my_alert.getString("operationType"));
                    }
                    if (!json_my_alert.isNull("operationTypeId")) {
                        myAlert.setOperationTypeId(json_my_alert.getString("operationTypeId"));
                    }
                    if (!json_my_alert.isNull("locationText")) {
                        myAlert.setLocationText(json_my_alert.getString("locationText"));
                    }
                    if (!json_my_alert.isNull("locationLevel1")) {
                        myAlert.setLocationLevel1(json_my_alert.getString("locationLevel1"));
                    }
                    if (!json_my_alert.isNull("locationLevel2")) {
                        myAlert.setLocationLevel2(json_my_alert.getString("locationLevel2"));
                    }
                    if (!json_my_alert.isNull("locationLevel3")) {
                        myAlert.setLocationLevel3(json_my_alert.getString("locationLevel3"));
                    }
                    if (!json_my_alert.isNull("locationLevel4")) {
                        myAlert.setLocationLevel4(json_my_alert.getString("locationLevel4"));
                    }
                    if (!json_my_alert.isNull("bathrooms")) {
                        myAlert.setBathrooms(json_my_alert.getString("bathrooms"));
                    }
                    if (!json_my_alert.isNull("rooms")) {
                        myAlert.setRooms(json_my_alert.getString("rooms"));
                    }
                    if (!json_my_alert.isNull("priceMax")) {
                        myAlert.setPriceMax(json_my_alert.getString("priceMax"));
                    }
                    if (!json_my_alert.isNull("priceMaxFormat")) {
                        myAlert.setPriceMaxFormat(json_my_alert.getString("priceMaxFormat"));
                    }
                    if (!json_my_alert.isNull("priceMin")) {
                        myAlert.setPriceMin(json_my_alert.getString("priceMin"));
                    }
                    if (!json_my_alert.isNull("priceMinFormat")) {
                        myAlert.setPriceMinFormat(json_my_alert.getString("priceMinFormat"));
                    }
                    if (!json_my_alert.isNull("surfaceMax")) {
                        myAlert.setSurfaceMax(json_my_alert.getString("surfaceMax"));
                    }
                    if (!json_my_alert.isNull("surfaceMaxFormat")) {
                        myAlert.setSurfaceMaxFormat(json_my_alert.getString("surfaceMaxFormat"));
                    }
                    if (!json_my_alert.isNull("surfaceMinFormat")) {
                        myAlert.setSurfaceMinFormat(json_my_alert.getString("surfaceMinFormat"));
                    }
                    if (!json_my_alert.isNull("surfaceMin")) {
                        myAlert.setSurfaceMin(json_my_alert.getString("surfaceMin"));
                    }
                    // The list is read from the string form by dropping the first and last
                    // characters and splitting on commas, e.g. "[1,2]" gives "1" and "2". Spaces
                    // and quotes are kept, so "[1, 2]" gives "1" and " 2".
                    if (!json_my_alert.isNull("propertyType")) {
                        ArrayList<String> values = new ArrayList<>();
                        // An empty string or "[]" yields an empty list rather than leaving the
                        // field unset.
                        if (!json_my_alert.getString("propertyType").isEmpty() &&
                                !json_my_alert.getString("propertyType").equals("[]")) {
                            String[] types = json_my_alert.getString("propertyType").substring(1, json_my_alert.getString("propertyType").length() - 1).split(",");
                            if (types.length > 0) {
                                Collections.addAll(values, types);
                                myAlert.setPropertyType(values);
                            }
                            else {
                                myAlert.setPropertyType(values);
                            }
                        }
                        else {
                            myAlert.setPropertyType(values);
                        }
                    }
                    // Same bracket stripping and comma splitting as propertyType, applied to the
                    // type ids.
                    if (!json_my_alert.isNull("propertyTypeId")) {
                        ArrayList<String> values = new ArrayList<>();
                        if (!json_my_alert.getString("propertyTypeId").isEmpty() &&
                                !json_my_alert.getString("propertyTypeId").equals("[]")) {
                            String[] typesId = json_my_alert.getString("propertyTypeId").substring(1, json_my_alert.getString("propertyTypeId").length() - 1).split(",");
                            if(typesId.length > 0) {
                                Collections.addAll(values, typesId);
                                myAlert.setPropertyTypeId(values);
                            }
                            else {
                                myAlert.setPropertyTypeId(values);
                            }
                        }
                        else {
                            myAlert.setPropertyTypeId(values);
                        }
                    }
                    // Subtypes use the same bracket stripping and comma splitting, with an empty
                    // list for "" or "[]".
                    if (!json_my_alert.isNull("propertySubtype")) {
                        ArrayList<String> values = new ArrayList<>();
                        if (!json_my_alert.getString("propertySubtype").isEmpty() &&
                                !json_my_alert.getString("propertySubtype").equals("[]")) {
                            String[] subtypes = json_my_alert.getString("propertySubtype").substring(1, json_my_alert.getString("propertySubtype").length() - 1).split(",");
                            if (subtypes.length > 0) {
                                Collections.addAll(values, subtypes);
                                myAlert.setPropertySubtype(values);
                            }
                            else {
                                myAlert.setPropertySubtype(values);
                            }
                        }
                        else {
                            myAlert.setPropertySubtype(values);
                        }
                    }
                    // Subtype ids follow the same rule as the other three list fields.
                    if (!json_my_alert.isNull("propertySubtypeId")) {
                        ArrayList<String> values = new ArrayList<>();
                        if (!json_my_alert.getString("propertySubtypeId").isEmpty() &&
                                !json_my_alert.getString("propertySubtypeId").equals("[]")) {
                            String[] subtypesId = json_my_alert.getString("propertySubtypeId").substring(1, json_my_alert.getString("propertySubtypeId").length() - 1).split(",");
                            if (subtypesId.length > 0) {
                                Collections.addAll(values, subtypesId);
                                myAlert.setPropertySubtypeId(values);
                            }
                            else {
                                myAlert.setPropertySubtypeId(values);
                            }
                        }
                        else {
                            myAlert.setPropertySubtypeId(values);
                        }
                    }
                    // locationIds is a JSON list parsed with Gson, so quoted strings lose their
                    // quotes, unlike the bracket-split fields above.
                    if (!json_my_alert.isNull("locationIds") && !json_my_alert.getString("locationIds").isEmpty()) {
                        String json_locationIds = json_my_alert.getString("locationIds");
                        ArrayList<String> locationIds = gson.fromJson(json_locationIds, new TypeToken<ArrayList<String>>() {
                        }.getType());
                        myAlert.setLocationIds(locationIds);
                    }
                    if (!json_my_alert.isNull("polySearch") && !json_my_alert.getString("polySearch").isEmpty()) {
                        String json_poly_search = json_my_alert.getString("polySearch");
                        // Reverses the mapping done when sending: every "x" becomes "latitude" and
                        // every "y" becomes "longitude", so Gson can fill LatLng by field name.
                        // For example, [{"x":1,"y":2}] becomes [{"latitude":1,"longitude":2}]. The
                        // replacement covers all the text, not just keys.
                        json_poly_search = json_poly_search.replace("x", "latitude");
                        json_poly_search = json_poly_search.replace("y", "longitude");
                        ArrayList<LatLng> polyLoc = gson.fromJson(json_poly_search, new TypeToken<ArrayList<LatLng>>() {
                        }.getType());
                        myAlert.setPolyLoc(polyLoc);
                    }
                    // An empty object "{}" is treated like an absent point. pointSearch is parsed
                    // without any key renaming, unlike polySearch.
                    if (!json_my_alert.isNull("pointSearch") && !json_my_alert.getString("pointSearch").isEmpty() &&
                            !json_my_alert.getString("pointSearch").equals("{}")) {
                        String json_point_search = json_my_alert.getString("pointSearch");
                        PointSearch pointSearch = gson.fromJson(json_point_search, PointSearch.class);
                        myAlert.setPointSearch(pointSearch);
                    }
                    myAlerts.add(myAlert);
                }
                // The complete list replaces whatever was stored under "myAlerts" before, and an
                // empty response array saves "[]". This only runs after every element has parsed.
                String json_alerts = gson.toJson(myAlerts);
                Utilities.putSettingsSharedPreferences("myAlerts", json_alerts, activity);
                // numItems sits at the top level of the reply, beside "response", not inside each
                // alert.
                if (!json.isNull("numItems")){
                    numItems = json.getString("numItems");
                }
                result = 0;
            }
            else result = -1;
        }catch (JSONException e){
            // Any JSONException in the loop leaves the previously saved alerts in place, and the
            // caller reports the generic error.
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * Metodo utilizado a partir de los datos JSON devueltos por el web service al crear una alerta para obtener el mensaje y el numero de alertas
     *
     * @param json respuesta del web service
     * @return 0 si se parseo correctamente la respuesta, -1 en caso contrario
     */
    private int parseResponseCreateAlert(JSONObject json) {
        // Starts at -1 so that a missing "response" or a JSONException both return failure. Only
        // reaching the end of the block sets 0.
        int result = -1;
        try {
            if (!json.isNull("response")) {
                // For create replies "response" must be an object; an array here throws and
                // returns -1.
                JSONObject json_response = json.getJSONObject("response");
                if (!json_response.isNull("msg")){
                    msg = json_response.getString("msg");
                }
                // Read from the top level of the reply, as in listing. It is left unchanged when
                // absent.
                if (!json.isNull("numItems")){
                    numItems = json.getString("numItems");
                }
                result = 0;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Metodo utilizado a partir de los datos JSON devueltos por el web service al borrar o modificar una alerta para obtener el mensaje y el numero de alertas
     *
     * @param json respuesta del web service
     * @return 0 si se parseo correctamente la respuesta, -1 en caso contrario
     */
    private int parseResponseDeleteAlert(JSONObject json) {
        // Same logic as parseResponseCreateAlert, used for both delete and update replies.
        int result = -1;
        try {
            if (!json.isNull("response")) {
                JSONObject json_response = json.getJSONObject("response");
                if (!json_response.isNull("msg")){
                    // When "msg" is missing the field keeps the message from the previous
                    // operation, and that older message is what the listener receives.
                    msg = json_response.getString("msg");
                }
                if (!json.isNull("numItems")){
                    numItems = json.getString("numItems");
                }
                result = 0;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return result;
    }
}
