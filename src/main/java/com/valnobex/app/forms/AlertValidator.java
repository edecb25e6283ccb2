package com.valnobex.app.forms;

import android.app.Activity;
import android.widget.CheckBox;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.valnobex.app.R;
import com.valnobex.app.utils.Utilities;

/**
 * Validator for the alert form. The email is checked first, and the privacy box only once the
 * email passes.
 */
public class AlertValidator {

    /**
     * Método que valida los campos para crear una alerta.
     * @param email Campo email de la alerta.
     * @param activity La actividad donde se está mostrando el formulario.
     * @return 1 si hay que marcar en rojo el campo, 0 si no.
     */
    public static int checkFields(MaterialEditText email, CheckBox privacyCheck, Activity activity) {

        int res = 0;

        String aux = email.getText().toString();

        if(FormValidator.isEmailValid(aux) != 0){
            email.setError(activity.getResources().getString(R.string.txt_error_no_email_correct));
            email.requestFocus();
            res = 1;
        }else {
            // The box counts only when the "privacyCheck" setting reads as true; an unchecked box
            // then fails.
            if(new Boolean(Utilities.getSettingsSharedPreferences("privacyCheck", activity)) &&
                    FormValidator.isCheckChecked(String.valueOf(privacyCheck.isChecked())) == 1){
                privacyCheck.setError("");
                privacyCheck.requestFocus();
                res = 1;
            }
        }
        return res;
    }
}
