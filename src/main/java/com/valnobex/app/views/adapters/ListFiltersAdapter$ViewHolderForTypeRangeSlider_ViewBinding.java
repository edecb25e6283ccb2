/*
 * Fills the range slider row holder's name, min and max labels and range bar from its inflated
 * view, and nulls all four on unbind; a second unbind throws.
 */
package com.valnobex.app.views.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.appyvet.rangebar.RangeBar;
import com.valnobex.app.R;

public class ListFiltersAdapter$ViewHolderForTypeRangeSlider_ViewBinding<T extends ListFiltersAdapter.ViewHolderForTypeRangeSlider> implements Unbinder {
  protected T target;

  @UiThread
  public ListFiltersAdapter$ViewHolderForTypeRangeSlider_ViewBinding(T target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name_filter, "field 'name'", TextView.class);
    target.minValue = Utils.findRequiredViewAsType(source, R.id.minValue, "field 'minValue'", TextView.class);
    target.maxValue = Utils.findRequiredViewAsType(source, R.id.maxValue, "field 'maxValue'", TextView.class);
    // The bar must be a RangeBar; findRequiredViewAsType throws IllegalStateException, quoting the
    // description text, when the id is missing or holds another type.
    target.rangeBar = Utils.findRequiredViewAsType(source, R.id.slider, "field 'rangeBar'", RangeBar.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.minValue = null;
    target.maxValue = null;
    target.rangeBar = null;

    // Clearing target last means the check above sees a cleared binding on any later call.
    this.target = null;
  }
}
