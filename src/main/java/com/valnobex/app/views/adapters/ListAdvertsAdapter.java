/*
 * Feeds a ListView with property adverts, drawing each row from one of three layouts chosen by the
 * advert's highlight type: standard, payment (for "feature" or "payment"), or premium for any
 * other value. The constructor loads paid-service definitions from shared preferences once.
 * getView rereads the stored favourites on every call, reuses or inflates the row through a
 * per-layout view holder, fills every field in both its shown and hidden state, and replaces all
 * click listeners. Contact, phone and favourite taps play a 200 ms shake and act only when it
 * ends, reading the stored login at that moment.
 */
package com.valnobex.app.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valnobex.app.R;
import com.valnobex.app.commons.Constants;
import com.valnobex.app.helpers.FavouritesHelper;
import com.valnobex.app.helpers.GetAdContactHelper;
import com.valnobex.app.helpers.GetDetailAdsHelper;
import com.valnobex.app.helpers.GetPasswordHelper;
import com.valnobex.app.helpers.LoginAppHelper;
import com.valnobex.app.models.Advert;
import com.valnobex.app.models.Login;
import com.valnobex.app.models.Param;
import com.valnobex.app.models.ServicePaymentType;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.TransformImage;
import com.valnobex.app.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the very objects passed to its constructor rather than copies, so one Activity, one image
 * loader and one set of helpers serve every row and every click handler. Rows only collect the
 * user's actions (open detail, add or remove a favourite, contact, phone, sign in) and hand each
 * one to a helper, which does the actual work outside this class.
 */
public class ListAdvertsAdapter extends BaseAdapter {

    /**
     * Backing list read by getCount, getItem and every click handler. Handlers index it with the
     * position captured at bind time and read it only when the click's animation ends, so they see
     * whatever list this field holds at that moment, even after setAdverts has swapped it.
     */
    private ArrayList<Advert> adverts;
    private Activity activity;
    /**
     * Universal Image Loader instance used for main photos and service tag images. It is also
     * passed to the contact dialog, so the dialog loads its images through the same loader.
     */
    protected ImageLoader imageLoader;
    /**
     * Display options for the main photo of every layout.
     */
    private DisplayImageOptions options;
    /**
     * Display options for service tag images; they are also passed to the contact dialog together
     * with the photo listener.
     */
    private DisplayImageOptions options_logo;
    private GetDetailAdsHelper getDetailAdsHelper;
    private FavouritesHelper favouritesHelper;
    private LoginAppHelper loginAppHelper;
    private GetPasswordHelper getPasswordHelper;
    private GetAdContactHelper getAdContactHelper;
    /**
     * One listener instance shared by every row and layout, so its memory of already shown URIs
     * spans the whole list: a photo fades in only the first time any row loads it. The contact
     * dialog receives this same instance.
     */
    private ImageLoadingListener imagesFirstListener = new ImagesFirstDisplayListener();
    /**
     * Shared listener for service tag images. Unlike the photo listener, it also hides the image
     * view when a load fails and shows it again when a load succeeds.
     */
    private ImageLoadingListener logosFirstListener = new LogosFirstDisplayListener();
    /**
     * Label sent with every analytics event, either "tablet" or "smartphone". The constructor
     * replaces the empty default before any row or event can exist.
     */
    private String typeDevice = "";
    /**
     * Optional distance text outside the rows. When it is null, getView skips the distance update
     * and leaves relativeDistanceToMyLocation untouched.
     */
    private TextView distanceToAdvert;
    /**
     * Keyed by advert id. Only whether a key is present matters, because that alone decides which
     * favourite icon a row shows. getView replaces the whole map from preferences on each call
     * that finds stored data.
     */
    private HashMap<String, Advert> myFavourites = new HashMap<>();
    /**
     * Paid service definitions keyed by service id, filled once in the constructor. When nothing
     * is stored it stays an empty map, so every lookup returns null and each advert with service
     * ids takes the branch for unknown ids.
     */
    private HashMap<String, ServicePaymentType> services = new HashMap<>();
    private RelativeLayout relativeDistanceToMyLocation;
    /**
     * One Gson instance, reused to parse the services, favourites and login JSON instead of
     * building a new one for each parse.
     */
    private Gson gson;
    /**
     * Login parsed by the latest click handler. Every contact, phone or favourite handler assigns
     * it before reading it, and the contact and phone handlers set it to null when no login is
     * stored, so no value carries meaning from one click to the next.
     */
    private Login login;

    /**
     * The two distance arguments go together: when distanceToAdvert is given,
     * relativeDistanceToMyLocation must be given too, because getView changes its visibility
     * without a null check. The device label and the services map are settled here and never
     * refreshed, so services stored later only apply to a new adapter.
     */
    public ListAdvertsAdapter(Activity activity,
                              ArrayList<Advert> adverts,
                              ImageLoader imageLoader,
                              DisplayImageOptions options,
                              DisplayImageOptions options_logo,
                              GetDetailAdsHelper getDetailAdsHelper,
                              FavouritesHelper favouritesHelper,
                              LoginAppHelper loginAppHelper,
                              GetPasswordHelper getPasswordHelper,
                              GetAdContactHelper getAdContactHelper,
                              RelativeLayout relativeDistanceToMyLocation,
                              TextView distanceToAdvert) {
        this.activity = activity;
        this.adverts = adverts;
        this.imageLoader = imageLoader;
        this.options = options;
        this.options_logo = options_logo;
        this.getDetailAdsHelper = getDetailAdsHelper;
        this.favouritesHelper = favouritesHelper;
        this.loginAppHelper = loginAppHelper;
        this.getPasswordHelper = getPasswordHelper;
        this.getAdContactHelper = getAdContactHelper;
        this.distanceToAdvert = distanceToAdvert;
        this.relativeDistanceToMyLocation = relativeDistanceToMyLocation;
        // Created before the services parse below, which needs it.
        gson = new Gson();

        // The device class is fixed at construction and is used only as the analytics label.
        if (Utilities.isTablet(activity))
            typeDevice = "tablet";
        else
            typeDevice = "smartphone";

        //services
        String json_services = Utilities.getSettingsSharedPreferences("servicesPaymentTypes", activity);
        // A null preference leaves the empty map from the field initializer in place, so the map
        // is never null.
        if (json_services != null) {
            // The anonymous TypeToken subclass keeps the full generic map type at runtime, so Gson
            // builds ServicePaymentType values for the entries instead of plain maps.
            services = gson.fromJson(json_services, new TypeToken<HashMap<String, ServicePaymentType>>() {
            }.getType());
        }

    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per view type and expects getItemViewType to return
        // values from 0 to this count minus one, so the three type constants must fit inside that
        // range.
        return Constants.NUM_TYPE_ADVERTS;
    }

    public void setAdverts(ArrayList<Advert> adverts) {
        // Only swaps the list reference. Nothing here calls notifyDataSetChanged, so the caller
        // must do that before the ListView picks up the new count and rows.
        this.adverts = adverts;
    }

    @Override
    public int getItemViewType(int position) {
        // Chooses the layout by comparing the highlight type without regard to case. "standard"
        // gives the standard type, "feature" and "payment" both give the payment type, and any
        // other value gives premium. For example, "FEATURE" maps to TYPE_ADVERT_PAYMENT and "gold"
        // to TYPE_ADVERT_PREMIUM. A position equal to getCount returns the standard type without
        // reading the list.
        return position == getCount() ?
                Constants.TYPE_ADVERT_STANDARD :
                adverts.get(position).getHighlightType().equalsIgnoreCase("standard") ?
                        Constants.TYPE_ADVERT_STANDARD :
                        adverts.get(position).getHighlightType().equalsIgnoreCase("feature") ?
                                Constants.TYPE_ADVERT_PAYMENT :
                                adverts.get(position).getHighlightType().equalsIgnoreCase("payment") ?
                                        Constants.TYPE_ADVERT_PAYMENT :
                                        Constants.TYPE_ADVERT_PREMIUM;
    }

    @Override
    public int getCount() {
        // ListView asks getView only for positions 0 to this size minus one.
        return adverts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Advert itself, typed as Object as the adapter contract requires; callers
        // cast it back.
        return adverts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so the id passed to item-click callbacks never tells rows
        // apart; callers must use the position instead.
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each position. This class keeps
        // BaseAdapter's isEnabled, which answers true for every one.
        return false;
    }

