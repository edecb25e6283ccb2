/*
 * A tap searches markers newest first, and markers leave the list through Marker.Host.onRemove.
 * addPolyline and addPolygon drop their options, whereas the library takes the points and styles
 * from them.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps API's GoogleMap (play-services-maps). It draws no tiles: its view is a
 * plain coloured area. It keeps the camera, map type (NORMAL at first), markers, polylines and
 * polygons. After every moveCamera/animateCamera (applied at once) and every pan, the camera-idle
 * listener runs once the main looper runs and the view has a size. Like a user, one works the map
 * by touching its view (the SupportMapFragment's view): a tap within 24 dp of a marker's position
 * goes to the marker-click listener (when there is none, or it returns false, the marker's info
 * window opens); a tap elsewhere closes the open info window; a drag pans the camera and, when
 * the finger lifts, fires camera-idle.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private boolean cameraIdlePending;

    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            // The run stops unless a move is pending and the view has a size, and onSizeChanged
            // posts it again, so a move made before layout is reported after layout.
            if (!cameraIdlePending || view.getWidth() == 0 || view.getHeight() == 0) {
                return;
            }
            cameraIdlePending = false;
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void onShowInfoWindow(Marker marker) {
            if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
                infoWindowAdapter.getInfoContents(marker);
            }
            if (infoWindowMarker != null && infoWindowMarker != marker) {
                infoWindowMarker.hideInfoWindow();
            }
            infoWindowMarker = marker;
        }

        @Override
        public void onRemove(Marker marker) {
            markers.remove(marker);
        }
    };

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    View getView() {
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        cameraMoved();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHost, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons);
        polygons.add(polygon);
        return polygon;
    }

    /**
     * Removes every marker, polyline and polygon.
     */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        polylines.clear();
        polygons.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The value is only stored here: the library throws SecurityException without a location
        // permission and draws the user's location, and neither happens in this stub.
        myLocationEnabled = enabled;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Kept only: the stand-in draws no info windows that could be clicked.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    private void cameraMoved() {
        cameraIdlePending = true;
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    private void tap(float x, float y) {
        Projection projection = getProjection();
        // A fixed circle stands in for the library's hit test on the drawn marker icon.
        float reach = 24 * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= reach) {
                // With no listener, or a false answer, the library also centres the camera on the
                // marker, while this stub only opens the info window.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
    }

    /**
     * Moves the camera so that the view pixel (dx, dy) away from the centre becomes the centre.
     */
    private void pan(float dx, float dy) {
        LatLng target = getProjection().at(view.getWidth() / 2.0 + dx, view.getHeight() / 2.0 + dy);
        camera = new CameraPosition(target, camera.zoom);
    }

    /**
     * The map's view: a plain area that turns touches into marker taps and camera pans.
     */
    private class MapView extends View {

        private final int touchSlop;
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        MapView(Context context) {
            super(context);
            setBackgroundColor(0xFFE8E4DA);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            handler.removeCallbacks(cameraIdle);
            handler.post(cameraIdle);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = x;
                    downY = lastY = y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        pan(lastX - x, lastY - y);
                        lastX = x;
                        lastY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        cameraMoved();
                    } else {
                        tap(x, y);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        cameraMoved();
                    }
                    break;
            }
            return true;
        }
    }
}
