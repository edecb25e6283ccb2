/*
 * Shows a paged list of property adverts for the current search and keeps it in step with results
 * that helper objects report back through listener callbacks. Search state comes from fragment
 * arguments and from JSON in the settings shared preferences ("alert", "adverts", "filters",
 * "login" and others). Gson decodes it in onCreate and onCreateView, and then fillDataAdapter
 * builds the list. Scrolling, the sort dialog and menu actions send requests through
 * GetListAdsHelper, and onGetListAdsListenerChange either replaces the list from "adverts" or
 * appends the page stored under "newAdverts". The other callbacks update the navigation drawer
 * badges and user details, open dialogs or move to the detail fragment, and onAttach must run
 * first because every later step reads the activity field it sets.
 */
package com.valnobex.app.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.felipecsl.quickreturn.library.AbsListViewQuickReturnAttacher;
import com.felipecsl.quickreturn.library.widget.AbsListViewScrollTarget;
import com.felipecsl.quickreturn.library.widget.QuickReturnAdapter;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnykov.fab.FloatingActionButton;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.valnobex.app.R;
import com.valnobex.app.commons.Constants;
import com.valnobex.app.helpers.AlertsHelper;
import com.valnobex.app.helpers.FavouritesHelper;
import com.valnobex.app.helpers.GetAdContactHelper;
import com.valnobex.app.helpers.GetDetailAdsHelper;
import com.valnobex.app.helpers.GetListAdsHelper;
import com.valnobex.app.helpers.GetPasswordHelper;
import com.valnobex.app.helpers.LoginAppHelper;
import com.valnobex.app.listeners.AlertsListener;
import com.valnobex.app.listeners.AnimateFirstDisplayListener;
import com.valnobex.app.listeners.FavouritesListener;
import com.valnobex.app.listeners.GetAdContactListener;
import com.valnobex.app.listeners.GetDetailAdsListener;
import com.valnobex.app.listeners.GetListAdsListener;
import com.valnobex.app.listeners.GetPasswordListener;
import com.valnobex.app.listeners.InfiniteScrollListener;
import com.valnobex.app.listeners.LoginAppListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.models.CreateAlert;
import com.valnobex.app.models.DataAlert;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.models.Login;
import com.valnobex.app.models.PointSearch;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.TransformImage;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.activities.MainActivity;
import com.valnobex.app.views.adapters.DoubleClickBannerAdapterWrapper;
import com.valnobex.app.views.adapters.ListAdvertsAdapter;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListAdvertsFragment extends Fragment implements GetListAdsListener, LoginAppListener, FavouritesListener, GetPasswordListener, AlertsListener, GetDetailAdsListener, GetAdContactListener {

    private View view;
    private Activity activity;
    /**
     * Every advert loaded so far, in display order. It is replaced wholesale from the "adverts"
     * preference and grown by LoadMoreAdverts, which writes the merged list back to that key.
     */
    private ArrayList<Advert> adverts = new ArrayList<>();
    private ListAdvertsAdapter adapter;
    /**
     * Wraps the advert adapter to mix banner rows into the list, with bannersNum as the limit and
     * bannersFrequency as the number of rows between banners.
     */
    private DoubleClickBannerAdapterWrapper adapterWrapper;
    private Gson gson;
    private RelativeLayout progressBar;
    private ProgressBarCircularIndeterminate progressBarFooter;
    private View footer;
    private ListView adverts_listView;
    private FloatingActionButton createAlert_button;
    private ScaleInAnimationAdapter mAnimAdapter;
    /**
     * Recreated by every fillDataAdapter call and carries the infinite-scroll listener; onDestroy
     * reads it, and it is still null there if fillDataAdapter never got past its attached check.
     */
    private AbsListViewQuickReturnAttacher quickReturnAttacher;
    private AbsListViewScrollTarget targetView;
    private Login login;
    private DataAlert dataAlert;
    /**
     * Favourite adverts keyed by string, reloaded from the "myFavourites" preference after each
     * successful favourites change.
     */
    private HashMap<String, Advert> myFavourites = new HashMap<>();
    private FavouritesHelper favouritesHelper;
    private LoginAppHelper loginAppHelper;
    private AlertsHelper alertsHelper;
    private GetDetailAdsHelper getDetailAdsHelper;
    private GetListAdsHelper getListAdsHelper;
    private GetPasswordHelper getRecoverPasswordHelper;
    private CreateAlert createAlert;
    /**
     * Parts of the App Indexing title mTitle, filled in onCreate only when the stored alert has a
     * non-empty location text.
     */
    private String typeProperty, subTypeProperty, typeOperation;
    /**
     * mUrl and mTitle describe this listing to App Indexing through getAction; both are set only
     * under the same location-text condition that onStart and onStop check.
     */
    private Uri mUrl;
    private String mTitle;
    private GoogleApiClient mClient;
    /**
     * Last page of results, decoded from "newAdverts" just before it is appended to adverts.
     */
    private ArrayList<Advert> newAdverts = new ArrayList<>();
    private String json_new_adverts;
    /**
     * One-based page of the last list request: reset to 1 when the sort changes, set by the scroll
     * listener, and stepped back when the server reports no more results.
     */
    private int currentPage = 1;
    /**
     * Either "tablet" or "smartphone", sent with every analytics screen and event this fragment
     * reports.
     */
    private String typeDevice = "";

    /**
     * location is the alert's location text, or the own location's text tagged with "[latLng]";
     * screen is the analytics screen name built from it in onCreateView.
     */
    private String location;
    private String screen;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private DisplayImageOptions options_logo;

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Banner settings read from preferences in onCreate; after onCreate bannersFrequency is always
     * at least 1, so the banner wrapper never receives a zero spacing.
     */
    private int bannersFrequency = 1;
    private int bannersNum = 0;
    private int bannerPerPage = 0;
    /**
     * The user's own search point decoded from the "myLocation" preference; null when nothing is
     * stored.
     */
    private PointSearch myLocation;

    /**
     * Location, alert and ordering parameters passed to every GetListAdsHelper.getListAds call
     * made from this fragment.
     */
    private String locValue, alertId, idsLocs;
    private ArrayList<LatLng> polyLoc;
    private String filterType, urlOrigin, sortBy;

    private String email_value;

    /**
     * Filters decoded from the "filters" preference; filter_sort is the entry whose title is the
     * order-by string, or null when there is none.
     */
    private ArrayList<FilterData> filters;
    private FilterData filter_sort;

    private GetAdContactHelper getAdContactHelper;
    private TextView distanceToMyLocation;
    private RelativeLayout relativeDistanceToMyLocation;
    private MaterialEditText email, pwd;

    public ListAdvertsFragment() {
        // Required empty public constructor
    }

    /**
     * Bundles the search parameters for onCreateView. The polygon goes in as a JSON string and is
     * decoded there with a TypeToken, and a null list becomes the text "null", which Gson decodes
     * back to null.
     */
    public static ListAdvertsFragment newInstance(String locValue, String idsLocs, String alertId, ArrayList<LatLng> polyLoc, String sortBy, String urlOrigin) {
        ListAdvertsFragment myFragment = new ListAdvertsFragment();

        Bundle args = new Bundle();

        args.putString("locValue", locValue);
        args.putString("idsLocs", idsLocs);

        args.putString("alertId", alertId);
        args.putString("sortBy", sortBy);

        args.putString("polyLoc", new Gson().toJson(polyLoc));

        args.putString("urlOrigin", urlOrigin);

        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Client for the App Indexing API; it is connected only in onStart, and only when the
        // stored alert has a location text.
        mClient = new GoogleApiClient.Builder(activity).addApi(AppIndex.API).build();

        ActionBar actionBar = ((MainActivity) activity).getSupportActionBar();

        if (actionBar != null) {
            // The title is the stored total count, a space and the generic adverts label; onCreate
            // runs after onAttach, so the activity field is already set here.
            actionBar.setTitle(Utilities.getSettingsSharedPreferences("totalResult", activity) + " " + activity.getResources().getString(R.string.title_adverts));
        }

        gson = new Gson();

        // Gson returns null when the "alert" preference is missing, which is why the title block
        // below checks dataAlert before using it.
        dataAlert = gson.fromJson(Utilities.getSettingsSharedPreferences("alert", activity), DataAlert.class);

        if (dataAlert != null && dataAlert.getLocationText() != null && !dataAlert.getLocationText().isEmpty()) {
            mClient = new GoogleApiClient.Builder(activity).addApi(AppIndex.API).build();
            mUrl = Uri.parse(Utilities.getSettingsSharedPreferences("url", activity));

            if (dataAlert.getPropertyType() != null && dataAlert.getPropertyType().size() > 0) {
                // The list's toString form loses its brackets, so types [Flat, House] give "Flat,
                // House"; with no types the generic adverts label takes their place.
                typeProperty = dataAlert.getPropertyType().toString().replace("[", "").replace("]", "");
            } else {
                typeProperty = activity.getResources().getString(R.string.title_adverts);
            }

            if (dataAlert.getPropertySubtype() != null && dataAlert.getPropertySubtype().size() > 0) {
                // Subtypes keep their list form, for example "[Duplex]", and become an empty
                // string when there are none.
                subTypeProperty = dataAlert.getPropertySubtype().toString();
            } else {
                subTypeProperty = "";
            }

            if (dataAlert.getOperationType() != null) {
                typeOperation = dataAlert.getOperationType();
            }

            // Example: a total of "120", types "Flat, House", no subtype, location "Madrid" and
            // operation "rent" give "120 Flat, House  ", the in-label, " Madrid ", the in-label
            // and " rent", with a double space where the subtype is empty.
            mTitle = Utilities.getSettingsSharedPreferences("totalResult", activity) + " " + typeProperty + " " + subTypeProperty +
                    " " + activity.getResources().getString(R.string.txt_in) + " " + dataAlert.getLocationText() +
                    " " + activity.getResources().getString(R.string.txt_in) + " " + typeOperation;
        }

        if (Utilities.getSettingsSharedPreferences("bannersNum", activity) != null &&
                !Utilities.getSettingsSharedPreferences("bannersNum", activity).isEmpty()) {
            // Integer.valueOf throws NumberFormatException if the stored text is not a whole
            // number; a missing or empty value keeps the field default.
            bannersNum = Integer.valueOf(Utilities.getSettingsSharedPreferences("bannersNum", activity));
        }
        if (Utilities.getSettingsSharedPreferences("bannersFrequency", activity) != null &&
                !Utilities.getSettingsSharedPreferences("bannersFrequency", activity).isEmpty()) {
            bannersFrequency = Integer.valueOf(Utilities.getSettingsSharedPreferences("bannersFrequency", activity));
        }
        // Banners are on only when both settings are non-zero. Per-page count uses integer
        // division, so a page size of 20 and a frequency of 6 would give 3; otherwise all three
        // values are zeroed.
        if (bannersNum!=0 && bannersFrequency!=0) {
            bannerPerPage = Constants.RESULTS_PER_PAGE / bannersFrequency;
        } else {
            bannersNum = 0;
            bannersFrequency = 0;
            bannerPerPage = 0;
        }
        // Clamps the spacing back to at least 1 after the reset above, because fillDataAdapter
        // passes it to the banner wrapper even when banners are off.
        if (bannersFrequency<1) {
            bannersFrequency = 1;
        }

        // Draft alert, filled from dataAlert by fillCreateAlert and handed to the create-alert
        // dialog when the floating button is pressed.
        createAlert = new CreateAlert();

        imageLoader = ImageLoader.getInstance();

        // ImageLoader is a process-wide singleton; it gets the default configuration only if
        // nothing has initialised it yet, so any earlier configuration is kept.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }

        // The helpers must exist before onCreateView passes them into the list adapter.
        initListeners();

        if (Utilities.isTablet(activity)) {
            typeDevice = "tablet";
        } else {
            typeDevice = "smartphone";
        }

        // Advert photos show the default image while loading, for an empty URI and on failure.
        // They are cached in memory only and decoded as RGB_565, which uses 2 bytes per pixel
        // instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaultimage)
                .showImageForEmptyUri(R.drawable.defaultimage)
                .showImageOnFail(R.drawable.defaultimage)
                                        .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // Agency logo options are the same as the photo options but carry no placeholder images.
        options_logo = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.adverts_list, container, false);

        // The footer spinner sits at the end of the list while more pages load; in this class only
        // onGetListAdsListenerError hides it.
        footer = activity.getLayoutInflater().inflate(R.layout.progress_bar_footer, null);

        footer.setBackgroundColor(ContextCompat.getColor(activity, R.color.font_color_grey_values_selector));

        progressBar = (RelativeLayout) view.findViewById(R.id.relative_layout_progressbar);
        distanceToMyLocation = (TextView) view.findViewById(R.id.distanceToMyLocation);
        relativeDistanceToMyLocation = (RelativeLayout) view.findViewById(R.id.relativeDistanceToMyLocation);

        progressBarFooter = (ProgressBarCircularIndeterminate) footer.findViewById(R.id.progressBar);

        progressBarFooter.setVisibility(View.VISIBLE);

        adverts_listView = (ListView) view.findViewById(R.id.adverts);

        // The footer is added before any adapter is set, which ListView requires on older platform
        // versions.
        adverts_listView.addFooterView(footer);

        createAlert_button = (FloatingActionButton) view.findViewById(R.id.createAlert);

        // Ties the floating create-alert button to the scrolling of the advert list.
        createAlert_button.attachToListView(adverts_listView);

        // Decodes the polygon from its JSON argument; the result is null when newInstance received
        // a null list.
        polyLoc = gson.fromJson(getArguments().getString("polyLoc"), new TypeToken<ArrayList<LatLng>>() {
        }.getType());

        myLocation = gson.fromJson(Utilities.getSettingsSharedPreferences("myLocation", activity), PointSearch.class);

        // Hides the distance row when there is no own location or that location is a saved one.
        // Nulling the field makes fillDataAdapter skip the distance text and hand the adapter a
        // null view.
        if (myLocation == null || myLocation.isSaved()) {
            relativeDistanceToMyLocation.setVisibility(View.GONE);

            distanceToMyLocation = null;
        }

        // Runs before the dataAlert check below and reads dataAlert directly, so a stored alert
        // must exist by now; it also sees polyLoc before the alert-polygon fallback further down.
        fillCreateAlert(dataAlert);

        if (dataAlert != null) {
            String operation = dataAlert.getOperationType();

            if (myLocation == null) {
                location = dataAlert.getLocationText();
            } else {
                location = myLocation.getLocationText() + "[latLng]";
            }

            // Screen name example: operation "sale", types [Flat, House], subtypes [Duplex] and
            // location "Madrid" give "sale_Flat,House[Duplex]_Madrid_listing".
            screen = operation;

            if (dataAlert.getPropertyType() != null && dataAlert.getPropertyType().size() > 0) {
                StringBuilder buf = new StringBuilder();

                for (int i = 0; i < dataAlert.getPropertyType().size(); i++) {
                    buf.append(dataAlert.getPropertyType().get(i)).append(",");
                }

                // The loop only runs for a non-empty list, so there is always a trailing comma to
                // cut; [Flat, House] becomes "Flat,House" with no spaces.
                String type = buf.toString().substring(0, buf.toString().length() - 1);

                screen += "_" + type;
            }

            if (dataAlert.getPropertySubtype() != null && dataAlert.getPropertySubtype().size() > 0) {
                StringBuilder buf = new StringBuilder();

                for (int i = 0; i < dataAlert.getPropertySubtype().size(); i++) {
                    buf.append(dataAlert.getPropertySubtype().get(i)).append(",");
                }

                String subType = buf.toString().substring(0, buf.toString().length() - 1);

                screen += "[" + subType + "]";
            }

            // A polygon from the arguments wins; the alert's polygon is used only when the
            // arguments gave none.
            if (polyLoc == null && dataAlert.getPolyLoc() != null && dataAlert.getPolyLoc().size() > 0) {
                polyLoc = dataAlert.getPolyLoc();
            }

            screen += "_" + location + "_listing";

            AnalyticsUtilities.sendScreenToAnalytics(activity, screen, typeDevice);
        }

        createAlert_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtilities.sendEventToAnalytics(activity, "listing", typeDevice, "createAlert");

                // The suffix is added to the listing screen name built above, for this screen view
                // only, before the alert dialog opens.
                AnalyticsUtilities.sendScreenToAnalytics(activity, screen + "_createAlert", typeDevice);

                // The dialog gets the login field as it stands at click time, which
                // onLoginAppListenerChange may have replaced since the view was built.
                DialogUtilities.showDialogCreateAlert(v, progressBar, activity, alertsHelper, login, createAlert, dataAlert, myLocation);
            }
        });

        // urlOrigin and alertId keep any value the fragment already holds when its view is
        // rebuilt, while sortBy and idsLocs are re-read from the arguments every time.
        if (urlOrigin == null) {
            urlOrigin = this.getArguments().getString("urlOrigin");
        }

        if (alertId == null) {
            alertId = this.getArguments().getString("alertId");
        }
        sortBy = this.getArguments().getString("sortBy");

        idsLocs = this.getArguments().getString("idsLocs");
        filterType = Utilities.getSettingsSharedPreferences("filterType", activity);

        if (filterType == null) {
            filterType = "filtersExtended";
        }

        // In extended-filter mode the alert id is dropped, so list requests and the map and filter
        // screens opened from here all receive null.
        if (filterType.equals("filtersExtended")) {
            alertId = null;
        }

        // Location ids from the arguments make locValue null. Otherwise the first of the alert's
        // location ids is used, and locValue is read from "valorLocalizacion" only for a polygon
        // search.
        if (idsLocs != null) {
            locValue = null;
        } else {
            if (polyLoc != null) {
                locValue = Utilities.getSettingsSharedPreferences("valorLocalizacion", activity);
            }

            if (dataAlert.getLocationIds() != null && !dataAlert.getLocationIds().isEmpty()) {
                idsLocs = dataAlert.getLocationIds().get(0);
            } else {
                idsLocs = null;
            }
        }

        // getInt returns 0 for a missing key, and newInstance never sets "currentPage", so with
        // its arguments the default of 1 stays.
        if (this.getArguments().getInt("currentPage") != 0)
            currentPage = this.getArguments().getInt("currentPage");

        // Replaces the in-memory list with the one stored under "adverts", which LoadMoreAdverts
        // keeps up to date with every appended page.
        adverts = gson.fromJson(Utilities.getSettingsSharedPreferences("adverts", activity),
                new TypeToken<ArrayList<Advert>>() {
                }.getType());

        filters = gson.fromJson(Utilities.getSettingsSharedPreferences("filters", activity),
                new TypeToken<ArrayList<FilterData>>() {
                }.getType());

        // When no order-by filter is found, the sort action does nothing and scrolling keeps the
        // sortBy value it already has.
        filter_sort = Utilities.getFilter(filters, activity.getResources().getString(R.string.txt_filter_order_by));

        // login stays as it was when no login is stored.
        if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
            login = gson.fromJson(json_login, Login.class);
        }

        // Needs the adverts, filters, location and login fields set above, so it runs last.
        fillDataAdapter();

        return view;
    }

    /**
     * Copies the stored search criteria into the alert draft. The name is the polygon label for a
     * polygon search and empty otherwise, and the search point is set only when an own location
     * exists.
     */
    private void fillCreateAlert (DataAlert dataAlert) {
        createAlert.setSurfaceMax(dataAlert.getSurfaceMax());
        createAlert.setSurfaceMin(dataAlert.getSurfaceMin());
        createAlert.setLocationLevel1(dataAlert.getLocationLevel1());
        createAlert.setLocationLevel2(dataAlert.getLocationLevel2());
        createAlert.setLocationLevel3(dataAlert.getLocationLevel3());
        createAlert.setLocationLevel4(dataAlert.getLocationLevel4());

        createAlert.setLocationText(dataAlert.getLocationText());
        createAlert.setOperationTypeId(dataAlert.getOperationTypeId());
        createAlert.setRooms(dataAlert.getRooms());
        createAlert.setBathrooms(dataAlert.getBathrooms());
        createAlert.setPropertyType(dataAlert.getPropertyType());
        createAlert.setPropertyTypeId(dataAlert.getPropertyTypeId());
        createAlert.setPropertyTypeId(dataAlert.getPropertyTypeId());
        createAlert.setPropertySubtypeId(dataAlert.getPropertySubtypeId());
        createAlert.setPropertySubtype(dataAlert.getPropertySubtype());
        createAlert.setPriceMin(dataAlert.getPriceMin());
        createAlert.setPriceMax(dataAlert.getPriceMax());

        if (myLocation != null) {
            createAlert.setPointSearch(myLocation);
        }

        if (polyLoc != null) {
            createAlert.setName(getResources().getString(R.string.txt_searching_in_polygon));
        } else {
            createAlert.setName("");
        }

        createAlert.setPolyLoc(polyLoc);
        createAlert.setLocationIds(dataAlert.getLocationIds());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes any soft keyboard attached to this view's window when the fragment resumes.
        InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        in.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Replaces every helper with a new instance on each resume; the list adapter keeps the
        // instances it was built with until fillDataAdapter runs again.
        initListeners();
    }

    @Override
    public void onStart() {
        super.onStart();

        // This is the same condition under which onCreate set mTitle and mUrl, so getAction is
        // only built here once both exist.
        if (dataAlert != null && dataAlert.getLocationText() != null && !dataAlert.getLocationText().isEmpty()) {
            mClient.connect();
            AppIndex.AppIndexApi.start(mClient, getAction());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (dataAlert != null && dataAlert.getLocationText() != null && !dataAlert.getLocationText().isEmpty()) {
            // The end of the view is reported while the client is still connected, then the client
            // is disconnected.
            AppIndex.AppIndexApi.end(mClient, getAction());
            mClient.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The attacher is created in fillDataAdapter, so a view that was never filled leaves it
        // null here.
        quickReturnAttacher.removeTargetView(targetView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Every method reads this field instead of calling getActivity; onAttach runs before
        // onCreate, which depends on it.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unbinds drawables under the main layout, so the fragment's view must still exist when it
        // detaches.
        Utilities.unbindDrawables(view.findViewById(R.id.mainLayout));
    }

    /**
     * Builds a completed VIEW action whose object is the listing, named by mTitle and pointing at
     * the URL read from the "url" preference in onCreate.
     */
    public Action getAction() {
        Thing object = new Thing.Builder()
                .setName(mTitle)
                .setUrl(mUrl)
                .build();

        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list_adverts, menu);

        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item_map = menu.findItem(R.id.action_map);

        // The map item is visible only when the stored app token allows drawing polygons; a
        // missing token hides it.
        TokenApp tokenApp = gson.fromJson(Utilities.getSettingsSharedPreferences("tokenApp", activity), TokenApp.class);

        if (tokenApp != null) {
            if (tokenApp.isDrawPolygon()) {
                item_map.setVisible(true);
            } else {
                item_map.setVisible(false);
            }
        } else {
            item_map.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_map:
                // The map needs either stored coordinates under "globalCoords" or an own location;
                // without either an info dialog is shown instead.
                if ((Utilities.getSettingsSharedPreferences("globalCoords", activity) != null
                        && !Utilities.getSettingsSharedPreferences("globalCoords", activity).isEmpty())
                        || myLocation!= null) {
                    ((MaterialNavigationDrawer) activity).setFragmentChild(MapAdvertsFragment.newInstance(alertId), activity.getResources().getString(R.string.txt_development_title_map));
                } else {
                    new MaterialDialog.Builder(activity)
                            .title(activity.getResources().getString(R.string.title_info))
                            .content(activity.getResources().getString(R.string.txt_no_localization_homes_available))
                            .contentColorRes(R.color.font_color_text)
                            .positiveText(activity.getResources().getString(R.string.txt_button_accept))
                            .positiveColorRes(R.color.font_color_primary_dark)
                            .titleColorRes(R.color.font_color_dialog_title)
                            .backgroundColorRes(R.color.font_color_white)
                            .build()
                            .show();
                }

                return true;
            case R.id.action_sort:
                AnalyticsUtilities.sendEventToAnalytics(activity, "listing", typeDevice, "sort");

                showCriteriaSort();

                return true;
            // Opens the complete filters screen with the current alertId, which is null in
            // extended-filter mode.
            case R.id.action_filter:
                AnalyticsUtilities.sendEventToAnalytics(activity, "extendedFilters", typeDevice, "access");

                ((MaterialNavigationDrawer) activity).setFragmentChild(FiltersFragment.newInstance("COMPLETE", alertId), activity.getResources().getString(R.string.title_filters_advanced));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showCriteriaSort() {
        if (filter_sort != null) {
            // Both arrays come from the same list in the same filter mode, so the chosen index
            // maps straight back to filter_sort.getList().get(which).
            CharSequence[] listValueItemFilter = Utilities.loadValueItemsFilter(filter_sort.getList(), filterType);
            CharSequence[] listNameItemFilter = Utilities.loadNameItemsFilter(filter_sort.getList(), filterType);
            int itemChecked = Utilities.loadItemCheckedFilter(listValueItemFilter, filter_sort.getValue(), null);

            // If the current value matches no option, the first option is preselected.
            if (itemChecked == -1) {
                itemChecked = 0;
            }

            new MaterialDialog.Builder(activity)
                    .theme(Theme.LIGHT)
                    .title(filter_sort.getTitle())
                    .items(listNameItemFilter)
                    .itemsColor(ContextCompat.getColor(activity, R.color.font_color_text))
                    .listSelector(R.drawable.list_selector_multichoice_dialog)
                    .itemsCallbackSingleChoice(itemChecked, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // Stores the chosen value inside the filters and writes the whole set
                            // back to "filters", so the choice persists in preferences.
                            Utilities.setValueListInFilter(activity.getResources().getString(R.string.txt_filter_order_by),
                                    filter_sort.getList().get(which).getValorParaFiltro(), filters);

                            String json_filters = gson.toJson(filters);
                            Utilities.putSettingsSharedPreferences("filters", json_filters, activity);

                            progressBar.setVisibility(View.VISIBLE);

                            sortBy = filter_sort.getList().get(which).getValorParaFiltro();

                            // Sorting restarts at page 1, and passing true for hasCriteriaSort
                            // makes the result callback replace the list instead of appending.
                            currentPage = 1;

                            getListAdsHelper.getListAds(currentPage, locValue, idsLocs, true, alertId, sortBy, polyLoc, filterType, urlOrigin, myLocation);

                            return true;
                        }
                    })
                    .positiveText(activity.getResources().getString(R.string.txt_button_accept))
                    .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
                    .positiveColorRes(R.color.font_color_primary_dark)
                    .negativeColorRes(R.color.font_color_primary_dark)
                    .titleColorRes(R.color.font_color_dialog_title)
                    .show();

        }
    }

    /**
     * Each helper is built on the activity and reports back to this fragment; this runs from both
     * onCreate and onResume.
     */
    private void initListeners() {
        loginAppHelper = new LoginAppHelper(activity);
        loginAppHelper.setLoginAppListener(this);

        alertsHelper = new AlertsHelper(activity);
        alertsHelper.setAlertsAppListener(this);

        getRecoverPasswordHelper = new GetPasswordHelper(activity);
        getRecoverPasswordHelper.setGetPasswordListener(this);

        getDetailAdsHelper = new GetDetailAdsHelper(activity);
        getDetailAdsHelper.setDetailAdsListener(this);

        getListAdsHelper = new GetListAdsHelper(activity);
        getListAdsHelper.setListAdsListener(this);

        favouritesHelper = new FavouritesHelper(activity);
        favouritesHelper.setFavouritesListener(this);

        getAdContactHelper = new GetAdContactHelper(activity);
        getAdContactHelper.setGetAdContactListener(this);
    }

    private void fillDataAdapter() {
        // Refreshes the activity field, and the attached check skips the rebuild when a late
        // result arrives after the fragment has left.
        activity = getActivity();

        if (isAdded() && activity != null) {
            adapter = null;
            quickReturnAttacher = null;
            mAnimAdapter = null;

            // Detaches the old adapter chain before a new one is built.
            adverts_listView.setAdapter(null);

            if (distanceToMyLocation != null) {
                // Shows the first advert's distance, so the list must not be empty while the
                // distance row is visible.
                distanceToMyLocation.setText(adverts.get(0).getDistanceTocenter());
            }

            // The detail, favourite, login, password and contact requests the adapter starts go
            // through helpers whose listener is this fragment.
            adapter = new ListAdvertsAdapter(activity, adverts, imageLoader, options, options_logo, getDetailAdsHelper, favouritesHelper, loginAppHelper, getRecoverPasswordHelper, getAdContactHelper,
                    relativeDistanceToMyLocation, distanceToMyLocation);

            // The list sees only the outermost adapter: the advert adapter sits inside the banner
            // wrapper, which sits inside the scale-in animation, inside QuickReturnAdapter.
            adapterWrapper = new DoubleClickBannerAdapterWrapper(getActivity());
            adapterWrapper.setAdapter(adapter);
            adapterWrapper.setLimitOfAds(bannersNum);
            adapterWrapper.setNoOfDataBetweenAds(bannersFrequency);

            mAnimAdapter = new ScaleInAnimationAdapter(adapterWrapper);
            mAnimAdapter.setAbsListView(adverts_listView);

            adverts_listView.setAdapter(new QuickReturnAdapter(mAnimAdapter));

            quickReturnAttacher = new AbsListViewQuickReturnAttacher(adverts_listView);

            // The new listener starts from currentPage, so after a sort reset it counts from page
            // 1 and after a rebuild it continues from the last requested page.
            quickReturnAttacher.addOnScrollListener(new InfiniteScrollListener(0, currentPage, bannerPerPage) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Records the requested page, takes the sort value from filter_sort when
                    // present and passes false for hasCriteriaSort, so the result is appended.
                    currentPage = page;

                    if (filter_sort != null) {
                        sortBy = filter_sort.getValue();
                    }

                    getListAdsHelper.getListAds(page, locValue, idsLocs, false, alertId, sortBy, polyLoc, filterType, urlOrigin, myLocation);
                }
            });
        }
    }

    /**
     * A sort choice arrives with hasCriteriaSort true and page 1, which reloads "adverts" and
     * rebuilds the adapter. A scroll to page 3 arrives with false and appends the page from
     * "newAdverts".
     */
    @Override
    public void onGetListAdsListenerChange(boolean hasCriteriaSort, int numPage, String alertId, String sortBy, ArrayList<LatLng> polyLoc, String urlOrigin) {
        if(activity != null && !activity.isFinishing() && isAdded()) {
            if (hasCriteriaSort) {
                if (numPage > 1) {
                    LoadMoreAdverts();
                } else {
                    adverts = gson.fromJson(Utilities.getSettingsSharedPreferences("adverts", activity),
                            new TypeToken<ArrayList<Advert>>() {
                            }.getType());

                    fillDataAdapter();
                }
            } else {
                LoadMoreAdverts();
            }
        }

        // The full-screen spinner is hidden even when the fragment is no longer attached.
        progressBar.setVisibility(View.GONE);
    }

    private void LoadMoreAdverts() {
        // A missing preference or an undecodable value leaves the list unchanged; otherwise the
        // list must already exist and the adapter must be built.
        json_new_adverts = Utilities.getSettingsSharedPreferences("newAdverts", activity);
        if (json_new_adverts != null) {
            newAdverts = gson.fromJson(json_new_adverts, new TypeToken<ArrayList<Advert>>() {
            }.getType());

            if (newAdverts != null) {
                adverts.addAll(newAdverts);

                // The adapter receives the grown list before it is told that its data changed.
                adapter.setAdverts(adverts);

                int selection = adverts_listView.getSelectedItemPosition();

                adverts_listView.setSelection(selection);

                adapter.notifyDataSetChanged();

                // Writes the merged list back to "adverts", so a view rebuilt in onCreateView
                // shows every page loaded so far.
                Utilities.putSettingsSharedPreferences("adverts", gson.toJson(adverts), activity);
            }
        }
    }

    @Override
    public void onGetListAdsListenerError(String title, int numPage, String msg) {
        // Both spinners are hidden before the attached check, so they stop even if the fragment
        // has gone.
        progressBarFooter.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);

        if(activity != null && !activity.isFinishing() && isAdded()) {
            if (msg != null) {
                // The "no more results" message gets no dialog; the page counter steps back
                // instead, so a failed page 5 leaves currentPage at 4.
                if (!msg.equals(activity.getResources().getString(R.string.info_no_more_results))) {
                    DialogUtilities.showDialog(activity, title, msg);
                } else {
                    currentPage = numPage-1;
                }
            } else {
                DialogUtilities.showDialog(activity, title, msg);
            }
        }
    }

    @Override
    public void onLoginAppListenerChange() {
        progressBar.setVisibility(View.GONE);

        if(activity != null && !activity.isFinishing() && isAdded()) {
            String json_login = Utilities.getSettingsSharedPreferences("login", activity);

            // The login is decoded fresh from preferences and read below without a null check, so
            // it must be stored by the time this callback runs.
            login = gson.fromJson(json_login, Login.class);

            List<MaterialSection> list = ((MaterialNavigationDrawer) activity).getSectionList();

            // Sections are matched by their localised titles: logout, change-password and
            // unsubscribe become visible, and the favourites and alerts sections get the counts
            // from the login.
            for (MaterialSection ms : list) {
                if (ms.getTitle().equals(activity.getResources().getString(R.string.logout)) ||
                        ms.getTitle().equals(activity.getResources().getString(R.string.change_password)) ||
                        ms.getTitle().equals(activity.getResources().getString(R.string.unsubscribe))) {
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
                    .title(activity.getResources().getString(R.string.txt_login_welcome) + " " + login.getName())
                    .content(activity.getResources().getString(R.string.txt_login_as) + " " + login.getEmail())
                    .contentColorRes(R.color.font_color_text)
                    .positiveText(activity.getResources().getString(R.string.txt_button_accept))
                    .positiveColorRes(R.color.font_color_primary_dark)
                    .titleColorRes(R.color.font_color_dialog_title)
                    .backgroundColorRes(R.color.font_color_white)
                    .build().show();
        }
    }

    @Override
    public void onLoginAppListenerError(String title, String msg) {
        progressBar.setVisibility(View.GONE);

        if(activity != null && !activity.isFinishing() && isAdded()) {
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
                            // Both the accept button and cancelling reopen the sign-in dialog, so
                            // the user goes back to the form after a failed login.
                            DialogUtilities.showDialogSignIn(view, progressBar, activity, loginAppHelper, getRecoverPasswordHelper);
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            DialogUtilities.showDialogSignIn(view, progressBar, activity, loginAppHelper, getRecoverPasswordHelper);
                        }
                    })
                    .build().show();
        }
    }

    @Override
    public void onAlertsListenerChange(String msg, String numItems, String operation) {
        progressBar.setVisibility(View.GONE);

        if(activity != null && !activity.isFinishing() && isAdded()) {
            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
            login = gson.fromJson(json_login, Login.class);

            if (login != null) {
                // numItems must be whole-number text; it updates the stored login's alerts count
                // and the alerts badge so the two agree.
                login.setAlertsNumber(Integer.parseInt(numItems));

                json_login = gson.toJson(login);

                Utilities.putSettingsSharedPreferences("login", json_login, activity);

                List<MaterialSection> list = ((MaterialNavigationDrawer) activity).getSectionList();

                for (MaterialSection ms : list) {
                    if (ms.getTitle().equals(activity.getResources().getString(R.string.section_alerts))) {
                        ms.setNotifications(Integer.valueOf(numItems));
                    }
                }
            }

            // The info message is shown even when nobody is logged in.
            DialogUtilities.showDialog(activity, activity.getResources().getString(R.string.title_info), msg);
        }
    }

    @Override
    public void onAlertsListenerError(String title, String msg) {
        progressBar.setVisibility(View.GONE);

        if(activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    @Override
    public void onGetPasswordListenerChange(String msg) {
        progressBar.setVisibility(View.GONE);

        if(activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, activity.getResources().getString(R.string.title_info), msg);
        }
    }

    @Override
    public void onGetPasswordListenerError(String title, String msg) {
        progressBar.setVisibility(View.GONE);

        if(activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    @Override
    public void onGetDetailAdsListenerChange() {

        // Opens the detail screen for the advert stored under "advertSelected", with its property
        // type as the title.
        if(activity != null && isAdded()) {
            String json_advert = Utilities.getSettingsSharedPreferences("advertSelected", activity);

            Advert advertSelected = gson.fromJson(json_advert, Advert.class);

            ((MaterialNavigationDrawer) activity).setFragmentChild(DetailAdvertFragment.newInstance(advertSelected), advertSelected.getPropertyType());
        }
    }

    @Override
    public void onGetDetailAdsListenerError(String title, String msg) {
        if(activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    @Override
    public void onFavouritesListenerChange(String msg, String numItems, String operation) {
        if(activity != null && !activity.isFinishing() && isAdded()) {
            // The login is loaded from preferences only if the field is empty, and it must be
            // non-null after that.
            if (login == null) {
                String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                login = gson.fromJson(json_login, Login.class);
            }

            // The new favourites count is written to the stored login and to the favourites badge.
            login.setFavAdNumber(Integer.parseInt(numItems));

            String json_login = gson.toJson(login);

            Utilities.putSettingsSharedPreferences("login", json_login, activity);

            List<MaterialSection> list = ((MaterialNavigationDrawer) activity).getSectionList();

            for (MaterialSection ms : list) {
                if (ms.getTitle().equals(activity.getResources().getString(R.string.section_favorites))) {
                    ms.setNotifications(Integer.parseInt(numItems));
                }
            }

            // The local favourites map is refreshed only when the preference holds a value.
            String json_my_favourites = Utilities.getSettingsSharedPreferences("myFavourites", activity);

            if (json_my_favourites != null) {
                myFavourites = gson.fromJson(json_my_favourites,
                        new TypeToken<HashMap<String, Advert>>() {
                        }.getType());
            }
        }
    }

    @Override
    public void onFavouritesListenerError(String title, String msg) {
        if(activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    @Override
    public void onGetAdContactListener(String msg) {
        if(activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, activity.getResources().getString(R.string.title_info), msg);
        }
    }

    @Override
    public void onGetAdContactListenerError(String title, String msg) {
        if(activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    @Override
    public void onGetAdPhoneListener(final Advert ad, final String phone, String contact) {
        if(activity != null && !activity.isFinishing() && isAdded()) {
            // Numbers are separated by "/", so "600111222/600333444" gives two entries and the
            // call button opens a selection dialog instead of dialling.
            final String[] phones = phone.split("/");

            final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .title(ad.getTitle())
                    .customView(R.layout.phone, true)
                    .contentColorRes(R.color.font_color_text)
                    .positiveText(activity.getResources().getString(R.string.txt_button_call_phone_number))
                    .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
                    .positiveColorRes(R.color.font_color_primary_dark)
                    .titleColorRes(R.color.font_color_dialog_title)
                    .backgroundColorRes(R.color.font_color_white)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (phones.length > 1) {
                                DialogUtilities.showDialogSelectPhones(activity, phones, typeDevice);
                            } else {
                                AnalyticsUtilities.sendEventToAnalytics(activity, "detail", typeDevice, "phone_call");

                                // ACTION_DIAL opens the dialler with the number filled in, without
                                // placing the call. The resolve check avoids starting an intent
                                // that no installed app handles, which would throw
                                // ActivityNotFoundException.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                                ResolveInfo ri = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                if (ri != null) {
                                    startActivity(intent);
                                }
                            }
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            // The custom layout is filled in after show() through the dialog's own view; this
            // local view hides the fragment's view field.
            dialog.show();

            View view = dialog.getCustomView();

            TextView tv_phone = (TextView)view.findViewById(R.id.tv_phone);
            TextView tv_contact = (TextView)view.findViewById(R.id.contact_value);
            ImageView logoAgency = (ImageView)view.findViewById(R.id.logo);

            // The agency logo is loaded with Glide as a transformed bitmap and hidden when the
            // advert has no logo URL.
            if (ad.getUrlLogoAgency() != null && !ad.getUrlLogoAgency().isEmpty()) {
                Glide.with(activity).load(ad.getUrlLogoAgency()).asBitmap().transform(new TransformImage(activity)).into(logoAgency);
            } else {
                logoAgency.setVisibility(View.GONE);
            }

            tv_phone.setText(phone);
            tv_contact.setText(contact);
        }
    }
}
