package com.valnobex.app.forms;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;

import com.valnobex.app.R;

/**
 * Validator for changing the password. Both fields must be non-blank, and only then are they
 * compared.
 */
public class PasswordValidator {

    /**
     * Método que valida los campos para cambiar el password.
     * @param newPassword Campo del nuevo password.
     * @param repeatNewPassword Campo repetir del nuevo password.
     * @param activity La actividad donde se está mostrando el formulario.
     * @return 1 si hay que marcar en rojo el campo, 0 si no.
     */
    public static int checkFields(TextInputLayout newPassword, TextInputLayout repeatNewPassword, Activity activity) {

        int res = 0;

        String aux = newPassword.getEditText().getText().toString();
        if(FormValidator.isStringValido(aux) != 0){
            newPassword.setError(activity.getResources().getString(R.string.txt_error_no_password_correct));
            newPassword.requestFocus();
            res = 1;
        }else{
            if(FormValidator.isStringValido(repeatNewPassword.getEditText().getText().toString()) != 0){
                repeatNewPassword.setError(activity.getResources().getString(R.string.txt_error_no_password_correct));
                repeatNewPassword.requestFocus();
                res = 1;
            }else{
                // The comparison is untrimmed and case-sensitive, so "abc " and "abc" differ even
                // though both pass the blank checks.
                if(!newPassword.getEditText().getText().toString().equals(repeatNewPassword.getEditText().getText().toString())){
                    // The mismatch is reported on the repeat field, not on the new password.
                    repeatNewPassword.setError(activity.getResources().getString(R.string.txt_error_no_repeat_password_correct));
                    repeatNewPassword.requestFocus();
                    res = 1;
                }
            }
        }
        return res;
    }
}
