/*
 * Fetches one page of property adverts with a Volley POST and stores the parsed results in the
 * app's settings preferences, where other screens can read them. getListAds builds the request
 * body from its arguments, a polygon trimmed and renamed to x/y points, and filters loaded from
 * the "filters" preference. It then queues the request with a token header. On success,
 * parseResponseListAds turns the JSON into Advert and DataAlert objects, writes them under keys
 * that depend on the page number, and returns a status code that the response callback maps onto
 * the listener. The listener must be set before a response or error arrives, because both
 * callbacks call it directly.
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
import com.valnobex.app.listeners.GetListAdsListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.models.DataAlert;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.models.PointSearch;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.utils.VolleySingleton;
import com.valnobex.app.views.activities.AvailableActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListAdsHelper {
    private static final String LOG_TAG = "GetListAdsHelper";
    /**
     * Supplies the context for the request queue, the resources for titles and messages, the
     * preferences that every result is written to, and the screen that a 503 error starts from.
     */
    private Activity activity;
    /**
     * Every outcome except a 503 error is reported only through this listener, so it must be
     * assigned with setListAdsListener before the first request completes.
     */
    private GetListAdsListener getListAdsListener;
    /**
     * Holds the filter list chosen for the most recent request. Each getListAds call reassigns it,
     * and only getListAds reads or writes it.
     */
    private ArrayList<FilterData> filtersToSend;
    /**
     * A new Gson replaces this field on each getListAds call. The request's getHeaders reads the
     * field when Volley sends the request, so it uses whichever instance is current at that
     * moment.
     */
    private Gson gson;

    /**
     * Only the Activity is set here. The listener stays unset until setListAdsListener is called.
     */
    public GetListAdsHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListAdsListener(GetListAdsListener getListAdsListener) {
        this.getListAdsListener = getListAdsListener;
    }

    /**
     * Builds and queues one request, then returns at once; results arrive later through the
     * listener. numPage chooses between the map (0), the first list page (1) and later pages, and
     * that choice decides both the preference keys written and the messages reported. The final
     * parameters are captured by the callbacks and echoed back to the listener.
     */
    public void getListAds(final int numPage, String valueLoc, String idsLocs, final boolean hasCriteriaSort,
                           final String alertId, final String sortBy, final ArrayList<LatLng> polyloc,
                           String filterType, final String urlOrigin, PointSearch myLocation) {
        // Uses the shared queue from VolleySingleton, looked up with the application context.
        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext())
                .getRequestQueue();
        String url = Constants.API.Uris.LIST_ADS;
        gson = new Gson();
        // Values are Integer, String or JSONArray, and the map becomes the body through new
        // JSONObject(params). numPagina, alertId and sortBy are always put, even when null. The
        // next four keys are only added when their argument is non-null.
        HashMap<String, Object> params = new HashMap<>();
        params.put("numPagina", numPage);
        params.put("alertId", alertId);
        params.put("sortBy", sortBy);
        if (valueLoc != null) {
            params.put("valorLocalizacion", valueLoc);
        }
        if (idsLocs != null) {
            params.put("idsLocs", idsLocs);
        }
        if (urlOrigin != null) {
            params.put("urlOrigin", urlOrigin);
        }
        if (myLocation != null) {
            // pointSearch is sent as a JSON string holding the serialized PointSearch, not as a
            // nested object, because gson.toJson returns text.
            params.put("pointSearch", gson.toJson(myLocation));
        }
        JSONArray polygon = null;
        if (polyloc != null) {
            List<LatLng> polyAux = polyloc;
            // Only the first 150 vertices are sent. A 200-point polygon is cut to points 0 to 149
            // and the other 50 are dropped.
            if (polyloc.size() > 150) {
                polyAux = polyloc.subList(0, 150);
            }
            // Gson writes each LatLng by field name, for example
            // [{"latitude":40.4,"longitude":-3.7}], and the two replaces turn it into
            // [{"x":40.4,"y":-3.7}]. That is the shape sent as polyLoc.
            String json_polygon = gson.toJson(polyAux);
            json_polygon = json_polygon.replace("latitude", "x");
            json_polygon = json_polygon.replace("longitude", "y");
            try {
                // If the text fails to parse, the stack trace is printed and polyLoc is sent as
                // null.
                polygon = new JSONArray(json_polygon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            polygon = null;
            // Without a polygon, the text location is saved under "valorLocalizacion", or the ids
            // when there is no text; if both are null, null is stored. With a polygon, nothing is
            // saved here.
            if (valueLoc != null) {
                Utilities.putSettingsSharedPreferences("valorLocalizacion", valueLoc, activity);
            } else {
                Utilities.putSettingsSharedPreferences("valorLocalizacion", idsLocs, activity);
            }
        }
        // Stays null when no polygon was given.
        params.put("polyLoc", polygon);
        String json_filters = null;
        // Filters come from the "filters" preference, not from a parameter, so the list last saved
        // there is what gets sent. setValueInMultiChoiceFilter then adjusts that list before the
        // branch below chooses what to send.
        filtersToSend = gson.fromJson(Utilities.getSettingsSharedPreferences("filters", activity),
                new TypeToken<ArrayList<FilterData>>() {
                }.getType());

        filtersToSend = Utilities.setValueInMultiChoiceFilter(filtersToSend);



        // There are three cases. With an alertId, the filters are replaced by an empty list and
        // sent as []. Without one, a filterType of "filtersInitials" or null sends
        // getFiltersInitials of the stored filters. Any other filterType sends the stored filters
        // as they are.
        if (alertId == null) {
            // Si el filtertype es distinto a eliminar todos los filtros entonces mandamos los filtros
            if (filterType != null && !filterType.equals("filtersInitials")) {
                json_filters = gson.toJson(filtersToSend);
            }
            // Si el filter type es eliminar todos los filtros entonces cargamos los filtros iniciales
            else {
                filtersToSend = Utilities.getFiltersInitials(filtersToSend);
                json_filters = gson.toJson(filtersToSend);
            }
        } else {
            filtersToSend = new ArrayList<>();
            json_filters = gson.toJson(filtersToSend);
        }
        // gson.toJson always returns a string, so json_filters is set in every branch above, and
        // filters stays null only if that text fails to parse as an array.
        JSONArray filters = null;
        if (json_filters != null) {
            try {
                filters = new JSONArray(json_filters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("filtros", filters);

        // The body is the params map as JSON. The three anonymous parts handle a parsed response,
        // a failed request and the headers.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing and the preference writes finish before any listener call, so a
                        // listener that reads "adverts", "totalResult" or "alert" sees the values
                        // this response wrote.
                        int responseParse = parseResponseListAds(response, numPage, polyloc);
                        // parseResponseListAds returns only these four codes, and each one leads
                        // to exactly one listener call.
                        switch (responseParse) {
                            case Constants.ERROR:
                                getListAdsListener.onGetListAdsListenerError(activity.getResources()
                                        .getString(R.string.title_error), numPage,
                                        activity.getResources().getString(R.string.error_generic));
                                break;
                            // RESULTS_NOT_FOUND means page 1 came back empty. Like the other
                            // non-success cases, it goes through the error callback, here with an
                            // info title, so the listener tells the cases apart by title and
                            // message rather than by method.
                            case Constants.RESULTS_NOT_FOUND:
                                //No hemos encontrado resultados
                                getListAdsListener.onGetListAdsListenerError(activity.getResources()
                                        .getString(R.string.title_info), numPage,
                                        activity.getResources()
                                                .getString(R.string.error_results_not_found));
                                break;
                            // Reached when any page other than 1 comes back empty, page 0
                            // included.
                            case Constants.NO_MORE_RESULTS:
                                //Indicamos en el footer que se ha llegado al final de la página
                                getListAdsListener.onGetListAdsListenerError(activity.getResources()
                                        .getString(R.string.title_info), numPage,
                                        activity.getResources()
                                                .getString(R.string.info_no_more_results));
                                break;
                            // On success, the request's sort flag, page, alert id, sort key,
                            // polygon and origin are passed back unchanged.
                            case Constants.CORRECT:
                                getListAdsListener.onGetListAdsListenerChange(hasCriteriaSort, numPage,
                                        alertId, sortBy, polyloc, urlOrigin);
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 503 status opens AvailableActivity with isUpdate false and the message from
                // VolleyErrorHelper, then finishes the current Activity, and the listener is not
                // called. Errors with no networkResponse, such as timeouts, fall to the else
                // branch.
                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                    Intent i = new Intent(activity, AvailableActivity.class);
                    i.putExtra("isUpdate", false);
                    i.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                    activity.startActivity(i);
                    activity.finish();
                } else {
                    // All other failures are reported with the error title and VolleyErrorHelper's
                    // message for this error.
                    String errMsg = VolleyErrorHelper.getMessage(error, activity);
                    getListAdsListener.onGetListAdsListenerError(activity.getResources()
                            .getString(R.string.title_error), numPage, errMsg);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("token", gson.fromJson(Utilities.getSettingsSharedPreferences("tokenApp", activity),
                        TokenApp.class).getToken());
                return headers;
            }
        };
        // DefaultRetryPolicy adds the current timeout times the backoff multiplier after each
        // retry. With the library's default multiplier of 1, the timeout goes 60 s, then 120 s,
        // then 240 s, for up to NUM_MAX_RETRIES retries.
        int socketTimeout = 60000;//1 minutos
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Responses are not kept in Volley's cache, so requesting the same page again always goes
        // to the server.
        req.setShouldCache(false);
        // Add the request to the RequestQueue.
        mRequestQueue.add(req);
    }

    /**
     * Parser the response service to publish
     *
     * @param json con los datos
     */
    private int parseResponseListAds(JSONObject json, int numPagina, ArrayList<LatLng> polyLoc) {
        // Returns CORRECT, RESULTS_NOT_FOUND, NO_MORE_RESULTS or ERROR, where ERROR comes only
        // from a JSONException. Work runs in order: adverts, then the alert (list pages only),
        // then totals. Preferences written before an exception are left as written. This local
        // Gson shadows the field.
        Gson gson = new Gson();
            /* 1º Parsear la lista de anuncios
             * 2º Parsear la alerta que se ha creado con esos parámetros
             * 3º Poner el número total de resultados
             */
        Advert ad;
        // Recreated for each advert so every Advert keeps its own list. When set, index 0 holds
        // the latitude and index 1 the longitude, both as strings.
        ArrayList<String> coordenate;
        try {
            // When adList is missing or JSON null, no adverts are stored and the empty-list checks
            // are skipped, so the call can still return CORRECT with only the alert and totals
            // written.
            if (!json.isNull("adList")) {
                JSONArray json_array_adverts = json.getJSONArray("adList");
                LinkedList<Advert> adverts = new LinkedList<>();
                // Every field is optional, and a missing or null key leaves the Advert's default.
                // getString turns numbers into text, but getInt and getBoolean throw when the
                // value cannot be converted, which turns the whole response into ERROR.
                for (int j = 0; j < json_array_adverts.length(); j++) {
                    JSONObject json_advert = json_array_adverts.getJSONObject(j);
                    coordenate = new ArrayList<>();
                    ad = new Advert();
                    if (!json_advert.isNull("id")) {
                        ad.setIdAdvert(json_advert.getString("id"));
                    }
                    if (!json_advert.isNull("title")) {
                        // Newlines are removed rather than replaced, so "Flat\nin centre" becomes
                        // "Flatin centre".
                        ad.setTitle(json_advert.getString("title").replace("\n", ""));
                    }
                    if (!json_advert.isNull("urlMainImage")) {
                        ad.setUrlMainImage(json_advert.getString("urlMainImage"));
                    }
                    if (!json_advert.isNull("urlLogo")) {
                        ad.setUrlLogoAgency(json_advert.getString("urlLogo"));
                    }
                    if (!json_advert.isNull("urlMarker")) {
                        ad.setUrlMarker(json_advert.getString("urlMarker"));
                    }
                    if (!json_advert.isNull("price")) {
                        ad.setPrice(json_advert.getString("price"));
                    }
                    if (!json_advert.isNull("price2")) {
                        ad.setPrice2(json_advert.getString("price2"));
                    }
                    if (!json_advert.isNull("pricePerUnit")) {
                        ad.setPricePerUnit(json_advert.getString("pricePerUnit"));
                    }
                    if (!json_advert.isNull("picsNumber")) {
                        ad.setPicsNumber(json_advert.getInt("picsNumber"));
                    }
                    if (!json_advert.isNull("bathrooms")) {
                        ad.setBaths(json_advert.getString("bathrooms"));
                    }
                    if (!json_advert.isNull("rooms")) {
                        ad.setRooms(json_advert.getString("rooms"));
                    }
                    if (!json_advert.isNull("location")) {
                        ad.setLocation(json_advert.getString("location"));
                    }
                    if (!json_advert.isNull("address")) {
                        ad.setAddress(json_advert.getString("address"));
                    }
                    if (!json_advert.isNull("isDevelopment")) {
                        ad.setIsDevelopment(json_advert.getBoolean("isDevelopment"));
                    }
                    if (!json_advert.isNull("highlightType")) {
                        ad.setHighlightType(json_advert.getString("highlightType"));
                    }
                    if (!json_advert.isNull("areaBuilt")) {
                        ad.setAreaBuilt(json_advert.getString("areaBuilt"));
                    }
                    if (!json_advert.isNull("description")) {
                        ad.setDescription(json_advert.getString("description"));
                    }
                    if (!json_advert.isNull("serviceTypeIds")) {
                        // getString returns the array's JSON text, which Gson reads back into a
                        // list, so ["3","7"] becomes a two-element list.
                        String json_serviceTypeIds = json_advert.getString("serviceTypeIds");
                        ArrayList<String> serviceTypeIds = gson.fromJson(json_serviceTypeIds,
                                new TypeToken<ArrayList<String>>() {
                                }.getType());
                        ad.setServiceTypeIds(serviceTypeIds);
                    }
                    if (!json_advert.isNull("distanceToCenter")) {
                        ad.setDistanceTocenter(json_advert.getString("distanceToCenter"));
                    }
                    // Coordinates are set only when both values are present and non-empty.
                    // Longitude is checked first, but latitude is added first, so the list order
                    // is latitude then longitude.
                    if (!json_advert.isNull("locationLongitudeDetail") && !json_advert.getString("locationLongitudeDetail").isEmpty()
                            && !json_advert.isNull("locationLatitudeDetail") && !json_advert.getString("locationLatitudeDetail").isEmpty()) {
                        coordenate.add(json_advert.getString("locationLatitudeDetail"));
                        coordenate.add(json_advert.getString("locationLongitudeDetail"));
                        ad.setCoordenate(coordenate);
                    }
                    // Cargamos los propertyAdverts para los anuncios que son promociones y por tanto tienen tipos de viviendas
                    if (!json_advert.isNull("propertyTypes")){
                        JSONArray json_array_advert_propertyTypes = json_advert.getJSONArray("propertyTypes");
                        ArrayList<Advert> propertyTypes = new ArrayList<>();
                        Advert propertyType;
                        int numPropertyTypes;
                        // At most three property types are kept. An array of five yields entries
                        // 0, 1 and 2 only.
                        if (json_array_advert_propertyTypes.length() > 3) {
                            numPropertyTypes = 3;
                        }
                        else {
                            numPropertyTypes = json_array_advert_propertyTypes.length();
                        }
                        for (int k = 0; k < numPropertyTypes; k++) {
                            JSONObject json_propertyType = json_array_advert_propertyTypes.getJSONObject(k);
                            ArrayList<String> coordenatePropertyTypes = new ArrayList<>();
                            propertyType = new Advert();
                            // Links each child to its parent's id, which was read at the top of
                            // this iteration. When the parent had no id, the child gets whatever
                            // getIdAdvert returns for an unset id.
                            propertyType.setIdAdvertDevelopment(ad.getIdAdvert());
                            if (!json_propertyType.isNull("id")) {
                                propertyType.setIdAdvert(json_propertyType.getString("id"));
                            }
                            if (!json_propertyType.isNull("urlMainImage")) {
                                propertyType.setUrlMainImage(json_propertyType.getString("urlMainImage"));
                            }
                            if (!json_propertyType.isNull("title")) {
                                propertyType.setTitle(json_propertyType.getString("title"));
                            }
                            if (!json_propertyType.isNull("price")) {
                                propertyType.setPrice(json_propertyType.getString("price"));
                            }
                            if (!json_propertyType.isNull("price2")) {
                                propertyType.setPrice2(json_propertyType.getString("price2"));
                            }
                            if (!json_propertyType.isNull("pricePerUnit")) {
                                propertyType.setPricePerUnit(json_propertyType.getString("pricePerUnit"));
                            }
                            if (!json_propertyType.isNull("bathrooms")) {
                                propertyType.setBaths(json_propertyType.getString("bathrooms"));
                            }
                            if (!json_propertyType.isNull("rooms")) {
                                propertyType.setRooms(json_propertyType.getString("rooms"));
                            }
                            if (!json_propertyType.isNull("areaBuilt")) {
                                propertyType.setAreaBuilt(json_propertyType.getString("areaBuilt"));
                            }
                            if (!json_propertyType.isNull("stringPropertyType")) {
                                propertyType.setPropertyType(json_propertyType.getString("stringPropertyType"));
                            }
                            if (!json_propertyType.isNull("locationLongitudeDetail") && !json_propertyType.getString("locationLongitudeDetail").isEmpty()
                                    && !json_propertyType.isNull("locationLatitudeDetail") && !json_propertyType.getString("locationLatitudeDetail").isEmpty()) {
                                coordenatePropertyTypes.add(json_propertyType.getString("locationLatitudeDetail"));
                                coordenatePropertyTypes.add(json_propertyType.getString("locationLongitudeDetail"));
                                propertyType.setCoordenate(coordenatePropertyTypes);
                            }
                            // Children are added in array order, and the list is attached to the
                            // parent only after all of them are built.
                            propertyTypes.add(propertyType);
                        }
                        ad.setPropertyTypes(propertyTypes);
                    }
                    adverts.add(ad);
                }
                // An empty adList on page 1 gives RESULTS_NOT_FOUND, and on any other page, page 0
                // included, gives NO_MORE_RESULTS. Both return before the alert and totals are
                // written.
                if (adverts.size() == 0) {
                    if (numPagina == 1) {
                        return Constants.RESULTS_NOT_FOUND;
                    } else {
                        //Llegamos al final de la página
                        return Constants.NO_MORE_RESULTS;
                    }
                } else {
                    // The whole page is serialized as one JSON array of Advert objects, children
                    // included.
                    String json_adverts = gson.toJson(adverts);
                    //Guardamos la lista de anuncios
                    if (numPagina == 0) {
                        // Page 0 writes "advertsInMap", page 1 writes "adverts", and every other
                        // page writes "newAdverts", so each later page overwrites the previous
                        // later page under that key.
                        Utilities.putSettingsSharedPreferences("advertsInMap", json_adverts, activity);
                    } else if (numPagina == 1) {
                        Utilities.putSettingsSharedPreferences("adverts", json_adverts, activity);
                    } else {
                        Utilities.putSettingsSharedPreferences("newAdverts", json_adverts, activity);
                    }
                    // The request polygon is saved next to the adverts. With no polygon, Gson
                    // writes the text "null".
                    String json_polyloc = gson.toJson(polyLoc);
                    Utilities.putSettingsSharedPreferences("polyLoc", json_polyloc, activity);
                }
            }
            // Solo se procesa la alerta en el listado (página > 0), no en el mapa
            if (numPagina > 0) {
                // The DataAlert built here is saved as a whole under "alert", replacing any
                // earlier one, even when few of its fields are set.
                if (!json.isNull("alert")) {
                    JSONObject json_object_alert = json.getJSONObject("alert");
                    DataAlert create_alert = new DataAlert();
                    if (!json_object_alert.isNull("priceMin")) {
                        create_alert.setPriceMin(json_object_alert.getString("priceMin"));
                    }
                    if (!json_object_alert.isNull("priceMax")) {
                        create_alert.setPriceMax(json_object_alert.getString("priceMax"));
                    }
                    if (!json_object_alert.isNull("priceMinFormat")) {
                        create_alert.setPriceMinFormat(json_object_alert.getString("priceMinFormat"));
                    }
                    if (!json_object_alert.isNull("priceMaxFormat")) {
                        create_alert.setPriceMaxFormat(json_object_alert.getString("priceMaxFormat"));
                    }
                    if (!json_object_alert.isNull("surfaceMin")) {
                        // An empty surface string is stored as "0", while a missing or null key
                        // leaves the field unset. The maximum below follows the same rule.
                        if (!json_object_alert.getString("surfaceMin").isEmpty()) {
                            create_alert.setSurfaceMin(json_object_alert.getString("surfaceMin"));
                        } else {
                            create_alert.setSurfaceMin("0");
                        }
                    }
                    if (!json_object_alert.isNull("surfaceMax")) {
                        if (!json_object_alert.getString("surfaceMax").isEmpty()) {
                            create_alert.setSurfaceMax(json_object_alert.getString("surfaceMax"));
                        } else {
                            create_alert.setSurfaceMax("0");
                        }
                    }
                    if (!json_object_alert.isNull("surfaceMinFormat")) {
                        create_alert.setSurfaceMinFormat(json_object_alert.getString("surfaceMinFormat"));
                    }
                    if (!json_object_alert.isNull("surfaceMaxFormat")) {
                        create_alert.setSurfaceMaxFormat(json_object_alert.getString("surfaceMaxFormat"));
                    }
                    if (!json_object_alert.isNull("operationType")) {
                        create_alert.setOperationType(json_object_alert.getString("operationType"));
                    }
                    if (!json_object_alert.isNull("operationTypeId")) {
                        create_alert.setOperationTypeId(json_object_alert.getString("operationTypeId"));
                    }
                    // During a polygon search, polyLoc is non-null, and the alert is built without
                    // location text, location ids and real location levels.
                    if (!json_object_alert.isNull("locationText") && polyLoc == null) {
                        create_alert.setLocationText(json_object_alert.getString("locationText"));
                    }
                    // Each location level becomes "0" when its text is empty or a polygon search
                    // is running. For example, "28" is kept without a polygon but stored as "0"
                    // with one.
                    if (!json_object_alert.isNull("locationLevel1")) {
                        if (!json_object_alert.getString("locationLevel1").isEmpty() && polyLoc == null) {
                            create_alert.setLocationLevel1(json_object_alert.getString("locationLevel1"));
                        } else {
                            create_alert.setLocationLevel1("0");
                        }
                    }
                    if (!json_object_alert.isNull("locationLevel2")) {
                        if (!json_object_alert.getString("locationLevel2").isEmpty() && polyLoc == null) {
                            create_alert.setLocationLevel2(json_object_alert.getString("locationLevel2"));
                        } else {
                            create_alert.setLocationLevel2("0");
                        }
                    }
                    if (!json_object_alert.isNull("locationLevel3")) {
                        if (!json_object_alert.getString("locationLevel3").isEmpty() && polyLoc == null) {
                            create_alert.setLocationLevel3(json_object_alert.getString("locationLevel3"));
                        } else {
                            create_alert.setLocationLevel3("0");
                        }
                    }
                    if (!json_object_alert.isNull("locationLevel4")) {
                        if (!json_object_alert.getString("locationLevel4").isEmpty() && polyLoc == null) {
                            create_alert.setLocationLevel4(json_object_alert.getString("locationLevel4"));
                        } else {
                            create_alert.setLocationLevel4("0");
                        }
                    }
                    // Empty rooms and bathrooms values are stored as "0", in the same way as the
                    // surfaces.
                    if (!json_object_alert.isNull("rooms")) {
                        if (!json_object_alert.getString("rooms").isEmpty()) {
                            create_alert.setRooms(json_object_alert.getString("rooms"));
                        } else {
                            create_alert.setRooms("0");
                        }
                    }
                    if (!json_object_alert.isNull("bathrooms")) {
                        if (!json_object_alert.getString("bathrooms").isEmpty()) {
                            create_alert.setBathrooms(json_object_alert.getString("bathrooms"));
                        } else {
                            create_alert.setBathrooms("0");
                        }
                    }
                    if (!json_object_alert.isNull("propertyType")) {
                        ArrayList<String> values = new ArrayList<>();
                        // The text has its first and last characters, the brackets, cut off and is
                        // split on commas: "[2,5]" gives "2" and "5". Spaces are kept, so "[2, 5]"
                        // gives "2" and " 5". Empty text or "[]" gives an empty list. The next
                        // three blocks do the same for their keys.
                        if (!json_object_alert.getString("propertyType").isEmpty() &&
                                !json_object_alert.getString("propertyType").equals("[]")) {
                            String[] types = json_object_alert.getString("propertyType")
                                    .substring(1, json_object_alert.getString("propertyType")
                                            .length() - 1).split(",");
                            Collections.addAll(values, types);
                            create_alert.setPropertyType(values);
                        } else {
                            create_alert.setPropertyType(values);
                        }
                    }
                    if (!json_object_alert.isNull("propertyTypeId")) {
                        ArrayList<String> values = new ArrayList<>();
                        if (!json_object_alert.getString("propertyTypeId").isEmpty() &&
                                !json_object_alert.getString("propertyTypeId").equals("[]")) {
                            String[] typesId = json_object_alert.getString("propertyTypeId")
                                    .substring(1, json_object_alert.getString("propertyTypeId")
                                            .length() - 1).split(",");
                            Collections.addAll(values, typesId);
                            create_alert.setPropertyTypeId(values);
                        } else {
                            create_alert.setPropertyTypeId(values);
                        }
                    }
                    if (!json_object_alert.isNull("propertySubtype")) {
                        ArrayList<String> values = new ArrayList<>();
                        if (!json_object_alert.getString("propertySubtype").isEmpty() &&
                                !json_object_alert.getString("propertySubtype").equals("[]")) {
                            String[] subtypes = json_object_alert.getString("propertySubtype")
                                    .substring(1, json_object_alert.getString("propertySubtype")
                                            .length() - 1).split(",");
                            Collections.addAll(values, subtypes);
                            create_alert.setPropertySubtype(values);
                        } else {
                            create_alert.setPropertySubtype(values);
                        }
                    }
                    if (!json_object_alert.isNull("propertySubtypeId")) {
                        ArrayList<String> values = new ArrayList<>();
                        if (!json_object_alert.getString("propertySubtypeId").isEmpty() &&
                                !json_object_alert.getString("propertySubtypeId").equals("[]")) {
                            String[] subtypesId = json_object_alert.getString("propertySubtypeId")
                                    .substring(1, json_object_alert.getString("propertySubtypeId")
                                            .length() - 1).split(",");
                            Collections.addAll(values, subtypesId);
                            create_alert.setPropertySubtypeId(values);
                        } else {
                            create_alert.setPropertySubtypeId(values);
                        }
                    }
                    if (!json_object_alert.isNull("polySearch") && !json_object_alert.getString("polySearch").isEmpty() &&
                            !json_object_alert.getString("polySearch").equals("[]")) {
                        // For example, [{"x":40.4,"y":-3.7}] becomes
                        // [{"latitude":40.4,"longitude":-3.7}] before Gson reads it.
                        String json_poly_search = json_object_alert.getString("polySearch");
                        // This reverses the renaming done when the request is built, so Gson can
                        // fill LatLng fields. The replacement works on every "x" and "y" in the
                        // text, not only on keys.
                        json_poly_search = json_poly_search.replace("x", "latitude");
                        json_poly_search = json_poly_search.replace("y", "longitude");
                        ArrayList<LatLng> polySearch = gson.fromJson(json_poly_search,
                                new TypeToken<ArrayList<LatLng>>() {
                                }.getType());
                        create_alert.setPolyLoc(polySearch);
                    }
                    if (!json_object_alert.isNull("locationIds") && !json_object_alert.getString("locationIds").isEmpty()
                            && polyLoc == null) {
                        // The ids arrive as JSON list text that Gson parses into strings. They are
                        // kept only outside polygon searches, like the location text and levels
                        // above.
                        String json_locationIds = json_object_alert.getString("locationIds");
                        ArrayList<String> locationIds = gson.fromJson(json_locationIds,
                                new TypeToken<ArrayList<String>>() {
                                }.getType());
                        create_alert.setLocationIds(locationIds);
                    }
                    String json_create_alert = gson.toJson(create_alert);
                    // Saved after every optional field has been read, so a JSONException in any
                    // earlier field leaves the previous "alert" value in place.
                    Utilities.putSettingsSharedPreferences("alert", json_create_alert, activity);
                    // Unlike the alert's own locationText above, the separate "locationText" preference
                    // is written even during a polygon search.
                    if (!json_object_alert.isNull("locationText")) {
                        Utilities.putSettingsSharedPreferences("locationText",
                                json_object_alert.getString("locationText"), activity);
                    }
                }
            }

            // Map and list totals go to separate keys, so a map request does not overwrite the
            // list count. globalCoords and url are stored only for list pages and only when
            // non-empty.
            if (numPagina == 0) {
                if (!json.isNull("totalResult")) {
                    Utilities.putSettingsSharedPreferences("totalResultInMap",
                            json.getString("totalResult"), activity);
                }
            } else {
                //Número total de resultados
                if (!json.isNull("totalResult")) {
                    Utilities.putSettingsSharedPreferences("totalResult",
                            json.getString("totalResult"), activity);
                }
                if (!json.isNull("globalCoords") && !json.getString("globalCoords").isEmpty()) {
                    Utilities.putSettingsSharedPreferences("globalCoords",
                            json.getString("globalCoords"), activity);
                }
                if (!json.isNull("url") && !json.getString("url").isEmpty()) {
                    Utilities.putSettingsSharedPreferences("url",
                            json.getString("url"), activity);
                }
            }
            // Reached whenever no JSONException was thrown, including the case where adList was
            // absent.
            return Constants.CORRECT;
        } catch (JSONException e) {
            // The stack trace is printed, and the response callback then reports the generic error
            // message through the listener.
            e.printStackTrace();
            return Constants.ERROR;
        }
    }
}
