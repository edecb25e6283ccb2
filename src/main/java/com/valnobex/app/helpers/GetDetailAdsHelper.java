/*
 * Fetches the full details of one advert with an authenticated POST, builds from the JSON answer
 * an Advert with its agency, agents, characteristics, images and development property types, and
 * saves it as Gson JSON in shared preferences under advertSelected. The success callback carries
 * no data, so the parsed advert reaches other code only through that preference. The field
 * idAdvertDevelopment links request and answer: getDetail stores it and parseResponseDetail reads
 * it when the response arrives, so a second getDetail before the first answer changes the value
 * the first answer uses. A 503 replaces the screen with AvailableActivity; other failures reach
 * the listener's error callback.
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
import com.valnobex.app.listeners.GetDetailAdsListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.models.Agency;
import com.valnobex.app.models.Agent;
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

public class GetDetailAdsHelper {

    private final static String LOG_TAG = GetDetailAdsHelper.class.getSimpleName();

    private Activity activity;
    private GetDetailAdsListener getDetailAdsListener;

    /**
     * Development id of the advert last passed to getDetail, null for a plain advert;
     * parseResponseDetail writes it back as the parsed advert's id.
     */
    private String idAdvertDevelopment;

    public GetDetailAdsHelper(Activity activity) {
        this.activity = activity;
    }

    public void setDetailAdsListener(GetDetailAdsListener getDetailAdsListener) {
        this.getDetailAdsListener = getDetailAdsListener;
    }

    /**
     * For a development, id carries the development id and promoId the advert's own id; for a
     * plain advert, id is its own id and promoId is empty. For example development D7 with advert
     * A3 sends id D7 and promoId A3, while plain A3 sends id A3 and an empty promoId.
     */
    public void getDetail(Advert advert) {
        RequestQueue mRequestQueue;
        String url;
        url = Constants.API.Uris.DETAIL;
        mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();

        //send data to post request
        Map<String, Object> params = new HashMap<String, Object>();
        idAdvertDevelopment = advert.getIdAdvertDevelopment();
        if (idAdvertDevelopment != null) {
            params.put("id", advert.getIdAdvertDevelopment());
            params.put("promoId", advert.getIdAdvert());
        } else {
            params.put("id", advert.getIdAdvert());
            params.put("promoId", "");
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // 0 means the advert was stored in preferences; -1 means a JSONException
                        // stopped parsing and nothing was stored.
                        switch (parseResponseDetail(response)) {
                            case 0:
                                getDetailAdsListener.onGetDetailAdsListenerChange();
                                break;
                            case -1:
                                getDetailAdsListener.onGetDetailAdsListenerError(activity.getResources().getString(R.string.title_error), activity.getResources().getString(R.string.error_generic));
                                break;
                            default:
                                getDetailAdsListener.onGetDetailAdsListenerError(activity.getResources().getString(R.string.title_error), activity.getResources().getString(R.string.error_generic));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a 503 with a network response opens AvailableActivity with isUpdate false
                // and the error message, then finishes this activity without calling the listener.
                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                    Intent intent= new Intent(activity, AvailableActivity.class);
                    intent.putExtra("isUpdate", false);
                    intent.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    String message = VolleyErrorHelper.getMessage(error, activity);
                    getDetailAdsListener.onGetDetailAdsListenerError(activity.getResources().getString(R.string.title_error), message);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // The token JSON read from the tokenApp preference is decoded into TokenApp each
                // time Volley sends the request.
                Gson gson = new Gson();
                String jsonToken = Utilities.getSettingsSharedPreferences("tokenApp", activity);
                TokenApp tokenApp = gson.fromJson(jsonToken, TokenApp.class);
                headers.put("token", tokenApp.getToken());
                return headers;
            }


        };
        int socketTimeout = 60000;
        // The request may be resent up to Constants.NUM_MAX_RETRIES times, starting from a 60 s
        // timeout that grows by the backoff multiplier on each retry.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Adding request to request queue

        req.setShouldCache(false);
        mRequestQueue.add(req);

    }

    /**
     * Each field is copied only when its key exists and is not JSON null, otherwise the Advert
     * keeps its default. Any JSONException, such as picsNumber holding "abc" or imagesList not
     * being an array, abandons the whole parse, stores nothing and returns -1.
     */
    private int parseResponseDetail(JSONObject json_advert) {

        Gson gson = new Gson();
        String json;
        if (json_advert != null)
        {
            try {

                ArrayList<String> coordenate;

                Advert ad = new Advert();

                if (!json_advert.isNull("id"))
                    ad.setIdAdvert(json_advert.getString("id"));

                if (!json_advert.isNull("title"))
                    ad.setTitle(json_advert.getString("title").replace("\n", ""));

                if (!json_advert.isNull("urlMainImage"))
                    ad.setUrlMainImage(json_advert.getString("urlMainImage"));

                if (!json_advert.isNull("price"))
                    ad.setPrice(json_advert.getString("price"));

                if (!json_advert.isNull("price2"))
                    ad.setPrice2(json_advert.getString("price2"));

                if (!json_advert.isNull("pricePerUnit"))
                    ad.setPricePerUnit(json_advert.getString("pricePerUnit"));

                if (!json_advert.isNull("picsNumber"))
                    ad.setPicsNumber(json_advert.getInt("picsNumber"));

                if (!json_advert.isNull("bathrooms"))
                    ad.setBaths(json_advert.getString("bathrooms"));

                if (!json_advert.isNull("rooms"))
                    ad.setRooms(json_advert.getString("rooms"));

                if (!json_advert.isNull("location"))
                    ad.setLocation(json_advert.getString("location"));

                if (!json_advert.isNull("street"))
                    ad.setAddress(json_advert.getString("street"));

                if (!json_advert.isNull("isDevelopment"))
                    ad.setIsDevelopment(json_advert.getBoolean("isDevelopment"));

                if (!json_advert.isNull("subtitle"))
                    ad.setSubtitle(json_advert.getString("subtitle"));

                if (!json_advert.isNull("highlightType"))
                    ad.setHighlightType(json_advert.getString("highlightType"));

                if (!json_advert.isNull("areaBuilt"))
                    ad.setAreaBuilt(json_advert.getString("areaBuilt"));

                if (!json_advert.isNull("description"))
                    ad.setDescription(json_advert.getString("description"));

                if (!json_advert.isNull("referenceNumber"))
                    ad.setReferenceNumber(json_advert.getString("referenceNumber"));

                if (!json_advert.isNull("dateUpdate"))
                    ad.setUpdated(json_advert.getString("dateUpdate"));

                if (!json_advert.isNull("stringPropertyType"))
                    ad.setPropertyType(json_advert.getString("stringPropertyType"));

                if (!json_advert.isNull("paymentAd"))
                    ad.setPaymentAd(json_advert.getBoolean("paymentAd"));

                if (!json_advert.isNull("urlValnobex"))
                    ad.setUrlValnobex(json_advert.getString("urlValnobex"));

                // Coordinates are set only when both keys are present and non-empty; otherwise the
                // advert gets no coordinate list.
                if (!json_advert.isNull("locationLongitudeDetail") && !json_advert.getString("locationLongitudeDetail").isEmpty() &&
                        !json_advert.isNull("locationLatitudeDetail") && !json_advert.getString("locationLatitudeDetail").isEmpty()) {
                    // A doubled minus sign becomes a single one, for example "--3.70" becomes
                    // "-3.70"; the list holds latitude first, then longitude.
                    String latitude = json_advert.getString("locationLatitudeDetail").replace("--", "-");
                    String longitude = json_advert.getString("locationLongitudeDetail").replace("--", "-");
                    coordenate = new ArrayList<>();
                    coordenate.add(latitude);
                    coordenate.add(longitude);
                    ad.setCoordenate(coordenate);
                }

                if (!json_advert.isNull("imagesList")) {
                    JSONArray json_array_advert_images = json_advert.getJSONArray("imagesList");
                    ArrayList<String> images = new ArrayList<String>();
                    for (int i = 0; i < json_array_advert_images.length(); i++) {
                        String img = json_array_advert_images.getString(i);
                        // Empty entries are dropped, so ["a.jpg", "", "b.jpg"] gives two images;
                        // an empty array still sets an empty list.
                        if (!img.equals(""))
                            images.add(img);
                    }
                    ad.setImagesList(images);
                }

                // A present agencyBean object yields an Agency even when every one of its keys is
                // missing; each field is optional on its own.
                if (!json_advert.isNull("agencyBean")) {
                    JSONObject json_object_agency = json_advert.getJSONObject("agencyBean");
                    Agency agency = new Agency();
                    if (!json_object_agency.isNull("id"))
                        agency.setId(json_object_agency.getString("id"));

                    if (!json_object_agency.isNull("name"))
                        agency.setName(json_object_agency.getString("name"));

                    if (!json_object_agency.isNull("urlAgency"))
                        agency.setUrlAgency(json_object_agency.getString("urlAgency"));

                    if (!json_object_agency.isNull("urlLogoAgency"))
                        agency.setUrlLogoAgency(json_object_agency.getString("urlLogoAgency"));

                    if (!json_object_agency.isNull("address"))
                        agency.setAddress(json_object_agency.getString("address"));

                    if (!json_object_agency.isNull("showAddress"))
                        agency.setShowAddress(json_object_agency.getBoolean("showAddress"));

                    if (!json_object_agency.isNull("showWebUrl"))
                        agency.setShowWebUrl(json_object_agency.getBoolean("showWebUrl"));

                    ad.setAgency(agency);
                }

                if (!json_advert.isNull("adCharacteristics")) {
                    JSONArray json_array_advert_characteristics = json_advert.getJSONArray("adCharacteristics");
                    ArrayList<String> adCharacteristics = new ArrayList<String>();
                    // Unlike images, characteristics are kept as given, empty strings included.
                    for (int i = 0; i < json_array_advert_characteristics.length(); i++) {
                        String adCharacteristic = json_array_advert_characteristics.getString(i);
                        adCharacteristics.add(adCharacteristic);
                    }
                    ad.setAdCharacteristics(adCharacteristics);
                }

                if (!json_advert.isNull("resources")) {
                    JSONArray json_array_advert_agents = json_advert.getJSONArray("resources");
                    ArrayList<Agent> agents = new ArrayList<Agent>();
                    // Each element must be a JSON object, and each one yields an Agent whose
                    // missing keys stay unset.
                    for (int i = 0; i < json_array_advert_agents.length(); i++) {
                        JSONObject json_agent = json_array_advert_agents.getJSONObject(i);
                        Agent agent = new Agent();
                        if (!json_agent.isNull("id"))
                            agent.setId(json_agent.getString("id"));

                        if (!json_agent.isNull("name"))
                            agent.setName(json_agent.getString("name"));

                        if (!json_agent.isNull("urlPhoto"))
                            agent.setUrlPhoto(json_agent.getString("urlPhoto"));

                        if (!json_agent.isNull("mail"))
                            agent.setMail(json_agent.getString("mail"));

                        if (!json_agent.isNull("phone"))
                            agent.setPhone(json_agent.getString("phone"));

                        if (!json_agent.isNull("address"))
                            agent.setAddress(json_agent.getString("address"));

                        agents.add(agent);

                    }
                    ad.setAgents(agents);
                }

                if (!json_advert.isNull("developmentProperties")) {
                    JSONArray json_array_advert_propertyTypes = json_advert.getJSONArray("developmentProperties");
                    ArrayList<Advert> propertyTypes = new ArrayList<Advert>();
                    for (int i = 0; i < json_array_advert_propertyTypes.length(); i++) {
                        JSONObject json_propertyType = json_array_advert_propertyTypes.getJSONObject(i);
                        Advert propertyType = new Advert();

                        // Each property type takes the top-level answer's id as its development id
                        // and its own id from the element, so passing one to getDetail sends the
                        // parent id as id and its own id as promoId.
                        if (!json_advert.isNull("id"))
                            propertyType.setIdAdvertDevelopment(json_advert.getString("id"));

                        if (!json_propertyType.isNull("id"))
                            propertyType.setIdAdvert(json_propertyType.getString("id"));

                        if (!json_propertyType.isNull("urlMainImage"))
                            propertyType.setUrlMainImage(json_propertyType.getString("urlMainImage"));

                        if (!json_propertyType.isNull("price"))
                            propertyType.setPrice(json_propertyType.getString("price"));

                        if (!json_propertyType.isNull("title"))
                            propertyType.setTitle(json_propertyType.getString("title"));

                        if (!json_propertyType.isNull("bathrooms"))
                            propertyType.setBaths(json_propertyType.getString("bathrooms"));

                        if (!json_propertyType.isNull("rooms"))
                            propertyType.setRooms(json_propertyType.getString("rooms"));

                        if (!json_propertyType.isNull("areaBuilt"))
                            propertyType.setAreaBuilt(json_propertyType.getString("areaBuilt"));

                        propertyTypes.add(propertyType);

                    }
                    ad.setPropertyTypes(propertyTypes);
                }

                // When the request was for a development, the stored advert's id becomes the
                // development id that was sent, whatever the answer's id was; for a plain advert
                // the answer's id stays.
                if (idAdvertDevelopment != null) {
                    ad.setIdAdvert(idAdvertDevelopment);
                }
                // The whole Advert, nested lists included, is serialized with Gson and replaces
                // any earlier advertSelected value; this is reached only if every field parsed.
                json = gson.toJson(ad);
                Utilities.putSettingsSharedPreferences("advertSelected", json, activity);
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }
}
