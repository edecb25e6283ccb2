/*
 * Fills a numeric range button-strip row holder with its title, value label and segmented radio
 * group, found by id in the row view, and nulls them on unbind. ButterKnife.bind in the holder's
 * constructor reaches this class, and a missing or mistyped view makes the lookup fail naming the
 * quoted field.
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
public class ListFiltersAlertAdapter$ViewHolderForTypeRangeBotonera_ViewBinding<T extends ListFiltersAlertAdapter.ViewHolderForTypeRangeBotonera> implements Unbinder {
  protected T target;

  @UiThread
  public ListFiltersAlertAdapter$ViewHolderForTypeRangeBotonera_ViewBinding(T target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name_filter, "field 'name'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value_filter, "field 'value'", TextView.class);
    // This strip's group is found under segmented_group, whereas the operation-type strip's group
    // uses segmented_actions.
    target.segmented_group = Utils.findRequiredViewAsType(source, R.id.segmented_group, "field 'segmented_group'", SegmentedGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.value = null;
    target.segmented_group = null;

    this.target = null;
  }
}
