/*
 * Lets the user choose a search location and filter values, then requests the first page of ads
 * and moves on to the results. The "filterType" argument picks the mode: "INITIAL" shows only the
 * initial subset of filters, anything else shows the extended set. onResume and the two helper
 * callbacks rebuild the list adapter from the filters JSON kept in shared preferences. The
 * location comes from the stored alert and preferences, from the autocomplete activity's result,
 * or from the device position through the Google API client, a permission check and reverse
 * geocoding. Each new choice from autocomplete or the device position clears the other sources.
 * Searching from the button or the check menu item saves the choice, shows a menu spinner and
 * calls GetListAdsHelper; its success callback either goes back (extended) or opens
 * ListAdvertsFragment (initial).
 */
package com.valnobex.app.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.valnobex.app.R;
import com.valnobex.app.helpers.GetFiltersHelper;
import com.valnobex.app.helpers.GetListAdsHelper;
import com.valnobex.app.helpers.GetSubTypesHelper;
import com.valnobex.app.listeners.GetFiltersListener;
import com.valnobex.app.listeners.GetListAdsListener;
import com.valnobex.app.listeners.GetSubtypesListener;
import com.valnobex.app.models.DataAlert;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.models.PointSearch;
import com.valnobex.app.models.TypeResultData;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.NetworkUtils;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.activities.LocationAutocompleteActivity;
import com.valnobex.app.views.adapters.ListFiltersAdapter;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Implements the three helper listener interfaces so that request results come back here. It also
 * implements the Google API connection callbacks so it can read the last known location and
 * reconnect.
 */
