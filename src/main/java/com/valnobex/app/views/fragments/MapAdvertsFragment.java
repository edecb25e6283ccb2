/*
 * Shows property adverts as markers on a Google map and lets the user search either a circle
 * around the visible area or a polygon drawn with a finger. Searches go through GetListAdsHelper:
 * a page 0 answer replaces the markers from the "advertsInMap" preference, while a page 1 answer,
 * requested by the results button, stores the search area and leaves the fragment with
 * onBackPressed. Shared fields such as polygonCoordenates, mapCoordenates, isSearching and
 * mCurrentSelectedMarker link the touch, camera-idle and cluster callbacks. Tapping a marker fills
 * a bottom panel through renderInfoWindow or opens the advert detail, and favourites, login and
 * password results come back through the listener methods.
 */
package com.valnobex.app.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gc.materialdesign.views.ButtonRectangle;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valnobex.app.R;
import com.valnobex.app.helpers.FavouritesHelper;
import com.valnobex.app.helpers.GetDetailAdsHelper;
import com.valnobex.app.helpers.GetListAdsHelper;
import com.valnobex.app.helpers.GetPasswordHelper;
import com.valnobex.app.helpers.LoginAppHelper;
import com.valnobex.app.listeners.FavouritesListener;
import com.valnobex.app.listeners.GetDetailAdsListener;
import com.valnobex.app.listeners.GetListAdsListener;
import com.valnobex.app.listeners.GetPasswordListener;
import com.valnobex.app.listeners.LoginAppListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.models.DataAlert;
import com.valnobex.app.models.Login;
import com.valnobex.app.models.PointSearch;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.MapUtils;
import com.valnobex.app.utils.NetworkUtils;
import com.valnobex.app.utils.Utilities;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;

/**
 * The fragment is its own listener for the map, the cluster manager, the network helpers and the
 * Play services client, so the callbacks below run on this instance and share its fields.
 */
