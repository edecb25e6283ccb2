/*
 * Fills a single-slider row holder with its title, value label and a DiscreteSeekBar found under
 * the slider id, and nulls them on unbind. ButterKnife.bind in the holder's constructor reaches
 * this class. If a view is missing from the row, or is not of the requested type, the lookup fails
 * naming the quoted field.
 */
package com.valnobex.app.views.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnobex.app.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

// Generated code from Butter Knife. Do not modify!
public class ListFiltersAlertAdapter$ViewHolderForTypeRangeSliderV10_ViewBinding<T extends ListFiltersAlertAdapter.ViewHolderForTypeRangeSliderV10> implements Unbinder {
  protected T target;

  @UiThread
  public ListFiltersAlertAdapter$ViewHolderForTypeRangeSliderV10_ViewBinding(T target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name_filter, "field 'name'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value_filter, "field 'value'", TextView.class);
    target.rangeBar = Utils.findRequiredViewAsType(source, R.id.slider, "field 'rangeBar'", DiscreteSeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind after bindings were cleared throws, as target is null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.value = null;
    target.rangeBar = null;

    this.target = null;
  }
}
