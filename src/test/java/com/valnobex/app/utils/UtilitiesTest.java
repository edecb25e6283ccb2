/*
 * Tests the FilterData helpers in Utilities on one fixed list of five filters. Gson parses the
 * list from single-quoted JSON, which its lenient reading accepts. JUnit makes a new test object
 * for each method, so the values set in one test do not carry into the others. The tests cover
 * lookups by title and their defaults, and setters that change only the filter they find. They
 * also cover option names and values with subtypes folded into their type, which filters are
 * initial or shown, and how empty multichoice values are filled in.
 */
package com.valnobex.app.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.models.TypeResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The filter helpers the search screens rest on: finding filters by title, reading and setting their values and lists. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * In order, the filters are: Operación with two options; Precio, a slider set to 10000–400000;
     * Tipo de inmueble, with two subtypes under "Piso" and one plain type; Habitaciones, with
     * value "x" and minimum "3"; and Servicios, with order id 0 and a value already set.
     */
    private final ArrayList<FilterData> filters = new Gson().fromJson("["
            + "{'tipo':'RANGO_BOTONERA','id':1,'traduccionTitulo':'Operación','isInitial':true,"
            + "'lista':[{'nombreTraducido':'Venta','valorParaFiltro':'1'},{'nombreTraducido':'Alquiler','valorParaFiltro':'2'}]},"
            + "{'tipo':'RANGO_SLIDER','id':2,'traduccionTitulo':'Precio','isInitial':true,"
            + "'rango':{'rangoMinimoDef':'0','rangoMaximoDef':'1000000','rangoMinimo':'10000','rangoMaximo':'400000','intervalo':'10000'}},"
            + "{'tipo':'LISTA_MULTICHOICE','id':3,'traduccionTitulo':'Tipo de inmueble','isInitial':true,"
            + "'lista':[{'nombreTraducido':'Ático','valorParaFiltro':'1!11','elementoPadre':'Piso'},"
            + "{'nombreTraducido':'Dúplex','valorParaFiltro':'1!12','elementoPadre':'Piso'},{'nombreTraducido':'Casa &amp; jardín','valorParaFiltro':'2'}]},"
            + "{'tipo':'RANGO_BOTONERA','id':5,'traduccionTitulo':'Habitaciones','valor':'x','rango':{'rangoMinimo':'3','rangoMaximo':'0'}},"
            + "{'tipo':'LISTA_MULTICHOICE','id':0,'traduccionTitulo':'Servicios','valor':'[\"4\"]'}]",
            new TypeToken<ArrayList<FilterData>>() { }.getType());

    /** Lookups by title (getFilter case-sensitive, the others not) with their defaults, and the setters changing only the first match. */
    @Test
    public void filtersAreFoundAndSetByTitle() {
        // Returns the very same object held in the list, and the match on the title is
        // case-sensitive.
        assertSame(filters.get(1), Utilities.getFilter(filters, "Precio"));
        assertNull(Utilities.getFilter(filters, "precio"));
        assertNull(Utilities.getFilter(null, "Precio"));
        // The slider lookup ignores case, and "min" or "max" picks rangoMinimo or rangoMaximo.
        assertEquals("10000", Utilities.loadValueRangeSliderInFilter("PRECIO", filters, "min"));
        assertEquals("400000", Utilities.loadValueRangeSliderInFilter("precio", filters, "max"));
        // A title with no filter gives an empty string.
        assertEquals("", Utilities.loadValueRangeSliderInFilter("Superficie", filters, "min"));
        assertEquals("3", Utilities.loadValueRangeBotoneraInFilter("habitaciones", filters));
        // For the button row, the lookup returns the range minimum ("3"), not the value "x". A
        // missing filter gives "1".
        assertEquals("1", Utilities.loadValueRangeBotoneraInFilter("Baños", filters));
        assertEquals("Alquiler", Utilities.loadNameListBotoneraInFilter("2", "Operación", filters));
        // A null value falls back to the first option's name.
        assertEquals("Venta", Utilities.loadNameListBotoneraInFilter(null, "Operación", filters));
        // An unknown value gives an empty name but position 0.
        assertEquals("", Utilities.loadNameListBotoneraInFilter("9", "Operación", filters));
        assertEquals(1, Utilities.loadPosCheckedListBotoneraInFilter("2", "Operación", filters));
        assertEquals(0, Utilities.loadPosCheckedListBotoneraInFilter("9", "Operación", filters));

        // Finds the filter whatever the case, and sets the first option's value when given null.
        Utilities.setValueListBotoneraInFilter("operación", null, filters);
        assertEquals("1", filters.get(0).getValue());
        Utilities.setValueListBotoneraInFilter("Operación", "2", filters);
        assertEquals("2", filters.get(0).getValue());
        Utilities.setValueRangeInFilter("precio", "20000", null, filters);
        // The null maximum is stored as null, not replaced by a default.
        assertEquals(Arrays.asList("20000", null), Arrays.asList(filters.get(1).getRange().getRangoMinimo(), filters.get(1).getRange().getRangoMaximo()));
        Utilities.setValueListInFilter("TIPO DE INMUEBLE", "[\"2\"]", filters);
        assertEquals("[\"2\"]", filters.get(2).getValue());
        ArrayList<TypeResultData> subtypes = new ArrayList<>();
        // The 5 picks the filter whose order id is 5. An empty value leaves "x" as it was, but the
        // list is still replaced by the given instance.
        Utilities.setListInFilter(filters, "", subtypes, 5);
        assertEquals("x", filters.get(3).getValue());
        assertSame(subtypes, filters.get(3).getList());
        Utilities.setListInFilter(filters, "[\"11\"]", subtypes, 5);
        assertEquals("[\"11\"]", filters.get(3).getValue());
    }

    /** Option names and values: all of them for the initial filters, subtypes folded into their type for the extended ones; checked indexes. */
    @Test
    public void optionsFoldSubtypesIntoTheirTypeInExtendedFilters() {
        ArrayList<TypeResultData> types = filters.get(2).getList();
        // "&amp;" in an option's name comes out as "&".
        assertArrayEquals(new CharSequence[]{"Ático", "Dúplex", "Casa & jardín"}, Utilities.loadNameItemsFilter(types, "filtersInitials"));
        // Extended mode shows each parent type once in place of its subtypes, then the plain
        // types.
        assertArrayEquals(new CharSequence[]{"Piso", "Casa & jardín"}, Utilities.loadNameItemsFilter(types, "filtersExtended"));
        assertArrayEquals(new CharSequence[]{"1!11", "1!12", "2"}, Utilities.loadValueItemsFilter(types, "filtersInitials"));
        CharSequence[] extended = Utilities.loadValueItemsFilter(types, "filtersExtended");
        // The subtype values "1!11" and "1!12" both fold into "1".
        assertArrayEquals(new CharSequence[]{"1", "2"}, extended);
        // In extended mode "1!12" is matched to the folded "1" at index 0. In initial mode the
        // unknown "9" gives null, not an index.
        assertArrayEquals(new Integer[]{1, 0}, Utilities.loadItemsCheckedFilter(extended, new ArrayList<>(Arrays.asList("2", "1!12")), "filtersExtended"));
        assertArrayEquals(new Integer[]{1, null}, Utilities.loadItemsCheckedFilter(extended, new ArrayList<>(Arrays.asList("2", "9")), "filtersInitials"));
        // "1!11" finds the folded "1" only in extended mode. A null mode or a null value gives -1.
        assertEquals(0, Utilities.loadItemCheckedFilter(extended, "1!11", "filtersExtended"));
        assertEquals(-1, Utilities.loadItemCheckedFilter(extended, "1!11", null));
        assertEquals(-1, Utilities.loadItemCheckedFilter(extended, null, "filtersExtended"));
        // Only items that hold "!" give a subtype, so "2" adds nothing.
        assertEquals(Arrays.asList("11"), Utilities.getSubTypes(new ArrayList<>(Arrays.asList("1!11", "2"))));
    }

    /** Initial filters, the shown ones (idOrden above 0) and empty multichoice values sent as "[]". */
    @Test
    public void initialShownAndEmptyMultichoiceFilters() {
        // Only the three filters marked isInitial are returned.
        assertEquals(Arrays.asList(1, 2, 3), ids(Utilities.getFiltersInitials(filters)));
        // Servicios, whose order id is 0, is the only filter left out.
        assertEquals(Arrays.asList(1, 2, 3, 5), ids(Utilities.filterToShow(filters)));
        Utilities.setValueInMultiChoiceFilter(filters);
        // The multichoice filter with no value gets "[]", and the one that already had a value
        // keeps it.
        assertEquals(Arrays.asList("[]", "[\"4\"]"), Arrays.asList(filters.get(2).getValue(), filters.get(4).getValue()));
    }

    private static List<Integer> ids(List<FilterData> list) {
        List<Integer> ids = new ArrayList<>();
        for (FilterData f : list) {
            ids.add(f.getIdOrden());
        }
        return ids;
    }
}
