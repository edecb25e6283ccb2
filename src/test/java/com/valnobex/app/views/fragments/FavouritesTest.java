/*
 * Robolectric tests that drive MainActivity through the AppHost helpers and check favourites from
 * two sides. The UI side is the favourites section's badge, a row heart's tag and the favourites
 * cards; the server side is the list that held() reads back. The first test adds and removes
 * through the UI and reads the server; the second seeds the server and reads the UI. Each test
 * signs in with its own email, so the counts asserted (one after an add, zero after a removal)
 * refer to separate accounts.
 */
package com.valnobex.app.views.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.views.activities.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Favourites: added and removed from a results row, and the favourites list with its cards. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Posts a "list" operation for the email and returns the "response" array. The email is
     * spliced into the JSON text as is, so it must contain no quote or backslash.
     */
    private static JSONArray held(String email) throws Exception {
        return AppHost.api("/api/v1/app/favourites", "{\"email\":\"" + email + "\",\"operation\":\"list\"}").getJSONArray("response");
    }

    /** The heart of a results row adds the advert to the user's favourites on the server and a second tap removes it. */
    @Test
    public void resultsRowHeartAddsAndRemovesFavourite() throws Exception {
        final String email = "fav.row@example.com";
        final MainActivity main = AppHost.signedInMain(email);
        // Takes the first row of the Madrid results list, which holds both the heart and the title
        // used below.
        View row = ((ListView) AppHost.results(main, "28079", "Madrid").getView().findViewById(R.id.adverts)).getChildAt(0);
        final View heart = row.findViewById(R.id.favorite_image);
        // Read before tapping so it can be compared with the title the server stored for the new
        // favourite.
        String title = ((TextView) row.findViewById(R.id.tv_title)).getText().toString();

        AppHost.tap(heart);
        // The badge reaching "1" is the sign that the add has completed; only then is the server
        // list read. The wait has a limit of 10000 and fails the test if the badge doesn't change
        // in time.
        assertTrue(AppHost.idleUntil(() -> "1".equals(AppHost.badge(main, main.getString(R.string.section_favorites))), 10000));
        assertEquals(title, held(email).getJSONObject(0).getString("title"));
        // The heart's tag records its state: "favorite" after an add and "no_favorite" after the
        // second tap removes it.
        assertEquals("favorite", heart.getTag());

        AppHost.tap(heart);
        // An empty badge text means no count is shown, so the favourite is gone.
        assertTrue(AppHost.idleUntil(() -> AppHost.badge(main, main.getString(R.string.section_favorites)).isEmpty(), 10000));
        assertEquals(0, held(email).length());
        assertEquals("no_favorite", heart.getTag());
    }

    /** The favourites section shows the user's favourites as cards; tapping a card opens that advert's detail. */
    @Test
    public void favouritesSectionShowsCardsThatOpenTheDetail() throws Exception {
        String email = "fav.list@example.com";
        MainActivity main = AppHost.signedInMain(email);
        // Seeds advert 100001 straight through the server API, so the section opens with exactly
        // one favourite without any UI steps.
        AppHost.api("/api/v1/app/favourites", "{\"email\":\"" + email + "\",\"operation\":\"add\",\"adId\":\"100001\"}");
        // The server's own record supplies the expected title and price for the card checks.
        JSONArray favourites = held(email);
        AppHost.openSection(main, main.getString(R.string.section_favorites));
        final ListView cards = (ListView) AppHost.await(main, ListFavoritesCardFragment.class).getView().findViewById(R.id.listView);
        // One card child is expected, matching the single seeded favourite.
        assertTrue(AppHost.idleUntil(() -> cards.getChildCount() == 1, 10000));
        String screen = AppHost.screen(main);
        // Wrapping the value in brackets matches a whole text in the screen dump rather than part
        // of a longer one; the dump is passed as the failure message.
        assertTrue(screen, screen.contains("[" + favourites.getJSONObject(0).getString("title") + "]"));
        assertTrue(screen, screen.contains("[" + favourites.getJSONObject(0).getString("price") + "]"));
        assertEquals("1", AppHost.badge(main, main.getString(R.string.section_favorites)));

        // Tapping the card's price text is enough to open that advert's detail.
        AppHost.tap(cards.getChildAt(0).findViewById(R.id.tv_price));
        DetailAdvertFragment detail = AppHost.await(main, DetailAdvertFragment.class);
        assertEquals(favourites.getJSONObject(0).getString("title"), ((TextView) detail.getView().findViewById(R.id.title)).getText().toString());
    }

    /** Without signing in the favourites section shows the sign-in-required view instead of a list. */
    @Test
    public void favouritesSectionAsksToSignIn() throws Exception {
        // No sign-in step here, so the section must show its sign-in-required view.
        MainActivity main = AppHost.startMain();
        AppHost.openSection(main, main.getString(R.string.section_favorites));
        View view = AppHost.await(main, ListFavoritesCardFragment.class).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.relative_login_required).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.listView).getVisibility());
    }
}
