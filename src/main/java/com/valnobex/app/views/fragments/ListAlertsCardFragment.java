/*
 * Shows the logged-in user's saved alerts as animated cards. A tap on a card, or the "show ads"
 * menu item, turns that alert into the ad search filters and opens the advert list. onAttach
 * stores the activity, and onCreate uses it to read the "filters" JSON from shared preferences and
 * to build the helpers, with this fragment as each helper's listener. onActivityCreated asks for
 * the alert list when a "login" preference exists; onAlertsListenerChange then rebuilds the cards
 * from the "myAlerts" preference. A card tap writes filters and preferences, optionally fetches
 * subtypes, then requests ads, and the ads callback opens ListAdvertsFragment. The filters list,
 * idsLocs, isLoading and the progress overlay are shared between the card handlers and the helper
 * callbacks.
 */
package com.valnobex.app.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.valnobex.app.R;
import com.valnobex.app.helpers.AlertsHelper;
import com.valnobex.app.helpers.GetListAdsHelper;
import com.valnobex.app.helpers.GetPasswordHelper;
import com.valnobex.app.helpers.GetSubTypesHelper;
import com.valnobex.app.helpers.LoginAppHelper;
import com.valnobex.app.listeners.AlertsListener;
import com.valnobex.app.listeners.GetListAdsListener;
import com.valnobex.app.listeners.GetPasswordListener;
import com.valnobex.app.listeners.GetSubtypesListener;
import com.valnobex.app.listeners.LoginAppListener;
import com.valnobex.app.models.DataAlert;
import com.valnobex.app.models.FilterData;
import com.valnobex.app.models.Login;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.Utilities;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardListView;
import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Fragment that lists the alerts of the logged user as cards.
 */
public class ListAlertsCardFragment extends Fragment implements LoginAppListener, AlertsListener, GetPasswordListener, GetListAdsListener, GetSubtypesListener {

    // Views
    private ButtonRectangle sign_in;
    /**
     * The progress overlay is shown while a helper request runs and hidden by its callbacks. The
     * other two panels are the sign-in prompt and the empty-list message.
     */
    private RelativeLayout progress, relative_login_required, relative_no_alerts;
    /**
     * Bound in onCreateView and only shown or hidden here; initAlertCards looks the list view up
     * again through the activity to attach its adapter.
     */
    private CardListView listView;
    /**
     * Root of the inflated layout, kept so onDetach can unbind the drawables under mainLayout.
     */
    private View view;

    // Variables
    private ScaleInAnimationAdapter mAnimAdapter;
    /**
     * One Gson instance reads and writes every JSON preference this fragment touches: filters,
     * login and myAlerts.
     */
    private Gson gson;
    /**
     * Replaced as a whole each time a "list" result is read from the "myAlerts" preference.
     */
    private ArrayList<DataAlert> myAlerts = new ArrayList<>();
    /**
     * Either "tablet" or "smartphone", set in onCreate and sent as a label with every analytics
     * event and screen.
     */
    private String typeDevice;
    /**
     * First location id of the alert last tapped, or null. It is written by a card tap or the
     * show-ads menu item and read in onGetListAdsListenerChange.
     */
    private String idsLocs;
    /**
     * Blocks a second card tap while an ad search started by a tap is still running.
     */
    private boolean isLoading = false;

    // Helpers
    private LoginAppHelper loginAppHelper;
    /**
     * Each helper is created in initListeners and reports back through the listener methods this
     * fragment implements.
     */
    private GetPasswordHelper getRecoverPasswordHelper;
    private AlertsHelper alertsHelper;
    private GetListAdsHelper getListAdsHelper;
    private GetSubTypesHelper getSubTypesHelper;

    // Activity
    private Activity activity;

    // Filters
    private ArrayList<FilterData> filters;
    /**
     * Reassigned on each ReloadFilters call and used there only to test whether the filter exists
     * in the list.
     */
    private FilterData filter_operation, filter_type_property, filter_subtype_property, filter_rooms, filter_baths, filter_price, filter_surface;

    /**
     * Takes no arguments; everything the fragment needs is read from shared preferences.
     */
    public static ListAlertsCardFragment newInstance() {
        ListAlertsCardFragment fragment = new ListAlertsCardFragment();

        return fragment;
    }

