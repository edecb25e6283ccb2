/*
 * Robolectric tests of the results list: a heart tapped by a visitor leads to sign-in, sorting
 * goes through the menu's dialog, and paging happens by scrolling. The paging test reads rows as
 * "title price €" strings and turns them into integer prices, so it can compare the shown order
 * with the same prices sorted ascending. scrollToEnd is called twice: the first scroll loads page
 * 2, and the second one must load nothing more.
 */
package com.valnobex.app.views.fragments;

import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.valnobex.app.AppHost.rows;

/** The results list: sorting through the menu's dialog and loading the next page while scrolling to the end. */
@RunWith(RobolectricTestRunner.class)
public class ListAdvertsFragmentTest {

    /** A row's heart asks a visitor to sign in; a wrong password asks again, and backing out of that leaves the list usable. */
    @Test
    public void signInFromTheListAfterAWrongPassword() throws Exception {
        MainActivity main = AppHost.startMain();
        View list = AppHost.results(main, "28079", "Madrid").getView();
        View heart = ((ListView) list.findViewById(R.id.adverts)).getChildAt(0).findViewById(R.id.favorite_image);
        // As a visitor, the heart opens the sign-in dialog; signing in with a wrong password
        // returns the error dialog.
        MaterialDialog error = AppHost.signIn(AppHost.nextDialog(heart::performClick), "ana.garcia@example.com", "Mala1");
        // The error's positive button opens the sign-in dialog again, and its title confirms this.
        MaterialDialog again = AppHost.nextDialog(() -> error.getActionButton(DialogAction.POSITIVE).performClick());
        assertEquals(main.getString(R.string.txt_welcome_login), again.getTitleView().getText().toString());
        again.cancel();
        AppHost.idleUntil(() -> true, 50);
        // After cancelling and a short idle, the list must still be enabled.
        assertTrue(list.isEnabled());
    }

    /** Madrid to buy, cheapest first: page 1 starts at the cheapest, page 2 adds the last one, then no more pages. */
    @Test
    public void sortCheapestFirstThenScrollLoadsPageTwoUntilTheEnd() throws Exception {
        final MainActivity main = AppHost.startMain();
        AppHost.openFilters(main, R.id.buy);
        AppHost.pickLocation(main, "28079", "Madrid");
        AppHost.search(main);
        // The first page holds 15 rows; the 16th only arrives with page 2.
        assertEquals(15, rows(main).size());
        // The default order is not cheapest-first, so the later equality proves that the sort took
        // effect.
        assertNotEquals(cheapestFirst(rows(main)), prices(rows(main)));
        ListAdvertsFragment list = (ListAdvertsFragment) AppHost.shown(main);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        AppHost.idleUntil(() -> true, 100);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picks the dialog's second item (index 1); after confirming, the 32.000 € garage, the
        // cheapest advert, must come first.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> rows(main).get(0).equals("Plaza de garaje con fácil acceso en Moncloa 32.000 €"), 15000));
        final ListView adverts = (ListView) main.findViewById(R.id.adverts);
        scrollToEnd(adverts);
        // Reaching the end of the list loads page 2, which adds one row for 16 in all.
        assertTrue(AppHost.idleUntil(() -> rows(main).size() == 16, 15000));
        assertEquals("Adosado luminoso en Chamartín 582.000 €", rows(main).get(15));
        assertEquals(cheapestFirst(rows(main)), prices(rows(main)));
        // A second scroll to the end must end with the footer spinner hidden and still 16 rows, so
        // no third page exists.
        scrollToEnd(adverts);
        final View footerSpinner = adverts.findViewById(R.id.progressBar);
        assertTrue(AppHost.idleUntil(() -> footerSpinner.getVisibility() == View.GONE, 15000));
        assertEquals(16, rows(main).size());
        // No new dialog was opened while paging; the sort dialog is still the latest one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Pulls the trailing price from each row. For example, "Piso reformado en Carabanchel 354.000
     * €" gives "354.000" and then 354000. A row that doesn't end in digits and dots followed by "
     * €" is left whole and makes Integer.valueOf throw.
     */
    private static List<Integer> prices(List<String> rows) {
        List<Integer> prices = new ArrayList<>();
        for (String row : rows) {
            prices.add(Integer.valueOf(row.replaceAll(".* ([0-9.]+) €$", "$1").replace(".", "")));
        }
        return prices;
    }

    /**
     * The same prices sorted ascending, used as the expected order.
     */
    private static List<Integer> cheapestFirst(List<String> rows) {
        List<Integer> prices = prices(rows);
        Collections.sort(prices);
        return prices;
    }

    /**
     * Jumps near the end, then scrolls by a screen height until the last item is visible, with a
     * limit of 5000.
     */
    private static void scrollToEnd(final ListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        assertTrue(AppHost.idleUntil(() -> {
            list.scrollListBy(list.getHeight());
            return list.getLastVisiblePosition() == list.getCount() - 1;
        }, 5000));
    }
}
