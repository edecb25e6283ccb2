package com.valnobex.app.views.fragments;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.activities.MainActivity;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing in, recovering the password and logging out from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static final String ANA = "ana.garcia@example.com";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.pointAtServer();
        main = AppHost.startMain();
    }

    private void assertUserSections(int visibility) {
        for (MaterialSection s : main.getSectionList()) {
            if (s.getTitle().equals(main.getString(R.string.logout)) || s.getTitle().equals(main.getString(R.string.change_password))
                    || s.getTitle().equals(main.getString(R.string.unsubscribe))) {
                assertEquals(s.getTitle(), visibility, s.getView().getVisibility());
            }
        }
    }

    /** A wrong password shows the server's text; the right one logs in, shows the user's sections and name. */
    @Test
    public void signInWrongThenRightPassword() throws Exception {
        MaterialDialog error = AppHost.signIn(main, ANA, "Mala1");
        assertEquals("El email o la contraseña no son correctos", error.getContentView().getText().toString());
        assertNull(Utilities.getSettingsSharedPreferences("login", main));
        error.dismiss();

        MaterialDialog welcome = AppHost.signIn(main, ANA, "Valnobex1");
        assertTrue(welcome.getTitleView().getText().toString().endsWith("Ana García"));
        assertTrue(Utilities.getSettingsSharedPreferences("login", main).contains(ANA));
        assertUserSections(View.VISIBLE);
        main.findViewById(MaterialNavigationDrawer.DRAWER_ID).setVisibility(View.VISIBLE);
        assertTrue(AppHost.screen(main).contains("[Ana García] [" + ANA + "]"));
    }

    /** Recover from the sign-in dialog d with that email; answers the dialog that follows (confirmation or error). */
    private MaterialDialog recover(MaterialDialog d, String email) throws Exception {
        MaterialDialog recover = AppHost.nextDialog(() -> d.getActionButton(DialogAction.NEUTRAL).performClick());
        ((TextView) recover.getCustomView().findViewById(R.id.email_edittext)).setText(email);
        ((CheckBox) recover.getCustomView().findViewById(R.id.privacy_check)).setChecked(true);
        return AppHost.nextDialog(() -> recover.getActionButton(DialogAction.POSITIVE).performClick());
    }

    /** Taps the confirmation's sign-in link; answers the sign-in dialog it opens. */
    private MaterialDialog signInLink(MaterialDialog confirm) throws Exception {
        TextView link = (TextView) confirm.findViewById(R.id.restore_psw_subtitle2);
        Spanned text = (Spanned) link.getText();
        return AppHost.nextDialog(() -> text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link));
    }

    /**
     * Recover password ends in the confirmation naming the email. Its sign-in link works as the home screen's: recover
     * from it with an unknown email shows the server's text, and signing in from it logs in and shows the user's sections.
     */
    @Test
    public void recoverPasswordThenSignInFromConfirmation() throws Exception {
        // Backing out of recover, by its cancel button or by back, leaves the sign-in row usable.
        for (boolean back : new boolean[]{false, true}) {
            MaterialDialog signIn = AppHost.nextDialog(() -> main.findViewById(R.id.relative_sign_in).performClick());
            MaterialDialog recover = AppHost.nextDialog(() -> signIn.getActionButton(DialogAction.NEUTRAL).performClick());
            if (back) {
                recover.cancel();
            } else {
                recover.getActionButton(DialogAction.NEGATIVE).performClick();
            }
            AppHost.idleUntil(() -> true, 50);
            assertTrue(back + "", main.findViewById(R.id.relative_sign_in).isEnabled());
        }

        MaterialDialog confirm = recover(AppHost.nextDialog(() -> main.findViewById(R.id.relative_sign_in).performClick()), ANA);
        assertTrue(((TextView) confirm.findViewById(R.id.restore_psw_subtitle)).getText().toString().contains(ANA));
        MaterialDialog error = recover(signInLink(confirm), "nadie@example.com");
        assertEquals("No hay ninguna cuenta registrada con el email nadie@example.com", error.getContentView().getText().toString());
        error.dismiss();

        confirm = recover(AppHost.nextDialog(() -> main.findViewById(R.id.relative_sign_in).performClick()), ANA);
        MaterialDialog welcome = AppHost.signIn(signInLink(confirm), ANA, "Valnobex1");
        assertTrue(welcome.getTitleView().getText().toString().endsWith("Ana García"));
        assertUserSections(View.VISIBLE);
    }

    /** Logging out from home clears the login, hides the user's sections and shows the sign-in row again. */
    @Test
    public void logoutFromHome() throws Exception {
        AppHost.signIn(main, ANA, "Valnobex1").dismiss();
        MaterialDialog logout = AppHost.nextDialog(() -> main.findViewById(R.id.relative_logout).performClick());
        logout.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idleUntil(() -> true, 100);
        assertNull(Utilities.getSettingsSharedPreferences("login", main));
        assertUserSections(View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.relative_sign_in).getVisibility());
    }
}
