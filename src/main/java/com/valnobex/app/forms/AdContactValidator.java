package com.valnobex.app.forms;

import android.app.Activity;
import android.widget.CheckBox;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.valnobex.app.R;
import com.valnobex.app.utils.Utilities;

/**
 * Validators for the two ad contact forms. Fields are checked in a fixed order, and only the first
 * failing one gets an error and focus. A later bad field shows up only after the earlier ones
 * pass.
 */
public class AdContactValidator {

    /**
     * Método que valida los campos para contactar con un anuncio formulario tradicional.
     * @param msg Campo mensaje.
     * @param name Campo nombre.
     * @param email Campo email.
     * @param activity La actividad donde se está mostrando el formulario.
     * @return 1 si hay que marcar en rojo el campo, 0 si no.
     */
    public static int checkFieldsAdContact(MaterialEditText msg, MaterialEditText name, MaterialEditText email,
                                           CheckBox privacyCheck, Activity activity) {

        int res = 0;

        String aux = msg.getText().toString();
        if(FormValidator.isStringValido(aux) != 0){
            msg.setError(activity.getResources().getString(R.string.txt_error_no_interested_correct));
            msg.requestFocus();
            res = 1;
        }else{
            if(FormValidator.isStringValido(name.getText().toString()) != 0){
                name.setError(activity.getResources().getString(R.string.txt_error_no_name_correct));
                name.requestFocus();
                res = 1;
            }else{
                if(FormValidator.isEmailValid(email.getText().toString()) != 0){
                    email.setError(activity.getResources().getString(R.string.txt_error_no_email_correct));
                    email.requestFocus();
                    res = 1;
                }else{
                    // The privacy box is only required when the "privacyCheck" setting reads as
                    // true. isCheckChecked returns 1 when the box is unchecked, which fails the
                    // form.
                    if(new Boolean(Utilities.getSettingsSharedPreferences("privacyCheck", activity)) &&
                            FormValidator.isCheckChecked(String.valueOf(privacyCheck.isChecked())) == 1){
                        // The empty message flags the box without any error text.
                        privacyCheck.setError("");
                        privacyCheck.requestFocus();
                        res = 1;
                    }
                }
            }
        }

        return res;
    }

    /**
     * Método que valida los campos para contactar con un anuncio formulario teléfono.
     * @param email Campo email.
     * @param activity La actividad donde se está mostrando el formulario.
     * @return 1 si hay que marcar en rojo el campo, 0 si no.
     */
    public static int checkFieldsAdPhone(MaterialEditText email, CheckBox privacyCheck, Activity activity) {

        int res = 0;

        String aux = email.getText().toString();

        if(FormValidator.isEmailValid(aux) != 0){
            email.setError(activity.getResources().getString(R.string.txt_error_no_email_correct));
            email.requestFocus();
            res = 1;
        }else{
            // Same privacy rule as the traditional form: the box is required only when the
            // "privacyCheck" setting reads as true.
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
