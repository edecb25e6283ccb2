/*
 * Fills a list button-strip row holder with its title label, value label and segmented radio
 * group, each found by id in the row view, and nulls them again on unbind. ButterKnife.bind in the
 * holder's constructor reaches this class. findRequiredViewAsType fails, quoting the field
 * description, when a view is missing or has another type.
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

// Generated code from Butter Knife. Do not modify!
public class ListFiltersAlertAdapter$ViewHolderForTypeListBotonera_ViewBinding<T extends ListFiltersAlertAdapter.ViewHolderForTypeListBotonera> implements Unbinder {
  protected T target;

  @UiThread
  public ListFiltersAlertAdapter$ViewHolderForTypeListBotonera_ViewBinding(T target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name_filter, "field 'name'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value_filter, "field 'value'", TextView.class);
    // The group is looked up under segmented_actions, while the range button strip's binding uses
    // segmented_group, so the two row layouts differ in this id.
    target.segmented_group = Utils.findRequiredViewAsType(source, R.id.segmented_actions, "field 'segmented_group'", SegmentedGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.value = null;
    target.segmented_group = null;

    this.target = null;
  }
}
