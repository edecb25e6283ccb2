/*
 * Runs the app's home screen, where buy and rent buttons load filter data and a sign-in or logout
 * row changes the account state. onAttach stores the host activity before onCreate, so the helpers
 * built in initListeners get a non-null context. Each helper reports back through the listener
 * methods here, which hide the progress indicator and, only while the activity is live and the
 * fragment attached, open the filters screen, show dialogs or update the navigation drawer. When
 * the isAppIndexing argument is true, a plain loading layout is shown and no widgets are bound.
 */
package com.valnobex.app.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.valnobex.app.R;
import com.valnobex.app.helpers.GetFiltersHelper;
import com.valnobex.app.helpers.GetPasswordHelper;
import com.valnobex.app.helpers.LoginAppHelper;
import com.valnobex.app.listeners.GetFiltersListener;
import com.valnobex.app.listeners.GetPasswordListener;
import com.valnobex.app.listeners.LoginAppListener;
import com.valnobex.app.models.Login;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.Utilities;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HomeFragment extends Fragment implements GetFiltersListener, LoginAppListener, GetPasswordListener {

  /**
   * The root view inflated in onCreateView; onResume uses its window token to hide the keyboard.
   */
  private View view;
  private Gson gson;
  private Unbinder unbinder;
  private Activity activity;
  /**
   * Set to "tablet" or "smartphone" in onCreateView and sent with the home screen analytics event.
   */
  private String typeDevice = "";

  private LoginAppHelper loginAppHelper;
  private GetFiltersHelper getFiltersHelper;
  private GetPasswordHelper getRecoverPasswordHelper;

  @BindView(R.id.buy)
  ButtonRectangle buy;
  @BindView(R.id.rent)
  ButtonRectangle rent;

  @BindView(R.id.ic_sign_in)
  ImageView ic_sign_in;
  @BindView(R.id.relative_sign_in)
  RelativeLayout relative_sign_in;
  @BindView(R.id.relative_logout)
  RelativeLayout relative_logout;

  @BindView(R.id.relative_layout_progressbar)
  RelativeLayout progressBar;
  @BindView(R.id.progressBarCircularIndeterminate)
  ProgressBarCircularIndeterminate progress;

  /**
   * The flag goes into the arguments Bundle, so it survives fragment re-creation and can be
   * cleared again in onStop.
   */
  public static HomeFragment newInstance(boolean isAppIndexing) {
    HomeFragment myFragment = new HomeFragment();

    Bundle args = new Bundle();
    args.putBoolean("isAppIndexing", isAppIndexing);
    myFragment.setArguments(args);

    return myFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    gson = new Gson();

    initListeners();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // With the indexing flag set, only the loading layout is inflated and ButterKnife is not
    // bound, so all bound fields and unbinder stay null for this view.
    if (getArguments() != null && getArguments().getBoolean("isAppIndexing")) {
      view = inflater.inflate(R.layout.loading, container, false);
    } else {
      view = inflater.inflate(R.layout.home, container, false);

      // Binding must happen before the buttons are styled below, since it is what fills buy, rent
      // and the sign-in rows.
      unbinder = ButterKnife.bind(HomeFragment.this, view);

      buy.getTextView().setTextSize(22);
      buy.getTextView().setTextColor(ContextCompat.getColor(activity, R.color.font_color_white));
      rent.getTextView().setTextSize(22);
      rent.getTextView().setTextColor(ContextCompat.getColor(activity, R.color.font_color_white));

      // A stored login preference counts as signed in: the logout row is shown and the sign-in row
      // hidden, but still taking up its space.
      if (Utilities.getSettingsSharedPreferences("login", activity) != null) {
        relative_sign_in.setVisibility(View.INVISIBLE);
        relative_logout.setVisibility(View.VISIBLE);
      } else {
        relative_sign_in.setVisibility(View.VISIBLE);
        relative_logout.setVisibility(View.GONE);
      }

      if (Utilities.isTablet(activity)) {
        typeDevice = "tablet";
      } else {
        typeDevice = "smartphone";
      }

      // Analytics are sent only once a stored app token exists.
      if (Utilities.getSettingsSharedPreferences("tokenApp", activity) != null) {
        AnalyticsUtilities.sendScreenToAnalytics(activity, "home", typeDevice);
      }
    }

    return view;
  }

  /**
   * Clears any saved location first, so the filters screen opened after the request starts without
   * an old location; buy requests filters with 1, rent with 2.
   */
  @OnClick(R.id.buy)
  public void buy() {
    progress.setVisibility(View.VISIBLE);

    resetValuesLoc();

    getFiltersHelper.getFilters(1, "INITIAL");
  }

  @OnClick(R.id.rent)
  public void rent() {
    progress.setVisibility(View.VISIBLE);

    resetValuesLoc();

    getFiltersHelper.getFilters(2, "INITIAL");
  }

  /**
   * The row is disabled so repeat taps cannot start more animations and dialogs; the sign-in
   * dialog opens once the short shake on the icon ends or is cancelled, so either way it appears.
   */
  @OnClick(R.id.relative_sign_in)
  public void attemptSignIn(final View view) {
    relative_sign_in.setEnabled(false);
    YoYo.with(Techniques.Tada)
        .duration(200)
        .interpolate(new AccelerateDecelerateInterpolator())
        .withListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animator) {
          }

          @Override
          public void onAnimationEnd(Animator animator) {
            DialogUtilities.showDialogSignIn(view, activity, loginAppHelper, getRecoverPasswordHelper);
          }

          @Override
          public void onAnimationCancel(Animator animator) {
            DialogUtilities.showDialogSignIn(view, activity, loginAppHelper, getRecoverPasswordHelper);
          }

          @Override
          public void onAnimationRepeat(Animator animator) {
          }
        })
        .playOn(ic_sign_in);
  }

  /**
   * Works like attemptSignIn but opens the logout dialog, which is given both rows so it can swap
   * their visibility; the animation also plays on the sign-in icon.
   */
  @OnClick(R.id.relative_logout)
  public void attemptLogout(final View view) {
    relative_logout.setEnabled(false);
    YoYo.with(Techniques.Tada)
        .duration(200)
        .interpolate(new AccelerateDecelerateInterpolator())
        .withListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animator) {
          }

          @Override
          public void onAnimationEnd(Animator animator) {
            DialogUtilities.showDialogLogoutFromHome(view, activity, relative_sign_in, relative_logout);
          }

          @Override
          public void onAnimationCancel(Animator animator) {
            DialogUtilities.showDialogLogoutFromHome(view, activity, relative_sign_in, relative_logout);
          }

          @Override
          public void onAnimationRepeat(Animator animator) {
          }
        })
        .playOn(ic_sign_in);
  }

  /**
   * Writes null to each of the four location preferences that the filters flow reads.
   */
  private void resetValuesLoc() {
    Utilities.putSettingsSharedPreferences("locationTitle", null, activity);
    Utilities.putSettingsSharedPreferences("valorLocalizacion", null, activity);
    Utilities.putSettingsSharedPreferences("myLocation", null, activity);
    Utilities.putSettingsSharedPreferences("radius", null, activity);
  }

  /**
   * Clearing the flag once the screen stops means the next onCreateView inflates the real home
   * layout instead of the loading one.
   */
  @Override
  public void onStop() {
    super.onStop();

    if (getArguments() != null) {
      getArguments().putBoolean("isAppIndexing", false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Hides any soft keyboard left open by an earlier screen or dialog each time the fragment
    // returns.
    InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    in.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // unbinder is null when the loading layout was shown, since no binding took place.
    if (unbinder != null) {
      unbinder.unbind();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = getActivity();
  }

  /**
   * Registers this fragment as the callback for all three helpers; it runs in onCreate, after
   * onAttach has set activity.
   */
  private void initListeners() {
    getFiltersHelper = new GetFiltersHelper(activity);
    getFiltersHelper.setFiltersListener(this);

    loginAppHelper = new LoginAppHelper(activity);
    loginAppHelper.setLoginAppListener(this);

    getRecoverPasswordHelper = new GetPasswordHelper(activity);
    getRecoverPasswordHelper.setGetPasswordListener(this);
  }

  /**
   * Success of getFilters: the spinner is hidden, then the host drawer opens a FiltersFragment in
   * the INITIAL state as a child screen. The host must be a MaterialNavigationDrawer for the cast
   * to work.
   */
  @Override
  public void onGetFiltersListenerChange() {
    if (progressBar != null) {
      progress.setVisibility(View.INVISIBLE);
    }

    // The guard skips screen changes when the activity is finishing or the fragment is detached,
    // since the request may finish after the user has left.
    if (activity != null && !activity.isFinishing() && isAdded()) {
      ((MaterialNavigationDrawer) activity).setFragmentChild(FiltersFragment.newInstance("INITIAL", null), activity.getResources().getString(R.string.title_filters));
    }
  }

  @Override
  public void onGetFiltersListenerError(String title, String msg) {
    if (progressBar != null) {
      progress.setVisibility(View.INVISIBLE);
    }

    if (activity != null && !activity.isFinishing() && isAdded()) {
      DialogUtilities.showDialog(activity, title, msg);
    }
  }

  /**
   * Login succeeded: flips the rows, reads the stored login JSON and uses it to refresh the drawer
   * and greet the user. It depends on the login preference already holding that JSON when this
   * runs.
   */
  @Override
  public void onLoginAppListenerChange() {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }

    if (activity != null && !activity.isFinishing() && isAdded()) {
      // The rows are unbound while another screen covers this one, or with the loading layout.
      if (relative_sign_in != null) {
        relative_sign_in.setVisibility(View.INVISIBLE);
        relative_logout.setVisibility(View.VISIBLE);
      }

      String json_login = Utilities.getSettingsSharedPreferences("login", activity);
      Login login = gson.fromJson(json_login, Login.class);

      List<MaterialSection> list = ((MaterialNavigationDrawer) activity).getSectionList();
      // Sections are matched by their displayed title. Logout, change password and unsubscribe
      // become visible, and favourites and alerts get the counts from the login record.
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

      // The welcome title joins the greeting text and the capitalized name with a space.
      new MaterialDialog.Builder(activity)
          .title(activity.getResources().getString(R.string.txt_login_welcome) + " " + StringUtils.capitalize(login.getName()))
          .content(activity.getResources().getString(R.string.txt_login_as) + " " + login.getEmail())
          .contentColorRes(R.color.font_color_text)
          .positiveText(activity.getResources().getString(R.string.txt_button_accept))
          .positiveColorRes(R.color.font_color_primary_dark)
          .titleColorRes(R.color.font_color_dialog_title)
          .backgroundColorRes(R.color.font_color_white)
          .build()
          .show();
    }
  }

  /**
   * After a failed login the error dialog leads back to the sign-in dialog, whether it is accepted
   * or dismissed, so the user can try again. A null view is passed because no clicked row is
   * involved.
   */
  @Override
  public void onLoginAppListenerError(String title, String msg) {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }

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

  /**
   * The password recovery success message is shown under the generic info title.
   */
  @Override
  public void onGetPasswordListenerChange(String msg) {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }

    if (activity != null && !activity.isFinishing() && isAdded()) {
      DialogUtilities.showDialog(activity, activity.getResources().getString(R.string.title_info), msg);
    }
  }

  @Override
  public void onGetPasswordListenerError(String title, String msg) {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }

    if (activity != null && !activity.isFinishing() && isAdded()) {
      DialogUtilities.showDialog(activity, title, msg);
    }
  }

}
