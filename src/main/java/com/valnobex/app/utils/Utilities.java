package com.valnobex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.models.TypeResultData;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Clase centralizada de todas las funciones globales correspondientes al manejo de los filtros,
 * etc.
 * <p/>
 */
public class Utilities {

    //---------------------------
    // Funciones SharedPreferences
    //---------------------------

    //Recupera el valor del parametro que le pasamos
    public static String getSettingsSharedPreferences(String param, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when the key has never been stored.
        return settings.getString(param, null);
    }

    //Introduce el valor del parametro que le pasamos
    public static void putSettingsSharedPreferences(String param, String value, Context context) {
        // A null key is ignored. apply updates memory at once and writes to disk asynchronously.
        if (param != null) {
            final SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = appSharedPrefs.edit();
            editor.putString(param, value);
            editor.apply();
        }
    }

    /**
     * Método para recuperar el valor mínimo o máximo en un filtro de tipo rangeSlider
     *
     * @param rangeId String con el identificador del rango
     * @param extremo String con el tipo de rango Mínimo o Máximo
     * @return String con el resultado del rango
     */
    public static String loadValueRangeSliderInFilter(String rangeId, ArrayList<FilterData> filterDataArrayList, String extremo) {
        // Titles are compared ignoring case and the first match wins. Any extremo other than "min"
        // returns the maximum; no match returns an empty string.
        for (FilterData filter : filterDataArrayList) {
            if (filter.getTitle().equalsIgnoreCase(rangeId)) {
                if (extremo.equalsIgnoreCase("min")) {
                    return filter.getRange().getRangoMinimo();
                } else {
                    return filter.getRange().getRangoMaximo();
                }
            }
        }
        return "";
    }

    /**
     * Método para recuperar el valor mínimo en un filtro de tipo botonera
     *
     * @param rangeId String con el identificador del rango
     * @return String con el resultado del rango
     */
    public static String loadValueRangeBotoneraInFilter(String rangeId, ArrayList<FilterData> filterDataArrayList) {
        for (FilterData filter : filterDataArrayList) {
            if (filter.getTitle().equalsIgnoreCase(rangeId)) {
                return filter.getRange().getRangoMinimo();
            }
        }
        // Default when no filter has this title.
        return "1";
    }

