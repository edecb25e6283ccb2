/*
 * Runs every validator against real views inside a bare AppCompatActivity, with the privacyCheck
 * setting preset to "true" before each test. The field-rule test calls the static rules directly
 * on strings. The form tests go through firstFailingIsReported, which walks a list of steps. On
 * each step it clears every error, expects the validator to return 1 with an error on that step's
 * field alone, then mends that field. After the last step it expects 0. The helpers text and
 * password build the two kinds of input, and error and set read and write either kind the same
 * way.
 */
package com.valnobex.app.forms;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.valnobex.app.R;
import com.valnobex.app.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The field rules (0 valid, 1 not) and each form validator: only the first failing field is marked, in the form's order. */
@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {

    /**
     * Rebuilt for each test; it supplies the context for the views, the error strings and the
     * shared settings.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Utilities.putSettingsSharedPreferences("privacyCheck", "true", activity);
    }

    /**
     * Builds a MaterialEditText that already holds value; a validator reads its text and marks it
     * through setError.
     */
    private MaterialEditText text(String value) {
        MaterialEditText t = new MaterialEditText(activity);
        t.setText(value);
        return t;
    }

    /**
     * The EditText is added as a child first, since getEditText answers the EditText the layout
     * holds; the value and any error then go through the layout.
     */
    private TextInputLayout password(String value) {
        TextInputLayout l = new TextInputLayout(activity);
        l.addView(new EditText(activity));
        l.getEditText().setText(value);
        return l;
    }

    /**
     * Password layouts keep their error on the layout, other fields on the text view; null means
     * no error is set.
     */
    private static CharSequence error(View v) {
        return v instanceof TextInputLayout ? ((TextInputLayout) v).getError() : ((TextView) v).getError();
    }

    /**
     * Mends a field: a check box ignores value and is checked, a password layout gets value in its
     * EditText, and any other text view gets it directly.
     */
    private static void set(View v, String value) {
        if (v instanceof CheckBox) {
            ((CheckBox) v).setChecked(true);
        } else {
            (v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : (TextView) v).setText(value);
        }
    }

    /** steps: field, its expected error (string id, 0 = flag only) and the value that mends it, in the order they must fail. */
    private void firstFailingIsReported(Callable<Integer> check, Object... steps) throws Exception {
        // Steps come in threes (field, error id, mending value), so i advances by 3 and always
        // points at a field.
        for (int i = 0; i < steps.length; i += 3) {
            // Clears every error before each call, so the checks below see only what this one call
            // marked.
            for (int j = 0; j < steps.length; j += 3) {
                if (steps[j] instanceof TextInputLayout) {
                    ((TextInputLayout) steps[j]).setError(null);
                } else {
                    ((TextView) steps[j]).setError(null);
                }
            }
            assertEquals(1, (int) check.call());
            int msg = (Integer) steps[i + 1];
            // An id of 0 expects an empty, non-null error: String.valueOf of a null error would
            // give "null" and fail the check.
            assertEquals(msg == 0 ? "" : activity.getString(msg), String.valueOf(error((View) steps[i])));
            for (int j = 0; j < steps.length; j += 3) {
                // Compares by identity, so a field listed in two steps (repeat in register) is not
                // required to be clear while it is the one being tested.
                if (steps[j] != steps[i]) {
                    assertNull(error((View) steps[j]));
                }
            }
            set((View) steps[i], (String) steps[i + 2]);
        }
        // Once every step is mended the form must pass.
        assertEquals(0, (int) check.call());
    }

    @Test
    public void fieldRules() {
        // Surrounding spaces do not fail an email, a domain without a dot and an inner space do,
        // and a long top-level domain passes.
        assertEquals(0, FormValidator.isEmailValid(" ana.lopez@correo.es "));
        assertEquals(1, FormValidator.isEmailValid("ana.lopez@correo"));
        assertEquals(1, FormValidator.isEmailValid("ana lopez@correo.es"));
        assertEquals(0, FormValidator.isEmailValid("ana@correo.museum"));
        // Eight digits plus a letter, and X plus seven digits plus a letter, both pass; the same X
        // form without its final letter fails.
        assertEquals(0, FormValidator.esNIF("12345678Z"));
        assertEquals(0, FormValidator.esNIF("X1234567L"));
        assertEquals(1, FormValidator.esNIF("X1234567"));
        // Only blank or null strings fail; text with spaces around it passes.
        assertEquals(0, FormValidator.isStringValido(" a "));
        assertEquals(1, FormValidator.isStringValido("   "));
        assertEquals(1, FormValidator.isStringValido(null));
        // The box state is given to the rule as the text "true" or "false".
        assertEquals(0, FormValidator.isCheckChecked("true"));
        assertEquals(1, FormValidator.isCheckChecked("false"));
        // Confirmation is an exact comparison: one trailing space makes the passwords differ.
        assertTrue(FormValidator.esPasswordConfirm("clave1", "clave1"));
        assertFalse(FormValidator.esPasswordConfirm("clave1", "clave1 "));
    }

    @Test
    public void login() throws Exception {
        // Email fails first, then the blank password, then the unchecked box with an empty error;
        // set checks the box, so its null mending value is never read.
        MaterialEditText email = text("ana@correo");
        TextInputLayout pwd = password(" ");
        CheckBox privacy = new CheckBox(activity);
        firstFailingIsReported(() -> LoginValidator.checkFields(email, pwd, privacy, activity),
                email, R.string.txt_error_no_email_correct, "ana@correo.es",
                pwd, R.string.txt_error_no_password_correct, "x",
                privacy, 0, null);
        // With the box unchecked and the privacyCheck setting cleared, the filled form passes, so
        // that setting takes part in the privacy check.
        privacy.setChecked(false);
        Utilities.putSettingsSharedPreferences("privacyCheck", null, activity);
        assertEquals(0, LoginValidator.checkFields(email, pwd, privacy, activity));
    }

    @Test
    public void register() throws Exception {
        // Every field starts invalid; repeat fails twice, first with the general password error
        // while empty, then with the mismatch error while it holds Clave2 against Clave1.
        MaterialEditText email = text("");
        TextInputLayout pwd = password("");
        TextInputLayout repeat = password("");
        MaterialEditText name = text(" ");
        firstFailingIsReported(() -> RegisterValidator.checkFieldsPrivateAccount(email, pwd, repeat, name, true, activity),
                email, R.string.txt_error_no_email_correct, "ana@correo.es",
                pwd, R.string.txt_error_no_password_correct, "Clave1",
                repeat, R.string.txt_error_no_password_correct, "Clave2",
                repeat, R.string.txt_error_no_repeat_password_correct, "Clave1",
                name, R.string.txt_error_no_name_correct, "Ana");
        // With every field now valid, passing false as the boolean argument is enough to make the
        // form fail.
        assertEquals(1, RegisterValidator.checkFieldsPrivateAccount(email, pwd, repeat, name, false, activity));
    }

    @Test
    public void changePassword() throws Exception {
        // The empty repeat field first gets the general password error; "clave1" against "Clave1"
        // then gets the mismatch error, so the comparison is case-sensitive.
        TextInputLayout pwd = password("");
        TextInputLayout repeat = password("");
        firstFailingIsReported(() -> PasswordValidator.checkFields(pwd, repeat, activity),
                pwd, R.string.txt_error_no_password_correct, "Clave1",
                repeat, R.string.txt_error_no_password_correct, "clave1",
                repeat, R.string.txt_error_no_repeat_password_correct, "Clave1");
    }

    @Test
    public void contactForms() throws Exception {
        // The order checked is email, name, comments, privacy; comments made of a single space
        // count as missing.
        MaterialEditText email = text("ana");
        MaterialEditText name = text("");
        MaterialEditText comments = text(" ");
        CheckBox privacy = new CheckBox(activity);
        firstFailingIsReported(() -> ContactValidator.checkFields(email, name, comments, privacy, activity),
                email, R.string.txt_error_no_email_correct, "ana@correo.es",
                name, R.string.txt_error_no_name_correct, "Ana",
                comments, R.string.txt_error_no_comments_correct, "Hola",
                privacy, 0, null);

        // The advert contact form checks the message first, then name, then email, unlike the
        // general contact form, which checks email first.
        MaterialEditText msg = text("");
        MaterialEditText adName = text("");
        MaterialEditText adEmail = text("");
        CheckBox adPrivacy = new CheckBox(activity);
        firstFailingIsReported(() -> AdContactValidator.checkFieldsAdContact(msg, adName, adEmail, adPrivacy, activity),
                msg, R.string.txt_error_no_interested_correct, "Me interesa",
                adName, R.string.txt_error_no_name_correct, "Ana",
                adEmail, R.string.txt_error_no_email_correct, "ana@correo.es",
                adPrivacy, 0, null);

        // The phone and alert forms each check only an email and then the privacy box.
        MaterialEditText phoneEmail = text("");
        CheckBox phonePrivacy = new CheckBox(activity);
        firstFailingIsReported(() -> AdContactValidator.checkFieldsAdPhone(phoneEmail, phonePrivacy, activity),
                phoneEmail, R.string.txt_error_no_email_correct, "ana@correo.es",
                phonePrivacy, 0, null);

        MaterialEditText alertEmail = text("");
        CheckBox alertPrivacy = new CheckBox(activity);
        firstFailingIsReported(() -> AlertValidator.checkFields(alertEmail, alertPrivacy, activity),
                alertEmail, R.string.txt_error_no_email_correct, "ana@correo.es",
                alertPrivacy, 0, null);
    }
}
