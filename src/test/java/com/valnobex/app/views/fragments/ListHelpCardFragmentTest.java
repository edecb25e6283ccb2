package com.valnobex.app.views.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The help section's link rows. */
@RunWith(RobolectricTestRunner.class)
public class ListHelpCardFragmentTest {

    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A row without a link says "soon"; a row with one opens its page in a web view child screen. */
    @Test
    public void helpRowsOpenTheirLinkOrSaySoon() throws Exception {
        AppHost.pointAtServer();
        MainActivity main = AppHost.startMain();
        AppHost.openSection(main, main.getString(R.string.section_help));
        View root = main.getWindow().getDecorView();
        withText(root, main.getString(R.string.txt_google_plus)).performClick();
        assertEquals(main.getString(R.string.txt_help_soon), ShadowToast.getTextOfLatestToast());

        withText(root, main.getString(R.string.txt_terms_conditions)).performClick();
        AppHost.idleUntil(() -> true, 100);
        List<android.support.v4.app.Fragment> stack = main.getChildFragmentStack();
        assertEquals(2, stack.size());
        assertEquals(main.getString(R.string.txt_link_terms), ((WebView) stack.get(1).getView()).getUrl());
        assertEquals(main.getString(R.string.txt_terms_conditions), main.getTitle().toString());
    }
}
