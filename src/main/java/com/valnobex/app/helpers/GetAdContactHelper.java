/*
 * Sends two authenticated POST requests about an advert and turns each JSON answer into a callback
 * on the listener: getContact delivers the user's message and reports back the server's text,
 * while getPhone asks for the advertiser's phone and contact name. Answers pass through the fields
 * msg, phone and contact, which a parse method fills and the success handler then reads, so each
 * handler reads whatever its parse just stored. A 503 answer on either path leaves the listener
 * uncalled and replaces the current screen with AvailableActivity, while other failures go to the
 * listener's error callback. The listener must be set before any answer arrives.
 */
package com.valnobex.app.helpers;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;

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
import com.valnobex.app.listeners.GetAdContactListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.utils.VolleySingleton;
import com.valnobex.app.views.activities.AvailableActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdContactHelper {

    private final static String LOG_TAG = GetAdContactHelper.class.getSimpleName();

    /**
     * Used for string resources, the stored token and launching AvailableActivity; its application
     * context supplies the shared request queue.
     */
    private Activity activity;
    /**
     * Created in each request method before the request is queued, so getHeaders, which Volley
     * calls later while sending, finds it set.
     */
    private Gson gson;

    /**
     * Filled by parseResponseGetAdContact and read only by getContact's success handler; a failed
     * parse leaves the earlier value, but the handler then does not read it.
     */
    private String msg;
    /**
     * Filled by parseResponseGetPhone; inside getContact the parameter of the same name hides this
     * field.
     */
    private String phone;
    private String contact;

    private GetAdContactListener getAdContactListener;

    public GetAdContactHelper(Activity activity) {
        this.activity = activity;
    }

    public void setGetAdContactListener(GetAdContactListener getAdContactListener) {
        this.getAdContactListener = getAdContactListener;
    }


    public void getContact(final String email, final String name, final String phone,
                           final String resourceId, final String interestedIn, final String wantAlerts, final Advert ad) {
        RequestQueue mRequestQueue;
        String url;
        url = Constants.API.Uris.AD_CONTACT;
        mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();

        //send data to post request
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email.replace("\n", ""));
        params.put("name", name);
        params.put("phone", phone);
        params.put("msg", interestedIn);
        params.put("resourceId", resourceId);
        params.put("adId", ad.getIdAdvert());
        params.put("wantsAlerts", wantAlerts);
        gson = new Gson();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A 0 from the parser means msg now holds the server text; any other
                        // result, including an answer without msg, gives the generic error
                        // strings.
                        if (parseResponseGetAdContact(response) == 0) {
                            getAdContactListener.onGetAdContactListener(msg);
                        } else {
                            getAdContactListener.onGetAdContactListenerError(activity.getResources().getString(R.string.title_error), activity.getResources().getString(R.string.error_generic));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only an HTTP 503 that carries a network response takes this branch; timeouts and
                // connection failures have no networkResponse and fall to the error callback.
                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                    Intent intent= new Intent(activity, AvailableActivity.class);
                    intent.putExtra("isUpdate", false);
                    intent.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                    activity.startActivity(intent);
                    // Finishing the activity after starting AvailableActivity removes the screen
                    // that issued the request; the listener is not called on this path.
                    activity.finish();
                } else {
                    String message = VolleyErrorHelper.getMessage(error, activity);
                    getAdContactListener.onGetAdContactListenerError(activity.getResources().getString(R.string.title_error), message);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // The token is stored as Gson JSON of TokenApp under the key tokenApp and is
                // decoded again each time the request is sent.
                String jsonToken = Utilities.getSettingsSharedPreferences("tokenApp", activity);
                TokenApp tokenApp = gson.fromJson(jsonToken, TokenApp.class);
                headers.put("token", tokenApp.getToken());
                return headers;
            }


        };
        // No retry: a resent POST would deliver the message again, so one attempt of 60 s.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Adding request to request queue
        req.setShouldCache(false);
        mRequestQueue.add(req);

    }

    /**
     * Requests the phone for ad, sending as adId the development id when the advert has one and
     * its own id otherwise, so development id D7 with id A3 sends D7. view is re-enabled on every
     * outcome, the 503 path included.
     */
    public void getPhone(final String email, final String resourceId, final String wantAlerts, final Advert ad, final View view) {
        RequestQueue mRequestQueue;
        String url;
        url = Constants.API.Uris.PHONE_CONTACT;
        mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();

        //send data to post request
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email.replace("\n", ""));

        if (ad.getIdAdvertDevelopment() != null)
            params.put("adId", ad.getIdAdvertDevelopment());
        else
            params.put("adId", ad.getIdAdvert());

        params.put("resourceId", resourceId);
        params.put("wantsAlerts", wantAlerts);
        gson = new Gson();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (parseResponseGetPhone(response) == 0) {
                            // contact may be null here, since the parser requires only a phone.
                            getAdContactListener.onGetAdPhoneListener(ad, phone, contact);
                            view.setEnabled(true);
                        } else {
                            getAdContactListener.onGetAdContactListenerError(activity.getResources().getString(R.string.title_error), activity.getResources().getString(R.string.error_generic));
                            view.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                    view.setEnabled(true);
                    Intent intent= new Intent(activity, AvailableActivity.class);
                    intent.putExtra("isUpdate", false);
                    intent.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    String message = VolleyErrorHelper.getMessage(error, activity);
                    getAdContactListener.onGetAdContactListenerError(activity.getResources().getString(R.string.title_error), message);
                    view.setEnabled(true);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                String jsonToken = Utilities.getSettingsSharedPreferences("tokenApp", activity);
                TokenApp tokenApp = gson.fromJson(jsonToken, TokenApp.class);
                headers.put("token", tokenApp.getToken());
                return headers;
            }


        };
        int socketTimeout = 60000;
        // Unlike getContact, this request may be resent up to Constants.NUM_MAX_RETRIES times,
        // each retry's timeout growing by the backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Adding request to request queue
        req.setShouldCache(false);
        mRequestQueue.add(req);

    }


    /**
     * Sets phone and contact from this answer alone, null for a missing key. Returns 0 only when
     * the phone is present.
     */
    private int parseResponseGetPhone(JSONObject json) {

        try {
            contact = json.isNull("contactName") ? null : json.getString("contactName");
            phone = json.isNull("phone") ? null : json.getString("phone");
            return phone != null ? 0 : -1;

        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns 0 only when the answer has a non-null msg, which is passed through Html.fromHtml so
     * markup and entities are removed, for example "<b>Sent</b> &amp; saved" becomes "Sent &
     * saved". A JSONException is printed and leads to -1.
     */
    private int parseResponseGetAdContact(JSONObject json) {
        try {
            if (!json.isNull("msg")) {
                msg = Html.fromHtml(json.getString("msg")).toString();
                return 0;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

}
