package com.valnobex.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.activities.MainActivity;
import com.valnobex.app.views.activities.SplashActivity;
import com.valnobex.app.views.fragments.FiltersFragment;
import com.valnobex.app.views.fragments.HomeFragment;
import com.valnobex.app.views.fragments.ListAdvertsFragment;
import com.valnobex.app.helpers.LoginAppHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;

/** Test support: a new registered user signed in on the main screen, and the screens these tests walk through. */
public final class SignedIn {

    private SignedIn() {
    }

    public static MainActivity main(String email) throws Exception {
        AppHost.pointAtServer();
        AppHost.api("/api/v1/app/signup", "{\"type\":\"user\",\"email\":\"" + email + "\",\"pwd\":\"Clave123\",\"name\":\"Prueba\",\"locationId\":\"28079\",\"phone\":\"600000000\"}");
        final Activity main = open();
        new LoginAppHelper(main).login(email, "Clave123");
        AppHost.idleUntil(() -> Utilities.getSettingsSharedPreferences("login", main) != null, 15000);
        return (MainActivity) main;
    }

    public static MainActivity open() throws Exception {
        AppHost.pointAtServer();
        Utilities.putSettingsSharedPreferences("onWelcome", "true", RuntimeEnvironment.getApplication());
        return (MainActivity) AppHost.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000);
    }

    public static Fragment shown(MainActivity main) {
        List<Fragment> stack = main.getChildFragmentStack();
        return stack.isEmpty() ? main.getSupportFragmentManager().findFragmentById(MaterialNavigationDrawer.CONTAINER_ID) : stack.get(stack.size() - 1);
    }

    public static <T extends Fragment> T await(final MainActivity main, final Class<T> type) throws Exception {
        AppHost.idleUntil(() -> type.isInstance(shown(main)) && shown(main).getView() != null, 15000);
        return type.cast(shown(main));
    }

    public static MaterialSection section(MainActivity main, int title) {
        for (MaterialSection s : main.getSectionList()) {
            if (s.getTitle().equals(main.getString(title))) {
                return s;
            }
        }
        throw new AssertionError("no section " + main.getString(title));
    }

    public static void open(MainActivity main, int title) throws Exception {
        section(main, title).getView().performClick();
        AppHost.idleUntil(() -> true, 100);
    }

    public static String badge(MainActivity main, int title) {
        TextView badge = (TextView) ((ViewGroup) section(main, title).getView()).getChildAt(2);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    public static ListAdvertsFragment results(MainActivity main, String name, String locationId) throws Exception {
        open(main, R.string.section_home);
        await(main, HomeFragment.class).getView().findViewById(R.id.buy).performClick();
        FiltersFragment filters = await(main, FiltersFragment.class);
        filters.onActivityResult(FiltersFragment.REQUEST_LOCATIONS_AUTOCOMPLETE, Activity.RESULT_OK,
                new Intent().putExtra("name", name).putExtra("value", locationId));
        filters.getView().findViewById(R.id.search).performClick();
        ListAdvertsFragment list = await(main, ListAdvertsFragment.class);
        AppHost.idleUntil(() -> ((ListView) list.getView().findViewById(R.id.adverts)).getChildCount() > 0, 10000);
        return list;
    }

    public static void tap(View v) throws Exception {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppHost.idleUntil(() -> true, 50);
    }
}
