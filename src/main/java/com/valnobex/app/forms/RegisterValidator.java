/*
 * Validates the private-account registration form in a fixed order: email, password, repeated
 * password, whether the two passwords match, name, and finally the autocomplete flag. The checks
 * are nested, so only the first failing field gets its error message and focus, and later fields
 * are not examined. Each field test comes from FormValidator, which returns 0 on success. The
 * method returns 1 when any check fails and 0 otherwise.
 */
package com.valnobex.app.forms;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.valnobex.app.R;

public class RegisterValidator {

    /**
     * Método que valida los campos de registrarse como particular.
     * @param email Campo email.
     * @param password Campo password.
     * @param name Campo nombre.
     * @param activity La actividad donde se está mostrando el formulario.
     * @return 1 si hay que marcar en rojo el campo, 0 si no.
     */
    public static int checkFieldsPrivateAccount(MaterialEditText email, TextInputLayout password, TextInputLayout repeat_password,
                                                MaterialEditText name, boolean autocomplete, Activity activity) {

        int res = 0;

        String aux = email.getText().toString();
        if(FormValidator.isEmailValid(aux) != 0){
            email.setError(activity.getResources().getString(R.string.txt_error_no_email_correct));
            email.requestFocus();
            res = 1;
        }else {
            // A password made only of spaces counts as empty, because isStringValido trims before
            // checking the length.
            if (FormValidator.isStringValido(password.getEditText().getText().toString()) != 0) {
                password.setError(activity.getResources().getString(R.string.txt_error_no_password_correct));
                password.requestFocus();
                res = 1;
            }else {
                if (FormValidator.isStringValido(repeat_password.getEditText().getText().toString()) != 0) {
                    repeat_password.setError(activity.getResources().getString(R.string.txt_error_no_password_correct));
                    repeat_password.requestFocus();
                    res = 1;
                }else{
                    // The comparison is untrimmed, so "abc" and "abc " differ even though both
                    // passed the blank check.
                    if(!password.getEditText().getText().toString().equals(repeat_password.getEditText().getText().toString())){
                        repeat_password.setError(activity.getResources().getString(R.string.txt_error_no_repeat_password_correct));
                        repeat_password.requestFocus();
                        res = 1;
                    }else{
                        if(FormValidator.isStringValido(name.getText().toString()) != 0){
                            name.setError(activity.getResources().getString(R.string.txt_error_no_name_correct));
                            name.requestFocus();
                            res = 1;
                        }else{
                            // When every field passes but autocomplete is false, the result is 1
                            // with no error shown on any field.
                            if(!autocomplete){
                                res = 1;
                            }
                        }
                    }
                }
            }
        }

        return res;
    }
}
