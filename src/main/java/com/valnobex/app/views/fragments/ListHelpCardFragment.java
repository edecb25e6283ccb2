/*
 * Shows a help screen as a list of three cards, each built from the same position in five parallel
 * string lists loaded from resources. onAttach stores the host activity. onCreateView inflates the
 * layout, fills the lists and sends the screen to analytics with a tablet or smartphone tag.
 * onActivityCreated then turns each index into a HelpCard and shows the cards through a scale-in
 * animation adapter. The lists must stay aligned by index, because the cards are assembled by
 * reading every list at the same position.
 */
package com.valnobex.app.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.valnobex.app.R;
import com.valnobex.app.cards.HelpCard;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.adapters.ListHelpCardAdapter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

public class ListHelpCardFragment extends Fragment {

    /**
     * Holds the inflated root so that onDetach can find mainLayout inside it later.
     */
    private View view;
    /**
     * Set in onAttach. Every init method reads resources through it, so they can only run after
     * the fragment is attached.
     */
    private Activity activity;

    private String typeDevice = "";
    private CardListView listView;
    /**
     * Parallel lists indexed 0 to 2. Entry i of each list belongs to card i.
     */
    private ArrayList<String> label_one = new ArrayList<>();
    private ArrayList<String> link_label_one = new ArrayList<>();
    private ArrayList<String> link_label_two = new ArrayList<>();
    private ArrayList<String> label_two = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    private ScaleInAnimationAdapter mAnimAdapter;
    private ListHelpCardAdapter mCardArrayAdapter;

    public static ListHelpCardFragment newInstance() {

        return new ListHelpCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.help, container, false);
        listView = (CardListView) view.findViewById(R.id.listView);

        // The relative order of these calls does not matter. Each list must still end up with
        // exactly three entries in matching card order.
        initCardTitles();
        initLabelOne();
        initLabelTwo();
        initLinksLabelOne();
        initLinksLabelTwo();

        // The tag is used only for the analytics screen report below.
        if (Utilities.isTablet(activity))
            typeDevice = "tablet";
        else
            typeDevice = "smartphone";

        AnalyticsUtilities.sendScreenToAnalytics(activity, "help", typeDevice);

        return view;
    }

    /**
     * Index 0 is legal agreements, 1 is social media and 2 is who we are. initHelpCards compares
     * titles against the who-we-are string to pick the card that shows the version.
     */
    private void initCardTitles() {
        titles.add(activity.getResources().getString(R.string.txt_legal_agreements));
        titles.add(activity.getResources().getString(R.string.txt_social_media));
        titles.add(activity.getResources().getString(R.string.txt_who_we_are));
    }

    private void initLabelOne() {
        label_one.add(activity.getResources().getString(R.string.txt_terms_conditions));
        label_one.add(activity.getResources().getString(R.string.txt_facebook));
        label_one.add(activity.getResources().getString(R.string.txt_about_us));
    }

    private void initLabelTwo() {
        label_two.add(activity.getResources().getString(R.string.txt_privacy_policy));
        label_two.add(activity.getResources().getString(R.string.txt_google_plus));
        label_two.add(activity.getResources().getString(R.string.txt_software_version));
    }

    private void initLinksLabelOne() {
        link_label_one.add(activity.getResources().getString(R.string.txt_link_terms));
        link_label_one.add(activity.getResources().getString(R.string.txt_link_facebook));
        link_label_one.add(activity.getResources().getString(R.string.txt_link_about_us));
    }

    private void initLinksLabelTwo() {
        link_label_two.add(activity.getResources().getString(R.string.txt_link_privacy_policy));
        link_label_two.add(activity.getResources().getString(R.string.txt_link_google_plus));
        // The software version label on the who-we-are card has no link, so null is passed to
        // HelpCard in that slot.
        link_label_two.add(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cards are built here, after onCreateView has filled the lists and found listView.
        initHelpCards();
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
        // Stores getActivity() rather than the context argument.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the drawables under the inflated layout when the fragment leaves its activity.
        Utilities.unbindDrawables(view.findViewById(R.id.mainLayout));
    }

    private void initHelpCards() {

        ArrayList<Card> cards = new ArrayList<>();

        // The bound 3 matches the three entries in each list. Adding a card means adding an entry
        // to all five lists and raising this bound.
        for (int i = 0; i < 3; i++) {
            String version = null;

            //Who we are
            if(titles.get(i).equals(activity.getResources().getString(R.string.txt_who_we_are))){
                //Get package manager
                PackageManager manager = activity.getPackageManager();
                //Get package info
                PackageInfo info = null;
                try {
                    // Flag 0 requests the basic PackageInfo for this app, which carries the
                    // versionName read below.
                    info = manager.getPackageInfo(activity.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                version = info.versionName;
            }

            HelpCard card = new HelpCard(activity, label_one.get(i), label_two.get(i), titles.get(i), link_label_one.get(i), link_label_two.get(i), version);
            cards.add(card);
        }

        //Set the adapter
        mCardArrayAdapter = new ListHelpCardAdapter(activity, cards);

        // Each card row is inflated from help_card.
        mCardArrayAdapter.setRowLayoutId(R.layout.help_card);

        // If the layout has no listView, the adapter is still built but nothing is displayed.
        if (listView != null) {
            mAnimAdapter = new ScaleInAnimationAdapter(mCardArrayAdapter);
            // The animation adapter needs the list view to drive the scale-in effect as rows
            // appear.
            mAnimAdapter.setAbsListView(listView);
            listView.setAdapter(mAnimAdapter);
        }
    }
}
