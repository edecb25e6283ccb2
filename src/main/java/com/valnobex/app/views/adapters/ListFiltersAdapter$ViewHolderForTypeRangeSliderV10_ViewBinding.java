/*
 * Fills the name, value and seek bar fields of the slider holder that uses a DiscreteSeekBar, and
 * nulls them again on unbind, which may run only once.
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

public class ListFiltersAdapter$ViewHolderForTypeRangeSliderV10_ViewBinding<T extends ListFiltersAdapter.ViewHolderForTypeRangeSliderV10> implements Unbinder {
  protected T target;

  @UiThread
  public ListFiltersAdapter$ViewHolderForTypeRangeSliderV10_ViewBinding(T target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name_filter, "field 'name'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value_filter, "field 'value'", TextView.class);
    // R.id.slider must hold a DiscreteSeekBar here; the other slider binding reads the same id as
    // a RangeBar, so a layout suits only one of them, and a mismatch throws IllegalStateException.
    target.rangeBar = Utils.findRequiredViewAsType(source, R.id.slider, "field 'rangeBar'", DiscreteSeekBar.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.value = null;
    target.rangeBar = null;

    this.target = null;
  }
}
