/*
 * Binds the saved-location row holder to its title text and its clickable container, then clears
 * both fields on unbind, which throws if called a second time.
 */
package com.valnobex.app.views.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnobex.app.R;

public class ListLocationsSavedAdapter$ViewHolder_ViewBinding<T extends ListLocationsSavedAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ListLocationsSavedAdapter$ViewHolder_ViewBinding(T target, View source) {
    // Both lookups throw IllegalStateException when their id is missing from source or the view
    // has a different class.
    this.target = target;

    target.locationTitle = Utils.findRequiredViewAsType(source, R.id.locationTitle, "field 'locationTitle'", TextView.class);
    target.linear_location_saved = Utils.findRequiredViewAsType(source, R.id.linear_location_saved, "field 'linear_location_saved'", LinearLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A null target means this binding was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.locationTitle = null;
    target.linear_location_saved = null;

    this.target = null;
  }
}
