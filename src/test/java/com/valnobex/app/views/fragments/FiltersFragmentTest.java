package com.valnobex.app.views.fragments;

import android.view.View;
import android.widget.ListView;

import com.appyvet.rangebar.RangeBar;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.views.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

import static com.valnobex.app.AppHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Searching from the home screen: buy or rent, filters from the server, a location and a price limit, then the results list. */
@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = AppHost.startMain();
    }

    /** Buy in Madrid up to 400.000 €: the list holds the 8 cheaper adverts of the 16, newest first. */
    @Test
    public void buyWithPriceLimitListsOnlyTheMatchingAdverts() throws Exception {
        AppHost.openFilters(main, R.id.buy);
        assertTrue(AppHost.screen(main).contains("[Precio] [0 €] [1,000,000 €]"));
        AppHost.pickLocation(main, "28079", "Madrid");
        RangeBar price = (RangeBar) AppHost.find(main.findViewById(R.id.list_filters), v -> v instanceof RangeBar);
        float pin = 10 * main.getResources().getDisplayMetrics().density;
        AppHost.drag(price, price.getWidth() - pin, price.getHeight() / 2f, pin + (price.getWidth() - 2 * pin) * 0.4f, price.getHeight() / 2f);
        AppHost.search(main);
        assertTrue(AppHost.screen(main).contains("[8 Anuncios]"));
        assertEquals(Arrays.asList("Plaza de garaje con fácil acceso en Moncloa 32.000 €", "Piso reformado en Carabanchel 354.000 €",
                "Oficina con terraza en Vallecas 327.000 €", "Local comercial reformado en Arganzuela 335.000 €",
                "Piso con encanto en Retiro 203.000 €", "Estudio reformado en Arganzuela 256.000 €",
                "Dúplex exterior en Chamartín 383.000 €", "Piso con vistas en Moncloa 194.000 €"), rows(main));
    }

    /** The extended filters from a results list: a button row recycled for another button row shows that row's buttons. */
    @Test
    public void extendedFiltersRecycledButtonRowShowsItsOwnButtons() throws Exception {
        AppHost.results(main, "28079", "Madrid").onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        ListView list = (ListView) AppHost.await(main, FiltersFragment.class).getView().findViewById(R.id.list_filters);
        View rooms = list.getAdapter().getView(position(list, "Habitaciones"), null, list);
        assertTrue(AppHost.texts(rooms).contains("[4+]"));
        String baths = AppHost.texts(list.getAdapter().getView(position(list, "Baños"), rooms, list));
        assertTrue(baths, baths.contains("[Baños]") && baths.contains("[3+]") && !baths.contains("[4+]"));
    }

    /** A filter of a type the app does not know, from the server, shows as an empty row. */
    @Test
    public void filterOfAnotherTypeShowsAsAnEmptyRow() throws Exception {
        AppHost.whileServerAnswers(exchange -> AppHost.reply(exchange, 200, "{\"filtros\":[{\"idOrden\":9,\"tipo\":\"CHECK\",\"traduccionTitulo\":\"Garaje\"}]}"), () -> {
            ListView list = (ListView) AppHost.openFilters(main, R.id.buy).getView().findViewById(R.id.list_filters);
            assertEquals(1, list.getAdapter().getCount());
            assertNotNull(list.getAdapter().getView(0, null, list));
            return null;
        });
    }

    private static int position(ListView list, String title) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (title.equals(((FilterData) list.getAdapter().getItem(p)).getTitle())) {
                return p;
            }
        }
        throw new AssertionError("no filter " + title);
    }

    /** Rent in Madrid: the filters show the rent price range and the list holds the 4 rent adverts. */
    @Test
    public void rentListsTheRentAdverts() throws Exception {
        AppHost.openFilters(main, R.id.rent);
        assertTrue(AppHost.screen(main).contains("[Precio] [0 €] [5,000 €]"));
        AppHost.pickLocation(main, "28079", "Madrid");
        AppHost.search(main);
        assertTrue(AppHost.screen(main).contains("[4 Anuncios]"));
        assertEquals(4, rows(main).size());
        assertTrue(rows(main).toString(), rows(main).get(0).endsWith("€/mes"));
    }
}
