/*
 * Lets the user edit a saved search alert. The alert arrives as JSON in the fragment arguments,
 * and the screen shows its title and location above a list of its filters. On every resume
 * GetFiltersHelper is asked for filters, and its callback builds that list in one of two ways. It
 * builds the list directly, or it first requests subtypes for the alert's property types and lets
 * the subtypes callback build it. A location can come from LocationAutocompleteActivity, as a
 * place value or a point, or from the device through a Google API client, a runtime permission and
 * Geocoder; locValue and myLocation hold whichever was picked last. On save, isModifyAlert copies
 * the alert and that location into a reused CreateAlert for AlertsHelper.modifyAlert, and the
 * check button shows a spinner until an AlertsListener callback resets it.
 */
package com.valnobex.app.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.valnobex.app.R;
import com.valnobex.app.helpers.AlertsHelper;
import com.valnobex.app.helpers.GetFiltersHelper;
import com.valnobex.app.helpers.GetSubTypesHelper;
import com.valnobex.app.listeners.AlertsListener;
import com.valnobex.app.listeners.GetFiltersListener;
import com.valnobex.app.listeners.GetSubtypesListener;
import com.valnobex.app.models.CreateAlert;
import com.valnobex.app.models.DataAlert;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.models.Login;
import com.valnobex.app.models.PointSearch;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.NetworkUtils;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.activities.LocationAutocompleteActivity;
import com.valnobex.app.views.adapters.ListFiltersAdapter;
import com.valnobex.app.views.adapters.ListFiltersAlertAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlertEditFragment extends Fragment implements AlertsListener, GetSubtypesListener, GetFiltersListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private AlertsHelper alertsHelper;
    private GetSubTypesHelper getSubTypesHelper;
    private ListFiltersAdapter adapter;

    /**
     * Only the field declaration is present here.
     */
    private ArrayList<com.valnobex.app.models.Location> locations = new ArrayList<>();

    /**
     * Request code for the autocomplete screen. onActivityResult acts only on results carrying
     * this code.
     */
    public static final int REQUEST_LOCATIONS_AUTOCOMPLETE = 1999;
    private DataAlert alert;
    private ArrayList<FilterData> filters;
    /**
     * Cached by setRefreshActionButtonState from optionsMenu. It stays null until that method has
     * found the check item.
     */
    private MenuItem refreshItem = null;
    /**
     * Created once in onCreate and refilled by isModifyAlert on every save, so it is reused across
     * save attempts rather than rebuilt.
     */
    private CreateAlert modifyAlert;

    private Activity activity;
    private Login login;
    private View view;
    private ViewGroup header;
    private RelativeLayout relative_alert_title;
    private MaterialEditText alert_title_editText;

    private Gson gson;

    private Menu optionsMenu;

    /**
     * Set once in onCreate from Utilities.isTablet and used only as the device label in the
     * analytics screen event.
     */
    private String typeDevice = "";

    /**
     * Place value from the autocomplete screen. It starts as an empty string, not null, and is set
     * to null whenever a point is chosen instead.
     */
    private String locValue = "";

    /**
     * Gson turns the alert into a JSON string under "alertSelected", and onCreate parses it back.
     * The fragment therefore edits a freshly parsed DataAlert, not the caller's object.
     */
    public static AlertEditFragment newInstance(DataAlert alert){
        AlertEditFragment myFragment = new AlertEditFragment();

        Bundle args = new Bundle();
        args.putString("alertSelected", new Gson().toJson(alert));
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new Gson();

        modifyAlert = new CreateAlert();

        // Needs the arguments set by newInstance. Without them getArguments() returns null and
        // this line throws.
        alert = gson.fromJson(getArguments().getString("alertSelected"), DataAlert.class);

        // activity is already set here because onAttach runs before onCreate. The stored login
        // supplies the email passed to every modifyAlert call.
        String json_login = Utilities.getSettingsSharedPreferences("login", activity);
        login = new Gson().fromJson(json_login, Login.class);

        // The helpers must exist before onResume requests filters and before any save, since both
        // go through them.
        initListeners();
        if (Utilities.isTablet(activity)) {
            typeDevice = "tablet";
        } else {
            typeDevice = "smartphone";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.alert_edit, container, false);

        setHasOptionsMenu(true);


        // Binding has to come before the lines below, which use the bound views alert_filters,
        // locationTitleTextView, relative_find_location and ic_my_location.
        unbinder = ButterKnife.bind(this, view);

        // alert_filters is passed as the parent only for layout params; the header is not attached
        // here. Its relative_alert_title is added to the list in a filters or subtypes callback,
        // once an adapter has been set.
        header = (ViewGroup) inflater.inflate(R.layout.title_alert, alert_filters, false);

        relative_alert_title = (RelativeLayout) header.findViewById(R.id.relative_alert_title);

        alert_title_editText = (MaterialEditText) header.findViewById(R.id.alert_title_editText);

        if(alert.getName() != null){
            alert_title_editText.setText(alert.getName());
        }
        // The label prefers the alert's own non-empty locationText and falls back to its point's
        // text. If neither exists, the layout's default text stays.
        if(alert.getLocationText() != null && !alert.getLocationText().isEmpty()){
            locationTitleTextView.setText(alert.getLocationText());
        } else {
            if(alert.getPointSearch() != null){
                if(alert.getPointSearch().getLocationText() != null){
                    locationTitleTextView.setText(alert.getPointSearch().getLocationText());
                }
            }
        }

        // Opens the place picker. The chosen place or point comes back in onActivityResult under
        // REQUEST_LOCATIONS_AUTOCOMPLETE.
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
            public void onClick(View v) {

                // The 500 ms rotation plays first and shows a progress message in the label. The
                // permission check and device lookup start only when the animation ends.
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

        AnalyticsUtilities.sendScreenToAnalytics(activity, "editAlert", typeDevice);

        // The client is only built here. onStart connects it, since it runs after onCreateView,
        // and onConnected then primes mLastLocation.
        buildGoogleApiClient();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // REQUEST_LOCATION is the code used by checkLocationPermission. An empty grantResults, as
        // for a cancelled request, takes the denied branch, which shows the dialog and restores
        // the hint text.
        switch (requestCode) {
            case REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMyLocation();
                } else {
                    DialogUtilities.showDialogLocationAccessDenied(activity, activity.getResources().getString(R.string.txt_my_location_denied), null);
                    locationTitleTextView.setText(R.string.txt_hint_find_your_location_filters);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the autocomplete screen is used. The extras hold either a "value"
        // string or a serialized PointSearch under "myLocation", and each branch nulls the other
        // field so isModifyAlert sees only the latest choice.
        if(requestCode == REQUEST_LOCATIONS_AUTOCOMPLETE){
            if(resultCode == Activity.RESULT_OK){
                locationTitleTextView.setText(data.getStringExtra("name"));
                // Kept so that, when a place value is sent, isModifyAlert can use this name as the
                // request's location text.
                locationTitle = data.getStringExtra("name");
                if (data.getStringExtra("value") != null) {
                    locValue = data.getStringExtra("value");
                    myLocation = null;
                } else if (data.getStringExtra("myLocation") != null) {
                    myLocation = gson.fromJson(data.getStringExtra("myLocation"), new TypeToken<PointSearch>(){}.getType());

                    locValue = null;
                }
            }
        }
    }

    /**
     * Last fix from the fused provider, refreshed on connect and on every showMyLocation. It stays
     * null until a fix is available.
     */
    private Location mLastLocation;

    /**
     * Registers this fragment for both connection callbacks and the location API, but does not
     * connect.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Reads the provider's cached last location. If the permission is missing, the
     * SecurityException is swallowed and mLastLocation keeps its earlier value, which may be null.
     */
    private void displayLocation() {

        try {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (SecurityException error) {

        }
    }

    private void checkLocationPermission() {

        // Runtime permission checks apply only from API 23. Older versions grant the permission at
        // install, so they go straight to showMyLocation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationPermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION);

            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {

                // When the system says a rationale should be shown, no request is made; the denied
                // dialog and hint are shown instead.
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    DialogUtilities.showDialogLocationAccessDenied(activity,activity.getResources().getString(R.string.txt_my_location_denied), null);
                    locationTitleTextView.setText(R.string.txt_hint_find_your_location_filters);
                } else {
                    // The answer arrives in onRequestPermissionsResult with REQUEST_LOCATION.
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                }
            } else {
                showMyLocation();
            }
        } else {
            showMyLocation();
        }
    }

    private void showMyLocation() {

        // With location services off, the dialog receives the hint text and the label so it can
        // reset the label itself.
        if (NetworkUtils.isLocationEnabled(activity)) {
            displayLocation();
            // A null fix leaves the hint in the label and changes neither myLocation nor locValue.
            if (mLastLocation != null) {
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

                try {
                    // Asks for at most one address for the fix's coordinates. An IOException from
                    // the geocoder also falls back to the hint.
                    List<Address> addresses = geocoder.getFromLocation(
                            mLastLocation.getLatitude(), mLastLocation.getLongitude(), 1);

                    if(addresses != null && addresses.size() > 0 ){

                        Address address = addresses.get(0);

                        StringBuilder strAddress = new StringBuilder();
                        for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            strAddress.append(address.getAddressLine(i)).append(" ");
                        }

                        locationTitleTextView.setText(strAddress.toString());
                        locationTitle = strAddress.toString();
                        // X holds the latitude and Y the longitude, with a fixed radius of 5.
                        // locValue is nulled so the next save sends this point rather than a place
                        // value.
                        myLocation = new PointSearch();
                        myLocation.setX(String.valueOf(mLastLocation.getLatitude()));
                        myLocation.setY(String.valueOf(mLastLocation.getLongitude()));
                        myLocation.setRadius(5);
                        myLocation.setLocationText(locationTitle);

                        locValue = null;
                    } else {
                        locationTitleTextView.setText(R.string.txt_hint_find_your_location_filters);
                    }
                } catch (IOException e) {
                    locationTitleTextView.setText(R.string.txt_hint_find_your_location_filters);

                    e.printStackTrace();
                }
            } else {
                locationTitleTextView.setText(R.string.txt_hint_find_your_location_filters);
            }
        } else {
            DialogUtilities.showDialogLocationServicesDisabled(activity, activity.getResources().getString(R.string.txt_my_location_disabled), activity.getResources().getString(R.string.txt_hint_find_your_location_filters), locationTitleTextView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mGoogleApiClient != null) {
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
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the autocomplete screen, so the filter
        // list is rebuilt each time. The header-count checks in the callbacks keep the title
        // header from being added twice.
        getFiltersHelper.getFilters(-1, "COMPLETE");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so setRefreshActionButtonState can find the check item. Before this runs, that
        // method does nothing.
        optionsMenu = menu;

        inflater.inflate(R.menu.menu_edit_alert, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Activity is taken from getActivity() rather than from the context argument, and all
        // helpers, dialogs and preference reads use it.
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /*
      * Detectar acction menu button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // For action_check, the item is disabled and its action view replaced by a spinner. If a
        // location exists, the request is built and sent, or the user is first asked to confirm an
        // empty title. Without a location, the button is restored and the place picker opens.
        switch (item.getItemId()) {
            case R.id.action_check:
                item.setEnabled(false);

                setRefreshActionButtonState(true);

                // Because locValue starts as "", this passes before any location is picked. It
                // fails only when locValue was nulled and no point is set.
                if(locValue != null || myLocation != null){
                    setRefreshActionButtonState(true);
                    // isModifyAlert fills modifyAlert as a side effect and returns whether the
                    // title field has text.
                    if(isModifyAlert()){

                        alertsHelper.modifyAlert(login.getEmail(), alert.getAlertId(), modifyAlert);

                    } else {

                        // Confirms saving without a title. Accepting sends the request with name
                        // "". Declining or cancelling resets the button and clears the title
                        // field's error.
                        new MaterialDialog.Builder(activity)
                                .title(activity.getResources().getString(R.string.title_info))
                                .content(activity.getResources().getString(R.string.txt_title_alert_empty))
                                .contentColorRes(R.color.font_color_text)
                                .positiveText(activity.getResources().getString(R.string.txt_button_accept))
                                .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
                                .positiveColorRes(R.color.font_color_primary_dark)
                                .negativeColorRes(R.color.font_color_primary_dark)
                                .titleColorRes(R.color.font_color_dialog_title)
                                .backgroundColorRes(R.color.font_color_white)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        alertsHelper.modifyAlert(login.getEmail(), alert.getAlertId(), modifyAlert);
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        setRefreshActionButtonState(false);
                                        alert_title_editText.setError("");
                                    }
                                })
                                .cancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        setRefreshActionButtonState(false);
                                        alert_title_editText.setError("");
                                    }
                                })
                                .build()
                                .show();
                    }
                } else {
                    // The button is restored before the picker opens, so the user can save again
                    // after choosing a place.
                    setRefreshActionButtonState(false);
                    item.setEnabled(true);

                    Intent intent = new Intent(activity, LocationAutocompleteActivity.class);
                    startActivityForResult(intent, REQUEST_LOCATIONS_AUTOCOMPLETE);
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
                }

                break;

            default:
                break;
        }

        // super's result is returned for every item, action_check included.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bound views, filled by ButterKnife in onCreateView and released by the unbinder in
     * onDestroyView.
     */
    @BindView(R.id.alert_filters)
    ListView alert_filters;

    @BindView(R.id.locationTitle)
    TextView locationTitleTextView;
    @BindView(R.id.ic_my_location)
    ImageView ic_my_location;
    @BindView(R.id.relative_find_location)
    RelativeLayout relative_find_location;

    /**
     * Copies the alert, which ListFiltersAlertAdapter also receives, into modifyAlert. Null or
     * empty string fields become "0" and null or empty list fields become empty lists. locationIds
     * is copied only when non-empty, and otherwise keeps whatever an earlier call left in
     * modifyAlert. Fields not reassigned here keep values from earlier calls in the same way.
     */
    private boolean isModifyAlert() {

        if(alert.getPriceMax() != null && !alert.getPriceMax().isEmpty()){
            modifyAlert.setPriceMax(alert.getPriceMax());
        } else {
            modifyAlert.setPriceMax("0");
        }

        if(alert.getPriceMin() != null && !alert.getPriceMin().isEmpty()){
            modifyAlert.setPriceMin(alert.getPriceMin());
        } else {
            modifyAlert.setPriceMin("0");
        }

        if(alert.getOperationType() != null && !alert.getOperationType().isEmpty()){
            modifyAlert.setOperationType(alert.getOperationType());
        } else {
            modifyAlert.setOperationType("0");
        }

        if(alert.getOperationTypeId() != null && !alert.getOperationTypeId().isEmpty()){
            modifyAlert.setOperationTypeId(alert.getOperationTypeId());
        } else {
            modifyAlert.setOperationTypeId("0");
        }

        if(alert.getBathrooms() != null && !alert.getBathrooms().isEmpty()){
            modifyAlert.setBathrooms(alert.getBathrooms());
        } else {
            modifyAlert.setBathrooms("0");
        }

        if(alert.getRooms() != null && !alert.getRooms().isEmpty()) {
            modifyAlert.setRooms(alert.getRooms());
        } else {
            modifyAlert.setRooms("0");
        }

        if(alert.getSurfaceMin() != null && !alert.getSurfaceMin().isEmpty()) {
            modifyAlert.setSurfaceMin(alert.getSurfaceMin());
        } else {
            modifyAlert.setSurfaceMin("0");
        }

        if(alert.getSurfaceMax() != null && !alert.getSurfaceMax().isEmpty()) {
            modifyAlert.setSurfaceMax(alert.getSurfaceMax());
        } else {
            modifyAlert.setSurfaceMax("0");
        }

        if (alert.getLocationIds() != null && !alert.getLocationIds().isEmpty()) {
            modifyAlert.setLocationIds(alert.getLocationIds());
        }

        if (alert.getLocationText() != null && !alert.getLocationText().isEmpty()) {
            modifyAlert.setLocationText(alert.getLocationText());
        } else {
            modifyAlert.setLocationText("0");
        }

        if(alert.getPropertyType() != null && !alert.getPropertyType().isEmpty()) {
            modifyAlert.setPropertyType(alert.getPropertyType());
        } else {
            modifyAlert.setPropertyType(new ArrayList<>());
        }

        if(alert.getPropertyTypeId() != null && !alert.getPropertyTypeId().isEmpty()) {
            modifyAlert.setPropertyTypeId(alert.getPropertyTypeId());
        } else {
            modifyAlert.setPropertyTypeId(new ArrayList<>());
        }

        if(alert.getPropertySubtype() != null && !alert.getPropertySubtype().isEmpty()) {
            modifyAlert.setPropertySubtype(alert.getPropertySubtype());
        } else {
            modifyAlert.setPropertySubtype(new ArrayList<>());
        }

        if(alert.getPropertySubtypeId() != null && !alert.getPropertySubtypeId().isEmpty()) {
            modifyAlert.setPropertySubtypeId(alert.getPropertySubtypeId());
        } else {
            modifyAlert.setPropertySubtypeId(new ArrayList<>());
        }

        // A picked place value sets the location value and replaces the location text with the
        // name chosen in the picker.
        if (locValue != null && !locValue.isEmpty()) {
            modifyAlert.setValorLocalizacion(locValue);
            modifyAlert.setLocationText(locationTitle);
        }
        if (alert.getPolyLoc() != null) {
            modifyAlert.setPolyLoc(alert.getPolyLoc());
        }
        // A point picked in this session wins over the alert's saved point, which is kept only
        // while no place was chosen either. Either point clears locationIds and polyLoc, so the
        // request carries a single kind of location.
        if (myLocation != null) {
            modifyAlert.setPointSearch(myLocation);
            modifyAlert.setLocationText(myLocation.getLocationText());
            if (modifyAlert.getLocationIds() != null) {
                modifyAlert.getLocationIds().clear();
            }
            if (modifyAlert.getPolyLoc() != null) {
                modifyAlert.getPolyLoc().clear();
            }
        } else if (alert.getPointSearch() != null && (locValue == null || locValue.isEmpty())) {
            modifyAlert.setPointSearch(alert.getPointSearch());
            modifyAlert.setLocationText(alert.getPointSearch().getLocationText());
            if (modifyAlert.getLocationIds() != null) {
                modifyAlert.getLocationIds().clear();
            }
            if (modifyAlert.getPolyLoc() != null) {
                modifyAlert.getPolyLoc().clear();
            }
        }

        // The name is set on both paths. An empty title yields "" and false, which makes the
        // caller show the confirmation dialog.
        if(alert_title_editText.getText().toString().isEmpty()) {
            modifyAlert.setName("");
            return false;
        } else {

            modifyAlert.setName(alert_title_editText.getText().toString());
            return true;
        }
    }

    /**
     * Each helper reports back to this fragment, so their results arrive in the AlertsListener,
     * GetSubtypesListener and GetFiltersListener methods below.
     */
    private void initListeners() {
        alertsHelper = new AlertsHelper(activity);
        alertsHelper.setAlertsAppListener(this);

        getSubTypesHelper = new GetSubTypesHelper(activity);
        getSubTypesHelper.setGetSubtypesListener(this);

        getFiltersHelper = new GetFiltersHelper(activity);
        getFiltersHelper.setFiltersListener(this);
    }

    /**
     * Works only once onCreateOptionsMenu has stored the menu. It looks up the check item, caches
     * it in refreshItem, and swaps its action view between the indeterminate progress layout and
     * none. The item ends up enabled in both branches.
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        if (optionsMenu != null) {
            refreshItem = optionsMenu.findItem(R.id.action_check);
            if (refreshItem != null) {
                if (refreshing) {
                    MenuItem item = MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);

                    ProgressBarCircularIndeterminate progressBarCircularIndeterminate = (ProgressBarCircularIndeterminate) MenuItemCompat.getActionView(item).findViewById(R.id.progressBarCircularIndeterminate);

                    progressBarCircularIndeterminate.setBackgroundColor(ContextCompat.getColor(activity,R.color.font_color_white));

                } else {
                    MenuItemCompat.setActionView(refreshItem, null);
                }

                refreshItem.setEnabled(true);
            }
        }
    }

    /**
     * Success callback from AlertsHelper, of which only msg is used. The button is reset, and
     * accepting or cancelling the message dialog leaves the screen through onBackPressed.
     */
    @Override
    public void onAlertsListenerChange(String msg, String numItems, String operation) {
        setRefreshActionButtonState(false);

        // Skips the dialog if the activity is finishing or the fragment is no longer added, as
        // when the user has left before the callback.
        if (activity != null && !activity.isFinishing() && isAdded()) {

            if (refreshItem != null) {
                refreshItem.setEnabled(true);
            }
            new MaterialDialog.Builder(activity)
                    .title(activity.getResources().getString(R.string.title_info))
                    .content(msg)
                    .contentColorRes(R.color.font_color_text)
                    .positiveText(activity.getResources().getString(R.string.txt_button_accept))
                    .positiveColorRes(R.color.font_color_primary_dark)
                    .titleColorRes(R.color.font_color_dialog_title)
                    .backgroundColorRes(R.color.font_color_white)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            activity.onBackPressed();
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            activity.onBackPressed();
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * The error path resets the button the same way but stays on the screen, showing title and msg
     * in a plain dialog.
     */
    @Override
    public void onAlertsListenerError(String title, String msg) {
        setRefreshActionButtonState(false);

        if (activity != null && !activity.isFinishing() && isAdded()) {

            if (refreshItem != null) {
                refreshItem.setEnabled(true);
            }
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    /**
     * Both parameters are ignored. The filter list comes from the "filters" JSON in shared
     * preferences, narrowed by Utilities.filterToShow, and goes into a new adapter tied to alert
     * and getSubTypesHelper.
     */
    @Override
    public void onGetSubtypesListenerChange(boolean hasToRefreshAdapter, String alertId) {

        filters = gson.fromJson(Utilities.getSettingsSharedPreferences("filters", activity), new TypeToken<ArrayList<FilterData>>(){}.getType());

        filters = Utilities.filterToShow(filters);

        ListFiltersAlertAdapter adapter = new ListFiltersAlertAdapter(activity, filters, alert, getSubTypesHelper);
        adapter.notifyDataSetChanged();

        if (alert_filters != null) {
            alert_filters.setAdapter(adapter);
            // The header is added only when the list has none, so repeated callbacks from later
            // resumes keep a single title row.
            if (alert_filters.getHeaderViewsCount() == 0) {
                alert_filters.addHeaderView(relative_alert_title);
            }
        }
    }

    @Override
    public void onGetSubtypesListenerrError(String title, String msg) {

    }

    /**
     * With property types, the adapter is built in onGetSubtypesListenerChange once subtypes
     * arrive. Without them, the adapter and the title header are set here.
     */
    @Override
    public void onGetFiltersListenerChange() {

        // size() > 0 matters here: an empty id list takes the direct path, just as a null one
        // does, instead of requesting subtypes.
        if (alert.getPropertyTypeId() != null && alert.getPropertyTypeId().size() > 0) {
            getSubTypesHelper.getSubTypes(alert.getPropertyTypeId(), null, true, null);
        } else {

            filters = gson.fromJson(Utilities.getSettingsSharedPreferences("filters", activity), new TypeToken<ArrayList<FilterData>>(){}.getType());

            filters = Utilities.filterToShow(filters);

            ListFiltersAlertAdapter adapter = new ListFiltersAlertAdapter(activity, filters, alert, getSubTypesHelper);
            adapter.notifyDataSetChanged();

            if (alert_filters != null) {
                alert_filters.setAdapter(adapter);
                if (alert_filters.getHeaderViewsCount() == 0) {
                    alert_filters.addHeaderView(relative_alert_title);
                }
            }
        }
    }

    @Override
    public void onGetFiltersListenerError(String title, String msg) {

    }

    //**** Location ****//
    private String locationTitle = "";
    /**
     * Point chosen in this session, from the autocomplete result or the device. null means none
     * was chosen, and picking a place value sets it back to null.
     */
    private PointSearch myLocation;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the location permission, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_LOCATION = 123;
    private GetFiltersHelper getFiltersHelper;
    private Unbinder unbinder;

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Primes mLastLocation as soon as the client connects, so a later tap on the location icon
        // may already have a fix.
        displayLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Suspension and failure both reconnect straight away. Neither cause nor connectionResult
        // is inspected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mGoogleApiClient.connect();
    }
}
