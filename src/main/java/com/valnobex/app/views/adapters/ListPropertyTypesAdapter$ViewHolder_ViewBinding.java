/*
 * Connects each view field of a ListPropertyTypesAdapter.ViewHolder to a child of a row view, and
 * later releases those references. The constructor looks up eleven children of the row by id and
 * stores them on the holder. unbind() then nulls every one of them and the held target. Calling
 * unbind() a second time throws.
 */
package com.valnobex.app.views.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valnobex.app.R;

public class ListPropertyTypesAdapter$ViewHolder_ViewBinding<T extends ListPropertyTypesAdapter.ViewHolder>
        implements Unbinder {
    /**
     * Kept so unbind() can reach the holder's fields; a null value marks bindings that have
     * already been cleared.
     */
    protected T target;

    @UiThread
    public ListPropertyTypesAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'price'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
        target.rooms = Utils.findRequiredViewAsType(source, R.id.num_rooms, "field 'rooms'", TextView.class);
        target.baths = Utils.findRequiredViewAsType(source, R.id.num_baths, "field 'baths'", TextView.class);
        target.areaBuilt = Utils.findRequiredViewAsType(source, R.id.area_built, "field 'areaBuilt'", TextView.class);
        target.ic_rooms = Utils.findRequiredViewAsType(source, R.id.rooms_image, "field 'ic_rooms'", ImageView.class);
        target.ic_baths = Utils.findRequiredViewAsType(source, R.id.baths_image, "field 'ic_baths'", ImageView.class);
        target.ic_area = Utils.findRequiredViewAsType(source, R.id.area_image, "field 'ic_area'", ImageView.class);
        // Both dividers are declared as plain View, so no type check is needed and
        // findRequiredView is used without a class argument.
        target.divider_feature_measure = Utils.findRequiredView(source, R.id.divider_feature_measure, "field 'divider_feature_measure'");
        target.divider_feature_rooms = Utils.findRequiredView(source, R.id.divider_feature_rooms, "field 'divider_feature_rooms'");
        target.advert_relativeLayout = Utils.findRequiredViewAsType(source, R.id.item_relative_layout, "field 'advert_relativeLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads the field into a local first so the null check and every clear below act on the
        // same holder.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.price = null;
        target.title = null;
        target.rooms = null;
        target.baths = null;
        target.areaBuilt = null;
        target.ic_rooms = null;
        target.ic_baths = null;
        target.ic_area = null;
        target.divider_feature_measure = null;
        target.divider_feature_rooms = null;
        target.advert_relativeLayout = null;

        // Clearing the target last makes any repeat call hit the exception above rather than
        // silently succeed.
        this.target = null;
    }
}
