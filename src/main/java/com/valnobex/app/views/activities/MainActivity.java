/*
 * Hosts the app's navigation drawer and turns incoming deep links into the right screen. init sets
 * up crash reporting, the rate prompt and the network helpers, then sends the launch intent
 * through onNewIntent(Intent, Bundle), which builds the drawer and, for app links, asks
 * getTokenAppHelper for a token. The token callback, and the filters callback when no "filters"
 * setting is stored yet, both end in appIndexing(data), which starts a list or detail request. The
 * list or detail callbacks then push a ListAdvertsFragment or DetailAdvertFragment. The data field
 * carries the link across these callbacks, and each UI callback acts only while AnalyticsApp
 * reports the activity as visible.
 */
package com.valnobex.app.views.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.valnobex.app.AnalyticsApp;
import com.valnobex.app.R;
import com.valnobex.app.handlers.WeakHandler;
import com.valnobex.app.helpers.ContactAppHelper;
import com.valnobex.app.helpers.GetDetailAdsHelper;
import com.valnobex.app.helpers.GetFiltersHelper;
import com.valnobex.app.helpers.GetListAdsHelper;
import com.valnobex.app.helpers.GetPasswordHelper;
import com.valnobex.app.helpers.GetTokenAppHelper;
import com.valnobex.app.helpers.UnSubscribeHelper;
import com.valnobex.app.listeners.ContactAppListener;
import com.valnobex.app.listeners.GetDetailAdsListener;
import com.valnobex.app.listeners.GetFiltersListener;
import com.valnobex.app.listeners.GetListAdsListener;
import com.valnobex.app.listeners.GetPasswordListener;
import com.valnobex.app.listeners.GetTokenAppListener;
import com.valnobex.app.listeners.UnSubscribeListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.models.Login;
import com.valnobex.app.models.TokenApp;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.fragments.DetailAdvertFragment;
import com.valnobex.app.views.fragments.FiltersFragment;
import com.valnobex.app.views.fragments.HomeFragment;
import com.valnobex.app.views.fragments.ListAdvertsFragment;
import com.valnobex.app.views.fragments.ListAlertsCardFragment;
import com.valnobex.app.views.fragments.ListFavoritesCardFragment;
import com.valnobex.app.views.fragments.ListHelpCardFragment;
import com.valnobex.app.views.fragments.MapAdvertsFragment;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import io.fabric.sdk.android.Fabric;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialAccount;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;
import it.neokree.materialnavigationdrawer.elements.listeners.MaterialAccountListener;
import it.neokree.materialnavigationdrawer.elements.listeners.MaterialSectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every helper listener interface so that each helper created in initListeners can
 * report back to this one activity.
 */
