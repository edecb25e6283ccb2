/*
 * Each row binds one Agent from the list passed in. getView inflates advert_detail_item_agent only
 * for new rows, keeps their views in a ViewHolder tag, loads the photo through the shared
 * ImageLoader with the options built in the constructor, and hides empty text fields. The icon
 * listeners are set again on every bind, so each one captures the agent at that position. On a tap
 * they read the signed-in user from stored settings and pass the advert, the helper, the image
 * options and the agent id to DialogUtilities.
 */
package com.valnobex.app.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valnobex.app.R;
import com.valnobex.app.helpers.GetAdContactHelper;
import com.valnobex.app.listeners.AnimateFirstDisplayListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.models.Agent;
import com.valnobex.app.models.Login;
import com.valnobex.app.utils.DialogUtilities;
import com.valnobex.app.utils.Utilities;

import java.util.ArrayList;

/**
 * Lists the agents of an advert's agency (photo, name, mail, phone, address). The contact and phone
 * icons open the advert's contact and phone dialogs addressed to that agent.
 */
public class ListAgentsAdvertsAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Agent> agents;
    private ImageLoader imageLoader;
    private Advert advert;
    private GetAdContactHelper getAdContactHelper;
    private DisplayImageOptions options;
    /**
     * One listener serves all rows; it goes both to the image loader and to the contact dialog.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Used only by getLogin to read the stored user.
     */
    private Gson gson;

    public ListAgentsAdvertsAdapter(Activity activity, ArrayList<Agent> agents, ImageLoader imageLoader, Advert advert, GetAdContactHelper getAdContactHelper) {
        this.activity = activity;
        this.agents = agents;
        this.imageLoader = imageLoader;
        this.advert = advert;
        this.getAdContactHelper = getAdContactHelper;
        this.gson = new Gson();

        // Empty or failing photo URLs show defaultimage. Images are cached in memory only, decoded
        // as RGB_565 (two bytes per pixel instead of four) and scaled down to the target view's
        // size.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.defaultimage)
                .showImageOnFail(R.drawable.defaultimage)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public int getCount() {
        return agents.size();
    }

    @Override
    public Object getItem(int position) {
        return agents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow an agent if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // A new row is inflated only when no recycled view is given; otherwise the holder tagged
        // on that view is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.advert_detail_item_agent, parent, false);
            holder = new ViewHolder(vi);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Declared final so the listeners below capture this row's agent. Because both listeners
        // are replaced on each bind, a recycled row never keeps an earlier agent's id.
        final Agent agent = agents.get(position);

        imageLoader.displayImage(agent.getUrlPhoto(), holder.photo, options, animateFirstListener);
        // Each field is either shown with text or hidden on every bind, so a recycled row keeps no
        // text or visibility from a previous agent.
        setTextOrHide(holder.name, agent.getName());
        setTextOrHide(holder.mail, agent.getMail());
        setTextOrHide(holder.phone, agent.getPhone());
        setTextOrHide(holder.address, agent.getAddress());

        // Both dialogs take the agent's id as resourceId, so the message or phone request names
        // this agent rather than the agency.
        holder.ic_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtilities.showDialogContact(v, activity, advert, getLogin(), imageLoader, options, animateFirstListener, getAdContactHelper, agent.getId());
            }
        });

        holder.ic_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtilities.showDialogPhone(v, activity, advert, getAdContactHelper, getLogin(), agent.getId());
            }
        });

        return vi;
    }

    /**
     * The signed-in user, read at tap time; null when nobody is signed in.
     */
    private Login getLogin() {
        // Read on each tap rather than once, so a sign-in or sign-out after the list was built is
        // seen.
        String json_login = Utilities.getSettingsSharedPreferences("login", activity);
        // A missing setting gives null without calling Gson.
        return json_login != null ? gson.fromJson(json_login, Login.class) : null;
    }

    private void setTextOrHide(TextView textView, String text) {
        // Null and empty strings both hide the view.
        if (text != null && !text.isEmpty()) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the row's views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView mail;
        TextView phone;
        TextView address;
        ImageView ic_contact;
        ImageView ic_phone;

        ViewHolder(View view) {
            photo = (ImageView) view.findViewById(R.id.photo);
            name = (TextView) view.findViewById(R.id.name);
            mail = (TextView) view.findViewById(R.id.mail);
            phone = (TextView) view.findViewById(R.id.phone);
            address = (TextView) view.findViewById(R.id.address);
            ic_contact = (ImageView) view.findViewById(R.id.contact_image);
            ic_phone = (ImageView) view.findViewById(R.id.phone_image);
        }
    }
}
