/*
 * Sends a POST that asks the server to unsubscribe the logged-in user, and reports the result
 * through an UnSubscribeListener. The caller builds it with an Activity and must call
 * setUnSubscribeListener before unsubscribe, because both Volley callbacks call the listener
 * directly. The body carries the email from the saved login and the numeric reason. On success,
 * parseResponseUnsubscribe stores the server's "msg" in a field that is then passed on. A 503
 * error replaces the screen with AvailableActivity, and any other error is turned into text by
 * VolleyErrorHelper.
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
import com.valnobex.app.listeners.UnSubscribeListener;
import com.valnobex.app.models.Login;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.utils.VolleySingleton;
import com.valnobex.app.views.activities.AvailableActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnSubscribeHelper {
    private static final String LOG_TAG = "UnSubscribeHelper";
    /**
     * Supplies the application context, string resources and saved settings, and is the activity
     * that is started from and finished when a 503 arrives.
     */
    private Activity activity;

    /**
     * Written only by parseResponseUnsubscribe and only when the response has a non-null "msg", so
     * a reply without it leaves the previous value, or null on the first call.
     */
    private String msg;


    /**
     * Must be set before a response arrives: both success and error paths call it without a check.
     */
    private UnSubscribeListener unSubscribeListener;

    public UnSubscribeHelper(Activity a){
        this.activity = a;

    }


    public void setUnSubscribeListener(UnSubscribeListener unSubscribeListener)
    {
        this.unSubscribeListener = unSubscribeListener;
    }

    /**
     * motive is sent as a string under "reason", so 3 becomes "3". A saved "login" setting is
     * required, because the email is read from it before the request is built.
     */
    public void unsubscribe(int motive) {

        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        String url = Constants.API.Uris.UNSUBSCRIBE;
        //region params
        String json_login = Utilities.getSettingsSharedPreferences("login", activity);
        Gson gson = new Gson();
        Login login = gson.fromJson(json_login,Login.class);
        String email = login.getEmail();
        Map<String,String> params = new HashMap();
        params.put("email", email);
        params.put("reason", String.valueOf(motive));
        //endregion

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,url,new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // parseResponseUnsubscribe returns 0 for any non-null response, even one
                        // without "msg", so only a null response or a JSONException reaches the
                        // generic error branch.
                        if(parseResponseUnsubscribe(response)==0) {
                            unSubscribeListener.onUnSubscribeListenerChange(msg);
                        }else{
                            unSubscribeListener.onUnSubscribeListenerError(activity.getResources().getString(R.string.title_error), activity.getResources().getString(R.string.error_generic));

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // networkResponse is null for failures with no HTTP reply (such as a
                        // timeout), so the null check keeps those out of the 503 branch and sends
                        // them to the generic error path.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 503){

                            // isUpdate is false, and the message comes from VolleyErrorHelper,
                            // which yields the server-down text for a 503. Finishing the activity
                            // removes it from the back stack.
                            Intent i = new Intent(activity, AvailableActivity.class);
                            i.putExtra("isUpdate", false);
                            i.putExtra("msg", VolleyErrorHelper.getMessage(error, activity));
                            activity.startActivity(i);
                            activity.finish();

                        }else {
                            // Timeouts, network failures and status codes other than 503 all
                            // arrive here, with the text chosen by VolleyErrorHelper.getMessage.
                            String errMsg = VolleyErrorHelper.getMessage(error, activity);
                            unSubscribeListener.onUnSubscribeListenerError(activity.getResources().getString(R.string.title_error), errMsg);
                        }
                    }
                }
        ) {
            // Volley calls this when it builds the HTTP request, so the token is read from the
            // saved "tokenApp" setting at send time rather than when unsubscribe is called; that
            // setting must exist.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                String jsonTokenApp = Utilities.getSettingsSharedPreferences( "tokenApp", activity);
                Gson gson = new Gson();
                TokenApp tokenApp = gson.fromJson(jsonTokenApp,TokenApp.class);
                headers.put("token", tokenApp.getToken());

                return headers;
            }
        };

        // Añadir la request a la cola
        int socketTimeout = 60000;

        // Each attempt waits up to 60000 ms. Volley retries up to Constants.NUM_MAX_RETRIES times,
        // and each retry raises the timeout by the default backoff multiplier times its current
        // value.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Disables Volley's response cache for this request, so a stored reply is never served in
        // place of a real unsubscribe call.
        req.setShouldCache(false);
        mRequestQueue.add(req);
    }


    // Funcion que parsea el json de respuesta
    private int parseResponseUnsubscribe(JSONObject response) {
        // Returns 0 when the response is non-null, whether or not "msg" is present, and -1 when it
        // is null or reading "msg" throws JSONException.
        try {
            if(response != null) {
                if(!response.isNull("msg")) {
                    msg=response.getString("msg");
                }
                return 0;
            }
            return -1;
        }catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }


}
