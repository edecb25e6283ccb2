/*
 * Binds the eleven bottom-panel views onto a MapAdvertsFragment.ViewHolder by id, and unbind
 * clears them again. unbind must come after the constructor and works only once.
 */
package com.valnobex.app.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnobex.app.R;

public class MapAdvertsFragment$ViewHolder_ViewBinding<T extends MapAdvertsFragment.ViewHolder> implements Unbinder {
  /**
   * Held until unbind. Null afterwards marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public MapAdvertsFragment$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing from source or the
    // view there has another type.
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'price'", TextView.class);
    target.rooms = Utils.findRequiredViewAsType(source, R.id.num_rooms, "field 'rooms'", TextView.class);
    target.baths = Utils.findRequiredViewAsType(source, R.id.num_baths, "field 'baths'", TextView.class);
    target.areaBuilt = Utils.findRequiredViewAsType(source, R.id.area_built, "field 'areaBuilt'", TextView.class);
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    target.ic_rooms = Utils.findRequiredViewAsType(source, R.id.rooms_image, "field 'ic_rooms'", ImageView.class);
    target.ic_baths = Utils.findRequiredViewAsType(source, R.id.baths_image, "field 'ic_baths'", ImageView.class);
    target.ic_areaBuilt = Utils.findRequiredViewAsType(source, R.id.areabuilt_image, "field 'ic_areaBuilt'", ImageView.class);
    target.ic_delete = Utils.findRequiredViewAsType(source, R.id.ic_delete, "field 'ic_delete'", ImageView.class);
    target.ic_favorite = Utils.findRequiredViewAsType(source, R.id.ic_favorite, "field 'ic_favorite'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping the references lets the ViewHolder outlive its layout without holding on to the
    // views.
    target.title = null;
    target.price = null;
    target.rooms = null;
    target.baths = null;
    target.areaBuilt = null;
    target.photo = null;
    target.ic_rooms = null;
    target.ic_baths = null;
    target.ic_areaBuilt = null;
    target.ic_delete = null;
    target.ic_favorite = null;

    this.target = null;
  }
}
