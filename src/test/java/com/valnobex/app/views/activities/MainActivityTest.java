/*
 * Tests MainActivity's drawer sections and its token refresh on resume against the server that
 * pointAtServer sets before each test. Each dialog test opens a section with AppHost.openSection
 * and fills the MaterialDialog that AppHost.nextDialog returns. It then presses the positive
 * button and reads the next dialog, or asks the server directly through AppHost.api. The password
 * and unsubscribe tests each sign in with their own address, so one test's change of password or
 * removed account leaves the other alone. The token test stores tokenApp before the activity is
 * built, and again before a pause and resume.
 */
package com.valnobex.app.views.activities;

import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The drawer's account and contact sections, and the token refresh on resume. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.pointAtServer();
    }

    /**
     * Each field is a TextInputLayout, and the text goes into its inner EditText.
     */
    private static void type(MaterialDialog d, int layout, String text) {
        ((TextInputLayout) d.getCustomView().findViewById(layout)).getEditText().setText(text);
    }

    /** Change password from the drawer: the server's message shows and the server accepts the new password. */
    @Test
    public void changePassword() throws Exception {
        MainActivity main = AppHost.signedInMain("cambio.clave.a@example.com");
        MaterialDialog d = AppHost.nextDialog(() -> AppHost.openSection(main, main.getString(R.string.change_password)));
        type(d, R.id.input_layout_current_password, "Clave1");
        type(d, R.id.input_layout_new_password, "Clave2");
        type(d, R.id.input_layout_repeat_new_password, "Clave2");
        MaterialDialog done = AppHost.nextDialog(() -> d.getActionButton(DialogAction.POSITIVE).performClick());
        assertEquals("Tu contraseña se ha cambiado correctamente", done.getContentView().getText().toString());
        // A login with the new password returning the user's name shows that the server took the
        // change.
        assertEquals("Prueba", AppHost.api("/api/v1/app/login",
                "{\"email\":\"cambio.clave.a@example.com\",\"pwd\":\"Clave2\"}").getString("name"));

        // A change the server answers as an error keeps the stored current password.
        MaterialDialog again = AppHost.nextDialog(() -> AppHost.openSection(main, main.getString(R.string.change_password)));
        type(again, R.id.input_layout_current_password, "Clave2");
        type(again, R.id.input_layout_new_password, "Clave3");
        type(again, R.id.input_layout_repeat_new_password, "Clave3");
        // For as long as the block runs, the server answers with status 200 but a body typed as an
        // error. This checks that the app goes by the body, not by the status.
        AppHost.whileServerAnswers(exchange -> AppHost.reply(exchange, 200, "{\"msg\":\"No se ha podido cambiar\",\"type\":\"error\"}"), () -> {
            AppHost.nextDialog(() -> again.getActionButton(DialogAction.POSITIVE).performClick());
            return null;
        });
        // The first change stored "Clave2", and the error answer must not overwrite it with
        // "Clave3".
        assertEquals("Clave2", Utilities.getSettingsSharedPreferences("currentPassword", main));
    }

    /** Unsubscribe from the drawer: the server forgets the user and the app logs out. */
    @Test
    public void unsubscribe() throws Exception {
        MainActivity main = AppHost.signedInMain("baja.a@example.com");
        MaterialDialog d = AppHost.nextDialog(() -> AppHost.openSection(main, main.getString(R.string.unsubscribe)));
        // Picks the first option in the unsubscribe dialog before confirming.
        d.setSelectedIndex(0);
        MaterialDialog done = AppHost.nextDialog(() -> d.getActionButton(DialogAction.POSITIVE).performClick());
        // Pressing the positive button on the confirmation dialog leads to the logout.
        done.getActionButton(DialogAction.POSITIVE).performClick();
        // Gives queued work a chance to run before the logout is checked; the result is not
        // asserted.
        AppHost.idleUntil(() -> true, 100);
        assertNull(Utilities.getSettingsSharedPreferences("login", main));
        // The old password no longer logs in, which shows the server removed the account.
        assertTrue(AppHost.api("/api/v1/app/login", "{\"email\":\"baja.a@example.com\",\"pwd\":\"Clave1\"}").has("error"));
    }

    /** Contact us from the drawer sends the form and shows the server's answer. */
    @Test
    public void contactUs() throws Exception {
        MainActivity main = AppHost.startMain();
        MaterialDialog d = AppHost.nextDialog(() -> AppHost.openSection(main, main.getString(R.string.section_contact)));
        ((TextView) d.getCustomView().findViewById(R.id.email_edittext)).setText("lector.a@example.com");
        ((TextView) d.getCustomView().findViewById(R.id.name_edittext)).setText("Lector");
        ((TextView) d.getCustomView().findViewById(R.id.comments_edittext)).setText("Hola");
        ((CheckBox) d.getCustomView().findViewById(R.id.privacy_check)).setChecked(true);
        // All three fields are filled and the privacy box is ticked before sending.
        MaterialDialog done = AppHost.nextDialog(() -> d.getActionButton(DialogAction.POSITIVE).performClick());
        assertEquals("Gracias por escribirnos. Te responderemos lo antes posible.", done.getContentView().getText().toString());
    }

    /** On resume a valid stored token is kept and an expired one is replaced by a new one from the server. */
    @Test
    public void resumeRenewsOnlyAnExpiredToken() throws Exception {
        long now = System.currentTimeMillis();
        // The expiry is in epoch milliseconds, one hour after now.
        String valid = "{\"token\":\"vigente\",\"expiration\":" + (now + 3600000) + "}";
        // Stored before the activity is built, so that startup finds a token that is still valid.
        Utilities.putSettingsSharedPreferences("tokenApp", valid, org.robolectric.RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The condition is never true, so this waits the full 1000 ms for any refresh; the token
        // being unchanged afterwards shows none took place.
        AppHost.idleUntil(() -> false, 1000);
        assertEquals(valid, Utilities.getSettingsSharedPreferences("tokenApp", c.get()));

        // An expiry of 1 millisecond after the epoch is long past.
        Utilities.putSettingsSharedPreferences("tokenApp", "{\"token\":\"caducado\",\"expiration\":1}", c.get());
        c.pause().resume();
        // Waits until the stored token no longer holds the expired one.
        assertTrue(AppHost.idleUntil(() -> !Utilities.getSettingsSharedPreferences("tokenApp", c.get()).contains("caducado"), 10000));
        // The new token's expiry is later than the time taken at the start.
        assertTrue(new Gson().fromJson(Utilities.getSettingsSharedPreferences("tokenApp", c.get()), TokenApp.class).getExpiration() > now);
    }
}