    /**
     * activity is already set here because onAttach runs before onCreate. initListeners must run
     * here, because onActivityCreated calls alertsHelper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gson
        gson = new Gson();

        // Filters
        filters = gson.fromJson(Utilities.getSettingsSharedPreferences("filters", activity), new TypeToken<ArrayList<FilterData>>() {
        }.getType());

        // Initialize Helpers
        initListeners();

        // getTypeDevice
        if (Utilities.isTablet(activity))
            typeDevice = "tablet";
        else
            typeDevice = "smartphone";
    }

    /**
     * Inflates the alerts layout, binds the views and wires the sign-in button. An access event
     * and a screen view go to analytics every time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.alerts, container, false);

        // Initialize View
        listView = (CardListView) view.findViewById(R.id.listView);
        relative_login_required = (RelativeLayout) view.findViewById(R.id.relative_login_required);
        sign_in = (ButtonRectangle) view.findViewById(R.id.sign_in);
        progress = (RelativeLayout) view.findViewById(R.id.relative_layout_progressbar);
        relative_no_alerts = (RelativeLayout) view.findViewById(R.id.relative_no_alerts);
        // The sign-in button's label gets a larger size and the button text colour from resources.
        sign_in.getTextView().setTextSize(22.0F);
        sign_in.getTextView().setTextColor(ContextCompat.getColor(activity, R.color.font_color_text_button));

        // The dialog gets loginAppHelper and getRecoverPasswordHelper, so its results return to
        // onLoginAppListenerChange, onLoginAppListenerError and the GetPasswordListener methods.
        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open Dialog sign in
                DialogUtilities.showDialogSignIn(v, activity, loginAppHelper, getRecoverPasswordHelper);
            }
        });

        // Send event to analytics.
        AnalyticsUtilities.sendEventToAnalytics(activity, "myAlerts", typeDevice, "access");

        // Send screen to analytics.
        AnalyticsUtilities.sendScreenToAnalytics(activity, "myAlerts", typeDevice);

        return view;
    }

    /**
     * Runs after the view exists, so panels can be toggled here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset so that a rebuilt view accepts card taps again, even if an earlier ad search never
        // cleared the flag.
        isLoading = false;

        // A stored "login" preference means the user is signed in; otherwise only the list is
        // hidden and the sign-in panel keeps its layout visibility.
        if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
            Login login = gson.fromJson(json_login, Login.class);

            // The login panel is hidden and the alerts are requested with the stored email. The
            // result arrives in onAlertsListenerChange or onAlertsListenerError, and both hide the
            // progress overlay again.
            relative_login_required.setVisibility(View.GONE);
            alertsHelper.getAlerts(login.getEmail());
            progress.setVisibility(View.VISIBLE);
        } else
            listView.setVisibility(View.GONE);
    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The activity is taken from getActivity rather than from the context argument. Helpers,
     * dialogs, preferences and the drawer casts all use this field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Activity
        activity = getActivity();
    }

    /**
     * Frees the drawables of the view kept from onCreateView once the fragment leaves its
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Unbind the drawables for onCreateView
        Utilities.unbindDrawables(view.findViewById(R.id.mainLayout));
    }

    //------------------ Custom Functions ------------------//

    /**
     * Initialize the list of alert cards.
     *
     * @param myAlerts The all alerts of user.
     */
    private void initAlertCards(ArrayList<DataAlert> myAlerts) {
        // One AlertCard per alert, in list order. The card id is the alert id, and the click
        // handler later passes it on as the alert to search.
        ArrayList<Card> cards = new ArrayList<Card>();

        for (int i = 0; i < myAlerts.size(); i++) {
            AlertCard card = new AlertCard(activity, myAlerts.get(i));
            card.setId(myAlerts.get(i).getAlertId());
            card.setTitle(myAlerts.get(i).getLocationText());
            cards.add(card);
        }

        // An empty list shows the no-alerts panel; the adapter is still set, so any old cards are
        // cleared.
        if (cards.size() == 0) {
            relative_no_alerts.setVisibility(View.VISIBLE);
        } else {
            relative_no_alerts.setVisibility(View.GONE);
        }

        // The adapter inflates each row from alert_card, and AlertCard fills the inner
        // alert_layout.
        CardArrayAdapter mCardArrayAdapter = new CardArrayAdapter(activity, cards);
        mCardArrayAdapter.setRowLayoutId(R.layout.alert_card);
        // Looked up through the activity at call time. If the list is not found, no adapter is
        // attached and no cards appear.
        CardListView listView = (CardListView) activity.findViewById(R.id.listView);
        if (listView != null) {
            // The scale-in adapter wraps the card adapter and must be given the list view it
            // animates before it becomes that list's adapter.
            mAnimAdapter = new ScaleInAnimationAdapter(mCardArrayAdapter);
            mAnimAdapter.setAbsListView(listView);
            listView.setAdapter(mAnimAdapter);
            mAnimAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Method for ReloadFilters
     *
     * @param myAlert Alert selected.
     */
    private void ReloadFilters(DataAlert myAlert) {

        // Set the Operation Filter
        filter_operation = Utilities.getFilter(filters, activity.getResources().getString(R.string.txt_field_filter_operation));

        // The operation type id is written into the operation filter. The whole filters list is
        // saved straight after, so the stored JSON holds every change made so far even if a later
        // step fails.
        if (filter_operation != null) {
            Utilities.setValueListBotoneraInFilter(activity.getResources().getString(R.string.txt_field_filter_operation), myAlert.getOperationTypeId(),
                    filters);

            String json_filters = gson.toJson(filters);
            Utilities.putSettingsSharedPreferences("filters", json_filters, activity);
        }

        // Change the PropertyType Filter
        filter_type_property = Utilities.getFilter(filters, activity.getResources().getString(R.string.txt_filter_property_type_in_filter_alerts));

        // The property type ids go in as one JSON array string, as the multi-choice filter reads
        // them. An alert with a null or empty list leaves this filter as it was.
        if (filter_type_property != null && myAlert.getPropertyTypeId() != null && myAlert.getPropertyTypeId().size() > 0) {
            Utilities.setValueListInFilter(activity.getResources().getString(R.string.txt_filter_property_type_in_filter_alerts), gson.toJson(myAlert.getPropertyTypeId()),
                    filters);

            String json_filters = gson.toJson(filters);
            Utilities.putSettingsSharedPreferences("filters", json_filters, activity);
        }

        // Set the PropertySubType Filter
        filter_subtype_property = Utilities.getFilter(filters, activity.getResources().getString(R.string.txt_filter_property_sutype_in_filter_alerts));

        // Unlike the property type step, the subtype ids are written without a size check, so an
        // alert's empty subtype list replaces the stored subtypes.
        if (filter_subtype_property != null) {
            Utilities.setValueListInFilter(activity.getResources().getString(R.string.txt_filter_property_sutype_in_filter_alerts), gson.toJson(myAlert.getPropertySubtypeId()),
                    filters);

            String json_filters = gson.toJson(filters);
            Utilities.putSettingsSharedPreferences("filters", json_filters, activity);
        }

        // Set the Rooms Filter
        filter_rooms = Utilities.getFilter(filters, activity.getResources().getString(R.string.txt_filter_rooms_in_filter_alerts));
        // An empty rooms value becomes "0". Rooms are stored as a range with the alert value as
        // minimum and "0" as maximum, so "3" gives the range 3 to 0.
        String rooms = !myAlert.getRooms().isEmpty() ? myAlert.getRooms() : "0";

        // Skipped when the filters list has no rooms filter; the rooms value above is computed
        // either way.
        if (filter_rooms != null) {

            Utilities.setValueRangeInFilter(activity.getResources().getString(R.string.txt_filter_rooms_in_filter_alerts), rooms, "0",
                    filters);

            String json_filters = gson.toJson(filters);
            Utilities.putSettingsSharedPreferences("filters", json_filters, activity);
        }

        // Set the Baths Filter
        filter_baths = Utilities.getFilter(filters, activity.getResources().getString(R.string.txt_filter_baths_in_filter_alerts));
        // The same rule as rooms: an empty value becomes "0" and is stored as the minimum, with
        // "0" as maximum.
        String baths = !myAlert.getBathrooms().isEmpty() ? myAlert.getBathrooms() : "0";

        if (filter_baths != null) {

            Utilities.setValueRangeInFilter(activity.getResources().getString(R.string.txt_filter_baths_in_filter_alerts), baths, "0",
                    filters);

            String json_filters = gson.toJson(filters);
            Utilities.putSettingsSharedPreferences("filters", json_filters, activity);
        }

        // Set the Price Filter
        filter_price = Utilities.getFilter(filters, activity.getResources().getString(R.string.txt_filter_price_in_filter_alerts));
        // Each bound falls back to "0" when empty. For example, min "" and max "200000" give the
        // range "0" to "200000"; the call below takes min first and max second.
        String priceMax = !myAlert.getPriceMax().isEmpty() ? myAlert.getPriceMax() : "0";
        String priceMin = !myAlert.getPriceMin().isEmpty() ? myAlert.getPriceMin() : "0";

        // Only an existing price filter is changed, and the list is saved again afterwards.
        if (filter_price != null) {

            Utilities.setValueRangeInFilter(activity.getResources().getString(R.string.txt_filter_price_in_filter_alerts), priceMin, priceMax,
                    filters);

            String json_filters = gson.toJson(filters);
            Utilities.putSettingsSharedPreferences("filters", json_filters, activity);
        }

        // Set the Surface Filter
        filter_surface = Utilities.getFilter(filters, activity.getResources().getString(R.string.txt_filter_surface_in_filter_alerts));
        // The same empty-to-"0" rule as price, passed as min then max.
        String surfaceMax = !myAlert.getSurfaceMax().isEmpty() ? myAlert.getSurfaceMax() : "0";
        String surfaceMin = !myAlert.getSurfaceMin().isEmpty() ? myAlert.getSurfaceMin() : "0";

        // Only an existing surface filter is changed, and the list is saved again afterwards.
        if (filter_surface != null) {

            Utilities.setValueRangeInFilter(activity.getResources().getString(R.string.txt_filter_surface_in_filter_alerts), surfaceMin, surfaceMax,
                    filters);

            String json_filters = gson.toJson(filters);
            Utilities.putSettingsSharedPreferences("filters", json_filters, activity);
        }
    }

    /**
     * Creates the helpers and assigns this fragment as their listener.
     */
    private void initListeners() {

        // Assign Listener to LoginAppHelper and Initialize
        loginAppHelper = new LoginAppHelper(activity);
        // Each helper is built with the activity, which must already be set, and given this
        // fragment as its listener before any request is made.
        loginAppHelper.setLoginAppListener(this);

        // Assign Listener to AlertsHelper and Initialize
        alertsHelper = new AlertsHelper(activity);
        // Alert list and delete results return to onAlertsListenerChange and
        // onAlertsListenerError.
        alertsHelper.setAlertsAppListener(this);

        // Assign Listener to GetRecoverPasswordHelper and Initialize
        getRecoverPasswordHelper = new GetPasswordHelper(activity);
        // Password recovery from the sign-in dialog reports back to the GetPasswordListener
        // methods.
        getRecoverPasswordHelper.setGetPasswordListener(this);

        // Assign Listener to GetListAdsHelper and Initialize
        getListAdsHelper = new GetListAdsHelper(activity);
        // Ad search results come back to onGetListAdsListenerChange, which opens the advert list.
        getListAdsHelper.setListAdsListener(this);

        // Assign Listener to GetSubTypesHelper and Initialize
        getSubTypesHelper = new GetSubTypesHelper(activity);
        // Subtype results go to onGetSubtypesListenerChange, which starts the ad search for the
        // same alert.
        getSubTypesHelper.setGetSubtypesListener(this);
    }

    //------------------ Implementation LoginAppListener ------------------//

    @Override
    public void onLoginAppListenerChange() {

        // Progressbar
        relative_login_required.setVisibility(View.GONE);
        // The panel and overlay are hidden before the guard, so this happens even when the
        // fragment is no longer added.
        progress.setVisibility(View.GONE);

        // Helper callbacks can arrive after the user has left the screen. Each callback returns
        // here before it touches the activity, dialogs or the drawer.
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        // Login
        String json_login = Utilities.getSettingsSharedPreferences("login", activity);
        // Reads the login JSON stored under "login" to update the drawer and greet the user.
        final Login login = gson.fromJson(json_login, Login.class);

        // Add the elements to my Drawer
        List<MaterialSection> list = ((MaterialNavigationDrawer) activity).getSectionList();
        // Drawer sections are matched by title text. Logout, change password and unsubscribe
        // become visible, and the favorites and alerts sections show the counts stored in the
        // login.
        for (MaterialSection ms : list) {
            if (ms.getTitle().equals(activity.getResources().getString(R.string.logout))
                    || ms.getTitle().equals(activity.getResources().getString(R.string.change_password))
                    || ms.getTitle().equals(activity.getResources().getString(R.string.unsubscribe))
                    ) {
                ms.getView().setVisibility(View.VISIBLE);
            }

            if (ms.getTitle().equals(activity.getResources().getString(R.string.section_favorites))) {
                ms.setNotifications(login.getFavAdNumber());
            }

            if (ms.getTitle().equals(activity.getResources().getString(R.string.section_alerts))) {
                ms.setNotifications(login.getAlertsNumber());
            }
        }

        // Replace the user account info
        ((MaterialNavigationDrawer) activity).setUsername(login.getName());
        ((MaterialNavigationDrawer) activity).setUserEmail(login.getEmail());

        // Show Dialog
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
                        // Both confirming and cancelling the welcome dialog show the list and
                        // request the alerts, so dismissing it still loads the cards.
                        listView.setVisibility(View.VISIBLE);
                        alertsHelper.getAlerts(login.getEmail());
                        progress.setVisibility(View.VISIBLE);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listView.setVisibility(View.VISIBLE);
                        alertsHelper.getAlerts(login.getEmail());
                        progress.setVisibility(View.VISIBLE);
                    }
                })
                .build().show();
    }

    @Override
    public void onLoginAppListenerError(String title, String msg) {

        // Progressbar
        progress.setVisibility(View.GONE);

        // The progress overlay is hidden before this guard; the dialog below is only built while
        // the fragment is attached.
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        // Show Dialog
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(msg)
                .contentColorRes(R.color.font_color_text)
                .positiveText(activity.getResources().getString(R.string.txt_button_accept))
                .positiveColorRes(R.color.font_color_primary_dark)
                .titleColorRes(R.color.font_color_dialog_title)
                .backgroundColorRes(R.color.font_color_white)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // Both confirming and cancelling the error dialog reopen the sign-in dialog
                    // without an anchor view, so the user can retry at once.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Dialog Sign in
                        DialogUtilities.showDialogSignIn(null, activity, loginAppHelper, getRecoverPasswordHelper);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        // Dialog Sign in
                        DialogUtilities.showDialogSignIn(null, activity, loginAppHelper, getRecoverPasswordHelper);
                    }
                })
                .build().show();
    }

    //------------------ Implementation AlertsListener ------------------//

    @Override
    public void onAlertsListenerChange(String msg, String numItems, String operation) {

        // Progressbar
        progress.setVisibility(View.GONE);

        // The overlay is hidden before this check, so a late callback still clears it.
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        // The login is read again because the alert count stored in it is updated and saved back.
        String json_login = Utilities.getSettingsSharedPreferences("login", activity);
        final Login login = gson.fromJson(json_login, Login.class);

        // Set nº alerts
        login.setAlertsNumber(Integer.parseInt(numItems));

        // Save in SharedPreferences
        Utilities.putSettingsSharedPreferences("login", gson.toJson(login), activity);

        // Update the alerts counter in my Drawer
        List<MaterialSection> list = ((MaterialNavigationDrawer) activity).getSectionList();
        // Only the section whose title matches the alerts string gets the new count.
        for (MaterialSection ms : list) {
            if (ms.getTitle().equals(activity.getResources().getString(R.string.section_alerts))) {
                ms.setNotifications(Integer.parseInt(numItems));
            }
        }

        // Reload the list
        if (operation.equalsIgnoreCase("list")) {
            // For the "list" operation, matched ignoring case, the cards are rebuilt from the
            // "myAlerts" preference. When that preference is missing, the existing cards stay. Any
            // other operation asks for the list again, which leads back here with "list".
            String json_my_alerts = Utilities.getSettingsSharedPreferences("myAlerts", activity);

            if (json_my_alerts != null) {
                // Replaces the whole field, so cards always reflect the last stored list.
                myAlerts = gson.fromJson(json_my_alerts, new TypeToken<ArrayList<DataAlert>>() {
                }.getType());

                // Init Alerts Cards
                initAlertCards(myAlerts);
            }
        } else
            alertsHelper.getAlerts(login.getEmail());
    }

    @Override
    public void onAlertsListenerError(String title, String msg) {

        // Progressbar
        progress.setVisibility(View.GONE);

        // Shows the helper's error title and message only while the fragment is attached.
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        // Show Dialog
        DialogUtilities.showDialog(activity, title, msg);
    }

    //------------------ Implementation GetPasswordListener ------------------//

    @Override
    public void onGetPasswordListenerChange(String msg) {

        // Progressbar
        progress.setVisibility(View.GONE);

        // The helper's message is shown under the info title.
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        // Show Dialog
        DialogUtilities.showDialog(activity, activity.getResources().getString(R.string.title_info), msg);
    }

    @Override
    public void onGetPasswordListenerError(String title, String msg) {

        // Progressbar
        progress.setVisibility(View.GONE);

        // The overlay is hidden before this check, and the error dialog shows only while the
        // fragment is attached.
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        // Show Dialog
        DialogUtilities.showDialog(activity, title, msg);
    }

    //------------------ Implementation GetListAdsListener ------------------//

    @Override
    public void onGetListAdsListenerChange(boolean hasCriteriaSort, int numPage, String alertId, String sortBy, ArrayList<LatLng> polyLoc, String urlOrigin) {

        // Opens the advert list with the location id kept from the last tap, plus the alert id and
        // sort order from the helper. The progress overlay and isLoading are not reset here.
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        ((MaterialNavigationDrawer) activity).setFragmentChild(ListAdvertsFragment.newInstance(null, idsLocs, alertId, null, sortBy, null),
                activity.getResources().getString(R.string.title_adverts));
    }

    /**
     * A failed ad search hides the overlay and clears isLoading, so another card tap can start a
     * new search.
     */
    @Override
    public void onGetListAdsListenerError(String title, int numPage, String msg) {

        // Progressbar
        progress.setVisibility(View.GONE);
        isLoading = false;

        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        // Show Dialog
        DialogUtilities.showDialog(activity, title, msg);
    }

    //------------------ Implementation GetSubTypesListener ------------------//

    @Override
    public void onGetSubtypesListenerChange(boolean hasToRefreshAdapter, String alertId) {

        // Delete the Location SharedPreferences
        Utilities.putSettingsSharedPreferences("myLocation", null, activity);

        // Get the List Ads
        getListAdsHelper.getListAds(1, null, null, false, alertId, "1", null, "filtersInitials",
                null, null);

        // Progressbar
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetSubtypesListenerrError(String title, String msg) {

        // Progressbar
        progress.setVisibility(View.GONE);
        // A failed subtype fetch also clears isLoading, because the ad search it would have
        // started never runs.
        isLoading = false;

        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        // Show Dialog
        DialogUtilities.showDialog(activity, title, msg);
    }

    //----------------------------- INNER CLASSES -----------------------------//

    /**
     * AlertCard card for Alert List Advert
     */
    public class AlertCard extends Card {

        // Variables
        private DataAlert myAlert;
        /**
         * Context given by initAlertCards, which is the hosting activity.
         */
        private Context context;

        /**
         * Inner class, so each card can reach the fragment's activity, helpers, isLoading and
         * idsLocs.
         */
        public AlertCard(final Context context, DataAlert alert) {
            super(context, R.layout.alert_layout);
            this.context = context;
            init(alert);
        }

        /**
         * Builds the header, stores the alert for binding, registers the tap handler and attaches
         * the header.
         */
        private void init(DataAlert alert) {

            AlertCardHeader header = new AlertCardHeader(context, alert);

            myAlert = alert;

            // The listener covers only the card's content area, so taps on the header overflow
            // button open the popup menu instead of starting a search.
            addPartialOnClickListener(Card.CLICK_LISTENER_CONTENT_VIEW, new OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {

                    // The isLoading flag lets only one tap start loading ads. It stays true until
                    // onGetListAdsListenerError or onGetSubtypesListenerrError clears it or
                    // onActivityCreated runs again when the view is rebuilt. While it is true,
                    // further taps on any card do nothing.
                    if (!isLoading) {

                        // Set before any work so that a second quick tap finds it true.
                        isLoading = true;

                        // Send event to analytics.
                        AnalyticsUtilities.sendEventToAnalytics(activity, "myAlerts", typeDevice, "listAds");

                        // Set the Location Title
                        Utilities.putSettingsSharedPreferences("locationTitle", myAlert.getLocationText(), activity);

                        // Set the type of Filter
                        Utilities.putSettingsSharedPreferences("filterType", "filtersInitials", activity);

                        // Reload the filters
                        ReloadFilters(myAlert);

                        // Only the first location id is kept; an alert from a map area or a point
                        // has none. onGetListAdsListenerChange passes this value to
                        // ListAdvertsFragment.
                        idsLocs = myAlert.getLocationIds() == null || myAlert.getLocationIds().isEmpty() ? null : myAlert.getLocationIds().get(0);

                        // Set the Search Point
                        if (myAlert.getPointSearch() != null) {
                            // The search point's X and Y are stored as one "X,Y" string under
                            // "globalCoords". For example, X 40.4 and Y -3.7 give "40.4,-3.7".
                            // Alerts without a point leave the earlier value in place.
                            String globalCoords = myAlert.getPointSearch().getX() + "," + myAlert.getPointSearch().getY();

                            // Set the globalCoords
                            Utilities.putSettingsSharedPreferences("globalCoords", globalCoords, activity);
                        }

                        // With property types, the subtypes are fetched first.
                        // onGetSubtypesListenerChange then clears "myLocation" and requests page 1
                        // of ads for the same alert id. Without types, the same ad request is made
                        // here directly.
                        if (myAlert.getPropertyTypeId() != null && myAlert.getPropertyTypeId().size() > 0) {

                            getSubTypesHelper.getSubTypes(myAlert.getPropertyTypeId(), null, false, card.getId());
                        } else {

                            // Delete the Location SharedPreferences
                            Utilities.putSettingsSharedPreferences("myLocation", null, activity);

                            // Get the List Ads
                            getListAdsHelper.getListAds(1, null, null, false, card.getId(), "1", null, "filtersInitials",
                                    null, null);

                            // Progressbar
                            progress.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Header added after the click listener; it fills its title and overflow menu in
            // AlertCardHeader.setupInnerViewElements.
            addCardHeader(header);
        }

        /**
         * Called when a row is bound, and rows can be reused. So every field is set or hidden in
         * every branch, and the icon and text in each pair always change together.
         */
        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {

            if (view != null) {

                TextView rooms = (TextView) view.findViewById(R.id.num_rooms);
                TextView bathrooms = (TextView) view.findViewById(R.id.num_baths);
                TextView location = (TextView) view.findViewById(R.id.location_text);
                TextView areaBuilt = (TextView) view.findViewById(R.id.area_built);
                TextView price = (TextView) view.findViewById(R.id.tv_price);
                TextView operation = (TextView) view.findViewById(R.id.tv_operation);
                TextView propertyType = (TextView) view.findViewById(R.id.tv_property);
                ImageView ic_rooms = (ImageView) view.findViewById(R.id.rooms_image);
                ImageView ic_bathrooms = (ImageView) view.findViewById(R.id.baths_image);
                ImageView ic_area = (ImageView) view.findViewById(R.id.area_image);
                ImageView ic_location = (ImageView) view.findViewById(R.id.location_image);
                ImageView ic_operation = (ImageView) view.findViewById(R.id.operation_image);

                // Set the rooms data.
                if (myAlert.getRooms() != null && !myAlert.getRooms().isEmpty() && !myAlert.getRooms().equals("0")) {
                    ic_rooms.setVisibility(View.VISIBLE);
                    rooms.setVisibility(View.VISIBLE);
                    rooms.setText(myAlert.getRooms() + "+");
                } else {
                    ic_rooms.setVisibility(View.GONE);
                    rooms.setVisibility(View.GONE);

                    // With rooms hidden, the bath icon becomes the first item in the row, so its
                    // margins are zeroed through new LinearLayout params copied from its old ones.
                    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(ic_bathrooms.getLayoutParams());
                    marginParams.setMargins(0, 0, 0, 0);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
                    ic_bathrooms.setLayoutParams(layoutParams);
                }

                // Set the bathrooms data.
                if (myAlert.getBathrooms() != null && !myAlert.getBathrooms().isEmpty() && !myAlert.getBathrooms().equals("0")) {
                    ic_bathrooms.setVisibility(View.VISIBLE);
                    bathrooms.setVisibility(View.VISIBLE);
                    bathrooms.setText(myAlert.getBathrooms() + "+");
                } else {
                    ic_bathrooms.setVisibility(View.GONE);
                    bathrooms.setVisibility(View.GONE);

                    // The same margin reset for the area icon when bathrooms are hidden.
                    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(ic_area.getLayoutParams());
                    marginParams.setMargins(0, 0, 0, 0);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
                    ic_area.setLayoutParams(layoutParams);
                }


                // Surface
                if (myAlert.getSurfaceMax() != null && myAlert.getSurfaceMin() != null) {

                    // "0" stands for an unset bound in the comparisons below.
                    String surfaceMax = "0";
                    String surfaceMin = "0";

                    // Both surface values must parse as integers, and empty or anything not above
                    // zero counts as unset. For example, min 50 and max 0 show " > " plus the min
                    // text. Min 0 and max 120 show " < " plus the max text.
                    if (!myAlert.getSurfaceMax().isEmpty() && Integer.valueOf(myAlert.getSurfaceMax()) > 0)
                        surfaceMax = myAlert.getSurfaceMax();

                    if (!myAlert.getSurfaceMin().isEmpty() && Integer.valueOf(myAlert.getSurfaceMin()) > 0)
                        surfaceMin = myAlert.getSurfaceMin();

                    // Shown again in case a reused row had hidden them; two unset bounds hide them
                    // below.
                    ic_area.setVisibility(View.VISIBLE);
                    areaBuilt.setVisibility(View.VISIBLE);

                    // Both bounds set shows "min - max" from the formatted getters, not the raw
                    // strings used in the checks.
                    if (!surfaceMax.equals("0") && !surfaceMin.equals("0")) {
                        areaBuilt.setText(myAlert.getSurfaceMinFormat() + " - " + myAlert.getSurfaceMaxFormat());
                        ic_area.setVisibility(View.VISIBLE);
                        areaBuilt.setVisibility(View.VISIBLE);
                    } else if (surfaceMax.equals("0") && surfaceMin.equals("0")) {
                        // With neither bound set, the whole surface label is hidden.
                        ic_area.setVisibility(View.GONE);
                        areaBuilt.setVisibility(View.GONE);
                    } else if (surfaceMax.equals("0"))
                        areaBuilt.setText(" > " + myAlert.getSurfaceMinFormat());
                    else
                        areaBuilt.setText(" < " + myAlert.getSurfaceMaxFormat());

                } else {
                    // A null bound on either side hides the surface label, even if the other bound
                    // is set.
                    ic_area.setVisibility(View.GONE);

                    areaBuilt.setVisibility(View.GONE);
                }

                // Price
                if (myAlert.getPriceMax() != null && myAlert.getPriceMin() != null) {

                    // The same bound rules as surface, except that the price label is never
                    // hidden. For example, min 0 and max 200000 show " < " plus the formatted max,
                    // and no bounds shows the "any" text.
                    String priceMax = "0";
                    String priceMin = "0";

                    if (!myAlert.getPriceMax().isEmpty() && Integer.valueOf(myAlert.getPriceMax()) > 0)
                        priceMax = myAlert.getPriceMax();

                    if (!myAlert.getPriceMin().isEmpty() && Integer.valueOf(myAlert.getPriceMin()) > 0)
                        priceMin = myAlert.getPriceMin();

                    // Both bounds set shows "min - max" from the formatted getters.
                    if (!priceMax.equals("0") && !priceMin.equals("0"))
                        price.setText(myAlert.getPriceMinFormat() + " - " + myAlert.getPriceMaxFormat());
                    else if (priceMax.equals("0") && priceMin.equals("0"))
                        price.setText(activity.getString(R.string.txt_filter_value_any));
                    else if (priceMax.equals("0"))
                        price.setText(" > " + myAlert.getPriceMinFormat());
                    else
                        price.setText(" < " + myAlert.getPriceMaxFormat());
                } else
                    price.setText(activity.getString(R.string.txt_filter_value_any));


                // Set the locationText data.
                if (myAlert.getLocationText() != null && !myAlert.getLocationText().isEmpty()) {
                    // The location has three fallbacks: the alert's own text, then the search
                    // point's text, then a fixed "searching in polygon" label for alerts with
                    // neither.
                    ic_location.setVisibility(View.VISIBLE);
                    location.setVisibility(View.VISIBLE);
                    location.setText(myAlert.getLocationText());
                } else if (myAlert.getPointSearch() != null && myAlert.getPointSearch().getLocationText() != null) {
                    ic_location.setVisibility(View.VISIBLE);
                    location.setVisibility(View.VISIBLE);
                    location.setText(myAlert.getPointSearch().getLocationText());
                } else {
                    // Shown even without any location text, so every card has a location line.
                    ic_location.setVisibility(View.VISIBLE);
                    location.setVisibility(View.VISIBLE);
                    location.setText(activity.getResources().getString(R.string.txt_searching_in_polygon));
                }

                // Operation
                if (myAlert.getOperationType() != null && !myAlert.getOperationType().isEmpty()) {
                    // The operation pair shows only when the alert has a non-empty operation name.
                    ic_operation.setVisibility(View.VISIBLE);
                    operation.setVisibility(View.VISIBLE);
                    operation.setText(myAlert.getOperationType());
                } else {
                    ic_operation.setVisibility(View.GONE);
                    operation.setVisibility(View.GONE);
                }

                // PropertyType
                if (myAlert.getPropertySubtype() != null && myAlert.getPropertySubtype().size() > 0) {

                    // Subtype names are preferred over type names. Either list is joined with
                    // commas, so ["Flat","House"] gives "Flat,House".
                    StringBuilder buf = new StringBuilder();
                    for (String type : myAlert.getPropertySubtype()) {
                        buf.append(type).append(",");
                    }

                    String properties = buf.toString();
                    // Removes the trailing comma; the size check above ensures at least one item
                    // and so one comma.
                    properties = properties.substring(0, properties.length() - 1);

                    propertyType.setText(properties);
                } else {
                    if (myAlert.getPropertyType() != null && myAlert.getPropertyType().size() > 0) {

                        StringBuilder buf = new StringBuilder();
                        for (String type : myAlert.getPropertyType()) {
                            buf.append(type).append(",");
                        }

                        String properties = buf.toString();
                        // Same trailing-comma trim for the type names.
                        properties = properties.substring(0, properties.length() - 1);
                        propertyType.setText(properties);
                    } else
                        propertyType.setText(activity.getResources().getString(R.string.txt_filter_value_any_types));
                }
            }
        }
    }

    /**
     * AlertCardHeader for Alert Card List Adverts
     */
    public class AlertCardHeader extends CardHeader {

        // Variables
        private DataAlert myAlert;
        /**
         * The hosting activity passed in by AlertCard. It is cast to the drawer to open the edit
         * screen.
         */
        private Context mContext;

        /**
         * Holds the alert so the title and the menu actions refer to this card's alert.
         */
        public AlertCardHeader(Context context, DataAlert alert) {
            super(context, R.layout.alert_card_header_inner);
            this.mContext = context;
            this.myAlert = alert;
        }

        /**
         * Fills the header each time a row is bound; a reused row gets its title and overflow
         * listener set again.
         */
        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {

            //Retrieve elements
            if (view != null) {

                // The title view is null-checked, while the overflow view is used as found.
                TextView textView = (TextView) view.findViewById(R.id.card_header_inner_simple_title);
                ImageView overflow = (ImageView) view.findViewById(R.id.card_header_button_overflow);

                // An empty alert name hides the title rather than showing a blank line.
                if (textView != null) {
                    if (!myAlert.getName().isEmpty()) {
                        textView.setText(myAlert.getName());
                        textView.setVisibility(View.VISIBLE);
                    } else textView.setVisibility(View.GONE);
                }

                // A new popup is built on every tap, from menu_list_alerts_overflow.
                overflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PopupMenu popup = new PopupMenu(mContext, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.menu_list_alerts_overflow, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            // Menu items are matched by their title text against string resources,
                            // not by item id.
                            public boolean onMenuItemClick(MenuItem item) {

                                // Login
                                String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                // The stored login is read for every item, though only delete uses
                                // its email.
                                final Login login = gson.fromJson(json_login, Login.class);

                                // Edit opens AlertEditFragment as a child screen of the drawer,
                                // passing this alert.
                                if (item.getTitle().equals(activity.getResources().getString(R.string.title_edit_alert))) {

                                    // Send event to analytics.
                                    AnalyticsUtilities.sendEventToAnalytics(activity, "myAlerts", typeDevice, "editAlert");

                                    ((MaterialNavigationDrawer) mContext).setFragmentChild(AlertEditFragment.newInstance(myAlert), mContext.getResources().getString(R.string.title_edit_alert));

                                }

                                if (item.getTitle().equals(activity.getResources().getString(R.string.title_delete_alert))) {

                                    // Send event to analytics.
                                    AnalyticsUtilities.sendEventToAnalytics(activity, "myAlerts", typeDevice, "deleteAlert");

                                    // The delete result comes back through onAlertsListenerChange.
                                    // There, any operation other than "list" triggers a fresh list
                                    // request, which rebuilds the cards.
                                    alertsHelper.deleteAlert(login.getEmail(), myAlert.getAlertId());
                                }

                                // The same steps as a card tap, but without the isLoading check.
                                if (item.getTitle().equals(activity.getResources().getString(R.string.title_show_ads))) {

                                    // Send event to analytics.
                                    AnalyticsUtilities.sendEventToAnalytics(activity, "myAlerts", typeDevice, "listAds");

                                    // Set the Location Title
                                    Utilities.putSettingsSharedPreferences("locationTitle", myAlert.getLocationText(), activity);

                                    // Set the type of Filter
                                    Utilities.putSettingsSharedPreferences("filterType", "filtersInitials", activity);

                                    // Reload the filters
                                    ReloadFilters(myAlert);

                                    // Keeps only the first location id, as a card tap does;
                                    // onGetListAdsListenerChange passes it on.
                                    idsLocs = myAlert.getLocationIds() == null || myAlert.getLocationIds().isEmpty() ? null : myAlert.getLocationIds().get(0);

                                    // Set the Search Point
                                    if (myAlert.getPointSearch() != null) {
                                        // Stored as an "X,Y" string under "globalCoords", just as
                                        // a card tap stores it.
                                        String globalCoords = myAlert.getPointSearch().getX() + "," + myAlert.getPointSearch().getY();

                                        // Set the globalCoords
                                        Utilities.putSettingsSharedPreferences("globalCoords", globalCoords, activity);
                                    }

                                    // Uses the alert id directly instead of a card id; the two are
                                    // equal because initAlertCards sets each card's id from its
                                    // alert.
                                    if (myAlert.getPropertyTypeId() != null && myAlert.getPropertyTypeId().size() > 0) {

                                        getSubTypesHelper.getSubTypes(myAlert.getPropertyTypeId(), null, false, myAlert.getAlertId());
                                    } else {

                                        // Delete the Location SharedPreferences
                                        Utilities.putSettingsSharedPreferences("myLocation", null, activity);

                                        // Get the List Ads
                                        getListAdsHelper.getListAds(1, null, null, false, myAlert.getAlertId(), "1", null, "filtersInitials",
                                                null, null);

                                        // Progressbar
                                        progress.setVisibility(View.VISIBLE);
                                    }

                                }

                                // Every item is reported as handled, including one whose title
                                // matches none of the three actions.
                                return true;
                            }
                        });

                        popup.show();
                    }
                });
            }
        }
    }
}
