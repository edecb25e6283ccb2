/*
 * Opens one advert's detail from the results for 28079 and Madrid before every test, using the
 * detail endpoint's answer for advert 100004 as the expected values. openDetail also registers an
 * accelerometer so that a later sensor event has a sensor to be sent for. Each test then drives
 * one control of the detail through the main activity, the detail fragment and that JSON: photos
 * through a sensor event, contact and phone through sub-buttons, the report link, the share menu
 * item, and a development's property list. subButton finds a sub-button by its icon resource and
 * icons counts the images in the feature columns.
 */
package com.valnobex.app.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.views.activities.MainActivity;
import com.valnobex.app.views.activities.PhotoViewPagerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An advert's detail opened from the results list: its data and photos, contact, phone, error report and sharing. */
@RunWith(RobolectricTestRunner.class)
public class DetailAdvertFragmentTest {

    /**
     * Set afresh by openDetail before each test.
     */
    private MainActivity main;
    private DetailAdvertFragment detail;
    private JSONObject ad;

    @Before
    public void openDetail() throws Exception {
        main = AppHost.startMain();
        // Without an accelerometer registered on this manager, the photos test would have no
        // sensor to send its event for.
        shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ad = AppHost.api("/api/v1/app/detail", "{\"id\":\"100004\",\"promoId\":\"\"}");
        // tap returns whether a view with the advert's title was found in the results list and
        // tapped.
        assertTrue(AppHost.tap(AppHost.results(main, "28079", "Madrid").getView(), ad.getString("title")));
        detail = AppHost.await(main, DetailAdvertFragment.class);
    }

