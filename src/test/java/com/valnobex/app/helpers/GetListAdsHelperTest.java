/*
 * Takes GetListAdsHelper through the pages of one listing for location "28079" with the initial
 * filters, then through a filtered search that finds nothing. list(page) clears told, starts the
 * request and returns the first report. A report is "page N" on success, or "title page message"
 * on an error. Page 1 stores its adverts under "adverts", and later pages store theirs under
 * "newAdverts". The alert and the total go under "alert" and "totalResult". The last step rewrites
 * the stored "filters", so it has to come after the paging checks.
 */
package com.valnobex.app.helpers;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.listeners.GetListAdsListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.models.DataAlert;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The listing answer as GetListAdsHelper reads it: adverts, alert and total stored, or the no-results and end-of-list answers. */
@RunWith(RobolectricTestRunner.class)
public class GetListAdsHelperTest {

    /**
     * Every callback is appended here, and list reads only the first entry.
     */
    private final List<String> told = new ArrayList<>();
    private MainActivity main;
    private GetListAdsHelper helper;

    /** Madrid to buy: page 1 stores 15 adverts and the alert, page 2 the last one, page 3 is the end; a price nobody asks gives no results. */
    @Test
    public void listingPagesStoreAdvertsAndAlertOrTellNoResultsAndEnd() throws Exception {
        main = AppHost.startMain();
        helper = new GetListAdsHelper(main);
        helper.setListAdsListener(new GetListAdsListener() {
            @Override
            public void onGetListAdsListenerChange(boolean sort, int page, String alertId, String sortBy, ArrayList<LatLng> poly, String url) {
                told.add("page " + page);
            }

            @Override
            public void onGetListAdsListenerError(String title, int page, String msg) {
                told.add(title + " " + page + " " + msg);
            }
        });
        Gson gson = new Gson();
        assertEquals("page 1", list(1));
        // Page 1 holds 15 adverts and page 2 holds 1, which makes the total of "16" checked below.
        assertEquals(15, gson.<List<Advert>>fromJson(Utilities.getSettingsSharedPreferences("adverts", main), new TypeToken<List<Advert>>() { }.getType()).size());
        DataAlert alert = gson.fromJson(Utilities.getSettingsSharedPreferences("alert", main), DataAlert.class);
        // The alert holds the searched location as its first id and operation type "1".
        assertEquals(Arrays.asList("28079", "1"), Arrays.asList(alert.getLocationIds().get(0), alert.getOperationTypeId()));
        assertEquals("16", Utilities.getSettingsSharedPreferences("totalResult", main));

        assertEquals("page 2", list(2));
        assertEquals(1, gson.<List<Advert>>fromJson(Utilities.getSettingsSharedPreferences("newAdverts", main), new TypeToken<List<Advert>>() { }.getType()).size());
        // Page 3 lies past the 16 results, so the helper reports the info title and the
        // no-more-results text along with that page number.
        assertEquals(main.getString(R.string.title_info) + " 3 " + main.getString(R.string.info_no_more_results), list(3));

        ArrayList<FilterData> filters = gson.fromJson(Utilities.getSettingsSharedPreferences("filters", main), new TypeToken<ArrayList<FilterData>>() { }.getType());
        // Narrows the price to 0–20000 in the stored filters; the next request reads them back.
        Utilities.setValueRangeInFilter("Precio", "0", "20000", filters);
        Utilities.putSettingsSharedPreferences("filters", gson.toJson(filters), main);
        assertEquals(main.getString(R.string.title_info) + " 1 " + main.getString(R.string.error_results_not_found), list(1));
    }

    private String list(int page) throws Exception {
        told.clear();
        // Only the page number changes between calls; every other argument stays fixed.
        helper.getListAds(page, "28079", null, false, null, null, null, "filtersInitials", null, null);
        AppHost.idleUntil(() -> !told.isEmpty(), 15000);
        // Returns null when the wait ran out, so the caller's assertEquals reports the failure.
        return told.isEmpty() ? null : told.get(0);
    }
}
