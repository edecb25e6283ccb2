/*
 * Runs the sign-up screen for a private user account: it inflates the form, binds its fields and
 * wires a location autocomplete whose picked entry supplies a location id. The check action in the
 * options menu validates the form and requires the terms box. It then copies the fields into a
 * Register object and hands it to a helper, showing a progress spinner in place of the action
 * meanwhile. The helper reports back through the listener methods, which restore the action and
 * show either a success dialog that leaves the screen or an error dialog. The activity reference
 * captured in onAttach is used by most steps, starting in onCreate.
 */
package com.valnobex.app.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.valnobex.app.R;
import com.valnobex.app.forms.RegisterValidator;
import com.valnobex.app.helpers.RegisterAppHelper;
import com.valnobex.app.listeners.RegisterAppListener;
import com.valnobex.app.models.Location;
import com.valnobex.app.models.Register;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.ClearableDelayAutoCompleteTextView;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.Utilities;
import com.valnobex.app.views.adapters.LocationAutoCompleteAdapter;

import java.util.ArrayList;

/**
 * Implements RegisterAppListener so the helper created in initListeners can call back into this
 * fragment with the registration outcome.
 */
public class CreateAccountPrivateFragment extends Fragment implements RegisterAppListener {

    @BindView(R.id.check_terms)
    CheckBox check_terms;
    @BindView(R.id.check_terms_txt)
    TextView terms_link;
    @BindView(R.id.editText_email)
    MaterialEditText editText_email;
    @BindView(R.id.input_layout_password)
    TextInputLayout editText_password;
    @BindView(R.id.input_layout_repeat_password)
    TextInputLayout editText_repeat_password;
    @BindView(R.id.editText_name)
    MaterialEditText editText_name;
    @BindView(R.id.editText_phone)
    MaterialEditText editText_phone;
    /**
     * Showcase overlay; stays null unless this is the first visit, which is why onPause checks it.
     */
    private ShowcaseView sv;
    private Unbinder unbinder;
    private View view;
    private Activity activity;
    private ClearableDelayAutoCompleteTextView locationTitle;
    /**
     * Replaced wholesale on each suggestion pick by the list decoded from the stored preferences.
     */
    private ArrayList<Location> locations = new ArrayList<>();
    /**
     * Location id of the last picked suggestion; empty until a pick, and a later edit leaves the
     * old id here even though autocomplete turns false.
     */
    private String locValue = "";
    /**
     * True only while the text still matches a picked suggestion; passed to the validator together
     * with the form fields.
     */
    private boolean autocomplete;
    private RegisterAppHelper registerAppHelper;
    private Register register;
    private Gson gson;
    private Menu optionsMenu;
    /**
     * Cached by setRefreshActionButtonState so the error callback can re-enable the same item.
     */
    private MenuItem refreshItem = null;

    /**
     * Either "tablet" or "smartphone", fixed in onCreate and sent with the analytics screen event.
     */
    private String typeDevice = "";

    public static CreateAccountPrivateFragment newInstance() {
        return new CreateAccountPrivateFragment();
    }

