/*
 * Runs the location search from end to end. The buy filters open from MainActivity, and their
 * location row starts the search activity. Typing in its AutoCompleteTextView brings suggestions
 * from the server, and the picked one comes back as an activity result. The WorkerFilter shadow,
 * set in @Config, replaces Filter.filter for the whole test. It runs performFiltering on a new
 * thread and posts publishResults and the listener back to the main looper. The window is made
 * visible and focused through reflection before typing, and the popup's list is also read through
 * reflection.
 */
package com.valnobex.app.views.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.valnobex.app.AppHost;
import com.valnobex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding a location by name: suggestions from the server, the pick handed back to the filters and kept in the saved list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationAutocompleteActivityTest.WorkerFilter.class)
public class LocationAutocompleteActivityTest {

    /** Filters on a worker thread as Android does (Robolectric filters on the main thread, where the adapter's wait for the server never ends). */
    @Implements(Filter.class)
    public static class WorkerFilter {
        @RealObject
        private Filter filter;

        @Implementation
        protected void filter(final CharSequence text, final Filter.FilterListener listener) {
            // Results must be published on the main looper, where the widgets and AppHost's waits
            // run.
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                // performFiltering and publishResults are protected, so reflection is the only way
                // to call them from a shadow.
                final Object results = ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, text));
                main.post(() -> {
                    ReflectionHelpers.callInstanceMethod(filter, "publishResults", ClassParameter.from(CharSequence.class, text),
                            new ClassParameter<>(ReflectionHelpers.loadClass(Filter.class.getClassLoader(), "android.widget.Filter$FilterResults"), results));
                    if (listener != null) {
                        // The listener gets the result count read from the results' count field.
                        listener.onFilterComplete(ReflectionHelpers.<Integer>getField(results, "count"));
                    }
                });
            }).start();
        }
    }

    /** Typing "getaf" suggests Getafe; tapping it returns it to the filters, and reopening lists it among the recent searches. */
    @Test
    public void typedTextSuggestsLocationsAndThePickIsReturnedAndSaved() throws Exception {
        final MainActivity main = AppHost.startMain();
        AppHost.openFilters(main, R.id.buy);
        main.findViewById(R.id.relative_find_location).performClick();
        Activity locations = AppHost.next(main, 5000);
        final AutoCompleteTextView text = (AutoCompleteTextView) locations.findViewById(R.id.editText_location);
        // The root view's parent is the window's root object; it is marked visible and focused
        // before typing.
        Object window = text.getRootView().getParent();
        ReflectionHelpers.callInstanceMethod(window, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        text.requestFocus();
        text.setText("getaf");
        assertTrue(AppHost.idleUntil(() -> text.isPopupShowing(), 15000));
        // The suggestion list is reached through AutoCompleteTextView's private popup field.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(text, "mPopup")).getListView();
        // "getaf" should give exactly one suggestion.
        assertEquals(1, suggestions.getCount());
        View getafe = suggestions.getChildAt(0);
        assertEquals("Getafe", ((TextView) getafe.findViewById(android.R.id.text1)).getText().toString());
        // Tapping the row finishes the search activity and sets "28065" as its result value.
        suggestions.performItemClick(getafe, 0, 0);

        assertTrue(locations.isFinishing());
        assertEquals("28065", shadowOf(locations).getResultIntent().getStringExtra("value"));
        // Hands the finished activity's result code and intent to MainActivity, as if it had
        // returned.
        shadowOf(main).receiveResult(locations.getIntent(), shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());
        assertTrue(AppHost.screen(main).contains("[Getafe] [Buscar]"));
        main.findViewById(R.id.relative_find_location).performClick();
        // Opens the search again to check that the picked location now heads the recent searches.
        assertTrue(AppHost.screen(AppHost.next(main, 5000)).contains("[Búsquedas recientes] [Getafe]"));
    }
}
