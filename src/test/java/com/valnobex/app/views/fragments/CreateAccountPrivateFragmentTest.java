package com.valnobex.app.views.fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.models.Location;
import com.valnobex.app.utils.ClearableDelayAutoCompleteTextView;
import com.valnobex.app.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowListPopupWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Creating an account from the sign-in dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreateAccountPrivateFragmentTest.RealFilter.class)
public class CreateAccountPrivateFragmentTest {

    /** Lets Filter run its own worker thread as on a device (Robolectric's shadow filters on the main thread, where the adapter's wait for the server would block). */
    @Implements(Filter.class)
    public static class RealFilter {
    }

    /** Register with a town picked from the location suggestions: the server's message shows and the user can log in. */
    @Test
    public void registerWithTownCreatesTheUser() throws Exception {
        AppHost.pointAtServer();
        MainActivity main = AppHost.startMain();
        MaterialDialog signIn = AppHost.nextDialog(() -> main.findViewById(R.id.relative_sign_in).performClick());
        signIn.getActionButton(DialogAction.NEGATIVE).performClick();
        AppHost.idleUntil(() -> true, 100);
        CreateAccountPrivateFragment form = (CreateAccountPrivateFragment) main.getChildFragmentStack().get(1);
        View v = form.getView();
        ((TextView) v.findViewById(R.id.editText_email)).setText("nueva.cuenta.a@example.com");
        ((TextInputLayout) v.findViewById(R.id.input_layout_password)).getEditText().setText("Clave1");
        ((TextInputLayout) v.findViewById(R.id.input_layout_repeat_password)).getEditText().setText("Clave1");
        ((TextView) v.findViewById(R.id.editText_name)).setText("Nueva");
        ((CheckBox) v.findViewById(R.id.check_terms)).setChecked(true);
        ClearableDelayAutoCompleteTextView town = (ClearableDelayAutoCompleteTextView) v.findViewById(R.id.editText_location);
        town.requestFocus();
        pick(town);

        // A picked town whose text is then edited is no longer a pick: nothing is sent.
        town.setText("Madrid centro");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_check));
        AppHost.idleUntil(() -> false, 500);
        assertTrue(AppHost.api("/api/v1/app/login", "{\"email\":\"nueva.cuenta.a@example.com\",\"pwd\":\"Clave1\"}").has("error"));
        pick(town);

        MaterialDialog done = AppHost.nextDialog(() -> form.onOptionsItemSelected(new RoboMenuItem(R.id.action_check)));
        assertEquals("Tu cuenta se ha creado correctamente. Ya puedes iniciar sesión con tu email y tu contraseña.",
                done.getContentView().getText().toString());
        assertEquals("Nueva", AppHost.api("/api/v1/app/login", "{\"email\":\"nueva.cuenta.a@example.com\",\"pwd\":\"Clave1\"}").getString("name"));
    }

    /** Types "Madrid" in the town field and picks Madrid from the suggestions. */
    private static void pick(ClearableDelayAutoCompleteTextView town) throws Exception {
        town.setText("Madrid");
        assertTrue(AppHost.idleUntil(() -> town.getAdapter().getCount() > 0, 10000));
        town.showDropDown();
        AppHost.idleUntil(() -> true, 100);
        for (int i = 0; i < town.getAdapter().getCount(); i++) {
            if (((Location) town.getAdapter().getItem(i)).getValue().equals("28079")) {
                ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(i);
            }
        }
    }
}
