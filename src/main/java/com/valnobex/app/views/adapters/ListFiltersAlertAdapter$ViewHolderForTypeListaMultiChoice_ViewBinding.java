/*
 * Fills a multi-choice list row holder with its title, its summary label and the tappable layout
 * that opens the choice dialog, each found by id in the row view, and nulls them on unbind.
 * ButterKnife.bind in the holder's constructor reaches this class, and a missing or mistyped view
 * makes the lookup fail with the quoted field name.
 */
package com.valnobex.app.views.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnobex.app.R;

// Generated code from Butter Knife. Do not modify!
public class ListFiltersAlertAdapter$ViewHolderForTypeListaMultiChoice_ViewBinding<T extends ListFiltersAlertAdapter.ViewHolderForTypeListaMultiChoice> implements Unbinder {
  protected T target;

  @UiThread
  public ListFiltersAlertAdapter$ViewHolderForTypeListaMultiChoice_ViewBinding(T target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name_filter, "field 'name'", TextView.class);
    target.range = Utils.findRequiredViewAsType(source, R.id.range_filter, "field 'range'", TextView.class);
    target.item = Utils.findRequiredViewAsType(source, R.id.item_relative_layout_list_values, "field 'item'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws here, since target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.range = null;
    target.item = null;

    this.target = null;
  }
}
