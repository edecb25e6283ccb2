/*
 * Fills a range-slider row holder with its title, the two labels for the lower and upper pins and
 * the RangeBar found under the slider id, and nulls all four on unbind. ButterKnife.bind in the
 * holder's constructor reaches this class, and a view that is missing or has another type makes
 * the lookup fail with the quoted field name.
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

// Generated code from Butter Knife. Do not modify!
public class ListFiltersAlertAdapter$ViewHolderForTypeRangeSlider_ViewBinding<T extends ListFiltersAlertAdapter.ViewHolderForTypeRangeSlider> implements Unbinder {
  protected T target;

  @UiThread
  public ListFiltersAlertAdapter$ViewHolderForTypeRangeSlider_ViewBinding(T target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name_filter, "field 'name'", TextView.class);
    target.minValue = Utils.findRequiredViewAsType(source, R.id.minValue, "field 'minValue'", TextView.class);
    target.maxValue = Utils.findRequiredViewAsType(source, R.id.maxValue, "field 'maxValue'", TextView.class);
    target.rangeBar = Utils.findRequiredViewAsType(source, R.id.slider, "field 'rangeBar'", RangeBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.minValue = null;
    target.maxValue = null;
    target.rangeBar = null;

    this.target = null;
  }
}
