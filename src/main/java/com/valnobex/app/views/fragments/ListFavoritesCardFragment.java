/*
 * Shows the signed-in user's saved favourite adverts as a card list inside a navigation-drawer
 * activity, and offers sign-in when no login is stored. Helpers for login, password recovery,
 * favourites and advert detail are created in onCreate with this fragment as their listener, so
 * every network result comes back through the callback methods below. The stored "login" JSON in
 * settings decides the start path: with it, favourites are requested at once; without it, the
 * sign-in button leads through the login callback to the same request. A favourites reply rebuilds
 * the cards from the "myFavourites" JSON in settings, and each card's header can delete its
 * advert.
 */
package com.valnobex.app.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gc.materialdesign.views.ButtonRectangle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.valnobex.app.R;
import com.valnobex.app.helpers.FavouritesHelper;
import com.valnobex.app.helpers.GetDetailAdsHelper;
import com.valnobex.app.helpers.GetPasswordHelper;
import com.valnobex.app.helpers.LoginAppHelper;
import com.valnobex.app.listeners.FavouritesListener;
import com.valnobex.app.listeners.GetDetailAdsListener;
import com.valnobex.app.listeners.GetPasswordListener;
import com.valnobex.app.listeners.LoginAppListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.models.Login;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.adapters.ListFavoritesCardAdapter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.CardThumbnail;
import it.gmariotti.cardslib.library.view.CardListView;
import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Fragment that is also the single listener for its four helpers; each callback hides the progress
 * panel first and then touches dialogs or the drawer only while the activity is alive and the
 * fragment is added, so late replies after leaving the screen do nothing visible.
 */
public class ListFavoritesCardFragment extends Fragment implements LoginAppListener, GetPasswordListener, FavouritesListener, GetDetailAdsListener {

    /**
     * Host activity, captured in onAttach; every helper, dialog and drawer cast uses it, so it
     * must be set before onCreate runs.
     */
    private Activity activity;
    private FavouritesHelper favouritesHelper;
    private LoginAppHelper loginAppHelper;
    private GetPasswordHelper getRecoverPasswordHelper;
    private GetDetailAdsHelper getDetailAdsHelper;
    private View view;
    private ButtonRectangle sign_in;
    /**
     * Panels toggled by the login state and by whether the favourites map came back empty.
     */
    private RelativeLayout relative_login_required, relative_no_favorites;
    /**
     * Stored user, parsed from the "login" setting; its email keys every favourites request and
     * delete, and it is set before any request is made, so card delete clicks can rely on it.
     */
    private Login login;
    private CardListView listView;
    /**
     * Advert by string key, replaced wholesale each time the "myFavourites" setting is read back.
     */
    private HashMap<String, Advert> myFavourites = new HashMap<>();
    private Gson gson;
    /**
     * Scale-in animation wrapper around mCardArrayAdapter; recreated with each card rebuild.
     */
    private ScaleInAnimationAdapter mAnimAdapter;
    private RelativeLayout progress;
    /**
     * Label for analytics events, "tablet" or "smartphone", fixed once in onCreate.
     */
    private String typeDevice;
    private ListFavoritesCardAdapter mCardArrayAdapter;

