/*
 * Shows one property advert in full and lets the user act on it. The advert arrives as JSON in the
 * fragment arguments. onAttach caches the host activity; onCreate decodes the advert and reads the
 * characteristic catalogue, favourites and signed-in user from shared preferences; onCreateView
 * fills every section of the layout; onActivityCreated adds the map, the floating action menu and
 * a landscape listener that opens the photo viewer. Network work goes through helper objects that
 * report back to this fragment's listener methods, which show dialogs and update the navigation
 * drawer. Favourite state is kept in step in three places: the myFavourites map, the action-bar
 * item's title and icon, and the floating favourite button's icon.
 */
package com.valnobex.app.views.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.valnobex.app.R;
import com.valnobex.app.handlers.WeakHandler;
import com.valnobex.app.helpers.FavouritesHelper;
import com.valnobex.app.helpers.GetAdContactHelper;
import com.valnobex.app.helpers.GetDetailAdsHelper;
import com.valnobex.app.helpers.GetPasswordHelper;
import com.valnobex.app.helpers.LoginAppHelper;
import com.valnobex.app.helpers.ReportErrorHelper;
import com.valnobex.app.listeners.AnimateFirstDisplayListener;
import com.valnobex.app.listeners.FavouritesListener;
import com.valnobex.app.listeners.GetAdContactListener;
import com.valnobex.app.listeners.GetDetailAdsListener;
import com.valnobex.app.listeners.GetPasswordListener;
import com.valnobex.app.listeners.LoginAppListener;
import com.valnobex.app.listeners.ReportErrorListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.models.Login;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.TransformImage;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.activities.PhotoViewPagerActivity;
import com.valnobex.app.views.adapters.ListAgentsAdvertsAdapter;
import com.valnobex.app.views.adapters.ListPropertyTypesAdapter;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for slider taps, map readiness and six helper callback
 * interfaces. Each helper built in initListeners reports back to the matching on...Listener method
 * near the end of the class. Those callbacks do their UI work only after checking that the
 * activity exists, is not finishing and that the fragment is still added.
 */
public class DetailAdvertFragment extends Fragment implements BaseSliderView.OnSliderClickListener, OnMapReadyCallback, LoginAppListener, GetPasswordListener, GetAdContactListener, FavouritesListener, GetDetailAdsListener, ReportErrorListener {
    private ExpandableTextView description;
    /**
     * Text views filled by completeDataAd. When a source value is missing, the view or its
     * enclosing layout is set to GONE instead of being left blank.
     */
    private TextView title, subtitle, address, web, referenceNumber, areaBuilt, addressAgency, title_location,
    title_reference_number, title_web, title_address, agency, price, rooms, baths, reportError, howToDetectFraud,
    price2;
    private ImageView logo, ic_rooms, ic_area, ic_baths, ic_left, ic_right;
    /**
     * Feature sections use a left and a right column that alternate by index. Icon features use
     * three columns (left, center, right) taken in turn.
     */
    private LinearLayout linear_item_outdoor_left, linear_item_outdoor_right, linear_item_indoor_left, linear_item_indoor_right,
    linear_item_surroundings_left, linear_item_surroundings_right, linear_item_icons_left, linear_item_icons_right, linear_item_icons_center;
    /**
     * Favourite sub-button of the floating menu. Its child at index 0 is the icon, which the
     * favourite flows remove and replace to show the current state.
     */
    private SubActionButton favorite;
    private ListView list_agents, list_propertyTypes;
    /**
     * Helpers are created in initListeners with this fragment as their listener. Several are also
     * handed to adapters and dialogs, so results of requests started there still arrive in this
     * fragment's callbacks.
     */
    private GetAdContactHelper getAdContactHelper;
    private GetDetailAdsHelper getDetailAdsHelper;
    private LoginAppHelper loginAppHelper;
    private FavouritesHelper favouritesHelper;
    private GetPasswordHelper getRecoverPasswordHelper;
    private ReportErrorHelper reportErrorHelper;
    private ListPropertyTypesAdapter adapter_properties;
	/**
	 * Host activity cached in onAttach. onCreate and every later step use it, and onAttach runs
	 * before them in the fragment lifecycle.
	 */
	private Activity activity;
	/**
	 * Child map fragment. It stays null when Play services are unavailable or the advert has no
	 * coordinates, so each lifecycle call forwarded to it checks for null first.
	 */
	private SupportMapFragment mapFragment;
    /**
     * Advert decoded from the arguments in onCreate; nearly every method reads it afterwards.
     */
    private Advert ad;
    /**
     * Root view inflated in onCreateView; onDetach uses it again to release drawables.
     */
    private View view;
    private Gson gson;
    /**
     * Image options passed to the contact dialog: memory cache only, no disk cache. RGB_565 uses 2
     * bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory.
     */
    private DisplayImageOptions options_logo;
    private RelativeLayout relative_scrollView, relative_slider, relative_item_map, relative_address_layout, relative_price2_layout,
    relative_price_layout, relative_item_properties_layout, relative_item_agents_layout, relative_item_surroundings, relative_item_outdoor_features,
    relative_item_indoor_features, relative_item_icon_features, relative_item_data, relative_agency_data, relative_item_help_us_to_improve;
    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener;
    /**
     * typeDevice is "tablet" or "smartphone" and goes with every analytics event. screen holds the
     * last analytics screen name built from property type, location and advert id.
     */
    private String typeDevice = "", screen;
    /**
     * Signed-in user decoded from shared preferences; null while nobody is signed in. The
     * favourite sub-button, the login callback and the favourites callback rebuild it.
     */
    private Login login;
    /**
     * Characteristic definitions keyed by characteristic id. Each value is a JSON string with
     * name, group, defaultValues and iconUrl, and findCharacteristic resolves the advert's
     * characteristics through it.
     */
    private HashMap<String, String> adCharacteristics = new HashMap<>();
    private SliderLayout mDemoSlider;
    /**
     * Slide index to image URL. The TreeMap iterates keys in ascending order, so slides are added
     * in index order. That lets the orientation listener map the slider's current position back to
     * a URL.
     */
    private Map<Integer, String> url_maps = new TreeMap<Integer, String>();
    /**
     * Favourite menu item as last looked up by setRefreshActionButtonState.
     */
    private MenuItem refreshItem = null;
    private ListAgentsAdvertsAdapter adapter_agents;
    /**
     * Kept from onCreateOptionsMenu so the favourite item can be changed later; null until the
     * menu has been created.
     */
    private Menu optionsMenu;
    /**
     * The user's favourites keyed by advert id, as last read from shared preferences.
     * isAdvertFavourite checks membership here, so it must be reread after each add or delete.
     */
    private HashMap<String, Advert> myFavourites = new HashMap<>();
    /**
     * URL, title and description captured in onCreate for the app-indexing action that getAction
     * builds.
     */
    private Uri mUrl;
    private String mTitle, mDescription;
	/**
	 * App-indexing client, connected in onStart and disconnected in onStop.
	 */
	private GoogleApiClient mClient;
	/**
	 * Carries the delayed click on the floating button posted in onActivityCreated; onDestroy
	 * clears it.
	 */
	private final WeakHandler mHandler = new WeakHandler();
	/**
	 * Banner views. They stay null unless the advert is not paid and a non-empty ad unit id is
	 * stored, so every lifecycle use checks for null.
	 */
	private PublisherAdView mPublishAdViewHeader, mPublishAdViewFooter;
    /**
     * Created in onActivityCreated, enabled in onResume, disabled in onPause and onDestroy.
     */
    private OrientationEventListener myOrientationEventListener;
    /**
     * Set once the photo viewer has been launched from a landscape turn, so further sensor
     * readings do not launch it again; onResume clears it.
     */
    private boolean orientated = false;
    /**
     * Screen density in dpi. For example, a density of 2.0 times 160 gives 320. The icon load
     * callbacks double icon size only above 320.
     */
    private int densityDpi;
    /**
     * Characteristic labels sorted by group in findCharacteristic. icons_features instead holds
     * "iconUrl%%%name" strings.
     */
    private ArrayList<String> surroundings = new ArrayList<>(), indoor_features = new ArrayList<>(), outdoor_features = new ArrayList<>(),
    icons_features = new ArrayList<>();

    // Action ShowCase
    private FloatingActionButton rightLowerButton;
    /**
     * One builder makes all three sub-buttons, so each build takes the layout params and
     * background currently set on it.
     */
    private SubActionButton.Builder rLSubBuilder;
    /**
     * Params for each sub-button's icon: it fills the button minus the content margin on all four
     * sides. The favourite icon swaps reuse them so the new icon sits the same way.
     */
    private FrameLayout.LayoutParams greenContentParams;
    /**
     * Built in loadCircularActionButtonMenu. It is closed on pause, on a landscape turn and
     * whenever the showcase hides.
     */
    private FloatingActionMenu rightLowerMenu;
    /**
     * Showcase explaining the floating menu. It is built only on the first visit, so it can be
     * null.
     */
    private ShowcaseView sv;
    private Target viewTarget;
    /**
     * Frame inside the detail layout that receives the floating button.
     */
    private FrameLayout newContainer;
    /**
     * Request code that onRequestPermissionsResult matches to resume a pending share.
     */
    private final int REQUEST_READ_EXTERNAL_STORAGE = 456;

