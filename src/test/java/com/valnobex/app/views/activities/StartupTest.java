/*
 * Drives the app's launch chain in Robolectric against the server AppHost points to before each
 * test. One test follows a first launch from the splash screen to the welcome screen, checks the
 * three stored preferences and steps through the onboarding pages. It then launches the splash
 * screen again, and because the preferences stored in that same test are still there, the second
 * launch counts as a later run. A second test feeds GetFiltersHelper a hand-made server answer
 * chosen by the request body, and a third wraps a launch in whileServerDown and checks where the
 * splash screen lands.
 */
package com.valnobex.app.views.activities;

import android.app.Activity;

import com.chyrta.onboarder.OnboarderActivity;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.helpers.GetFiltersHelper;
import com.valnobex.app.listeners.GetFiltersListener;
import com.valnobex.app.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start-up chain: token, filters and services from the server, then the welcome screen on a first run and the main
 * screen after it; the unavailable screen when the server is down.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts from the same server; tests that need other
        // answers wrap their steps in whileServerAnswers or whileServerDown instead.
        AppHost.pointAtServer();
    }

    @Test
    public void firstRunReachesWelcomeThenLaterRunsReachMain() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity welcome = AppHost.next(splash, 15000);
        assertTrue(welcome instanceof WelcomeActivity);
        // Token, filters and services must each have been saved by the time the welcome screen is
        // reached, so a null here means that step of the chain did not store its answer.
        assertNotNull(Utilities.getSettingsSharedPreferences("tokenApp", splash));
        assertNotNull(Utilities.getSettingsSharedPreferences("filters", splash));
        assertNotNull(Utilities.getSettingsSharedPreferences("servicesPaymentTypes", splash));

        // Onboarding: each page shows its own feature's title and description.
        welcome.findViewById(R.id.start).performClick();
        Activity onboarding = AppHost.next(welcome, 5000);
        int[][] pages = {{R.string.txt_onboarding_title_intro_favorites, R.string.txt_onboarding_description_intro_favorites},
                {R.string.txt_onboarding_title_intro_map, R.string.txt_onboarding_description_intro_map},
                {R.string.txt_onboarding_title_intro_alerts, R.string.txt_onboarding_description_intro_alerts}};
        for (int[] page : pages) {
            // Each pass clicks next before checking, so the three pages checked are the ones after
            // each click, in the order favourites, map, alerts.
            onboarding.findViewById(OnboarderActivity.ID_NEXT).performClick();
            AppHost.idleUntil(() -> true, 50);
            // Title and description are matched as one adjacent bracketed pair, so each must be
            // shown next to the other on the page, not just somewhere on the screen.
            assertTrue(AppHost.screen(onboarding).contains("[" + onboarding.getString(page[0]) + "] [" + onboarding.getString(page[1]) + "]"));
        }

        // A fresh splash in the same test sees the preferences stored by the first launch, so this
        // launch must skip the welcome screen and reach MainActivity.
        Activity again = AppHost.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000);
        assertTrue(again instanceof MainActivity);
    }

    /** Filters whose INITIAL answer has none are still stored from the COMPLETE answer. */
    @Test
    public void completeFiltersAreStoredWhenInitialHasNone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stores a token that expires 3600000 ms, one hour, after now, so the helper finds an
        // unexpired token in the preferences.
        Utilities.putSettingsSharedPreferences("tokenApp", "{\"token\":\"t\",\"expiration\":" + (System.currentTimeMillis() + 3600000) + "}", activity);
        // One-element array so the anonymous listener can set a flag that the wait below reads.
        boolean[] done = new boolean[1];
        GetFiltersHelper helper = new GetFiltersHelper(activity);
        helper.setFiltersListener(new GetFiltersListener() {
            @Override
            public void onGetFiltersListenerChange() {
                done[0] = true;
            }

            @Override
            public void onGetFiltersListenerError(String title, String msg) {
                // Any error callback fails the test at once rather than leaving the wait to run
                // out its 10000 ms.
                throw new AssertionError(msg);
            }
        });
        // The \A delimiter makes next() return the whole body; a body containing INITIAL gets an
        // empty object and any other gets one RANGO filter, so stored filters can only have come
        // from a later request.
        AppHost.whileServerAnswers(exchange -> AppHost.reply(exchange, 200, new Scanner(exchange.getRequestBody(), "UTF-8")
                .useDelimiter("\\A").next().contains("INITIAL") ? "{}" : "{\"filtros\":[{\"idOrden\":3,\"tipo\":\"RANGO\",\"traduccionTitulo\":\"Precio\"}]}"), () -> {
            helper.getFilters(-1, "INITIAL");
            assertTrue(AppHost.idleUntil(() -> done[0], 10000));
            return null;
        });
        // The Precio title can only be in the preferences if the filters from the non-INITIAL
        // answer were stored.
        assertTrue(Utilities.getSettingsSharedPreferences("filters", activity).contains("\"traduccionTitulo\":\"Precio\""));
    }

    @Test
    public void serverDownOpensTheUnavailableScreen() throws Exception {
        AppHost.whileServerDown(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                // With the server down the chain must end on AvailableActivity, carrying the
                // generic server-down text as its msg extra.
                Activity available = AppHost.next(splash, 15000);
                assertTrue(available instanceof AvailableActivity);
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_generic_server_down),
                        available.getIntent().getStringExtra("msg"));
                return null;
            }
        });
    }
}
