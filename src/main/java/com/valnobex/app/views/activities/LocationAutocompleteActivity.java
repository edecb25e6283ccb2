/*
 * Lets the user pick a search location, either by typing into an autocomplete field or by tapping
 * the "my location" row, and returns it to the caller through setResult with "name" plus either
 * "value" or a JSON "myLocation" extra. Earlier choices are kept as a Gson-serialized list under
 * the "locationsSaved" preference, newest first, with entries of the same name skipped, and that
 * list is shown below the field on each resume. The device position comes from a GoogleApiClient
 * built in onCreate, connected in onStart and disconnected in onStop. Its last fix is read on
 * connect and again on each tap, then reverse-geocoded into an address. A two-step showcase tour
 * points out both controls.
 */
package com.valnobex.app.views.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.valnobex.app.R;
import com.valnobex.app.models.Location;
import com.valnobex.app.models.PointSearch;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.ClearableDelayAutoCompleteTextView;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.NetworkUtils;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.adapters.ListLocationsSavedAdapter;
import com.valnobex.app.views.adapters.LocationAutoCompleteAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class LocationAutocompleteActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Sequence ID under which the showcase library records its progress for this tour.
     */
    private static final String SHOWCASE_ID = "locationAutocompleteActivity";
    /**
     * Request code for the location permission prompt, matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_LOCATION = 123;
    @BindView(R.id.editText_location)
    ClearableDelayAutoCompleteTextView locationTitle;
    @BindView(R.id.pb_loading_indicator)
    ProgressBarCircularIndeterminate pb_loading_indicator;
    @BindView(R.id.myLocationTitle)
    TextView myLocationTitle;
    @BindView(R.id.linear_my_location)
    LinearLayout linear_my_location;
    @BindView(R.id.ic_icon_location_saved)
    ImageView ic_icon_location_saved;
    @BindView(R.id.locationsSaved)
    ListView list_locationsSaved;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; location reads go
     * through it.
     */
    private GoogleApiClient mGoogleApiClient;
    private Activity activity;
    /**
     * Last fix from the fused provider; stays null when there is no fix yet, and is left unchanged
     * when the read throws SecurityException.
     */
    private android.location.Location mLastLocation;
    /**
     * Working copy only: each use reloads it from the "locationsSaved" preference before changing
     * it and writes the whole list back.
     */
    private ArrayList<Location> locationsSaved = new ArrayList<Location>();
    /**
     * Written only when the device location is chosen, then serialized into the result intent.
     */
    private PointSearch myLocation;
    /**
     * Either "tablet" or "smartphone", set in onCreate and passed to analytics and to the
     * saved-locations adapter.
     */
    private String typeDevice;
    private Gson gson;
    private ListLocationsSavedAdapter adapter;
    private Unbinder unbinder;
    /**
     * Suggestion list read from the "locations" preference when an item is clicked. The click
     * position indexes into it, so it is expected to hold the dropdown's entries in the same
     * order.
     */
    private ArrayList<Location> locations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayShowTitleEnabled(true);
            String title = getResources().getString(R.string.txt_title_where_search);
            SpannableString s = new SpannableString(title);
            // The span covers the whole title, from index 0 to its length, so the entire title
            // uses the primary text color.
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.font_color_text_color_primary)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(s);

            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.font_color_primary)));
            Window window = this.getWindow();
            if (null != window) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Drawing the system bar background and clearing translucent status are both
                // needed for setStatusBarColor to take effect on Lollipop and later.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_text_home));
                }
            }
        }
        // The layout must be set before the ButterKnife bind below, because bind looks up the
        // annotated views in it.
        setContentView(R.layout.locations);

        // ButterKnife
        unbinder = ButterKnife.bind(this);

        activity = LocationAutocompleteActivity.this;
        gson = new Gson();

        // On the first visit, when no "showkeyboard" preference exists yet, the keyboard is kept
        // hidden. The end of onCreate stores that flag, so later visits keep the window's default
        // input mode.
        if (Utilities.getSettingsSharedPreferences("showkeyboard", activity) == null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Suggestions are requested only once at least three characters are typed.
        locationTitle.setThreshold(3);
        locationTitle.setCursorVisible(true);
        locationTitle.setAdapter(new LocationAutoCompleteAdapter(this));
        // The text view shows and hides this indicator itself while suggestions load.
        locationTitle.setLoadingIndicator(pb_loading_indicator);

        locationTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                InputMethodManager in = (InputMethodManager) LocationAutocompleteActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(locationTitle.getWindowToken(), 0);
                locationTitle.setSelection(0);

                // Both lists are read fresh from preferences on every click rather than cached. If
                // the saved list does not exist yet, Gson returns null for it, which is replaced
                // by an empty list below.
                locations = gson.fromJson(Utilities.getSettingsSharedPreferences("locations", activity), new TypeToken<ArrayList<Location>>() {
                }.getType());
                locationsSaved = gson.fromJson(Utilities.getSettingsSharedPreferences("locationsSaved", activity), new TypeToken<ArrayList<Location>>() {
                }.getType());
                if (locationsSaved == null) {
                    locationsSaved = new ArrayList<Location>();
                }

                // ADD AUTOCOMPLETE SEARCH LOCATION TO SHARED PREFERENCES
                if (!isLocationSaved(locationsSaved, locations.get(position).getName())) {
                    // The name is the duplicate key. Only name and value are copied, and inserting
                    // at index 0 keeps the list newest first; for example, saving C into [B, A]
                    // gives [C, B, A].
                    Location loc = new Location();
                    loc.setName(locations.get(position).getName());
                    loc.setValue(locations.get(position).getValue());
                    locationsSaved.add(0, loc);
                    // The whole list is reserialized and overwrites the preference.
                    Utilities.putSettingsSharedPreferences("locationsSaved", gson.toJson(locationsSaved), activity);
                }

                // ADD THE NEW LOCATION AUTOCOMPLETE SELECTED
                Intent intent = new Intent();
                // The result carries "value" and "name"; the device-location path sends
                // "myLocation" instead of "value".
                intent.putExtra("value", locations.get(position).getValue());
                intent.putExtra("name", locations.get(position).getName());

                // The result has to be set before finish so the caller receives it.
                setResult(Activity.RESULT_OK, intent);
                finish();
                // Called after finish so the exit uses the slide-down animation instead of the
                // default.
                overridePendingTransition(R.anim.no_change, R.anim.slide_out_down);
            }
        });

        locationTitle.setOnClearListener(new ClearableDelayAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                locationTitle.setText("");
            }
        });

        // Only builds the client; it first connects in onStart.
        buildGoogleApiClient();

        if (Utilities.isTablet(activity)) {
            typeDevice = "tablet";
        } else {
            typeDevice = "smartphone";
        }

        // Send Analytics
        AnalyticsUtilities.sendScreenToAnalytics(activity, "locationAutocomplete", typeDevice);
        AnalyticsUtilities.sendEventToAnalytics(activity, "locationAutocomplete", typeDevice, "access");

        // Attached only to the second tour step, so the keyboard is requested once the whole tour
        // is dismissed, not after the first step.
        IShowcaseListener listener = new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                if(locationTitle != null){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT lets the system decline to show the keyboard, for example when
                    // a hardware keyboard is present.
                    imm.showSoftInput(locationTitle, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        };

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        // The same SHOWCASE_ID must be kept for the library to recognise this tour on later
        // visits.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, SHOWCASE_ID);
        sequence.setConfig(config);

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setDismissOnTouch(true) //always dismiss
                        .setTarget(locationTitle)
                        .setDismissText(activity.getResources().getString(R.string.txt_title_understood_showcase))
                        .setContentText(activity.getResources().getString(R.string.txt_autocomplete_description))
                        .withRectangleShape(true)
                        .build()
        );


        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(linear_my_location)
                        .setDismissOnTouch(true) //always dismiss
                        .setDismissText(activity.getResources().getString(R.string.txt_title_understood_showcase))
                        .setContentText(activity.getResources().getString(R.string.txt_myLocation_description))
                        .setListener(listener)
                        .withRectangleShape()
                        .build()
        );

        sequence.start();

        // Stored only after the tour is set up, so the keyboard-hiding branch above runs only on
        // the first visit.
        Utilities.putSettingsSharedPreferences("showkeyboard", "true", activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only REQUEST_LOCATION is handled here; any other code is passed to super.
        switch (requestCode) {
            case REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granted: continue exactly as when the permission was already held.
                    showMyLocation();
                } else {
                    // permission denied
                    DialogUtilities.showDialogLocationAccessDenied(activity, activity.getResources().getString(R.string.txt_my_location_denied), null);
                    // Resets the row text, which the click animation had set to "localizing your
                    // position".
                    myLocationTitle.setText(R.string.txt_title_my_current_location_not_available);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @OnClick(R.id.linear_my_location)
    public void checkLocationPermission() {
        // The permission check and location lookup wait for the 500 ms rotate animation on the
        // icon to end; the row text changes when it starts.
        YoYo.with(Techniques.RotateIn)
                .duration(500)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        myLocationTitle.setText(R.string.txt_title_localizing_your_position);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Below Android M, permissions are granted at install time, so the lookup
                        // runs directly.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            int hasLocationPermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION);
                            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                                // When the system says a rationale should be shown, a dialog is
                                // shown and no request is made. Otherwise the permission is
                                // requested, and the answer arrives in onRequestPermissionsResult.
                                if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    DialogUtilities.showDialogLocationAccessDenied(activity, activity.getResources().getString(R.string.txt_my_location_denied), myLocationTitle);
                                } else {
                                    // No explanation needed, we can request the permission.
                                    activity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                                }
                            } else {
                                showMyLocation();
                            }
                        } else {
                            showMyLocation();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .playOn(ic_icon_location_saved);
    }

    /**
     * Exact, case-sensitive comparison of names. It returns false for an empty list, so the first
     * entry is always added.
     */
    private boolean isLocationSaved(ArrayList<Location> locationsSaved, String titleLocationToSave) {
        for (Location loc : locationsSaved) {
            if (loc.getName().equals(titleLocationToSave)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires location services to be on, otherwise a dialog is shown. With a fix, it geocodes
     * the first address, saves it if new, sends an analytics event and finishes with the result.
     * With no fix or a geocoder IOException, it only updates the row text and stays open.
     */
    private void showMyLocation() {
        if (NetworkUtils.isLocationEnabled(activity)) {
            // Refreshes mLastLocation before it is read, instead of relying only on the value from
            // onConnected.
            displayLocation();
            if (mLastLocation != null) {
                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(activity, Locale.getDefault());
                try {
                    // Asks for at most one address for the coordinates.
                    addresses = geocoder.getFromLocation(
                            mLastLocation.getLatitude(),
                            mLastLocation.getLongitude(),
                            // Get just a single address.
                            1);

                    // Handle case where no address was found.
                    if (addresses != null && addresses.size() > 0) {
                        // Only the first address is used; with an empty or null list nothing
                        // happens and the row keeps its current text.
                        Address address = addresses.get(0);
                        StringBuilder sb = new StringBuilder();

                        // getMaxAddressLineIndex is inclusive, hence the <=, and it is -1 when
                        // there are no lines, so the text stays empty. Two lines "A" and "B" give
                        // "A B " with a trailing space.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            sb.append(address.getAddressLine(i)).append(" ");
                        }

                        myLocationTitle.setText(sb.toString());

                        // ADD MY LOCATION TO SHARED PREFERENCES
                        locationsSaved = gson.fromJson(Utilities.getSettingsSharedPreferences("locationsSaved", activity), new TypeToken<ArrayList<Location>>() {
                        }.getType());
                        if (locationsSaved == null) {
                            locationsSaved = new ArrayList<Location>();
                        }

                        // The joined address, trailing space included, is the duplicate key,
                        // matching the name stored below.
                        if (!isLocationSaved(locationsSaved, sb.toString())) {
                            Location loc = new Location();
                            loc.setName(sb.toString());
                            PointSearch pointSearch = new PointSearch();
                            // X holds latitude and Y longitude, stored as strings.
                            pointSearch.setX(String.valueOf(mLastLocation.getLatitude()));
                            pointSearch.setY(String.valueOf(mLastLocation.getLongitude()));
                            pointSearch.setSaved(true);
                            // Copies the row text, which was just set to the joined address.
                            pointSearch.setLocationText(myLocationTitle.getText().toString());
                            loc.setPointSearch(pointSearch);
                            locationsSaved.add(0, loc);
                            Utilities.putSettingsSharedPreferences("locationsSaved", gson.toJson(locationsSaved), activity);
                        }

                        // Send Analytics
                        AnalyticsUtilities.sendEventToAnalytics(activity, "locationAutocomplete", typeDevice, "myLocation");

                        // This path returns "name" and "myLocation" with no "value", so a caller
                        // can tell a device location from a typed one.
                        Intent intent = new Intent();
                        intent.putExtra("name", sb.toString());
                        myLocation = new PointSearch();
                        myLocation.setX(String.valueOf(mLastLocation.getLatitude()));
                        myLocation.setY(String.valueOf(mLastLocation.getLongitude()));
                        myLocation.setLocationText(myLocationTitle.getText().toString());
                        intent.putExtra("myLocation", new Gson().toJson(myLocation));

                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.no_change, R.anim.slide_out_down);
                    }
                } catch (IOException e) {
                    // The geocoder throws IOException when its service or network fails; the row
                    // shows "not available" and no result is set.
                    myLocationTitle.setText(R.string.txt_title_my_current_location_not_available);
                    e.printStackTrace();
                }
            } else {
                // No fix is available, for example when the permission read threw or the client
                // has no location yet.
                myLocationTitle.setText(R.string.txt_title_my_current_location_not_available);
            }
        } else {
            // Location services are off; the dialog also receives the title text and the row view.
            DialogUtilities.showDialogLocationServicesDisabled(activity, activity.getResources().getString(R.string.txt_my_location_disabled), activity.getResources().getString(R.string.txt_title_my_current_location), myLocationTitle);
        }
    }

    /**
     * Registers this activity for connection callbacks and adds the location API.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Without the location permission the read throws SecurityException, which is ignored and
     * leaves mLastLocation at its previous value.
     */
    private void displayLocation() {
        try {
            mLastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
        } catch (SecurityException e){}
    }

    /**
     * Rebuilds the adapter from preferences each time the screen resumes. If the preference does
     * not exist yet, the list keeps whatever adapter it already had.
     */
    @Override
    public void onResume() {
        super.onResume();

        locationsSaved = gson.fromJson(Utilities.getSettingsSharedPreferences("locationsSaved", activity), new TypeToken<ArrayList<Location>>() {
        }.getType());
        if (locationsSaved != null) {
            adapter = new ListLocationsSavedAdapter(activity, locationsSaved, typeDevice);
            adapter.notifyDataSetChanged();
            list_locationsSaved.setAdapter(adapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // Paired with the disconnect in onStop; the null check covers a client that was never
            // built.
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
    public void onDestroy() {
        // Unbinding clears the bound view fields; the null check covers an activity destroyed
        // before binding ran.
        super.onDestroy();
        // ButterKnife
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The home arrow finishes with the same slide-down animation but sets no result, so
            // the caller gets RESULT_CANCELED.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.slide_out_down);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Reads the fix as soon as the client connects, so it is likely ready before the user taps the
     * row.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        displayLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Both suspension and failure reconnect at once, without checking the cause or the failure
        // result.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mGoogleApiClient.connect();
    }
}
