/*
 * Checks which text VolleyErrorHelper.getMessage gives for each kind of Volley error. For 401,
 * 403, 409 and 422, the body's "error" wins over "info", and "info" is used when it is alone. An
 * empty object gives the generic request text, and a body that is not JSON gives the server-down
 * text. For 500 and 503 the body is not used. Timeouts count as the server being down, and errors
 * with no response give the generic text.
 */
package com.valnobex.app.helpers;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.valnobex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The text shown for each kind of failed request. */
@RunWith(RobolectricTestRunner.class)
public class VolleyErrorHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static NetworkResponse response(int status, String body) {
        // Builds a response with a UTF-8 body, not marked as not-modified, a network time of 0 and
        // no headers.
        return new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0, new ArrayList<Header>());
    }

    private String message(VolleyError error) {
        return VolleyErrorHelper.getMessage(error, context);
    }

    @Test
    public void statusesMapToTheirTexts() {
        String down = context.getString(R.string.error_generic_server_down);
        for (int status : new int[]{401, 403, 409, 422}) {
            // 401 and 403 are sent as AuthFailureError and 409 and 422 as ServerError, so both
            // error types go through the path that reads the body.
            VolleyError withBoth = status < 409 ? new AuthFailureError(response(status, "{\"error\":\"E\",\"info\":\"I\"}"))
                    : new ServerError(response(status, "{\"error\":\"E\",\"info\":\"I\"}"));
            assertEquals("E", message(withBoth));
            assertEquals("I", message(new ServerError(response(status, "{\"info\":\"I\"}"))));
            assertEquals(context.getString(R.string.error_request), message(new ServerError(response(status, "{}"))));
            assertEquals(down, message(new ServerError(response(status, "no es json"))));
        }
        // Even with an "error" field in the body, 500 and 503 give the server-down text.
        assertEquals(down, message(new ServerError(response(503, "{\"error\":\"E\"}"))));
        assertEquals(down, message(new ServerError(response(500, "{\"error\":\"E\"}"))));
        assertEquals(down, message(new TimeoutError()));
        assertEquals(context.getString(R.string.error_no_internet), message(new NoConnectionError()));
        assertEquals(context.getString(R.string.error_generic), message(new ParseError()));
        assertEquals(context.getString(R.string.error_generic), message(new VolleyError()));
        // A ServerError with no response at all gives the generic text.
        assertEquals(context.getString(R.string.error_generic), message(new ServerError()));
    }
}