    /**
     * Binds one row in a fixed order: refresh favourites, update the distance text, pick the
     * layout by view type, reuse or inflate the row, fill every field, then replace every
     * listener. Each field is set in both its shown and hidden state because a recycled row still
     * carries the previous advert's visibility, text, images and tags.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater comes from the Activity, so rows inflate with the Activity's theme.
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // favorites
        String json_my_favourites = Utilities.getSettingsSharedPreferences("myFavourites", activity);
        // Reloaded on every bind so the icons follow favourites stored by other screens. If the
        // preference is absent, the map loaded earlier is kept rather than cleared.
        if (json_my_favourites != null) {
            myFavourites = gson.fromJson(json_my_favourites, new TypeToken<HashMap<String, Advert>>() {
            }.getType());
        }

        // set tv distance to center point
        if (distanceToAdvert != null) {
            // Shows the distance container whenever the text view exists and puts "A " before the
            // distance. Position 0 takes advert 0's distance; any later position takes the advert
            // one place earlier, so binding position 5 shows advert 4's distance. ListView binds
            // rows as they scroll, so the text ends up holding the value from the most recent
            // bind.
            relativeDistanceToMyLocation.setVisibility(View.VISIBLE);
            if (position == 0)
                distanceToAdvert.setText("A " + adverts.get(position).getDistanceTocenter());
            else
                distanceToAdvert.setText("A " + adverts.get(position - 1).getDistanceTocenter());
        }


        // The view type decides both the layout and the holder class. Each case checks the
        // recycled row's tag against its own holder class before reusing it.
        switch (getItemViewType(position)) {
            case Constants.TYPE_ADVERT_STANDARD:
                // Stays true only if rooms, baths and built area all end up hidden; the dividers
                // between those figures are then hidden as well.
                boolean invisibleDividersStandard = true;
                final ViewHolderForAdvertStandard holderForAdvertStandard;
                // A missing recycled row, or one whose tag holds another holder type, gets a
                // freshly inflated layout. Passing attachToRoot false applies the parent's layout
                // params without adding the view to the list directly.
                if (convertView == null || !(convertView.getTag() instanceof ViewHolderForAdvertStandard)) {
                    convertView = vi.inflate(R.layout.advert_standard_item, parent, false);
                    holderForAdvertStandard = new ViewHolderForAdvertStandard(convertView);
                    // Storing the holder as the row's tag lets the next reuse skip the ButterKnife
                    // lookups, and lets the instanceof test above tell the layouts apart.
                    convertView.setTag(holderForAdvertStandard);
                } else {
                    holderForAdvertStandard = (ViewHolderForAdvertStandard) convertView.getTag();
                }

                // set image main
                imageLoader.displayImage(adverts.get(position).getUrlMainImage(), holderForAdvertStandard.photo, options, imagesFirstListener);

                // set title
                holderForAdvertStandard.title.setText(adverts.get(position).getTitle());

                // set visibility advert header
                holderForAdvertStandard.advert_relativeLayout_header.setVisibility(View.GONE);

                // if adverts contains services -> set tags
                if (adverts.get(position).getServiceTypeIds() != null) {
                    // The tag starts hidden, each service id can change it, and the last id
                    // decides. For ids [a, b], where a is an AD_TAG with settings and b is missing
                    // from the services map, the tag is shown for a and hidden again for b. A
                    // FEATURED_ADS id shows the header that was hidden just before this block.
                    holderForAdvertStandard.relative_layout_tag_service.setVisibility(View.GONE);
                    for (String serviceId : adverts.get(position).getServiceTypeIds()) {
                        // Ids come from the advert and are looked up in the map loaded in the
                        // constructor; an id with no entry goes to the outer else branch.
                        ServicePaymentType servicePaymentType = services.get(serviceId);
                        if (servicePaymentType != null) {
                            if (servicePaymentType.getType().equalsIgnoreCase("AD_TAG")) {
                                holderForAdvertStandard.relative_layout_tag_service.setVisibility(View.VISIBLE);
                                // The settings supply the tag's image, text and colour. An AD_TAG
                                // without settings keeps the tag hidden rather than showing an
                                // empty box.
                                if (servicePaymentType.getSettings() != null) {
                                    setSettingsServiceToStandardAdvert(servicePaymentType.getSettings(), holderForAdvertStandard);
                                } else {
                                    holderForAdvertStandard.relative_layout_tag_service.setVisibility(View.GONE);
                                }
                            } else if (servicePaymentType.getType().equalsIgnoreCase("FEATURED_ADS")) {
                                holderForAdvertStandard.advert_relativeLayout_header.setVisibility(View.VISIBLE);
                            } else {
                                // Any service type other than AD_TAG or FEATURED_ADS only sets the
                                // footer's selectable background.
                                holderForAdvertStandard.advert_relativeLayout_footer.setBackgroundResource(R.drawable.selectable_advert);
                            }
                        } else {
                            holderForAdvertStandard.advert_relativeLayout_footer.setBackgroundResource(R.drawable.selectable_advert);
                            holderForAdvertStandard.relative_layout_tag_service.setVisibility(View.GONE);
                        }

                    }
                } else {
                    // An advert without service ids gets the plain selectable footer and no tag.
                    holderForAdvertStandard.advert_relativeLayout_footer.setBackgroundResource(R.drawable.selectable_advert);
                    holderForAdvertStandard.relative_layout_tag_service.setVisibility(View.GONE);
                }

                // set price
                if (adverts.get(position).getPrice() != null && !adverts.get(position).getPrice().isEmpty()) {
                    // The price is shown as the advert's raw string. Null or empty hides the view
                    // so it takes no space.
                    holderForAdvertStandard.price.setVisibility(View.VISIBLE);
                    holderForAdvertStandard.price.setText(adverts.get(position).getPrice());
                } else {
                    holderForAdvertStandard.price.setVisibility(View.GONE);
                }

                // set rooms
                if (adverts.get(position).getRooms() != null && !adverts.get(position).getRooms().isEmpty() &&
                        !adverts.get(position).getRooms().equals("-") && !adverts.get(position).getRooms().equals("0")) {
                    // A figure counts as missing when it is null, empty, "-" or "0". For example,
                    // rooms "0" hides both the icon and the text, while "3" shows both and clears
                    // the divider flag.
                    invisibleDividersStandard = false;
                    holderForAdvertStandard.ic_rooms.setVisibility(View.VISIBLE);
                    holderForAdvertStandard.rooms.setVisibility(View.VISIBLE);
                    holderForAdvertStandard.rooms.setText(adverts.get(position).getRooms());
                } else {
                    holderForAdvertStandard.ic_rooms.setVisibility(View.GONE);
                    holderForAdvertStandard.rooms.setVisibility(View.GONE);
                }

                // set rooms
                if (adverts.get(position).getRooms() != null && !adverts.get(position).getRooms().isEmpty() &&
                        !adverts.get(position).getRooms().equals("-") && !adverts.get(position).getRooms().equals("0")) {
                    invisibleDividersStandard = false;
                    holderForAdvertStandard.ic_rooms.setVisibility(View.VISIBLE);
                    holderForAdvertStandard.rooms.setVisibility(View.VISIBLE);
                    holderForAdvertStandard.rooms.setText(adverts.get(position).getRooms());
                } else {
                    holderForAdvertStandard.ic_rooms.setVisibility(View.GONE);
                    holderForAdvertStandard.rooms.setVisibility(View.GONE);
                }

                // set baths
                if (adverts.get(position).getBaths() != null && !adverts.get(position).getBaths().isEmpty() &&
                        !adverts.get(position).getBaths().equals("-") && !adverts.get(position).getBaths().equals("0")) {
                    // Baths follow the same missing-value rule and also clear the divider flag
                    // when shown.
                    invisibleDividersStandard = false;
                    holderForAdvertStandard.ic_baths.setVisibility(View.VISIBLE);
                    holderForAdvertStandard.baths.setVisibility(View.VISIBLE);
                    holderForAdvertStandard.baths.setText(adverts.get(position).getBaths());
                } else {
                    holderForAdvertStandard.ic_baths.setVisibility(View.GONE);
                    holderForAdvertStandard.baths.setVisibility(View.GONE);
                }

                // set built area
                if (adverts.get(position).getAreaBuilt() != null && !adverts.get(position).getAreaBuilt().isEmpty()
                        && !adverts.get(position).getAreaBuilt().equals("-") && !adverts.get(position).getAreaBuilt().equals("0")) {
                    // Built area follows the same rule and is shown exactly as given; no unit is
                    // added here.
                    invisibleDividersStandard = false;
                    holderForAdvertStandard.ic_area.setVisibility(View.VISIBLE);
                    holderForAdvertStandard.areaBuilt.setVisibility(View.VISIBLE);
                    holderForAdvertStandard.areaBuilt.setText(adverts.get(position).getAreaBuilt());
                } else {
                    holderForAdvertStandard.ic_area.setVisibility(View.GONE);
                    holderForAdvertStandard.areaBuilt.setVisibility(View.GONE);
                }

                // divider between the built area and the rooms/baths
                if (invisibleDividersStandard) {
                    // Example: rooms "-", baths "" and area null leave the flag true and hide both
                    // dividers; if any one figure shows, both dividers show.
                    holderForAdvertStandard.divider_standard_rooms.setVisibility(View.GONE);
                    holderForAdvertStandard.divider_standard_measure.setVisibility(View.GONE);
                } else {
                    holderForAdvertStandard.divider_standard_rooms.setVisibility(View.VISIBLE);
                    holderForAdvertStandard.divider_standard_measure.setVisibility(View.VISIBLE);
                }

                // set property types
                if (adverts.get(position).getPropertyTypes() != null && adverts.get(position).getPropertyTypes().size() > 0) {
                    // Before the list is ever shown, the nested list gets a fixed pixel height
                    // sized for one, two or three rows of property types. The heights come from
                    // integer resources in dp and are converted with dpToPx. Four or more types
                    // still get the three-row height, and the scroll bar is turned off.
                    ViewGroup.LayoutParams params = holderForAdvertStandard.propertyTypes.getLayoutParams();
                    if (adverts.get(position).getPropertyTypes().size() == 1) {
                        params.height = Utilities.dpToPx(activity,
                                activity.getResources().getInteger(R.integer.height_one_row_property));
                    } else if (adverts.get(position).getPropertyTypes().size() == 2) {
                        params.height = Utilities.dpToPx(activity,
                                activity.getResources().getInteger(R.integer.height_two_row_property));
                    } else {
                        params.height = Utilities.dpToPx(activity,
                                activity.getResources().getInteger(R.integer.height_three_row_property));
                    }
                    holderForAdvertStandard.propertyTypes.setLayoutParams(params);
                    // A new adapter is built on every bind, so the nested list always shows this
                    // advert's types. It receives the same detail helper as the row.
                    ListPropertyTypesAdapter adapter_propertyTypes = new ListPropertyTypesAdapter(activity,
                            adverts.get(position).getPropertyTypes(), getDetailAdsHelper);
                    holderForAdvertStandard.propertyTypes.setAdapter(adapter_propertyTypes);
                    holderForAdvertStandard.propertyTypes.setVerticalScrollBarEnabled(false);

                    // set the expand button
                    if (holderForAdvertStandard.propertyTypes.getVisibility() == View.GONE) {
                        holderForAdvertStandard.tv_show_list.setText(activity.getResources().getString(R.string.txt_show_list));
                    } else {
                        holderForAdvertStandard.tv_show_list.setText(activity.getResources().getString(R.string.txt_hide_list));
                    }
                    // Every bind leaves the nested list collapsed, with the expand icon and the
                    // show text, so an opened list does not stay open after its row scrolls away
                    // and back. The toggle appears only for adverts that have property types.
                    holderForAdvertStandard.propertyTypes.setVisibility(View.GONE);
                    holderForAdvertStandard.ic_expand.setImageResource(R.drawable.ic_expand_large_holo_light);
                    holderForAdvertStandard.tv_show_list.setText(activity.getResources().getString(R.string.txt_show_list));
                    holderForAdvertStandard.expandable_toggle_button.setVisibility(View.VISIBLE);

                } else {
                    // Without property types, both the nested list and its toggle are hidden.
                    holderForAdvertStandard.propertyTypes.setVisibility(View.GONE);
                    holderForAdvertStandard.expandable_toggle_button.setVisibility(View.GONE);
                }

                // set location
                if (adverts.get(position).getLocation() != null && !adverts.get(position).getLocation().isEmpty()) {
                    // The location text and its icon are shown or hidden together.
                    holderForAdvertStandard.location.setVisibility(View.VISIBLE);
                    holderForAdvertStandard.ic_location.setVisibility(View.VISIBLE);
                    holderForAdvertStandard.location.setText(adverts.get(position).getLocation());
                } else {
                    holderForAdvertStandard.location.setVisibility(View.GONE);
                    holderForAdvertStandard.ic_location.setVisibility(View.GONE);
                }

                // Each bind replaces the listener on the reused icon, so a tap always acts on the
                // advert bound last. position is final and captured here, and
                // adverts.get(position) runs only when the animation ends.
                holderForAdvertStandard.ic_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The Tada animation runs for 200 ms with an accelerate-decelerate curve
                        // on the tapped icon. The actual work sits in onAnimationEnd, so the
                        // dialog opens only after the shake finishes.
                        YoYo.with(Techniques.Tada)
                                .duration(200)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    // The login is read at click time, not at bind time, so a
                                    // sign-in made after the row was drawn is seen. With no stored
                                    // login the field becomes null and the contact dialog receives
                                    // null; the analytics event is sent in both cases.
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // get login
                                        if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
                                            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                            login = gson.fromJson(json_login, Login.class);
                                        } else {
                                            login = null;
                                        }
                                        // send event to Analytics
                                        AnalyticsUtilities.sendEventToAnalytics(activity, "listing",
                                                typeDevice, "contact");
                                        // show dialog contact
                                        DialogUtilities.showDialogContact(v, activity, adverts.get(position), login, imageLoader, options_logo, imagesFirstListener, getAdContactHelper, "");
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                })
                                .playOn(holderForAdvertStandard.ic_contact);
                    }
                });

                // Same animate-then-act pattern as the contact icon, but it logs a "phone" event
                // and opens the phone dialog, which takes the contact helper before the login.
                holderForAdvertStandard.ic_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        YoYo.with(Techniques.Tada)
                                .duration(200)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // get login
                                        if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
                                            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                            login = gson.fromJson(json_login, Login.class);
                                        } else {
                                            login = null;
                                        }
                                        // send event to Analytics
                                        AnalyticsUtilities.sendEventToAnalytics(activity, "listing",
                                                typeDevice, "phone");
                                        // show dialog phone
                                        DialogUtilities.showDialogPhone(v, activity, adverts.get(position), getAdContactHelper, login, "");
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                })
                                .playOn(holderForAdvertStandard.ic_phone);
                    }
                });

                // The icon and the "favorite" or "no_favorite" string tag are always set together.
                // The click handler below reads the tag, not the map, to decide between removing
                // and adding.
                if (myFavourites.get(adverts.get(position).getIdAdvert()) != null) {
                    holderForAdvertStandard.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing));
                    holderForAdvertStandard.ic_favorite.setTag("favorite");
                } else {
                    holderForAdvertStandard.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing_off));
                    holderForAdvertStandard.ic_favorite.setTag("no_favorite");
                }

                holderForAdvertStandard.ic_favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        YoYo.with(Techniques.Tada)
                                .duration(200)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    // A signed-in user toggles the favourite. Tag "favorite" calls
                                    // deleteFavourite with the login's email and the advert id and
                                    // switches the icon off; any other tag, null included, calls
                                    // addFavourite and switches it on. Icon and tag change right
                                    // after the helper call, without waiting for any result from
                                    // it. With no stored login, the sign-in dialog opens and
                                    // nothing else changes.
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if ((Utilities.getSettingsSharedPreferences("login", activity)) != null) {
                                            if (holderForAdvertStandard.ic_favorite.getTag() != null &&
                                                    holderForAdvertStandard.ic_favorite.getTag().equals("favorite")) {
                                                String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                                login = gson.fromJson(json_login, Login.class);
                                                // myFavourites is not updated here. The next getView
                                                // reloads it from preferences, so after a rebind the
                                                // icon follows whatever the stored favourites then
                                                // hold.
                                                favouritesHelper.deleteFavourite(login.getEmail(), adverts.get(position).getIdAdvert());
                                                holderForAdvertStandard.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing_off));
                                                holderForAdvertStandard.ic_favorite.setTag("no_favorite");
                                            } else {
                                                String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                                login = gson.fromJson(json_login, Login.class);
                                                favouritesHelper.addFavourite(login.getEmail(), adverts.get(position).getIdAdvert());
                                                holderForAdvertStandard.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing));
                                                holderForAdvertStandard.ic_favorite.setTag("favorite");
                                            }

                                        } else {
                                            // The sign-in dialog gets the login and password
                                            // helpers; the favourite is not added or removed until
                                            // a later tap.
                                            DialogUtilities.showDialogSignIn(v, activity, loginAppHelper, getPasswordHelper);
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                })
                                .playOn(holderForAdvertStandard.ic_favorite);
                    }
                });

                holderForAdvertStandard.advert_relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row body passes this advert to the detail helper.
                        getDetailAdsHelper.getDetail(adverts.get(position));
                    }
                });

                // Registers a one-shot pre-draw callback: on the first pre-draw pass after the
                // bind it unregisters itself and returns true, so that frame draws unchanged. A
                // new callback is added on every bind.
                holderForAdvertStandard.propertyTypes.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                holderForAdvertStandard.propertyTypes.getViewTreeObserver().removeOnPreDrawListener(this);
                                return true;
                            }
                        });
                // Toggles the nested list. When opening, the list is made visible before expand so
                // the height animation runs on a shown view. When closing, collapse hides it
                // itself. The icon and label then switch between the collapse and expand drawables
                // and the hide and show strings.
                holderForAdvertStandard.expandable_toggle_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holderForAdvertStandard.propertyTypes.getVisibility() == View.GONE) {
                            holderForAdvertStandard.propertyTypes.setVisibility(View.VISIBLE);
                            expand(holderForAdvertStandard.propertyTypes);
                            holderForAdvertStandard.ic_expand.setImageResource(R.drawable.ic_collapse_large_holo_light);
                            holderForAdvertStandard.tv_show_list.setText(activity.getResources().getString(R.string.txt_hide_list));
                        } else {
                            collapse(holderForAdvertStandard.propertyTypes);
                            holderForAdvertStandard.ic_expand.setImageResource(R.drawable.ic_expand_large_holo_light);
                            holderForAdvertStandard.tv_show_list.setText(activity.getResources().getString(R.string.txt_show_list));
                        }
                    }
                });

                holderForAdvertStandard.advert_relativeLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        getDetailAdsHelper.getDetail(adverts.get(position));
                    }
                });

                // for loading image first
                imageLoader.displayImage(adverts.get(position).getUrlMainImage(), holderForAdvertStandard.photo, options, imagesFirstListener);
                break;
            // Payment rows (highlight "feature" or "payment") use the feature layout: the standard
            // fields plus an agency logo, with their own holder and divider ids.
            case Constants.TYPE_ADVERT_PAYMENT:
                final ViewHolderForAdvertFeature holderForAdvertFeature;
                if (convertView == null || !(convertView.getTag() instanceof ViewHolderForAdvertFeature)) {

                    // Inflation and tag storage follow the standard case, but with the feature
                    // layout and holder.
                    convertView = vi.inflate(R.layout.advert_feature_item, parent, false);
                    holderForAdvertFeature = new ViewHolderForAdvertFeature(convertView);
                    convertView.setTag(holderForAdvertFeature);
                } else {
                    holderForAdvertFeature = (ViewHolderForAdvertFeature) convertView.getTag();
                }

                // set image main
                imageLoader.displayImage(adverts.get(position).getUrlMainImage(), holderForAdvertFeature.photo, options, imagesFirstListener);

                // set title
                holderForAdvertFeature.title.setText(adverts.get(position).getTitle());

                // set visibility advert header
                holderForAdvertFeature.advert_relativeLayout_header.setVisibility(View.GONE);

                // if adverts contains services -> set tags
                if (adverts.get(position).getServiceTypeIds() != null) {
                    // Service ids are applied by the same last-id-decides rules as in the standard
                    // case, with setSettingsServiceToFeatureAdvert filling the tag.
                    holderForAdvertFeature.relative_layout_tag_service.setVisibility(View.GONE);
                    for (String serviceId : adverts.get(position).getServiceTypeIds()) {
                        ServicePaymentType servicePaymentType = services.get(serviceId);
                        if (servicePaymentType != null) {
                            if (servicePaymentType.getType().equalsIgnoreCase("AD_TAG")) {
                                holderForAdvertFeature.relative_layout_tag_service.setVisibility(View.VISIBLE);
                                if (servicePaymentType.getSettings() != null) {
                                    setSettingsServiceToFeatureAdvert(servicePaymentType.getSettings(), holderForAdvertFeature);
                                } else {
                                    holderForAdvertFeature.relative_layout_tag_service.setVisibility(View.GONE);
                                }
                            } else if (servicePaymentType.getType().equalsIgnoreCase("FEATURED_ADS")) {
                                holderForAdvertFeature.advert_relativeLayout_header.setVisibility(View.VISIBLE);
                            } else {
                                holderForAdvertFeature.advert_relativeLayout_footer.setBackgroundResource(R.drawable.selectable_advert);
                            }
                        } else {
                            holderForAdvertFeature.advert_relativeLayout_footer.setBackgroundResource(R.drawable.selectable_advert);
                            holderForAdvertFeature.relative_layout_tag_service.setVisibility(View.GONE);
                        }

                    }
                } else {
                    holderForAdvertFeature.advert_relativeLayout_footer.setBackgroundResource(R.drawable.selectable_advert);
                    holderForAdvertFeature.relative_layout_tag_service.setVisibility(View.GONE);
                }

                // set price
                if (adverts.get(position).getPrice() != null && !adverts.get(position).getPrice().isEmpty()) {
                    holderForAdvertFeature.price.setVisibility(View.VISIBLE);
                    holderForAdvertFeature.price.setText(adverts.get(position).getPrice());
                } else {
                    holderForAdvertFeature.price.setVisibility(View.GONE);
                }

                // set rooms
                boolean invisibleDividersFeature = true;
                // Rooms, baths and built area use the same missing-value rule (null, empty, "-" or
                // "0"), and invisibleDividersFeature decides whether the feature dividers show.
                if (adverts.get(position).getRooms() != null && !adverts.get(position).getRooms().isEmpty() &&
                        !adverts.get(position).getRooms().equals("-") && !adverts.get(position).getRooms().equals("0")) {
                    invisibleDividersFeature = false;
                    holderForAdvertFeature.ic_rooms.setVisibility(View.VISIBLE);
                    holderForAdvertFeature.rooms.setVisibility(View.VISIBLE);
                    holderForAdvertFeature.rooms.setText(adverts.get(position).getRooms());
                } else {
                    holderForAdvertFeature.ic_rooms.setVisibility(View.GONE);
                    holderForAdvertFeature.rooms.setVisibility(View.GONE);
                }

                // set rooms
                if (adverts.get(position).getRooms() != null && !adverts.get(position).getRooms().isEmpty() &&
                        !adverts.get(position).getRooms().equals("-") && !adverts.get(position).getRooms().equals("0")) {
                    invisibleDividersFeature = false;
                    holderForAdvertFeature.ic_rooms.setVisibility(View.VISIBLE);
                    holderForAdvertFeature.rooms.setVisibility(View.VISIBLE);
                    holderForAdvertFeature.rooms.setText(adverts.get(position).getRooms());
                } else {
                    holderForAdvertFeature.ic_rooms.setVisibility(View.GONE);
                    holderForAdvertFeature.rooms.setVisibility(View.GONE);
                }

                // set baths
                if (adverts.get(position).getBaths() != null && !adverts.get(position).getBaths().isEmpty() &&
                        !adverts.get(position).getBaths().equals("-") && !adverts.get(position).getBaths().equals("0")) {
                    invisibleDividersFeature = false;
                    holderForAdvertFeature.ic_baths.setVisibility(View.VISIBLE);
                    holderForAdvertFeature.baths.setVisibility(View.VISIBLE);
                    holderForAdvertFeature.baths.setText(adverts.get(position).getBaths());
                } else {
                    holderForAdvertFeature.ic_baths.setVisibility(View.GONE);
                    holderForAdvertFeature.baths.setVisibility(View.GONE);
                }

                // set built area
                if (adverts.get(position).getAreaBuilt() != null && !adverts.get(position).getAreaBuilt().isEmpty() &&
                        !adverts.get(position).getAreaBuilt().equals("-") && !adverts.get(position).getAreaBuilt().equals("0")) {
                    invisibleDividersFeature = false;
                    holderForAdvertFeature.ic_area.setVisibility(View.VISIBLE);
                    holderForAdvertFeature.areaBuilt.setVisibility(View.VISIBLE);
                    holderForAdvertFeature.areaBuilt.setText(adverts.get(position).getAreaBuilt());
                } else {
                    holderForAdvertFeature.ic_area.setVisibility(View.GONE);
                    holderForAdvertFeature.areaBuilt.setVisibility(View.GONE);
                }

                // divider between the built area and the rooms/baths
                if (invisibleDividersFeature) {
                    holderForAdvertFeature.divider_feature_rooms.setVisibility(View.GONE);
                    holderForAdvertFeature.divider_feature_measure.setVisibility(View.GONE);
                } else {
                    holderForAdvertFeature.divider_feature_rooms.setVisibility(View.VISIBLE);
                    holderForAdvertFeature.divider_feature_measure.setVisibility(View.VISIBLE);
                }

                // set property types
                if (adverts.get(position).getPropertyTypes() != null && adverts.get(position).getPropertyTypes().size() > 0) {
                    // The nested list's height steps, new adapter and collapsed start match the
                    // standard case.
                    ViewGroup.LayoutParams params = holderForAdvertFeature.propertyTypes.getLayoutParams();
                    if (adverts.get(position).getPropertyTypes().size() == 1) {
                        params.height = Utilities.dpToPx(activity,
                                activity.getResources().getInteger(R.integer.height_one_row_property));
                    } else if (adverts.get(position).getPropertyTypes().size() == 2) {
                        params.height = Utilities.dpToPx(activity,
                                activity.getResources().getInteger(R.integer.height_two_row_property));
                    } else {
                        params.height = Utilities.dpToPx(activity,
                                activity.getResources().getInteger(R.integer.height_three_row_property));
                    }
                    holderForAdvertFeature.propertyTypes.setLayoutParams(params);
                    ListPropertyTypesAdapter adapter_propertyTypes = new ListPropertyTypesAdapter(activity,
                            adverts.get(position).getPropertyTypes(), getDetailAdsHelper);
                    holderForAdvertFeature.propertyTypes.setAdapter(adapter_propertyTypes);
                    holderForAdvertFeature.propertyTypes.setVerticalScrollBarEnabled(false);

                    // list collapsed by default -> show the expand button
                    holderForAdvertFeature.propertyTypes.setVisibility(View.GONE);
                    holderForAdvertFeature.ic_expand.setImageResource(R.drawable.ic_expand_large_holo_light);
                    holderForAdvertFeature.tv_show_list.setText(activity.getResources().getString(R.string.txt_show_list));
                    holderForAdvertFeature.expandable_toggle_button.setVisibility(View.VISIBLE);

                } else {
                    holderForAdvertFeature.propertyTypes.setVisibility(View.GONE);
                    holderForAdvertFeature.expandable_toggle_button.setVisibility(View.GONE);
                }

                // set location
                if (adverts.get(position).getLocation() != null && !adverts.get(position).getLocation().isEmpty()) {
                    holderForAdvertFeature.location.setVisibility(View.VISIBLE);
                    holderForAdvertFeature.ic_location.setVisibility(View.VISIBLE);
                    holderForAdvertFeature.location.setText(adverts.get(position).getLocation());
                } else {
                    holderForAdvertFeature.location.setVisibility(View.GONE);
                    holderForAdvertFeature.ic_location.setVisibility(View.GONE);
                }

                // The contact and phone handlers match the standard case but animate this holder's
                // icons.
                holderForAdvertFeature.ic_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        YoYo.with(Techniques.Tada)
                                .duration(200)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // get login
                                        if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
                                            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                            login = gson.fromJson(json_login, Login.class);
                                        } else {
                                            login = null;
                                        }
                                        // send event to Analytics
                                        AnalyticsUtilities.sendEventToAnalytics(activity, "listing",
                                                typeDevice, "contact");
                                        // show dialog contact
                                        DialogUtilities.showDialogContact(v, activity, adverts.get(position), login, imageLoader, options_logo, imagesFirstListener, getAdContactHelper, "");
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                })
                                .playOn(holderForAdvertFeature.ic_contact);
                    }
                });

                holderForAdvertFeature.ic_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        YoYo.with(Techniques.Tada)
                                .duration(200)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // get login
                                        if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
                                            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                            login = gson.fromJson(json_login, Login.class);
                                        } else {
                                            login = null;
                                        }
                                        // send event to Analytics
                                        AnalyticsUtilities.sendEventToAnalytics(activity, "listing",
                                                typeDevice, "phone");
                                        // show dialog phone
                                        DialogUtilities.showDialogPhone(v, activity, adverts.get(position), getAdContactHelper, login, "");
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                })
                                .playOn(holderForAdvertFeature.ic_phone);
                    }
                });


                if (myFavourites.get(adverts.get(position).getIdAdvert()) != null) {
                    holderForAdvertFeature.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing));
                    holderForAdvertFeature.ic_favorite.setTag("favorite");
                } else {
                    holderForAdvertFeature.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing_off));
                    holderForAdvertFeature.ic_favorite.setTag("no_favorite");
                }

                // Favourite toggle with the same tag-driven logic as the standard row, bound to
                // this holder's icon.
                holderForAdvertFeature.ic_favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        YoYo.with(Techniques.Tada)
                                .duration(200)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
                                            if (holderForAdvertFeature.ic_favorite.getTag() != null &&
                                                    holderForAdvertFeature.ic_favorite.getTag().equals("favorite")) {
                                                String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                                login = gson.fromJson(json_login, Login.class);
                                                favouritesHelper.deleteFavourite(login.getEmail(), adverts.get(position).getIdAdvert());
                                                holderForAdvertFeature.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing_off));
                                                holderForAdvertFeature.ic_favorite.setTag("no_favorite");
                                            } else {
                                                String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                                login = gson.fromJson(json_login, Login.class);
                                                favouritesHelper.addFavourite(login.getEmail(), adverts.get(position).getIdAdvert());
                                                holderForAdvertFeature.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing));
                                                holderForAdvertFeature.ic_favorite.setTag("favorite");
                                            }

                                        } else {
                                            DialogUtilities.showDialogSignIn(v, activity, loginAppHelper, getPasswordHelper);
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                })
                                .playOn(holderForAdvertFeature.ic_favorite);
                    }
                });

                // Same one-shot pre-draw callback as in the standard case.
                holderForAdvertFeature.propertyTypes.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                holderForAdvertFeature.propertyTypes.getViewTreeObserver().removeOnPreDrawListener(this);
                                return true;
                            }
                        });
                // Same open and close sequence as the standard toggle.
                holderForAdvertFeature.expandable_toggle_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holderForAdvertFeature.propertyTypes.getVisibility() == View.GONE) {
                            holderForAdvertFeature.propertyTypes.setVisibility(View.VISIBLE);
                            expand(holderForAdvertFeature.propertyTypes);
                            holderForAdvertFeature.ic_expand.setImageResource(R.drawable.ic_collapse_large_holo_light);
                            holderForAdvertFeature.tv_show_list.setText(activity.getResources().getString(R.string.txt_hide_list));
                        } else {
                            collapse(holderForAdvertFeature.propertyTypes);
                            holderForAdvertFeature.ic_expand.setImageResource(R.drawable.ic_expand_large_holo_light);
                            holderForAdvertFeature.tv_show_list.setText(activity.getResources().getString(R.string.txt_show_list));
                        }
                    }
                });

                // Tapping the row body opens this advert's detail through the helper.
                holderForAdvertFeature.advert_relativeLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        getDetailAdsHelper.getDetail(adverts.get(position));
                    }
                });

                // Loads the agency logo through Glide as a bitmap passed through TransformImage.
                // Without a URL the logo view is hidden, so a recycled row does not keep another
                // advert's logo.
                if (adverts.get(position).getUrlLogoAgency() != null && !adverts.get(position).getUrlLogoAgency().isEmpty()) {
                    holderForAdvertFeature.logo.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(adverts.get(position).getUrlLogoAgency()).asBitmap().transform(new TransformImage(activity)).into(holderForAdvertFeature.logo);
                } else {
                    holderForAdvertFeature.logo.setVisibility(View.GONE);
                }
                break;
            // Every highlight type other than standard, feature or payment ends up here. Premium
            // rows have no header or service tag and never read the services map; the footer
            // always gets the selectable background.
            case Constants.TYPE_ADVERT_PREMIUM:
                // Same divider flag as in the other layouts, under this case's own name.
                boolean invisibleDividersPremium = true;
                final ViewHolderForAdvertPremium holderForAdvertPremium;
                // Inflation and reuse follow the other cases, with the premium layout and holder.
                if (convertView == null || !(convertView.getTag() instanceof ViewHolderForAdvertPremium)) {
                    convertView = vi.inflate(R.layout.advert_premium_item, parent, false);
                    holderForAdvertPremium = new ViewHolderForAdvertPremium(convertView);
                    convertView.setTag(holderForAdvertPremium);
                } else {
                    holderForAdvertPremium = (ViewHolderForAdvertPremium) convertView.getTag();
                }

                // set image main
                imageLoader.displayImage(adverts.get(position).getUrlMainImage(), holderForAdvertPremium.photo, options, imagesFirstListener);

                // set title
                holderForAdvertPremium.title.setText(adverts.get(position).getTitle());

                // set footer background
                holderForAdvertPremium.advert_relativeLayout_footer.setBackgroundResource(R.drawable.selectable_advert);

                // set price
                if (adverts.get(position).getPrice() != null && !adverts.get(position).getPrice().isEmpty()) {
                    holderForAdvertPremium.price.setVisibility(View.VISIBLE);
                    holderForAdvertPremium.price.setText(adverts.get(position).getPrice());
                } else {
                    holderForAdvertPremium.price.setVisibility(View.GONE);
                }

                // set rooms
                if (adverts.get(position).getRooms() != null && !adverts.get(position).getRooms().isEmpty() &&
                        !adverts.get(position).getRooms().equals("-") && !adverts.get(position).getRooms().equals("0")) {
                    // The same missing-value rule applies to rooms, baths and built area here.
                    invisibleDividersPremium = false;
                    holderForAdvertPremium.ic_rooms.setVisibility(View.VISIBLE);
                    holderForAdvertPremium.rooms.setVisibility(View.VISIBLE);
                    holderForAdvertPremium.rooms.setText(adverts.get(position).getRooms());
                } else {
                    holderForAdvertPremium.ic_rooms.setVisibility(View.GONE);
                    holderForAdvertPremium.rooms.setVisibility(View.GONE);
                }

                // set baths
                if (adverts.get(position).getBaths() != null && !adverts.get(position).getBaths().isEmpty() &&
                        !adverts.get(position).getBaths().equals("-") && !adverts.get(position).getBaths().equals("0")) {
                    invisibleDividersPremium = false;
                    holderForAdvertPremium.ic_baths.setVisibility(View.VISIBLE);
                    holderForAdvertPremium.baths.setVisibility(View.VISIBLE);
                    holderForAdvertPremium.baths.setText(adverts.get(position).getBaths());
                } else {
                    holderForAdvertPremium.ic_baths.setVisibility(View.GONE);
                    holderForAdvertPremium.baths.setVisibility(View.GONE);
                }

                // set built area
                if (adverts.get(position).getAreaBuilt() != null && !adverts.get(position).getAreaBuilt().isEmpty() &&
                        !adverts.get(position).getAreaBuilt().equals("-") && !adverts.get(position).getAreaBuilt().equals("0")) {
                    invisibleDividersPremium = false;
                    holderForAdvertPremium.ic_area.setVisibility(View.VISIBLE);
                    holderForAdvertPremium.areaBuilt.setVisibility(View.VISIBLE);
                    holderForAdvertPremium.areaBuilt.setText(adverts.get(position).getAreaBuilt());
                } else {
                    holderForAdvertPremium.ic_area.setVisibility(View.GONE);
                    holderForAdvertPremium.areaBuilt.setVisibility(View.GONE);
                }

                // divider between the built area and the rooms/baths
                if (invisibleDividersPremium) {
                    // The premium layout uses the feature divider ids, so its holder names them
                    // divider_feature_*.
                    holderForAdvertPremium.divider_feature_rooms.setVisibility(View.GONE);
                    holderForAdvertPremium.divider_feature_measure.setVisibility(View.GONE);
                } else {
                    holderForAdvertPremium.divider_feature_rooms.setVisibility(View.VISIBLE);
                    holderForAdvertPremium.divider_feature_measure.setVisibility(View.VISIBLE);
                }

                // set property types
                if (adverts.get(position).getPropertyTypes() != null && adverts.get(position).getPropertyTypes().size() > 0) {
                    // Nested list setup and the collapsed start match the other two layouts.
                    ViewGroup.LayoutParams params = holderForAdvertPremium.propertyTypes.getLayoutParams();
                    if (adverts.get(position).getPropertyTypes().size() == 1) {
                        params.height = Utilities.dpToPx(activity,
                                activity.getResources().getInteger(R.integer.height_one_row_property));
                    } else if (adverts.get(position).getPropertyTypes().size() == 2) {
                        params.height = Utilities.dpToPx(activity,
                                activity.getResources().getInteger(R.integer.height_two_row_property));
                    } else {
                        params.height = Utilities.dpToPx(activity,
                                activity.getResources().getInteger(R.integer.height_three_row_property));
                    }
                    holderForAdvertPremium.propertyTypes.setLayoutParams(params);
                    ListPropertyTypesAdapter adapter_propertyTypes = new ListPropertyTypesAdapter(activity,
                            adverts.get(position).getPropertyTypes(), getDetailAdsHelper);
                    holderForAdvertPremium.propertyTypes.setAdapter(adapter_propertyTypes);
                    holderForAdvertPremium.propertyTypes.setVerticalScrollBarEnabled(false);

                    // list collapsed by default -> show the expand button
                    holderForAdvertPremium.propertyTypes.setVisibility(View.GONE);
                    holderForAdvertPremium.ic_expand.setImageResource(R.drawable.ic_expand_large_holo_light);
                    holderForAdvertPremium.tv_show_list.setText(activity.getResources().getString(R.string.txt_show_list));
                    holderForAdvertPremium.expandable_toggle_button.setVisibility(View.VISIBLE);

                } else {
                    holderForAdvertPremium.propertyTypes.setVisibility(View.GONE);
                    holderForAdvertPremium.expandable_toggle_button.setVisibility(View.GONE);
                }

                // set location
                if (adverts.get(position).getLocation() != null && !adverts.get(position).getLocation().isEmpty()) {
                    holderForAdvertPremium.location.setVisibility(View.VISIBLE);
                    holderForAdvertPremium.ic_location.setVisibility(View.VISIBLE);
                    holderForAdvertPremium.location.setText(adverts.get(position).getLocation());
                } else {
                    holderForAdvertPremium.location.setVisibility(View.GONE);
                    holderForAdvertPremium.ic_location.setVisibility(View.GONE);
                }

                // The contact, phone and favourite handlers follow the same animate-then-act
                // pattern as the other layouts, bound to this holder's icons.
                holderForAdvertPremium.ic_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        YoYo.with(Techniques.Tada)
                                .duration(200)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // get login
                                        if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
                                            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                            login = gson.fromJson(json_login, Login.class);
                                        } else {
                                            login = null;
                                        }
                                        // send event to Analytics
                                        AnalyticsUtilities.sendEventToAnalytics(activity, "listing",
                                                typeDevice, "contact");
                                        // show dialog contact
                                        DialogUtilities.showDialogContact(v, activity, adverts.get(position), login, imageLoader, options_logo, imagesFirstListener, getAdContactHelper, "");
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                })
                                .playOn(holderForAdvertPremium.ic_contact);
                    }
                });

                holderForAdvertPremium.ic_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        YoYo.with(Techniques.Tada)
                                .duration(200)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // get login
                                        if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
                                            String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                            login = gson.fromJson(json_login, Login.class);
                                        } else {
                                            login = null;
                                        }
                                        // send event to Analytics
                                        AnalyticsUtilities.sendEventToAnalytics(activity, "listing",
                                                typeDevice, "phone");
                                        // show dialog phone
                                        DialogUtilities.showDialogPhone(v, activity, adverts.get(position), getAdContactHelper, login, "");
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                })
                                .playOn(holderForAdvertPremium.ic_phone);
                    }
                });

                if (myFavourites.get(adverts.get(position).getIdAdvert()) != null) {
                    holderForAdvertPremium.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing));
                    holderForAdvertPremium.ic_favorite.setTag("favorite");
                } else {
                    holderForAdvertPremium.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing_off));
                    holderForAdvertPremium.ic_favorite.setTag("no_favorite");
                }

                holderForAdvertPremium.ic_favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        YoYo.with(Techniques.Tada)
                                .duration(200)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
                                            if (holderForAdvertPremium.ic_favorite.getTag() != null &&
                                                    holderForAdvertPremium.ic_favorite.getTag().equals("favorite")) {
                                                String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                                login = gson.fromJson(json_login, Login.class);
                                                favouritesHelper.deleteFavourite(login.getEmail(), adverts.get(position).getIdAdvert());
                                                holderForAdvertPremium.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing_off));
                                                holderForAdvertPremium.ic_favorite.setTag("no_favorite");
                                            } else {
                                                String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                                                login = gson.fromJson(json_login, Login.class);
                                                favouritesHelper.addFavourite(login.getEmail(), adverts.get(position).getIdAdvert());
                                                holderForAdvertPremium.ic_favorite.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_favorite_listing));
                                                holderForAdvertPremium.ic_favorite.setTag("favorite");
                                            }

                                        } else {
                                            DialogUtilities.showDialogSignIn(v, activity, loginAppHelper, getPasswordHelper);
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                })
                                .playOn(holderForAdvertPremium.ic_favorite);
                    }
                });

                // Same one-shot pre-draw callback as in the other layouts.
                holderForAdvertPremium.propertyTypes.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                holderForAdvertPremium.propertyTypes.getViewTreeObserver().removeOnPreDrawListener(this);
                                return true;
                            }
                        });

                // Same open and close sequence as the other toggles.
                holderForAdvertPremium.expandable_toggle_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holderForAdvertPremium.propertyTypes.getVisibility() == View.GONE) {
                            holderForAdvertPremium.propertyTypes.setVisibility(View.VISIBLE);
                            expand(holderForAdvertPremium.propertyTypes);
                            holderForAdvertPremium.ic_expand.setImageResource(R.drawable.ic_collapse_large_holo_light);
                            holderForAdvertPremium.tv_show_list.setText(activity.getResources().getString(R.string.txt_hide_list));
                        } else {
                            collapse(holderForAdvertPremium.propertyTypes);
                            holderForAdvertPremium.ic_expand.setImageResource(R.drawable.ic_expand_large_holo_light);
                            holderForAdvertPremium.tv_show_list.setText(activity.getResources().getString(R.string.txt_show_list));
                        }
                    }
                });

                holderForAdvertPremium.advert_relativeLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        getDetailAdsHelper.getDetail(adverts.get(position));
                    }
                });

                // Logo handling matches the payment layout, including hiding the view when there
                // is no URL.
                if (adverts.get(position).getUrlLogoAgency() != null && !adverts.get(position).getUrlLogoAgency().isEmpty()) {
                    holderForAdvertPremium.logo.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(adverts.get(position).getUrlLogoAgency()).asBitmap().transform(new TransformImage(activity)).into(holderForAdvertPremium.logo);
                } else {
                    holderForAdvertPremium.logo.setVisibility(View.GONE);
                }
                break;
        }

        // getItemViewType yields only the three constants handled above, so one case always fills
        // the row before it is returned.
        return convertView;
    }

    /**
     * Applies an AD_TAG service's settings to a feature row. Each Param's type decides what its
     * name holds: TAG_URL is an image URL loaded into the tag image, TAG_TEXT is the tag text, and
     * TAG_HEX_COLOR is the tag text background. Unknown types are skipped, and a later Param of a
     * given type overrides an earlier one.
     */
    private void setSettingsServiceToFeatureAdvert(ArrayList<Param> settings, ViewHolderForAdvertFeature holderForAdvertFeature) {
        for (Param param : settings) {
            if (param.getType().equalsIgnoreCase("TAG_URL")) {
                // Tag images go through the logo options and the logo listener, so a failed load
                // hides the tag image.
                imageLoader.displayImage(param.getName(), holderForAdvertFeature.tag_image, options_logo, logosFirstListener);
            } else if (param.getType().equalsIgnoreCase("TAG_TEXT")) {
                // toUpperCase without a Locale uses the device's default locale, so the result can
                // differ between device languages.
                holderForAdvertFeature.tag_title.setText(param.getName().toUpperCase());
            } else if (param.getType().equalsIgnoreCase("TAG_HEX_COLOR")) {
                String hexColor = param.getName();
                // Color.parseColor reads forms such as #RRGGBB or #AARRGGBB; "#FF0000" gives
                // opaque red, 0xFFFF0000. A string it cannot parse throws
                // IllegalArgumentException, which then propagates out of getView.
                int colorTag = Color.parseColor(hexColor);
                holderForAdvertFeature.tag_title.setBackgroundColor(colorTag);
            }
        }
    }

