/*
 * Exercises the alert screens against a server, seeding alerts straight through the alerts API and
 * then driving the app's cards, overflow menus and edit screen. The three JSON constants are
 * alerts of three kinds: by location ids, by a drawn polygon and by a point with a radius. The
 * helpers build on each other: alerts posts an email and an operation to the alerts endpoint,
 * create wraps it for the creation operation, cards opens the alerts section and waits for a given
 * card count, card finds one card by title and overflow picks an entry from a card's popup menu.
 * Each test uses its own email, and the server list is always read for that email.
 */
package com.valnobex.app.views.fragments;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.views.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alerts: made from a results list, edited, deleted and opened from the alerts section. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * Alert by location: one operation type, one property type, a price cap of 400000 and the
     * location id 28079; the edit test later checks that this cap is still there after a rename.
     */
    private static final String MADRID = "{\"name\":\"Pisos en Madrid\",\"operationTypeId\":\"1\",\"propertyTypeId\":[\"1\"],\"priceMin\":\"0\",\"priceMax\":\"400000\",\"surfaceMin\":\"0\",\"surfaceMax\":\"0\",\"rooms\":\"2\",\"bathrooms\":\"0\",\"locationIds\":[\"28079\"]}";
    /**
     * Alert by drawn area: four polygon corners and no propertyTypeId, the case the edit and
     * listing tests cover as an alert without a property type.
     */
    private static final String AREA = "{\"name\":\"Zona dibujada\",\"operationTypeId\":\"1\",\"priceMin\":\"0\",\"priceMax\":\"0\",\"surfaceMin\":\"0\",\"surfaceMax\":\"0\",\"rooms\":\"0\",\"bathrooms\":\"0\",\"polyLoc\":[{\"x\":40.3,\"y\":-3.85},{\"x\":40.3,\"y\":-3.55},{\"x\":40.55,\"y\":-3.55},{\"x\":40.55,\"y\":-3.85}]}";
    /**
     * Alert by point: coordinates as strings, a radius of 5 and a place text, used to check that
     * picking a named location replaces the point.
     */
    private static final String POINT = "{\"name\":\"Cerca del centro\",\"operationTypeId\":\"1\",\"priceMin\":\"0\",\"priceMax\":\"0\",\"surfaceMin\":\"0\",\"surfaceMax\":\"0\",\"rooms\":\"0\",\"bathrooms\":\"0\",\"pointSearch\":{\"x\":\"40.4168\",\"y\":\"-3.7038\",\"radius\":5,\"locationText\":\"Puerta del Sol\"}}";

    /**
     * The body is built by concatenation, so more must be empty or begin with a comma for the
     * result to stay one JSON object.
     */
    private static JSONObject alerts(String email, String operation, String more) throws Exception {
        return AppHost.api("/api/v1/app/alerts", "{\"email\":\"" + email + "\",\"operation\":\"" + operation + "\"" + more + "}");
    }

    private static void create(String email, String alert) throws Exception {
        // The alert goes inside the body as a JSON string, not a nested object, so
        // JSONObject.quote escapes its inner quotes; alertId is left empty for creation.
        alerts(email, "creation", ",\"alertId\":\"\",\"alert\":" + JSONObject.quote(alert));
    }

    private static ListView cards(final MainActivity main, final int count) throws Exception {
        AppHost.openSection(main, main.getString(R.string.section_alerts));
        // The list comes from the fragment that await returns after the section opens; the wait
        // passes only once the adapter exists and holds exactly count cards, or fails after 10000
        // ms.
        final ListView cards = (ListView) AppHost.await(main, ListAlertsCardFragment.class).getView().findViewById(R.id.listView);
        assertTrue(AppHost.idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == count, 10000));
        return cards;
    }

    private static View card(ListView cards, String name) {
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            // Passing null as the convertView asks the adapter for a new view for each position
            // rather than one reused from another position.
            View card = cards.getAdapter().getView(i, null, cards);
            if (((TextView) card.findViewById(R.id.card_header_inner_simple_title)).getText().toString().equals(name)) {
                return card;
            }
        }
        // A card title not found among all positions fails the test with the title in the message.
        throw new AssertionError("no card " + name);
    }

    private static void overflow(View card, int title) throws Exception {
        card.findViewById(R.id.card_header_button_overflow).performClick();
        AppHost.idleUntil(() -> true, 50);
        // The overflow button opens a popup window whose content is either the list itself or a
        // container with the list as its first child; both shapes are handled.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Entries are matched by their title text against the string resource looked up in the
            // card's context, and every entry with that title is clicked.
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(card.getContext().getString(title))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        AppHost.idleUntil(() -> true, 50);
    }

    /** The create-alert button of a results list saves the search as an alert on the server. */
    @Test
    public void resultsListCreatesAlert() throws Exception {
        final String email = "alert.create@example.com";
        final MainActivity main = AppHost.signedInMain(email);
        // Signed in, the create button needs only a confirmation, so the positive button of the
        // latest dialog saves the alert.
        AppHost.results(main, "28079", "Madrid").getView().findViewById(R.id.createAlert).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The alerts badge reading 1 shows the app saw the new alert; the server list is then read
        // to check what was stored.
        assertTrue(AppHost.idleUntil(() -> "1".equals(AppHost.badge(main, main.getString(R.string.section_alerts))), 10000));
        JSONObject saved = alerts(email, "list", "").getJSONArray("response").getJSONObject(0);
        assertEquals("28079", saved.getJSONArray("locationIds").getString(0));
        assertEquals("1", saved.getString("operationTypeId"));
    }

    /** A visitor's create-alert form asks for an email; the alert is saved on the server for that email. */
    @Test
    public void visitorCreatesAlertWithEmail() throws Exception {
        final String email = "visitante@example.com";
        MainActivity main = AppHost.startMain();
        // Without signing in, the create button opens a form that takes an email and the privacy
        // check before the positive button saves.
        AppHost.results(main, "28079", "Madrid").getView().findViewById(R.id.createAlert).performClick();
        MaterialDialog form = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.getCustomView().findViewById(R.id.your_mail_edittext)).setText(email);
        ((CheckBox) form.getCustomView().findViewById(R.id.privacy_check)).setChecked(true);
        form.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> alerts(email, "list", "").getJSONArray("response").length() == 1, 10000));
    }

    /**
     * Edit from a card's overflow, for an alert with a property type and one of a drawn area (no property type): a new
     * name saved from the edit screen is what the server then holds.
     */
    @Test
    public void editAlertSavesNewName() throws Exception {
        final String email = "alert.edit@example.com";
        MainActivity main = AppHost.signedInMain(email);
        create(email, MADRID);
        create(email, AREA);
        // Edits the first and second card in turn; cards reopens the section on each pass so the
        // card is taken from the list as it then stands.
        for (int i = 0; i < 2; i++) {
            // Effectively final copy of i for the lambda in the wait below.
            final int at = i;
            overflow(cards(main, 2).getChildAt(i), R.string.title_edit_alert);
            AlertEditFragment edit = AppHost.await(main, AlertEditFragment.class);
            final ListView list = (ListView) edit.getView().findViewById(R.id.alert_filters);
            assertTrue(AppHost.idleUntil(() -> list.findViewById(R.id.alert_title_editText) != null, 10000));
            // The row recycling check runs only on the first card's edit screen.
            if (i == 0) {
                // A button row recycled for the other button row and back: each keeps its own title.
                ListAdapter rows = list.getAdapter();
                // Builds the rooms row, then the baths row, then rebinds rooms into the rooms
                // view; baths must still read Baños afterwards, which holds only if rebinding one
                // row leaves another row's title alone.
                View rooms = rows.getView(position(rows, "Habitaciones"), null, list);
                View baths = rows.getView(position(rows, "Baños"), null, list);
                rows.getView(position(rows, "Habitaciones"), rooms, list);
                assertEquals("Baños", ((TextView) baths.findViewById(R.id.name_filter)).getText().toString());
            }
            ((EditText) list.findViewById(R.id.alert_title_editText)).setText("Nuevo nombre " + i);
            edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
            // Index at of the server list must hold the new name, so this wait assumes the server
            // lists alerts in the order the cards show them.
            assertTrue(AppHost.idleUntil(() -> alerts(email, "list", "").getJSONArray("response").getJSONObject(at).getString("name").equals("Nuevo nombre " + at), 10000));
        }
        // Renaming must keep the other fields: the first alert still has MADRID's price cap of
        // 400000.
        assertEquals("400000", alerts(email, "list", "").getJSONArray("response").getJSONObject(0).getString("priceMax"));

        // An alert with a saved point given a named place instead sends that place and its name, not the point.
        create(email, POINT);
        // With a third alert the wait asks for three cards, and the point alert is found by its
        // name rather than by position.
        overflow(card(cards(main, 3), "Cerca del centro"), R.string.title_edit_alert);
        AlertEditFragment edit = AppHost.await(main, AlertEditFragment.class);
        // Picks the location 46250 with the text Valencia on the edit screen in place of the saved
        // point.
        AppHost.pickLocation(main, "46250", "Valencia");
        String[] sent = new String[1];
        // The handler records the raw body of the save request and answers success itself, so what
        // the app sends can be checked directly.
        AppHost.whileServerAnswers(exchange -> {
            sent[0] = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            AppHost.reply(exchange, 200, "{\"response\":{\"msg\":\"Alerta modificada\"},\"numItems\":\"3\"}");
        }, () -> {
            edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
            assertTrue(AppHost.idleUntil(() -> sent[0] != null, 10000));
            return null;
        });
        // The alert field is itself a JSON string inside the body, so it is parsed a second time.
        JSONObject alert = new JSONObject(new JSONObject(sent[0]).getString("alert"));
        assertEquals("46250", alert.getString("valorLocalizacion"));
        assertEquals("Valencia", alert.getString("locationText"));
        // The point must be absent from what is sent; the whole alert text is the failure message.
        assertFalse(alert.toString(), alert.has("pointSearch"));
    }

    /** A filter of a type the app does not know, from the server, shows as an empty row of the edit screen. */
    @Test
    public void editScreenShowsAFilterOfAnotherTypeAsAnEmptyRow() throws Exception {
        final String email = "alert.other@example.com";
        MainActivity main = AppHost.signedInMain(email);
        create(email, AREA);
        View card = cards(main, 1).getChildAt(0);
        // Every request in this block gets the same answer with one CHECK filter, so the edit
        // screen's filter load sees only that filter.
        AppHost.whileServerAnswers(exchange -> AppHost.reply(exchange, 200, "{\"filtros\":[{\"idOrden\":9,\"tipo\":\"CHECK\",\"traduccionTitulo\":\"Garaje\"}]}"), () -> {
            overflow(card, R.string.title_edit_alert);
            ListView list = (ListView) AppHost.await(main, AlertEditFragment.class).getView().findViewById(R.id.alert_filters);
            assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null, 10000));
            // The adapter must build a row for the CHECK filter instead of failing on a type it
            // has no row for.
            assertNotNull(list.getAdapter().getView(position(list.getAdapter(), "Garaje"), null, list));
            return null;
        });
    }

    /**
     * Returns the adapter position of the first FilterData row with that title; items of other
     * types are skipped and a missing title fails the test.
     */
    private static int position(ListAdapter rows, String title) {
        for (int p = 0; p < rows.getCount(); p++) {
            if (rows.getItem(p) instanceof FilterData && title.equals(((FilterData) rows.getItem(p)).getTitle())) {
                return p;
            }
        }
        throw new AssertionError("no filter " + title);
    }

    /** Delete from a card's overflow removes the alert from the server and from the list. */
    @Test
    public void deleteAlertRemovesIt() throws Exception {
        final String email = "alert.delete@example.com";
        MainActivity main = AppHost.signedInMain(email);
        create(email, MADRID);
        final ListView cards = cards(main, 1);
        // After the delete entry is clicked the test waits only for the empty-alerts view, with no
        // dialog step in between.
        overflow(cards.getChildAt(0), R.string.title_delete_alert);
        // Taken from the fragment shown after the delete, which the check expects to be the alerts
        // list with its empty view.
        final View none = AppHost.shown(main).getView().findViewById(R.id.relative_no_alerts);
        assertTrue(AppHost.idleUntil(() -> none.getVisibility() == View.VISIBLE, 10000));
        // Both the server list for this email and the card list must be empty.
        assertEquals(0, alerts(email, "list", "").getJSONArray("response").length());
        assertEquals(0, cards.getChildCount());
    }

    /**
     * Tapping an alert's card (by locations, map area or point) opens the listing of that alert's adverts, and the
     * listing's filters screen then builds every row, with the alert's property type ticked.
     */
    @Test
    public void alertCardOpensItsListing() throws Exception {
        String email = "alert.open@example.com";
        MainActivity main = AppHost.signedInMain(email);
        create(email, MADRID);
        create(email, AREA);
        create(email, POINT);
        JSONArray saved = alerts(email, "list", "").getJSONArray("response");
        for (int i = 0; i < saved.length(); i++) {
            JSONObject alert = saved.getJSONObject(i);
            // Asks the listing endpoint for the first advert of this alert, to compare with the
            // first row the app shows.
            String first = AppHost.api("/api/v1/app/listing", "{\"numPagina\":1,\"alertId\":\"" + alert.getString("alertId") + "\",\"sortBy\":\"1\",\"filtros\":[]}")
                    .getJSONArray("adList").getJSONObject(0).getString("title");
            // The tap goes to the card's location text; cards is called again each pass because
            // the back presses return to the alerts section.
            AppHost.tap(card(cards(main, 3), alert.getString("name")).findViewById(R.id.location_text));
            ListAdvertsFragment list = AppHost.await(main, ListAdvertsFragment.class);
            View row = ((ListView) list.getView().findViewById(R.id.adverts)).getChildAt(0);
            // The alert's name is the failure message, so a mismatch names which of the three
            // alert kinds failed.
            assertEquals(alert.getString("name"), first, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            list.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
            ListView filters = (ListView) AppHost.await(main, FiltersFragment.class).getView().findViewById(R.id.list_filters);
            StringBuilder rows = new StringBuilder();
            for (int p = 0; p < filters.getAdapter().getCount(); p++) {
                // Every row is built through the adapter, on screen or not, so rows outside the
                // visible part still count.
                rows.append(AppHost.texts(filters.getAdapter().getView(p, null, filters)));
            }
            assertTrue(rows.toString(), rows.toString().contains("[Tipo de inmueble] [Piso] [Subtipo de inmueble] [Todos]"));
            // Two back presses: from the filters screen to the listing, then from the listing to
            // the alerts section.
            main.onBackPressed();
            main.onBackPressed();
        }

        // Show ads from a card's menu, after another card was tapped, hands the list that alert's location alone.
        AppHost.tap(card(cards(main, 3), "Pisos en Madrid").findViewById(R.id.location_text));
        AppHost.await(main, ListAdvertsFragment.class);
        main.onBackPressed();
        overflow(card(cards(main, 3), "Zona dibujada"), R.string.title_show_ads);
        // The drawn area has no location ids, so the listing's idsLocs argument must be null, not
        // the Madrid ids from the earlier tap.
        assertEquals(null, AppHost.await(main, ListAdvertsFragment.class).getArguments().getString("idsLocs"));
        main.onBackPressed();

        // Alerts whose bounds come empty still show; a failed subtype load says so and the card can be tapped again.
        JSONObject list = alerts(email, "list", "");
        // Blanks two bounds of the first alert in the copy read from the server; only this copy is
        // served in the block below.
        list.getJSONArray("response").getJSONObject(0).put("surfaceMin", "").put("priceMax", "");
        // Alerts requests get the edited list; every other request, the subtype load included,
        // gets a 422 with an error text.
        AppHost.whileServerAnswers(exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("/alerts")) {
                AppHost.reply(exchange, 200, list.toString());
            } else {
                AppHost.reply(exchange, 422, "{\"error\":\"No se han podido cargar los subtipos\"}");
            }
        }, () -> {
            ListView cards = cards(main, 3);
            // Two taps in a row: the second must raise a new error dialog too, so the card still
            // answers after a failed load.
            for (int tap = 0; tap < 2; tap++) {
                Dialog before = ShadowDialog.getLatestDialog();
                AppHost.tap(card(cards, "Pisos en Madrid").findViewById(R.id.location_text));
                // Compares dialog identity, since the error dialog of the previous tap stays the
                // latest one until another replaces it.
                assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before, 10000));
                MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
                assertEquals("No se han podido cargar los subtipos", error.getContentView().getText().toString());
                error.dismiss();
            }
            return null;
        });
    }
}
