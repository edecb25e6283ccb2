/*
 * Runs FavouritesHelper against the server through AppHost. A signed-in MainActivity is built, and
 * one listener writes each callback's arguments into the shared field heard. ask starts one helper
 * call and waits until that field is filled again. After each step, stored reads the
 * "myFavourites" preference back. The steps depend on their order: an empty list, an add, an add
 * of an unknown id, then a delete of the advert that was added.
 */
package com.valnobex.app.helpers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.listeners.FavouritesListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** FavouritesHelper's reading of the server's answers: the lists it stores and the counts and errors it reports. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesHelperTest {

    /**
     * Arguments of the last callback; null means nothing has been heard yet, and ask's wait
     * depends on that.
     */
    private List<String> heard;

    private List<String> ask(Runnable call) throws Exception {
        // Cleared before the call so that an answer left from the previous step cannot end the
        // wait.
        heard = null;
        call.run();
        // Fails the test if no callback has set heard within the 10000 passed to idleUntil.
        assertTrue(AppHost.idleUntil(() -> heard != null, 10000));
        return heard;
    }

    /**
     * Gson turns the stored JSON into a map keyed by advert id. A missing preference would give
     * null, so the checks below need the helper to have stored an empty map.
     */
    private static HashMap<String, Advert> stored(MainActivity main) {
        return new Gson().fromJson(Utilities.getSettingsSharedPreferences("myFavourites", main), new TypeToken<HashMap<String, Advert>>() {
        }.getType());
    }

    /** Empty list, add (then the list with its item), an error answer, delete: what is stored and what the listener hears. */
    @Test
    public void listAddErrorDelete() throws Exception {
        final String email = "favhelper@example.com";
        MainActivity main = AppHost.signedInMain(email);
        final FavouritesHelper helper = new FavouritesHelper(main);
        helper.setFavouritesListener(new FavouritesListener() {
            @Override
            public void onFavouritesListenerChange(String msg, String numItems, String operation) {
                // A change callback gives three items and an error callback gives two, so the
                // list's length shows which one fired.
                heard = Arrays.asList(msg, numItems, operation);
            }

            @Override
            public void onFavouritesListenerError(String title, String msg) {
                heard = Arrays.asList(title, msg);
            }
        });

        // An empty list answer gives no message and a count of "0".
        assertEquals(Arrays.asList(null, "0", "list"), ask(() -> helper.getFavourites(email, "list")));
        assertTrue(stored(main).isEmpty());

        assertEquals(Arrays.asList("Anuncio guardado en tus favoritos", "1", "add"), ask(() -> helper.addFavourite(email, "100001")));
        // Takes the first item straight from the server's list answer, to compare the stored
        // advert field by field with what the server sends.
        JSONObject sent = AppHost.api("/api/v1/app/favourites", "{\"email\":\"" + email + "\",\"operation\":\"list\"}").getJSONArray("response").getJSONObject(0);
        Advert advert = stored(main).get("100001");
        assertEquals(sent.getString("title"), advert.getTitle());
        assertEquals(sent.getString("price"), advert.getPrice());
        // The coordinates are stored as a two-item list, latitude first.
        assertEquals(Arrays.asList(sent.getString("latitude"), sent.getString("longitude")), advert.getCoordenate());
        assertEquals(sent.getJSONArray("imagesList").getString(1), advert.getImagesList().get(1));

        // An unknown id comes back through the error callback: the app's error title and the
        // server's own text.
        assertEquals(Arrays.asList(main.getString(R.string.title_error), "El anuncio no existe o ya no está disponible"),
                ask(() -> helper.addFavourite(email, "999999")));

        assertEquals(Arrays.asList("Anuncio eliminado de tus favoritos", "0", "delete"), ask(() -> helper.deleteFavourite(email, "100001")));
        assertTrue(stored(main).isEmpty());
    }
}
