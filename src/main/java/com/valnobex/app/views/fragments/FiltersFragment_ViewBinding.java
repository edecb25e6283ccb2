/*
 * Binds FiltersFragment's widgets from its inflated layout and routes taps on the search button to
 * the fragment's search method. The constructor fills the fragment's fields, and unbind nulls
 * them, detaches the click listener and drops the target. The two must run in that order, and
 * unbind only once, because a second call finds the target cleared and throws.
 */
package com.valnobex.app.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gc.materialdesign.views.ButtonRectangle;
import com.valnobex.app.R;

/**
 * ButterKnife view bindings for FiltersFragment.
 */
public class FiltersFragment_ViewBinding<T extends FiltersFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the search view so unbind can still remove its click listener after the fragment's own
   * field has been nulled.
   */
  private View searchView;

  @UiThread
  public FiltersFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler; findRequiredView throws if the
    // layout lacks the id, and the quoted text names what needed it.
    view = Utils.findRequiredView(source, R.id.search, "field 'search' and method 'search'");
    target.search = Utils.castView(view, R.id.search, "field 'search'", ButtonRectangle.class);
    searchView = view;
    // A debouncing listener drops rapid repeat taps, so one burst of clicks starts only one
    // search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
    target.list_filters = Utils.findRequiredViewAsType(source, R.id.list_filters, "field 'list_filters'", ListView.class);
    target.relative_find_location = Utils.findRequiredViewAsType(source, R.id.relative_find_location, "field 'relative_find_location'", RelativeLayout.class);
    target.locationTitleTextView = Utils.findRequiredViewAsType(source, R.id.locationTitle, "field 'locationTitleTextView'", TextView.class);
    target.ic_my_location = Utils.findRequiredViewAsType(source, R.id.ic_my_location, "field 'ic_my_location'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; throwing here stops listeners from being detached
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.search = null;
    target.list_filters = null;
    target.relative_find_location = null;
    target.locationTitleTextView = null;
    target.ic_my_location = null;

    searchView.setOnClickListener(null);
    searchView = null;

    this.target = null;
  }
}
