/*
 * Turns a list of Advert objects into rows for a BaseAdapter-backed list, one row per advert.
 * getView reuses recycled row views and keeps each row's ViewHolder in the view tag. It fills the
 * title and price, then shows rooms, baths and built area with their icons only when they hold a
 * usable value. Divider visibility is derived from whichever features end up shown. A click on a
 * row passes that row's Advert to GetDetailAdsHelper. The caller's list is kept by reference, not
 * copied.
 */
package com.valnobex.app.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnobex.app.R;
import com.valnobex.app.helpers.GetDetailAdsHelper;
import com.valnobex.app.models.Advert;

import java.util.ArrayList;

public class ListPropertyTypesAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Reassigned on every getView call, so it only ever points at the holder of the row built most
     * recently.
     */
    ViewHolder holder;
    private ArrayList<Advert> propertyTypes;
    private GetDetailAdsHelper getDetailAdsHelper;

    public ListPropertyTypesAdapter(Activity activity, ArrayList<Advert> propertyTypes, GetDetailAdsHelper getDetailAdsHelper) {
        this.activity = activity;
        this.propertyTypes = propertyTypes;
        this.getDetailAdsHelper = getDetailAdsHelper;
    }

    @Override
    public int getCount() {
        return propertyTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return propertyTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Starts true and is cleared by each feature that gets shown, so it ends true only when
        // rooms, baths and area are all hidden.
        boolean isEmpty = true;

        // A recycled row still carries the previous advert's state, which is why every branch
        // below sets visibility in both directions.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.advert_item_property_type, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Priority show tittle and price
        if (propertyTypes.get(position).getTitle() != null && !propertyTypes.get(position).getTitle().isEmpty()) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(propertyTypes.get(position).getTitle());
        } else {
            // INVISIBLE keeps the title's space in the layout, while a missing price uses GONE and
            // collapses.
            holder.title.setVisibility(View.INVISIBLE);
        }

        if (propertyTypes.get(position).getPrice() != null && !propertyTypes.get(position).getPrice().isEmpty()) {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(propertyTypes.get(position).getPrice());
        } else {
            holder.price.setVisibility(View.GONE);
        }

        //Show the features
        if (propertyTypes.get(position).getRooms() != null && !propertyTypes.get(position).getRooms().isEmpty() && !propertyTypes.get(position).getRooms().equals("-") && !propertyTypes.get(position).getRooms().equals("0")) {
            // Reached only for a non-null, non-empty value that is neither "-" nor "0". For
            // example, "3" shows the icon and the text, while "0" hides both.
            holder.ic_rooms.setVisibility(View.VISIBLE);
            holder.rooms.setVisibility(View.VISIBLE);
            holder.rooms.setText(propertyTypes.get(position).getRooms());
            isEmpty = false;
        } else {
            holder.ic_rooms.setVisibility(View.GONE);
            holder.rooms.setVisibility(View.GONE);
        }

        // Uses the same filter as rooms: null, empty, "-" and "0" all hide the baths icon and
        // text.
        if (propertyTypes.get(position).getBaths() != null && !propertyTypes.get(position).getBaths().isEmpty() && !propertyTypes.get(position).getBaths().equals("-") && !propertyTypes.get(position).getBaths().equals("0")) {
            holder.ic_baths.setVisibility(View.VISIBLE);
            holder.baths.setVisibility(View.VISIBLE);
            holder.baths.setText(propertyTypes.get(position).getBaths());
            isEmpty = false;
        } else {
            holder.ic_baths.setVisibility(View.GONE);
            holder.baths.setVisibility(View.GONE);
        }

        // Unlike rooms and baths, area has no "-" or "0" filter, so an area of "0" is still shown.
        if (propertyTypes.get(position).getAreaBuilt() != null && !propertyTypes.get(position).getAreaBuilt().isEmpty()) {
            holder.ic_area.setVisibility(View.VISIBLE);
            holder.areaBuilt.setVisibility(View.VISIBLE);
            holder.areaBuilt.setText(propertyTypes.get(position).getAreaBuilt());
            isEmpty = false;
        } else {
            holder.ic_area.setVisibility(View.GONE);
            holder.areaBuilt.setVisibility(View.GONE);
            // This setting is always overwritten by the divider block below, which assigns the
            // measure divider in both of its branches.
            holder.divider_feature_measure.setVisibility(View.GONE);
        }

        // Runs after all three features, so it sets both dividers last. The measure divider
        // shows only beside a shown area.
        if (isEmpty) {
            holder.divider_feature_rooms.setVisibility(View.GONE);
            holder.divider_feature_measure.setVisibility(View.GONE);
        } else {
            holder.divider_feature_rooms.setVisibility(View.VISIBLE);
            // The measure divider mirrors the area's visibility. For example, rooms "2" with an
            // empty area gives a VISIBLE rooms divider and a GONE measure divider.
            holder.divider_feature_measure.setVisibility(holder.areaBuilt.getVisibility());
        }

        //On Item Click Listener
        holder.advert_relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null helper, clicks are ignored.
                if (getDetailAdsHelper != null) {
                    getDetailAdsHelper.getDetail(propertyTypes.get(position));
                }
            }
        });
        return convertView;
    }

    /**
     * Each field is package-private so the binding class can assign it. All fields are filled by
     * ButterKnife.bind in the constructor from the inflated row.
     */
    static class ViewHolder {
        @BindView(R.id.tv_price)
        TextView price;
        @BindView(R.id.tv_title)
        TextView title;
        @BindView(R.id.num_rooms)
        TextView rooms;
        @BindView(R.id.num_baths)
        TextView baths;
        @BindView(R.id.area_built)
        TextView areaBuilt;
        @BindView(R.id.rooms_image)
        ImageView ic_rooms;
        @BindView(R.id.baths_image)
        ImageView ic_baths;
        @BindView(R.id.area_image)
        ImageView ic_area;
        @BindView(R.id.divider_feature_measure)
        View divider_feature_measure;
        @BindView(R.id.divider_feature_rooms)
        View divider_feature_rooms;
        @BindView(R.id.item_relative_layout)
        RelativeLayout advert_relativeLayout;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
