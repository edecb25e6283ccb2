package com.valnobex.app;

import android.app.Activity;

import com.chyrta.onboarder.OnboarderActivity;
import com.valnobex.app.views.activities.MainActivity;
import com.valnobex.app.views.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does: the launcher SplashActivity, then each screen it opens, printed with its texts. A
 * first run goes through the welcome screen and onboarding (tapped through as a new user would) to the main screen;
 * the launch after it goes straight to the main screen. Run by the README's command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        AppHost.pointAtServer();
        for (String launch : new String[]{"first run", "later run"}) {
            System.out.println("== " + launch);
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            while (screen != null) {
                AppHost.idleUntil(() -> false, 300);
                System.out.println(AppHost.screen(screen));
                if (screen instanceof MainActivity) {
                    break;
                }
                if (screen instanceof OnboarderActivity) {
                    screen.findViewById(OnboarderActivity.ID_FINISH).performClick();
                } else if (screen.findViewById(R.id.start) != null) {
                    screen.findViewById(R.id.start).performClick();
                }
                screen = AppHost.next(screen, 15000);
            }
        }
    }
}
