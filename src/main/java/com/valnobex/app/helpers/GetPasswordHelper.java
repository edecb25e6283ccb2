/*
 * Asks the server to recover a password, or set a new one, by posting an email and an optional new
 * password, and routes the reply to a GetPasswordListener or a dialog. getPassword builds and
 * queues a Volley POST. Its success callback runs parseResponseGetPassword, which fills the msg
 * field and may store the new password, and then picks the outcome from the returned code. Network
 * failures go to the listener, except HTTP 503, which opens AvailableActivity and closes the
 * current activity. Set the listener before the reply arrives, because every branch except the
 * dialog calls it.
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
import com.valnobex.app.listeners.GetPasswordListener;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.utils.VolleySingleton;
import com.valnobex.app.views.activities.AvailableActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPasswordHelper {

    private static final String LOG_TAG = GetPasswordHelper.class.getSimpleName();

    private Activity activity;
    private GetPasswordListener getPasswordListener;
    /**
     * Server "msg" text from the last parsed reply. parseResponseGetPassword writes it and the
     * success branch of onResponse then reads it, so parsing must come first on the same instance.
     */
    private String msg;

    public GetPasswordHelper(Activity activity) {
        this.activity = activity;
    }

    public void setGetPasswordListener(GetPasswordListener getPasswordListener) {
        this.getPasswordListener = getPasswordListener;
    }

    /**
     * Sends the request asynchronously and returns at once. Results arrive later on the Volley
     * callbacks below. A null newPwd means only recovery by email is requested.
     */
    public void getPassword(final String email, final String newPwd) {

        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        String url = Constants.API.Uris.RECOVER_PWD;


        // Post params to be sent to the server
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // "psw" is sent only with a new password. The same null check later decides whether the
        // password is saved locally.
        if (newPwd != null) {
            params.put("psw", newPwd);
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Possible codes: 0 means success, Constants.HTML means the server sent an
                        // "html" type reply, and -1 means a missing "msg", an "error" type or a
                        // parse failure.
                        int result = parseResponseGetPassword(response, newPwd);

                        if (result == 0) {
                            getPasswordListener.onGetPasswordListenerChange(msg);
                        } else if (result == Constants.HTML) {
                            // An "html" reply is not passed to the listener here. The dialog gets
                            // the email and the listener instead.
                            DialogUtilities.showDialogRestorePswResult(activity, email, getPasswordListener);
                        } else {
                            getPasswordListener.onGetPasswordListenerError(
                                    activity.getResources().getString(R.string.title_error),
                                    activity.getResources().getString(R.string.error_generic));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 503 status needs a real HTTP response. Timeouts or lost connections have a
                // null networkResponse and fall to the generic error branch.
                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {

                    Intent intent = new Intent(activity, AvailableActivity.class);
                    intent.putExtra("isUpdate", false);
                    // This local msg shadows the field, so a network error never changes the field
                    // value.
                    String msg = VolleyErrorHelper.getMessage(error, activity);
                    intent.putExtra("msg", msg);
                    activity.startActivity(intent);
                    activity.finish();
                } else {

                    String msg = VolleyErrorHelper.getMessage(error, activity);
                    getPasswordListener.onGetPasswordListenerError(
                            activity.getResources().getString(R.string.title_error), msg);

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                Gson gson = new Gson();
                // The token header comes from the "tokenApp" preference, stored as JSON and parsed
                // into a TokenApp on every request.
                TokenApp tokenApp = gson.fromJson(Utilities.getSettingsSharedPreferences("tokenApp", activity), TokenApp.class);
                headers.put("token", tokenApp.getToken());
                return headers;
            }

        };

        // A 60-second socket timeout, with the retry count from Constants and Volley's default
        // backoff multiplier.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                Constants.NUM_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Caching is off, so each call reaches the server.
        req.setShouldCache(false);
        mRequestQueue.add(req);
    }

    /**
     * Maps a reply to a result code and records side effects. For example,
     * {"msg":"ok","type":"html"} with a new password sets msg, saves the password and returns
     * Constants.HTML. {"msg":"x","type":"error"} sets msg only and returns -1.
     */
    private int parseResponseGetPassword(JSONObject json, String newPwd) {
        int result = -1;

        if (!json.isNull("msg")) {
            try {
                msg = json.getString("msg");

                // The password is saved before the "html" check, so an "html" reply with a new
                // password also stores it.
                if (newPwd != null && !json.optString("type").equals("error")) {
                    Utilities.putSettingsSharedPreferences("currentPassword", newPwd, activity);

                }


            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }
            // optString returns an empty string when "type" is absent, so a reply with only "msg"
            // counts as success (0).
            if (json.optString("type").equals("html")) {
                result = Constants.HTML;
            } else if (!json.optString("type").equals("error")) {
                result = 0;
            }
        }
        return result;
    }
}
