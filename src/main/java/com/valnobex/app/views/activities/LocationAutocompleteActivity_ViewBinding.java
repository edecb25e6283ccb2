/*
 * Finds each bound view of LocationAutocompleteActivity in the source view and stores it in the
 * matching activity field, and sends clicks on the my-location row to checkLocationPermission
 * through a debouncing listener. unbind reverses this: it clears those fields, removes the click
 * listener and drops the target, so a second unbind throws.
 */
package com.valnobex.app.views.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.valnobex.app.R;
import com.valnobex.app.utils.ClearableDelayAutoCompleteTextView;

public class LocationAutocompleteActivity_ViewBinding<T extends LocationAutocompleteActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; null means the bindings are already gone.
   */
  protected T target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View linearMyLocationView;

  @UiThread
  public LocationAutocompleteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing or has another type; the quoted text names the field in that
    // error.
    target.locationTitle = Utils.findRequiredViewAsType(source, R.id.editText_location, "field 'locationTitle'", ClearableDelayAutoCompleteTextView.class);
    target.pb_loading_indicator = Utils.findRequiredViewAsType(source, R.id.pb_loading_indicator, "field 'pb_loading_indicator'", ProgressBarCircularIndeterminate.class);
    target.myLocationTitle = Utils.findRequiredViewAsType(source, R.id.myLocationTitle, "field 'myLocationTitle'", TextView.class);
    // One lookup serves both the field and the click method, so the error text names both.
    view = Utils.findRequiredView(source, R.id.linear_my_location, "field 'linear_my_location' and method 'checkLocationPermission'");
    target.linear_my_location = Utils.castView(view, R.id.linear_my_location, "field 'linear_my_location'", LinearLayout.class);
    linearMyLocationView = view;
    // The debouncing listener drops rapid repeat clicks, so the animation and permission flow
    // start once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.checkLocationPermission();
      }
    });
    target.ic_icon_location_saved = Utils.findRequiredViewAsType(source, R.id.ic_icon_location_saved, "field 'ic_icon_location_saved'", ImageView.class);
    target.list_locationsSaved = Utils.findRequiredViewAsType(source, R.id.locationsSaved, "field 'list_locationsSaved'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.locationTitle = null;
    target.pb_loading_indicator = null;
    target.myLocationTitle = null;
    target.linear_my_location = null;
    target.ic_icon_location_saved = null;
    target.list_locationsSaved = null;

    // Removing the listener stops the view from still calling into the activity after unbind.
    linearMyLocationView.setOnClickListener(null);
    linearMyLocationView = null;

    this.target = null;
  }
}
