package com.valnobex.app.views.activities;

import android.app.Activity;

import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        AppHost.pointAtServer();
    }

    @Test
    public void firstRunReachesWelcomeThenLaterRunsReachMain() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity welcome = AppHost.next(splash, 15000);
        assertTrue(welcome instanceof WelcomeActivity);
        assertNotNull(Utilities.getSettingsSharedPreferences("tokenApp", splash));
        assertNotNull(Utilities.getSettingsSharedPreferences("filters", splash));
        assertNotNull(Utilities.getSettingsSharedPreferences("servicesPaymentTypes", splash));

        Activity again = AppHost.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000);
        assertTrue(again instanceof MainActivity);
    }

    @Test
    public void serverDownOpensTheUnavailableScreen() throws Exception {
        AppHost.whileServerDown(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                Activity available = AppHost.next(splash, 15000);
                assertTrue(available instanceof AvailableActivity);
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_generic_server_down),
                        available.getIntent().getStringExtra("msg"));
                return null;
            }
        });
    }
}
