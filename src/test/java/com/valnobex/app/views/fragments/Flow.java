package com.valnobex.app.views.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.activities.MainActivity;
import com.valnobex.app.views.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A user's way through the app for the map and detail tests: start, search Madrid for sale, wait for screens, tap texts. */
final class Flow {

    private Flow() {
    }

    static MainActivity openMain() throws Exception {
        AppHost.pointAtServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Utilities.putSettingsSharedPreferences("onWelcome", "true", splash);
        return (MainActivity) AppHost.next(splash, 15000);
    }

    static ListAdvertsFragment openResults(MainActivity main) throws Exception {
        await(main, HomeFragment.class).getView().findViewById(R.id.buy).performClick();
        FiltersFragment filters = await(main, FiltersFragment.class);
        filters.onActivityResult(FiltersFragment.REQUEST_LOCATIONS_AUTOCOMPLETE, Activity.RESULT_OK,
                new Intent().putExtra("name", "Madrid").putExtra("value", "28079"));
        filters.getView().findViewById(R.id.search).performClick();
        return await(main, ListAdvertsFragment.class);
    }

    static <T extends Fragment> T await(final MainActivity main, final Class<T> type) throws Exception {
        AppHost.idleUntil(() -> type.isInstance(shown(main)) && shown(main).getView() != null, 15000);
        return type.cast(shown(main));
    }

    static Fragment shown(MainActivity main) {
        List<Fragment> stack = main.getChildFragmentStack();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    static MaterialDialog dialogAfter(final Dialog before) throws Exception {
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 15000);
        return ShadowDialog.getLatestDialog() == before ? null : (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static boolean tap(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
