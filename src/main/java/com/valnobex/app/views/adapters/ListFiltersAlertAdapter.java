/*
 * Feeds a ListView with one row per filter of an alert, choosing among range sliders, button
 * strips, multi- and single-choice list rows and an empty row by each filter's type string.
 * getView builds or reuses a row, fills it from the alert being edited and from the filter list
 * saved as JSON in shared preferences, and attaches listeners. Those listeners write the user's
 * choices straight into the shared DataAlert, and property-type choices are passed on to the
 * sub-type helper. View holders filled by Butter Knife live in each row's tag, so a recycled row
 * can be rebound without new lookups.
 */
package com.valnobex.app.views.adapters;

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
import com.valnobex.app.helpers.GetSubTypesHelper;
import com.valnobex.app.models.DataAlert;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.models.TypeResultData;
import com.valnobex.app.utils.Utilities;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collections;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.apache.commons.lang.StringEscapeUtils;

public class ListFiltersAlertAdapter extends BaseAdapter {

    /**
     * Filters shown, one row each. Positions index into this list both at bind time and later
     * inside click and range listeners, which look the item up again by their captured position.
     */
    private ArrayList<FilterData> items;
    private Context ctx;
    /**
     * Saved filter list parsed from the "filters" preference and searched by title to find whether
     * a row has a stored setting. Single-choice rows change it and write it back as JSON.
     */
    private ArrayList<FilterData> filters;
    /**
     * One Gson instance serves both the parse in the constructor and the re-serialisation of
     * filters in single-choice rows.
     */
    private Gson gson;
    /**
     * The alert being edited, held by reference: the row listeners change this object directly, so
     * the caller's DataAlert receives every choice.
     */
    private DataAlert alert;
    /**
     * Holders of the most recent button-strip rows built or rebound. Each such bind overwrites
     * them and uses them only within that call, while listeners keep their own final copies.
     */
    private ViewHolderForTypeListBotonera holder_for_list_botonera;
    private ViewHolderForTypeRangeBotonera holder_for_range_botonera;
    /**
     * Index of the operation-type button to start checked. It is set just before that strip's
     * buttons are built and read only inside the building loop.
     */
    private int positionChecked;
    /**
     * Receives chosen property type ids from both list row types.
     */
    private GetSubTypesHelper getSubTypesHelper;

    /**
     * The saved filters are parsed once here; from then on the adapter works on its own list,
     * which single-choice rows update and store back.
     */
    public ListFiltersAlertAdapter(Context ctx, ArrayList<FilterData> items, DataAlert alert,GetSubTypesHelper getSubTypesHelper) {
        this.items = items;
        this.ctx = ctx;
        this.alert = alert;
        this.gson = new Gson();
        this.getSubTypesHelper=getSubTypesHelper;
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // FilterData objects rather than generic maps.
        filters = gson.fromJson(Utilities.getSettingsSharedPreferences("filters",ctx), new TypeToken<ArrayList<FilterData>>(){}.getType());
    }

    @Override
    public int getViewTypeCount() {
        return Constants.NUM_TYPE_FILTERS;
    }