    /**
     * Same settings handling as the feature variant, applied to a standard row's tag views; the
     * two differ only in holder type.
     */
    private void setSettingsServiceToStandardAdvert(ArrayList<Param> settings, ViewHolderForAdvertStandard holderForAdvertStandard) {
        for (Param param : settings) {
            if (param.getType().equalsIgnoreCase("TAG_URL")) {
                imageLoader.displayImage(param.getName(), holderForAdvertStandard.tag_image, options_logo, logosFirstListener);
            } else if (param.getType().equalsIgnoreCase("TAG_TEXT")) {
                holderForAdvertStandard.tag_title.setText(param.getName().toUpperCase());
            } else if (param.getType().equalsIgnoreCase("TAG_HEX_COLOR")) {
                String hexColor = param.getName();
                int colorTag = Color.parseColor(hexColor);
                holderForAdvertStandard.tag_title.setBackgroundColor(colorTag);
            }
        }
    }

    /**
     * Animates a view's layout height from 0 up to a target. The target is the layout-param height
     * when it is positive, as getView sets it from the row-count resources; otherwise it is the
     * view's current height. Example: params.height 240 px makes each frame write a value between
     * 0 and 240, ending at 240. The animation uses the animator's default duration.
     */
    public static void expand(final View v) {
        int targetHeight = 0;
        if (v.getLayoutParams().height > 0) {
            targetHeight = v.getLayoutParams().height;
        } else {
            // Reached when the param height is 0 or a negative flag such as WRAP_CONTENT or
            // MATCH_PARENT; getHeight gives the last laid-out height in pixels.
            targetHeight = v.getHeight();
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writing into the existing LayoutParams and calling requestLayout on every frame
                // is what resizes the view; changing the params alone would not start a new layout
                // pass.
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.start();
    }


    /**
     * Hides the view at once, then animates its layout height from the previous value down to 0;
     * for example, params.height 240 runs from 240 to 0. The height ends at 0, so a later expand
     * on the same view takes its target from getHeight, unless getView has set params.height again
     * in between.
     */
    public static void collapse(final View v) {
        int prevHeight = v.getLayoutParams().height;
        v.setVisibility(View.GONE);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.start();
    }

    /**
     * Fades a photo in over 500 ms the first time its URI finishes loading with a bitmap, and
     * skips the fade on later loads of that URI, for example when a row scrolls back into view. A
     * load that returns no bitmap records nothing, so the next successful load still fades.
     */
    private class ImagesFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Holds the URIs already faded in. It is never cleared, so it keeps one entry per distinct
         * URI shown through this listener, and contains walks it entry by entry.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Runs a fade from transparent to opaque on the image view over 500 ms.
                    FadeInBitmapDisplayer.animate(view, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

        /**
         * Start, failure and cancel need no action for photos.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    /**
     * Same first-fade logic for service tag images, with its own URI list, so a URL that already
     * faded in as a photo still fades the first time it shows as a tag.
     */
    private class LogosFirstDisplayListener extends SimpleImageLoadingListener {

        final List<String> displayedLogos = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // Shown again in case an earlier load into this view failed and hid it.
                view.setVisibility(View.VISIBLE);
                // The check and the add happen in this order, so each URI fades once, at its first
                // successful load.
                boolean firstDisplay = !displayedLogos.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(view, 500);
                    displayedLogos.add(imageUri);
                }
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failed tag image hides its view; the success callback above makes it visible again
            // on a later load.
            view.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }


    /**
     * View holder pattern
     */
    static class ViewHolderForAdvertStandard {
        //BUTTONS
        @BindView(R.id.item_relative_layout)
        RelativeLayout advert_relativeLayout;
        /**
         * Header that is shown only for FEATURED_ADS services; getView hides it at the start of
         * each bind.
         */
        @BindView(R.id.item_relative_layout_header)
        RelativeLayout advert_relativeLayout_header;
        @BindView(R.id.item_relative_layout_footer)
        RelativeLayout advert_relativeLayout_footer;
        /**
         * Container for the service tag image and text, shown only for an AD_TAG service that has
         * settings.
         */
        @BindView(R.id.relative_layout_tag_service)
        RelativeLayout relative_layout_tag_service;
        /**
         * Clickable area that opens and closes the property types list; hidden when the advert has
         * no types.
         */
        @BindView(R.id.expandable_toggle_button)
        RelativeLayout expandable_toggle_button;
        //TAG
        @BindView(R.id.tag_image)
        ImageView tag_image;
        @BindView(R.id.tag_title)
        TextView tag_title;
        //PHOTO
        @BindView(R.id.photo)
        ImageView photo;
        //PRICE
        @BindView(R.id.tv_price)
        TextView price;
        //TITLE
        @BindView(R.id.tv_title)
        TextView title;
        //PROPERTY TYPES
        @BindView(R.id.listView_propertiesTypes)
        ListView propertyTypes;
        /**
         * Label that switches between the show and hide strings as the list opens and closes.
         */
        @BindView(R.id.tv_show_list)
        TextView tv_show_list;
        //ROOMS
        @BindView(R.id.rooms_image)
        ImageView ic_rooms;
        @BindView(R.id.num_rooms)
        TextView rooms;
        //BATHS
        @BindView(R.id.baths_image)
        ImageView ic_baths;
        @BindView(R.id.num_baths)
        TextView baths;
        //AREA BUILT
        @BindView(R.id.area_image)
        ImageView ic_area;
        @BindView(R.id.area_built)
        TextView areaBuilt;
        //LOCATION
        @BindView(R.id.location_image)
        ImageView ic_location;
        @BindView(R.id.location_text)
        TextView location;
        //EXPAND
        @BindView(R.id.image_expand)
        ImageView ic_expand;
        //DIVIDERS
        @BindView(R.id.divider_standard_rooms)
        View divider_standard_rooms;
        @BindView(R.id.divider_standard_measure)
        View divider_standard_measure;
        //CONTACT
        @BindView(R.id.contact_image)
        ImageView ic_contact;
        //PHONE
        @BindView(R.id.phone_image)
        ImageView ic_phone;
        //FAVORITE
        @BindView(R.id.favorite_image)
        ImageView ic_favorite;


        public ViewHolderForAdvertStandard(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * View holder pattern
     */
    static class ViewHolderForAdvertFeature {
        //BUTTONS
        @BindView(R.id.item_relative_layout)
        RelativeLayout advert_relativeLayout;
        @BindView(R.id.item_relative_layout_header)
        RelativeLayout advert_relativeLayout_header;
        @BindView(R.id.item_relative_layout_footer)
        RelativeLayout advert_relativeLayout_footer;
        @BindView(R.id.relative_layout_tag_service)
        RelativeLayout relative_layout_tag_service;
        @BindView(R.id.expandable_toggle_button)
        RelativeLayout expandable_toggle_button;
        //TAG
        @BindView(R.id.tag_image)
        ImageView tag_image;
        @BindView(R.id.tag_title)
        TextView tag_title;
        //PHOTO
        @BindView(R.id.photo)
        ImageView photo;
        //PRICE
        @BindView(R.id.tv_price)
        TextView price;
        //TITLE
        @BindView(R.id.tv_title)
        TextView title;
        //PROPERTY TYPES
        @BindView(R.id.listView_propertiesTypes)
        ListView propertyTypes;
        @BindView(R.id.tv_show_list)
        TextView tv_show_list;
        //ROOMS
        @BindView(R.id.rooms_image)
        ImageView ic_rooms;
        @BindView(R.id.num_rooms)
        TextView rooms;
        //BATHS
        @BindView(R.id.baths_image)
        ImageView ic_baths;
        @BindView(R.id.num_baths)
        TextView baths;
        //AREA BUILT
        @BindView(R.id.area_image)
        ImageView ic_area;
        @BindView(R.id.area_built)
        TextView areaBuilt;
        //LOCATION
        @BindView(R.id.location_image)
        ImageView ic_location;
        @BindView(R.id.location_text)
        TextView location;
        //EXPAND
        @BindView(R.id.image_expand)
        ImageView ic_expand;
        //DIVIDERS
        @BindView(R.id.divider_feature_rooms)
        View divider_feature_rooms;
        @BindView(R.id.divider_feature_measure)
        View divider_feature_measure;
        //CONTACT
        @BindView(R.id.contact_image)
        ImageView ic_contact;
        //PHONE
        @BindView(R.id.phone_image)
        ImageView ic_phone;
        //FAVORITE
        @BindView(R.id.favorite_image)
        ImageView ic_favorite;
        //LOGO
        @BindView(R.id.logo)
        ImageView logo;

        /**
         * Binds the feature layout, which must contain the logo view and the divider_feature ids
         * besides the shared ones.
         */
        public ViewHolderForAdvertFeature(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * View holder pattern
     */
    static class ViewHolderForAdvertPremium {
        //BUTTONS
        @BindView(R.id.item_relative_layout)
        RelativeLayout advert_relativeLayout;
        /**
         * The premium layout has no header or service tag views, so this holder leaves them out
         * and the premium case never touches them.
         */
        @BindView(R.id.item_relative_layout_footer)
        RelativeLayout advert_relativeLayout_footer;
        @BindView(R.id.expandable_toggle_button)
        RelativeLayout expandable_toggle_button;
        //PHOTO
        @BindView(R.id.photo)
        ImageView photo;
        //PRICE
        @BindView(R.id.tv_price)
        TextView price;
        //TITLE
        @BindView(R.id.tv_title)
        TextView title;
        //PROPERTY TYPES
        @BindView(R.id.listView_propertiesTypes)
        ListView propertyTypes;
        @BindView(R.id.tv_show_list)
        TextView tv_show_list;
        //ROOMS
        @BindView(R.id.rooms_image)
        ImageView ic_rooms;
        @BindView(R.id.num_rooms)
        TextView rooms;
        //BATHS
        @BindView(R.id.baths_image)
        ImageView ic_baths;
        @BindView(R.id.num_baths)
        TextView baths;
        //AREA BUILT
        @BindView(R.id.area_image)
        ImageView ic_area;
        @BindView(R.id.area_built)
        TextView areaBuilt;
        //LOCATION
        @BindView(R.id.location_image)
        ImageView ic_location;
        @BindView(R.id.location_text)
        TextView location;
        //EXPAND
        @BindView(R.id.image_expand)
        ImageView ic_expand;
        //DIVIDERS
        @BindView(R.id.divider_feature_rooms)
        View divider_feature_rooms;
        @BindView(R.id.divider_feature_measure)
        View divider_feature_measure;
        //CONTACT
        @BindView(R.id.contact_image)
        ImageView ic_contact;
        //PHONE
        @BindView(R.id.phone_image)
        ImageView ic_phone;
        //FAVORITE
        @BindView(R.id.favorite_image)
        ImageView ic_favorite;
        //LOGO
        @BindView(R.id.logo)
        ImageView logo;


        /**
         * Binds the premium layout the same way; its ids must include the logo and the feature
         * divider ids.
         */
        public ViewHolderForAdvertPremium(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
