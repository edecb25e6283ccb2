package com.valnobex.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app under Robolectric: points the app at the API stand-in (started here once per run
 * unless the setting valnobex.domain is given), idles the main looper while the server's answers arrive, opens the
 * activities the app starts, and reads what a screen shows.
 */
public final class AppHost {

    private AppHost() {
    }

    private static ApiServer server;
    private static int port;

    /** Points the app at the stand-in; starts one on a free port of this machine when no domain is set. */
    public static synchronized void pointAtServer() throws Exception {
        if (System.getProperty("valnobex.domain") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            server = ApiServer.start(port);
            System.setProperty("valnobex.domain", "http://127.0.0.1:" + port);
        }
    }

    /** Runs the job while every call to the server's address answers 503, then starts a fresh stand-in there again. */
    public static synchronized void whileServerDown(Callable<Void> job) throws Exception {
        server.stop();
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        down.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(503, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        down.start();
        try {
            job.call();
        } finally {
            down.stop(0);
            server = ApiServer.start(port);
        }
    }

    /** Calls the server as the app does, with a fresh token; answers the JSON it returns, whatever the status. */
    public static JSONObject api(String path, String body) throws Exception {
        String token = post("/api/v1/oauth/tokenApp", "{}", null).getString("token");
        return post(path, body, token);
    }

    private static JSONObject post(String path, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("valnobex.domain") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
    }

    /** Idles the main looper until done says so, for at most ms milliseconds; returns whether it did. */
    public static boolean idleUntil(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return false;
    }

    /** Waits for the activity to start another one and opens it, as the system would. Null when none is started. */
    public static Activity next(final Activity from, long ms) throws Exception {
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        }, ms);
        if (started[0] == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The activity's name and the texts that are visible on it, one line. */
    public static String screen(Activity activity) {
        StringBuilder texts = new StringBuilder(activity.getClass().getSimpleName()).append(":");
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Starts the app from its launcher as on a later run (welcome seen) and answers the main screen it opens. */
    public static com.valnobex.app.views.activities.MainActivity startMain() throws Exception {
        com.valnobex.app.utils.Utilities.putSettingsSharedPreferences("onWelcome", "true",
                org.robolectric.RuntimeEnvironment.getApplication());
        return (com.valnobex.app.views.activities.MainActivity) next(Robolectric.buildActivity(
                com.valnobex.app.views.activities.SplashActivity.class).setup().get(), 15000);
    }

    /** Taps the drawer section with that title and idles. */
    public static void openSection(it.neokree.materialnavigationdrawer.MaterialNavigationDrawer drawer, String title) {
        for (it.neokree.materialnavigationdrawer.elements.MaterialSection s : drawer.getSectionList()) {
            if (s.getTitle().equals(title)) {
                s.getView().performClick();
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the action, then waits for a new dialog to show and answers it (null when none shows in 15 s). */
    public static com.afollestad.materialdialogs.MaterialDialog nextDialog(Runnable action) throws Exception {
        final android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        action.run();
        return idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 15000)
                ? (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog() : null;
    }

    /** Signs in from the home screen's sign-in row as a user would; answers the dialog that follows (welcome or error). */
    public static com.afollestad.materialdialogs.MaterialDialog signIn(Activity main, String email, String pwd) throws Exception {
        com.afollestad.materialdialogs.MaterialDialog d = nextDialog(() -> main.findViewById(R.id.relative_sign_in).performClick());
        ((TextView) d.getCustomView().findViewById(R.id.email_edittext)).setText(email);
        ((android.support.design.widget.TextInputLayout) d.getCustomView().findViewById(R.id.input_layout_password))
                .getEditText().setText(pwd);
        ((android.widget.CheckBox) d.getCustomView().findViewById(R.id.privacy_check)).setChecked(true);
        return nextDialog(() -> d.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick());
    }
}
