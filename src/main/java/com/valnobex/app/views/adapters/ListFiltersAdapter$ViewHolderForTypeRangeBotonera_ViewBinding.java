/*
 * Fills a range button row holder's name, value and button group fields from its inflated view and
 * nulls them on unbind, which may run only once.
 */
package com.valnobex.app.views.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnobex.app.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class ListFiltersAdapter$ViewHolderForTypeRangeBotonera_ViewBinding<T extends ListFiltersAdapter.ViewHolderForTypeRangeBotonera> implements Unbinder {
  protected T target;

  @UiThread
  public ListFiltersAdapter$ViewHolderForTypeRangeBotonera_ViewBinding(T target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name_filter, "field 'name'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value_filter, "field 'value'", TextView.class);
    // Unlike the list button binding, the group is looked up by R.id.segmented_group.
    target.segmented_group = Utils.findRequiredViewAsType(source, R.id.segmented_group, "field 'segmented_group'", SegmentedGroup.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    // Calling unbind on an already cleared binding throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.value = null;
    target.segmented_group = null;

    this.target = null;
  }
}
