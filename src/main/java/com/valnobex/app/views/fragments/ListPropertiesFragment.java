/*
 * Lists the property types of one advert in an animated list and opens the detail screen of a
 * chosen advert. newInstance serialises the advert to JSON in the arguments, and onCreate parses
 * it back. onCreate also creates a GetDetailAdsHelper with this fragment as its listener and hands
 * it to the list adapter. When the helper reports success, the advert stored as JSON under
 * "advertSelected" in shared preferences is shown in DetailAdvertFragment through the host drawer
 * activity. On failure a dialog is shown instead. Both callbacks return early when the fragment is
 * detached or the activity is finishing.
 */
package com.valnobex.app.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnobex.app.R;
import com.valnobex.app.helpers.GetDetailAdsHelper;
import com.valnobex.app.listeners.GetDetailAdsListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.adapters.ListPropertyTypesAdapter;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

public class ListPropertiesFragment extends Fragment implements GetDetailAdsListener {

    private Activity activity;
    private View view;

    private ListPropertyTypesAdapter adapter;

    private String typeDevice;
    //data
    private ListView listView;
    private Advert ad;
    private Gson gson;
    private ImageLoader imageLoader;

    //animations
    private ScaleInAnimationAdapter mAnimAdapter;

    //Listeners
    private GetDetailAdsHelper getDetailAdsHelper;

    /**
     * A Bundle cannot hold the Advert object directly, so it is stored as a JSON string under
     * "developmentSelected", the key onCreate reads.
     */
    public static ListPropertiesFragment newInstance(Advert ad) {

        ListPropertiesFragment myFragment = new ListPropertiesFragment();

        Bundle args = new Bundle();
        args.putString("developmentSelected", new Gson().toJson(ad));
        myFragment.setArguments(args);

        // Disables overlap of the enter and return transitions with those of other fragments.
        myFragment.setAllowEnterTransitionOverlap(false);
        myFragment.setAllowReturnTransitionOverlap(false);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        // getArguments() is filled only when the fragment is created through newInstance.
        ad = gson.fromJson(getArguments().getString("developmentSelected"), Advert.class);

        // onAttach runs before onCreate, so the activity passed to the helper is already set.
        initListeners();

        if (Utilities.isTablet(activity))
            typeDevice = "tablet";
        else
            typeDevice = "smartphone";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.properties_list, container, false);

        listView = (ListView) view.findViewById(R.id.listView);

        // The adapter receives the helper, so requests started from a row report back to this
        // fragment's listener methods.
        adapter = new ListPropertyTypesAdapter(activity,ad.getPropertyTypes(),getDetailAdsHelper);
        mAnimAdapter = new ScaleInAnimationAdapter(adapter);
        mAnimAdapter.setAbsListView(listView);
        listView.setAdapter(mAnimAdapter);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        //hide keyboard
        InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard still open, using the token of this fragment's window, whenever
        // the list comes to the foreground.
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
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
    public void onDetach() {
        super.onDetach();
        // Releases the drawables under the inflated layout when the fragment leaves its activity.
        Utilities.unbindDrawables(view.findViewById(R.id.mainLayout));
    }


    /**
     * Initialize Rest Helper
     */
    private void initListeners() {

        // Initializing RestHelper
        getDetailAdsHelper = new GetDetailAdsHelper(activity);
        // Registers this fragment for the helper's success and error callbacks.
        getDetailAdsHelper.setDetailAdsListener(this);
    }

    @Override
    public void onGetDetailAdsListenerChange() {
        // The callback can arrive after the user has left the screen. Touching the activity then
        // would act on a finishing or detached host.
        if (activity == null || activity.isFinishing() || !isAdded())
            return ;

        Advert adSelected;
        // The advert to open is read from shared preferences, not from the callback, which carries
        // no data.
        String json_advert = Utilities.getSettingsSharedPreferences("advertSelected",activity);

        Gson gson = new Gson();
        adSelected = gson.fromJson(json_advert, Advert.class);

        ((MaterialNavigationDrawer) activity).setFragmentChild(DetailAdvertFragment.newInstance(adSelected), adSelected.getPropertyType());
    }

    @Override
    public void onGetDetailAdsListenerError(String title, String msg) {
        if (activity == null || activity.isFinishing() || !isAdded())
            return ;

        // The helper supplies the title and message shown in the dialog.
        DialogUtilities.showDialog(activity, title, msg);
    }
}
