/*
 * Connects an alert-editing fragment to its inflated layout. The constructor looks up four
 * required views by id in the source view, casts each to its expected widget type and stores it in
 * the matching field of the target. unbind reverses this by nulling those fields and dropping the
 * target, so a second unbind call throws.
 */
package com.valnobex.app.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnobex.app.R;

public class AlertEditFragment_ViewBinding<T extends AlertEditFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AlertEditFragment_ViewBinding(T target, View source) {
    // Kept so unbind can reach the same fragment later; null afterwards marks the binding as
    // cleared.
    this.target = target;

    target.alert_filters = Utils.findRequiredViewAsType(source, R.id.alert_filters, "field 'alert_filters'", ListView.class);
    target.relative_find_location = Utils.findRequiredViewAsType(source, R.id.relative_find_location, "field 'relative_find_location'", RelativeLayout.class);
    target.locationTitleTextView = Utils.findRequiredViewAsType(source, R.id.locationTitle, "field 'locationTitleTextView'", TextView.class);
    target.ic_my_location = Utils.findRequiredViewAsType(source, R.id.ic_my_location, "field 'ic_my_location'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.alert_filters = null;
    target.relative_find_location = null;
    target.locationTitleTextView = null;
    target.ic_my_location = null;

    this.target = null;
  }
}