public class FiltersFragment extends Fragment implements GetListAdsListener, GetFiltersListener, GetSubtypesListener,
        GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

    /**
     * Request code for LocationAutocompleteActivity, checked in onActivityResult. That result
     * carries a "name" extra plus either a "value" or a "myLocation" extra.
     */
    public static final int REQUEST_LOCATIONS_AUTOCOMPLETE = 1999;
    @BindView(R.id.list_filters)
    ListView list_filters;
    @BindView(R.id.relative_find_location)
    RelativeLayout relative_find_location;
    @BindView(R.id.locationTitle)
    TextView locationTitleTextView;
    @BindView(R.id.ic_my_location)
    ImageView ic_my_location;
    @BindView(R.id.search)
    ButtonRectangle search;

    /**
     * filters is parsed from the "filters" preference and, in INITIAL mode, cut down to the
     * initial subset. filtersToShow is the part of it that the adapter displays.
     */
    private ArrayList<FilterData> filters,filtersToShow;
    private Gson gson;
    private ListFiltersAdapter adapter;
    private Activity activity;
    private FilterData filter_sort;
    /**
     * idsLocs is the first location id of the stored alert, or null once a location comes from
     * autocomplete or the device.
     */
    private String idsLocs;
    /**
     * Slider value kept as a string under the "radius" preference; it is restored into the slider
     * in onCreateView.
     */
    private String radius;
    private String typeDevice = "";
    private DiscreteSeekBar sliderRadio;
    private TextView valueRadio;
    /**
     * Radius header from the radio layout. It sits in the list only while the current point search
     * is not a saved one.
     */
    private ViewGroup header;
    private RelativeLayout relative_radio;
    private Menu optionsMenu;
    /**
     * Either "filtersInitials" or "filtersExtended", derived from the argument. It is passed to
     * the adapter and to getListAds, and stored under the "filterType" preference after a
     * successful search.
     */
    private String filterType;
    private GetListAdsHelper getListAdsHelper;
    private GetFiltersHelper getFiltersHelper;
    private GetSubTypesHelper getSubTypesHelper;
    private ArrayList<com.valnobex.app.models.Location> locations = new ArrayList<>();
    private String locValue="";
    private String locationTitle="";
    private MenuItem refreshItem = null;
    private View view;
    /**
     * Point search built from the device position or the autocomplete result. The slider writes
     * its radius into it.
     */
    private PointSearch myLocation;
    /**
     * True after a successful ad request and false after a failed one; read through
     * isRefreshResults.
     */
    private boolean refreshResults=false;
    private DataAlert dataAlert;
    private Unbinder unbinder;

    private Location mLastLocation;
    /**
     * Request code for the location permission, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_LOCATION = 123;
    private GoogleApiClient mGoogleApiClient;

    /**
     * alertId may be null. The same branch runs whether or not it is set, so it only affects what
     * is stored in the arguments.
     */
    public static FiltersFragment newInstance(String filterType, String alertId) {
        FiltersFragment myFragment = new FiltersFragment();

        Bundle args = new Bundle();
        args.putString("filterType",filterType);
        args.putString("alertId",alertId);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        dataAlert = gson.fromJson(Utilities.getSettingsSharedPreferences("alert", activity),DataAlert.class);
        myLocation = gson.fromJson(Utilities.getSettingsSharedPreferences("myLocation", activity),PointSearch.class);
        initListeners();
        if(Utilities.isTablet(activity))
            typeDevice = "tablet";
        else
            typeDevice = "smartphone";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.filters, container, false);
        unbinder = ButterKnife.bind(this,view);
        header = (ViewGroup) inflater.inflate(R.layout.radio, list_filters,false);
        relative_radio = (RelativeLayout) header.findViewById(R.id.relative_radio);
        sliderRadio = (DiscreteSeekBar) header.findViewById(R.id.slider_radio);
        valueRadio = (TextView) header.findViewById(R.id.value_radio);

        search.getTextView().setTextSize(18);
        search.getTextView().setTextColor(activity.getResources().getColor(R.color.font_color_text_button));

        locationTitle = Utilities.getSettingsSharedPreferences("locationTitle",activity);
        // Outside INITIAL mode, idsLocs is taken from the stored alert. In INITIAL mode only
        // locValue is read, and idsLocs keeps whatever value it already had.
        if(!getArguments().getString("filterType").equals("INITIAL")) {
            if(locationTitle != null)
                locationTitleTextView.setText(locationTitle);
            else
                locationTitleTextView.setText("");

            // Both alertId cases read the same values: locValue from the "valorLocalizacion"
            // preference, and the alert's first location id, or null when the alert's id list is
            // null or empty.
            if(getArguments().getString("alertId") == null) {
                locValue = Utilities.getSettingsSharedPreferences("valorLocalizacion", activity);
                if (dataAlert.getLocationIds() != null && !dataAlert.getLocationIds().isEmpty())
                    idsLocs = dataAlert.getLocationIds().get(0);
                else
                    idsLocs = null;
            }else{
                locValue = Utilities.getSettingsSharedPreferences("valorLocalizacion",activity);
                if (dataAlert.getLocationIds() != null && !dataAlert.getLocationIds().isEmpty())
                    idsLocs = dataAlert.getLocationIds().get(0);
                else
                    idsLocs = null;
            }
            AnalyticsUtilities.sendScreenToAnalytics(activity,"extendedFilters",typeDevice);
        }
        else {
            if(locationTitle != null)
                locationTitleTextView.setText(locationTitle);
            else
                locationTitleTextView.setText("");

            locValue = Utilities.getSettingsSharedPreferences("valorLocalizacion",activity);
            AnalyticsUtilities.sendScreenToAnalytics(activity,"filters",typeDevice);
        }

        // Tapping the location row opens the autocomplete screen with a slide-up transition; its
        // answer arrives in onActivityResult.
        relative_find_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, LocationAutocompleteActivity.class);
                startActivityForResult(intent, REQUEST_LOCATIONS_AUTOCOMPLETE);
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
            }
        });

        ic_my_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission check and geolocation start only when the 500 ms rotation ends.
                // Until then the title shows the locating text, which showMyLocation or a denial
                // later replaces with an address or the hint.
                YoYo.with(Techniques.RotateIn)
                        .duration(500)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                locationTitleTextView.setText("Localizando tu posicion...");
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                checkLocationPermission();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .playOn(ic_my_location);
            }
        });

        // At start the header is shown only for a stored point search that is not saved. The count
        // check keeps the header from being added twice.
        if(myLocation != null && !myLocation.isSaved() && list_filters.getHeaderViewsCount()==0) {
            list_filters.addHeaderView(header);
            relative_radio.setVisibility(View.VISIBLE);
        }

        sliderRadio.setMax(100);
        sliderRadio.setMin(0);
        sliderRadio.setStep(1);
        // The slider runs from 0 to 100 in steps of 1. A stored radius is put back as its starting
        // position.
        radius = Utilities.getSettingsSharedPreferences("radius",activity);
        if(radius != null)
            sliderRadio.setProgress(Integer.valueOf(radius));

        // The transformer doubles as a change hook: each value it transforms is also written to
        // myLocation and to the "radius" preference. For example, 25 gives radius 25, the label
        // "25" plus the unit string, and preference "25". A value of 0 gives radius 9999, the
        // all-radius label and preference "0". With no myLocation nothing is stored, and the value
        // is always returned unchanged.
        sliderRadio.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

            @Override
            public int transform(int value) {
                sliderRadio.setStep(1);
                if(myLocation != null) {
                    if(value == 0){
                        myLocation.setRadius(9999);
                        valueRadio.setText(activity.getResources().getString(R.string.txt_title_measure_all_radius));
                    } else {
                        myLocation.setRadius(value);
                        valueRadio.setText(String.valueOf(value) + " " + activity.getResources().getString(R.string.txt_title_measure_radius));
                    }
                    Utilities.putSettingsSharedPreferences("radius",String.valueOf(value),activity);
                }
                return value;

            }
        });

        // Built here and connected in onStart, which runs after onCreateView.
        buildGoogleApiClient();

        return view;
    }

    @OnClick(R.id.search)
    public void search() {

        if(idsLocs == null  && locValue == null && myLocation == null){
            Intent intent = new Intent(activity, LocationAutocompleteActivity.class);
            startActivityForResult(intent, REQUEST_LOCATIONS_AUTOCOMPLETE);
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
        } else {

            // The point is stored under "myLocation" only when it is the sole source. When a
            // locValue or idsLocs exists, that preference is cleared instead.
            if(idsLocs == null && locValue == null)
                Utilities.putSettingsSharedPreferences("myLocation",gson.toJson(myLocation),activity);
            else
                Utilities.putSettingsSharedPreferences("myLocation", null, activity);

            Utilities.putSettingsSharedPreferences("locationTitle", locationTitleTextView.getText().toString(), activity);
            // The spinner replaces the check item until either list-ads callback turns it off.
            setRefreshActionButtonState(true);
            getListAdsHelper.getListAds(1, locValue, idsLocs, false, null, null, null, filterType, null,myLocation);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // Paired with the disconnect in onStop, so the client is only connected while the
            // fragment is started.
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Connected again in onStart.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATIONS_AUTOCOMPLETE && resultCode == Activity.RESULT_OK) {
            locationTitleTextView.setText(data.getStringExtra("name"));
            locationTitle = data.getStringExtra("name");
            if(data.getStringExtra("value") != null){
                locValue = data.getStringExtra("value");
                idsLocs = null;
                myLocation = null;
                if(list_filters.getHeaderViewsCount() > 0){
                    list_filters.removeHeaderView(header);
                    relative_radio.setVisibility(View.GONE);
                    Utilities.putSettingsSharedPreferences("radius", null, activity);
                    sliderRadio.setProgress(0);
                    valueRadio.setText(activity.getResources().getString(R.string.txt_title_measure_all_radius));
                }
            } else if(data.getStringExtra("myLocation") != null) {
                myLocation = gson.fromJson(data.getStringExtra("myLocation"), new TypeToken<PointSearch>() {}.getType());
                locValue = null;
                idsLocs = null;

                if(myLocation.isSaved()){
                    if(list_filters.getHeaderViewsCount() > 0){
                        list_filters.removeHeaderView(header);
                        relative_radio.setVisibility(View.GONE);
                        Utilities.putSettingsSharedPreferences("radius", null, activity);
                        sliderRadio.setProgress(0);
                        valueRadio.setText(activity.getResources().getString(R.string.txt_title_measure_all_radius));
                    }
                } else {
                    myLocation.setRadius(9999);
                    if(list_filters.getHeaderViewsCount() == 0) {
                        list_filters.addHeaderView(header);
                        relative_radio.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utilities.putSettingsSharedPreferences("hasPropertiesToPolygon",null,activity);
        // Filters are read again on every resume, so changes made by other screens through the
        // preference show up here.
        filters = gson.fromJson(Utilities.getSettingsSharedPreferences("filters", activity),
                new TypeToken< ArrayList<FilterData>>() {}.getType());
        filter_sort = Utilities.getFilter(filters,activity.getResources().getString(R.string.txt_filter_order_by));
        // In INITIAL mode the sort filter is set to its first option and the full list is written
        // back before being cut to the initial subset. This way the preference keeps every filter,
        // not just the subset.
        if(filter_sort != null && getArguments().getString("filterType").equals("INITIAL")){
            Utilities.setValueListInFilter(activity.getResources().getString(R.string.txt_filter_order_by),
                    filter_sort.getList().get(0).getValorParaFiltro(), filters);
            String json_filters = gson.toJson(filters);
            Utilities.putSettingsSharedPreferences("filters",json_filters,activity);
        }

        if(getArguments().getString("filterType").equals("INITIAL")) {
            filterType = "filtersInitials";
            filters = Utilities.getFiltersInitials(filters);
        } else
            filterType = "filtersExtended";

        filtersToShow = Utilities.filterToShow(filters);
        // A new adapter is made on every resume. The helpers it receives report to this fragment
        // through initListeners, so their results reach onGetFiltersListenerChange and
        // onGetSubtypesListenerChange.
        adapter = new ListFiltersAdapter(activity, filtersToShow, filterType, getFiltersHelper,getSubTypesHelper);
        adapter.notifyDataSetChanged();
        list_filters.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored once and used throughout, including in onCreate and by the helpers built from it.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unbinds the drawables under mainLayout in the view kept from onCreateView.
        Utilities.unbindDrawables(view.findViewById(R.id.mainLayout));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept for setRefreshActionButtonState. Until this runs, optionsMenu is null and spinner
        // calls do nothing.
        optionsMenu = menu;
        inflater.inflate(R.menu.menu_filters, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean isRefreshResults() {
        return refreshResults;
    }

    /**
     * Creates the three helpers on the activity and registers this fragment as the listener for
     * each.
     */
    private void initListeners() {
        getListAdsHelper = new GetListAdsHelper(activity);
        getListAdsHelper.setListAdsListener(this);
        getFiltersHelper = new GetFiltersHelper(activity);
        getFiltersHelper.setFiltersListener(this);
        getSubTypesHelper = new GetSubTypesHelper(activity);
        getSubTypesHelper.setGetSubtypesListener(this);
    }

    /**
     * When refreshing is true, the check item shows the indeterminate progress layout tinted with
     * the progressbar colour; when false, its action view is cleared. The item is left enabled in
     * both cases, which undoes the disable done when the item was tapped.
     */
    private void setRefreshActionButtonState(boolean refreshing) {
        if (optionsMenu != null) {
            refreshItem = optionsMenu.findItem(R.id.action_check);
            if (refreshItem != null) {
                if (refreshing) {
                    MenuItem item = MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
                    ProgressBarCircularIndeterminate progressBarCircularIndeterminate = (ProgressBarCircularIndeterminate)
                            MenuItemCompat.getActionView(item).findViewById(R.id.progressBarCircularIndeterminate);

                    progressBarCircularIndeterminate.setBackgroundColor(ContextCompat.getColor(activity, R.color.font_color_progressbar));

                } else {
                    MenuItemCompat.setActionView(refreshItem, null);
                }

                refreshItem.setEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Repeats the logic of search(). The item is disabled first and enabled again either
            // on the autocomplete path or by setRefreshActionButtonState.
            case R.id.action_check:
                item.setEnabled(false);
                if(idsLocs == null && locValue == null && myLocation == null){
                    item.setEnabled(true);
                    Intent intent = new Intent(activity, LocationAutocompleteActivity.class);
                    startActivityForResult(intent, REQUEST_LOCATIONS_AUTOCOMPLETE);
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
                }else {
                    if(idsLocs == null && locValue == null)
                        Utilities.putSettingsSharedPreferences("myLocation",gson.toJson(myLocation),activity);
                    else
                        Utilities.putSettingsSharedPreferences("myLocation", null, activity);

                    Utilities.putSettingsSharedPreferences("locationTitle", locationTitleTextView.getText().toString(), activity);
                    setRefreshActionButtonState(true);
                    getListAdsHelper.getListAds(1, locValue, idsLocs, false, null, null, null, filterType, null,myLocation);
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onGetListAdsListenerChange(boolean hasCriteriaSort, int numPage, String alertId, String sortBy, ArrayList<LatLng> polyLoc, String urlOrigin) {
        setRefreshActionButtonState(false);
        if(activity != null && !activity.isFinishing() && isAdded()) {
            refreshResults = true;
            Utilities.putSettingsSharedPreferences("filterType",filterType,activity);
            if(filterType.equals("filtersExtended"))
                activity.onBackPressed();
            else {
                ((MaterialNavigationDrawer) activity).setFragmentChild(
                        ListAdvertsFragment.newInstance(locValue, idsLocs, alertId, null, sortBy, null),
                        Utilities.getSettingsSharedPreferences("totalResult", activity) + " " + activity.getResources().getString(R.string.title_adverts));
            }
        }
    }

    @Override
    public void onGetListAdsListenerError(String title, int numPage, String msg) {
        setRefreshActionButtonState(false);
        if(activity != null && !activity.isFinishing() && isAdded()) {
            refreshResults = false;
            search.setEnabled(true);
            if (refreshItem != null)
                refreshItem.setEnabled(true);

            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    @Override
    public void onGetFiltersListenerChange() {
        filters = gson.fromJson(Utilities.getSettingsSharedPreferences("filters", activity),
                new TypeToken< ArrayList<FilterData>>() {}.getType());
        adapter.setFilters(filters);

        if(getArguments().getString("filterType").equals("INITIAL")) {
            filterType = "filtersInitials";
            filters = Utilities.getFiltersInitials(filters);
        } else
            filterType = "filtersExtended";

        filtersToShow = Utilities.filterToShow(filters);
        adapter.setItems(filtersToShow);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetFiltersListenerError(String title, String msg) {
    }

    @Override
    public void onGetSubtypesListenerChange(boolean hasToRefreshAdapter, String alertId) {
        if(hasToRefreshAdapter) {
            filters = gson.fromJson(Utilities.getSettingsSharedPreferences("filters", activity),
                    new TypeToken<ArrayList<FilterData>>() {
                    }.getType());
            adapter.setFilters(filters);

            if (getArguments().getString("filterType").equals("INITIAL")) {
                filterType = "filtersInitials";
                filters = Utilities.getFiltersInitials(filters);
            } else
                filterType = "filtersExtended";

            filtersToShow = Utilities.filterToShow(filters);
            adapter.setItems(filtersToShow);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetSubtypesListenerrError(String title, String msg) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case REQUEST_LOCATION:
                // On denial the title falls back to the hint, replacing the "locating" text set
                // when the tap animation started. An interrupted request, with empty results,
                // counts as a denial.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMyLocation();
                }else{
                    DialogUtilities.showDialogLocationAccessDenied(activity,activity.getResources().getString(R.string.txt_my_location_denied),null);
                    locationTitleTextView.setText(R.string.txt_hint_find_your_location_filters);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                break;
        }
    }

    /**
     * Registers this fragment for both connection callbacks and adds the location services API.
     * Connecting happens later, in onStart.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Reads the fused last known location, which can be null. A SecurityException thrown when
     * permission is missing is swallowed, leaving mLastLocation as it was. This is called on
     * connect and again before geocoding.
     */
    private void displayLocation() {
        try{
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }catch (SecurityException e){

        }
    }

    private void checkLocationPermission(){
        // Before Android M, runtime permission checks are not used, so the method goes straight to
        // showMyLocation. From M on, when permission is missing and a rationale is due, the denied
        // dialog and the hint are shown instead of asking. Otherwise permission is requested and
        // the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    DialogUtilities.showDialogLocationAccessDenied(activity,activity.getResources().getString(R.string.txt_my_location_denied),null);
                    locationTitleTextView.setText(R.string.txt_hint_find_your_location_filters);
                    return;
                }
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                return;
            }
        }
        showMyLocation();
    }

    /**
     * Reverse-geocodes the last known location into one address and turns it into a point search.
     * X holds the latitude and Y the longitude, and radius 9999 means no limit. The address lines
     * are joined with trailing spaces, so lines "A" and "B" give "A B ". If no address is found,
     * the hint is shown again and nothing else changes.
     */
    private void showMyLocation() {

        // When location services are off, the dialog receives the title view and the hint text.
        // The title is not changed here.
        if(NetworkUtils.isLocationEnabled(activity)){
            displayLocation();
            // Without a last known location, only the hint is restored; myLocation and the other
            // sources stay as they were.
            if (mLastLocation != null) {
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(
                            mLastLocation.getLatitude(),
                            mLastLocation.getLongitude(),
                            1); // at most one result
                    if(addresses != null && addresses.size() > 0)
                    {
                        Address address = addresses.get(0);
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            sb.append(address.getAddressLine(i)).append(" ");
                        }
                        locationTitleTextView.setText(sb.toString());
                        locationTitle = sb.toString();
                        myLocation = new PointSearch();
                        myLocation.setX(String.valueOf(mLastLocation.getLatitude()));
                        myLocation.setY(String.valueOf(mLastLocation.getLongitude()));
                        myLocation.setRadius(9999);
                        myLocation.setLocationText(locationTitle);
                        // The radius header slides in only when it is not already in the list.
                        if(list_filters.getHeaderViewsCount() == 0) {
                            list_filters.addHeaderView(header);
                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.radio_animation);
                            relative_radio.startAnimation(slideDown);
                            relative_radio.setVisibility(View.VISIBLE);
                        }

                        // Clearing the other sources makes the next search store this point under
                        // "myLocation".
                        locValue = null;
                        idsLocs = null;
                        AnalyticsUtilities.sendEventToAnalytics(activity,"filters",typeDevice , "myLocation");
                    } else
                        locationTitleTextView.setText(R.string.txt_hint_find_your_location_filters);
                } catch (IOException e) {
                    locationTitleTextView.setText(R.string.txt_hint_find_your_location_filters);
                    e.printStackTrace();
                }
            } else
                locationTitleTextView.setText(R.string.txt_hint_find_your_location_filters);
        }else
            DialogUtilities.showDialogLocationServicesDisabled(activity,activity.getResources().getString(R.string.txt_my_location_disabled),
                    activity.getResources().getString(R.string.txt_hint_find_your_location_filters),locationTitleTextView);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        displayLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects straight away, in the same way as onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mGoogleApiClient.connect();
    }
}
