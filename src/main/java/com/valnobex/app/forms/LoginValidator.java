package com.valnobex.app.forms;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.valnobex.app.R;
import com.valnobex.app.utils.Utilities;

/**
 * Validator for the login form. It checks the email, then the password, then the privacy box; only
 * the first failing field is marked and focused.
 */
public class LoginValidator {
    /**
     * Método que valida los campos de la ventana de inicio de sesión.
     * @param email Campo email introducido por el usuario.
     * @param password Campo password introducido por el usuario.
     * @param activity La actividad donde se está mostrando el formulario.
     * @return 1 si hay que marcar en rojo el campo, 0 si no.
     */
    public static int checkFields(MaterialEditText email, TextInputLayout password, CheckBox privacyCheck, Activity activity) {

        int res = 0;

        String aux = email.getText().toString();
        if(FormValidator.isEmailValid(aux) != 0){
            email.setError(activity.getResources().getString(R.string.txt_error_no_email_correct));
            email.requestFocus();
            res = 1;
        }else {
            // The password is only checked for being non-blank; no length rule applies here.
            if (FormValidator.isStringValido(password.getEditText().getText().toString()) != 0) {
                // Turns on the layout's error area so the message set below is shown.
                password.setErrorEnabled(true);
                password.setError(activity.getResources().getString(R.string.txt_error_no_password_correct));
                password.requestFocus();
                res = 1;
            } else{
                // The privacy box is required only when the "privacyCheck" setting reads as true.
                if(new Boolean(Utilities.getSettingsSharedPreferences("privacyCheck", activity)) &&
                        FormValidator.isCheckChecked(String.valueOf(privacyCheck.isChecked())) == 1){
                    privacyCheck.setError("");
                    privacyCheck.requestFocus();
                    res = 1;
                }
            }
        }

        return res;
    }
}
