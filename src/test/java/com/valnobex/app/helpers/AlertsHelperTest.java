/*
 * Each test signs in a fresh user through AppHost.signedInMain, builds an AlertsHelper on that
 * main screen and routes both listener callbacks into heard. ask starts one helper call and polls
 * until a callback fills heard. A success leaves three items (message, count, operation) and an
 * error leaves two (title, message). Alerts are seeded and read back by calling the server
 * directly through AppHost.api, next to what the helper reports and stores.
 */
package com.valnobex.app.helpers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.listeners.AlertsListener;
import com.valnobex.app.models.CreateAlert;
import com.valnobex.app.models.DataAlert;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** AlertsHelper's reading of the server's answers: the alerts it stores and the counts and errors it reports. */
@RunWith(RobolectricTestRunner.class)
public class AlertsHelperTest {

    /**
     * Set only by the listener: three items for a change, two for an error, and null while an
     * answer is awaited.
     */
    private List<String> heard;
    private AlertsHelper helper;

    /**
     * Resets heard before the call so an earlier answer can't satisfy the wait; fails the test
     * when no callback arrives within 10 seconds.
     */
    private List<String> ask(Runnable call) throws Exception {
        heard = null;
        call.run();
        assertTrue(AppHost.idleUntil(() -> heard != null, 10000));
        return heard;
    }

    /**
     * Each test passes its own email, so its alerts stay apart from those of any other test's user
     * on the same server.
     */
    private MainActivity start(String email) throws Exception {
        MainActivity main = AppHost.signedInMain(email);
        helper = new AlertsHelper(main);
        helper.setAlertsAppListener(new AlertsListener() {
            @Override
            public void onAlertsListenerChange(String msg, String numItems, String operation) {
                heard = Arrays.asList(msg, numItems, operation);
            }

            @Override
            public void onAlertsListenerError(String title, String msg) {
                heard = Arrays.asList(title, msg);
            }
        });
        return main;
    }

    /**
     * Lists the user's alerts straight from the server, to check what the helper's calls changed
     * there.
     */
    private static JSONObject alerts(String email) throws Exception {
        return AppHost.api("/api/v1/app/alerts", "{\"email\":\"" + email + "\",\"operation\":\"list\"}");
    }

    /**
     * The alert object goes into the body as a quoted JSON string via JSONObject.quote, not as a
     * nested object.
     */
    private static void create(String email, String alert) throws Exception {
        AppHost.api("/api/v1/app/alerts", "{\"email\":\"" + email + "\",\"operation\":\"creation\",\"alertId\":\"\",\"alert\":" + JSONObject.quote(alert) + "}");
    }

    /** The list's "[a,b]" texts, location ids, map area and point become the stored alerts. */
    @Test
    public void listStoresTextListsAreaAndPoint() throws Exception {
        final String email = "alerthelper.list@example.com";
        MainActivity main = start(email);
        // Three alerts, one per shape: property type and location ids, a polygon of map points,
        // and a single point with a radius and label.
        create(email, "{\"name\":\"Pisos y casas\",\"propertyTypeId\":[\"1\",\"2\"],\"locationIds\":[\"28079\"]}");
        create(email, "{\"name\":\"Zona\",\"polyLoc\":[{\"x\":40.3,\"y\":-3.85},{\"x\":40.3,\"y\":-3.55},{\"x\":40.55,\"y\":-3.55}]}");
        create(email, "{\"name\":\"Punto\",\"pointSearch\":{\"x\":\"40.4168\",\"y\":\"-3.7038\",\"radius\":5,\"locationText\":\"Puerta del Sol\"}}");

        // A list answer gives an empty message, the count 3 and the operation "list"; the helper
        // also stores the alerts as JSON in the myAlerts setting, which is read back below.
        assertEquals(Arrays.asList("", "3", "list"), ask(() -> helper.getAlerts(email)));
        HashMap<String, DataAlert> byName = new HashMap<>();
        for (DataAlert a : new Gson().<ArrayList<DataAlert>>fromJson(Utilities.getSettingsSharedPreferences("myAlerts", main),
                new TypeToken<ArrayList<DataAlert>>() {
                }.getType())) {
            // Keyed by name, so the checks don't depend on the order in which the alerts were
            // stored.
            byName.put(a.getName(), a);
        }
        DataAlert types = byName.get("Pisos y casas");
        assertEquals(Arrays.asList("1", "2"), types.getPropertyTypeId());
        // The names Piso and Casa were not sent when the alert was created; they come back
        // alongside the ids 1 and 2.
        assertEquals(Arrays.asList("Piso", "Casa"), types.getPropertyType());
        assertTrue(types.getPropertySubtypeId().isEmpty());
        assertEquals(Collections.singletonList("28079"), types.getLocationIds());
        // Fields an alert never set read back differently: subtypes and location ids as empty
        // lists, polygon and point as null.
        assertNull(types.getPolyLoc());
        DataAlert area = byName.get("Zona");
        assertEquals(3, area.getPolyLoc().size());
        // Each polygon point maps x to latitude and y to longitude, so the third point sent as
        // 40.55, -3.55 reads back the same way.
        assertEquals(40.55, area.getPolyLoc().get(2).latitude, 1e-9);
        assertEquals(-3.55, area.getPolyLoc().get(2).longitude, 1e-9);
        assertTrue(area.getLocationIds().isEmpty());
        DataAlert point = byName.get("Punto");
        // The point's coordinates were sent as strings and read back unchanged, together with its
        // label.
        assertEquals("40.4168,-3.7038,Puerta del Sol", point.getPointSearch().getX() + "," + point.getPointSearch().getY() + ","
                + point.getPointSearch().getLocationText());
        assertNull(types.getPointSearch());
    }

    /** Create, update and delete answers bring the server's message and count; an update of an unknown alert is an error. */
    @Test
    public void createUpdateDeleteAndError() throws Exception {
        final String email = "alerthelper.save@example.com";
        MainActivity main = start(email);
        final CreateAlert alert = new CreateAlert();
        alert.setName("Primera");
        alert.setOperationTypeId("1");
        alert.setLocationIds(new ArrayList<>(Collections.singletonList("28079")));
        alert.setPriceMax("300000");
        assertEquals(Arrays.asList("Alerta creada. Te avisaremos por email de los nuevos anuncios.", "1", "create"),
                ask(() -> helper.createAlert(email, alert)));
        // This user's only alert is the first one listed, so its id is taken from there for the
        // update and delete below.
        final String id = alerts(email).getJSONArray("response").getJSONObject(0).getString("alertId");
        assertEquals("300000", alerts(email).getJSONArray("response").getJSONObject(0).getString("priceMax"));

        alert.setName("Segunda");
        // An update keeps the count at 1 and renames the alert on the server.
        assertEquals(Arrays.asList("Alerta modificada correctamente", "1", "update"), ask(() -> helper.modifyAlert(email, id, alert)));
        assertEquals("Segunda", alerts(email).getJSONArray("response").getJSONObject(0).getString("name"));

        // An unknown id goes to the error callback: the app's error title with the server's
        // message.
        assertEquals(Arrays.asList(main.getString(R.string.title_error), "La alerta no existe o ha sido eliminada"),
                ask(() -> helper.modifyAlert(email, "987654", alert)));

        // A delete reports the count 0, and the server's list is empty afterwards.
        assertEquals(Arrays.asList("Alerta eliminada correctamente", "0", "delete"), ask(() -> helper.deleteAlert(email, id)));
        assertEquals(0, alerts(email).getJSONArray("response").length());
    }
}
