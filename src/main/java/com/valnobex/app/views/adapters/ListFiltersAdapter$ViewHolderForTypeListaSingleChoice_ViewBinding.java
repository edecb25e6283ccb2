/*
 * Binds the single-choice row holder's name, range and item views by id from its layout and clears
 * them on unbind; it reads the same three ids as the multi-choice binding.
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

public class ListFiltersAdapter$ViewHolderForTypeListaSingleChoice_ViewBinding<T extends ListFiltersAdapter.ViewHolderForTypeListaSingleChoice> implements Unbinder {
  protected T target;

  @UiThread
  public ListFiltersAdapter$ViewHolderForTypeListaSingleChoice_ViewBinding(T target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name_filter, "field 'name'", TextView.class);
    target.range = Utils.findRequiredViewAsType(source, R.id.range_filter, "field 'range'", TextView.class);
    // item must be a RelativeLayout; the adapter attaches the dialog-opening click listener to it.
    target.item = Utils.findRequiredViewAsType(source, R.id.item_relative_layout_list_values, "field 'item'", RelativeLayout.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.range = null;
    target.item = null;

    // Dropping the target makes any later unbind throw.
    this.target = null;
  }
}
