package com.valnobex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nineoldandroids.animation.ValueAnimator;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.activities.MainActivity;
import com.valnobex.app.views.activities.SplashActivity;
import com.valnobex.app.views.fragments.FiltersFragment;
import com.valnobex.app.views.fragments.HomeFragment;
import com.valnobex.app.views.fragments.ListAdvertsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;

import stubserver.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app under Robolectric: points the app at the API stand-in (started here once per run
 * unless the setting valnobex.domain is given), idles the main looper while the server's answers arrive, opens the
 * activities the app starts, reads what a screen shows, and takes the steps the tests share on the app's screens.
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
    public static void whileServerDown(Callable<Void> job) throws Exception {
        whileServerAnswers(exchange -> reply(exchange, 503, "{}"), job);
    }

    /** Runs the job while answer serves every call to the server's address, then starts a fresh stand-in there again. */
    public static synchronized void whileServerAnswers(HttpHandler answer, Callable<Void> job) throws Exception {
        server.stop();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        other.createContext("/", answer);
        other.start();
        try {
            job.call();
        } finally {
            other.stop(0);
            server = ApiServer.start(port);
        }
    }

    /** Answers the exchange with that status and JSON body. */
    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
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

    /** The texts that are visible under the view, one line. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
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

    /**
     * Starts the app from its launcher as on a later run (welcome seen) and answers the main screen it opens. First drops
     * the animations an earlier test left running: while any is listed, nineoldandroids schedules no frames for new ones.
     */
    public static MainActivity startMain() throws Exception {
        pointAtServer();
        ValueAnimator.clearAllAnimations();
        Utilities.putSettingsSharedPreferences("onWelcome", "true", RuntimeEnvironment.getApplication());
        return (MainActivity) next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000);
    }

    /** Registers a new user (town Madrid) on the server, signs in as that user from the main screen and answers it. */
    public static MainActivity signedInMain(String email) throws Exception {
        pointAtServer();
        api("/api/v1/app/signup", "{\"type\":\"user\",\"email\":\"" + email + "\",\"pwd\":\"Clave1\",\"name\":\"Prueba\",\"locationId\":\"28079\",\"phone\":\"600000000\"}");
        MainActivity main = startMain();
        signIn(main, email, "Clave1").dismiss();
        idleUntil(() -> Utilities.getSettingsSharedPreferences("login", main) != null, 15000);
        return main;
    }

    /** The drawer's section with that title. */
    public static MaterialSection section(MaterialNavigationDrawer drawer, String title) {
        for (MaterialSection s : drawer.getSectionList()) {
            if (s.getTitle().equals(title)) {
                return s;
            }
        }
        throw new AssertionError("no section " + title);
    }

    /** Taps the drawer section with that title and idles. */
    public static void openSection(MaterialNavigationDrawer drawer, String title) {
        section(drawer, title).getView().performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The count the drawer section with that title shows beside it, empty when none shows. */
    public static String badge(MaterialNavigationDrawer drawer, String title) {
        TextView badge = (TextView) ((ViewGroup) section(drawer, title).getView()).getChildAt(2);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The screen the drawer shows: the last child screen, else the section's fragment. */
    public static Fragment shown(MaterialNavigationDrawer drawer) {
        List<Fragment> stack = drawer.getChildFragmentStack();
        return stack.isEmpty() ? drawer.getSupportFragmentManager().findFragmentById(MaterialNavigationDrawer.CONTAINER_ID) : stack.get(stack.size() - 1);
    }

    /** Idles until the drawer shows a resumed fragment of that type with its view (at most 15 s) and answers it. */
    public static <T extends Fragment> T await(MaterialNavigationDrawer drawer, Class<T> type) throws Exception {
        idleUntil(() -> type.isInstance(shown(drawer)) && shown(drawer).getView() != null && shown(drawer).isResumed(), 15000);
        return type.cast(shown(drawer));
    }

    /** Taps the home screen's buy or rent button and answers the filters screen it opens. */
    public static FiltersFragment openFilters(MainActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        return await(main, FiltersFragment.class);
    }

    /** Taps the filters' location row and hands back the location the finder would return. */
    public static void pickLocation(MainActivity main, String value, String name) throws Exception {
        main.findViewById(R.id.relative_find_location).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("value", value).putExtra("name", name));
        idleUntil(() -> true, 100);
    }

    /** Taps the filters' search button and answers the results list it opens. */
    public static ListAdvertsFragment search(MainActivity main) throws Exception {
        main.findViewById(R.id.search).performClick();
        ListAdvertsFragment list = await(main, ListAdvertsFragment.class);
        idleUntil(() -> true, 100);
        return list;
    }

    /** From the home section, searches that location to buy and answers the results list once it shows rows. */
    public static ListAdvertsFragment results(MainActivity main, String value, String name) throws Exception {
        openSection(main, main.getString(R.string.section_home));
        await(main, HomeFragment.class);
        openFilters(main, R.id.buy);
        pickLocation(main, value, name);
        ListAdvertsFragment list = search(main);
        idleUntil(() -> ((ListView) list.getView().findViewById(R.id.adverts)).getChildCount() > 0, 10000);
        return list;
    }

    /** The results list's rows as "title price", all the adapter holds. */
    public static List<String> rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.adverts);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.tv_title);
            if (title != null) {
                rows.add(title.getText() + " " + ((TextView) row.findViewById(R.id.tv_price)).getText());
            }
        }
        return rows;
    }

    /** The first view, depth first from view itself, that matches; null when none does. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view, or the nearest parent that listens for taps, and idles; answers whether there was one. */
    public static boolean tap(View view) throws Exception {
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null || !view.performClick()) {
            return false;
        }
        idleUntil(() -> true, 50);
        return true;
    }

    /** Taps the shown text under root as {@link #tap(View)} does; answers whether it was there to tap. */
    public static boolean tap(View root, String text) throws Exception {
        return tap(find(root, v -> v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())));
    }

    /** Touches the view at (x0, y0), moves to (x1, y1) when that is elsewhere, and lifts there. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x0 != x1 || y0 != y1) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Runs the action, then waits for a new dialog to show and answers it (null when none shows in 15 s). */
    public static MaterialDialog nextDialog(Runnable action) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        return idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 15000)
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Signs in from the home screen's sign-in row as a user would; answers the dialog that follows (welcome or error). */
    public static MaterialDialog signIn(Activity main, String email, String pwd) throws Exception {
        return signIn(nextDialog(() -> main.findViewById(R.id.relative_sign_in).performClick()), email, pwd);
    }

    /** Fills the sign-in dialog d as a user would and taps sign in; answers the dialog that follows (welcome or error). */
    public static MaterialDialog signIn(MaterialDialog d, String email, String pwd) throws Exception {
        ((TextView) d.getCustomView().findViewById(R.id.email_edittext)).setText(email);
        ((TextInputLayout) d.getCustomView().findViewById(R.id.input_layout_password)).getEditText().setText(pwd);
        ((CheckBox) d.getCustomView().findViewById(R.id.privacy_check)).setChecked(true);
        return nextDialog(() -> d.getActionButton(DialogAction.POSITIVE).performClick());
    }
}