    /**
     * Determina si el dispositivo es una tablet
     *
     * @param context
     * @return boolean
     */
    public static boolean isTablet(Context context) {
        // True for large and xlarge screen layouts; a null context gives false.
        return (context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    //---------------------------
    // Funciones para recuperar valores de los Filtros
    //---------------------------

    /**
     * Método para recuperar el valor de una lista por defecto por defecto que cargar
     *
     * @param itemsFilter: String con el valor de los ítems del filtro para buscar
     * @param rangeId      String con el identificador del rango
     * @return String con el resultado del valor del nombre traducido
     */
    public static String loadNameListBotoneraInFilter(String itemsFilter, String rangeId, ArrayList<FilterData> filterDataArrayList) {
        // With a null itemsFilter the first item's name is returned. A matching filter whose list
        // is empty or holds no matching value falls through, ending in an empty string.
        for (FilterData filter : filterDataArrayList) {
            if (filter.getTitle().equalsIgnoreCase(rangeId)) {
                for (TypeResultData typeResultData : filter.getList()) {
                    if (itemsFilter == null) {
                        return typeResultData.getNombreTraducido();
                    } else {
                        if (itemsFilter.equalsIgnoreCase(typeResultData.getValorParaFiltro())) {
                            return typeResultData.getNombreTraducido();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Método para recuperar el valor de una lista por defecto por defecto que cargar
     *
     * @param itemsFilter: String con el valor de los ítems del filtro para buscar
     * @param rangeId      String con el identificador del rango
     * @return int con la posición de la lista cargada
     */
    public static int loadPosCheckedListBotoneraInFilter(String itemsFilter, String rangeId, ArrayList<FilterData> filterDataArrayList) {
        // Index within the matching filter's list. Null input and no match both return 0, so
        // neither can be told apart from the first item.
        int posCheckedItem = 0;
        for (FilterData filter : filterDataArrayList) {
            if (filter.getTitle().equalsIgnoreCase(rangeId)) {
                for (TypeResultData typeResultData : filter.getList()) {
                    if (itemsFilter == null) {
                        return 0;
                    } else {
                        if (itemsFilter.equalsIgnoreCase(typeResultData.getValorParaFiltro())) {
                            return posCheckedItem;
                        }
                    }
                    posCheckedItem++;
                }
            }
        }
        return 0;
    }

    /**
     * Método para asignar el valor de una lista en un filtro
     *
     * @param filterId   String con el identificador del filtro al que se hace referencia
     * @param valueList: String con el valor del ítem del filtro
     */
    public static void setValueListInFilter(String filterId, String valueList, ArrayList<FilterData> filterDataArrayList) {
        // Only the first filter with this title is changed.
        for (FilterData filter : filterDataArrayList) {
            if (filter.getTitle().equalsIgnoreCase(filterId)) {
                filter.setValue(valueList);
                break;
            }
        }
    }


    /**
     * Método para asignar el valor de una lista botonera en un filtro
     *
     * @param filterId:  String con el identificador del filtro al que se hace referencia
     * @param valueList: String con el valor del ítem del filtro
     */

    public static void setValueListBotoneraInFilter(String filterId, String valueList, ArrayList<FilterData> filterDataArrayList) {
        for (FilterData filter : filterDataArrayList) {
            if (filter.getTitle().equalsIgnoreCase(filterId)) {
                if (valueList == null) {
                    // A null value selects the first item's value, so the list must not be empty.
                    filter.setValue(filter.getList().get(0).getValorParaFiltro());
                } else {
                    filter.setValue(valueList);
                }
                break;
            }
        }
    }

    /**
     * For "filtersInitials" every item gives its HTML-unescaped name. For "filtersExtended" items
     * whose value holds "!" give their parent element instead, so "A!x" and "A!y" collapse to one
     * entry. Duplicates are dropped, keeping first-seen order.
     */
    public static CharSequence[] loadNameItemsFilter(ArrayList<TypeResultData> filter, String tipo_filter) {
        List<String> listItems = new ArrayList<String>();
        String nameItem = null;
        String valueItem;

        // se recupera la lista de String para cargar en la lista de los check
        for (TypeResultData typeResultData : filter) {
            valueItem = typeResultData.getValorParaFiltro();
            if (tipo_filter.equals("filtersInitials") ||
                    (tipo_filter.equals("filtersExtended") && !valueItem.contains("!"))) {
                // acondicionamos los nombres de los filtros initials
                nameItem = StringEscapeUtils.unescapeHtml(typeResultData.getNombreTraducido());
            } else if (tipo_filter.equals("filtersExtended") && valueItem.contains("!")) {
                // recuperamos solo los primeros valores de un sólo nivel de anidamiento
                nameItem = typeResultData.getElementoPadre();
            }
            if (!listItems.contains(nameItem)) listItems.add(nameItem);
        }
        CharSequence[] listNameItemsFilter = listItems.toArray(new CharSequence[listItems.size()]);
        return listNameItemsFilter;
    }

    /**
     * Builds the values that go with loadNameItemsFilter: "A!x" becomes "A". Both walk the same
     * list and drop duplicates, so their indexes correspond only while each name maps to one value
     * and each prefix to one parent name.
     */
    public static CharSequence[] loadValueItemsFilter(ArrayList<TypeResultData> filter, String tipo_filter) {
        List<String> listItems = new ArrayList<String>();
        String nameItem = null;
        String valueItem;

        // se recupera la lista de String para cargar en la lista de los check
        for (TypeResultData typeResultData : filter) {
            valueItem = typeResultData.getValorParaFiltro();
            if (tipo_filter.equals("filtersInitials") ||
                    (tipo_filter.equals("filtersExtended") && !valueItem.contains("!"))) {
                nameItem = typeResultData.getValorParaFiltro();
            } else if (tipo_filter.equals("filtersExtended") && valueItem.contains("!")) {
                String[] valuesSplit = valueItem.split("!");
                nameItem = valuesSplit[0];
            }
            if (!listItems.contains(nameItem)) listItems.add(nameItem);
        }

        CharSequence[] listValueItemsFilter = listItems.toArray(new CharSequence[listItems.size()]);
        return listValueItemsFilter;
    }


    /**
     * Método para asignar el rango de un filtro
     *
     * @param filterId String con el identificador del filtro al que se hace referencia
     * @param minValue String con el rango mínimo del filtro
     * @param maxValue String con el rango máximo del filtro
     */
    public static void setValueRangeInFilter(String filterId, String minValue, String maxValue, ArrayList<FilterData> filterDataArrayList) {
        // Only the first filter with this title is changed; its range must not be null.
        for (FilterData filter : filterDataArrayList) {
            if (filter.getTitle().equalsIgnoreCase(filterId)) {
                filter.getRange().setRangoMinimo(minValue);
                filter.getRange().setRangoMaximo(maxValue);
                break;
            }
        }
    }

    /**
     * Método para recuperar un filtro por su identificador
     *
     * @param filterDataArrayList, filterId
     * @return FilterData encontrado o null
     */
    public static FilterData getFilter(ArrayList<FilterData> filterDataArrayList, String filterId) {
        // Unlike the other lookups, the title is compared case-sensitively. A null list or no
        // match returns null.
        if (filterDataArrayList != null) {
            for (FilterData filter : filterDataArrayList) {
                if (filter.getTitle().equals(filterId)) {
                    return filter;
                }
            }
        }
        return null;
    }

    public static void setListInFilter(ArrayList<FilterData> filterDataArrayList, String valueList, ArrayList<TypeResultData> list, int idOrden) {
        // Matched by idOrden, not title. The list is always replaced; the value only when a
        // non-empty one is given.
        if (filterDataArrayList != null) {
            for (FilterData filter : filterDataArrayList) {
                if (filter.getIdOrden() == idOrden) {
                    if (valueList != null && !valueList.isEmpty()) filter.setValue(valueList);
                    filter.setList(list);
                    break;
                }
            }
        }
    }

    /**
     * Método que recibe un número decimal y lo devuelve como string formateado con separadores de miles
     */
    public static String formatearConComaPeriodo(float cantidad, int numMinDigitosParteEntera, int numMaxDigitosParteDecimal) {
        // Separators follow the default locale, e.g. 1234567.5 with 1 and 2 gives "1,234,567.5" in
        // English and "1.234.567,5" in Spanish.
        NumberFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(numMaxDigitosParteDecimal);
        formatter.setMinimumIntegerDigits(numMinDigitosParteEntera);
        return formatter.format((cantidad));
    }

    public static Integer[] loadItemsCheckedFilter(CharSequence[] listValueItemsFilter, ArrayList<String> valuesChecked, String tipo_filter) {

        // Matches are packed from index 0; checked values not found leave null slots at the end.
        // In "filtersExtended" only the part before "!" is compared, so "A!x" and "A!y" both give
        // A's index.
        Integer[] itemsChecked = new Integer[valuesChecked.size()];
        int i = 0;
        for (String value : valuesChecked) {
            if (tipo_filter.equals("filtersExtended")) {
                String[] valuesSplit = value.split("!");
                value = valuesSplit[0];
            }
            for (int j = 0; j < listValueItemsFilter.length; j++) {
                if (listValueItemsFilter[j].equals(value)) {
                    itemsChecked[i] = j;
                    i++;
                    break;
                }
            }
        }
        return itemsChecked;
    }

    /**
     * Keeps the part after the first "!", e.g. "A!x" gives "x"; values without "!" are skipped.
     */
    public static ArrayList<String> getSubTypes(ArrayList<String> valuesChecked) {
        ArrayList<String> subTypes = new ArrayList<>();

        for (String value : valuesChecked) {
            if (value.contains("!")) {
                subTypes.add(value.split("!")[1]);
            }
        }
        return subTypes;
    }

    public static int loadItemCheckedFilter(CharSequence[] listValueItemsFilter, String valuesChecked, String tipo_filter) {
        // Returns -1 for a null value or no match, otherwise the first matching index.
        int itemCheck = -1;
        if (valuesChecked != null) {
            if (tipo_filter != null && tipo_filter.equals("filtersExtended")) {
                String[] valuesSplit = valuesChecked.split("!");
                valuesChecked = valuesSplit[0];
            }
            for (int i = 0; i < listValueItemsFilter.length; i++) {
                if (listValueItemsFilter[i].equals(valuesChecked)) {
                    itemCheck = i;
                    break;
                }
            }
        }
        return itemCheck;
    }

    /**
     * Método para comprobar que los servicios de Google Play están instalados
     *
     * @return boolean
     */
    public static boolean checkGooglePlayServices(Context context) {
        // Request code for the resolution dialog; its result reaches the activity's
        // onActivityResult with this code.
        int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Context must be an Activity here: resolvable errors show a dialog, others end the
        // activity. Both paths return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance().getErrorDialog((Activity) context, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(context, "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                ((Activity) context).finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Metodo que convierte Dp a Px
     */
    public static int dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (valueInDp * (metrics.density) + 0.5f);
    }

    public static ArrayList<FilterData> getFiltersInitials(ArrayList<FilterData> filtersTodos) {
        ArrayList<FilterData> filtersInitials = new ArrayList<>();

        // Keeps order and the same FilterData objects, so changes made through the result show in
        // the source list.
        for (FilterData filterData : filtersTodos) {
            if (filterData.isInitial()) {
                filtersInitials.add(filterData);
            }
        }
        return filtersInitials;
    }

    public static ArrayList<FilterData> filterToShow(ArrayList<FilterData> filtersTodos) {
        ArrayList<FilterData> filtersWithoutServicios = new ArrayList<>();

        for (FilterData filterData : filtersTodos) {
            // Filters with idOrden zero or negative are left out.
            if (filterData.getIdOrden() > 0) {
                filtersWithoutServicios.add(filterData);
            }
        }
        return filtersWithoutServicios;
    }

    public static ArrayList<FilterData> setValueInMultiChoiceFilter(ArrayList<FilterData> filterDataArrayList) {
        ArrayList<String> selectValues = new ArrayList<>();

        for (FilterData filter : filterDataArrayList) {
            if (filter.getType().equals("LISTA_MULTICHOICE")) {
                if (filter.getValue() == null) {
                    // Multichoice filters with no value get an empty JSON array "[]". The list is
                    // changed in place and the same object is returned.
                    Utilities.setValueListInFilter(filter.getTitle(), new Gson().toJson(selectValues), filterDataArrayList);
                }
            }
        }
        return filterDataArrayList;
    }

    //--------------------------------------
    // Funciones para optimizar atributos de vistas
    //--------------------------------------

    /**
     * Función para desvincular todas las vistas y fondos de una jerarquía.
     * Es una función para liberar memoria del activity.
     *
     * @param view View raíz de la jerarquía a desvincular
     */
    public static void unbindDrawables(View view) {
        // Clearing the callback drops the drawable's reference back to the view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        // Children are visited before their parent is emptied.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
