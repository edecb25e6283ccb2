/*
 * Renders a list of filter definitions as editable rows and keeps the user's chosen values in a
 * second list of filters, loaded as JSON from the "filters" shared preference. getItemViewType
 * maps each definition's type text to a row kind, and getView builds a range slider, a row of
 * segmented buttons, or a row that opens a multi- or single-choice dialog. Every listener, and
 * several row builds themselves, update the matching entry through Utilities and then write the
 * whole filters list back to the same preference. Property filters and list buttons also call into
 * the two helpers passed to the constructor.
 */
package com.valnobex.app.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.appyvet.rangebar.RangeBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnobex.app.R;
import com.valnobex.app.commons.Constants;
import com.valnobex.app.helpers.GetFiltersHelper;
import com.valnobex.app.helpers.GetSubTypesHelper;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.models.TypeResultData;
import com.valnobex.app.utils.Utilities;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Row state lives in the holders kept as view tags, while chosen values live only in filters; the
 * adapter reads items but never changes it, only replaces it through setItems.
 */
public class ListFiltersAdapter extends BaseAdapter {

    /**
     * Filter definitions, one per row. Listeners capture a position and read items.get(position)
     * when they fire, so replacing this list changes what an existing listener refers to.
     */
    private ArrayList<FilterData> items;
    /**
     * Current selections, found by title through Utilities.getFilter and the set helpers. Each
     * change is made in place on this list, then the whole list is serialized with gson and stored
     * under "filters", so the stored JSON matches the list after each write.
     */
    private ArrayList<FilterData> filters;
    private Context ctx;
    /**
     * Passed to the Utilities loaders that build names, values and checked positions, and compared
     * with "filtersExtended" to decide how sub-types are requested.
     */
    private String filterType;
    private Gson gson;
    private GetFiltersHelper getFiltersHelper;
    private GetSubTypesHelper getSubTypesHelper;
    /**
     * Shared across getView calls; each button branch assigns it before use and hands a final copy
     * to its listeners, because the field itself is overwritten by the next row built.
     */
    private ViewHolderForTypeListBotonera holder_for_list_botonera;
    private ViewHolderForTypeRangeBotonera holder_for_range_botonera;

    /**
     * Index of the button to check while building a list button row; taken from the saved filter,
     * or 0 when the title has no saved filter, which checks the first button.
     */
    private int positionChecked;

    public ListFiltersAdapter(Context ctx, ArrayList<FilterData> itemArray, String filterType, GetFiltersHelper getFiltersHelper, GetSubTypesHelper getSubTypesHelper) {
        this.items = itemArray;
        this.ctx = ctx;
        this.filterType = filterType;
        gson = new Gson();
        this.getFiltersHelper = getFiltersHelper;
        this.getSubTypesHelper = getSubTypesHelper;
        // The saved selections are read once here; a later change to the preference from outside
        // this adapter is not seen until setFilters is called.
        String filtersJson = Utilities.getSettingsSharedPreferences("filters", ctx);
        filters = gson.fromJson(filtersJson, new TypeToken<ArrayList<FilterData>>() {
        }.getType());
    }

    /**
     * Only swaps the reference; the list redraws after the caller notifies the adapter, and
     * listeners already set read the new list by position.
     */
    public void setItems(ArrayList<FilterData> items) {
        this.items = items;
    }

    /**
     * Later writes serialize this list, so whatever is stored under "filters" is replaced by its
     * contents on the next change.
     */
    public void setFilters(ArrayList<FilterData> filters) {
        this.filters = filters;
    }


    @Override
    public int getViewTypeCount() {

        // ListView sizes its recycle pools from this count, so it must exceed every value
        // getItemViewType can return, including the fallback 4; a larger type makes the recycler
        // index out of range.
        return Constants.NUM_TYPE_FILTERS;
    }

    /**
     * Compares the type text ignoring case. Any unknown type maps to 4, which shows an empty row.
     */
    @Override
    public int getItemViewType(int position) {


        // getType() must not be null, since equalsIgnoreCase is called on it. Example:
        // "lista_multichoice" fails the first two tests, matches the third and returns
        // TYPE_LISTA_MULTICHOICE; "CHECK" falls through all four and returns 4.
        return (items.get(position).getType().equalsIgnoreCase("RANGO_SLIDER")
                ? Constants.TYPE_RANGO_SLIDER
                :
                items.get(position).getType().equalsIgnoreCase("RANGO_BOTONERA")
                        ? Constants.TYPE_RANGO_BOTONERA
                        :
                        items.get(position).getType().equalsIgnoreCase("LISTA_MULTICHOICE")
                                ? Constants.TYPE_LISTA_MULTICHOICE
                                :
                                items.get(position).getType().equalsIgnoreCase("LISTA_SINGLECHOICE")
                                        ? Constants.TYPE_LISTA_SINGLECHOICE
                                        :
                                        4);
    }


    @Override
    public int getCount() {
        // One row per definition; an empty list shows no rows.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; clicks here are handled through
        // each row's own views instead.
        return 0;
    }