    public static ListFavoritesCardFragment newInstance() {
        return new ListFavoritesCardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson is needed by every callback that reads or writes the stored JSON, so it is built
        // before any helper can call back.
        gson = new Gson();
        // Subscribe to change in states
        initListeners();
        // Set typeDevice to Analytics
        if (Utilities.isTablet(activity)) {
            typeDevice = "tablet";
        } else {
            typeDevice = "smartphone";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the favourites layout and wires the sign-in button; analytics record one access
        // event and one screen view each time the view is created.
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.favorites, container, false);
        relative_login_required = (RelativeLayout) view.findViewById(R.id.relative_login_required);
        sign_in = (ButtonRectangle) view.findViewById(R.id.sign_in);
        progress = (RelativeLayout) view.findViewById(R.id.relative_layout_progressbar);
        // Text size 22 is applied to the button's inner TextView, since the button itself is a
        // layout wrapper.
        sign_in.getTextView().setTextSize(22);
        sign_in.getTextView().setTextColor(ContextCompat.getColor(activity, R.color.font_color_text_button));
        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives both helpers, so a login or password-recovery result arrives
                // back in onLoginAppListenerChange / onGetPasswordListenerChange of this fragment.
                DialogUtilities.showDialogSignIn(v, activity, loginAppHelper, getRecoverPasswordHelper);
            }
        });
        relative_no_favorites = (RelativeLayout) view.findViewById(R.id.relative_no_favorites);
        listView = (CardListView) view.findViewById(R.id.listView);
        // Analytics
        AnalyticsUtilities.sendEventToAnalytics(activity, "myFavourites", typeDevice, "access");
        AnalyticsUtilities.sendScreenToAnalytics(activity, "myFavourites", typeDevice);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the views exist, so the panels it toggles are non-null here.
        super.onActivityCreated(savedInstanceState);
        // Presence of the "login" setting means the user is already signed in; the value is read
        // twice, once to test and once to parse.
        if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
            // Get login object
            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
            login = gson.fromJson(json_login, Login.class);
            relative_login_required.setVisibility(View.GONE);
            // Request Favourites
            favouritesHelper.getFavourites(login.getEmail(), "list");
            progress.setVisibility(View.VISIBLE);
        } else {
            // With no stored login, only the list is hidden and the login-required panel keeps the
            // visibility the layout gave it.
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one card per map entry and installs a fresh adapter each time, replacing any list
     * shown before. Cards follow HashMap iteration order, not the order adverts were saved. For a
     * map of three adverts, three cards are built, the empty panel is hidden, and the list
     * animates them in.
     */
    private void initFavoriteCards(HashMap<String, Advert> myFavourites) {
        // Init an array of Cards
        ArrayList<Card> cards = new ArrayList<>();
        for (Map.Entry<String, Advert> entry : myFavourites.entrySet()) {
            System.out.println(entry.getKey() + "/" + entry.getValue());
            // Create and Instantiate a new Card
            FavoriteCard card = new FavoriteCard(activity, entry.getValue());
            // The card id is the advert id, which ties the card to the same advert the header
            // deletes by.
            card.setId(entry.getValue().getIdAdvert());
            // create a thumbnail & setup thumbnail
            CardThumbnail cardThumbnail = new CardThumbnail(activity);
            cardThumbnail.setUrlResource(entry.getValue().getUrlMainImage());
            // Shown when the main image URL fails to load or is missing.
            cardThumbnail.setErrorResource(R.drawable.defaultimage);
            // Add thumbnail to a card
            card.addCardThumbnail(cardThumbnail);
            // Add card
            cards.add(card);
        }
        // An empty map still installs an empty adapter, so the previous cards vanish and the
        // no-favourites panel takes their place.
        if (cards.size() == 0) {
            relative_no_favorites.setVisibility(View.VISIBLE);
        } else {
            relative_no_favorites.setVisibility(View.GONE);
        }
        // Set the card array adapter
        mCardArrayAdapter = new ListFavoritesCardAdapter(activity, cards, 13, 2, myFavourites, getDetailAdsHelper);
        mCardArrayAdapter.setRowLayoutId(R.layout.favorite_card);
        if (listView != null) {
            // The scale-in wrapper needs the list view set before it is attached, so the order of
            // these three steps matters.
            mAnimAdapter = new ScaleInAnimationAdapter(mCardArrayAdapter);
            mAnimAdapter.setAbsListView(listView);
            listView.setAdapter(mAnimAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored from getActivity rather than the context argument; later code casts it to
        // MaterialNavigationDrawer, so the host must be that drawer activity.
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Looks up mainLayout in the view inflated by onCreateView, so it relies on that view
        // having been created.
        Utilities.unbindDrawables(view.findViewById(R.id.mainLayout));
    }

    /**
     * Each helper gets the activity and this fragment as its listener; all four are created
     * together so any dialog or card can use any of them.
     */
    private void initListeners() {
        // Init LoginAppListener
        loginAppHelper = new LoginAppHelper(activity);
        loginAppHelper.setLoginAppListener(this);
        // Init GetPasswordListener
        getRecoverPasswordHelper = new GetPasswordHelper(activity);
        getRecoverPasswordHelper.setGetPasswordListener(this);
        // Init FavouritesListener
        favouritesHelper = new FavouritesHelper(activity);
        favouritesHelper.setFavouritesListener(this);
        // Init GetDetailAdsListener
        getDetailAdsHelper = new GetDetailAdsHelper(activity);
        getDetailAdsHelper.setDetailAdsListener(this);
    }

    @Override
    public void onLoginAppListenerChange() {
        // Both panels are hidden before the liveness check, so they change even if the dialog
        // below is skipped.
        relative_login_required.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        if (activity != null && !activity.isFinishing() && isAdded()) {
            // Get login object
            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
            // The login helper is expected to have stored the new user under "login" by now; this
            // reads it back rather than taking it as a parameter.
            login = gson.fromJson(json_login, Login.class);
            // Drawer sections are matched by their localized title, so a renamed string resource
            // would stop the match silently.
            List<MaterialSection> list = ((MaterialNavigationDrawer) activity).getSectionList();
            for (MaterialSection ms : list) {
                if (ms.getTitle().equals(activity.getResources().getString(R.string.logout))
                        || ms.getTitle().equals(activity.getResources().getString(R.string.change_password))
                        || ms.getTitle().equals(activity.getResources().getString(R.string.unsubscribe))) {
                    // Account sections (logout, change password, unsubscribe) become visible only
                    // after a successful login.
                    ms.getView().setVisibility(View.VISIBLE);
                }
                if (ms.getTitle().equals(activity.getResources().getString(R.string.section_favorites))) {
                    // Favourites and alerts badges are set from the counts the stored login
                    // carries.
                    ms.setNotifications(login.getFavAdNumber());
                }
                if (ms.getTitle().equals(activity.getResources().getString(R.string.section_alerts))) {
                    ms.setNotifications(login.getAlertsNumber());
                }
            }
            ((MaterialNavigationDrawer) activity).setUsername(login.getName());
            ((MaterialNavigationDrawer) activity).setUserEmail(login.getEmail());
            // Welcome dialog: accept and cancel do the same thing, showing the list, requesting
            // favourites and showing progress, so dismissal by back press still loads the list.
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
                            listView.setVisibility(View.VISIBLE);
                            // Request Favourites
                            favouritesHelper.getFavourites(login.getEmail(), "list");
                            progress.setVisibility(View.VISIBLE);
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            listView.setVisibility(View.VISIBLE);
                            // Request Favourites
                            favouritesHelper.getFavourites(login.getEmail(), "list");
                            progress.setVisibility(View.VISIBLE);
                        }
                    })
                    .build()
                    .show();
        }
    }

    @Override
    public void onLoginAppListenerError(String title, String msg) {
        progress.setVisibility(View.GONE);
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
        progress.setVisibility(View.GONE);
        if (activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, activity.getResources().getString(R.string.title_info), msg);
        }
    }

    @Override
    public void onGetPasswordListenerError(String title, String msg) {
        progress.setVisibility(View.GONE);
        if (activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    @Override
    public void onFavouritesListenerChange(String msg, String numItems, String operation) {
        progress.setVisibility(View.GONE);
        if (activity != null && !activity.isFinishing() && isAdded()) {
            // Get login object
            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
            login = gson.fromJson(json_login, Login.class);
            login.setFavAdNumber(Integer.valueOf(numItems));
            // Update login object
            Utilities.putSettingsSharedPreferences("login", gson.toJson(login), activity);
            List<MaterialSection> list = ((MaterialNavigationDrawer) activity).getSectionList();
            for (MaterialSection ms : list) {
                if (ms.getTitle().equals(activity.getResources().getString(R.string.section_favorites))) {
                    ms.setNotifications(Integer.valueOf(numItems));
                }
            }
            // Cards are rebuilt only when the "myFavourites" setting exists; if it is absent, the
            // previous cards stay on screen.
            String json_my_favourites = Utilities.getSettingsSharedPreferences("myFavourites", activity);
            if (json_my_favourites != null) {
                // TypeToken keeps the generic HashMap<String, Advert> type that erasure would
                // otherwise lose, so values come back as Advert objects.
                myFavourites = gson.fromJson(json_my_favourites, new TypeToken<HashMap<String, Advert>>() {
                }.getType());
                initFavoriteCards(myFavourites);
            }
        }
    }

    @Override
    public void onFavouritesListenerError(String title, String msg) {
        progress.setVisibility(View.GONE);
        if (activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    @Override
    public void onGetDetailAdsListenerChange() {
        progress.setVisibility(View.GONE);
        if (activity != null && !activity.isFinishing() && isAdded()) {
            String json_advert = Utilities.getSettingsSharedPreferences("advertSelected", activity);
            Advert advertSelected = gson.fromJson(json_advert, Advert.class);
            ((MaterialNavigationDrawer) activity).setFragmentChild(DetailAdvertFragment.newInstance(advertSelected), advertSelected.getPropertyType());
        }
    }

    @Override
    public void onGetDetailAdsListenerError(String title, String msg) {
        progress.setVisibility(View.GONE);
        if (activity != null && !activity.isFinishing() && isAdded()) {
            DialogUtilities.showDialog(activity, title, msg);
        }
    }

    /**
     * FAVORITE CARD -->
     **/
    public class FavoriteCard extends Card {

        private Advert myFavourite;
        private Context context;

        public FavoriteCard(Context context, Advert favourite) {
            // favorite_card_inner_content is the inner layout whose ids setupInnerViewElements
            // looks up.
            super(context, R.layout.favorite_card_inner_content);
            this.context = context;
            init(favourite);
        }

        /**
         * Initializes card
         */
        private void init(Advert favourite) {
            // The header takes the advert id so its delete icon can remove this favourite.
            FavoriteCardHeader header = new FavoriteCardHeader(context, favourite.getTitle(), favourite.getIdAdvert(), favourite.getReferenceNumber());
            myFavourite = favourite;
            header.setTitle(myFavourite.getTitle());
            addCardHeader(header);
        }

        /**
         * This method sets up all the data on the card
         */
        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {
            // Each field is shown only when the advert has a non-empty value; icons follow their
            // text, and the price icon follows pricePerUnit, not price.
            if (view != null) {
                TextView price = (TextView) view.findViewById(R.id.tv_price);
                TextView pricePerUnit = (TextView) view.findViewById(R.id.tv_price_per_unit);
                TextView rooms = (TextView) view.findViewById(R.id.num_rooms);
                TextView bathrooms = (TextView) view.findViewById(R.id.num_baths);
                TextView location = (TextView) view.findViewById(R.id.location_text);
                TextView areaBuilt = (TextView) view.findViewById(R.id.area_built);
                ImageView ic_location = (ImageView) view.findViewById(R.id.location_image);
                ImageView ic_rooms = (ImageView) view.findViewById(R.id.rooms_image);
                ImageView ic_bathrooms = (ImageView) view.findViewById(R.id.baths_image);
                ImageView ic_area = (ImageView) view.findViewById(R.id.area_image);
                ImageView ic_price = (ImageView) view.findViewById(R.id.price_image);

                if (myFavourite.getPrice() != null && !myFavourite.getPrice().isEmpty()) {
                    price.setVisibility(View.VISIBLE);
                    price.setText(myFavourite.getPrice());
                } else {
                    price.setVisibility(View.GONE);
                }
                if (myFavourite.getPricePerUnit() != null && !myFavourite.getPricePerUnit().isEmpty()) {
                    ic_price.setVisibility(View.VISIBLE);
                    pricePerUnit.setVisibility(View.VISIBLE);
                    pricePerUnit.setText(myFavourite.getPricePerUnit());
                } else {
                    pricePerUnit.setVisibility(View.GONE);
                    ic_price.setVisibility(View.GONE);
                }
                if (myFavourite.getLocation() != null && !myFavourite.getLocation().isEmpty()) {
                    ic_location.setVisibility(View.VISIBLE);
                    location.setVisibility(View.VISIBLE);
                    location.setText(myFavourite.getLocation());
                } else {
                    ic_location.setVisibility(View.GONE);
                    location.setVisibility(View.GONE);
                }
                // Rooms also need a number above zero: "3" is shown, "0" or "0.0" hides the row.
                // Float.valueOf throws NumberFormatException on text such as "two".
                if (myFavourite.getRooms() != null && !myFavourite.getRooms().isEmpty() && Float.valueOf(myFavourite.getRooms()) > 0) {
                    ic_rooms.setVisibility(View.VISIBLE);
                    rooms.setVisibility(View.VISIBLE);
                    rooms.setText(myFavourite.getRooms());
                } else {
                    ic_rooms.setVisibility(View.GONE);
                    rooms.setVisibility(View.GONE);
                }
                // Same rule as rooms: a non-empty, numeric value above zero.
                if (myFavourite.getBaths() != null && !myFavourite.getBaths().isEmpty() && Float.valueOf(myFavourite.getBaths()) > 0) {
                    ic_bathrooms.setVisibility(View.VISIBLE);
                    bathrooms.setVisibility(View.VISIBLE);
                    bathrooms.setText(myFavourite.getBaths());
                } else {
                    ic_bathrooms.setVisibility(View.GONE);
                    bathrooms.setVisibility(View.GONE);
                }
                if (myFavourite.getAreaBuilt() != null && !myFavourite.getAreaBuilt().isEmpty()) {
                    areaBuilt.setText(myFavourite.getAreaBuilt());
                    ic_area.setVisibility(View.VISIBLE);
                    areaBuilt.setVisibility(View.VISIBLE);
                } else {
                    ic_area.setVisibility(View.GONE);
                    areaBuilt.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * FAVORITE CARD HEADER -->
     **/
    public class FavoriteCardHeader extends CardHeader {

        private String mTitle, id, mReferenceNumber;
        private Context context;

        public FavoriteCardHeader(Context context, String title, String adId, String referenceNumber) {
            super(context, R.layout.favorite_card_header_inner);
            this.mTitle = title;
            this.id = adId;
            this.mReferenceNumber = referenceNumber;
            this.context = context;
        }

        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {
            // Each view is null-checked, so a header layout without one of these ids still binds
            // the others.
            if (view != null) {
                TextView title_card = (TextView) view.findViewById(R.id.title_card);
                TextView reference_number = (TextView) view.findViewById(R.id.num_ref);
                final ImageView ic_delete = (ImageView) view.findViewById(R.id.ic_delete);
                if (title_card != null) {
                    title_card.setText(mTitle);
                }
                if (reference_number != null) {
                    reference_number.setText(mReferenceNumber);
                }
                if (ic_delete != null) {
                    ic_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A 200 ms Tada animation plays on the icon before the delete request
                            // goes out.
                            YoYo.with(Techniques.Tada)
                                    .duration(200)
                                    .interpolate(new AccelerateDecelerateInterpolator())
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Deletes by the stored user's email and this header's
                                            // advert id, then logs a deleteFavourite analytics
                                            // event.
                                            favouritesHelper.deleteFavourite(login.getEmail(), id);
                                            // Analytics
                                            AnalyticsUtilities.sendEventToAnalytics(activity, "myFavourites", typeDevice, "deleteFavourite");
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            // Cancel issues the same delete and event as end, so
                                            // the request is still sent if the animation is
                                            // interrupted.
                                            favouritesHelper.deleteFavourite(login.getEmail(), id);
                                            // Analytics
                                            AnalyticsUtilities.sendEventToAnalytics(activity, "myFavourites", typeDevice, "deleteFavourite");
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    })
                                    .playOn(ic_delete);
                        }
                    });
                }
            }
        }

    }
}