public class MapAdvertsFragment extends Fragment implements OnMapReadyCallback, GetListAdsListener, ClusterManager.OnClusterClickListener<MapAdvertsFragment.MyItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MapAdvertsFragment.MyItem>,
        ClusterManager.OnClusterItemClickListener<MapAdvertsFragment.MyItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MapAdvertsFragment.MyItem>,
        GetDetailAdsListener, FavouritesListener, LoginAppListener, GetPasswordListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    private Activity activity;
    private FrameLayout fram_map;
    private View view;
    private RelativeLayout progressBar, data;
    private FloatingActionButton myLocation, draw;
    private Gson gson;
    private CameraPosition cp;
    /**
     * Cluster items that readItems builds from adverts. The list is rebuilt on each page 0 result.
     */
    private List<MyItem> items;
    private ClusterManager<MyItem> mClusterManager;
    /**
     * Zoom levels: 13 for the first camera position, 15 when jumping to the user's location, 9 as
     * the level the camera must exceed before a camera-idle search runs, and 20 as the cap for the
     * quarter-level zoom step in drawPolygon.
     */
    private float defaultZoomLevel = 13.0f, defaultZoomLevelMyLocation = 15.0f, minZoomLevel = 9.0f, maxZoomLevel = 20.0f;
    private PolygonOptions polygonOptions;
    private Polygon polygon;
    /**
     * Gets one Polyline per ACTION_MOVE while drawing. All of them are removed and the list
     * cleared when the draw button or showMyLocation resets drawing.
     */
    private List<Polyline> polylines = new ArrayList<>();
    private ArrayList<Advert> adverts;
    private double latitude;
    private double longitude;
    /**
     * Fallback map centre read from the "globalCoords" preference and split on commas, latitude
     * first, then longitude. onMapReady uses it only when no "myLocation" point is stored.
     */
    private String[] globalCoords;
    /**
     * polygonCoordenates holds the vertices of the area drawn by finger. mapCoordenates holds the
     * circle that makeCircle builds around the visible centre. The results button sends the
     * polygon while one is drawn, otherwise the circle.
     */
    private ArrayList<LatLng> polygonCoordenates = new ArrayList<>(), mapCoordenates = new ArrayList<>();
    private PointSearch myLocationPoint;
    private ButtonRectangle listResults;
    private DataAlert dataAlert;
    private String alertId, typeDevice = "", filterType;
    private GetListAdsHelper getListAdsHelper;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * isMapMoveable is true while draw mode is on, and isPolygonDrawed becomes true once the
     * finger lifts and the outline closes. isSearching blocks a new camera-idle search until the
     * pending page 0 request answers. isFromDetail keeps the selected marker through the next
     * camera-idle search after a detail request.
     */
    private boolean isMapMoveable, isPolygonDrawed, isSearching = false, refreshResults = false, isFromDetail = false;
    /**
     * mCurrentSelectedMarker is the pin shown as selected, whose advert fills the bottom panel.
     * marker is the last marker passed to the info window adapter's getInfoWindow.
     */
    private Marker mCurrentSelectedMarker, marker;
    private TextView tv_header;
    private ShowcaseView sv;
    private Target viewTarget;
    private GetDetailAdsHelper getDetailAdsHelper;
    private AdvertRenderer mCustomRenderer;
    private FavouritesHelper favouritesHelper;
    private Login login;
    private LoginAppHelper loginAppHelper;
    private GetPasswordHelper getRecoverPasswordHelper;
    /**
     * Favourite adverts keyed by advert id. Reloaded from the "myFavourites" preference before
     * each panel render and after each favourites change.
     */
    private HashMap<String, Advert> myFavourites = new HashMap<>();
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private ArrayMap<String, BitmapDescriptor> mIcons;
    /**
     * Search area received with the last page 1 result, readable through getPolyLoc after the
     * fragment has been left.
     */
    private ArrayList<LatLng> polyLoc = new ArrayList<>();

    public ArrayList<LatLng> getPolyLoc() {
        return polyLoc;
    }

    /**
     * True after a page 1 results request succeeds. Set back to false by any list error.
     */
    public boolean isRefreshResults() {
        return refreshResults;
    }

    /**
     * Request code that onRequestPermissionsResult matches to route the location permission
     * answer.
     */
    private final int REQUEST_LOCATION = 123;
    public MapAdvertsFragment(){

    }

    /**
     * The alert id goes into the arguments so the framework keeps it across recreation.
     * onCreateView reads it back, and every list request sends it.
     */
    public static MapAdvertsFragment newInstance(String alertId) {

        MapAdvertsFragment myFragment = new MapAdvertsFragment();

        Bundle args = new Bundle();
        args.putString("alertId", alertId);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new Gson();

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaultimage) // resource or drawable
                .showImageForEmptyUri(R.drawable.defaultimage) // resource or drawable
                .showImageOnFail(R.drawable.defaultimage) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // activity is already set here because onAttach runs before onCreate, and every preference
        // read below depends on it.
        filterType = Utilities.getSettingsSharedPreferences("filterType", activity);

        // A missing "myLocation" preference gives a null point, and onMapReady then centres on
        // globalCoords instead.
        myLocationPoint = gson.fromJson(Utilities.getSettingsSharedPreferences("myLocation", activity), PointSearch.class);
        if (Utilities.getSettingsSharedPreferences("globalCoords", activity) != null){
            globalCoords = Utilities.getSettingsSharedPreferences("globalCoords", activity).split(",");
        }

        Type adsType = new TypeToken<ArrayList<Advert>>() {}.getType();
        // onGetListAdsListenerChange later replaces this list with "advertsInMap" before readItems
        // turns adverts into markers.
        adverts = gson.fromJson(Utilities.getSettingsSharedPreferences("adverts", activity), adsType);

        dataAlert = gson.fromJson(Utilities.getSettingsSharedPreferences("alert", activity), DataAlert.class);

        if (Utilities.isTablet(activity)){
            typeDevice = "tablet";
        } else {
            typeDevice = "smartphone";
        }

        // With an alert stored, the analytics screen name is operation_property_location_map. For
        // example, operation "sale", property types [flat, house] and location "centre" give
        // "sale_flat,house_centre_map". A null or empty type list gives "allPropertyTypes" in the
        // middle.
        if (dataAlert != null) {
            String operation = dataAlert.getOperationType();
            String location = dataAlert.getLocationText();

            String property = "allPropertyTypes";

            if (dataAlert.getPropertyType() != null){
                if (dataAlert.getPropertyType().size() > 0){
                    StringBuilder buf=new StringBuilder();
                    for (int i=0; i<dataAlert.getPropertyType().size(); i++){
                        buf.append(dataAlert.getPropertyType().get(i)).append(",");
                    }

                    // Drops the trailing comma left by the loop, so "flat,house," becomes
                    // "flat,house".
                    property = buf.toString().substring(0, buf.toString().length() - 1);
                }
            }

            String screen = operation + "_" + property + "_" + location + "_map";

            AnalyticsUtilities.sendScreenToAnalytics(activity, screen, typeDevice);
        }

        // Helpers and the Play services client are built here, after activity is known, because
        // both take it as their context.
        initListeners();

        buildGoogleApiClient();

        AnalyticsUtilities.sendEventToAnalytics(activity, "map", typeDevice, "access");

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without this call, onCreateOptionsMenu is never called and the map-type menu does not
        // appear.
        setHasOptionsMenu(true);

        // A view kept from an earlier onCreateView is detached from its old parent before a new
        // one is inflated into the same field.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.map, container, false);

        } catch (InflateException e) {
        }

        fram_map = (FrameLayout) view.findViewById(R.id.fram_map);

        progressBar = (RelativeLayout) view.findViewById(R.id.relative_layout_progressbar);

        tv_header = (TextView) view.findViewById(R.id.tv_header);

        //Buttons
        myLocation = (FloatingActionButton) view.findViewById(R.id.myLocation);
        draw = (FloatingActionButton) view.findViewById(R.id.draw);
        data = (RelativeLayout) view.findViewById(R.id.data);

        listResults = (ButtonRectangle) view.findViewById(R.id.listResults);
        // Stays disabled until a page 0 search answers successfully, and any list error disables
        // it again.
        listResults.setEnabled(false);
        listResults.getTextView().setTextSize(22);
        listResults.getTextView().setTextColor(ContextCompat.getColor(activity, R.color.font_color_text_button));
        alertId = getArguments().getString("alertId");

        // Asks for page 1 of the listing over the drawn polygon if one exists, otherwise over the
        // last circle. The answer reaches the non-zero branch of onGetListAdsListenerChange, which
        // leaves the map.
        listResults.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtilities.sendEventToAnalytics(activity, "map", typeDevice, "listAds");
                progressBar.setVisibility(View.VISIBLE);
                if (polygon != null){
                    getListAdsHelper.getListAds(1, null, null, false, alertId, null, polygonCoordenates, filterType, null, null);
                } else {
                    getListAdsHelper.getListAds(1, null, null, false, alertId, null, mapCoordenates, filterType, null, null);
                }
            }
        });

        // Ignored until onMapReady has set mMap, because showMyLocation animates its camera.
        myLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    checkLocationPermission();
                }
            }
        });
        // Toggles draw mode. Turning it off removes the polygon and all polylines, rebuilds the
        // circle from the current view, hides the panel and searches page 0 over the circle.
        // Turning it on only recolours the button and shows a hint, and the touch listener on
        // fram_map does the drawing.
        draw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMapMoveable) {
                    if (polygon != null) {
                        polygon.remove();
                        polygon = null;
                        polygonCoordenates.clear();
                    }
                    if (polylines != null){
                        for (Polyline line : polylines) {
                            line.remove();
                        }
                        polylines.clear();
                    }
                    isMapMoveable = false;
                    isPolygonDrawed = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        draw.setBackgroundColor(ContextCompat.getColor(activity, R.color.font_color_floatingActionButton_normal));
                    } else {
                        draw.getDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.font_color_white), PorterDuff.Mode.SRC_ATOP);
                    }
                    // mapCoordenates must be rebuilt before the request below, which sends it.
                    makeCircle();

                    tv_header.setText(activity.getResources().getString(R.string.txt_loading_markers));
                    progressBar.setVisibility(View.VISIBLE);

                    if (data.getVisibility() == View.VISIBLE){
                        Animation slideDown = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_in_down);
                        data.startAnimation(slideDown);
                        data.setVisibility(View.GONE);

                        mCurrentSelectedMarker = null;
                    }
                    getListAdsHelper.getListAds(0, null, null, false, alertId, null, mapCoordenates, filterType, null, null);

                } else {
                    AnalyticsUtilities.sendEventToAnalytics(activity, "map", typeDevice, "drawPolygon");
                    isMapMoveable = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        draw.setBackgroundColor(ContextCompat.getColor(activity, R.color.font_color_floatingActionButton_pressed));
                    } else {
                        draw.getDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.font_color_floatingActionButton_pressed), PorterDuff.Mode.SRC_ATOP);
                    }
                    Toast.makeText(activity, activity.getResources().getString(R.string.txt_msg_map_draw_circle), Toast.LENGTH_LONG).show();
                }

            }

        });

        isMapMoveable = false;
        isPolygonDrawed = false;

        // Turns finger movement into polygon vertices while draw mode is on and no polygon is
        // closed yet. Returning true consumes the event so the map does not pan. Otherwise false
        // lets the touch pass on.
        fram_map.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isMapMoveable && !isPolygonDrawed) {

                    float x = event.getX();
                    float y = event.getY();
                    // Screen coordinates are rounded to whole pixels, so (120.6, 48.2) becomes
                    // (121, 48), then converted to a LatLng through the current map projection.
                    int x_co = Math.round(x);
                    int y_co = Math.round(y);
                    Point x_y_points = new Point(x_co, y_co);
                    if (mMap != null) {
                        LatLng latLng = mMap.getProjection().fromScreenLocation(x_y_points);
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;

                        LatLng pos = null;
                        int eventaction = event.getAction();

                        switch (eventaction) {
                            case MotionEvent.ACTION_DOWN:
                                // finger touches the screen
                                pos = new LatLng(latitude, longitude);
                                // contains skips a point equal to any vertex already stored, so a
                                // finger held still does not add the same point again.
                                if (!polygonCoordenates.contains(pos)) {
                                    polygonCoordenates.add(pos);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // finger moves on the screen
                                pos = new LatLng(latitude, longitude);
                                if (!polygonCoordenates.contains(pos)) {
                                    polygonCoordenates.add(pos);
                                }
                                // Each move adds a fresh polyline through every vertex so far. The
                                // earlier ones stay on the map until a reset removes the whole
                                // list.
                                drawPolyline();
                                break;
                            case MotionEvent.ACTION_UP:
                                // finger leaves the screen
                                mCurrentSelectedMarker = null;
                                Toast.makeText(activity, activity.getResources().getString(R.string.txt_msg_map_draw_circle_off), Toast.LENGTH_LONG).show();
                                // Lifting the finger closes the outline into a polygon and starts
                                // the polygon search.
                                drawPolygon();
                                break;
                        }
                    }
                    return true;
                } else {
                    return false;
                }

            }
        });

        viewTarget = new ViewTarget(myLocation);

        // The showcase pointing at the location button appears only while the "showCaseMap"
        // preference is unset. The preference is written right after, so the showcase shows once.
        if (Utilities.getSettingsSharedPreferences("showCaseMap", activity) == null) {

            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            int margin = (int) (getResources().getDisplayMetrics().density * 12);
            int marginBottom = (int) (getResources().getDisplayMetrics().density * 30);
            lps.setMargins(margin, margin, margin, marginBottom);

            sv = new ShowcaseView.Builder(activity)
                    .setTarget(viewTarget)
                    .setStyle(R.style.CustomShowcaseThemeDetail)
                    .setContentTitle(getString(R.string.txt_info_title_showcase_map))
                    .setContentText(getString(R.string.txt_info_description_showcase_map))
                    .hideOnTouchOutside()
                    .withNewStyleShowcase()
                    .build();
            sv.hideButton();

            Utilities.putSettingsSharedPreferences("showCaseMap", "true", activity);

        }
        // Caches the stored login, if any. The favourite click handler and
        // onFavouritesListenerChange reload it from preferences when they need it.
        if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
            login = gson.fromJson(json_login, Login.class);
        }
        return view;
    }

    /**
     * On API 23 and above, coarse location must be granted at runtime. Without it, either a
     * rationale dialog or a permission request is shown and the method returns, and the request's
     * answer arrives in onRequestPermissionsResult. Older versions go straight to showMyLocation.
     */
    private void checkLocationPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int hasLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    DialogUtilities.showDialogLocationAccessDenied(activity, activity.getResources().getString(R.string.txt_my_location_denied), null);
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                }
                return;
            }
        }
        showMyLocation();
    }
    /**
     * Works only with location services on. It drops any polygon and polylines, leaves draw mode
     * and moves the camera to the last fused location at zoom 15. With no known location the
     * camera stays where it is.
     */
    private void showMyLocation() {
        if (NetworkUtils.isLocationEnabled(activity)) {
            // The draw button colour is reset only in this branch, that is, only when a polygon
            // existed.
            if (polygon != null) {
                polygon.remove();
                polygon = null;
                polygonCoordenates.clear();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    draw.setBackgroundColor(ContextCompat.getColor(activity, R.color.font_color_floatingActionButton_normal));
                } else {
                    draw.getDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.font_color_white), PorterDuff.Mode.SRC_ATOP);
                }
            }

            if (polylines != null) {
                for (Polyline line : polylines) {
                    line.remove();
                }
                polylines.clear();
            }
            isMapMoveable = false;
            isPolygonDrawed = false;
            // Fills mLastLocation synchronously from the connected client. The field keeps its old
            // value if permission is missing.
            displayLocation();
            if (mLastLocation != null) {
                LatLng myLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .newLatLngZoom(myLatLng, defaultZoomLevelMyLocation);
                mMap.animateCamera(cameraUpdate);
                AnalyticsUtilities.sendEventToAnalytics(activity, "map", typeDevice, "myLocation");
            }
        } else {
            DialogUtilities.showDialogLocationServicesDisabled(activity, activity.getResources().getString(R.string.txt_my_location_disabled), null, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                // An empty grantResults array counts as denied, the same as an explicit refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMyLocation();
                } else {
                    DialogUtilities.showDialogLocationAccessDenied(activity, activity.getResources().getString(R.string.txt_my_location_denied), null);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }
    /**
     * Views of the bottom panel. getInfoWindow binds them against the fragment root view and
     * caches the holder in that view's tag.
     */
    class ViewHolder {
        @BindView(R.id.tv_title)
        TextView title;
        @BindView(R.id.tv_price)
        TextView price;
        @BindView(R.id.num_rooms)
        TextView rooms;
        @BindView(R.id.num_baths)
        TextView baths;
        @BindView(R.id.area_built)
        TextView areaBuilt;
        @BindView(R.id.photo)
        ImageView photo;
        @BindView(R.id.rooms_image)
        ImageView ic_rooms;
        @BindView(R.id.baths_image)
        ImageView ic_baths;
        @BindView(R.id.areabuilt_image)
        ImageView ic_areaBuilt;
        @BindView(R.id.ic_delete)
        ImageView ic_delete;
        @BindView(R.id.ic_favorite)
        ImageView ic_favorite;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
    /**
     * The map is set up here, once the activity exists, with the saved state passed on to the
     * child map fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initMap(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored once and used by almost every method, including onCreate, which runs after this.
        activity = getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_map, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {

            case R.id.action_change_type_map:

                if (mMap != null) {

                    AnalyticsUtilities.sendEventToAnalytics(activity, "map", typeDevice, "type_map");
                    // The map-type dialog needs a ready map, so before onMapReady the item does
                    // nothing, though it is still reported as handled.
                    DialogUtilities.showDialogSelectTypeMap(activity, mMap, activity.getResources().getStringArray(R.array.items_types_map));
                }

                result = true;
                break;


            default:
                // If we did not handle it, let Android handle it.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Built once in onCreate. onStart connects it, onStop disconnects it, and onConnected fills
     * mLastLocation.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Draws the outline so far as a new polyline and keeps it in polylines so a reset can remove
     * it.
     */
    private void drawPolyline() {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(polygonCoordenates);
        polylineOptions.color(ContextCompat.getColor(activity, R.color.font_color_rect));
        polylines.add(mMap.addPolyline(polylineOptions));
    }

    /**
     * Closes the drawn vertices into a filled polygon, hides the panel, recentres on the polygon
     * and searches page 0 inside it. Setting isPolygonDrawed stops the touch listener from adding
     * more vertices.
     */
    private void drawPolygon() {
        polygonOptions = new PolygonOptions();
        polygonOptions.addAll(polygonCoordenates);
        polygonOptions.strokeColor(ContextCompat.getColor(activity, R.color.font_color_rect));
        // Dimension in pixels divided by screen density. For example, a 6 px dimension on a
        // density-2.0 screen gives a stroke width of 3.
        float stroke = getResources().getDimension(R.dimen.polygon_stroke) / getResources().getDisplayMetrics().density;
        polygonOptions.strokeWidth(stroke);
        polygonOptions.fillColor(ContextCompat.getColor(activity, R.color.font_color_polygon));
        polygon = mMap.addPolygon(polygonOptions);
        isPolygonDrawed = true;

        if (data.getVisibility() == View.VISIBLE){
            Animation slideDown = AnimationUtils.loadAnimation(activity,
                    R.anim.slide_in_down);
            data.startAnimation(slideDown);
            data.setVisibility(View.GONE);
        }

        //Situar plano con zoom en el centro.
        float zoom;
        // Zooms in a quarter level unless already at 20: 13.0 becomes 13.25, and 20.0 stays 20.0.
        if(mMap.getCameraPosition().zoom < maxZoomLevel){
            zoom = mMap.getCameraPosition().zoom + 0.25f;
        } else {
            zoom = mMap.getCameraPosition().zoom;
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newLatLngZoom(MapUtils.getCenter(polygonCoordenates), zoom);
        mMap.animateCamera(cameraUpdate);

        tv_header.setText(activity.getResources().getString(R.string.txt_loading_markers));
        progressBar.setVisibility(View.VISIBLE);

        // The answer arrives in onGetListAdsListenerChange with numPage 0.
        getListAdsHelper.getListAds(0, null, null, false, alertId, null, polygonCoordenates, filterType, null, null);

    }

    /**
     * Rebuilds all cluster items from adverts. Earlier items are cleared first, adverts without a
     * coordinate are skipped, and cluster() redraws the markers. A null adverts list leaves the
     * map unchanged.
     */
    private void readItems() throws JSONException {

        if (adverts != null) {

            mClusterManager.clearItems();
            items = new ArrayList<>();

            for (Advert ad : adverts) {

                if (ad.getCoordenate() != null) {

                    // Coordinates are strings, with index 0 as latitude and index 1 as longitude.
                    // Double.valueOf throws NumberFormatException on a non-numeric entry.
                    MyItem item = new MyItem(
                            new LatLng(Double.valueOf(ad.getCoordenate().get(0)),
                                    Double.valueOf(ad.getCoordenate().get(1))));

                    item.setTitle(ad.getTitle());
                    item.setUrl(ad.getUrlMainImage());
                    item.setPrice(ad.getPrice());
                    item.setRooms(ad.getRooms());
                    item.setBaths(ad.getBaths());
                    item.setAreaBuilt(ad.getAreaBuilt());
                    item.setIdAdvert(ad.getIdAdvert());
                    item.setIdAdvertDevelopment(ad.getIdAdvertDevelopment());
                    item.setIsDevelopment(ad.isDevelopment());
                    item.setUrlMarker(ad.getUrlMarker());

                    items.add(item);
                }
            }

            mClusterManager.addItems(items);
            mClusterManager.cluster();
        }
    }

    /**
     * Creates the SupportMapFragment through the child fragment manager, forwards the saved map state
     * to it and requests the map asynchronously.
     */
    private void initMap(Bundle savedInstanceState) {
        if (Utilities.checkGooglePlayServices(activity)) {
            try {
                MapsInitializer.initialize(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle mapViewSaveState = (savedInstanceState != null) ? savedInstanceState.getBundle("mapViewSaveState") : null;
            FragmentManager fm = getChildFragmentManager();
            // Reuses the map fragment the child manager already holds, so a rebuilt view does not
            // get a second one.
            mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.map, mapFragment).commit();
            }
            // Hands the state saved by onSaveInstanceState to the map fragment before asking for
            // the map.
            mapFragment.onCreate(mapViewSaveState);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Registers this fragment as listener on each network helper, so their results come back
     * through the callback methods below.
     */
    private void initListeners() {
        getDetailAdsHelper = new GetDetailAdsHelper(activity);
        getDetailAdsHelper.setDetailAdsListener(this);

        getListAdsHelper = new GetListAdsHelper(activity);
        getListAdsHelper.setListAdsListener(this);

        favouritesHelper = new FavouritesHelper(activity);
        favouritesHelper.setFavouritesListener(this);

        loginAppHelper = new LoginAppHelper(activity);
        loginAppHelper.setLoginAppListener(this);

        getRecoverPasswordHelper = new GetPasswordHelper(activity);
        getRecoverPasswordHelper.setGetPasswordListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects each time the fragment starts; onStop disconnects it when connected.
        if (mGoogleApiClient != null) mGoogleApiClient.connect();
    }

    /**
     * Reads the last known fused location. A SecurityException from missing permission leaves
     * mLastLocation as it was.
     */
    private void displayLocation() {
        try {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (SecurityException e) {
            return;
        }

    }

    @Override
    public void onResume() {
        // Lifecycle calls are forwarded to the map fragment by hand, as are onCreate in initMap
        // and onPause, onLowMemory and onSaveInstanceState below.
        if (mapFragment != null) {
            mapFragment.onResume();
        }
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listeners set in onMapReady so the map and cluster manager stop calling
        // into this fragment. setMyLocationEnabled can throw SecurityException without permission,
        // and that case is ignored.
        if (mMap != null) {
            try {
                mMap.setMyLocationEnabled(false);
            } catch (SecurityException e) {
            }
            mMap.setOnMarkerClickListener(null);
            mMap.setOnCameraIdleListener(null);
            mMap.setOnInfoWindowClickListener(null);
        }
        if (mClusterManager != null){
            mClusterManager.setOnClusterClickListener(null);
            mClusterManager.setOnClusterInfoWindowClickListener(null);
            mClusterManager.setOnClusterItemClickListener(null);
            mClusterManager.setOnClusterItemInfoWindowClickListener(null);
        }
        if (mCustomRenderer != null) {
            mCustomRenderer.onRemove();
        }
        if (mGoogleApiClient != null) {
            //Remove the listener you previously added
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
        }
    }

    @Override
    public void onPause() {
        if(mapFragment != null) {
            mapFragment.onPause();
        }

        if (sv != null) {
            sv.hide();
        }
        if (mMap != null) {
            // The camera position saved here is used by onMapReady in place of the default centre.
            cp = mMap.getCameraPosition();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the drawables under frame_id. view must still hold the layout from onCreateView
        // at this point.
        Utilities.unbindDrawables(view.findViewById(R.id.frame_id));
    }

    @Override
    public void onLowMemory() {
        if(mapFragment != null)
            mapFragment.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the outgoing bundle, lets the map fragment add its state to the copy, and nests
        // the copy under "mapViewSaveState" for initMap to read back.
        Bundle mapViewSaveState = new Bundle(outState);
        if (mapFragment != null)
            mapFragment.onSaveInstanceState(mapViewSaveState);
        outState.putBundle("mapViewSaveState", mapViewSaveState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets up clustering, the starting camera, click routing and the camera-idle search. Marker
     * and info window events go to the cluster manager, which calls this fragment's cluster
     * callbacks in turn.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);


        // Initialize the manager with the context and the map.
        mClusterManager = new ClusterManager<>(activity, mMap);
        mCustomRenderer = new AdvertRenderer(activity, mMap, mClusterManager);
        // Clustering is turned off, so shouldRenderAsCluster returns false and each advert gets
        // its own marker.
        mCustomRenderer.setMarkersToCluster(false);
        mClusterManager.setRenderer(mCustomRenderer);

        LatLng latLng;
        // A stored "myLocation" point wins, with its X used as latitude and its Y as longitude.
        // Otherwise the globalCoords pair is used.
        if (myLocationPoint != null){
            latLng = new LatLng(Double.valueOf(myLocationPoint.getX()), Double.valueOf(myLocationPoint.getY()));
        } else {
            latLng = new LatLng(Double.valueOf(globalCoords[0]), Double.valueOf(globalCoords[1]));
        }

        // A camera saved in onPause takes precedence over both.
        if (cp != null) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        } else {
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngZoom(latLng, defaultZoomLevel);

            mMap.moveCamera(cameraUpdate);
        }

        // The cluster manager is set as idle listener here, but the listener set at the end of
        // this method replaces it. From then on, the manager's onCameraIdle runs only when a
        // search starts.
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);

        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);

        // A polygon still held from before the view was rebuilt is redrawn with draw mode on and
        // searched again.
        if (polygonCoordenates != null && polygonCoordenates.size() > 0){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                draw.setBackgroundColor(ContextCompat.getColor(activity, R.color.font_color_floatingActionButton_pressed));
            } else {
                draw.getDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.font_color_floatingActionButton_pressed), PorterDuff.Mode.SRC_ATOP);
            }
            isMapMoveable = true;
            drawPolygon();
        }

        //zoom / drag / tilt / rotate
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                // Searches only when no polygon is drawn, no request is pending and the zoom is
                // above 9. At 9.0 or below, the header shows the zoom-too-far text and nothing is
                // requested.
                if (polygonCoordenates.size() == 0 && !isSearching){
                    if (mMap.getCameraPosition().zoom > minZoomLevel) {

                        isSearching = true;
                        mClusterManager.onCameraIdle();
                        if (data.getVisibility() == View.VISIBLE){
                            Animation slideDown = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_in_down);
                            data.startAnimation(slideDown);
                            data.setVisibility(View.GONE);
                        }
                        // After a detail request, the selection survives this one search so the
                        // renderer can restore the selected pin, and isFromDetail is then cleared.
                        if (!isFromDetail){
                            mCurrentSelectedMarker = null;
                        }

                        // The circle must be rebuilt from the new view before the request below
                        // sends it.
                        makeCircle();

                        isFromDetail = false;

                        tv_header.setText(activity.getResources().getString(R.string.txt_loading_markers));
                        progressBar.setVisibility(View.VISIBLE);
                        getListAdsHelper.getListAds(0, null, null, false, alertId, null, mapCoordenates, filterType, null, null);

                    } else {
                        tv_header.setText(activity.getResources().getString(R.string.txt_zoom_very_far));
                    }
                }

            }
        });
    }

    /**
     * Replaces mapCoordenates with the circle MapUtils builds around the visible region's centre,
     * using the radius MapUtils.getRadiusMax takes from the map. Does nothing before the map is
     * ready.
     */
    private void makeCircle() {
        if (mMap != null) {
            mapCoordenates.clear();

            float radiusMax = MapUtils.getRadiusMax(mMap);
            mapCoordenates = MapUtils.getCircle(
                    mMap.getProjection().getVisibleRegion().latLngBounds.getCenter(), radiusMax);
        }
    }

    /**
     * Returning false leaves cluster clicks to the default handling.
     */
    @Override
    public boolean onClusterClick(Cluster<MyItem> myItemCluster) {
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MyItem> myItemCluster) {

    }

    /**
     * Items with a marker image request the advert detail at once. Other items go through the info
     * window adapter, which fills the bottom panel and gives the pin the selected icon. The
     * previously selected pin gets the seen icon first.
     */
    @Override
    public boolean onClusterItemClick(final MyItem myItem) {
        if (myItem.getUrlMarker() != null) {
            mCurrentSelectedMarker = null;

            Advert adLite = new Advert();
            adLite.setIdAdvert(myItem.getIdAdvert());
            adLite.setIdAdvertDevelopment(myItem.getIdAdvertDevelopment());
            adLite.setIsDevelopment(myItem.isDevelopment());

            progressBar.setVisibility(View.VISIBLE);
            isFromDetail = true;
            getDetailAdsHelper.getDetail(adLite);
        } else {
            // The image loader is initialised with the default configuration the first time the
            // panel needs it.
            if (!imageLoader.isInited()) imageLoader.init(ImageLoaderConfiguration.createDefault(activity));

            // A new adapter is set on each click so that it captures this myItem for
            // renderInfoWindow.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoContents(Marker marker) {
                    // The map calls this after getInfoWindow returns null. If the stored marker's
                    // window is open, it is hidden and shown again.
                    if (MapAdvertsFragment.this.marker != null && MapAdvertsFragment.this.marker.isInfoWindowShown()) {
                        MapAdvertsFragment.this.marker.hideInfoWindow();
                        MapAdvertsFragment.this.marker.showInfoWindow();
                    }
                    return null;
                }

                @Override
                public View getInfoWindow(final Marker marker) {
                    // Remembered for getInfoContents. An IllegalArgumentException from setIcon is
                    // ignored and leaves the icon unchanged.
                    MapAdvertsFragment.this.marker = marker;
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_selected);
                    if (icon != null) {
                        try {
                            marker.setIcon(icon);
                        } catch (IllegalArgumentException iae) {
                        }
                    }
                    // The details are shown in the bottom panel instead of a map info window.
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    // The holder is bound once and then reused from the root view's tag on later
                    // clicks.
                    if (viewHolder == null) {
                        viewHolder = new ViewHolder(view);
                        view.setTag(viewHolder);
                    }

                    // Fills and shows the panel. Returning null means no custom window view is
                    // supplied.
                    renderInfoWindow(myItem, options, imageLoader, viewHolder);

                    return null;

                }
            });

            // The previous selection, if any, is marked as seen before the new marker is chosen.
            if (mCurrentSelectedMarker != null){
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_seen);
                if (icon != null) {
                    try {
                        mCurrentSelectedMarker.setIcon(icon);
                    } catch (IllegalArgumentException iae) {
                    }
                }
            }

            // The renderer may have no marker for this item; in that case nothing is selected or
            // opened.
            final Marker marker = mCustomRenderer.getMarker(myItem);
            if (marker != null) {

                mCurrentSelectedMarker = marker;
                marker.showInfoWindow();

            }
        }

        // true if click was handled
        return true;
    }

    /**
     * Fills the bottom panel from myItem, wires its tap, favourite and close actions to this item,
     * and slides the panel up if it is hidden. The setters replace the previous listeners, so each
     * selection leaves one set of handlers.
     */
    private void renderInfoWindow(final MyItem myItem, DisplayImageOptions options, ImageLoader imageLoader, final ViewHolder viewHolder) {

        String json_my_favourites = Utilities.getSettingsSharedPreferences("myFavourites", activity);
        if (json_my_favourites != null) {
            myFavourites = gson.fromJson(json_my_favourites, new TypeToken<HashMap<String, Advert>>() {
            }.getType());
        }

        // A value counts as present unless it is null, empty, "-" or "0". An absent value hides
        // both its text and its icon.
        if (myItem.getRooms() != null && !myItem.getRooms().isEmpty()
                && !myItem.getRooms().equals("-") && !myItem.getRooms().equals("0")) {
            viewHolder.rooms.setVisibility(View.VISIBLE);
            viewHolder.ic_rooms.setVisibility(View.VISIBLE);
            viewHolder.rooms.setText(myItem.getRooms());

        } else {
            viewHolder.rooms.setVisibility(View.GONE);
            viewHolder.ic_rooms.setVisibility(View.GONE);
        }

        if (myItem.getBaths() != null && !myItem.getBaths().isEmpty()
                && !myItem.getBaths().equals("-") && !myItem.getBaths().equals("0")) {
            viewHolder.baths.setVisibility(View.VISIBLE);
            viewHolder.ic_baths.setVisibility(View.VISIBLE);
            viewHolder.baths.setText(myItem.getBaths());

        } else {
            viewHolder.baths.setVisibility(View.GONE);
            viewHolder.ic_baths.setVisibility(View.GONE);
        }

        if (myItem.getAreaBuilt() != null && !myItem.getAreaBuilt().isEmpty()
                && !myItem.getAreaBuilt().equals("-") && !myItem.getAreaBuilt().equals("0")) {
            viewHolder.areaBuilt.setVisibility(View.VISIBLE);
            viewHolder.ic_areaBuilt.setVisibility(View.VISIBLE);
            viewHolder.areaBuilt.setText(myItem.getAreaBuilt());
        } else {
            viewHolder.areaBuilt.setVisibility(View.GONE);
            viewHolder.ic_areaBuilt.setVisibility(View.GONE);
        }

        // When all three values are absent, the icons become INVISIBLE instead of GONE, so they
        // keep their space in the layout.
        if (viewHolder.rooms.getVisibility() == View.GONE
                && viewHolder.areaBuilt.getVisibility() == View.GONE
                && viewHolder.baths.getVisibility() == View.GONE) {
            viewHolder.ic_rooms.setVisibility(View.INVISIBLE);
            viewHolder.ic_areaBuilt.setVisibility(View.INVISIBLE);
            viewHolder.ic_baths.setVisibility(View.INVISIBLE);
        }

        viewHolder.title.setText(myItem.getTitle());
        viewHolder.price.setText(myItem.getPrice());

        imageLoader.displayImage(myItem.getUrl(), viewHolder.photo, options, new SimpleImageLoadingListener() {
            final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {


                super.onLoadingComplete(imageUri, view, loadedImage);

            }

        });

        // A touch shorter than 250 ms between down and up counts as a tap and opens the detail. A
        // longer one slides the panel down and marks the selected pin as seen. Returning true
        // consumes every event on the panel.
        data.setOnTouchListener(new View.OnTouchListener() {

            private long startClickTime;
            private final int MAX_CLICK_DURATION = 250;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    case MotionEvent.ACTION_UP: {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if(clickDuration < MAX_CLICK_DURATION) {
                            //Action to call when click.

                            Advert adLite = new Advert();
                            adLite.setIdAdvert(myItem.getIdAdvert());
                            adLite.setIdAdvertDevelopment(myItem.getIdAdvertDevelopment());
                            adLite.setIsDevelopment(myItem.isDevelopment());

                            progressBar.setVisibility(View.VISIBLE);
                            isFromDetail = true;
                            getDetailAdsHelper.getDetail(adLite);

                        } else {
                            // A longer touch hides the panel.
                            if (data.getVisibility() == View.VISIBLE){
                                Animation slideDown = AnimationUtils.loadAnimation(activity,
                                        R.anim.slide_in_down);
                                data.startAnimation(slideDown);
                                data.setVisibility(View.GONE);
                                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_seen);
                                if (icon != null) {
                                    try {
                                        if (mCurrentSelectedMarker != null) {
                                            mCurrentSelectedMarker.setIcon(icon);
                                        }
                                    } catch (IllegalArgumentException iae) {
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                return true;
            }
        });

        // The tag records the current favourite state so the click handler knows which way to
        // toggle.
        if (myFavourites.get(myItem.getIdAdvert()) != null) {
            viewHolder.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing));
            viewHolder.ic_favorite.setTag("favorite");
        } else {
            viewHolder.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing_off));
            viewHolder.ic_favorite.setTag("no_favorite");
        }

        // The toggle runs when the bounce animation starts. A logged-in user gets the add or
        // delete request along with an immediate icon and tag swap, and the new count arrives in
        // onFavouritesListenerChange. Without a stored login, the sign-in dialog opens instead.
        viewHolder.ic_favorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                YoYo.with(Techniques.Tada)
                        .duration(200)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
                                    if (viewHolder.ic_favorite.getTag() != null && viewHolder.ic_favorite.getTag().equals("favorite")) {
                                        String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                        login = gson.fromJson(json_login, Login.class);
                                        favouritesHelper.deleteFavourite(login.getEmail(), myItem.getIdAdvert());
                                        viewHolder.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing_off));
                                        viewHolder.ic_favorite.setTag("no_favorite");
                                    } else {
                                        String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                        login = gson.fromJson(json_login, Login.class);
                                        favouritesHelper.addFavourite(login.getEmail(), myItem.getIdAdvert());
                                        viewHolder.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing));
                                        viewHolder.ic_favorite.setTag("favorite");
                                    }
                                } else {
                                    DialogUtilities.showDialogSignIn(v, activity, loginAppHelper, getRecoverPasswordHelper);
                                }
                            }

                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            }

                            @Override
                            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                            }
                        })
                        .playOn(viewHolder.ic_favorite);
            }
        });

        // Closes the panel once the bounce ends and marks the selected pin as seen.
        viewHolder.ic_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                YoYo.with(Techniques.Tada)
                        .duration(200)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                Animation slideDown = AnimationUtils.loadAnimation(activity,
                                        R.anim.slide_in_down);
                                data.startAnimation(slideDown);
                                data.setVisibility(View.GONE);
                                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_seen);
                                if (icon != null) {
                                    try {
                                        if (mCurrentSelectedMarker != null) {
                                            mCurrentSelectedMarker.setIcon(icon);
                                        }
                                    } catch (IllegalArgumentException iae) {
                                    }
                                }
                            }

                            @Override
                            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                            }
                        })
                        .playOn(viewHolder.ic_delete);
            }
        });

        // Slides the panel up only when it is hidden, so picking another marker while it is open
        // just updates its contents.
        if (data.getVisibility() == View.GONE){
            data.setVisibility(View.VISIBLE);
            Animation slideUp = AnimationUtils.loadAnimation(activity,
                    R.anim.slide_in_up);
            data.startAnimation(slideUp);
        }
    }

    @Override
    public void onClusterItemInfoWindowClick(MyItem myItem) {
    }

    /**
     * The detail helper leaves the advert in the "advertSelected" preference. It is opened as a
     * DetailAdvertFragment child of the drawer activity, passing its property type.
     */
    @Override
    public void onGetDetailAdsListenerChange() {
        progressBar.setVisibility(View.GONE);
        // Callbacks can arrive after the fragment has left its activity, so the UI work runs only
        // while the fragment is attached and the activity is not finishing.
        if (activity != null && !activity.isFinishing() && isAdded()) {
            String json_advert = Utilities.getSettingsSharedPreferences("advertSelected", activity);
            Advert advertSelected = gson.fromJson(json_advert, Advert.class);
            ((MaterialNavigationDrawer) activity).setFragmentChild(DetailAdvertFragment.newInstance(advertSelected), advertSelected.getPropertyType());
        }
    }

    @Override
    public void onGetDetailAdsListenerError(String title, String msg) {
        // The spinner is hidden in every case, but the dialog is shown only while the fragment is
        // attached.
        progressBar.setVisibility(View.GONE);
        if (activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    @Override
    public void onGetListAdsListenerChange(boolean hasCriteriaSort, int numPage, String alertId, String sortBy, ArrayList<LatLng> polyLoc, String urlOrigin) {

        // Page 0 is a map search. The new "advertsInMap" list replaces the markers, and the header
        // shows the count against "totalResultInMap"; 40 adverts with a stored total of 250 give
        // the showing text, 40, the "of" text and 250. Any other page is the list request from the
        // results button.
        if (numPage == 0){
            progressBar.setVisibility(View.GONE);
            // Cleared before the attached check, so even a late answer unblocks the next
            // camera-idle search.
            isSearching = false;
            listResults.setEnabled(true);
            listResults.getTextView().setTextColor(ContextCompat.getColor(activity,R.color.font_color_text_button));

            if (activity != null && !activity.isFinishing() && isAdded()) {
                String json_new_adverts = Utilities.getSettingsSharedPreferences("advertsInMap", activity);
                Type adsType = new TypeToken<ArrayList<Advert>>() {}.getType();
                adverts = gson.fromJson(json_new_adverts, adsType);

                tv_header.setText(activity.getResources().getString(R.string.txt_showing_markers)
                        + " " + adverts.size() + " " + activity.getResources().getString(R.string.txt_of) + " "
                        + Utilities.getSettingsSharedPreferences("totalResultInMap", activity));
                try {
                    readItems();
                } catch (JSONException e) {

                    Toast.makeText(activity, "Problem reading list of markers.", Toast.LENGTH_LONG).show();
                }
            }
        } else {

            if (activity != null && !activity.isFinishing() && isAdded()) {
                refreshResults = true;

                String json_new_adverts = Utilities.getSettingsSharedPreferences("adverts", activity);
                if (json_new_adverts != null) {
                    Type adsType = new TypeToken<ArrayList<Advert>>() {}.getType();
                    ArrayList<Advert> newAdverts = gson.fromJson(json_new_adverts, adsType);
                    // Reads the "adverts" preference and writes it back after a Gson round trip.
                    Utilities.putSettingsSharedPreferences("adverts", gson.toJson(newAdverts), activity);
                }

                // Clearing the stored point makes the next map start centre on a saved camera or
                // on globalCoords.
                Utilities.putSettingsSharedPreferences("myLocation", null, activity);

                this.polyLoc = polyLoc;
                // Leaves the map. The area and the refresh flag stay readable through getPolyLoc
                // and isRefreshResults.
                activity.onBackPressed();
            }
        }

    }

    /**
     * Any list error resets the search flags, empties the map and disables the results button.
     * clear() also removes the polygon, so it is added again from the last polygonOptions to keep
     * the drawn area visible.
     */
    @Override
    public void onGetListAdsListenerError(String title, int numPage, String msg) {
        refreshResults = false;
        progressBar.setVisibility(View.GONE);
        tv_header.setText(activity.getResources().getString(R.string.txt_no_homes_found_in_map));
        isSearching = false;
        if (mMap != null){
            mMap.clear();
        }
        listResults.setEnabled(false);
        listResults.getTextView().setTextColor(ContextCompat.getColor(activity, R.color.font_color_white));
        if (polygon != null){
            polygon = mMap.addPolygon(polygonOptions);
        }
    }

    @Override
    public void onFavouritesListenerChange(String msg, String numItems, String operation) {
        if (activity != null && !activity.isFinishing() && isAdded()) {

            if (login == null) {
                String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                login = gson.fromJson(json_login, Login.class);
            }
            // numItems must be a decimal integer string, or Integer.parseInt throws. The count is
            // saved into the stored login and shown on the favourites section.
            login.setFavAdNumber(Integer.parseInt(numItems));
            String json_login = gson.toJson(login);
            Utilities.putSettingsSharedPreferences("login", json_login, activity);

            List<MaterialSection> list = ((MaterialNavigationDrawer) activity).getSectionList();
            for (MaterialSection ms : list) {

                if (ms.getTitle().equals(activity.getResources().getString(R.string.section_favorites))) {
                    ms.setNotifications(Integer.parseInt(numItems));
                }
            }

            // Favourites are reloaded so the next panel render shows the new state.
            String json_my_favourites = Utilities.getSettingsSharedPreferences("myFavourites", activity);
            if (json_my_favourites != null) {
                myFavourites = gson.fromJson(json_my_favourites, new TypeToken<HashMap<String, Advert>>() {
                }.getType());
            }
        }
    }

    @Override
    public void onFavouritesListenerError(String title, String msg) {
        if (activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    /**
     * After sign-in, shows the logout, change-password and unsubscribe sections, sets the
     * favourites and alerts counts and the drawer's name and email, then greets the user with the
     * name capitalised.
     */
    @Override
    public void onLoginAppListenerChange() {
        if (activity != null && !activity.isFinishing() && isAdded()) {

            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
            login = gson.fromJson(json_login, Login.class);
            List<MaterialSection> list = ((MaterialNavigationDrawer) activity).getSectionList();
            for (MaterialSection ms : list) {

                if (ms.getTitle().equals(activity.getResources().getString(R.string.logout))
                        || ms.getTitle().equals(activity.getResources().getString(R.string.change_password))
                        || ms.getTitle().equals(activity.getResources().getString(R.string.unsubscribe))) {
                    ms.getView().setVisibility(View.VISIBLE);
                }

                if (ms.getTitle().equals(activity.getResources().getString(R.string.section_favorites))) {
                    ms.setNotifications(login.getFavAdNumber());
                }
                if (ms.getTitle().equals(activity.getResources().getString(R.string.section_alerts))) {
                    ms.setNotifications(login.getAlertsNumber());
                }
            }

            ((MaterialNavigationDrawer) activity).setUsername(login.getName());
            ((MaterialNavigationDrawer) activity).setUserEmail(login.getEmail());

            new MaterialDialog.Builder(activity)
                    .title(activity.getResources().getString(R.string.txt_login_welcome) + " " + StringUtils.capitalize(login.getName()))
                    .content(activity.getResources().getString(R.string.txt_login_as) + " " + login.getEmail())
                    .contentColorRes(R.color.font_color_text)
                    .positiveText(activity.getResources().getString(R.string.txt_button_accept))
                    .positiveColorRes(R.color.font_color_primary_dark)
                    .titleColorRes(R.color.font_color_dialog_title)
                    .backgroundColorRes(R.color.font_color_white)
                    .build()
                    .show();

        }
    }

    /**
     * Both accepting and cancelling the error dialog open the sign-in dialog again.
     */
    @Override
    public void onLoginAppListenerError(String title, String msg) {
        if (activity != null && !activity.isFinishing() && isAdded()) {

            new MaterialDialog.Builder(activity)
                    .title(title)
                    .content(msg)
                    .contentColorRes(R.color.font_color_text)
                    .positiveText(activity.getResources().getString(R.string.txt_button_accept))
                    .positiveColorRes(R.color.font_color_primary_dark)
                    .titleColorRes(R.color.font_color_dialog_title)
                    .backgroundColorRes(R.color.font_color_white)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            DialogUtilities.showDialogSignIn(null, activity, loginAppHelper, getRecoverPasswordHelper);

                        }
                    }).cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    DialogUtilities.showDialogSignIn(null, activity, loginAppHelper, getRecoverPasswordHelper);

                }
            }).build().show();

        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        displayLocation();
    }

    /**
     * A suspended connection is reconnected straight away.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    /**
     * A failed connection is retried at once.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mGoogleApiClient.connect();
    }

    /**
     * One advert as a cluster item: a fixed position from its coordinates plus the fields the
     * panel and the renderer read. urlMarker decides the click path: a non-null value opens the
     * detail directly and gets a downloaded marker image.
     */
    class MyItem implements ClusterItem {
        private LatLng position;
        private String title;
        private String url;
        private String description;
        private String rooms;
        private String baths;
        private String areaBuilt;
        private String price;
        private String urlMarker;
        private String idAdvert;
        private String idAdvertDevelopment;
        private boolean isDevelopment;

        public String getUrlMarker() {
            return urlMarker;
        }

        public void setUrlMarker(String urlMarker) {
            this.urlMarker = urlMarker;
        }

        public MyItem(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getRooms() {
            return rooms;
        }

        public void setRooms(String rooms) {
            this.rooms = rooms;
        }

        public String getBaths() {
            return baths;
        }

        public void setBaths(String baths) {
            this.baths = baths;
        }

        public String getAreaBuilt() {
            return areaBuilt;
        }

        public void setAreaBuilt(String areaBuilt) {
            this.areaBuilt = areaBuilt;
        }

        public String getIdAdvert() {
            return idAdvert;
        }

        public void setIdAdvert(String idAdvert) {
            this.idAdvert = idAdvert;
        }

        public String getIdAdvertDevelopment() {
            return idAdvertDevelopment;
        }

        public void setIdAdvertDevelopment(String idAdvertDevelopment) {
            this.idAdvertDevelopment = idAdvertDevelopment;
        }

        public boolean isDevelopment() {
            return isDevelopment;
        }

        public void setIsDevelopment(boolean development) {
            isDevelopment = development;
        }
    }

    /**
     * Draws each item as a pin or a downloaded image, gives the selected pin back to a marker
     * created again at the selection's position, and decides clustering from shouldCluster.
     */
    class AdvertRenderer extends DefaultClusterRenderer<MyItem> {

        private boolean shouldCluster = true;
        private final int MIN_CLUSTER_SIZE = 1;
        private int width, height;

        public AdvertRenderer(Context context, GoogleMap map, ClusterManager<MyItem> clusterManager) {
            super(context, map, clusterManager);

            // Target pixel size for downloaded marker images.
            width = getResources().getDimensionPixelSize(R.dimen.marker_promotion_width);
            height = getResources().getDimensionPixelSize(R.dimen.marker_promotion_height);

        }

        public void setMarkersToCluster(boolean toCluster) {
            this.shouldCluster = toCluster;
        }

        /**
         * Every item starts with the default pin, and onClusterItemRendered may replace it.
         */
        @Override
        protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);

            final BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.pin);
            markerOptions.icon(icon);

        }

        @Override
        protected void onClusterRendered(Cluster<MyItem> cluster, Marker marker) {
            super.onClusterRendered(cluster, marker);

        }

        @Override
        protected void onClusterItemRendered(MyItem clusterItem, final Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            // Loads the marker image at width by height with crop scaling, without a target view,
            // and sets it as the icon when loading completes. A failed or cancelled load keeps the
            // default pin.
            if (clusterItem.getUrlMarker() != null) {

                ImageSize targetSize = new ImageSize(width, height);
                ImageAware imageAware = new NonViewAware(targetSize, ViewScaleType.CROP);
                imageLoader.displayImage(clusterItem.getUrlMarker(), imageAware, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(loadedImage);
                        if (icon != null){
                            try {
                                marker.setIcon(icon);
                            } catch (IllegalArgumentException iae){
                            }
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });



            } else {
                // A marker created at exactly the selected marker's coordinates gets the selected
                // pin, and mCurrentSelectedMarker is moved to that marker.
                if (mCurrentSelectedMarker != null){
                    if (mCurrentSelectedMarker.getPosition().latitude == marker.getPosition().latitude
                            && mCurrentSelectedMarker.getPosition().longitude == marker.getPosition().longitude){
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_selected);
                        if (icon != null) {
                            try {
                                marker.setIcon(icon);
                                mCurrentSelectedMarker.showInfoWindow();
                                mCurrentSelectedMarker = marker;
                            } catch (IllegalArgumentException iae) {
                            }
                        }
                    }
                }
            }
        }

        /**
         * With clustering on, groups of two or more items become a cluster and a group of one
         * stays a marker. With clustering off, nothing is clustered.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster<MyItem> cluster) {
            boolean result = true;
            super.shouldRenderAsCluster(cluster);
            if (shouldCluster) {
                result = cluster.getSize() > MIN_CLUSTER_SIZE;
            } else {
                result = shouldCluster;
            }
            return result;
        }
    }

    /**
     * The password helper's message is shown under the info title, only while the fragment is
     * attached.
     */
    @Override
    public void onGetPasswordListenerChange(String msg) {
        if (activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, activity.getResources().getString(R.string.title_info), msg);
        }
    }

    @Override
    public void onGetPasswordListenerError(String title, String msg) {
        if (activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

}
