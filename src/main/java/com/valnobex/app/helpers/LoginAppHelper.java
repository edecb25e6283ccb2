/*
 * Posts the email and password with the app token taken from preferences. On a reply it parses the
 * answer, then tells the listener, if one is set, of success or of an error with title_error and
 * error_generic. A network failure passes the VolleyErrorHelper message instead, except a 503,
 * which swaps the screen for AvailableActivity and finishes this activity with no callback.
 * GetTokenAppHelper must have stored "tokenApp" first, because the header reads it.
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
import com.valnobex.app.listeners.LoginAppListener;
import com.valnobex.app.models.Login;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.utils.VolleySingleton;
import com.valnobex.app.views.activities.AvailableActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a user in. On success the Login is stored as JSON under "login" and the password under
 * "currentPassword" before the listener is told. The listener may be left unset: the login is
 * then stored all the same.
 */
public class LoginAppHelper {

    private static final String LOG_TAG = "LoginAppHelper";

    private Activity activity;
    private LoginAppListener loginAppListener;

    public LoginAppHelper(Activity activity) {
        this.activity = activity;
    }

    public void setLoginAppListener(LoginAppListener loginAppListener) {
        this.loginAppListener = loginAppListener;
    }

    /**
     * email and pwd are final because the response callback uses pwd again to store it after
     * success.
     */
    public void login(final String email, final String pwd) {

        RequestQueue mRequestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        String url = Constants.API.Uris.GET_LOGIN;

        // Post params to be sent to the server
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("pwd", pwd);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        int result = parseResponseLogin(response, pwd);

                        if (loginAppListener != null) {
                            if (result == 0) {
                                loginAppListener.onLoginAppListenerChange();
                            } else {
                                loginAppListener.onLoginAppListenerError(
                                        activity.getResources().getString(R.string.title_error),
                                        activity.getResources().getString(R.string.error_generic));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                    Intent intent = new Intent(activity, AvailableActivity.class);
                    intent.putExtra("isUpdate", false);
                    String msg = VolleyErrorHelper.getMessage(error, activity);
                    intent.putExtra("msg", msg);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (loginAppListener != null) {
                    String msg = VolleyErrorHelper.getMessage(error, activity);
                    loginAppListener.onLoginAppListenerError(
                            activity.getResources().getString(R.string.title_error), msg);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                Gson gson = new Gson();
                // This runs when Volley sends the request, so it uses the token stored at that
                // moment, not the one stored when login() was called.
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
        // Caching is off, so every sign-in reaches the server.
        req.setShouldCache(false);
        mRequestQueue.add(req);
    }

    /**
     * Returns 0 when the answer names the user's email; the counts default to 0 when absent.
     */
    private int parseResponseLogin(JSONObject json, String pwd) {
        // -1 means the answer had no usable email or a value could not be read; onResponse maps it
        // to error_generic.
        int result = -1;

        try {
            if (!json.isNull("email")) {
                Login login = new Login();
                // The stored email comes from the answer, not from the email argument.
                login.setEmail(json.getString("email"));
                if (!json.isNull("name")) {
                    // A missing or null name leaves the Login's name unset.
                    login.setName(json.getString("name"));
                }
                // optInt also parses numeric text, so "4" gives 4; anything else that is not a
                // number gives 0.
                login.setFavAdNumber(json.optInt("favAdNumber"));
                login.setAlertsNumber(json.optInt("alertsNumber"));

                // The login and the password are written only when the email is present, and both
                // are written before result is set, so a success always stores the two together.
                Utilities.putSettingsSharedPreferences("login", new Gson().toJson(login), activity);
                Utilities.putSettingsSharedPreferences("currentPassword", pwd, activity);

                result = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }
}