public class MainActivity extends MaterialNavigationDrawer implements
        MaterialAccountListener, UnSubscribeListener, GetPasswordListener,
        ContactAppListener, GetDetailAdsListener,
        GetListAdsListener, GetTokenAppListener, GetFiltersListener {
    /**
     * Holds this instance once init runs; helpers, dialogs and analytics calls receive it as their
     * context.
     */
    private Activity activity;
    /**
     * Set by the first back press on the root fragment and cleared by sRunnable 2000 ms later, so
     * only a second press within that window exits.
     */
    private boolean backPressedToExitOnce = false;
    /**
     * Reused by showToast so that repeated back presses update one toast instead of stacking new
     * ones.
     */
    private Toast toast = null;

    /**
     * Parsed from the "login" setting in buildDrawer; it stays null when no login is stored, and
     * the contact dialog receives it as it is.
     */
    private Login login;

    private MaterialAccount account;
    private MaterialSection section_home, section_change_password,
            section_contact, section_favorites, section_help, section_alerts,
            section_logout, section_unsubscribe, section_share, section_app_rate;
    /**
     * Created in init before initListeners and onNewIntent, because buildDrawer and onResume parse
     * stored JSON with it.
     */
    private Gson gson;
    private UnSubscribeHelper unSubscribeHelper;
    private GetPasswordHelper getPasswordHelper;
    private ContactAppHelper contactAppHelper;
    private GetDetailAdsHelper getDetailAdsHelper;
    private GetListAdsHelper getListAdsHelper;
    private GetFiltersHelper getFiltersHelper;
    private GetTokenAppHelper getTokenAppHelper;
    /**
     * Schedules sRunnable for the double-press exit; onDestroy removes pending work so the flag
     * reset does not run after teardown.
     */
    private final WeakHandler mHandler = new WeakHandler();
    /**
     * typeDevice is "tablet" or "smartphone" and is passed with every analytics screen or event.
     * data holds the current intent's data string, which the token and filters callbacks later
     * hand to appIndexing.
     */
    private String typeDevice, data;

    /**
     * Posted by onBackPressed to reopen the exit window after the delay.
     */
    private final Runnable sRunnable = new Runnable() {

        @Override
        public void run() {
            backPressedToExitOnce = false;
        }

    };

    /**
     * Runs in a fixed order. Crash reporting and the rate prompt come first. typeDevice is set
     * next, then gson and the helpers, and only then the intent handling, which needs all of them.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        //Crashlytics initialization
        final Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        // Settings for the drawer library: animate the drawer arrow and skip its first-run opening
        // behaviour.
        allowArrowAnimation();
        disableLearningPattern();

        activity = this;

        //Rate App Management
        AppRate.with(this)
                .setInstallDays(10)
                .setLaunchTimes(10)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setCancelable(true)
                .setTitle(activity.getResources().getString(R.string.txt_title_rating_app))
                .setMessage(activity.getResources().getString(R.string.txt_description_rating_app))
                .setTextLater(activity.getResources().getString(R.string.txt_remind_button_rating_app))
                .setTextNever(activity.getResources().getString(R.string.txt_negative_button_rating_app))
                .setTextRateNow(activity.getResources().getString(R.string.txt_positive_button_rating_app))
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);

        // Utilities.isTablet decides the analytics dimension string used by every later
        // sendScreenToAnalytics call.
        if(Utilities.isTablet(activity)){
            typeDevice="tablet";
        }else{
            typeDevice="smartphone";
        }
        gson = new Gson();
        initListeners();
        // Routes the launch intent through the same path as later intents, passing the real
        // savedInstanceState so that a restored activity keeps its fragment state.
        onNewIntent(getIntent(), savedInstanceState);

    }

    /**
     * Android calls this for an intent delivered to an existing instance. Only intents with data
     * are processed, and a fresh empty Bundle is passed so that the two-argument version takes its
     * non-null branch: rebuild the drawer only if it is empty, then fetch a token.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            onNewIntent(intent, new Bundle());
        }
    }

    /**
     * Chooses how to build the drawer from the intent. A VIEW intent with data is a deep link; any
     * other intent clears "utmParams" and builds a plain drawer. For a deep link, the token
     * request at the end starts the chain that ends in appIndexing(data).
     */
    protected void onNewIntent(Intent intent, Bundle savedInstanceState) {
        String action = intent.getAction();
        data = intent.getDataString();
        // Only ACTION_VIEW intents with a non-null data string are treated as links. Any other
        // intent, including a normal launcher start, falls to the final else.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {

            // Keeps the raw link under "utmParams"; the else branch below stores an empty string
            // instead, so a stale link never outlives a plain launch.
            Utilities.putSettingsSharedPreferences("utmParams", data, activity);

            if (savedInstanceState != null) {
                // A drawer delivered through the one-argument onNewIntent already has sections, so
                // rebuilding is skipped then. An empty section list means nothing was built yet,
                // and the drawer is built with isAppIndexing true.
                if (getSectionList() == null || getSectionList().size() == 0) {
                    buildDrawer(null, true, null);
                }

                // The contact dialog needs contactAppHelper and login, so it opens after the
                // drawer, which parses the login.
                if(data.contains(activity.getResources().getString(R.string.txt_contact_us))) {
                    openSection("contact");
                }

                getTokenAppHelper.getToken(false);
            } else {
                // Links for the app's own host are resolved further; links for any other host just
                // get a plain drawer and no token request, so appIndexing never runs for them.
                if (data.contains(activity.getResources().getString(R.string.host))) {
                    if(!data.contains(activity.getResources().getString(R.string.txt_contact_us))) {
                        // Builds the bare root link as scheme + "://" + host + "/". A link equal
                        // to it, ignoring case, opens the normal home screen with isAppIndexing
                        // false; any longer link marks the home fragment as app indexing.
                        String url = activity.getResources().getString(R.string.scheme).concat("://"
                                + activity.getResources().getString(R.string.host) + "/");

                        if (data.equalsIgnoreCase(url)) {
                            buildDrawer(null, false, null);
                        } else {
                            buildDrawer(null, true, null);
                        }
                    } else {
                        // A contact link builds the drawer with section "contact", so buildDrawer
                        // opens the contact dialog once login is parsed. appIndexing later ignores
                        // contact links.
                        buildDrawer(null, false, "contact");
                    }

                    // Starts the chain token → (filters if missing) → appIndexing(data), which
                    // loads the linked content.
                    getTokenAppHelper.getToken(false);
                } else {
                    buildDrawer(null, false, null);
                }
            }
        } else {
            Utilities.putSettingsSharedPreferences("utmParams", "", activity);
            buildDrawer(savedInstanceState, false, null);
        }
    }

    /**
     * Resolves the stored link into a request. A link with "alertId=" loads that alert's list, a
     * detail-style path loads one advert, and any other path loads a listing for the path. The
     * resulting fragment is pushed by the list or detail callbacks. Each branch also logs an
     * analytics screen, but only once a "tokenApp" setting exists. Any exception while splitting
     * the link is caught and printed, so a parse failure never leaves this method.
     */
    private void appIndexing(String data) {
        try {
            if (!data.contains(activity.getResources().getString(R.string.txt_contact_us))) {
                // Example: "...?alertId=42&page=2" is split first on "alertId=" and then on "&",
                // giving alertId "42".
                if(data.contains("alertId=")) {
                    String alertId = data.split("alertId=")[1].split("\\&")[0];

                    getListAdsHelper.getListAds(1, null, null, false, alertId,
                            "1", null, "filtersInitials", null, null);

                    if (Utilities.getSettingsSharedPreferences("tokenApp", this) != null) {
                        AnalyticsUtilities.sendScreenToAnalytics(activity, "appIndexing_alertId", typeDevice);
                    }
                } else {
                    String path, urlPath;
                    path = data.replace("https://", "").replace("http://", "").replace("urban-app://", "");
                    urlPath = path.split("\\?")[0];

                    String[] urlParts = urlPath.split("/");
                    // Detail form: the first path segment equals the txt_detail_app_indexing
                    // string with its slashes removed. The advert id is the text of the next
                    // segment before its first "_", so a segment "123_flat" gives id "123".
                    if (urlParts.length >= 1 && urlParts[1].equalsIgnoreCase(activity.getResources().getString(R.string.txt_detail_app_indexing).replace("/", ""))) {
                        String adId = urlParts[2].split("_")[0];
                        // urlPath already has the query removed, so this cut only matters if a "?"
                        // survives in the segment. It keeps everything before it.
                        if(adId.contains("?")) {
                            adId = adId.substring(0, adId.indexOf("?"));
                        }
                        // The detail helper receives an Advert that carries only the id. Its
                        // success callback reads the full advert back from the "advertSelected"
                        // setting.
                        Advert advert = new Advert();
                        advert.setIdAdvert(adId);

                        getDetailAdsHelper.getDetail(advert);

                        if (Utilities.getSettingsSharedPreferences("tokenApp", this) != null) {
                            AnalyticsUtilities.sendScreenToAnalytics(activity, "appIndexing_detail", typeDevice);
                        }
                    } else if (urlParts.length >= 4 && urlParts[3].split("_").length == 2 && !urlParts[3].startsWith("l_")
                            && !urlParts[3].startsWith("t_")
                            && !urlParts[3].startsWith("p_")
                            && !urlParts[3].startsWith("f_")
                            && !urlParts[3].startsWith("o_")) {

                        // For "flat_987" the id is the part after the underscore, "987". This is
                        // the reverse of the first form, where the id comes first.
                        String adId = urlParts[3].split("_")[1];
                        if(adId.contains("?")) {
                            adId = adId.substring(0, adId.indexOf("?"));
                        }
                        Advert advert = new Advert();
                        advert.setIdAdvert(adId);
                        getDetailAdsHelper.getDetail(advert);
                        if (Utilities.getSettingsSharedPreferences("tokenApp", this) != null) {
                            AnalyticsUtilities.sendScreenToAnalytics(activity, "appIndexing_detail", typeDevice);
                        }
                    } else {
                        // Any other path is passed whole as urlPath with the "COMPLETE" mode, so
                        // the list helper resolves the listing from the link itself.
                        getListAdsHelper.getListAds(1, null, null, false, null,
                                "1", null, "COMPLETE", urlPath, null);
                        if (Utilities.getSettingsSharedPreferences("tokenApp", this) != null) {
                            AnalyticsUtilities.sendScreenToAnalytics(activity, "appIndexing_listing", typeDevice);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the drawer. Home, favourites and alerts become top sections; contact, share, rate,
     * help, change password, unsubscribe and logout become bottom sections, in that order. The
     * account header is then filled from the stored login, or left empty with the logged-in-only
     * sections hidden. The section fields must be assigned here before hideSections, logout or the
     * notification counters are used.
     */
    private void buildDrawer(Bundle savedInstanceState, boolean isAppIndexing, String section) {
        // With restored state, the home fragment is set directly using the isAppIndexing flag
        // before the sections are rebuilt.
        if (savedInstanceState != null) {
            setFragment(HomeFragment.newInstance(isAppIndexing),
                    activity.getResources()
                            .getString(R.string.section_home));
        }

        section_home = newSection(
                getResources().getString(R.string.section_home),
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_house, null),
                HomeFragment.newInstance(isAppIndexing)).setSectionColor(
                ContextCompat.getColor(this,
                        R.color.font_menu_item_text_color),
                ContextCompat.getColor(this,
                        R.color.font_color_text_home));

        section_favorites = newSection(
                getResources().getString(R.string.section_favorites),
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite_menu, null),
                ListFavoritesCardFragment.newInstance()).setSectionColor(
                ContextCompat.getColor(this,
                        R.color.font_menu_item_text_color),
                ContextCompat.getColor(this,
                        R.color.font_color_text_home));

        section_alerts = newSection(
                getResources().getString(R.string.section_alerts),
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_alert, null),
                ListAlertsCardFragment.newInstance()).setSectionColor(
                ContextCompat.getColor(this,
                        R.color.font_menu_item_text_color),
                ContextCompat.getColor(this,
                        R.color.font_color_text_home));

        addSection(section_home);
        addSection(section_favorites);
        addSection(section_alerts);

        section_help = newSection(
                getResources().getString(R.string.section_help),
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_help, null),
                ListHelpCardFragment.newInstance()).setSectionColor(
                ContextCompat.getColor(this,
                        R.color.font_menu_item_text_color),
                ContextCompat.getColor(this,
                        R.color.font_color_text_home));

        // Action-only sections such as logout, change password, share, contact, rate and
        // unsubscribe run a listener instead of showing a fragment. Each listener sends its
        // analytics screen first.
        MaterialSectionListener target_logout = new MaterialSectionListener() {

            @Override
            public void onClick(MaterialSection materialSection) {
                //Send to analytics
                AnalyticsUtilities.sendScreenToAnalytics(activity, "logout", typeDevice);

                DialogUtilities.showDialogLogoutFromMenu(activity);
            }
        };

        section_logout = newSection(
                getResources().getString(R.string.logout), R.drawable.ic_logout,
                target_logout).setSectionColor(
                ContextCompat.getColor(this,
                        R.color.font_menu_item_text_color),
                ContextCompat.getColor(this,
                        R.color.font_color_text_home));

        MaterialSectionListener target_change_password = new MaterialSectionListener() {

            @Override
            public void onClick(MaterialSection materialSection) {
                //Send to analytics
                AnalyticsUtilities.sendScreenToAnalytics(activity, "changePassword", typeDevice);

                // The dialog receives getPasswordHelper, so its result comes back through
                // onGetPasswordListenerChange or onGetPasswordListenerError.
                DialogUtilities.showDialogChangePassword(activity, getPasswordHelper);
            }
        };

        MaterialSectionListener target_share = new MaterialSectionListener() {

            @Override
            public void onClick(MaterialSection materialSection) {

                //Send to analytics
                AnalyticsUtilities.sendScreenToAnalytics(activity, "shareApp", typeDevice);

                // Opens a plain-text share chooser whose subject is the app name plus " App", and
                // whose body is the share text followed by the store link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " App");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.txt_share_app) + " " +
                        getResources().getString(R.string.txt_link_app_market));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name) + " App"));
            }
        };

        section_share = newSection(
                getResources().getString(R.string.section_share),
                R.drawable.ic_share,
                target_share).setSectionColor(
                ContextCompat.getColor(this,
                        R.color.font_menu_item_text_color),
                ContextCompat.getColor(this,
                        R.color.font_color_text_home));

        MaterialSectionListener target_contact = new MaterialSectionListener() {

            @Override
            public void onClick(MaterialSection materialSection) {
                //Send to analytics
                AnalyticsUtilities.sendScreenToAnalytics(activity, "talkToUs", typeDevice);

                // login is read when the click happens, so it reflects whatever buildDrawer last
                // parsed, or null if no login was stored.
                DialogUtilities.showDialogContactUs(activity, contactAppHelper, login);
            }
        };

        MaterialSectionListener target_app_rate = new MaterialSectionListener() {

            @Override
            public void onClick(MaterialSection materialSection) {
                //Send to analytics
                AnalyticsUtilities.sendScreenToAnalytics(activity, "rateApp", typeDevice);

                // Opens the rating dialog on request, bypassing the install and launch thresholds
                // that gate the automatic prompt in init.
                AppRate.with(activity)
                        .setCancelable(true)
                        .showRateDialog(activity);
            }
        };

        section_app_rate = newSection(
                getResources().getString(R.string.section_app_rate),
                R.drawable.ic_rate,
                target_app_rate).setSectionColor(
                ContextCompat.getColor(this,
                        R.color.font_menu_item_text_color),
                ContextCompat.getColor(this,
                        R.color.font_color_text_home));

        section_contact = newSection(
                getResources().getString(R.string.section_contact),
                R.drawable.ic_mail_white,
                target_contact).setSectionColor(
                ContextCompat.getColor(this,
                        R.color.font_menu_item_text_color),
                ContextCompat.getColor(this,
                        R.color.font_color_text_home));

        section_change_password = newSection(
                getResources()
                        .getString(R.string.change_password),
                R.drawable.ic_password,
                target_change_password).setSectionColor(
                ContextCompat.getColor(this,
                        R.color.font_menu_item_text_color),
                ContextCompat.getColor(this,
                        R.color.font_color_text_home));

        MaterialSectionListener target_unsubscribe = new MaterialSectionListener() {

            @Override
            public void onClick(MaterialSection materialSection) {
                //Send to analytics
                AnalyticsUtilities.sendScreenToAnalytics(activity, "unsubscribe", typeDevice);

                DialogUtilities.showDialogUnsubscribe(activity, unSubscribeHelper);
            }
        };

        // Unlike the other sections, unsubscribe gets no custom section colour and keeps the
        // library default.
        section_unsubscribe = newSection(
                getResources()
                        .getString(R.string.unsubscribe),
                R.drawable.ic_unsubscribe,
                target_unsubscribe);

        // Bottom sections appear in the order added here.
        addBottomSection(section_contact);
        addBottomSection(section_share);
        addBottomSection(section_app_rate);
        addBottomSection(section_help);
        addBottomSection(section_change_password);
        addBottomSection(section_unsubscribe);
        addBottomSection(section_logout);

        // Back navigation is handled in backToSection
        setBackPattern(BACKPATTERN_CUSTOM);

        int backgroundId = R.drawable.drawer_account_back;
        int colorAccountName = R.color.font_color_account_name;
        int colorAccountEmail = R.color.font_color_account_email;
        // A stored "login" JSON string means a signed-in user. Its name and email fill the header,
        // and its favourite and alert counts become the section badges.
        if (Utilities.getSettingsSharedPreferences("login",
                activity) != null) {
            String json_login = Utilities.getSettingsSharedPreferences("login",
                    activity);
            login = gson.fromJson(json_login, Login.class);

            account = new MaterialAccount(this.getResources(),
                    login.getName(),
                    login.getEmail(),
                    R.drawable.account_launcher, backgroundId);
            initNotificationsNumber(login);
        } else {
            // Without a login the header shows empty strings, and logout, change password and
            // unsubscribe are hidden.
            account = new MaterialAccount(this.getResources(), "", "",
                    R.drawable.account_launcher, backgroundId);
            hideSections();
        }

        addAccount(account);

        this.setUsernameTextColor(ContextCompat.getColor(this,
                colorAccountName));
        this.setUserEmailTextColor(ContextCompat.getColor(this,
                colorAccountEmail));
        // Registers this activity for account events; the overrides below leave them empty.
        this.setAccountListener(this);

        // A requested section counts as an app-indexing open for analytics, but only once a token
        // has been stored.
        if(section != null && Utilities.getSettingsSharedPreferences("tokenApp", this) != null) {
            AnalyticsUtilities.sendScreenToAnalytics(activity, "appIndexing", typeDevice);
        }

        if(section != null) {
            openSection(section);
        }

    }

    /**
     * Only "contact" is recognised, and it shows the contact dialog with contactAppHelper and
     * login. Any other value does nothing.
     */
    public void openSection(String section){
        switch (section) {
            case "contact":
                //Send to analytics
                AnalyticsUtilities.sendScreenToAnalytics(activity, "talkToUs", typeDevice);

                DialogUtilities.showDialogContactUs(activity, contactAppHelper, login);
                break;
            default:
                break;
        }
    }

    /**
     * First prepares the fragment below the top one, and then either pops it or runs the exit
     * check. When leaving the map or the filters screen, the previous fragment gets "currentPage"
     * 1 if the top fragment reports refreshed results and 0 otherwise; the map also passes its
     * polygon as JSON under "polyLoc". Leaving a detail screen gives "currentPage" 0 to a list
     * fragment below it.
     */
    @Override
    public void onBackPressed() {
        List<android.support.v4.app.Fragment> fragments = getChildFragmentStack();
        android.support.v4.app.Fragment currentFragment = fragments.get(fragments.size() - 1);

        if (currentFragment instanceof MapAdvertsFragment) {
            android.support.v4.app.Fragment previousFragment = fragments.get(fragments.size() - 2);

            // getArguments returns the fragment's own Bundle, so when one exists the puts below
            // take effect even on an added fragment. A new Bundle is attached only when the
            // fragment is not added.
            Bundle args = previousFragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }

            if (((MapAdvertsFragment) currentFragment).isRefreshResults()) {
                args.putString("polyLoc",
                        gson.toJson(((MapAdvertsFragment) currentFragment).getPolyLoc()));

                args.putInt("currentPage", 1);
                if (!previousFragment.isAdded()) {
                    previousFragment.setArguments(args);
                }
            } else {
                args.putInt("currentPage", 0);
                if (!previousFragment.isAdded()) {
                    previousFragment.setArguments(args);
                }
            }
        } else if (currentFragment instanceof DetailAdvertFragment) {
            android.support.v4.app.Fragment previousFragment = fragments.get(fragments.size() - 2);

            Bundle args = previousFragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }

            if (previousFragment instanceof ListAdvertsFragment) {
                args.putInt("currentPage", 0);
                if (!previousFragment.isAdded()) {
                    previousFragment.setArguments(args);
                }
            }

        } else if (currentFragment instanceof FiltersFragment) {
            android.support.v4.app.Fragment previousFragment = fragments.get(fragments.size() - 2);

            Bundle args = previousFragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }

            if (((FiltersFragment) currentFragment).isRefreshResults()) {
                args.putInt("currentPage", 1);
                if (!previousFragment.isAdded()) {
                    previousFragment.setArguments(args);
                }
            } else {
                args.putInt("currentPage", 0);
                if (!previousFragment.isAdded()) {
                    previousFragment.setArguments(args);
                }
            }
        }

        // At the root fragment, back must be pressed twice within 2000 ms to exit. The first press
        // sets the flag, shows txt_exit_app and schedules sRunnable to clear the flag. Deeper
        // fragments are popped by the superclass.
        if (fragments.size() == 1) {
            if (backPressedToExitOnce) {
                super.onBackPressed();
            } else {
                backPressedToExitOnce = true;
                showToast(getResources().getString(R.string.txt_exit_app));
                mHandler.postDelayed(sRunnable, 2000); // 2 sec.
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Creates the toast on first use, or when the existing one has no view. Otherwise it just
     * replaces the text, so quick presses reuse one toast.
     */
    private void showToast(String message) {
        if (toast == null) {
            // Create toast if found null, it would he the case of first call only
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);

        } else if (toast.getView() == null) {
            // Toast has no view, so create new one
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);

        } else {
            // Update the message of the existing toast
            toast.setText(message);
        }

        // Showing toast finally
        toast.show();
    }

    /**
     * Called from onPause so that the exit hint does not stay on screen after the activity leaves
     * the foreground.
     */
    private void killToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    protected void onPause() {
        killToast();

        super.onPause();
        // Marks the activity as not visible, which makes the listener callbacks skip their dialogs
        // and fragment changes until onResume.
        AnalyticsApp.activityPaused();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set arrow resource override
        setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(sRunnable);
    }

    /**
     * Reads the stored token. Gson returns null for a missing setting, so there is nothing to
     * check before the first token is stored. An expiration time earlier than
     * System.currentTimeMillis() triggers a refresh request with true.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Verify Token
        TokenApp tokenApp = gson.fromJson(Utilities.getSettingsSharedPreferences("tokenApp",
                activity), TokenApp.class);
        if (tokenApp != null && tokenApp.getExpiration() < System.currentTimeMillis()) {
            getTokenAppHelper.getToken(true);
        }

        // Marks the activity as visible again, re-enabling the UI work in the listener callbacks.
        AnalyticsApp.activityResumed();
    }

    /**
     * Called under BACKPATTERN_CUSTOM. It clears the whole support back stack, including the first
     * entry, and stays on the current section, so back from a section returns to its root
     * fragment.
     */
    @Override
    protected MaterialSection backToSection(MaterialSection currentSection) {
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return currentSection;
    }

    /**
     * Signs the user out locally. It blanks the header and sets the stored login, password, alerts
     * and favourites to null. It then hides the account-only sections, zeroes the badges and shows
     * a home fragment that is not app indexing.
     */
    public void logout() {
        ((MaterialNavigationDrawer) activity).setUsername("");
        ((MaterialNavigationDrawer) activity).setUserEmail("");

        // Reset SharedPreferences
        Utilities.putSettingsSharedPreferences("login", null, activity);
        Utilities.putSettingsSharedPreferences("currentPassword", null, activity);
        Utilities.putSettingsSharedPreferences("myAlerts", null, activity);
        Utilities.putSettingsSharedPreferences("myFavourites", null, activity);

        // Hide sections
        hideSections();

        // Reset Notifications number
        resetNotificationsNumber();

        setFragment(HomeFragment.newInstance(false), activity
                .getResources().getString(R.string.section_home));
    }

    /**
     * Dereferences the section fields, so it must run only after buildDrawer has created them.
     */
    public void hideSections() {
        section_logout.getView().setVisibility(View.GONE);
        section_change_password.getView().setVisibility(View.GONE);
        section_unsubscribe.getView().setVisibility(View.GONE);
    }

    public void resetNotificationsNumber() {
        section_favorites.setNotifications(0);
        section_alerts.setNotifications(0);
    }

    /**
     * Copies the favourite and alert counts from the login into the drawer badges;
     * resetNotificationsNumber sets both back to 0.
     */
    private void initNotificationsNumber(Login login) {
        section_favorites.setNotifications(login.getFavAdNumber());
        section_alerts.setNotifications(login.getAlertsNumber());
    }

    /**
     * Creates each network helper with this activity and registers the activity as its listener.
     * This must run before onNewIntent, which calls getTokenAppHelper, and before any section
     * click that uses a helper.
     */
    private void initListeners() {
        unSubscribeHelper = new UnSubscribeHelper(activity);
        unSubscribeHelper.setUnSubscribeListener(this);

        getPasswordHelper = new GetPasswordHelper(activity);
        getPasswordHelper.setGetPasswordListener(this);

        contactAppHelper = new ContactAppHelper(activity);
        contactAppHelper.setContactAppListener(this);

        getDetailAdsHelper = new GetDetailAdsHelper(activity);
        getDetailAdsHelper.setDetailAdsListener(this);

        getListAdsHelper = new GetListAdsHelper(activity);
        getListAdsHelper.setListAdsListener(this);

        getTokenAppHelper = new GetTokenAppHelper(activity);
        getTokenAppHelper.setTokenAppListener(this);

        getFiltersHelper = new GetFiltersHelper(activity);
        getFiltersHelper.setFiltersListener(this);
    }

    @Override
    public void onAccountOpening(MaterialAccount materialAccount) {
    }

    @Override
    public void onChangeAccount(MaterialAccount materialAccount) {
    }

    @Override
    public void onHomeAsUpSelected() {
    }

    /**
     * Shows the unsubscribe result. The positive callback also logs an analytics event. The
     * positive, negative and cancel callbacks all call logout, so the local session is cleared
     * whichever of these three fires.
     */
    @Override
    public void onUnSubscribeListenerChange(String msg) {

        if (AnalyticsApp.isActivityVisible()) {
            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .title(activity.getResources().getString(
                            R.string.title_info)).content(msg)
                    .contentColorRes(R.color.font_color_text)
                    .positiveText(activity.getResources().getString(R.string.txt_button_accept)).positiveColorRes(
                            R.color.font_color_primary_dark)
                    .titleColorRes(R.color.font_color_dialog_title)
                    .backgroundColorRes(R.color.font_color_white).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            //Send to analytics
                            AnalyticsUtilities.sendEventToAnalytics(activity, "unsubscribe", typeDevice, "access");

                            logout();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            logout();
                        }
                    }).cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            logout();
                        }
                    }).build();
            dialog.show();
        }
    }

    @Override
    public void onUnSubscribeListenerError(String title, String msg) {
        // Error callbacks show the helper's title and message only while the activity is visible;
        // otherwise the error is dropped.
        if (AnalyticsApp.isActivityVisible()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    @Override
    public void onGetPasswordListenerChange(String msg) {
        if (AnalyticsApp.isActivityVisible()) {
            DialogUtilities.showDialog(activity,
                    activity.getResources().getString(R.string.title_info),
                    msg);
        }
    }

    @Override
    public void onGetPasswordListenerError(String title, String msg) {
        if (AnalyticsApp.isActivityVisible()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    @Override
    public void onContactAppListenerChange(String msg) {
        if (AnalyticsApp.isActivityVisible()) {
            DialogUtilities.showDialog(activity,
                    activity.getResources().getString(R.string.title_info),
                    msg);
        }
    }

    @Override
    public void onContactAppListenerError(String title, String msg) {
        if (AnalyticsApp.isActivityVisible()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    /**
     * Clears "myLocation", reads the advert from the "advertSelected" setting and pushes a
     * DetailAdvertFragment for it, titled with the advert's property type.
     */
    @Override
    public void onGetDetailAdsListenerChange() {
        if (AnalyticsApp.isActivityVisible()) {
            Utilities.putSettingsSharedPreferences("myLocation", null, activity);
            String json_advert = Utilities.getSettingsSharedPreferences("advertSelected",
                    activity);
            Advert advertSelected = gson
                    .fromJson(json_advert,
                            Advert.class);

            ((MaterialNavigationDrawer) activity)
                    .setFragmentChild(DetailAdvertFragment.newInstance(advertSelected),
                            advertSelected
                                    .getPropertyType());
        }
    }

    @Override
    public void onGetDetailAdsListenerError(String title, String msg) {
        if (AnalyticsApp.isActivityVisible()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    /**
     * Clears "myLocation" and pushes a list fragment built from the alert id, sort order and
     * originating URL. The other callback arguments are not used here.
     */
    @Override
    public void onGetListAdsListenerChange(boolean hasCriteriaSort, int numPage, String alertId, String sortBy, ArrayList<LatLng> polyLoc, String urlOrigin) {
        if (AnalyticsApp.isActivityVisible()) {
            Utilities.putSettingsSharedPreferences("myLocation", null, activity);

            ((MaterialNavigationDrawer) activity)
                    .setFragmentChild(ListAdvertsFragment.newInstance(null, null, alertId, null, sortBy, urlOrigin),
                            activity.getResources().getString(R.string.title_adverts));
        }
    }

    /**
     * Falls back to a home fragment that is not app indexing, then shows the error, so a failed
     * deep-link listing still leaves a usable screen.
     */
    @Override
    public void onGetListAdsListenerError(String title, int numPage, String msg) {
        if (AnalyticsApp.isActivityVisible()) {
            setFragment(HomeFragment.newInstance(false), activity
                    .getResources().getString(R.string.section_home));
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    /**
     * Continues the deep-link chain only when isCurrentTokenExpired is false; a true flag ends the
     * callback with no further work. With stored filters the link is resolved at once; otherwise
     * the filters are fetched first, and onGetFiltersListenerChange resolves it.
     */
    @Override
    public void onGetTokenAppListenerChange(boolean isCurrentTokenExpired) {
        if (!isCurrentTokenExpired) {
            if (Utilities.getSettingsSharedPreferences("filters", activity) != null) {
                appIndexing(data);
            } else {
                getFiltersHelper.getFilters(-1, "INITIAL");
            }
        }
    }

    /**
     * A token failure sends the user to AvailableActivity with the message and closes this
     * activity. This happens whether the dialog is accepted or cancelled, so the app cannot
     * continue without a token.
     */
    @Override
    public void onGetTokenAppListenerError(final String title, final String msg) {
        if (AnalyticsApp.isActivityVisible()) {
            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .title(title)
                    .content(msg)
                    .positiveText(activity.getResources().getString(R.string.txt_button_accept)).positiveColorRes(
                            R.color.font_color_primary_dark)
                    .titleColorRes(R.color.font_color_dialog_title)
                    .backgroundColorRes(R.color.font_color_white).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(
                                @NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            Intent i = new Intent(activity, AvailableActivity.class);
                            i.putExtra("msg", msg);
                            startActivity(i);
                            finish();
                        }
                    }).cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            Intent i = new Intent(activity, AvailableActivity.class);
                            i.putExtra("msg", msg);
                            startActivity(i);
                            finish();
                        }
                    }).build();
            dialog.show();
        }
    }

    /**
     * Resolves the link saved in data once the initial filters have loaded. This completes the
     * path started when filters were missing at token time.
     */
    @Override
    public void onGetFiltersListenerChange() {
        appIndexing(data);
    }

    @Override
    public void onGetFiltersListenerError(String title, String msg) {
    }

}
