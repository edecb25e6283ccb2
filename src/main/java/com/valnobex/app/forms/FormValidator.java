package com.valnobex.app.forms;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 0 (EXITO) means valid and 1 (ERROR) invalid, so callers test "!= 0".
 */
public class FormValidator {

    /*Indicadores*/
    private static final int EXITO = 0;
    private static final int ERROR = 1;

    public static int isStringValido(String cadena){
        // null, "" and "   " give ERROR; " a " gives EXITO.
        return (cadena != null && cadena.trim().length() > 0) ? EXITO : ERROR;
    }

    public static int isStringVacio(String cadena){
        return (cadena != null && cadena.trim().length() == 0) ? EXITO : ERROR;
    }

    public static int eslongitudValida(String cadena, int minlongitud){
        return (cadena != null && cadena.trim().length() >= minlongitud) ? EXITO : ERROR;
    }

    public static int isEmailValid(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email.trim();
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches() ? EXITO : ERROR;
    }

    /**
     * Método que comprueba si una url es válida
     * @param url La url a comprobar
     * @return 0 si es correcta, 1 si no.
     */
    public static int isUrlValid(String url) {
        return Patterns.WEB_URL.matcher(url).matches() ? EXITO : ERROR;
    }

    /**
     * Método que comprueba si el nif es válido
     * @param cadena El nif a comprobar
     * @return 0 si es correcto, 1 si no.
     */
    public static int esNIF(String cadena){
        String regexStr = "[0-9]{1,8}[A-Z]";
        String regexStr2 = "[XYZ][0-9]{1,8}[A-Z]";
        // Upper case only and no trimming: "12345678Z" and "X1234567L" pass, "12345678z" and "X1234567" fail.
        return (!cadena.matches(regexStr) && !cadena.matches(regexStr2)) ? ERROR : EXITO;
    }

    /**
     * Método que comprueba si el password y su confirmación coinciden
     * @return true si coinciden, false si no.
     */
    public static boolean esPasswordConfirm(String password, String confirm_password) {
        return password.equals(confirm_password);
    }

    /**
     * Method that checks if a checkbox is checked
     * @return 1 if checkbox is not checked, 0 if it is checked.
     */
    public static int isCheckChecked(String cadena) {
        // Only "true" in any case gives EXITO; "false", null or anything else gives ERROR.
        Boolean result = new Boolean(cadena);
        return result ? EXITO : ERROR;
    }
}
