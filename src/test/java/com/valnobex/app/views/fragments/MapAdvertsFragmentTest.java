/*
 * Robolectric tests of the results map, reached from the Madrid results list through the map menu
 * item. openMap waits for the map child fragment, obtains the GoogleMap through getMapAsync and
 * waits for the header to report a marker count. The helpers share that map: count() parses the
 * header, markers() reads the map's marker list, and assertInArea checks marker positions against
 * the camera. Tests compare the header count with the number of markers and check where the
 * markers lie after a pan, after a drawn shape or after a marker tap.
 */
package com.valnobex.app.views.fragments;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valnobex.app.AppHost;
import com.valnobex.app.R;
import com.valnobex.app.views.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The results map: markers for the visible area, a drawn area, a marker's card and its way to the detail. */
@RunWith(RobolectricTestRunner.class)
public class MapAdvertsFragmentTest {

    private MainActivity main;
    private MapAdvertsFragment map;
    private GoogleMap google;

    @Before
    public void openMap() throws Exception {
        main = AppHost.startMain();
        AppHost.results(main, "28079", "Madrid").onOptionsItemSelected(new RoboMenuItem(R.id.action_map));
        map = AppHost.await(main, MapAdvertsFragment.class);
        // A one-element array lets the getMapAsync callback hand the map out of the lambda.
        final GoogleMap[] ready = new GoogleMap[1];
        AppHost.idleUntil(() -> map.getChildFragmentManager().findFragmentById(R.id.map) != null, 5000);
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> ready[0] = m);
        // Waiting for the header count also gives the map callback time to fill ready[0] before it
        // is read.
        awaitMarkers();
        google = ready[0];
    }

    /** The settled camera asks for page 0 of its area: one marker per advert found, all inside the area; a pan asks again. */
    @Test
    public void markersFollowTheVisibleArea() throws Exception {
        int shown = awaitMarkers();
        assertEquals(shown, markers().size());
        assertTrue(shown > 0);
        assertInArea();

        View mapView = map.getChildFragmentManager().findFragmentById(R.id.map).getView();
        // Drags from 80% to 10% of the width at mid-height, panning the camera sideways so the
        // area changes.
        AppHost.drag(mapView, mapView.getWidth() * 0.8f, mapView.getHeight() / 2f, mapView.getWidth() * 0.1f, mapView.getHeight() / 2f);
        // Waits until the header shows a valid count that differs from the one before the pan.
        assertTrue(AppHost.idleUntil(() -> count() >= 0 && count() != shown, 15000));
        assertEquals(count(), markers().size());
        assertTrue(count() < shown);
        assertInArea();
    }

    /** A shape drawn on the overlay searches that polygon: only adverts inside it keep markers. */
    @Test
    public void drawnAreaKeepsOnlyMarkersInsideIt() throws Exception {
        int before = markers().size();
        // Centres the drawn square on the first marker, so that marker lies inside it.
        Point centre = google.getProjection().toScreenLocation(markers().get(0).getPosition());
        // Half-side of the square, in screen pixels.
        int r = 60;
        // Screen y grows downward, so topLeft has the higher latitude and bottomRight the lower
        // one, as the bounds check below expects.
        LatLng topLeft = google.getProjection().fromScreenLocation(new Point(centre.x - r, centre.y - r));
        LatLng bottomRight = google.getProjection().fromScreenLocation(new Point(centre.x + r, centre.y + r));

        map.getView().findViewById(R.id.draw).performClick();
        View overlay = map.getView().findViewById(R.id.fram_map);
        long t = SystemClock.uptimeMillis();
        // Square corners relative to the centre. The last point repeats the fourth so the final
        // event, the UP, lands on a corner already drawn.
        float[][] path = {{-r, -r}, {r, -r}, {r, r}, {-r, r}, {-r, r}};
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are timed 10 apart from one down time, forming one continuous stroke on the
            // drawing overlay.
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, centre.x + path[i][0], centre.y + path[i][1], 0));
        }
        assertTrue(AppHost.idleUntil(() -> count() >= 0 && markers().size() != before, 15000));
        assertEquals(count(), markers().size());
        // At least one marker must remain, the one at the centre, and some must have been dropped.
        assertTrue(count() > 0 && count() < before);
        for (Marker m : markers()) {
            LatLng p = m.getPosition();
            assertTrue(p + " outside the drawn area", p.latitude <= topLeft.latitude && p.latitude >= bottomRight.latitude
                    && p.longitude >= topLeft.longitude && p.longitude <= bottomRight.longitude);
        }
    }

    /** Tapping a marker shows that advert's card; tapping the card opens its detail. */
    @Test
    public void markerCardOpensTheDetail() throws Exception {
        JSONObject ad = AppHost.api("/api/v1/app/detail", "{\"id\":\"100001\",\"promoId\":\"\"}");
        // Turns the advert's coordinates from the server detail into a screen point on the map.
        Point at = google.getProjection().toScreenLocation(new LatLng(ad.getDouble("locationLatitudeDetail"), ad.getDouble("locationLongitudeDetail")));
        View mapView = map.getChildFragmentManager().findFragmentById(R.id.map).getView();
        // A drag with equal start and end points acts as a tap at that point.
        AppHost.drag(mapView, at.x, at.y, at.x, at.y);
        View card = map.getView().findViewById(R.id.data);
        AppHost.idleUntil(() -> card.getVisibility() == View.VISIBLE, 5000);
        assertEquals(ad.getString("title"), ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(ad.getString("price"), ((TextView) card.findViewById(R.id.tv_price)).getText().toString());

        // A tap at (10, 10) inside the card opens the detail.
        AppHost.drag(card, 10, 10, 10, 10);
        DetailAdvertFragment detail = AppHost.await(main, DetailAdvertFragment.class);
        assertEquals(ad.getString("title"), ((TextView) detail.getView().findViewById(R.id.title)).getText().toString());
    }

    /**
     * Reads the count from a header of the form "Mostrando N ...". Any other header, such as one
     * shown while loading, gives -1.
     */
    private int count() {
        String[] header = ((TextView) map.getView().findViewById(R.id.tv_header)).getText().toString().split(" ");
        return header[0].equals("Mostrando") ? Integer.parseInt(header[1]) : -1;
    }

    private int awaitMarkers() throws Exception {
        assertTrue(AppHost.idleUntil(() -> count() >= 0, 15000));
        return count();
    }

    @SuppressWarnings("unchecked")
    private List<Marker> markers() throws Exception {
        // Reads the map's private field "markers" by reflection and copies it, so later changes to
        // the map don't alter the returned list.
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        return new ArrayList<>((List<Marker>) field.get(google));
    }

    private void assertInArea() throws Exception {
        LatLng centre = google.getCameraPosition().target;
        // The radius is the latitude span from the centre to the north-east corner of the visible
        // region.
        double radius = google.getProjection().getVisibleRegion().latLngBounds.northeast.latitude - centre.latitude;
        for (Marker m : markers()) {
            double dLat = m.getPosition().latitude - centre.latitude;
            // Scales the longitude difference by cos(latitude) so both axes are in comparable
            // degrees. At latitude 60°, for example, 0.2° of longitude counts as 0.1°.
            double dLng = (m.getPosition().longitude - centre.longitude) * Math.cos(Math.toRadians(centre.latitude));
            // Allows 2% beyond the radius.
            assertTrue(m.getPosition() + " outside the area", Math.hypot(dLat, dLng) <= radius * 1.02);
        }
    }
}