    @Override
    public boolean areAllItemsEnabled() {
        // Every row, including the empty fallback rows, is reported as enabled.
        return true;
    }

    /**
     * Builds one of the row layouts chosen by view type. A recycled view is reused only when its
     * tag holds the holder class that the current row needs and, for a button row, the holder was
     * built for this same filter.
     */
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, final ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int rowType = getItemViewType(position);
        switch (rowType) {


            /*------------------------------*/
            /*-- CASE RANGE SLIDER ------*/
            /*------------------------------*/
            case Constants.TYPE_RANGO_SLIDER:
                // The slider row always inflates a fresh layout and ignores convertView, so slider
                // rows are never recycled and the listener below is attached only to the new bar.
                // Inflating with a null parent drops the layout root's own layout parameters.
                convertView = vi.inflate(R.layout.item_type_range_slider_filters, null);
                final ViewHolderForTypeRangeSlider holder_for_range_slider = new ViewHolderForTypeRangeSlider(convertView);
                convertView.setTag(holder_for_range_slider);
                //Seteo el nombre del slider
                holder_for_range_slider.name.setText(StringEscapeUtils.unescapeHtml(items.get(position).getTitle()));
                //Obtengo la moneda o la medida del sharedPreferences para luego seteo el min y el max value
                final String measure;
                // The unit shown beside both values depends on the title: a slider whose shown
                // title equals the surface string uses the saved "area" setting, and any other
                // slider uses the saved "currency" setting.
                if (holder_for_range_slider.name.getText().equals(ctx.getResources().getString(R.string.txt_surface)))
                    measure = Utilities.getSettingsSharedPreferences("area", ctx);
                else
                    measure = Utilities.getSettingsSharedPreferences("currency", ctx);

                //Obtengo el rango minimo, el rango maximo y el intervalo del ese rango minimo a max.
                holder_for_range_slider.rangeBar.setTickStart(Float.valueOf(items.get(position).getRange().getRangoMinimoDef()));
                // The end and interval, like the start above, are parsed with Float.valueOf, which
                // throws NumberFormatException on text that is not a number.
                holder_for_range_slider.rangeBar.setTickEnd(Float.valueOf(items.get(position).getRange().getRangoMaximoDef()));
                holder_for_range_slider.rangeBar.setTickInterval(Float.valueOf(items.get(position).getRange().getIntervalo()));
                //Obtengo el valor que este seteado en el filtro de este range slider y si no hay ninguno mayor que cero, se usa el rango minimo por definicion.
                final String minDefaultValue = Utilities.loadValueRangeSliderInFilter(items.get(position).getTitle(), filters, "min");
                // A saved minimum counts only when it is present and parses to more than zero;
                // "0", empty or null fall back to the definition's minimum. Example: saved "0"
                // with minimum "100" gives left 100.
                float left;
                if (minDefaultValue != null && !minDefaultValue.isEmpty() && Float.valueOf(minDefaultValue) > 0.0f)
                    left = Float.valueOf(minDefaultValue);
                else
                    left = Float.valueOf(items.get(position).getRange().getRangoMinimoDef());

                //Igual con el valor maximo, usando el rango maximo por definicion
                final String maxDefaultValue = Utilities.loadValueRangeSliderInFilter(items.get(position).getTitle(), filters, "max");
                // Same rule for the maximum: a null, empty or non-positive saved value uses the
                // definition's maximum.
                float rigth;
                if (maxDefaultValue != null && !maxDefaultValue.isEmpty() && Float.valueOf(maxDefaultValue) > 0.0f)
                    rigth = Float.valueOf(maxDefaultValue);
                else
                    rigth = Float.valueOf(items.get(position).getRange().getRangoMaximoDef());

                //El maximo no puede superar el valor maximo del slider
                if (rigth > holder_for_range_slider.rangeBar.getTickEnd())
                    rigth = holder_for_range_slider.rangeBar.getTickEnd();

                //El minimo no puede ser menor que el valor minimo del slider
                if (left < holder_for_range_slider.rangeBar.getTickStart())
                    left = holder_for_range_slider.rangeBar.getTickStart();

                //Setea los valores por defecto en el slider.
                holder_for_range_slider.rangeBar.setRangePinsByValue(left, rigth);

                //Seteo Los minValue y maxValue del Slider con moneda o medida
                holder_for_range_slider.minValue.setText(Utilities.formatearConComaPeriodo(left, 1, 0) + " " + measure);
                // The labels show the clamped values: a saved maximum of 600 on a bar ending at
                // 500 is pinned and shown as 500, while the saved filter still holds 600 until a
                // pin moves.
                holder_for_range_slider.maxValue.setText(Utilities.formatearConComaPeriodo(rigth, 1, 0) + " " + measure);

                // The listener is registered after the pins are placed, so the initial
                // setRangePinsByValue cannot trigger a write. Afterwards each pin move rewrites
                // the filter and the preference.
                holder_for_range_slider.rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                        //Valor del pin = rango minimo + intervalo * posicion del pin
                        int minValue = Integer.valueOf(items.get(position).getRange().getRangoMinimoDef()) + (Integer.valueOf(items.get(position).getRange().getIntervalo())) * leftPinIndex;
                        int maxValue = Integer.valueOf(items.get(position).getRange().getRangoMinimoDef()) + (Integer.valueOf(items.get(position).getRange().getIntervalo())) * rightPinIndex;
                        //Si el maximo coincide con el maximo por definicion no se guarda limite superior
                        if (String.valueOf(maxValue).equals((items.get(position).getRange().getRangoMaximoDef()))) {
                            Utilities.setValueRangeInFilter(items.get(position).getTitle(), String.valueOf(minValue), null, filters);
                        } else {
                            Utilities.setValueRangeInFilter(items.get(position).getTitle(), String.valueOf(minValue), String.valueOf(maxValue), filters);
                        }

                        // The whole selection list is written back on every move, not only the
                        // changed entry.
                        String json_filters = gson.toJson(filters);
                        Utilities.putSettingsSharedPreferences("filters", json_filters, ctx);

                        // Labels use the recomputed integers rather than the pin value strings the
                        // bar passes in.
                        holder_for_range_slider.minValue.setText(Utilities.formatearConComaPeriodo(minValue, 1, 0) + " " + measure);
                        holder_for_range_slider.maxValue.setText(Utilities.formatearConComaPeriodo(maxValue, 1, 0) + " " + measure);
                    }
                });


                break;

            /*------------------------------*/
            /* CASE LIST/RANGE BOTONERA ----*/
            /*------------------------------*/
            case Constants.TYPE_RANGO_BOTONERA:
                //Lista Botonera
                if (items.get(position).getList() != null) {

                    // A definition with a non-null list takes this path; one without takes the
                    // numeric range path below. A recycled row is rebuilt unless its holder was
                    // made for this exact FilterData object; the test is by identity, so after
                    // setItems with fresh objects every button row is inflated again even when
                    // titles match.
                    if (convertView == null || !(convertView.getTag() instanceof ViewHolderForTypeListBotonera)
                            || ((ViewHolderForTypeListBotonera) convertView.getTag()).filter != items.get(position)) {
                        convertView = vi.inflate(R.layout.item_type_list_botonera_filters, null);
                        holder_for_list_botonera = new ViewHolderForTypeListBotonera(convertView);
                        holder_for_list_botonera.filter = items.get(position);
                        convertView.setTag(holder_for_list_botonera);
                        // The buttons and their listeners are built only when a new row is
                        // inflated. A row reused for its own filter keeps them; only its title
                        // and tint are set again.
                        final ViewHolderForTypeListBotonera holder_for_list_botonera_final = holder_for_list_botonera;
                        // Looks up the saved selection by title; a definition with no saved entry
                        // checks the first button and writes nothing.
                        final FilterData filter_lista_botonera = Utilities.getFilter(filters, items.get(position).getTitle());
                        if (filter_lista_botonera != null) {
                            holder_for_list_botonera_final.value.setText(Utilities.loadNameListBotoneraInFilter(filter_lista_botonera.getValue(), items.get(position).getTitle(), filters));

                            // The saved value is turned into a button index and the same value is
                            // written back and persisted while the row is built, so drawing the
                            // row alone updates the preference.
                            positionChecked = Utilities.loadPosCheckedListBotoneraInFilter(filter_lista_botonera.getValue(), items.get(position).getTitle(), filters);
                            //Se setea el valor por defecto en el filtro
                            Utilities.setValueListBotoneraInFilter(items.get(position).getTitle(), filter_lista_botonera.getValue(), filters);
                            String json_filters = gson.toJson(filters);
                            Utilities.putSettingsSharedPreferences("filters", json_filters, ctx);
                        } else
                            positionChecked = 0;
                        // ind counts buttons in list order so only the one at positionChecked
                        // starts checked; if no index matches, none does.
                        int ind = 0;
                        for (TypeResultData type : items.get(position).getList()) {
                            final View child_list_botonera = vi.inflate(R.layout.radio_button, null);
                            RadioButton radioButton = (RadioButton) child_list_botonera.findViewById(R.id.radiobutton);
                            radioButton.setText(type.getNombreTraducido());
                            // The button id is the entry's filter value parsed as an integer, so
                            // that value must be integer text; the click listener reads the id
                            // back as the value to store. Two entries with the same value share an
                            // id.
                            radioButton.setId(Integer.parseInt(type.getValorParaFiltro()));
                            if (positionChecked == ind)
                                radioButton.setChecked(true);
                            radioButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each click rewrites the saved value before calling
                                    // getFiltersHelper, so the request runs after the preference
                                    // already holds the new choice.
                                    Utilities.setValueListBotoneraInFilter(items.get(position).getTitle(), String.valueOf(radioButton.getId()), filters);
                                    String json_filters = gson.toJson(filters);
                                    Utilities.putSettingsSharedPreferences("filters", json_filters, ctx);
                                    holder_for_list_botonera_final.value.setText(radioButton.getText());
                                    getFiltersHelper.getFilters(radioButton.getId(), "INITIAL");
                                }
                            });
                            // Buttons are appended in list order; since they are only added when
                            // the row is inflated, a reused row never collects duplicates.
                            holder_for_list_botonera.segmented_group.addView(radioButton);
                            ind++;
                        }


                    } else {
                        // A reused row keeps its buttons, checked state and value text from when
                        // it was built.
                        holder_for_list_botonera = (ViewHolderForTypeListBotonera) convertView.getTag();
                    }
                    // Tint is applied after any new buttons were added, so they receive it too.
                    holder_for_list_botonera.segmented_group.setTintColor(ContextCompat.getColor(ctx, R.color.font_color_filters), ContextCompat.getColor(ctx, R.color.font_color_white));
                    holder_for_list_botonera.name.setText(StringEscapeUtils.unescapeHtml(items.get(position).getTitle()));


                }

                //Rage Botonera
                else {
                    // Assigned only when the row is built; the listeners created in that branch
                    // are its only readers.
                    final ViewHolderForTypeRangeBotonera holder_for_range_botonera_final;
                    if (convertView == null || !(convertView.getTag() instanceof ViewHolderForTypeRangeBotonera)
                            || ((ViewHolderForTypeRangeBotonera) convertView.getTag()).filter != items.get(position)) {
                        convertView = vi.inflate(R.layout.item_type_range_botonera_filters, null);
                        holder_for_range_botonera = new ViewHolderForTypeRangeBotonera(convertView);
                        holder_for_range_botonera.filter = items.get(position);

                        holder_for_range_botonera_final = holder_for_range_botonera;
                        // All buttons share this one params object, so each gets the same weight
                        // from getWeight, which equals the total button count; with min 1 and max
                        // 4 that is 4.0 for the buttons any, 1+, 2+ and 3+.
                        final RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(
                                RadioGroup.LayoutParams.MATCH_PARENT,
                                RadioGroup.LayoutParams.MATCH_PARENT,
                                getWeight(items, position));
                        // The any button is checked when this is null or "0"; a numeric button is
                        // checked when it equals that button's number.
                        String rangeValueBotonera = Utilities.loadValueRangeBotoneraInFilter(items.get(position).getTitle(), filters);


                        final View child_range_botonera_any = vi.inflate(R.layout.radio_button, null);
                        final RadioButton radioButton_any = (RadioButton) child_range_botonera_any.findViewById(R.id.radiobutton);
                        radioButton_any.setText(ctx.getResources().getString(R.string.txt_filter_value_any));
                        int rangoMaximoDef = Integer.parseInt(items.get(position).getRange().getRangoMaximoDef());
                        // The any button's id is the maximum plus the interval, past the numeric
                        // ids min to max - 1 when the interval is positive; example maximum 4,
                        // interval 1 gives id 5. parseInt throws on non-integer range text.
                        radioButton_any.setId(rangoMaximoDef + Integer.parseInt(items.get(position).getRange().getIntervalo()));
                        radioButton_any.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Any stores "0" for both limits.
                                Utilities.setValueRangeInFilter(items.get(position).getTitle(), "0", "0", filters);
                                String json_filters = gson.toJson(filters);
                                Utilities.putSettingsSharedPreferences("filters", json_filters, ctx);
                                holder_for_range_botonera_final.value.setText(radioButton_any.getText());
                            }
                        });

                        if (rangeValueBotonera != null) {
                            if (rangeValueBotonera.equalsIgnoreCase("0")) {
                                radioButton_any.setChecked(true);
                            }
                        } else {
                            radioButton_any.setChecked(true);
                        }
                        holder_for_range_botonera.segmented_group.addView(radioButton_any, p);


                        // One button per integer from the minimum up to, but not including, the
                        // maximum; with min 1 and max 4 the labels are "1+", "2+" and "3+" and the
                        // ids 1, 2 and 3. If min is not below max, only the any button appears.
                        for (int i = Integer.parseInt(items.get(position).getRange().getRangoMinimoDef()); i < Integer.parseInt(items.get(position).getRange().getRangoMaximoDef()); i++) {
                            final View child_range_botonera = vi.inflate(R.layout.radio_button, null);
                            final RadioButton radioButton = (RadioButton) child_range_botonera.findViewById(R.id.radiobutton);

                            radioButton.setText(String.valueOf(i) + "+");
                            radioButton.setId(i);
                            // With no saved value, numeric buttons keep their inflated checked
                            // state and the value text is left as the layout has it.
                            if (rangeValueBotonera != null) {
                                if (rangeValueBotonera.equals(String.valueOf(i))) {
                                    radioButton.setChecked(true);
                                    holder_for_range_botonera_final.value.setText(radioButton.getText());
                                } else {
                                    radioButton.setChecked(false);
                                }
                            }
                            radioButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The minimum is taken from the label by dropping "+", so "3+"
                                    // stores "3", and the upper limit is "0".
                                    Utilities.setValueRangeInFilter(items.get(position).getTitle(), radioButton.getText().toString().replace("+", ""), "0", filters);
                                    String json_filters = gson.toJson(filters);
                                    Utilities.putSettingsSharedPreferences("filters", json_filters, ctx);
                                    holder_for_range_botonera_final.value.setText(radioButton.getText());

                                }
                            });

                            holder_for_range_botonera.segmented_group.addView(radioButton, p);
                        }

                        // The tag is set only after all buttons exist; the reuse test above reads
                        // it to decide whether this row can serve the same filter again.
                        convertView.setTag(holder_for_range_botonera);
                    } else {
                        holder_for_range_botonera = (ViewHolderForTypeRangeBotonera) convertView.getTag();
                    }
                    // Title and tint are applied on both paths; tint follows the added buttons so
                    // they receive it too.
                    holder_for_range_botonera.name.setText(StringEscapeUtils.unescapeHtml(items.get(position).getTitle()));
                    holder_for_range_botonera.segmented_group.setTintColor(ContextCompat.getColor(ctx, R.color.font_color_filters), ContextCompat.getColor(ctx, R.color.font_color_white));
                }
                break;
            /*------------------------------*/
            /* CASE LISTA MULTICHOICE ------*/
            /*------------------------------*/
            case Constants.TYPE_LISTA_MULTICHOICE:
                ViewHolderForTypeListaMultiChoice holder_for_lista_multichoice;

                // Multi-choice rows are reused by holder type alone, because all content,
                // including the click listener, is set again below for the current position.
                if (convertView == null || !(convertView.getTag() instanceof ViewHolderForTypeListaMultiChoice)) {

                    convertView = vi.inflate(R.layout.item_type_list_filters, null);
                    holder_for_lista_multichoice = new ViewHolderForTypeListaMultiChoice(convertView);

                    convertView.setTag(holder_for_lista_multichoice);

                } else
                    holder_for_lista_multichoice = (ViewHolderForTypeListaMultiChoice) convertView.getTag();

                holder_for_lista_multichoice.name.setText(StringEscapeUtils.unescapeHtml(items.get(position).getTitle()));

                // Names and values are parallel arrays: the name at an index labels the value at
                // the same index.
                final CharSequence[] listNameItemsFilter = Utilities.loadNameItemsFilter(items.get(position).getList(), filterType);
                final CharSequence[] listValueItemsFilter = Utilities.loadValueItemsFilter(items.get(position).getList(), filterType);

                //Array que contendrá los valores seleccionados por el usuario o por el sharepreferences
                final ArrayList<String> selectedValues = new ArrayList<>();

                // If no filter is saved under this title, the value text is not touched and
                // nothing is written.
                final FilterData filter_lista_multi_choice = Utilities.getFilter(filters, items.get(position).getTitle());
                if (filter_lista_multi_choice != null) {
                    Type listType = new TypeToken<ArrayList<String>>() {}.getType();
                    //Se regenera ArrayList de definiciones desde el filtro
                    ArrayList<String> values = gson.fromJson(filter_lista_multi_choice.getValue(), listType);
                    if (filter_lista_multi_choice.getValue() != null && values.size()>0) {
                        //cargo la lista de posiciones marcadas
                        final Integer[] itemsChecked = Utilities.loadItemsCheckedFilter(listValueItemsFilter, values, filterType);
                        if (itemsChecked != null && itemsChecked.length > 0) {
                            StringBuilder buf = new StringBuilder();
                            for (Integer anItemsChecked : itemsChecked) {
                                //Evito que se repitan los nombres y valores
                                if (anItemsChecked!=null && !selectedValues.contains(listValueItemsFilter[anItemsChecked])) {
                                    buf.append(listNameItemsFilter[anItemsChecked]).append(",");
                                    selectedValues.add(listValueItemsFilter[anItemsChecked].toString());
                                }
                            }
                            String selectedName = buf.toString();
                            // The label is the joined names minus the last comma, unless nothing
                            // was collected or every item is checked, in which case the any text
                            // is shown. Example: names A, B, C checked out of five gives "A,B,C";
                            // all five checked shows the any text.
                            if (selectedName.length() > 0 && itemsChecked.length != listValueItemsFilter.length) {
                                selectedName = selectedName.substring(0, selectedName.length() - 1);
                                holder_for_lista_multichoice.range.setText(selectedName);
                            } else
                                holder_for_lista_multichoice.range.setText(ctx.getResources().getString(R.string.txt_filter_value_any_types));
                            //Se setea el valor por defecto en el filtro
                            Utilities.setValueListInFilter(items.get(position).getTitle(), gson.toJson(selectedValues), filters);
                            // The list of distinct values replaces the saved one before the
                            // preference is rewritten, even when all items were checked.
                            String json_filters = gson.toJson(filters);
                            Utilities.putSettingsSharedPreferences("filters", json_filters, ctx);
                        }
                    } else {
                        // A saved filter with no values shows the any text and stores an empty
                        // JSON array, "[]".
                        holder_for_lista_multichoice.range.setText(ctx.getResources().getString(R.string.txt_filter_value_any_types));
                        //Se setea el valor por defecto en el filtro
                        Utilities.setValueListInFilter(items.get(position).getTitle(), gson.toJson(selectedValues), filters);
                        String json_filters = gson.toJson(filters);
                        Utilities.putSettingsSharedPreferences("filters", json_filters, ctx);
                    }
                }

                // Captured by the click listener below, which is replaced on each call so it
                // matches the current position.
                final ViewHolderForTypeListaMultiChoice choice = holder_for_lista_multichoice;
                holder_for_lista_multichoice.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Names, values and the saved filter are read again at click time, so the
                        // dialog reflects choices saved since the row was drawn.
                        final CharSequence[] listNameItemsFilter = Utilities.loadNameItemsFilter(items.get(position).getList(), filterType);
                        final CharSequence[] listValueItemsFilter = Utilities.loadValueItemsFilter(items.get(position).getList(), filterType);
                        final FilterData filter_lista_multi_choice = Utilities.getFilter(filters, items.get(position).getTitle());
                        final Integer[] itemsChecked;
                        Type listType = new TypeToken<ArrayList<String>>() {}.getType();
                        //Se regenera ArrayList de definiciones desde el filtro
                        ArrayList<String> values = filter_lista_multi_choice != null ? gson.fromJson(filter_lista_multi_choice.getValue(), listType) : null;
                        // With no saved values itemsChecked stays null and the dialog opens with
                        // nothing checked.
                        if (values != null && values.size()>0) {
                            //cargo la lista de posiciones marcadas
                            itemsChecked = Utilities.loadItemsCheckedFilter(listValueItemsFilter, values, filterType);
                        } else {
                            itemsChecked = null;
                        }

                        new MaterialDialog.Builder(ctx)
                                .theme(Theme.LIGHT)
                                .title(items.get(position).getTitle())
                                .itemsColor(ContextCompat.getColor(ctx, R.color.font_color_text))
                                .listSelector(R.drawable.list_selector_multichoice_dialog)
                                .items(listNameItemsFilter)
                                .itemsCallbackMultiChoice(itemsChecked, new MaterialDialog.ListCallbackMultiChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {

                                        // which holds the chosen positions and text their names in
                                        // the same order, so text[i] names
                                        // listValueItemsFilter[which[i]].
                                        ArrayList<String> selectedValues = new ArrayList<>();
                                        // Choosing none or every item both store an empty list and
                                        // show the any text. Example: five items with all five
                                        // chosen store "[]".
                                        if (which.length != 0 && which.length != listValueItemsFilter.length) {
                                            StringBuilder buf = new StringBuilder();
                                            for (int i = 0; i < which.length; i++) {
                                                buf.append(text[i]).append(",");
                                                selectedValues.add(listValueItemsFilter[which[i]].toString());
                                            }
                                            String selectedName = buf.toString();
                                            selectedName = selectedName.substring(0, selectedName.length() - 1);
                                            choice.range.setText(selectedName);
                                        } else
                                            choice.range.setText(ctx.getResources().getString(R.string.txt_filter_value_any_types));

                                        Utilities.setValueListInFilter(items.get(position).getTitle(), gson.toJson(selectedValues), filters);
                                        String json_filters = gson.toJson(filters);
                                        Utilities.putSettingsSharedPreferences("filters", json_filters, ctx);
                                        // Only a saved property filter triggers a sub-type
                                        // request; in "filtersExtended" mode the helper receives
                                        // null for the sub-types instead of the ones Utilities
                                        // derives from the values.
                                        if (filter_lista_multi_choice != null && filter_lista_multi_choice.getIdOrden() == Constants.FILTER_TYPE_PROPERTY) {
                                            ArrayList<String> values = gson.fromJson(filter_lista_multi_choice.getValue(), new TypeToken<ArrayList<String>>() {
                                            }.getType());

                                            if (filterType.equals("filtersExtended"))
                                                getSubTypesHelper.getSubTypes(values, null,true,null);
                                            else
                                                getSubTypesHelper.getSubTypes(values, Utilities.getSubTypes(values),true,null);
                                        }
                                        return true;
                                    }
                                })
                                .positiveText(ctx.getResources().getString(R.string.txt_button_accept))
                                .negativeText(ctx.getResources().getString(R.string.txt_button_cancel))
                                .positiveColorRes(R.color.font_color_primary_dark)
                                .negativeColorRes(R.color.font_color_primary_dark)
                                .titleColorRes(R.color.font_color_dialog_title)
                                .show();

                    }
                });
                break;

            /*------------------------------*/
            /* CASE LISTA SINGLECHOICE ------*/
            /*------------------------------*/
            case Constants.TYPE_LISTA_SINGLECHOICE:

                ViewHolderForTypeListaSingleChoice holder_for_lista_singlechoice;
                // Like the multi-choice row, reused by holder type alone, since text and listener
                // are set again for this position.
                if (convertView == null || !(convertView.getTag() instanceof ViewHolderForTypeListaSingleChoice)) {
                    convertView = vi.inflate(R.layout.item_type_list_filters_single_choice, null);
                    holder_for_lista_singlechoice = new ViewHolderForTypeListaSingleChoice(convertView);
                    convertView.setTag(holder_for_lista_singlechoice);
                } else
                    holder_for_lista_singlechoice = (ViewHolderForTypeListaSingleChoice) convertView.getTag();
                holder_for_lista_singlechoice.name.setText(StringEscapeUtils.unescapeHtml(items.get(position).getTitle()));

                final CharSequence[] listValueItemsFilterSingleChoice = Utilities.loadValueItemsFilter(items.get(position).getList(), filterType);
                final CharSequence[] listNameItemFilterSingleChoice = Utilities.loadNameItemsFilter(items.get(position).getList(), filterType);

                final FilterData filter_lista_single_choice = Utilities.getFilter(filters, items.get(position).getTitle());
                if (filter_lista_single_choice != null) {
                    // -1 marks a saved value that is empty or not found; it becomes 0, so the
                    // first entry is shown and stored. The entry list must hold at least one item,
                    // or index 0 throws. Example: a saved value missing from the list shows and
                    // saves the first entry.
                    int itemChecked = -1;
                    String valuesList = filter_lista_single_choice.getValue();

                    if(valuesList!=null && !valuesList.isEmpty())
                        itemChecked = Utilities.loadItemCheckedFilter(listValueItemsFilterSingleChoice, valuesList,filterType);

                    if (itemChecked == -1)
                        itemChecked = 0;

                    //Se setea el valor por defecto al filtro
                    holder_for_lista_singlechoice.range.setText(listNameItemFilterSingleChoice[itemChecked]);
                    // The resolved value is written back and persisted during the build, so an
                    // unknown saved value is replaced by the first entry's.
                    Utilities.setValueListInFilter(items.get(position).getTitle(), listValueItemsFilterSingleChoice[itemChecked].toString(), filters);
                    String json_filters = gson.toJson(filters);
                    Utilities.putSettingsSharedPreferences("filters", json_filters, ctx);
                    // At build time, only outside "filtersExtended" mode, a property filter whose
                    // value has sub-types asks getSubTypesHelper for them with the flag false; the
                    // click path below passes true.
                    if(!filterType.equals("filtersExtended")){
                        if (filter_lista_single_choice.getIdOrden() == Constants.FILTER_TYPE_PROPERTY) {
                            ArrayList<String> values_property = new ArrayList<>();
                            values_property.add(listValueItemsFilterSingleChoice[itemChecked].toString());

                            ArrayList<String> values_subProperties = Utilities.getSubTypes(values_property);
                            if(values_subProperties.size()>0){
                                getSubTypesHelper.getSubTypes(values_property, values_subProperties,false,null);
                            }
                        }
                    }
                }
                final ViewHolderForTypeListaSingleChoice choice_lista_singlechoice = holder_for_lista_singlechoice;

                holder_for_lista_singlechoice.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Arrays and the saved filter are read again at click time; an index of -1
                        // again falls back to the first item.
                        final CharSequence[] listValueItemFilterSingleChoice = Utilities.loadValueItemsFilter(items.get(position).getList(), filterType);
                        final CharSequence[] listNameItemFilterSingleChoice = Utilities.loadNameItemsFilter(items.get(position).getList(), filterType);


                        final FilterData filter_lista_single_choice = Utilities.getFilter(filters, items.get(position).getTitle());
                        int itemChecked = filter_lista_single_choice != null ? Utilities.loadItemCheckedFilter(listValueItemFilterSingleChoice, filter_lista_single_choice.getValue(), filterType) : -1;
                        if (itemChecked == -1)
                            itemChecked = 0;

                        new MaterialDialog.Builder(ctx)
                                .theme(Theme.LIGHT)
                                .title(items.get(position).getTitle())
                                .items(listNameItemFilterSingleChoice)
                                .itemsColor(ContextCompat.getColor(ctx, R.color.font_color_text))
                                .listSelector(R.drawable.list_selector_multichoice_dialog)
                                .itemsCallbackSingleChoice(itemChecked, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        // which indexes both parallel arrays, so the shown name
                                        // and the stored value come from the same entry.
                                        choice_lista_singlechoice.range.setText(listNameItemFilterSingleChoice[which]);
                                        Utilities.setValueListInFilter(items.get(position).getTitle(), listValueItemFilterSingleChoice[which].toString(), filters);
                                        String json_filters = gson.toJson(filters);
                                        Utilities.putSettingsSharedPreferences("filters", json_filters, ctx);

                                        // Property filters then request sub-types; outside
                                        // "filtersExtended" mode the helper also gets the
                                        // sub-types derived from the chosen value.
                                        if (filter_lista_single_choice != null && filter_lista_single_choice.getIdOrden() == Constants.FILTER_TYPE_PROPERTY) {
                                            ArrayList<String> values_property = new ArrayList<>();
                                            values_property.add(listValueItemFilterSingleChoice[which].toString());

                                            if(filterType.equals("filtersExtended"))
                                                getSubTypesHelper.getSubTypes(values_property,null ,true,null);
                                            else
                                                getSubTypesHelper.getSubTypes(values_property,Utilities.getSubTypes(values_property) ,true,null);
                                        }
                                        return true;
                                    }
                                })
                                .positiveText(ctx.getResources().getString(R.string.txt_button_accept))
                                .negativeText(ctx.getResources().getString(R.string.txt_button_cancel))
                                .positiveColorRes(R.color.font_color_primary_dark)
                                .negativeColorRes(R.color.font_color_primary_dark)
                                .titleColorRes(R.color.font_color_dialog_title)
                                .show();
                    }
                });
                break;
            /*------------------------------*/
            /* CASE OTROS TIPOS ------*/
            /*------------------------------*/
            case 4:
                // Other types show an empty row.
                if (convertView == null)
                    convertView = new View(ctx);
                break;

            default:
                break;
        }

        // For type 4 with a recycled view, that view is returned as is; ListView only passes back
        // views of the same type, so it is an empty row too.
        return convertView;
    }


    /**
     * Holder with a name, a discrete seek bar and a value text, bound from the same name_filter,
     * slider and value_filter ids the other slider and button rows use.
     */
    static class ViewHolderForTypeRangeSliderV10 {
        @BindView(R.id.name_filter)
        TextView name;
        @BindView(R.id.slider)
        DiscreteSeekBar rangeBar;
        @BindView(R.id.value_filter)
        TextView value;

        public ViewHolderForTypeRangeSliderV10(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Field names and types match the binding class that fills them; ButterKnife.bind looks that
     * class up for this holder and throws if a required id is missing from view.
     */
    static class ViewHolderForTypeRangeSlider {
        @BindView(R.id.name_filter)
        TextView name;
        @BindView(R.id.slider)
        RangeBar rangeBar;
        @BindView(R.id.minValue)
        TextView minValue;
        @BindView(R.id.maxValue)
        TextView maxValue;

        public ViewHolderForTypeRangeSlider(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds the views of a list button row; filter lets getView reuse the row only for the
     * definition its buttons came from.
     */
    static class ViewHolderForTypeListBotonera {
        @BindView(R.id.segmented_actions)
        SegmentedGroup segmented_group;
        @BindView(R.id.name_filter)
        TextView name;
        @BindView(R.id.value_filter)
        TextView value;
        // The filter the row's buttons were built for.
        FilterData filter;

        public ViewHolderForTypeListBotonera(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Range button counterpart; its group is bound from R.id.segmented_group rather than
     * segmented_actions.
     */
    static class ViewHolderForTypeRangeBotonera {
        @BindView(R.id.segmented_group)
        SegmentedGroup segmented_group;
        @BindView(R.id.name_filter)
        TextView name;
        @BindView(R.id.value_filter)
        TextView value;
        // The filter the row's buttons were built for.
        FilterData filter;

        public ViewHolderForTypeRangeBotonera(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds the views of a multi-choice row; item is the area whose click opens the dialog.
     */
    static class ViewHolderForTypeListaMultiChoice {
        @BindView(R.id.name_filter)
        TextView name;
        @BindView(R.id.range_filter)
        TextView range;
        @BindView(R.id.item_relative_layout_list_values)
        RelativeLayout item;

        public ViewHolderForTypeListaMultiChoice(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Same fields as the multi-choice holder, bound from the single-choice row's layout.
     */
    static class ViewHolderForTypeListaSingleChoice {
        @BindView(R.id.name_filter)
        TextView name;
        @BindView(R.id.range_filter)
        TextView range;
        @BindView(R.id.item_relative_layout_list_values)
        RelativeLayout item;

        public ViewHolderForTypeListaSingleChoice(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Its fields carry no bind annotations, so they stay null unless set directly.
     */
    static class ViewHolderForTypeCheck {
        TextView name;
        CheckBox checkbox;
    }

    /**
     * Returns one plus the count of integers from the minimum up to the maximum, matching one any
     * button plus one per numbered button. Example: min 1, max 4 loops three times and returns
     * 4.0; if min is not below max it returns 1.0. parseInt throws on non-integer range text.
     */
    private float getWeight(ArrayList<FilterData> items, int position) {
        float weight = 1.0f;
        for (int i = Integer.parseInt(items.get(position).getRange().getRangoMinimoDef()); i < Integer.parseInt(items.get(position).getRange().getRangoMaximoDef()); i++) {
            weight = weight + 1.0f;
        }
        return weight;
    }
}
