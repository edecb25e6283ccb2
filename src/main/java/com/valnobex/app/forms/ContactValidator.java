package com.valnobex.app.forms;

import android.app.Activity;
import android.widget.CheckBox;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.valnobex.app.R;
import com.valnobex.app.utils.Utilities;

/**
 * Validator for the general contact form. Checks run email, then name, then comments, then the
 * privacy box. The first failure stops the chain and is the only field marked.
 */
public class ContactValidator {

    /**
     * Método que valida los campos para contactar con nosotros formulario tradicional.
     * @param name Campo nombre.
     * @param email Campo email.
     * @param comments Campo comentarios.
     * @param activity La actividad donde se está mostrando el formulario.
     * @return 1 si hay que marcar en rojo el campo, 0 si no.
     */
    public static int checkFields(MaterialEditText email, MaterialEditText name, MaterialEditText comments,
                                  CheckBox privacyCheck, Activity activity) {

        int res = 0;

        String aux = email.getText().toString();
        if(FormValidator.isEmailValid(aux) != 0){
            email.setError(activity.getResources().getString(R.string.txt_error_no_email_correct));
            email.requestFocus();
            res = 1;
        }else {
            if(FormValidator.isStringValido(name.getText().toString()) != 0){
                name.setError(activity.getResources().getString(R.string.txt_error_no_name_correct));
                name.requestFocus();
                res = 1;
            }else {
                // Comments only need one non-blank character; whitespace alone is rejected like an
                // empty field.
                if(FormValidator.isStringValido(comments.getText().toString()) != 0){
                    comments.setError(activity.getResources().getString(R.string.txt_error_no_comments_correct));
                    comments.requestFocus();
                    res = 1;
                }else {
                    // The privacy box is required only when the "privacyCheck" setting reads as
                    // true.
                    if(new Boolean(Utilities.getSettingsSharedPreferences("privacyCheck", activity)) &&
                            FormValidator.isCheckChecked(String.valueOf(privacyCheck.isChecked())) == 1){
                        privacyCheck.setError("");
                        privacyCheck.requestFocus();
                        res = 1;
                    }
                }
            }
        }

        return res;
    }
}
