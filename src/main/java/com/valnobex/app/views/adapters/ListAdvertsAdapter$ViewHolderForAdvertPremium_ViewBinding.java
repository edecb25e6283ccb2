/*
 * Connects the premium-advert row holder to the views of its row: the constructor finds each child
 * view by id and writes it into the holder, and unbind clears the same fields afterwards. The
 * stored target marks whether the binding is live, so unbind works once and only after
 * construction.
 */
package com.valnobex.app.views.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnobex.app.R;

/**
 * T is bounded by the premium holder type, which lets the constructor assign that holder's view
 * fields directly.
 */
public class ListAdvertsAdapter$ViewHolderForAdvertPremium_ViewBinding<T extends ListAdvertsAdapter.ViewHolderForAdvertPremium> implements Unbinder {
  /**
   * Non-null between construction and the first unbind; null afterwards.
   */
  protected T target;

  /**
   * Runs on the main thread. Every lookup throws IllegalStateException naming the quoted field
   * when the id is missing from source, and the typed lookups also throw when the found view has a
   * different class.
   */
  @UiThread
  public ListAdvertsAdapter$ViewHolderForAdvertPremium_ViewBinding(T target, View source) {
    this.target = target;

    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.rooms = Utils.findRequiredViewAsType(source, R.id.num_rooms, "field 'rooms'", TextView.class);
    target.baths = Utils.findRequiredViewAsType(source, R.id.num_baths, "field 'baths'", TextView.class);
    target.areaBuilt = Utils.findRequiredViewAsType(source, R.id.area_built, "field 'areaBuilt'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location_text, "field 'location'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'price'", TextView.class);
    // The premium row binds the logo but, unlike the feature and standard holders, no header
    // layout and no tag-service views.
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.ic_rooms = Utils.findRequiredViewAsType(source, R.id.rooms_image, "field 'ic_rooms'", ImageView.class);
    target.ic_baths = Utils.findRequiredViewAsType(source, R.id.baths_image, "field 'ic_baths'", ImageView.class);
    target.ic_area = Utils.findRequiredViewAsType(source, R.id.area_image, "field 'ic_area'", ImageView.class);
    target.ic_location = Utils.findRequiredViewAsType(source, R.id.location_image, "field 'ic_location'", ImageView.class);
    target.ic_contact = Utils.findRequiredViewAsType(source, R.id.contact_image, "field 'ic_contact'", ImageView.class);
    target.ic_phone = Utils.findRequiredViewAsType(source, R.id.phone_image, "field 'ic_phone'", ImageView.class);
    target.ic_favorite = Utils.findRequiredViewAsType(source, R.id.favorite_image, "field 'ic_favorite'", ImageView.class);
    // Untyped lookups: the dividers are stored as plain View, so only their presence is checked.
    target.divider_feature_measure = Utils.findRequiredView(source, R.id.divider_feature_measure, "field 'divider_feature_measure'");
    target.divider_feature_rooms = Utils.findRequiredView(source, R.id.divider_feature_rooms, "field 'divider_feature_rooms'");
    target.advert_relativeLayout = Utils.findRequiredViewAsType(source, R.id.item_relative_layout, "field 'advert_relativeLayout'", RelativeLayout.class);
    target.advert_relativeLayout_footer = Utils.findRequiredViewAsType(source, R.id.item_relative_layout_footer, "field 'advert_relativeLayout_footer'", RelativeLayout.class);
    target.expandable_toggle_button = Utils.findRequiredViewAsType(source, R.id.expandable_toggle_button, "field 'expandable_toggle_button'", RelativeLayout.class);
    target.propertyTypes = Utils.findRequiredViewAsType(source, R.id.listView_propertiesTypes, "field 'propertyTypes'", ListView.class);
    target.ic_expand = Utils.findRequiredViewAsType(source, R.id.image_expand, "field 'ic_expand'", ImageView.class);
    target.tv_show_list = Utils.findRequiredViewAsType(source, R.id.tv_show_list, "field 'tv_show_list'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws here rather than re-clearing an already cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Releases each view reference held by the holder so it no longer points into the row's view
    // tree.
    target.photo = null;
    target.title = null;
    target.rooms = null;
    target.baths = null;
    target.areaBuilt = null;
    target.location = null;
    target.price = null;
    target.logo = null;
    target.ic_rooms = null;
    target.ic_baths = null;
    target.ic_area = null;
    target.ic_location = null;
    target.ic_contact = null;
    target.ic_phone = null;
    target.ic_favorite = null;
    target.divider_feature_measure = null;
    target.divider_feature_rooms = null;
    target.advert_relativeLayout = null;
    target.advert_relativeLayout_footer = null;
    target.expandable_toggle_button = null;
    target.propertyTypes = null;
    target.ic_expand = null;
    target.tv_show_list = null;

    // Set only after all fields are cleared, marking the binding as spent.
    this.target = null;
  }
}
