/*
 * A Robolectric test of the help section's rows. Tapping a row without a link only shows a toast,
 * while a row with a link pushes a web view child screen for it and retitles the activity.
 */
package com.valnobex.app.views.fragments;

import android.view.View;
import android.webkit.WebView;

import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The help section's link rows. */
@RunWith(RobolectricTestRunner.class)
public class ListHelpCardFragmentTest {

    /** A row without a link says "soon"; a row with one opens its page in a web view child screen. */
    @Test
    public void helpRowsOpenTheirLinkOrSaySoon() throws Exception {
        AppHost.pointAtServer();
        MainActivity main = AppHost.startMain();
        AppHost.openSection(main, main.getString(R.string.section_help));
        View root = main.getWindow().getDecorView();
        // AppHost.tap finds a view by its text under the root and reports whether the tap
        // succeeded.
        assertTrue(AppHost.tap(root, main.getString(R.string.txt_google_plus)));
        assertEquals(main.getString(R.string.txt_help_soon), ShadowToast.getTextOfLatestToast());

        assertTrue(AppHost.tap(root, main.getString(R.string.txt_terms_conditions)));
        AppHost.idleUntil(() -> true, 100);
        List<android.support.v4.app.Fragment> stack = main.getChildFragmentStack();
        // Two child screens are expected: the help list and the web view pushed on top of it.
        assertEquals(2, stack.size());
        assertEquals(main.getString(R.string.txt_link_terms), ((WebView) stack.get(1).getView()).getUrl());
        assertEquals(main.getString(R.string.txt_terms_conditions), main.getTitle().toString());
    }
}
