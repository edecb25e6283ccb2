/*
 * Posts the new account's fields with the app token. A reply whose "msg" is present hands that
 * text to onRegisterAppListenerChange; a reply without it gives title_error and error_generic.
 * Failures pass the VolleyErrorHelper message, and a 503 opens AvailableActivity and finishes the
 * activity instead of calling back. No callback checks the listener for null, so it must be set
 * before register. "tokenApp" must already be stored for the header.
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
import com.valnobex.app.listeners.RegisterAppListener;
import com.valnobex.app.models.Register;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.utils.VolleySingleton;
import com.valnobex.app.views.activities.AvailableActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a new account and reports the server's message through RegisterAppListener.
 */
public class RegisterAppHelper {

    private static final String LOG_TAG = "RegisterAppHelper";

    private Activity activity;
    private RegisterAppListener registerAppListener;
    /**
     * parseResponseRegister sets this just before onResponse reads it, and it keeps the last
     * server message between calls. A reply without a message never reaches the success callback,
     * so an old value is never passed on.
     */
    private String msg;

    public RegisterAppHelper(Activity activity) {
        this.activity = activity;
    }

    public void setRegisterAppListener(RegisterAppListener registerAppListener) {
        this.registerAppListener = registerAppListener;
    }

    /**
     * The phone is sent only when the Register has one.
     */
    public void register(Register register) {

        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        String url = Constants.API.Uris.SIGN_UP;

        // Post params to be sent to the server
        HashMap<String, String> params = new HashMap<>();
        // Each value is taken from the Register as it stands; nothing here checks or trims it.
        params.put("type", register.getType());
        params.put("email", register.getEmail());
        params.put("pwd", register.getPwd());
        params.put("name", register.getName());
        params.put("locationId", register.getLocationId());
        // A null phone leaves the key out of the body altogether rather than sending it empty.
        if (register.getPhone() != null) {
            params.put("phone", register.getPhone());
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (parseResponseRegister(response) == 0) {
                            registerAppListener.onRegisterAppListenerChange(msg);
                        } else {
                            registerAppListener.onRegisterAppListenerError(
                                    activity.getResources().getString(R.string.title_error),
                                    activity.getResources().getString(R.string.error_generic));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                    Intent intent = new Intent(activity, AvailableActivity.class);
                    intent.putExtra("isUpdate", false);
                    // This local msg hides the field, so the error paths never change the stored
                    // server message.
                    String msg = VolleyErrorHelper.getMessage(error, activity);
                    intent.putExtra("msg", msg);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    String msg = VolleyErrorHelper.getMessage(error, activity);
                    registerAppListener.onRegisterAppListenerError(
                            activity.getResources().getString(R.string.title_error), msg);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                Gson gson = new Gson();
                // The token is read from "tokenApp" when Volley sends the request, not when
                // register() is called.
                TokenApp tokenApp = gson.fromJson(Utilities.getSettingsSharedPreferences("tokenApp", activity), TokenApp.class);
                headers.put("token", tokenApp.getToken());
                return headers;
            }

        };

        // The timeout starts at 60 s and doubles on each retry under the default multiplier of 1,
        // for up to NUM_MAX_RETRIES retries.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Caching is off, so every sign-up reaches the server.
        req.setShouldCache(false);
        mRequestQueue.add(req);
    }

    /**
     * Returns 0 and keeps "msg" in the field when the answer has it; otherwise -1.
     */
    private int parseResponseRegister(JSONObject json) {
        int result = -1;

        try {
            // A missing or JSON-null "msg" gives -1. Any other value, such as a number, is kept as
            // its text.
            if (!json.isNull("msg")) {
                msg = json.getString("msg");
                result = 0;
            }
        } catch (JSONException e) {
            // getString can throw only before msg is assigned, so a failed read leaves both msg
            // and result unchanged.
            e.printStackTrace();
        }
        return result;
    }
}