    /**
     * Because the TYPE constants share a switch in getView with case 4, they must be compile-time
     * constants that differ from 4 and from each other. The type string is fetched again for each
     * test, and a null type throws NullPointerException.
     */
    @Override
    public int getItemViewType(int position) {
        // Types are matched without regard to case. Any other type string, recognised or not,
        // becomes type 4, which shows an empty row.
        return items.get(position).getType().equalsIgnoreCase("RANGO_SLIDER") ? Constants.TYPE_RANGO_SLIDER :
                items.get(position).getType().equalsIgnoreCase("RANGO_BOTONERA") ? Constants.TYPE_RANGO_BOTONERA :
                        items.get(position).getType().equalsIgnoreCase("LISTA_MULTICHOICE") ? Constants.TYPE_LISTA_MULTICHOICE :
                                items.get(position).getType().equalsIgnoreCase("LISTA_SINGLECHOICE") ? Constants.TYPE_LISTA_SINGLECHOICE : 4;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int rowType=getItemViewType(position);
        switch (rowType) {
            case Constants.TYPE_RANGO_SLIDER: {
                ViewHolderForTypeRangeSlider holder_for_range_slider;
                // The tag check guards the cast in the else branch: a recycled view is reused only
                // if its tag holds a slider holder.
                if (convertView == null || !(convertView.getTag() instanceof ViewHolderForTypeRangeSlider)) {
                    convertView = vi.inflate(R.layout.item_type_range_slider_filters, null);
                    holder_for_range_slider = new ViewHolderForTypeRangeSlider(convertView);
                    convertView.setTag(holder_for_range_slider);
                } else {
                    holder_for_range_slider = (ViewHolderForTypeRangeSlider) convertView.getTag();
                }

                // The title is unescaped from HTML entities before display, and the unit and
                // surface tests below compare against this displayed text, so the string resources
                // must equal the unescaped title.
                holder_for_range_slider.name.setText(StringEscapeUtils.unescapeHtml(items.get(position).getTitle()));
                final String measure;
                // Picks the unit appended to both labels: the stored area unit for the surface
                // row, the stored currency for any other slider.
                if (holder_for_range_slider.name.getText().equals(ctx.getResources().getString(R.string.txt_surface))) {
                    measure = Utilities.getSettingsSharedPreferences("area",ctx);
                } else {
                    measure = Utilities.getSettingsSharedPreferences("currency",ctx);
                }

                // Tick parameters are parsed with Float.valueOf, so a non-numeric range string
                // throws NumberFormatException here.
                holder_for_range_slider.rangeBar.setTickStart(Float.valueOf(items.get(position).getRange().getRangoMinimoDef()));
                holder_for_range_slider.rangeBar.setTickEnd(Float.valueOf(items.get(position).getRange().getRangoMaximoDef()));
                holder_for_range_slider.rangeBar.setTickInterval(Float.valueOf(items.get(position).getRange().getIntervalo()));
                String minDefaultValue;
                String maxDefaultValue;
                // Surface rows read the alert's surface bounds; every other slider is treated as a
                // price range.
                if (holder_for_range_slider.name.getText().equals(ctx.getResources().getString(R.string.txt_filter_surface_in_filter_alerts))){
                    minDefaultValue=alert.getSurfaceMin();
                    maxDefaultValue=alert.getSurfaceMax();
                }else{
                    minDefaultValue=alert.getPriceMin();
                    maxDefaultValue=alert.getPriceMax();
                }
                float leftPinValue;
                // A stored bound counts only when it parses to more than 0; null, empty, "0" or
                // negative values fall back to the range default. For example priceMin "0" puts
                // the left pin at rangoMinimoDef.
                if(minDefaultValue!=null && !minDefaultValue.isEmpty()&& Float.valueOf(minDefaultValue)>0){
                    leftPinValue=Float.valueOf(minDefaultValue);
                }else{
                    leftPinValue=Float.valueOf( items.get(position).getRange().getRangoMinimoDef());
                }
                float rightPinValue;
                if(maxDefaultValue!=null && !maxDefaultValue.isEmpty()&& Float.valueOf(maxDefaultValue)>0){
                    rightPinValue=Float.valueOf(maxDefaultValue);
                }else{
                    rightPinValue=Float.valueOf( items.get(position).getRange().getRangoMaximoDef());
                }

                // Pins are clamped into the tick span: only the right pin is cut down to the end
                // and only the left pin raised to the start. With ticks 0 to 1000, a stored
                // priceMax of "2000" puts the right pin at 1000.
                if(rightPinValue>holder_for_range_slider.rangeBar.getTickEnd()){
                    rightPinValue=holder_for_range_slider.rangeBar.getTickEnd();
                }
                if(leftPinValue<holder_for_range_slider.rangeBar.getTickStart()){
                    leftPinValue=holder_for_range_slider.rangeBar.getTickStart();
                }

                holder_for_range_slider.rangeBar.setRangePinsByValue(leftPinValue, rightPinValue);
                // Labels show the pin values, not the stored strings, so a clamped or defaulted
                // bound is what the user sees.
                holder_for_range_slider.minValue.setText(Utilities.formatearConComaPeriodo(leftPinValue, 1, 0) + " " + measure);
                holder_for_range_slider.maxValue.setText(Utilities.formatearConComaPeriodo(rightPinValue, 1, 0) + " " + measure);
                // Final copy for the listener. A new listener replaces the old one on every bind,
                // so a recycled bar reports to the current position and holder.
                final ViewHolderForTypeRangeSlider slider = holder_for_range_slider;
                holder_for_range_slider.rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onRangeChangeListener(final RangeBar rangeBar, final int leftPinIndex, final int rightPinIndex, final String leftPinValue, final String rightPinValue) {
                        // Values are rebuilt from pin indexes as start plus index times interval,
                        // parsed as integers, so these range strings must be whole numbers here
                        // although the ticks accept decimals. With start 0, interval 50 and pins
                        // at indexes 2 and 6, the alert gets min 100 and max 300.
                        int minValue = Integer.valueOf(items.get(position).getRange().getRangoMinimoDef()) + Integer.valueOf(items.get(position).getRange().getIntervalo()) * leftPinIndex;
                        int maxValue = Integer.valueOf(items.get(position).getRange().getRangoMinimoDef()) + rightPinIndex * Integer.valueOf(items.get(position).getRange().getIntervalo());

                        // The same title test as at bind time decides whether surface or price
                        // bounds receive the new values, stored as decimal strings.
                        if (slider.name.getText().equals(ctx.getResources().getString(R.string.txt_filter_surface_in_filter_alerts))) {
                            alert.setSurfaceMax(String.valueOf(maxValue));
                            alert.setSurfaceMin(String.valueOf(minValue));
                        } else {
                            alert.setPriceMax(String.valueOf(maxValue));
                            alert.setPriceMin(String.valueOf(minValue));
                        }
                        slider.minValue.setText(Utilities.formatearConComaPeriodo(minValue, 1, 0) + " " + measure);
                        slider.maxValue.setText(Utilities.formatearConComaPeriodo(maxValue, 1, 0) + " " + measure);

                    }
                });
                break;
            }
            case Constants.TYPE_RANGO_BOTONERA:
                // A filter with a list of options becomes a strip of operation-type buttons; one
                // without a list becomes a numeric range strip with an extra "any" button.
                if (items.get(position).getList() != null) {
                        // Buttons are built only when a view is freshly inflated. A view is
                        // reused only for the filter it was built for, as its buttons, checked
                        // state and listeners are that filter's, and its holder comes from its tag.
                        if (convertView == null || !(convertView.getTag() instanceof ViewHolderForTypeListBotonera)
                                || ((ViewHolderForTypeListBotonera) convertView.getTag()).filter != items.get(position)) {
                            convertView = vi.inflate(R.layout.item_type_list_botonera_filters, null);
                            holder_for_list_botonera = new ViewHolderForTypeListBotonera(convertView);
                            holder_for_list_botonera.filter = items.get(position);
                            final ViewHolderForTypeListBotonera holder_for_list_botonera_final = holder_for_list_botonera;
                            // With a saved filter for this title, the value label and the checked
                            // button come from the saved filters for the alert's operation type
                            // id. Without one, the first button is checked and the value label is
                            // not set here.
                            if (Utilities.getFilter(filters, items.get(position).getTitle()) != null) {
                                holder_for_list_botonera_final.value.setText(Utilities.loadNameListBotoneraInFilter(alert.getOperationTypeId(), items.get(position).getTitle(), filters));
                                positionChecked = Utilities.loadPosCheckedListBotoneraInFilter(alert.getOperationTypeId(), items.get(position).getTitle(), filters);
                            }else{
                                positionChecked=0;
                            }
                            int ind = 0;

                            // One radio button per option, in list order; ind counts the buttons
                            // so that the one at positionChecked starts checked.
                            for (final TypeResultData type : items.get(position).getList()) {
                                final RadioButton radioButton = (RadioButton) vi.inflate(R.layout.radio_button, null).findViewById(R.id.radiobutton);
                                radioButton.setText(type.getNombreTraducido());
                                // The option's filter value becomes the view id, so it must parse
                                // as an integer. RadioGroup tracks its checked button by id, which
                                // relies on these values differing between options.
                                radioButton.setId(Integer.valueOf(type.getValorParaFiltro()));
                                // Checking the button before addView matters: RadioGroup's addView
                                // adopts an already-checked child as the group's checked button.
                                if (positionChecked == ind) {
                                    radioButton.setChecked(true);
                                }
                                // A click shows the button's label and writes the option's
                                // translated name and filter value into the alert's operation
                                // type.
                                radioButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        holder_for_list_botonera_final.value.setText(radioButton.getText());

                                        alert.setOperationType(type.getNombreTraducido());

                                        alert.setOperationTypeId(type.getValorParaFiltro());
                                    }
                                });
                                holder_for_list_botonera.segmented_group.addView(radioButton);
                                ind++;
                            }
                            // The holder is tagged only after every button exists and its filter
                            // is set, so a later bind for the same filter reuses the built strip
                            // with its buttons and checked state unchanged.
                            convertView.setTag(holder_for_list_botonera);
                        } else {
                            holder_for_list_botonera = (ViewHolderForTypeListBotonera) convertView.getTag();
                        }
                    // Tint and title are applied on every bind, whether the strip was just built
                    // or reused.
                    holder_for_list_botonera.segmented_group.setTintColor(ContextCompat.getColor(ctx,R.color.font_color_button_for_rent_home),ContextCompat.getColor(ctx,R.color.font_color_white));
                    holder_for_list_botonera.name.setText(StringEscapeUtils.unescapeHtml(items.get(position).getTitle()));
                } else {

                    if (convertView == null || !(convertView.getTag() instanceof ViewHolderForTypeRangeBotonera)
                            || ((ViewHolderForTypeRangeBotonera) convertView.getTag()).filter != items.get(position)) {
                        convertView = vi.inflate(R.layout.item_type_range_botonera_filters, null);
                        holder_for_range_botonera = new ViewHolderForTypeRangeBotonera(convertView);
                        holder_for_range_botonera.filter = items.get(position);
                        final ViewHolderForTypeRangeBotonera holder_for_range_botonera_final = holder_for_range_botonera;

                        // All buttons share this one params object, so each carries the same
                        // weight from getWeight, with width and height filling the parent.
                        final RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, getWeight(items,position));
                        holder_for_range_botonera_final.name.setText(StringEscapeUtils.unescapeHtml(items.get(position).getTitle()));
                        // Rooms rows read and write the alert's rooms value; any other range strip
                        // is treated as bathrooms. The title is set just above because this test
                        // reads it back from the label.
                        String rangeValueBotonera;
                        if (holder_for_range_botonera_final.name.getText().equals(ctx.getResources().getString(R.string.txt_filter_rooms_in_filter_alerts))) {
                            rangeValueBotonera = alert.getRooms();
                        } else {
                            rangeValueBotonera = alert.getBathrooms();
                        }

                        // The "any" button's id is rangoMaximoDef plus intervalo, above every step
                        // id, since steps stay below rangoMaximoDef. With range 1 to 5 step 1 the
                        // steps get ids 1 to 4 and "any" gets 6.
                        final RadioButton radioButton_any = (RadioButton) vi.inflate(R.layout.radio_button, null).findViewById(R.id.radiobutton);
                        radioButton_any.setText(ctx.getResources().getString(R.string.txt_filter_value_any));
                        int rangoMaximoDef = Integer.valueOf(items.get(position).getRange().getRangoMaximoDef());
                        radioButton_any.setId(Integer.valueOf(items.get(position).getRange().getIntervalo()) + rangoMaximoDef);
                        // Choosing "any" stores "0" as the rooms or bathrooms value.
                        radioButton_any.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                holder_for_range_botonera_final.value.setText(radioButton_any.getText());
                                if (holder_for_range_botonera_final.name.getText().equals(ctx.getResources().getString(R.string.txt_filter_rooms_in_filter_alerts))) {
                                    alert.setRooms("0");
                                } else {
                                    alert.setBathrooms("0");
                                }

                            }
                        });
                        // "any" starts checked when the stored count is null, empty or "0",
                        // matching what its own listener writes.
                        if (rangeValueBotonera == null || rangeValueBotonera.isEmpty() || rangeValueBotonera.equalsIgnoreCase("0")) {
                            radioButton_any.setChecked(true);
                        }
                        // Added before the loop, so "any" comes first in the strip.
                        holder_for_range_botonera.segmented_group.addView(radioButton_any, layoutParams);
                        // One button per step from rangoMinimoDef up to but excluding
                        // rangoMaximoDef, labelled with a trailing plus; intervalo must be
                        // positive or the loop never ends. Range 1 to 5 step 1 gives 1+, 2+, 3+
                        // and 4+.
                        for (int i = Integer.valueOf(items.get(position).getRange().getRangoMinimoDef()); i < Integer.valueOf(items.get(position).getRange().getRangoMaximoDef()); i = i + Integer.valueOf(items.get(position).getRange().getIntervalo())) {
                            final RadioButton radioButton = (RadioButton) vi.inflate(R.layout.radio_button, null).findViewById(R.id.radiobutton);
                            radioButton.setText(String.valueOf(i) + "+");
                            radioButton.setId(i);
                            // A step is checked only on an exact text match with the stored value:
                            // "2" checks 2+ and also puts 2+ in the value label. A stored value
                            // off the steps, such as "7" for range 1 to 5, leaves every button
                            // unchecked, "any" included.
                            if (rangeValueBotonera != null && rangeValueBotonera.equals(String.valueOf(i))) {
                                radioButton.setChecked(true);
                                holder_for_range_botonera_final.value.setText(radioButton.getText());
                            } else {
                                radioButton.setChecked(false);
                            }

                            // finalI freezes this step's count for the listener, because the loop
                            // variable itself changes and cannot be captured.
                            final int finalI = i;
                            radioButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    holder_for_range_botonera_final.value.setText(radioButton.getText());

                                    if (holder_for_range_botonera_final.name.getText().equals(ctx.getResources().getString(R.string.txt_filter_rooms_in_filter_alerts))) {
                                        alert.setRooms(String.valueOf(finalI));
                                    } else {
                                        alert.setBathrooms(String.valueOf(finalI));
                                    }
                                }
                            });
                            holder_for_range_botonera.segmented_group.addView(radioButton, layoutParams);

                        }
                        convertView.setTag(holder_for_range_botonera);
                    } else {
                        holder_for_range_botonera = (ViewHolderForTypeRangeBotonera) convertView.getTag();
                    }
                    holder_for_range_botonera.name.setText(StringEscapeUtils.unescapeHtml(items.get(position).getTitle()));
                    holder_for_range_botonera.segmented_group.setTintColor(ContextCompat.getColor(ctx,R.color.font_color_button_for_rent_home),ContextCompat.getColor(ctx,R.color.font_color_white));

                }
                break;
            case Constants.TYPE_LISTA_MULTICHOICE: {
                ViewHolderForTypeListaMultiChoice holder_for_lista_multichoice;
                // Only a null convertView leads to inflation; a recycled view is cast directly,
                // relying on ListView handing back only views of this row type.
                if (convertView == null) {
                    convertView = vi.inflate(R.layout.item_type_list_filters, null);
                    holder_for_lista_multichoice = new ViewHolderForTypeListaMultiChoice(convertView);
                    convertView.setTag(holder_for_lista_multichoice);
                } else {
                    holder_for_lista_multichoice = (ViewHolderForTypeListaMultiChoice) convertView.getTag();
                }

                holder_for_lista_multichoice.name.setText(StringEscapeUtils.unescapeHtml(items.get(position).getTitle()));
                // Stays empty unless at least one checked option is found below.
                String selectedName = "";
                // Names and values are used as parallel arrays: indexes found among the values are
                // read back from the names.
                final CharSequence listNameItemsFilter[] = Utilities.loadNameItemsFilter(items.get(position).getList(), "filtersExtended");
                final CharSequence listValueItemsFilter[] = Utilities.loadValueItemsFilter(items.get(position).getList(), "filtersExtended");
                final FilterData filter_lista_multi_choice = Utilities.getFilter(filters, items.get(position).getTitle());

                // The summary is refreshed only when a saved filter with this title exists;
                // otherwise the range label is left as it is.
                if (filter_lista_multi_choice != null) {
                    ArrayList<String> values;
                    // The property-type row uses the alert's type ids; every other multi-choice
                    // row uses the subtype ids.
                    if (holder_for_lista_multichoice.name.getText().equals(ctx.getResources().getString(R.string.txt_filter_property_type_in_filter_alerts))) {
                        values = alert.getPropertyTypeId();
                    } else {
                        values = alert.getPropertySubtypeId();
                    }
                    if(values.size()>0) {
                        Integer itemsChecked[] = Utilities.loadItemsCheckedFilter(listValueItemsFilter, values, "filtersExtended");

                        if (itemsChecked != null && itemsChecked.length > 0) {
                            StringBuilder buf = new StringBuilder();
                            // Null entries in itemsChecked are skipped. Names are joined with a
                            // trailing comma that is cut below, so checked indexes 0 and 2 of
                            // options A, B and C give "A,C".
                            for (Integer anItemsChecked : itemsChecked) {
                                if (anItemsChecked != null) {
                                    buf.append(listNameItemsFilter[anItemsChecked]).append(",");
                                    selectedName = buf.toString();
                                }
                            }

                            // Ticking every option counts as no restriction: when itemsChecked is
                            // as long as the option list, or no name was found, the row shows the
                            // any-types text and this row's lists in the alert are emptied.
                            if (selectedName.length() > 0 && itemsChecked.length != listValueItemsFilter.length) {
                                selectedName = selectedName.substring(0, selectedName.length() - 1);
                                holder_for_lista_multichoice.range.setText(selectedName);
                            } else {
                                holder_for_lista_multichoice.range.setText(ctx.getResources().getString(R.string.txt_filter_value_any_types));
                                if (holder_for_lista_multichoice.name.getText().equals(ctx.getResources().getString(R.string.txt_filter_property_type_in_filter_alerts))) {
                                    alert.setPropertyType(new ArrayList<>());
                                    alert.setPropertyTypeId(new ArrayList<>());
                                } else {
                                    alert.setPropertySubtype(new ArrayList<>());
                                    alert.setPropertySubtypeId(new ArrayList<>());
                                }
                            }

                        }
                    }else{
                        // With no saved ids the row shows the matching "any" text and resets the
                        // alert's lists to fresh empty ones. These resets run during binding, so
                        // merely showing the row can change the alert.
                        if (holder_for_lista_multichoice.name.getText().equals(ctx.getResources().getString(R.string.txt_filter_property_type_in_filter_alerts))) {
                            holder_for_lista_multichoice.range.setText(ctx.getResources().getString(R.string.txt_filter_value_any_types));
                            alert.setPropertyType(new ArrayList<>());
                            alert.setPropertyTypeId(new ArrayList<>());
                        }else{
                            holder_for_lista_multichoice.range.setText(ctx.getResources().getString(R.string.txt_filter_value_any_subtypes));
                            alert.setPropertySubtype(new ArrayList<>());
                            alert.setPropertySubtypeId(new ArrayList<>());

                        }

                    }

                }

                // Final copy of the holder for the click listener, which is replaced on each bind
                // and so always refers to the current position.
                final ViewHolderForTypeListaMultiChoice choice = holder_for_lista_multichoice;
                holder_for_lista_multichoice.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Option arrays, saved filter and checked indexes are rebuilt at click
                        // time, so the dialog reflects the alert as it is when opened rather than
                        // when the row was bound.
                        final CharSequence listNameItemsFilter[] = Utilities.loadNameItemsFilter(items.get(position).getList(), "filtersExtended");
                        final CharSequence listValueItemsFilter[] = Utilities.loadValueItemsFilter(items.get(position).getList(), "filtersExtended");
                        final FilterData filter_lista_multi_choice = Utilities.getFilter(filters, items.get(position).getTitle());
                        ArrayList<String> values;
                        if (choice.name.getText().equals(ctx.getResources().getString(R.string.txt_filter_property_type_in_filter_alerts))) {
                            values = alert.getPropertyTypeId();

                        } else {
                            values = alert.getPropertySubtypeId();

                        }

                        // With no saved ids this stays null and the dialog opens with nothing
                        // ticked.
                        Integer itemsChecked[] =null;

                        if(values.size()>0) {
                            itemsChecked = Utilities.loadItemsCheckedFilter(listValueItemsFilter, values, "filtersExtended");

                        }
                        new MaterialDialog.Builder(ctx)
                                .theme(Theme.LIGHT)
                                .title(items.get(position).getTitle())
                                .itemsColor(ContextCompat.getColor(ctx, R.color.font_color_text))
                                .listSelector(R.drawable.list_selector_multichoice_dialog)
                                .items(listNameItemsFilter)
                                .itemsCallbackMultiChoice(itemsChecked, new MaterialDialog.ListCallbackMultiChoice() {
                                    @Override
                                    public boolean onSelection(final MaterialDialog dialog, final Integer[] which, final CharSequence[] text) {
                                        ArrayList<String> selectedValues = new ArrayList<String>();
                                        // Choosing none or all options is stored as no
                                        // restriction, the same rule as at bind time; otherwise
                                        // the chosen names and ids are collected in the dialog's
                                        // order.
                                        if (which.length != 0 && which.length != listValueItemsFilter.length) {
                                            StringBuilder buf = new StringBuilder();
                                            for (int i = 0; i < which.length; i++) {
                                                buf.append(text[i]).append(",");
                                                // which holds indexes into the option list, so the
                                                // id comes from the value array, while text holds
                                                // the chosen labels in the same order.
                                                selectedValues.add(listValueItemsFilter[which[i]].toString());
                                            }
                                            String selectedName = buf.toString();
                                            // Drops the trailing comma; the names are then split
                                            // back into a list for the alert.
                                            selectedName = selectedName.substring(0, selectedName.length() - 1);
                                            ArrayList<String> properties = new ArrayList<>();
                                            Collections.addAll(properties, selectedName.split(","));
                                            if (choice.name.getText().equals(ctx.getResources().getString(R.string.txt_filter_property_type_in_filter_alerts))) {
                                                alert.setPropertyType(properties);
                                                alert.setPropertyTypeId(selectedValues);
                                                // A new property-type choice also empties the
                                                // existing subtype name and id lists in place.
                                                alert.getPropertySubtype().clear();
                                                alert.getPropertySubtypeId().clear();
                                            } else {
                                                alert.setPropertySubtype(properties);
                                                alert.setPropertySubtypeId(selectedValues);
                                            }
                                            choice.range.setText(selectedName);
                                            // The chosen ids reach the sub-type helper only when a
                                            // saved filter for this title exists and its order id
                                            // marks it as the property filter.
                                            if(filter_lista_multi_choice != null && filter_lista_multi_choice.getIdOrden()==Constants.FILTER_TYPE_PROPERTY){
                                                getSubTypesHelper.getSubTypes(selectedValues,null,true,null);
                                            }
                                        } else {
                                            if (choice.name.getText().equals(ctx.getResources().getString(R.string.txt_filter_property_type_in_filter_alerts))) {
                                                choice.range.setText(ctx.getResources().getString(R.string.txt_filter_value_any_types));
                                                alert.setPropertyType(new ArrayList<>());
                                                alert.setPropertyTypeId(new ArrayList<>());
                                            } else {
                                                choice.range.setText(ctx.getResources().getString(R.string.txt_filter_value_any_subtypes));
                                                alert.setPropertySubtype(new ArrayList<>());
                                                alert.setPropertySubtypeId(new ArrayList<>());
                                            }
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
            }
            case Constants.TYPE_LISTA_SINGLECHOICE: {
                final ViewHolderForTypeListaSingleChoice holder_for_lista_singlechoice;
                if (convertView == null || !(convertView.getTag() instanceof ViewHolderForTypeListaSingleChoice)) {
                    convertView = vi.inflate(R.layout.item_type_list_filters_single_choice, null);
                    holder_for_lista_singlechoice = new ViewHolderForTypeListaSingleChoice(convertView);
                    convertView.setTag(holder_for_lista_singlechoice);
                } else {
                    holder_for_lista_singlechoice = (ViewHolderForTypeListaSingleChoice) convertView.getTag();
                }

                holder_for_lista_singlechoice.name.setText(StringEscapeUtils.unescapeHtml(items.get(position).getTitle()));
                final CharSequence listValueItemsFilterSingleChoice[] = Utilities.loadValueItemsFilter(items.get(position).getList(), "filtersExtended");
                final CharSequence listNameItemFilterSingleChoice[] = Utilities.loadNameItemsFilter(items.get(position).getList(), "filtersExtended");

                final FilterData filter_lista_single_choice = Utilities.getFilter(filters, items.get(position).getTitle());

                // With a saved filter, the shown option comes from the first of the alert's
                // property type ids, whatever the row's title, and falls back to the first option
                // when none matches. The option list must not be empty, or index 0 is out of
                // bounds.
                if (filter_lista_single_choice != null) {

                    int itemChecked = -1;

                    if (alert.getPropertyTypeId() != null && alert.getPropertyTypeId().size()>0) {

                        itemChecked = Utilities.loadItemCheckedFilter(listValueItemsFilterSingleChoice, alert.getPropertyTypeId().get(0), "filtersExtended");

                    }


                    if (itemChecked == -1) {
                        itemChecked = 0;
                    }
                    holder_for_lista_singlechoice.range.setText(listNameItemFilterSingleChoice[itemChecked]);
                    // The shown option's value is written into the saved filters, and the whole
                    // list is stored again as JSON on every bind; the click handler later reads
                    // this value to preselect the dialog.
                    Utilities.setValueListInFilter(items.get(position).getTitle(), listValueItemsFilterSingleChoice[itemChecked].toString(), filters);
                    String json_filters = gson.toJson(filters);
                    Utilities.putSettingsSharedPreferences("filters", json_filters,ctx);
                    // For the property filter, the sub-types of the shown type are looked up, and
                    // the helper is called only when at least one is found.
                    if(filter_lista_single_choice.getIdOrden()==Constants.FILTER_TYPE_PROPERTY){
                        ArrayList<String> values_property= new ArrayList<>();
                        values_property.add(listValueItemsFilterSingleChoice[itemChecked].toString());
                        ArrayList<String> values_subProperties=Utilities.getSubTypes(values_property);
                        if(values_subProperties.size()>0){
                            getSubTypesHelper.getSubTypes(values_property,values_subProperties,false,null);
                        }

                    }
                }

                final ViewHolderForTypeListaSingleChoice choice = holder_for_lista_singlechoice;
                holder_for_lista_singlechoice.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final CharSequence listValueItemFilterSingleChoice[] = Utilities.loadValueItemsFilter(items.get(position).getList(), "filtersExtended");
                        final CharSequence listNameItemFilterSingleChoice[] = Utilities.loadNameItemsFilter(items.get(position).getList(), "filtersExtended");
                        final FilterData filter_lista_single_choice = Utilities.getFilter(filters, items.get(position).getTitle());
                        // The dialog preselects the value saved in filters, which binding wrote
                        // from the alert, not the alert's ids directly; no saved filter or no
                        // match selects the first option.
                        int itemChecked = filter_lista_single_choice != null ? Utilities.loadItemCheckedFilter(listValueItemFilterSingleChoice, filter_lista_single_choice.getValue(), "filtersExtended") : -1;

                        if (itemChecked == -1) {
                            itemChecked = 0;
                        }
                        // Fresh lists for each opening of the dialog, so a selection replaces the
                        // alert's property type with one name and one id.
                        final ArrayList<String> types = new ArrayList<>();
                        final ArrayList<String> typesIds = new ArrayList<>();
                        new MaterialDialog.Builder(ctx)
                                .theme(Theme.LIGHT)
                                .title(items.get(position).getTitle())
                                .items(listNameItemFilterSingleChoice)
                                .itemsColor(ContextCompat.getColor(ctx, R.color.font_color_text))
                                .listSelector(R.drawable.list_selector_multichoice_dialog)
                                .itemsCallbackSingleChoice(itemChecked, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(final MaterialDialog dialog, final View view, final int which, final CharSequence text) {
                                        choice.range.setText(listNameItemFilterSingleChoice[which]);
                                        types.add(listNameItemFilterSingleChoice[which].toString());
                                        typesIds.add(listValueItemFilterSingleChoice[which].toString());
                                        alert.setPropertyType(types);
                                        alert.setPropertyTypeId(typesIds);
                                        // Only the saved property filter passes the chosen id on
                                        // to the sub-type helper.
                                        if(filter_lista_single_choice != null && filter_lista_single_choice.getIdOrden()==Constants.FILTER_TYPE_PROPERTY){
                                            ArrayList<String> values_property= new ArrayList<>();
                                            values_property.add(listValueItemFilterSingleChoice[which].toString());
                                            if(filter_lista_single_choice.getIdOrden()==Constants.FILTER_TYPE_PROPERTY){
                                                getSubTypesHelper.getSubTypes(values_property,null,true,null);
                                            }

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
            }
            // A recycled view is returned as is: only type-4 rows produce these plain views, so
            // there is nothing to rebind.
            case 4:
                // Type 4 shows an empty row.
                if (convertView == null) {
                    convertView = new View(ctx);
                }
                break;


        }
        return convertView;
    }

    // One slot for the "any" button plus one per step of the range
    private float getWeight(ArrayList<FilterData> items, int position) {
        // Starts at 1 for the "any" button; with range 1 to 5 step 1 the loop adds four, returning
        // 5. A non-positive intervalo never ends the loop.
        float weight = 1;
        for (int j = Integer.valueOf(items.get(position).getRange().getRangoMinimoDef()); j < Integer.valueOf(items.get(position).getRange().getRangoMaximoDef()); j = j + Integer.valueOf(items.get(position).getRange().getIntervalo())) {

            weight++;
        }
        return (weight);

    }

    /**
     * Holder for multi-choice rows: item is the tappable area that opens the selection dialog, and
     * range shows the summary of chosen options.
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
     * Same views as the multi-choice holder; being a separate type lets the single-choice branch's
     * tag check reject a recycled multi-choice row.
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

    static class ViewHolderForTypeCheck {
        TextView name;
        CheckBox checkbox;
    }

    /**
     * Holder for range-slider rows; minValue and maxValue label the two pins and are rewritten by
     * the bar's listener whenever a pin moves.
     */
    static class ViewHolderForTypeRangeSlider {
        @BindView(R.id.name_filter)
        TextView name;

        @BindView(R.id.minValue)
        TextView minValue;

        @BindView(R.id.maxValue)
        TextView maxValue;
        @BindView(R.id.slider)
        RangeBar rangeBar;

        public ViewHolderForTypeRangeSlider(View view) {
            ButterKnife.bind(this, view);
        }
    }
    /**
     * Holder pairing one value label with a DiscreteSeekBar in place of a RangeBar, bound under
     * the same slider id.
     */
    static class ViewHolderForTypeRangeSliderV10 {
        @BindView(R.id.name_filter)
        TextView name;

        @BindView(R.id.value_filter)
        TextView value;

        @BindView(R.id.slider)
        DiscreteSeekBar rangeBar;

        public ViewHolderForTypeRangeSliderV10(View view) {
            ButterKnife.bind(this, view);
        }
    }
    /**
     * Holder for the operation-type button strip, whose radio group is bound under
     * segmented_actions.
     */
    static class ViewHolderForTypeListBotonera {
        @BindView(R.id.name_filter)
        TextView name;

        @BindView(R.id.value_filter)
        TextView value;
        @BindView(R.id.segmented_actions)
        SegmentedGroup segmented_group;
        // The filter the row's buttons were built for.
        FilterData filter;

        public ViewHolderForTypeListBotonera(View view) {
            ButterKnife.bind(this, view);
        }
    }
    /**
     * Holder for numeric range strips, whose radio group is bound under segmented_group rather
     * than segmented_actions.
     */
    static class ViewHolderForTypeRangeBotonera {
        @BindView(R.id.name_filter)
        TextView name;

        @BindView(R.id.value_filter)
        TextView value;
        @BindView(R.id.segmented_group)
        SegmentedGroup segmented_group;
        // The filter the row's buttons were built for.
        FilterData filter;

        public ViewHolderForTypeRangeBotonera(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
