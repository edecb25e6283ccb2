package com.valnobex.app.forms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The field rules every form validator rests on: 0 is valid, 1 is not.
 */
@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {

    @Test
    public void emailNeedsUserDomainAndShortSuffix() {
        assertEquals(0, FormValidator.isEmailValid(" ana.lopez@correo.es "));
        assertEquals(1, FormValidator.isEmailValid("ana.lopez@correo"));
        assertEquals(1, FormValidator.isEmailValid("ana lopez@correo.es"));
        assertEquals(1, FormValidator.isEmailValid("ana@correo.museum"));
    }

    @Test
    public void blankTextIsNotValid() {
        assertEquals(0, FormValidator.isStringValido(" a "));
        assertEquals(1, FormValidator.isStringValido("   "));
        assertEquals(1, FormValidator.isStringValido(null));
    }

    @Test
    public void checkBoxAndPasswordConfirmation() {
        assertEquals(0, FormValidator.isCheckChecked("true"));
        assertEquals(1, FormValidator.isCheckChecked("false"));
        assertTrue(FormValidator.esPasswordConfirm("clave1", "clave1"));
        assertFalse(FormValidator.esPasswordConfirm("clave1", "clave1 "));
    }
}