    /** The detail shows title, price, description and agency; turning the device shows the advert's photos. */
    @Test
    public void showsTheAdvertAndItsPhotos() throws Exception {
        String screen = AppHost.screen(main);
        // Every expected value comes from the detail JSON; the agency's name and its web address
        // must both be on screen in brackets.
        for (String text : new String[]{ad.getString("title"), ad.getString("price"), ad.getString("description"),
                ad.getJSONObject("agencyBean").getString("name"), ad.getJSONObject("agencyBean").getString("urlAgency")}) {
            assertTrue(text + " not in " + screen, screen.contains("[" + text + "]"));
        }
        // A reading of 9.8 on the x axis with y and z at zero is gravity along the device's side,
        // the reading of a device held sideways, which must open the photo viewer.
        shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{9.8f, 0, 0}).build());
        final Activity viewer = AppHost.next(main, 5000);
        assertTrue(viewer instanceof PhotoViewPagerActivity);
        int photos = ad.getJSONArray("imagesList").length();
        assertEquals(photos, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
        // The viewer's counter must start at photo 1 of the JSON's photo count.
        assertTrue(AppHost.idleUntil(() -> AppHost.screen(viewer).contains("[1/" + photos + "]"), 10000));
    }

    /** The contact form sends the message and shows the server's answer. */
    @Test
    public void contactShowsTheServersMessage() throws Exception {
        // The contact sub-button is found through its mail icon.
        subButton(R.drawable.ic_action_mail).performClick();
        MaterialDialog form = (MaterialDialog) ShadowDialog.getLatestDialog();
        View view = form.getCustomView();
        ((TextView) view.findViewById(R.id.interested_edittext)).setText("¿Sigue disponible?");
        ((TextView) view.findViewById(R.id.your_name_edittext)).setText("Eva");
        ((TextView) view.findViewById(R.id.your_mail_edittext)).setText("eva.contacto@example.com");
        ((CheckBox) view.findViewById(R.id.privacy_check)).setChecked(true);
        // The expected text joins the advert title and the agency name from the JSON into the
        // confirmation sentence.
        assertEquals("Tu mensaje sobre \"" + ad.getString("title") + "\" se ha enviado a "
                        + ad.getJSONObject("agencyBean").getString("name") + ". Se pondrá en contacto contigo lo antes posible.",
                AppHost.nextDialog(() -> form.getActionButton(DialogAction.POSITIVE).performClick()).getContentView().getText().toString());
    }

    /** The phone form shows the agency's numbers; an agent's phone icon shows that agent's number. */
    @Test
    public void phoneShowsTheNumbersFromTheServer() throws Exception {
        subButton(R.drawable.ic_action_phone).performClick();
        MaterialDialog form = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) form.getCustomView().findViewById(R.id.your_mail_edittext)).setText("eva.telefono@example.com");
        ((CheckBox) form.getCustomView().findViewById(R.id.privacy_check)).setChecked(true);
        MaterialDialog phone = AppHost.nextDialog(() -> form.getActionButton(DialogAction.POSITIVE).performClick());
        // The shown numbers must match this fixed text for the advert opened in openDetail.
        assertEquals("910000101/600000101", ((TextView) phone.getCustomView().findViewById(R.id.tv_phone)).getText().toString());

        ListView agents = (ListView) detail.getView().findViewById(R.id.listView_agents);
        // Agent 1 of the resources array is matched with row 1 of the list, so rows must follow
        // the JSON order.
        JSONObject agent = ad.getJSONArray("resources").getJSONObject(1);
        View row = agents.getChildAt(1);
        assertEquals(agent.getString("name"), ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.phone_image).performClick();
        MaterialDialog agentForm = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) agentForm.getCustomView().findViewById(R.id.privacy_check)).setChecked(true);
        // The agent's form is sent with only the privacy check set, while the agency form above
        // also had an email.
        phone = AppHost.nextDialog(() -> agentForm.getActionButton(DialogAction.POSITIVE).performClick());
        assertEquals(agent.getString("phone"), ((TextView) phone.getCustomView().findViewById(R.id.tv_phone)).getText().toString());

        // An answer without a phone for the other agent is an error, not the last number shown.
        agents.getChildAt(0).findViewById(R.id.phone_image).performClick();
        MaterialDialog otherForm = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) otherForm.getCustomView().findViewById(R.id.privacy_check)).setChecked(true);
        // This answer has a contact name but no phone field; the dialog must show the generic
        // error rather than the agent number shown before.
        AppHost.whileServerAnswers(exchange -> AppHost.reply(exchange, 200, "{\"contactName\":\"Lucía Martín\"}"), () -> {
            assertEquals(main.getString(R.string.error_generic), AppHost.nextDialog(
                    () -> otherForm.getActionButton(DialogAction.POSITIVE).performClick()).getContentView().getText().toString());
            return null;
        });
    }

    /** A development's property opens its own detail on top; back on the development, each feature icon shows once. */
    @Test
    public void developmentShowsItsIconsOnceAfterAPropertyOnTop() throws Exception {
        // Opens a development from another results list on top of the advert already shown.
        assertTrue(AppHost.tap(AppHost.results(main, "28005", "Alcalá de Henares").getView(), "Residencial Jardines del Henares"));
        DetailAdvertFragment development = AppHost.await(main, DetailAdvertFragment.class);
        int icons = icons(development);
        assertTrue(icons > 0);
        ListView properties = (ListView) development.getView().findViewById(R.id.listView_propertyTypes);
        // The first property row's clickable view is found by having a click listener, whatever
        // its id.
        AppHost.find(properties.getChildAt(0), View::hasOnClickListeners).performClick();
        // Waits for a different fragment to be shown and resumed, then after back for the
        // development to be shown and resumed with a view.
        assertTrue(AppHost.idleUntil(() -> AppHost.shown(main) != development && AppHost.shown(main).isResumed(), 15000));
        main.onBackPressed();
        assertTrue(AppHost.idleUntil(() -> AppHost.shown(main) == development && development.getView() != null && development.isResumed(), 15000));
        // The same count after returning means the icons were not added a second time.
        assertEquals(icons, icons(development));
    }

    /**
     * Counts only ImageView children of the three icon columns; any other views in those columns
     * are not counted.
     */
    private static int icons(DetailAdvertFragment detail) {
        int icons = 0;
        for (int column : new int[]{R.id.linear_item_icons_left, R.id.linear_item_icons_center, R.id.linear_item_icons_right}) {
            ViewGroup group = (ViewGroup) detail.getView().findViewById(column);
            for (int i = 0; i < group.getChildCount(); i++) {
                icons += group.getChildAt(i) instanceof ImageView ? 1 : 0;
            }
        }
        return icons;
    }

    /** The report-error link's dialog sends a reason and shows the server's answer. */
    @Test
    public void reportErrorShowsTheServersMessage() throws Exception {
        detail.getView().findViewById(R.id.report_error).performClick();
        MaterialDialog form = (MaterialDialog) ShadowDialog.getLatestDialog();
        RadioGroup reasons = (RadioGroup) form.getCustomView().findViewById(R.id.radioGroup);
        // Clicking the first reason selects it in the radio group before the observations are set.
        reasons.getChildAt(0).performClick();
        ((TextView) form.getCustomView().findViewById(R.id.observations_edittext)).setText("El precio no es correcto");
        assertEquals("Gracias por avisarnos. Revisaremos el anuncio lo antes posible.",
                AppHost.nextDialog(() -> form.getActionButton(DialogAction.POSITIVE).performClick()).getContentView().getText().toString());
    }

    /** The share item asks for storage access, then offers a chooser with the advert's text and photo. */
    @Test
    public void shareOffersTheAdvertsText() throws Exception {
        // Registers an activity for ACTION_CHOOSER so that starting the chooser resolves in
        // Robolectric's package manager.
        IntentFilter chooser = new IntentFilter(Intent.ACTION_CHOOSER);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(main.getComponentName(), chooser);
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.action_share));
        // Sharing first asks for storage access; the grant is given to the application and then
        // reported through onRequestPermissionsResult.
        shadowOf(main).clickMenuItem(R.id.action_share);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // Skips any other activity started earlier until the chooser intent turns up; null means
        // no chooser was started.
        Intent started;
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (started != null && !Intent.ACTION_CHOOSER.equals(started.getAction()));
        assertNotNull(started);
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The send intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        for (String part : new String[]{ad.getString("title"), ad.getString("price"), ad.getString("urlValnobex")}) {
            assertTrue(part + " not in " + text, text.contains(part));
        }
        // A stream extra means the photo is attached as well as the text.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Searches from the content root for an ImageView whose drawable was created from the given
     * resource and returns its parent, which the tests click as the sub-button.
     */
    private View subButton(int icon) {
        View found = AppHost.find(main.findViewById(android.R.id.content), v -> v instanceof ImageView
                && ((ImageView) v).getDrawable() != null && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == icon);
        assertNotNull(found);
        return (View) found.getParent();
    }
}
