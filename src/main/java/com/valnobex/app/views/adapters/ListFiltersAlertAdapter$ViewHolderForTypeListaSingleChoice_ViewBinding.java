/*
 * Fills a single-choice list row holder with its title, summary label and tappable layout, using
 * the same three ids as the multi-choice row, and nulls them on unbind. ButterKnife.bind in the
 * holder's constructor reaches this class. A view absent from the row, or of another type, makes
 * the lookup fail and name the quoted field.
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
public class ListFiltersAlertAdapter$ViewHolderForTypeListaSingleChoice_ViewBinding<T extends ListFiltersAlertAdapter.ViewHolderForTypeListaSingleChoice> implements Unbinder {
  protected T target;

  @UiThread
  public ListFiltersAlertAdapter$ViewHolderForTypeListaSingleChoice_ViewBinding(T target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name_filter, "field 'name'", TextView.class);
    target.range = Utils.findRequiredViewAsType(source, R.id.range_filter, "field 'range'", TextView.class);
    target.item = Utils.findRequiredViewAsType(source, R.id.item_relative_layout_list_values, "field 'item'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so a repeated call throws rather than clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.range = null;
    target.item = null;

    this.target = null;
  }
}
