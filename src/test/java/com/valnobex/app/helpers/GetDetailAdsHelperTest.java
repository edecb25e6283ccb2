/*
 * Checks what GetDetailAdsHelper builds from the server's detail answer. A SplashActivity runs
 * first so that "tokenApp" gets stored. Then, for each of two advert ids, fetch asks the helper
 * for the detail and reads back the Advert it stored under "advertSelected". The test compares
 * that Advert with the raw JSON that AppHost.api gets for the same id. The listener puts "ok" or
 * the error text into the one-slot outcome array; each request clears it first and waits for it to
 * be set again. An unknown id is tried last, and only its error text is checked.
 */
package com.valnobex.app.helpers;

import android.app.Activity;

import com.google.gson.Gson;
import com.valnobex.app.AppHost;
import com.valnobex.app.listeners.GetDetailAdsListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.activities.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The detail's parsing: what a known advert's answer fills in, and the server's text for an unknown one. */
@RunWith(RobolectricTestRunner.class)
public class GetDetailAdsHelperTest {

    /**
     * One slot, so the listener's inner class can write to it; null means the answer has not
     * arrived.
     */
    private final String[] outcome = new String[1];

    /** Agency flags (both ways round), agents, photos, characteristics and a development's properties; an unknown advert's error. */
    @Test
    public void detailAnswersAreParsedAndStored() throws Exception {
        AppHost.pointAtServer();
        final Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits up to 15000 ms for the splash screen to store the token, and does not assert the
        // result. A missing token shows up later as a failed request.
        AppHost.idleUntil(() -> Utilities.getSettingsSharedPreferences("tokenApp", activity) != null, 15000);
        GetDetailAdsHelper helper = new GetDetailAdsHelper(activity);
        helper.setDetailAdsListener(new GetDetailAdsListener() {
            @Override
            public void onGetDetailAdsListenerChange() {
                outcome[0] = "ok";
            }

            @Override
            public void onGetDetailAdsListenerError(String title, String msg) {
                outcome[0] = msg;
            }
        });

        // Between them the two ids cover both agency flags set to false. The second one also
        // carries developmentProperties, which the else branch checks.
        for (String id : new String[]{"100026", "300003"}) {
            // The raw answer for the same id is the reference that every parsed field is compared
            // against.
            JSONObject raw = AppHost.api("/api/v1/app/detail", "{\"id\":\"" + id + "\",\"promoId\":\"\"}");
            Advert ad = fetch(helper, activity, id);
            JSONObject agency = raw.getJSONObject("agencyBean");
            assertEquals(agency.getString("name"), ad.getAgency().getName());
            assertEquals(agency.getString("address"), ad.getAgency().getAddress());
            assertEquals(agency.getString("urlAgency"), ad.getAgency().getUrlAgency());
            assertEquals(agency.getBoolean("showWebUrl"), ad.getAgency().isShowWebUrl());
            assertEquals(agency.getBoolean("showAddress"), ad.getAgency().isShowAddress());
            JSONArray agents = raw.getJSONArray("resources");
            assertTrue(agents.length() > 0);
            assertEquals(agents.length(), ad.getAgents().size());
            assertEquals(agents.getJSONObject(0).getString("phone"), ad.getAgents().get(0).getPhone());
            assertEquals(raw.getJSONArray("imagesList").length(), ad.getImagesList().size());
            assertEquals(raw.getJSONArray("adCharacteristics").length(), ad.getAdCharacteristics().size());
            // The stored characteristic only has to contain the raw id, so the app's text for it
            // may hold more than the id.
            assertTrue(ad.getAdCharacteristics().get(0).contains(raw.getJSONArray("adCharacteristics").getJSONObject(0).getString("id")));
            assertEquals(raw.getBoolean("isDevelopment"), ad.isDevelopment());
            // Each id has a different agency flag set to false, so the branch checks the one that
            // id is known to turn off.
            if (id.equals("100026")) {
                assertFalse(ad.getAgency().isShowWebUrl());
            } else {
                assertFalse(ad.getAgency().isShowAddress());
                JSONArray properties = raw.getJSONArray("developmentProperties");
                assertEquals(properties.length(), ad.getPropertyTypes().size());
                assertEquals(properties.getJSONObject(0).getString("id"), ad.getPropertyTypes().get(0).getIdAdvert());
                assertEquals(properties.getJSONObject(0).getString("price"), ad.getPropertyTypes().get(0).getPrice());
                // Each property type of a development keeps its parent advert's id.
                assertEquals(id, ad.getPropertyTypes().get(0).getIdAdvertDevelopment());
            }
        }
        Advert unknown = new Advert();
        unknown.setIdAdvert("999999");
        // Reset here so that the wait below only ends on this request's own answer.
        outcome[0] = null;
        helper.getDetail(unknown);
        AppHost.idleUntil(() -> outcome[0] != null, 15000);
        // If the wait ran out, outcome is still null and this assertion fails.
        assertEquals("El anuncio no existe o ya no está disponible", outcome[0]);
    }

    private Advert fetch(GetDetailAdsHelper helper, final Activity activity, String id) throws Exception {
        Advert ad = new Advert();
        ad.setIdAdvert(id);
        outcome[0] = null;
        // Cleared first, so the value read below can only be what this getDetail call stored.
        Utilities.putSettingsSharedPreferences("advertSelected", null, activity);
        helper.getDetail(ad);
        AppHost.idleUntil(() -> outcome[0] != null, 15000);
        // An error answer would leave its message in outcome instead of "ok", and the test would
        // stop here.
        assertEquals("ok", outcome[0]);
        Advert stored = new Gson().fromJson(Utilities.getSettingsSharedPreferences("advertSelected", activity), Advert.class);
        assertEquals(id, stored.getIdAdvert());
        return stored;
    }
}