    public static DetailAdvertFragment newInstance(Advert advert) {
    	// The only construction path shown. It stores the advert as JSON in the arguments, which
    	// survive fragment recreation, so the advert comes back with the fragment.
    	DetailAdvertFragment myFragment = new DetailAdvertFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        // Key "advertDetail" must match the one onCreate reads.
        args.putString("advertDetail", gson.toJson(advert));
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client is built with the cached activity, already set because onAttach runs before
		// onCreate.
		mClient = new GoogleApiClient.Builder(activity)
        .addApi(AppIndex.API)
        .build();
        gson = new Gson();
        // Decoded first because the following lines read the advert's URL, subtitle and
        // description.
        ad = gson.fromJson(getArguments().getString("advertDetail"), Advert.class);
        mUrl = Uri.parse(ad.getUrlValnobex());
        mTitle = ad.getSubtitle();
        mDescription = ad.getDescription();
        // Characteristic catalogue from shared preferences. findCharacteristic uses it later,
        // during onCreateView.
        adCharacteristics = gson.fromJson(Utilities.getSettingsSharedPreferences("adCharacteristics", activity), new TypeToken<HashMap<String, String>>() {}.getType());
        String json_my_favourites =  Utilities.getSettingsSharedPreferences("myFavourites", activity);
        // Without a stored list, myFavourites stays the empty map from its initializer, so
        // isAdvertFavourite returns false for every advert.
        if (json_my_favourites != null) {
            myFavourites = gson.fromJson(Utilities.getSettingsSharedPreferences("myFavourites", activity), new TypeToken<HashMap<String, Advert>>() {}.getType());
        }
        // ImageLoader is a process-wide singleton. It is initialised with the default
        // configuration only the first time; later fragments reuse that setup.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }

        animateFirstListener = new AnimateFirstDisplayListener();

        options_logo = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(false)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();

        // With no stored login the field stays null, which the favourite paths treat as signed out
        // by checking preferences again.
        if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
            String json_login =  Utilities.getSettingsSharedPreferences("login", activity);
            login = gson.fromJson(json_login, Login.class);    
        }
        // Helpers must exist before onCreateView, because completeDataAd hands getDetailAdsHelper
        // and getAdContactHelper to the list adapters.
        initListeners();
        if (Utilities.isTablet(activity)) {
            typeDevice = "tablet";
        } else {
            typeDevice = "smartphone";
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState); 	
        // Without this call onCreateOptionsMenu is never invoked, optionsMenu stays null and the
        // favourite menu item is never updated.
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.advert_detail, container, false);
    	// All lookups must finish before completeDataAd, which writes into every one of these
    	// views.
    	title_reference_number = (TextView) view.findViewById(R.id.title_reference_number);
    	title_address = (TextView) view.findViewById(R.id.title_address);
    	title_web = (TextView) view.findViewById(R.id.title_web);
    	title = (TextView) view.findViewById(R.id.title);      
        subtitle = (TextView) view.findViewById(R.id.subtitle);
        price = (TextView) view.findViewById(R.id.price);
        price2 = (TextView) view.findViewById(R.id.price2);
        rooms = (TextView) view.findViewById(R.id.num_rooms);
        baths = (TextView) view.findViewById(R.id.num_baths);
        areaBuilt = (TextView) view.findViewById(R.id.area_built);
        ic_rooms = (ImageView) view.findViewById(R.id.rooms_image);
        ic_baths = (ImageView) view.findViewById(R.id.baths_image);
        ic_area = (ImageView) view.findViewById(R.id.area_image);
        address = (TextView) view.findViewById(R.id.address);
        description = (ExpandableTextView) view.findViewById(R.id.description);
        addressAgency = (TextView) view.findViewById(R.id.address_agency);
        agency = (TextView) view.findViewById(R.id.agency);
        web = (TextView) view.findViewById(R.id.web);
        referenceNumber = (TextView) view.findViewById(R.id.reference_number);
        newContainer = (FrameLayout) view.findViewById(R.id.frame_id);
        list_propertyTypes = (ListView) view.findViewById(R.id.listView_propertyTypes);
        list_agents = (ListView) view.findViewById(R.id.listView_agents);
        relative_item_properties_layout = (RelativeLayout) view.findViewById(R.id.relative_item_properties);
        relative_item_agents_layout = (RelativeLayout) view.findViewById(R.id.relative_item_agents);
        relative_address_layout = (RelativeLayout) view.findViewById(R.id.relative_address_layout);
        relative_price_layout = (RelativeLayout) view.findViewById(R.id.relative_price_layout);
        relative_price2_layout = (RelativeLayout) view.findViewById(R.id.relative_price2_layout);
        linear_item_outdoor_left = (LinearLayout) view.findViewById(R.id.linear_item_outdoor_left);
        linear_item_outdoor_right = (LinearLayout) view.findViewById(R.id.linear_item_outdoor_right);
        linear_item_indoor_left = (LinearLayout) view.findViewById(R.id.linear_item_indoor_left);
        linear_item_indoor_right = (LinearLayout) view.findViewById(R.id.linear_item_indoor_right);
        linear_item_surroundings_left = (LinearLayout) view.findViewById(R.id.linear_item_surroundings_left);
        linear_item_surroundings_right = (LinearLayout) view.findViewById(R.id.linear_item_surroundings_right);
        linear_item_icons_left = (LinearLayout) view.findViewById(R.id.linear_item_icons_left);
        linear_item_icons_right = (LinearLayout) view.findViewById(R.id.linear_item_icons_right);
        linear_item_icons_center = (LinearLayout) view.findViewById(R.id.linear_item_icons_center);
        relative_agency_data = (RelativeLayout) view.findViewById(R.id.relative_agency_data);
        relative_item_map = (RelativeLayout) view.findViewById(R.id.relative_item_map);
        relative_item_outdoor_features = (RelativeLayout) view.findViewById(R.id.relative_item_outdoor_features);
        relative_item_indoor_features = (RelativeLayout) view.findViewById(R.id.relative_item_indoor_features);
        relative_item_surroundings = (RelativeLayout) view.findViewById(R.id.relative_item_surroundings);
        relative_slider = (RelativeLayout) view.findViewById(R.id.relative_slider);
        relative_item_icon_features = (RelativeLayout) view.findViewById(R.id.relative_item_icon_features);
        mDemoSlider = (SliderLayout) view.findViewById(R.id.slider);
        logo = (ImageView) view.findViewById(R.id.logo_agency);
        ic_left = (ImageView) view.findViewById(R.id.ic_left);
        ic_right = (ImageView) view.findViewById(R.id.ic_right);
        reportError = (TextView) view.findViewById(R.id.report_error);
        howToDetectFraud = (TextView) view.findViewById(R.id.detect_fraud);
        relative_item_data = (RelativeLayout) view.findViewById(R.id.relative_item_data);
        relative_scrollView = (RelativeLayout) view.findViewById(R.id.relative_scrollView);
        relative_item_help_us_to_improve = (RelativeLayout) view.findViewById(R.id.relative_item_help_us_to_improve);
        title_location = (TextView) view.findViewById(R.id.title_map);

        // Fills the views, builds slider and lists, wires click handlers and may add banners.
        completeDataAd();
        // send info analytics
        AnalyticsUtilities.sendEventToAnalytics(activity, "detail", typeDevice, "access");
        // Screen name format, e.g. property type "Flat", location "Madrid" and id "42" give
        // "Flat_Madrid_42_detail".
        screen = ad.getPropertyType() + "_" + ad.getLocation() + "_" + ad.getIdAdvert() + "_detail";
        AnalyticsUtilities.sendScreenToAnalytics(activity, screen, typeDevice);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // Stored for the icon load callbacks in showIconFeatures, which compare it against
        // DENSITY_XHIGH.
        densityDpi = (int)(displaymetrics.density * DisplayMetrics.DENSITY_DEFAULT);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the inflated map container and the child fragment manager, so it runs once the
        // view exists.
        initMap(savedInstanceState);
        // Builds the floating menu and showcase. It must come before the next line, which captures
        // rightLowerButton.
        loadCircularActionButtonMenu();
        // Clicks the floating button 1 ms later, after this pass, so the menu opens once the
        // button is in place. The weak reference inside DoneRunnable lets the button be collected
        // if the fragment goes away first.
        mHandler.postDelayed(new DoneRunnable(rightLowerButton), 1);
        // Receives device rotation angles at the UI sensor rate, but only while enabled between
        // onResume and onPause.
        myOrientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Only the first landscape reading after a resume acts, because orientated is set
                // once the viewer starts.
                if(isLandscape(orientation) && !orientated){
                    if (rightLowerMenu != null) {
                        rightLowerMenu.close(true);
                    }
                    // With no images there is nothing to show. orientated then stays false, so
                    // later readings check again.
                    if (ad != null && ad.getImagesList() != null && ad.getImagesList().size() > 0) {
                        Intent intent = new Intent(activity, PhotoViewPagerActivity.class);
                        intent.putExtra("ad", gson.toJson(ad));
                        // The current slider position is a key of url_maps because slides were
                        // added in key order starting at 0, so this gives the URL of the visible
                        // photo.
                        intent.putExtra("urlSliderSelected", url_maps.get(mDemoSlider.getCurrentPosition()));
                        startActivity(intent);
                        orientated = true;
                    }
                }
            }
        };
    }

    // whether the orientation angle corresponds to landscape
	private boolean isLandscape(int orientation) {
	    // Angles from 255 through 295 inclusive count as landscape. For example, 270 returns true,
	    // while 90 and 300 return false.
	    return orientation >= 255 && orientation <= 295;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The copy starts with outState's entries and the map fragment adds its own state. The
        // whole bundle is stored under "mapViewSaveState", the key initMap reads on recreation.
        Bundle mapViewSaveState = new Bundle(outState);
        if (mapFragment != null) {
            mapFragment.onSaveInstanceState(mapViewSaveState);
        }
        outState.putBundle("mapViewSaveState", mapViewSaveState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // My-location button and map toolbar are turned off; zoom controls are turned on.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        // Coordinates are a list of strings: index 0 is latitude, index 1 longitude, each parsed
        // with Double.valueOf, so non-numeric text throws NumberFormatException. initMap registers
        // this callback only when the list is non-null.
        LatLng latLng = new LatLng(Double.valueOf(ad.getCoordenate().get(0)), Double.valueOf(ad.getCoordenate().get(1)));
        map.addMarker(new MarkerOptions()
            .position(latLng)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
        // Zoom level 16 centred on the pin; moveCamera jumps there without animation.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16.0f);
        map.moveCamera(cameraUpdate);
    }

    private void initMap(Bundle savedInstanceState) {
        if (Utilities.checkGooglePlayServices(activity) && ad.getCoordenate() != null) {
            // A failure here is only printed, and map setup goes on.
            try {
                MapsInitializer.initialize(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Saved map state stored by onSaveInstanceState, or null on first creation.
            Bundle bundle = savedInstanceState != null ? savedInstanceState.getBundle("mapViewSaveState") : null;
            FragmentManager fm = getChildFragmentManager();
            // After recreation the child fragment manager has already restored the map fragment
            // under R.id.map. Reusing it avoids adding a second map.
            mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.map, mapFragment).commit();
            }
            // Saved state is forwarded by hand so the map fragment can restore camera and view
            // state from it.
            mapFragment.onCreate(bundle);
            // onMapReady in this class receives the map once it is available.
            mapFragment.getMapAsync(this);
        } else {
            // No Play services or no coordinates: the whole map section is hidden.
            relative_item_map.setVisibility(View.GONE);
        }
    }

	public Action getAction() {
        // Built from values captured in onCreate, so the start call in onStart and the end call in
        // onStop describe the same page.
        Thing object = new Thing.Builder()
        .setName(mTitle)
        .setDescription(mDescription)
        .setUrl(mUrl)
        .build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    @Override
    public void onResume() {
		// The map is resumed before super, mirroring onPause where it is paused after super.
		if (mapFragment != null) {
            mapFragment.onResume();
        }
        super.onResume();
        if (myOrientationEventListener != null) {
            myOrientationEventListener.enable();
        }
        // Cleared so the next landscape turn can open the photo viewer again.
        orientated = false;
        if (mPublishAdViewHeader != null) {
            mPublishAdViewHeader.resume();
        }
        if (mPublishAdViewFooter != null) {
            mPublishAdViewFooter.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myOrientationEventListener != null) {
            // Disabled and dropped so no more sensor readings reach a destroyed fragment.
            myOrientationEventListener.disable();
            myOrientationEventListener = null;
        }
        mHandler.removeCallbacks(null);
        if (mPublishAdViewHeader != null) {
            // Banners are destroyed here so they release their resources with the fragment.
            mPublishAdViewHeader.destroy();
        }
        if (mPublishAdViewFooter != null) {
            mPublishAdViewFooter.destroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stopped in onStop.
        mDemoSlider.startAutoCycle();
        // The client is connected before the start call that uses it.
        mClient.connect();
        AppIndex.AppIndexApi.start(mClient, getAction());
        
    }

    @Override
    public void onStop() {
        super.onStop();
        mDemoSlider.stopAutoCycle();
        // The end call comes before disconnecting, mirroring the order in onStart.
        AppIndex.AppIndexApi.end(mClient, getAction());
        mClient.disconnect();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity already returns the host at this point. It is cached because handlers and
        // callbacks throughout the class read it.
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases drawables under frame_id of the view inflated in onCreateView.
        Utilities.unbindDrawables(view.findViewById(R.id.frame_id));
    }

    @Override
    public void onPause() {
    	super.onPause();
    	// Forwarded pause for the map, then the menu and showcase are closed and sensor and banner
    	// work stops until onResume.
    	if (mapFragment != null) {
            mapFragment.onPause();
        }
        if (rightLowerMenu != null) {
            rightLowerMenu.close(true);
        }
        if (sv != null) {
            sv.hide();
        }
        if (myOrientationEventListener != null) {
            myOrientationEventListener.disable();
        }
        if (mPublishAdViewHeader != null) {
            mPublishAdViewHeader.pause();
        }
        if (mPublishAdViewFooter != null) {
            mPublishAdViewFooter.pause();
        }
    }

    @Override
    public void onLowMemory() {
        // Forwarded so the map can release memory.
        if (mapFragment != null) {
            mapFragment.onLowMemory();
        }
        super.onLowMemory();
    }

    /**
     * Slides register this fragment as their click listener, but taps on a slide have no effect;
     * photos open through a landscape turn.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so setRefreshActionButtonState and onFavouritesListenerChange can reach the
        // favourite item later.
        optionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_detail_advert, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The favourite item's title matters: onOptionsItemSelected chooses between add and delete
        // by comparing it, so an advert already in favourites gets the unfavourite title here.
        if (isAdvertFavourite()) {
            MenuItem item_favourite =  menu.findItem(R.id.action_favorite);
            item_favourite.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_favorite));
            item_favourite.setTitle(activity.getResources().getString(R.string.action_unfavorite));
        }
    }

    private boolean isAdvertFavourite() {
        // A key present with a null value also counts as not favourite, since only the looked-up
        // value is checked.
        return myFavourites.get(ad.getIdAdvert()) != null;
    }

    /**
     * Fills every section of the detail layout from the advert, hiding sections whose data is
     * missing. It then wires click handlers and loads banners for adverts that are not paid.
     */
    private void completeDataAd() {
        // The property types list is shown only for developments.
        if (ad.isDevelopment()) {
            ViewGroup.LayoutParams params_property = list_propertyTypes.getLayoutParams();
            if (ad.getPropertyTypes() != null && ad.getPropertyTypes().size() != 0) {                
                // List height is set from the row count so all rows fit. One, two and three rows
                // each have their own dp resource, converted to pixels.
                if (ad.getPropertyTypes().size() == 1) {
                    params_property.height = Utilities.dpToPx(activity, activity.getResources().getInteger(R.integer.height_one_row_property)); 
                    list_propertyTypes.setLayoutParams(params_property);                        
                    adapter_properties = new ListPropertyTypesAdapter(activity, ad.getPropertyTypes(), getDetailAdsHelper);
                    list_propertyTypes.setAdapter(adapter_properties);
                } else if (ad.getPropertyTypes().size() == 2) {
                    params_property.height = Utilities.dpToPx(activity, activity.getResources().getInteger(R.integer.height_two_row_property));
                    list_propertyTypes.setLayoutParams(params_property);                               
                    adapter_properties = new ListPropertyTypesAdapter(activity, ad.getPropertyTypes(), getDetailAdsHelper);
                    list_propertyTypes.setAdapter(adapter_properties);
                } else if (ad.getPropertyTypes().size() == 3) {
                    params_property.height = Utilities.dpToPx(activity, activity.getResources().getInteger(R.integer.height_three_row_property));
                    list_propertyTypes.setLayoutParams(params_property);                               
                    adapter_properties = new ListPropertyTypesAdapter(activity, ad.getPropertyTypes(), getDetailAdsHelper);
                    list_propertyTypes.setAdapter(adapter_properties);
                } else {
                    params_property.height = Utilities.dpToPx(activity, activity.getResources().getInteger(R.integer.height_more_property));
                    list_propertyTypes.setLayoutParams(params_property); 
                    View view_footer = activity.getLayoutInflater().inflate(R.layout.advert_detail_item_property_footer, null);
                    TextView footer = (TextView) view_footer.findViewById(R.id.footer);
                    // The footer is added before setAdapter, which ListView requires on older
                    // platform versions.
                    list_propertyTypes.addFooterView(footer);
                    footer.setOnClickListener(new OnClickListener() {
                        // Opens ListPropertiesFragment with the whole advert, so the full list
                        // there has every property type.
                        @Override
                        public void onClick(View v) {
                            ((MaterialNavigationDrawer)activity).
                            setFragmentChild(ListPropertiesFragment.newInstance(ad), 
                                activity.getResources().getString(R.string.title_properties));
                        }
                    });
                    
                    // A copy of the first three, so the adapter gets its own list.
                    ArrayList<Advert> propertyTypes = new ArrayList<>(ad.getPropertyTypes().subList(0, 3));
                    adapter_properties = new ListPropertyTypesAdapter(activity, propertyTypes, getDetailAdsHelper);
                    list_propertyTypes.setAdapter(adapter_properties);
                }
            } else {
                relative_item_properties_layout.setVisibility(View.GONE);
            }
            
        } else {
            relative_item_properties_layout.setVisibility(View.GONE);
        }

        // Characteristic sections are filled before the text fields.
        fillCharacteristicsByGroup();

        // complete characteristics values
        if (ad.getTitle() != null) {
            title.setText(ad.getTitle());
        } else {
            title.setVisibility(View.GONE);
        }

        if (ad.getSubtitle() != null) {
            subtitle.setText(ad.getSubtitle());
        } else {
            subtitle.setVisibility(View.GONE);
        }

        // Rooms show only when the number is above zero: "0" hides them, "2" shows them.
        // Float.valueOf also accepts "1.5", while non-numeric text throws.
        if (ad.getRooms() != null && !ad.getRooms().isEmpty()) {
            if(Float.valueOf(ad.getRooms()) > 0) {
                rooms.setVisibility(View.VISIBLE);
                ic_rooms.setVisibility(View.VISIBLE);
                rooms.setText(ad.getRooms());
            } else {
                rooms.setVisibility(View.GONE);
                ic_rooms.setVisibility(View.GONE);
            } 
        } else {
            rooms.setVisibility(View.GONE);
            ic_rooms.setVisibility(View.GONE);
        }

        // Same rule as rooms, applied to bathrooms.
        if (ad.getBaths() != null && !ad.getBaths().isEmpty()) {
            if(Float.valueOf(ad.getBaths()) > 0) {    
                baths.setVisibility(View.VISIBLE);
                ic_baths.setVisibility(View.VISIBLE);
                baths.setText(ad.getBaths());
            } else {
                baths.setVisibility(View.GONE);
                ic_baths.setVisibility(View.GONE);
            }
        } else {
            baths.setVisibility(View.GONE);
            ic_baths.setVisibility(View.GONE);
        }

        // Area is shown whenever its text is non-empty; unlike rooms and baths there is no numeric
        // check.
        if (ad.getAreaBuilt() != null && !ad.getAreaBuilt().isEmpty()) {
            areaBuilt.setVisibility(View.VISIBLE);
            ic_area.setVisibility(View.VISIBLE);
            areaBuilt.setText(ad.getAreaBuilt());
        } else {
            areaBuilt.setVisibility(View.GONE);
            ic_area.setVisibility(View.GONE);
        }

        // Missing price hides the whole price layout, label included.
        if (ad.getPrice() != null && !ad.getPrice().isEmpty()) {
            price.setText(ad.getPrice());
        } else {
            relative_price_layout.setVisibility(View.GONE);
        }

        // Second price follows the same rule with its own layout.
        if (ad.getPrice2() != null && !ad.getPrice2().isEmpty()) {
            price2.setText(ad.getPrice2());
        } else {
            relative_price2_layout.setVisibility(View.GONE);
        }

        // Builds text such as "Flat in Madrid", where the middle word comes from
        // txt_propertyType_in.
        if (ad.getLocation() != null && !ad.getLocation().isEmpty()) {
            address.setText(ad.getPropertyType() + " " + activity.getResources().getString(R.string.txt_propertyType_in) + " " + ad.getLocation());
        } else {
            relative_address_layout.setVisibility(View.GONE);
        }

        // Only null hides the description; an empty string is shown as empty.
        if (ad.getDescription() != null) {
            description.setText(ad.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }

        // Empty URLs are skipped without using up a key, so keys stay contiguous. For example,
        // ["a", "", "b"] gives {0: "a", 1: "b"}, matching slider positions.
        if (ad.getImagesList() != null && ad.getImagesList().size() > 0) {
            int i = 0;
            for(String urlImage: ad.getImagesList()) {
                if (!urlImage.isEmpty()) {
                    url_maps.put(i, urlImage);
                    i++;
                }
            }
            if (url_maps.size() > 0) {
                // Each slide is labelled "position/total"; the second of five reads "2/5".
                int position = 1;
                for(Map.Entry<Integer, String> entry: url_maps.entrySet()) {
                    TextSliderView textSliderView = new TextSliderView(activity);
                    textSliderView
                    .description(String.valueOf(position) + "/" + String.valueOf(url_maps.size()))
                    .image(entry.getValue())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

                    mDemoSlider.addSlider(textSliderView);
                    position++;
                }
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            } else {
                // Every URL was empty, so the slider section is hidden.
                relative_slider.setVisibility(View.GONE);
            }

            // Arrow buttons step through the slides. They are wired only when the advert has an
            // image list.
            ic_left.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDemoSlider.movePrevPosition();
                }
            });

            ic_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDemoSlider.moveNextPosition();
                }
            });
        } else {
            relative_slider.setVisibility(View.GONE);
        }

        // The reference number is checked inside this branch, so an advert without agency data
        // loses its reference number along with the agency section.
        if (ad.getAgency() != null) {
            if (ad.getAgency().getName() != null && !ad.getAgency().getName().isEmpty()) {
                agency.setText(ad.getAgency().getName());
            } else {
                agency.setVisibility(View.GONE);
            }

            if (ad.getReferenceNumber() != null && !ad.getReferenceNumber().isEmpty()) {
                referenceNumber.setText(ad.getReferenceNumber());
            } else {
                referenceNumber.setVisibility(View.GONE);
                title_reference_number.setVisibility(View.GONE);
            }

            // The web URL shows only when the agency allows it and the URL is non-empty; otherwise
            // both label and value are hidden.
            if (ad.getAgency().isShowWebUrl()) {
                if (ad.getAgency().getUrlAgency() != null && !ad.getAgency().getUrlAgency().isEmpty()) {
                    web.setText(ad.getAgency().getUrlAgency());
                } else {
                    web.setVisibility(View.GONE);
                    title_web.setVisibility(View.GONE);
                }
            } else {
                web.setVisibility(View.GONE);
                title_web.setVisibility(View.GONE);
            }

            // The agency address follows the same rule, using its own flag.
            if (ad.getAgency().isShowAddress()) {
                if (ad.getAgency().getAddress() != null && !ad.getAgency().getAddress().isEmpty()) {
                    addressAgency.setText(ad.getAgency().getAddress());
                } else {
                    addressAgency.setVisibility(View.GONE);
                    title_address.setVisibility(View.GONE);
                }
            } else {
                addressAgency.setVisibility(View.GONE);
                title_address.setVisibility(View.GONE);
            }

            // Logo loaded by Glide as a bitmap through TransformImage.
            if (ad.getAgency().getUrlLogoAgency() != null && !ad.getAgency().getUrlLogoAgency().isEmpty()) {
                Glide
                .with(activity)
                .load(ad.getAgency().getUrlLogoAgency())
                .asBitmap()
                .transform(new BitmapTransformation[]{new TransformImage(activity)})
                .into(logo);
            } else {
                logo.setVisibility(View.GONE);
            }
        } else {
            relative_agency_data.setVisibility(View.GONE);
        }

        // Agent list height: one and two agents have their own resources; three or more use the
        // three-row height with the scrollbar off.
        ViewGroup.LayoutParams params_agents = list_agents.getLayoutParams();
        if (ad.getAgents() != null && ad.getAgents().size() != 0) {
            if (ad.getAgents().size() == 1) {
                params_agents.height = Utilities.dpToPx(activity, activity.getResources().getInteger(R.integer.height_one_row_agent)); 
                list_agents.setLayoutParams(params_agents);
                adapter_agents = new ListAgentsAdvertsAdapter(activity, ad.getAgents(), imageLoader, ad, getAdContactHelper);
                list_agents.setAdapter(adapter_agents);
                list_agents.setVerticalScrollBarEnabled(false);
            } else if (ad.getAgents().size() == 2) {
                params_agents.height = Utilities.dpToPx(activity, activity.getResources().getInteger(R.integer.height_two_row_agent)); 
                list_agents.setLayoutParams(params_agents);               
                adapter_agents = new ListAgentsAdvertsAdapter(activity, ad.getAgents(), imageLoader, ad, getAdContactHelper);
                list_agents.setAdapter(adapter_agents);
                list_agents.setVerticalScrollBarEnabled(false);
            } else {                
                params_agents.height = Utilities.dpToPx(activity, activity.getResources().getInteger(R.integer.height_three_row_agent)); 
                list_agents.setLayoutParams(params_agents);
                adapter_agents = new ListAgentsAdvertsAdapter(activity, ad.getAgents(), imageLoader, ad, getAdContactHelper);
                list_agents.setAdapter(adapter_agents);
                list_agents.setVerticalScrollBarEnabled(false);
            }
        } else {
            relative_item_agents_layout.setVisibility(View.GONE);
        }

        // The report dialog sends through reportErrorHelper; its answer comes back to
        // onReportErrorListenerChange or onReportErrorListenerError.
        reportError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtilities.showDialogReportError(activity, ad.getIdAdvert(), reportErrorHelper);
            }
        });

        // Opens WebViewFragment on the address held in a string resource.
        howToDetectFraud.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MaterialNavigationDrawer) activity).setFragmentChild(WebViewFragment.newInstance(activity.getResources().getString(R.string.txt_link_how_to_detect_fraud)), activity.getResources().getString(R.string.txt_how_to_detect_fraud));
            }
        });
        
        // Banners only appear on adverts not flagged as paid, and each needs a stored ad unit id.
        // The load methods also skip an empty id.
        if (!ad.isPaymentAd()) {
            if (Utilities.getSettingsSharedPreferences("bannerDetailHeader", activity) != null) {
                loadAdHeader(Utilities.getSettingsSharedPreferences("bannerDetailHeader", activity));
            }
            if (Utilities.getSettingsSharedPreferences("bannerDetailFooter", activity) != null) {
                loadAdFooter(Utilities.getSettingsSharedPreferences("bannerDetailFooter", activity));
            }
        }
    }

    /**
     * Builds the floating button with phone, contact and favourite sub-buttons and moves it into
     * newContainer. On the first visit only, it also shows a showcase pointing at the button.
     */
    private void loadCircularActionButtonMenu() {
        final ImageView fabIconNew = new ImageView(activity);
        fabIconNew.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_action_new, null));
        rightLowerButton = new FloatingActionButton.Builder(activity)
        .setBackgroundDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.button_action_selector, null))
        .setContentView(fabIconNew)
        .build();
        // Fixed id for the button.
        rightLowerButton.setId(R.id.reservedNamedId);

        // Button size and content margin in pixels from dimension resources.
        int greenSubActionButtonSize = activity.getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
        int greenSubActionButtonContentMargin = activity.getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin);
        rLSubBuilder = new SubActionButton.Builder(activity);
        greenContentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        greenContentParams.setMargins(greenSubActionButtonContentMargin, greenSubActionButtonContentMargin, greenSubActionButtonContentMargin, greenSubActionButtonContentMargin);
        rLSubBuilder.setLayoutParams(greenContentParams);
        // Set custom layout params
        FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(greenSubActionButtonSize, greenSubActionButtonSize);
        // This replaces the content params set just above. Each sub-button itself is a square of
        // the size resource, while greenContentParams is passed separately for each icon.
        rLSubBuilder.setLayoutParams(blueParams);
        rLSubBuilder.setBackgroundDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.button_action_selector, null));

        ImageView rlIcon1 = new ImageView(activity);
        ImageView rlIcon2 = new ImageView(activity);
        ImageView rlIcon3 = new ImageView(activity);

        rlIcon1.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_action_mail, null));
        // Each build takes the builder's current state, so all three sub-buttons share size and
        // background.
        SubActionButton contact = rLSubBuilder.setContentView(rlIcon1, greenContentParams).build();
        contact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //send info Analytics
                AnalyticsUtilities.sendEventToAnalytics(activity, "detail", typeDevice, "contact");
                // Screen name ends in "_contact", e.g. "Flat_Madrid_42_contact".
                screen = ad.getPropertyType() + "_" + ad.getLocation() + "_" + ad.getIdAdvert() + "_contact";
                AnalyticsUtilities.sendScreenToAnalytics(activity, screen, typeDevice);
                // Contact requests from this dialog are answered in onGetAdContactListener or
                // onGetAdContactListenerError.
                DialogUtilities.showDialogContact(v, activity, ad, login, imageLoader, options_logo, animateFirstListener, getAdContactHelper, "");
            }
        });

        rlIcon2.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_action_phone, null));
        SubActionButton phone = rLSubBuilder.setContentView(rlIcon2, greenContentParams).build();
        phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //send info Analytics
                AnalyticsUtilities.sendEventToAnalytics(activity, "detail", typeDevice, "phone");
                screen = ad.getPropertyType() + "_" + ad.getLocation() + "_" + ad.getIdAdvert() + "_phone";
                AnalyticsUtilities.sendScreenToAnalytics(activity, screen, typeDevice);
                // The helper delivers the number to onGetAdPhoneListener, which shows it with a
                // call button.
                DialogUtilities.showDialogPhone(v, activity, ad, getAdContactHelper, login, "");
            }
        });

        // Starting icon follows the stored favourites.
        if (!isAdvertFavourite()) {
            rlIcon3.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_action_favorite_off, null));
        } else {
            rlIcon3.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_action_favorite, null));
        }
        favorite = rLSubBuilder.setContentView(rlIcon3, greenContentParams).build();
        favorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //send info analytics
                AnalyticsUtilities.sendEventToAnalytics(activity, "detail", typeDevice, "favourite");
                // Preferences are read on every tap, so a sign-in completed since onCreate is seen
                // here.
                if (Utilities.getSettingsSharedPreferences("login", activity) != null) { // user is login
                    String json_login =  Utilities.getSettingsSharedPreferences("login", activity);
                    login = gson.fromJson(json_login, Login.class);
                    // Spinner in the action-bar favourite item until a favourites callback clears
                    // it.
                    setRefreshActionButtonState(true);
                    // The icon is swapped before the server answers. onFavouritesListenerChange
                    // confirms it; onFavouritesListenerError restores the state from myFavourites.
                    if (!isAdvertFavourite()) {
                        ImageView rbIcon = new ImageView(activity);
                        rbIcon.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_action_favorite, null));
                        // Index 0 holds the current icon; it is replaced rather than drawn over.
                        favorite.removeViewAt(0);
                        favorite.addView(rbIcon, greenContentParams);
                        favouritesHelper.addFavourite(login.getEmail(), ad.getIdAdvert());
                    } else {
                        ImageView rbIcon = new ImageView(activity);
                        rbIcon.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_action_favorite_off, null));
                        favorite.removeViewAt(0);
                        favorite.addView(rbIcon, greenContentParams);
                        favouritesHelper.deleteFavourite(login.getEmail(), ad.getIdAdvert());
                    }
                } else { // user is logout
                    // Signed out: the sign-in dialog opens. A successful login reaches
                    // onLoginAppListenerChange, which then adds this advert.
                    DialogUtilities.showDialogSignIn(v, activity, loginAppHelper, getRecoverPasswordHelper);
                }
            }
        });

        // Build the menu with sub action buttons
        rightLowerMenu = new FloatingActionMenu.Builder(activity)
        .addSubActionView(phone)
        .addSubActionView(contact)
        .addSubActionView(favorite)
        .attachTo(rightLowerButton)
        .build();
        rightLowerMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                // Rotate the icon of rightLowerButton 45 degrees clockwise
                fabIconNew.setRotation(0);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                // The explicit start angle on the line above makes every open animation run from 0
                // to 45 degrees, whatever angle a previous animation left.
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
                animation.start();
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                // Rotate the icon of rightLowerButton 45 degrees counter-clockwise
                fabIconNew.setRotation(45);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                // Likewise every close animation runs from 45 back to 0.
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
                animation.start();
            }
        });

        // The button is taken from the parent the builder gave it and placed in newContainer, so
        // it belongs to this fragment's layout and is removed with it.
        ViewGroup vg = (ViewGroup)rightLowerButton.getParent();
        vg.removeView(rightLowerButton);
        newContainer.addView(rightLowerButton);

        // Showcase target pointing at the floating button.
        viewTarget = new ViewTarget(rightLowerButton);

        // Shown only while the flag is absent. The flag is written at the end of this block, so
        // later visits skip the showcase.
        if (Utilities.getSettingsSharedPreferences("showCaseDetail", activity) == null) {
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Margins of 12 dp and 30 dp converted to pixels; with density 2.0 they become 24 px
            // and 60 px.
            final int margin = (int) (activity.getResources().getDisplayMetrics().density * 12);
            final int marginBottom = (int) (activity.getResources().getDisplayMetrics().density * 30);
            lps.setMargins(margin, margin, margin, marginBottom);

            sv = new ShowcaseView.Builder(activity)
            .setTarget(viewTarget)
            .setStyle(R.style.CustomShowcaseThemeDetail)                        
            .setContentTitle(getString(R.string.txt_info_title_showcase_detail_development))
            .setContentText(activity.getResources().getString(R.string.txt_info_description_showcase_detail))
            .hideOnTouchOutside()
            .withNewStyleShowcase()
            .build();

            sv.setButtonPosition(lps);
            sv.setButtonText(getString(R.string.txt_button_close));
            // The close button shuts an open menu before hiding the showcase.
            sv.overrideButtonClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightLowerMenu != null) {
                        if (rightLowerMenu.isOpen()) {
                            rightLowerMenu.close(true);
                        }
                    }
                    sv.hide();    
                }
            });
            // Both hide callbacks close the menu, which the delayed click in onActivityCreated may
            // have opened.
            sv.setOnShowcaseEventListener(new OnShowcaseEventListener(){
                @Override
                public void onShowcaseViewHide(ShowcaseView showcaseView) {
                    if (rightLowerMenu != null) {
                        if (rightLowerMenu.isOpen()) {
                            rightLowerMenu.close(true);
                        }
                    }
                }

                @Override
                public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                    if (rightLowerMenu != null) {
                        if (rightLowerMenu.isOpen()) {
                            rightLowerMenu.close(true);
                        }
                    }
                }

                @Override
                public void onShowcaseViewShow(ShowcaseView showcaseView) {
                }

                @Override
                public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                }        
            });

            Utilities.putSettingsSharedPreferences("showCaseDetail", "true", activity);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle action bar item clicks here.
    	String json_login;
    	// This local shadows the field, so signing in through this path leaves the field
    	// unchanged.
    	Login login;
        switch (item.getItemId()) {
            case R.id.action_favorite:
                //send info analytics
                AnalyticsUtilities.sendEventToAnalytics(activity, "detail", typeDevice, "favourite");
                // add/delete favourite
                if (Utilities.getSettingsSharedPreferences("login", activity) != null) { // user is login
                    json_login =  Utilities.getSettingsSharedPreferences("login", activity);
                    login = gson.fromJson(json_login, Login.class);
                    setRefreshActionButtonState(true);
                    // The title set by onCreateOptionsMenu or onFavouritesListenerChange decides:
                    // the favourite title means add, any other title means delete.
                    if (item.getTitle().equals(activity.getResources().getString(R.string.action_favorite))) {
                        favouritesHelper.addFavourite(login.getEmail(), ad.getIdAdvert());
                    } else {
                        favouritesHelper.deleteFavourite(login.getEmail(), ad.getIdAdvert());
                    }
                    break;
                } else { // user is logout
                    DialogUtilities.showDialogSignIn(null, activity, loginAppHelper, getRecoverPasswordHelper);
                    break;
                }
            case R.id.action_share:
                // Shares immediately when permission is held. Otherwise share may run later from
                // onRequestPermissionsResult once the user grants it.
                if (hasReadExternalStoragePermission()) {
                    share();
                }
                break;
            default:
            // Items not handled here go to the default handling.
            return super.onOptionsItemSelected(item);
        }
        
        // Returning true marks the item as handled.
        return true;
    }

    /**
     * Returns true only when the share can run right away. A false result means a dialog or a
     * permission request has been started instead.
     */
    private boolean hasReadExternalStoragePermission() {
        boolean hasPermission = false;
        // Before Android 6.0, permissions are granted at install time, so the check is skipped and
        // the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // When the platform says an explanation is due, the user gets the denial dialog
                // and no request is made.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {                   
                    DialogUtilities.showDialogReadExternalStorageAccessDenied(activity, activity.getResources().getString(R.string.txt_read_external_storage_denied));
                    return hasPermission;
                }
                // The request is asynchronous; the answer arrives in onRequestPermissionsResult
                // under this request code.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
                return hasPermission;
            } 
        } 
        hasPermission = true;

        return hasPermission;
    }

    /**
     * Builds a plain-text share of the advert, attaching the main image when there is one, and
     * opens the chooser. Any exception along the way is printed and no chooser opens.
     */
    private void share() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (ad.getUrlMainImage() != null && !ad.getUrlMainImage().isEmpty()) {
                // The image is fetched with a blocking HttpURLConnection on the calling thread, so
                // the share waits for the download.
                URL url = new URL(ad.getUrlMainImage());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                Bitmap immutableBpm = BitmapFactory.decodeStream(connection.getInputStream());
                // Canvas needs a mutable bitmap, so the decoded image is copied into a mutable
                // RGB_565 one.
                Bitmap mutableBitmap = immutableBpm.copy(Bitmap.Config.RGB_565, true);
                View view = new View(activity);
                view.draw(new Canvas(mutableBitmap));
                // insertImage stores the bitmap in the media store and returns its content URI as
                // text. That URI becomes the attached stream.
                Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), mutableBitmap, "Nur", "plas"));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            // Missing values become empty strings so the emptiness checks below are enough.
            String baths = ad.getBaths() == null ? "" : ad.getBaths();
            String rooms = ad.getRooms() == null ? "" : ad.getRooms();
            String areaBuilt = ad.getAreaBuilt() == null ? "" : ad.getAreaBuilt();
            StringBuilder info = new StringBuilder();
            // Body layout: title, blank line, price, blank line, then "type in location", a blank
            // line, then rooms, baths and area on one line, and finally the "more info" line with
            // the advert's web URL.
            info.append(ad.getTitle()).append("\n\n").append(ad.getPrice()).append("\n\n");
            if (ad.getPropertyType() != null && !ad.getPropertyType().isEmpty()) {
                info.append(ad.getPropertyType()).append(" ").append(activity.getResources().getString(R.string.txt_in)).append(" ");    
            }
            if (ad.getLocation() != null && !ad.getLocation().isEmpty()) {
                info.append(ad.getLocation()).append("\n\n");
            }
            if (!rooms.isEmpty()) {
                info.append(rooms).append(" ").append(activity.getResources().getString(R.string.txt_rooms)).append(" ");
            }

            if (!baths.isEmpty()) {
                info.append(baths).append(" ").append(activity.getResources().getString(R.string.txt_bathrooms)).append(" ");
            }

            // The area closes its line with a blank line; without an area only the blank line is
            // added.
            if (!areaBuilt.isEmpty()) {
                info.append(areaBuilt).append("\n\n");
            } else {
                info.append("").append("\n\n");
            }

            info.append(activity.getResources().getString(R.string.txt_more_info)).append(" ").append(ad.getUrlValnobex());
            
            // The type is text/plain even when an image stream is attached.
            intent.setType("text/plain");
            // Subject is the subject text, the app name, "App - ", the address, a space and the
            // location. A missing address or location leaves only the spaces.
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.txt_subject_share_detail) + " " + activity.getResources().getString(R.string.app_name) + " " + "App" + " - " + "" + (ad.getAddress() != null && !ad.getAddress().isEmpty() ? ad.getAddress() : "")  + " " +  "" + (ad.getLocation() != null && !ad.getLocation().isEmpty() ? ad.getLocation() : ""));
            intent.putExtra(Intent.EXTRA_TEXT, info.toString());
            AnalyticsUtilities.sendEventToAnalytics(activity, "detail", typeDevice, "shareDetail");
            // The chooser starts only if the package manager resolves it.
            if (activity.getPackageManager().resolveActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.txt_detail_share)), PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.txt_detail_share)));    
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_STORAGE: {
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    share();
                } else {
                    DialogUtilities.showDialogReadExternalStorageAccessDenied(activity, activity.getResources().getString(R.string.txt_read_external_storage_denied));
                }
                return;
            }
            // Other request codes go to the default handling.
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows a progress spinner in place of the favourite menu item while refreshing is true, and
     * brings the item back when false. It does nothing until the options menu exists.
     */
    private void setRefreshActionButtonState(boolean refreshing) {
        if (optionsMenu != null) {
            refreshItem = optionsMenu.findItem(R.id.action_favorite);
            if (refreshItem != null) {
                MenuItem item;
                if (refreshing) {
                    // The item's action view becomes the progress layout, and its spinner is
                    // recoloured.
                    item = MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
                    ProgressBarCircularIndeterminate progressBarCircularIndeterminate = ((ProgressBarCircularIndeterminate) MenuItemCompat.getActionView(item).findViewById(R.id.progressBarCircularIndeterminate));
                    progressBarCircularIndeterminate.setBackgroundColor(ContextCompat.getColor(activity, R.color.font_color_progressbar));
                } else {
                    // A null action view shows the item's icon again.
                    MenuItemCompat.setActionView(refreshItem, null);
                }
                // The item stays enabled in both states.
                refreshItem.setEnabled(true);
            }
        }
    }

    /**
     * Creates the six helpers, each with the activity and with this fragment as its listener. The
     * result of each request arrives in the matching callback near the end of the class.
     */
    private void initListeners() {
        getAdContactHelper = new GetAdContactHelper(activity);
        getAdContactHelper.setGetAdContactListener(this);
        loginAppHelper = new LoginAppHelper(activity);
        loginAppHelper.setLoginAppListener(this);
        favouritesHelper = new FavouritesHelper(activity);
        favouritesHelper.setFavouritesListener(this);
        getRecoverPasswordHelper = new GetPasswordHelper(activity);
        getRecoverPasswordHelper.setGetPasswordListener(this);
        getDetailAdsHelper = new GetDetailAdsHelper(activity);
        getDetailAdsHelper.setDetailAdsListener(this);
        reportErrorHelper = new ReportErrorHelper(activity);
        reportErrorHelper.setReportErrorListener(this);
    }

    /**
     * Adds a smart banner at the top of relative_item_data and pushes the title below it. An empty
     * ad unit id adds nothing.
     */
    private void loadAdHeader(String adUnitId) {
        if (!adUnitId.isEmpty()) {
            mPublishAdViewHeader = new PublisherAdView(activity);
            mPublishAdViewHeader.setAdSizes(AdSize.SMART_BANNER);
            mPublishAdViewHeader.setAdUnitId(adUnitId);
            // The banner needs an id so the title's BELOW rule can point at it. The footer banner
            // uses the same id in a different parent.
            mPublishAdViewHeader.setId(R.id.mPublishAdview);
            RelativeLayout.LayoutParams lpmPublishAdView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpmPublishAdView.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            relative_item_data.addView(mPublishAdViewHeader, lpmPublishAdView);
            RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) title.getLayoutParams();
            // The title is anchored under the banner so the two do not overlap.
            params.addRule(RelativeLayout.BELOW, mPublishAdViewHeader.getId());
            title.setLayoutParams(params);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mPublishAdViewHeader.loadAd(adRequest);
            mPublishAdViewHeader.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                  super.onAdClosed();
              }

              @Override
              public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load hides the banner so it takes no space above the title.
                if (mPublishAdViewHeader != null) {
                    mPublishAdViewHeader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        }
    }

    /**
     * The three text lists and the icon list are cleared before they are refilled, so calling this
     * again does not duplicate entries. With no characteristics at all, the outdoor, indoor and
     * surroundings sections are hidden.
     */
    private void fillCharacteristicsByGroup() {
        // All four lists are cleared before anything is added.
        icons_features.clear();
        outdoor_features.clear();
        indoor_features.clear();
        surroundings.clear();

        // Every characteristic is resolved and filed before any section is drawn, so each show
        // method sees its complete list.
        if (ad.getAdCharacteristics() != null && ad.getAdCharacteristics().size() > 0) {
            for(String characteristic: ad.getAdCharacteristics()) {
                findCharacteristic(characteristic);
            }

            showIconFeatures();
            showOutdoorFeatures();
            showIndoorFeatures();
            showSurroundingsFeatures();
        } else {
            relative_item_outdoor_features.setVisibility(View.GONE);
            relative_item_indoor_features.setVisibility(View.GONE);
            relative_item_surroundings.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out characteristic icons with captions. A single icon goes in the center column;
     * several are spread over three columns.
     */
    private void showIconFeatures() {
        int i = 0;
        if (icons_features != null && icons_features.size() > 0) {
            LinearLayout.LayoutParams lp_iv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams lp_tv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 25-pixel top margin, since setMargins takes pixels.
            lp_iv.setMargins(0, 25, 0, 0);
            lp_iv.gravity = Gravity.CENTER;
            lp_tv.gravity = Gravity.CENTER;
            linear_item_icons_left.setVisibility(View.VISIBLE);
            linear_item_icons_center.setVisibility(View.VISIBLE);
            linear_item_icons_right.setVisibility(View.VISIBLE);

            // Single icon: views are added only in onLoadingComplete, so a failed load leaves the
            // center column empty.
            if (icons_features.size() == 1) {
                for (String s: icons_features) {
                    // Split into URL and caption, e.g. "url%%%Pool" gives ["url", "Pool"]. Without
                    // a caption part the text stays empty.
                    String[] nameUrl = s.split("%%%");
                    final TextView tv_characteristic = new TextView(activity);
                    tv_characteristic.setGravity(Gravity.CENTER);
                    if (nameUrl.length > 1) {
                        tv_characteristic.setText(nameUrl[1]);
                    }
                    final ImageView iv = new ImageView(activity);
                    // A copy each, as the load below resizes this icon alone.
                    iv.setLayoutParams(new LinearLayout.LayoutParams(lp_iv));
                    tv_characteristic.setLayoutParams(lp_tv);
                    imageLoader.displayImage(nameUrl[0], iv, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // On screens above 320 dpi the icon is shown at twice the bitmap size;
                            // a 40x40 bitmap at 480 dpi gets 80x80 params.
                            if (densityDpi > DisplayMetrics.DENSITY_XHIGH) {
                                iv.getLayoutParams().height = loadedImage.getHeight() * 2;
                                iv.getLayoutParams().width = loadedImage.getWidth() * 2;
                            }
                           linear_item_icons_center.addView(iv);
                           linear_item_icons_center.addView(tv_characteristic);
                        }
                    });
                }
            } else {                
                // Several icons: views are added straight away, and each load only resizes its
                // icon later.
                for (String s: icons_features) {
                    String[] nameUrl = s.split("%%%");
                    final TextView tv_characteristic = new TextView(activity);
                    tv_characteristic.setGravity(Gravity.CENTER);
                    if (nameUrl.length > 1) {
                        tv_characteristic.setText(nameUrl[1]);
                    }
                    final ImageView iv = new ImageView(activity);
                    // A copy each, as the load below resizes this icon alone.
                    iv.setLayoutParams(new LinearLayout.LayoutParams(lp_iv));
                    tv_characteristic.setLayoutParams(lp_tv);
                    imageLoader.displayImage(nameUrl[0], iv, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (densityDpi > DisplayMetrics.DENSITY_XHIGH) {
                                iv.getLayoutParams().height = loadedImage.getHeight() * 2;
                                iv.getLayoutParams().width = loadedImage.getWidth() * 2;
                            }
                        }
                    });
                    // Columns are taken in turn by index modulo 3. With five icons, left gets
                    // indices 0 and 3, center gets 1 and 4, and right gets 2.
                    if (i%3 == 0) {
                        linear_item_icons_left.addView(iv);
                        linear_item_icons_left.addView(tv_characteristic);
                    } else if (i%3 == 1) {
                        linear_item_icons_center.addView(iv);
                        linear_item_icons_center.addView(tv_characteristic);
                    } else {
                        linear_item_icons_right.addView(iv);
                        linear_item_icons_right.addView(tv_characteristic);
                    }
                    i++;
                }
            }
        } else {
            // No icon features: the icon section is hidden.
            relative_item_icon_features.setVisibility(View.GONE);
        }
    }

    /**
     * Lists outdoor feature labels in two columns, each with a check mark on the left. An empty
     * list hides the section.
     */
    private void showOutdoorFeatures() {
        if (outdoor_features != null && outdoor_features.size() > 0) {
            // One params object is shared by all labels; the left margin comes from an integer
            // resource, applied in pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin_characteristic = activity.getResources().getInteger(R.integer.margin_characteristic);
            lp.setMargins(margin_characteristic, 0, 0, 0);
            linear_item_outdoor_left.setVisibility(View.VISIBLE);
            linear_item_outdoor_right.setVisibility(View.VISIBLE);
            int i = 0;
            for (String feature: outdoor_features) {
                final TextView tv_characteristic = new TextView(activity);
                tv_characteristic.setText(feature);
                tv_characteristic.setLayoutParams(lp);
                tv_characteristic.setGravity(Gravity.CENTER_VERTICAL);
                tv_characteristic.setTextColor(ContextCompat.getColor(activity, R.color.font_color_text));
                tv_characteristic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_features, 0, 0, 0);
                // Even indices go left and odd ones right, so five features give three on the left
                // and two on the right.
                if (i%2 == 0) {
                    linear_item_outdoor_left.addView(tv_characteristic);
                } else {
                    linear_item_outdoor_right.addView(tv_characteristic);
                }
                i++;
            }
        } else {
            relative_item_outdoor_features.setVisibility(View.GONE);
        }
    }

    /**
     * Same two-column layout for indoor features, built from indoor_features.
     */
    private void showIndoorFeatures() {
        if (indoor_features != null && indoor_features.size() > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin_characteristic = activity.getResources().getInteger(R.integer.margin_characteristic);
            lp.setMargins(margin_characteristic, 0, 0, 0);
            linear_item_indoor_left.setVisibility(View.VISIBLE);
            linear_item_indoor_right.setVisibility(View.VISIBLE);
            int i = 0;
            for (String feature: indoor_features) {
                final TextView tv_characteristic = new TextView(activity);
                tv_characteristic.setText(feature);
                tv_characteristic.setLayoutParams(lp);
                tv_characteristic.setGravity(Gravity.CENTER_VERTICAL);
                tv_characteristic.setTextColor(ContextCompat.getColor(activity, R.color.font_color_text));
                tv_characteristic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_features, 0, 0, 0);
                // Alternates left and right by index, as in the outdoor section.
                if (i%2 == 0) {
                    linear_item_indoor_left.addView(tv_characteristic);
                } else {
                    linear_item_indoor_right.addView(tv_characteristic);
                }
                i++;
            }
        } else {
            relative_item_indoor_features.setVisibility(View.GONE);
        }
    }

    /**
     * Same two-column layout for surroundings, built from surroundings.
     */
    private void showSurroundingsFeatures() {
        if (surroundings != null && surroundings.size() > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin_characteristic = activity.getResources().getInteger(R.integer.margin_characteristic);
            lp.setMargins(margin_characteristic, 0, 0, 0);
            linear_item_surroundings_left.setVisibility(View.VISIBLE);
            linear_item_surroundings_right.setVisibility(View.VISIBLE);
            int i = 0;
            for (String feature: surroundings) {
                final TextView tv_characteristic = new TextView(activity);
                tv_characteristic.setText(feature);
                tv_characteristic.setLayoutParams(lp);
                tv_characteristic.setGravity(Gravity.CENTER_VERTICAL);
                tv_characteristic.setTextColor(ContextCompat.getColor(activity, R.color.font_color_text));
                tv_characteristic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_features, 0, 0, 0);
                // Alternates left and right by index, as in the other feature sections.
                if (i%2 == 0) {
                    linear_item_surroundings_left.addView(tv_characteristic);
                } else {
                    linear_item_surroundings_right.addView(tv_characteristic);
                }
                i++;
            }
        } else {
            relative_item_surroundings.setVisibility(View.GONE);
        }
    }

    /**
     * Parses one advert characteristic, a JSON string with id, type and value, and looks up its
     * definition in adCharacteristics by id. It then files a label into a group list and, when
     * there is an icon, an entry into icons_features. Ids without a definition are skipped;
     * malformed JSON is printed and that characteristic is dropped.
     */
    private void findCharacteristic(String characteristic) {
        try {
            JSONObject json_characteristic = new JSONObject(characteristic);
            if (!json_characteristic.isNull("id")) {
                JSONObject json_characteristic_fields;
                // The definition JSON string, or null for an id missing from the catalogue.
                String adChar = adCharacteristics.get(json_characteristic.getString("id"));
                if (adChar != null) {
                    json_characteristic_fields = new JSONObject(adChar);
                    if (!json_characteristic_fields.isNull("name")) {
                        if (!json_characteristic.isNull("type")) {
                            // Boolean types show only the name.
                            if (json_characteristic.getString("type").equalsIgnoreCase("Boolean")) {
                                // The name goes through Html.fromHtml so markup and entities in
                                // the catalogue become plain text.
                                addCharacteristicInGroup(Html.fromHtml(json_characteristic_fields.getString("name")).toString(), json_characteristic_fields.getString("group"));
                            } else if (json_characteristic.getString("type").equalsIgnoreCase("Select")) {
                                // Select types store an option id as value, resolved by
                                // findDefaultValue. For example, value "2" with defaultValues
                                // [{"id":"1","name":"North"},{"id":"2","name":"South"}] gives
                                // "Orientation: South".
                                addCharacteristicInGroup(Html.fromHtml(json_characteristic_fields.getString("name")).toString() + ": " + findDefaultValue(json_characteristic_fields.getString("defaultValues"), json_characteristic.getString("value")),
                                    json_characteristic_fields.getString("group"));
                            } else { // agrega el nombre y el valor 
                                // Any other type shows the raw value after the name, e.g. "Area:
                                // 90".
                                addCharacteristicInGroup(Html.fromHtml(json_characteristic_fields.getString("name")).toString() + ": " + json_characteristic.getString("value"),
                                    json_characteristic_fields.getString("group"));
                            }
                        }
                    }

                    // The icon entry does not depend on type and is added whenever iconUrl is
                    // non-empty. The name stored with it is raw, not passed through Html.fromHtml.
                    if (!json_characteristic_fields.isNull("iconUrl")) {
                        if (!json_characteristic_fields.getString("iconUrl").isEmpty()) {
                            icons_features.add(json_characteristic_fields.getString("iconUrl") + "%%%" + json_characteristic_fields.getString("name"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a label by group name, ignoring case: "equipment" goes to indoor, "enviroment" to
     * surroundings, and any other group to outdoor.
     */
    private void addCharacteristicInGroup(String characteristic, String group) {
        if (group.equalsIgnoreCase("equipment")) {
            indoor_features.add(characteristic);
        } else if (group.equalsIgnoreCase("enviroment")) {
            surroundings.add(characteristic);
        } else {
            outdoor_features.add(characteristic);
        }
    }

    /**
     * Scans the defaultValues array for an object whose id matches value, ignoring case, and
     * returns its name. No match or malformed JSON returns an empty string, so the label ends in
     * ": ".
     */
    private String findDefaultValue(String defaultValues, String value) {
        try {
            JSONArray json_default_values = new JSONArray(defaultValues);
            JSONObject json_default_value;
            for (int j = 0; j < json_default_values.length(); j++) {
                json_default_value = json_default_values.getJSONObject(j);
                if (!json_default_value.isNull("id")) {
                    if (json_default_value.getString("id").equalsIgnoreCase(value)) {
                        return json_default_value.getString("name");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Adds a smart banner at the bottom of the scroll content, below the help section, with a
     * bottom margin from a dimension resource. An empty ad unit id adds nothing.
     */
    private void loadAdFooter(String adUnitId) {
        if (!adUnitId.isEmpty()) {
            mPublishAdViewFooter = new PublisherAdView(activity);
            mPublishAdViewFooter.setAdSizes(AdSize.SMART_BANNER);
            mPublishAdViewFooter.setAdUnitId(adUnitId);
            mPublishAdViewFooter.setId(R.id.mPublishAdview);
            RelativeLayout.LayoutParams lpmPublishAdView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Placed below the help section by that view's id.
            lpmPublishAdView.addRule(RelativeLayout.BELOW, relative_item_help_us_to_improve.getId());
            final int margin = activity.getResources().getDimensionPixelSize(R.dimen.adview_footer_margin);
            lpmPublishAdView.setMargins(0, 0, 0, margin);
            relative_scrollView.addView(mPublishAdViewFooter, lpmPublishAdView);

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mPublishAdViewFooter.loadAd(adRequest);
            mPublishAdViewFooter.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load hides the footer banner so it leaves no gap.
                    if (mPublishAdViewFooter != null) {
                        mPublishAdViewFooter.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }
    }

    @Override
    public void onGetAdContactListener(String msg) {
        // Helpers answer asynchronously, so the result is dropped when the activity is gone or
        // finishing or this fragment is no longer added.
        if (activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, activity.getResources().getString(R.string.title_info), msg);
        }
    }

    @Override
    public void onGetAdContactListenerError(String title, String msg) {
        if (activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    /**
     * Shows the advert's phone number and contact in a dialog with a call button.
     */
    @Override
    public void onGetAdPhoneListener(Advert ad, final String phone, String contact) {
        if (activity != null && !activity.isFinishing() && isAdded()) {
            // The number text is split on "/". For example, "600/700" gives two numbers, and the
            // call button then opens a picker; a single number is dialled directly.
            final String [] phones = phone.split("/");
            MaterialDialog dialog = new MaterialDialog.Builder(activity)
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
                        // show dialog with callable numbers 
                        DialogUtilities.showDialogSelectPhones(activity, phones, typeDevice);
                    } else { // only one number to call
                        //send info analytics
                        AnalyticsUtilities.sendEventToAnalytics(activity, "detail", typeDevice, "phone_call");
                        // ACTION_DIAL opens the dialer with the number filled in. It is started
                        // only when some activity resolves it.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                        ResolveInfo ri = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (ri != null) {
                            activity.startActivity(intent);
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
            // The custom view from R.layout.phone is filled after show, using views looked up in
            // it.
            dialog.show();
            View view = dialog.getCustomView();
            TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            TextView tv_contact = (TextView) view.findViewById(R.id.contact_value);
            ImageView logoAgency = (ImageView) view.findViewById(R.id.logo);
            // The agency logo is shown only when the advert has an agency with a non-empty logo
            // URL.
            if (ad.getAgency() != null) {
                if (ad.getAgency().getUrlLogoAgency() != null && !ad.getAgency().getUrlLogoAgency().isEmpty()) {
                    Glide
                    .with(activity)
                    .load(ad.getAgency().getUrlLogoAgency())
                    .asBitmap()
                    .transform(new BitmapTransformation[]{new TransformImage(activity)})
                    .into(logoAgency);
                } else {
                    logoAgency.setVisibility(View.GONE);
                }
            } else {
                logoAgency.setVisibility(View.GONE);
            }
            tv_phone.setText(phone);
            tv_contact.setText(contact);
        }
    }

    // for the change on the user session    
    @Override
    public void onLoginAppListenerChange() {
        if (activity != null && !activity.isFinishing() && isAdded()) {
            // Login reread from preferences so the drawer reflects the account just signed in.
            String json_login =  Utilities.getSettingsSharedPreferences("login", activity);
            login = gson.fromJson(json_login, Login.class);
            List<MaterialSection> list = ((MaterialNavigationDrawer)activity).getSectionList();
            for (MaterialSection ms: list) {
                // Sections that apply only to a signed-in user become visible.
                if (ms.getTitle().equals(activity.getResources().getString(R.string.logout)) || 
                    ms.getTitle().equals(activity.getResources().getString(R.string.change_password)) || 
                    ms.getTitle().equals(activity.getResources().getString(R.string.unsubscribe))) {
                    ms.getView().setVisibility(View.VISIBLE);
                } 

                // Favourites and alerts badges show the counts carried by the login.
                if (ms.getTitle().equals(activity.getResources().getString(R.string.section_favorites))) {
                    ms.setNotifications(login.getFavAdNumber());
                }

                if (ms.getTitle().equals(activity.getResources().getString(R.string.section_alerts))) {
                    ms.setNotifications(login.getAlertsNumber());
                }
            }
            ((MaterialNavigationDrawer)activity).setUsername(login.getName());
            ((MaterialNavigationDrawer)activity).setUserEmail(login.getEmail());
            // Welcome dialog. Accepting or cancelling both add this advert to favourites,
            // completing the favourite tap that led to the sign-in.
            new MaterialDialog.Builder(activity)
            .title(activity.getResources().getString(R.string.txt_login_welcome) + " " + StringUtils.capitalize(login.getName()))
            .content(activity.getResources().getString(R.string.txt_login_as) + " " + login.getEmail())
            .contentColorRes(R.color.font_color_text)
            .positiveText(activity.getResources().getString(R.string.txt_button_accept))
            .positiveColorRes(R.color.font_color_primary_dark)
            .titleColorRes(R.color.font_color_dialog_title)
            .backgroundColorRes(R.color.font_color_white)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    setRefreshActionButtonState(true);
                    favouritesHelper.addFavourite(login.getEmail(), ad.getIdAdvert());
                }
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setRefreshActionButtonState(true);
                    favouritesHelper.addFavourite(login.getEmail(), ad.getIdAdvert());
                }
            })
            .build()
            .show();
        }
    }

    @Override
    public void onLoginAppListenerError(String title, String msg) {
        if (activity != null && !activity.isFinishing() && isAdded()) {
            // Error dialog. Accepting or cancelling both reopen the sign-in dialog so the user can
            // try again.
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
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    DialogUtilities.showDialogSignIn(null, activity, loginAppHelper, getRecoverPasswordHelper);
                }
            })
            .build()
            .show();
        }
    }

    @Override
    public void onGetPasswordListenerChange(String msg) {
        // Shows the helper's message under the info title.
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

    @Override
    public void onFavouritesListenerChange(String msg, String numItems, String operation) {
        // The spinner is cleared before the guard, so the menu item never stays in progress even
        // when the result is dropped.
        setRefreshActionButtonState(false);
        if (activity != null && !activity.isFinishing() && isAdded()) {
            // The menu path signs in with a local login, so the field can still be null here; it
            // is then read from preferences.
            if (login == null) {
                String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                login = gson.fromJson(json_login, Login.class);
            }
            // New favourites count, e.g. "7", parsed and written back into the stored login.
            login.setFavAdNumber(Integer.parseInt(numItems));
            String json_login = gson.toJson(login);
            Utilities.putSettingsSharedPreferences("login", json_login, activity);
            List<MaterialSection> list = ((MaterialNavigationDrawer) activity).getSectionList();
            for (MaterialSection ms: list) {
                if (ms.getTitle().equals(activity.getResources().getString(R.string.section_favorites))) {
                    ms.setNotifications(Integer.parseInt(numItems));
                }
            }
            // myFavourites is reread so isAdvertFavourite matches the operation that just
            // finished.
            String json_my_favourites =  Utilities.getSettingsSharedPreferences("myFavourites", activity);
            if (json_my_favourites != null) {
                myFavourites = gson.fromJson(json_my_favourites, new TypeToken<HashMap<String, Advert>>() {}.getType());
            }
            MenuItem item_favorite =  optionsMenu.findItem(R.id.action_favorite);
            // "delete" puts the item and sub-button into the not-favourite state; any other
            // operation puts them into the favourite state. The title change also flips the next
            // menu action.
            if (operation.equalsIgnoreCase("delete")) {
                item_favorite.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_white_off));
                item_favorite.setTitle(activity.getResources().getString(R.string.action_favorite));
                final ImageView rbIcon = new ImageView(activity);
                rbIcon.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_action_favorite_off, null));
                favorite.removeViewAt(0);
                favorite.addView(rbIcon, greenContentParams);
            } else {
                item_favorite.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_white));
                item_favorite.setTitle(activity.getResources().getString(R.string.action_unfavorite));
                final ImageView rbIcon = new ImageView(activity);
                rbIcon.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_action_favorite, null));
                favorite.removeViewAt(0);
                favorite.addView(rbIcon, greenContentParams);
            }
        }
    }

    @Override
    public void onFavouritesListenerError(String title, String msg) {
        // The spinner is cleared before the guard, as in the success callback.
        setRefreshActionButtonState(false);
        if (activity != null && !activity.isFinishing() && isAdded()) {
            // The sub button's icon, swapped at the tap, goes back to the unchanged state.
            final ImageView rbIcon = new ImageView(activity);
            rbIcon.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), isAdvertFavourite() ? R.drawable.ic_action_favorite : R.drawable.ic_action_favorite_off, null));
            favorite.removeViewAt(0);
            favorite.addView(rbIcon, greenContentParams);
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    @Override
    public void onGetDetailAdsListenerChange() {
        if (activity != null && !activity.isFinishing() && isAdded()) {
            // Advert picked from the property types list, read from preferences under
            // "advertSelected". It opens in a new detail fragment titled with its property type.
            String json_advert = Utilities.getSettingsSharedPreferences("advertSelected", activity);
            Advert advertSelected = gson.fromJson(json_advert, Advert.class);
            ((MaterialNavigationDrawer) activity).setFragmentChild(DetailAdvertFragment.newInstance(advertSelected), advertSelected.getPropertyType());
        }
    }

    @Override
    public void onGetDetailAdsListenerError(String title, String msg) {
        if (activity != null && !activity.isFinishing() && isAdded()) {
            // Shows the helper's error title and message.
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    @Override
    public void onReportErrorListenerChange(String msg) {
        if (activity != null && !activity.isFinishing() && isAdded()) {
            // Confirms the error report with the helper's message under the info title.
            DialogUtilities.showDialog(activity, activity.getResources().getString(R.string.title_info), msg);
        }
    }

    @Override
    public void onReportErrorListenerError(String title, String msg) {
        if (activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    // clicks the floating action button, if it still exists, to open its menu
    private static final class DoneRunnable implements Runnable {
        /**
         * A weak reference, so a pending post does not keep the button and its views alive.
         */
        private WeakReference<FloatingActionButton> rightLowerButtonViewRef = null;

        protected DoneRunnable(FloatingActionButton rightLowerButton) {
            rightLowerButtonViewRef = new WeakReference<FloatingActionButton>(rightLowerButton);
        }

        @Override
        public void run() {
            // Null once the button has been collected, in which case nothing happens.
            FloatingActionButton rightLowerButton = rightLowerButtonViewRef.get();
            if (rightLowerButton != null) {
                rightLowerButton.performClick();
            }
        }
    }
}
