/*
 * Binds HomeFragment's buttons, sign-in and logout rows, icon and progress views from its layout,
 * and routes taps on four of them to the fragment's click methods. The constructor sets the fields
 * and listeners, and unbind nulls the fields, removes the listeners and drops the target. unbind
 * may run only once after construction, because a second call throws. Every view here is required,
 * so this binding only fits the home layout and not the loading one.
 */
package com.valnobex.app.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.valnobex.app.R;

/**
 * ButterKnife view bindings for HomeFragment.
 */
public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  protected T target;

  /**
   * These views are kept so unbind can still remove their click listeners after the fragment's
   * fields are nulled.
   */
  private View buyView;
  private View rentView;
  private View relativeSignInView;
  private View relativeLogoutView;

  @UiThread
  public HomeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buy, "field 'buy' and method 'buy'");
    target.buy = Utils.castView(view, R.id.buy, "field 'buy'", ButtonRectangle.class);
    buyView = view;
    // Debouncing drops rapid repeat taps, so one burst starts only one filters request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy();
      }
    });
    view = Utils.findRequiredView(source, R.id.rent, "field 'rent' and method 'rent'");
    target.rent = Utils.castView(view, R.id.rent, "field 'rent'", ButtonRectangle.class);
    rentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rent();
      }
    });
    target.ic_sign_in = Utils.findRequiredViewAsType(source, R.id.ic_sign_in, "field 'ic_sign_in'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.relative_sign_in, "field 'relative_sign_in' and method 'attemptSignIn'");
    target.relative_sign_in = Utils.castView(view, R.id.relative_sign_in, "field 'relative_sign_in'", RelativeLayout.class);
    relativeSignInView = view;
    // The tapped row p0 is passed on so that the sign-in method receives the row that was clicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attemptSignIn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_logout, "field 'relative_logout' and method 'attemptLogout'");
    target.relative_logout = Utils.castView(view, R.id.relative_logout, "field 'relative_logout'", RelativeLayout.class);
    relativeLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attemptLogout(p0);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.relative_layout_progressbar, "field 'progressBar'", RelativeLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBarCircularIndeterminate, "field 'progress'", ProgressBarCircularIndeterminate.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means bindings were already cleared; this stops listeners from being detached
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.buy = null;
    target.rent = null;
    target.ic_sign_in = null;
    target.relative_sign_in = null;
    target.relative_logout = null;
    target.progressBar = null;
    target.progress = null;

    buyView.setOnClickListener(null);
    buyView = null;
    rentView.setOnClickListener(null);
    rentView = null;
    relativeSignInView.setOnClickListener(null);
    relativeSignInView = null;
    relativeLogoutView.setOnClickListener(null);
    relativeLogoutView = null;

    this.target = null;
  }
}
