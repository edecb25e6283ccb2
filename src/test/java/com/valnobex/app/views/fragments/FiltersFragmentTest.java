package com.valnobex.app.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.activities.MainActivity;
import com.valnobex.app.views.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching from the home screen: buy or rent, filters from the server, a location and a price limit, then the results list. */
@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = openMain();
    }

    /** Buy in Madrid up to 400.000 €: the list holds the 8 cheaper adverts of the 16, newest first. */
    @Test
    public void buyWithPriceLimitListsOnlyTheMatchingAdverts() throws Exception {
        openFilters(main, R.id.buy);
        assertTrue(AppHost.screen(main).contains("[Precio] [0 €] [1,000,000 €]"));
        pickLocation(main, "28079", "Madrid");
        RangeBar price = find(main.findViewById(R.id.list_filters), RangeBar.class);
        float pin = 10 * main.getResources().getDisplayMetrics().density;
        drag(price, price.getWidth() - pin, pin + (price.getWidth() - 2 * pin) * 0.4f);
        search(main);
        assertTrue(AppHost.screen(main).contains("[8 Anuncios]"));
        assertEquals(Arrays.asList("Plaza de garaje con fácil acceso en Moncloa 32.000 €", "Piso reformado en Carabanchel 354.000 €",
                "Oficina con terraza en Vallecas 327.000 €", "Local comercial reformado en Arganzuela 335.000 €",
                "Piso con encanto en Retiro 203.000 €", "Estudio reformado en Arganzuela 256.000 €",
                "Dúplex exterior en Chamartín 383.000 €", "Piso con vistas en Moncloa 194.000 €"), rows(main));
    }

    /** Rent in Madrid: the filters show the rent price range and the list holds the 4 rent adverts. */
    @Test
    public void rentListsTheRentAdverts() throws Exception {
        openFilters(main, R.id.rent);
        assertTrue(AppHost.screen(main).contains("[Precio] [0 €] [5,000 €]"));
        pickLocation(main, "28079", "Madrid");
        search(main);
        assertTrue(AppHost.screen(main).contains("[4 Anuncios]"));
        assertEquals(4, rows(main).size());
        assertTrue(rows(main).toString(), rows(main).get(0).endsWith("€/mes"));
    }

    public static MainActivity openMain() throws Exception {
        AppHost.pointAtServer();
        Utilities.putSettingsSharedPreferences("onWelcome", "true", RuntimeEnvironment.getApplication());
        return (MainActivity) AppHost.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000);
    }

    public static Fragment shown(MainActivity main) {
        List<Fragment> stack = main.getChildFragmentStack();
        return stack.get(stack.size() - 1);
    }

    public static void openFilters(final MainActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        assertTrue(AppHost.idleUntil(() -> shown(main) instanceof FiltersFragment && shown(main).isResumed(), 15000));
    }

    public static void pickLocation(MainActivity main, String value, String name) throws Exception {
        main.findViewById(R.id.relative_find_location).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("value", value).putExtra("name", name));
        AppHost.idleUntil(() -> true, 100);
    }

    public static void search(final MainActivity main) throws Exception {
        main.findViewById(R.id.search).performClick();
        assertTrue(AppHost.idleUntil(() -> shown(main) instanceof ListAdvertsFragment && shown(main).isResumed(), 15000));
        AppHost.idleUntil(() -> true, 100);
    }

    public static List<String> rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.adverts);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.tv_title);
            if (title != null) {
                rows.add(title.getText() + " " + ((TextView) row.findViewById(R.id.tv_price)).getText());
            }
        }
        return rows;
    }

    public static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
