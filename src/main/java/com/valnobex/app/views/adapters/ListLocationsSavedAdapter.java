/*
 * Feeds a list of saved locations into a list view: getView inflates or recycles a row, shows the
 * location's name, and attaches a click handler that hands the chosen location back as the
 * activity's result and closes the activity. Each row keeps its views in a ViewHolder stored as
 * the row's tag. The activity, the list and the device-type string are shared by every row and
 * every click.
 */
package com.valnobex.app.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.valnobex.app.R;
import com.valnobex.app.models.Location;
import com.valnobex.app.utils.AnalyticsUtilities;

import java.util.ArrayList;

public class ListLocationsSavedAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Location> locationsSaved;
    private String typeDevice;
    /**
     * Reassigned on every getView call to the holder of the row being filled.
     */
    ViewHolder holder;

    public ListLocationsSavedAdapter(Activity activity, ArrayList<Location> locationsSaved, String typeDevice) {
        this.activity = activity;
        this.locationsSaved = locationsSaved;
        this.typeDevice = typeDevice;
    }

    @Override
    public int getCount() {
        return locationsSaved.size();
    }

    @Override
    public Object getItem(int position) {
        return locationsSaved.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated and given a holder; a recycled row reuses the holder stored in its
        // tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_locations_saved, parent, false);
            holder= new ViewHolder(vi);
            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }


        // A null or empty name leaves the title INVISIBLE, which hides the text but still reserves
        // its space in the row.
        if (locationsSaved.get(position).getName() != null && !locationsSaved.get(position).getName().isEmpty()) {
            holder.locationTitle.setVisibility(View.VISIBLE);
            holder.locationTitle.setText(locationsSaved.get(position).getName());
        } else {
            holder.locationTitle.setVisibility(View.INVISIBLE);
        }

        // Setting the listener on each getView replaces the one left by the row's previous
        // position, so a recycled row reports its current position.
        holder.linear_location_saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent();
                i.putExtra("name", locationsSaved.get(position).getName());
                // A location with a value returns it under "value"; otherwise its search point is
                // sent as JSON under "myLocation". The name is always included.
                if (locationsSaved.get(position).getValue() != null) {
                    i.putExtra("value", locationsSaved.get(position).getValue());
                } else {
                    i.putExtra("myLocation", new Gson().toJson(locationsSaved.get(position).getPointSearch()));
                }
                AnalyticsUtilities.sendEventToAnalytics(activity, "locationAutocomplete", typeDevice, "locationSaved");
                // The result is set before finish so the caller receives it, and the exit
                // animation is applied right after finish.
                activity.setResult(Activity.RESULT_OK, i);
                activity.finish();
                activity.overridePendingTransition(R.anim.no_change, R.anim.slide_out_down);
            }
        });

        return vi;
    }

    static
    class ViewHolder {
        @BindView(R.id.linear_location_saved)
        LinearLayout linear_location_saved;
        @BindView(R.id.locationTitle)
        TextView locationTitle;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