    /**
     * Runs after onAttach, so activity is already set when the helper and the tablet check use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new Gson();
        register = new Register();

        initListeners();

        if(Utilities.isTablet(activity)){
            typeDevice = "tablet";
        }else{
            typeDevice = "smartphone";
        }

    }

    /**
     * Binding must come before any use of the annotated fields; it also attaches the click handler
     * on the terms text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu is never called, so the check action
        // would not appear.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.create_private_account, container, false);
        unbinder = ButterKnife.bind(this, view);

        locationTitle = (ClearableDelayAutoCompleteTextView) view.findViewById(R.id.editText_location);
        // Suggestions are requested only after three characters have been typed.
        locationTitle.setThreshold(3);
        locationTitle.setCursorVisible(true);
        locationTitle.setAdapter(new LocationAutoCompleteAdapter(activity));
        locationTitle.setLoadingIndicator((ProgressBarCircularIndeterminate) view.findViewById(R.id.pb_loading_indicator));
        // Editing the text after a pick drops that pick; picking again (below) sets it anew.
        locationTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                autocomplete = false;
            }
        });
        locationTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Hides the keyboard and moves the cursor to the start so the chosen text shows
                // from its beginning.
                InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(locationTitle.getWindowToken(), 0);
                locationTitle.setSelection(0);

                // Reads the suggestion list back as JSON from settings; the clicked row's position
                // indexes this list directly, so it relies on the list being in the same order as
                // the rows shown.
                locations = gson.fromJson(Utilities.getSettingsSharedPreferences("locations", activity),
                        new TypeToken<ArrayList<Location>>() {
                        }.getType());
                locValue = locations.get(position).getValue();
                // The framework writes the chosen text before calling this listener, so the
                // watcher's reset has already run and this true is what remains.
                autocomplete = true;
            }
        });

        //Show Case
        if (Utilities.getSettingsSharedPreferences("showCaseCreatePrivateAccount", activity) == null) {
            // Reached only while the preference key is absent; the key is written below, so the
            // guide shows on the first visit only.
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            // Converts dp to pixels. At density 2.0, 12 becomes 24 px and 30 becomes 60 px;
            // the cast drops any fraction.
            int margin = (int) (getResources().getDisplayMetrics().density * 12);
            int marginTop = (int) (getResources().getDisplayMetrics().density * 12);
            int marginBottom = (int) (getResources().getDisplayMetrics().density * 30);
            lps.setMargins(margin, marginTop, margin, marginBottom);

            sv = new ShowcaseView.Builder(activity)
                    .setStyle(R.style.CustomShowcaseThemeDetail)
                    .setContentTitle(getResources().getString(R.string.txt_title_sign_up))
                    .setContentText(getResources().getString(R.string.txt_description_sign_up))
                    .hideOnTouchOutside()
                    .withNewStyleShowcase()
                    .build();
            sv.setButtonPosition(lps);
            sv.setButtonText(getString(R.string.txt_button_close));
            // Saved as soon as the guide is built, so it is not shown again even if dismissed
            // unread.
            Utilities.putSettingsSharedPreferences("showCaseCreatePrivateAccount", "true", activity);
        }

        // Logged each time the view is created, tagged with the device kind chosen in onCreate.
        AnalyticsUtilities.sendScreenToAnalytics(activity, "registerUser", typeDevice);
        return view;
    }

    @OnClick(R.id.check_terms_txt)
    public void showPrivacy(View v) {
        DialogUtilities.showDialogPrivacy(v, activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        optionsMenu = menu;
        // The menu kept just above is what setRefreshActionButtonState searches; before this runs,
        // that method does nothing.
        inflater.inflate(R.menu.menu_create_private_account, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, handled or not, still falls through to the superclass result.
        switch (item.getItemId()) {
            case R.id.action_check:

                // A zero from the validator lets registration proceed; any other value skips it.
                if (RegisterValidator.checkFieldsPrivateAccount(editText_email, editText_password,
                        editText_repeat_password, editText_name, autocomplete, activity) == 0) {
                    if (check_terms.isChecked()) {
                        // The Register object is filled from the form before the helper receives
                        // it, and the spinner replaces the action while the request runs.
                        loadRegister();
                        setRefreshActionButtonState(true);
                        registerAppHelper.register(register);
                    } else {
                        // Fields passed but the terms box is unchecked, so only an error dialog is
                        // shown and nothing is sent.
                        new MaterialDialog.Builder(activity).title(activity.getResources().getString(R.string.title_error)).content(getString(R.string.txt_error_no_terms_checked)).contentColorRes(R.color.font_color_text)
                                .positiveText(activity.getResources().getString(R.string.txt_button_accept))
                                .positiveColorRes(R.color.font_color_primary_dark)
                                .titleColorRes(R.color.font_color_dialog_title)
                                .backgroundColorRes(R.color.font_color_white)
                                .build().show();
                    }
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Overwrites every field of the single Register made in onCreate, so a retry sends the latest
     * values. The repeat password is not copied; it only feeds the validator. The location id
     * comes from the last pick, not from the typed text.
     */
    private void loadRegister() {
        register.setType("user");
        register.setEmail(editText_email.getText().toString());
        register.setPwd(editText_password.getEditText().getText().toString());
        register.setName(editText_name.getText().toString());
        register.setLocationId(locValue);

        // An empty phone box becomes null rather than an empty string, so the phone stays
        // optional.
        if (editText_phone != null && !editText_phone.getText().toString().isEmpty()) {
            register.setPhone(editText_phone.getText().toString());
        } else {
            register.setPhone(null);
        }
    }

    private void initListeners() {
        // Uses activity from onAttach, so this must run only after attach, as it does from
        // onCreate.
        registerAppHelper = new RegisterAppHelper(activity);
        registerAppHelper.setRegisterAppListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the first-visit guide so it does not linger when the screen is left.
        if (sv != null) {
            sv.hide();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is only set once a view exists, hence the check; unbinding nulls the bound
        // fields and removes the terms click listener.
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Later steps read this field rather than calling getActivity again.
        activity = getActivity();
    }

    /**
     * With refreshing true, swaps the check action's icon for a progress layout and colors its
     * spinner white; with false, removes that action view so the icon returns. Does nothing before
     * the menu exists or if the item is missing, and otherwise leaves the item enabled in both
     * cases.
     */
    public void setRefreshActionButtonState(boolean refreshing) {
        if (optionsMenu != null) {
            refreshItem = optionsMenu.findItem(R.id.action_check);
            if (refreshItem != null) {
                if (refreshing) {
                    MenuItem item = MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
                    ProgressBarCircularIndeterminate progressBarCircularIndeterminate = (ProgressBarCircularIndeterminate) MenuItemCompat.
                            getActionView(item)
                            .findViewById(R.id.progressBarCircularIndeterminate);
                    progressBarCircularIndeterminate.setBackgroundColor(ContextCompat.getColor(activity, R.color.font_color_white));
                } else {
                    MenuItemCompat.setActionView(refreshItem, null);
                }
                refreshItem.setEnabled(true);
            }
        }
    }

    /**
     * Success path from the helper: restores the action, then shows the message in a dialog whose
     * accept button and cancel both go back, leaving the sign-up screen.
     */
    @Override
    public void onRegisterAppListenerChange(String msg) {
        setRefreshActionButtonState(false);

        // Skips the dialog when the fragment is detached or the activity is closing, so nothing is
        // shown on a window that is going away.
        if (activity != null && !activity.isFinishing() && isAdded()) {
            new MaterialDialog.Builder(activity).title(activity.getResources().getString(R.string.title_info)).content(msg)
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
                    .build().show();
        }
    }

    @Override
    public void onRegisterAppListenerError(String title, String msg) {
        setRefreshActionButtonState(false);

        if (activity != null && !activity.isFinishing() && isAdded()) {
            if (refreshItem != null) {
                refreshItem.setEnabled(true);
            }

            DialogUtilities.showDialog(activity, title, msg);
        }
    }
}
