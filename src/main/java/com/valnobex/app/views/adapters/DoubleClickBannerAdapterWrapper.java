package com.valnobex.app.views.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.valnobex.app.R;

/**
 * Wraps a list adapter and puts a banner row after every "noOfDataBetweenAds" data rows, at most
 * "limitOfAds" banners. Positions, view types and data-set observers are mapped onto the wrapped
 * adapter, so changes notified by it reach the list.
 */
public class DoubleClickBannerAdapterWrapper extends BaseAdapter {

    private Context context;
    private BaseAdapter adapter;
    private int limitOfAds = 0;
    private int noOfDataBetweenAds = 1;

    public DoubleClickBannerAdapterWrapper(Context context) {
        this.context = context;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = noOfDataBetweenAds;
    }

    /**
     * Banners shown: one per full block of data rows, up to the limit.
     */
    private int getAdsCount() {
        if (noOfDataBetweenAds < 1 || limitOfAds < 1) {
            return 0;
        }
        return Math.min(limitOfAds, adapter.getCount() / noOfDataBetweenAds);
    }

    /**
     * With k rows between banners, the banners sit at positions k, 2k+1, 3k+2...
     */
    private boolean isAd(int position) {
        int block = noOfDataBetweenAds + 1;
        return getAdsCount() > 0 && (position + 1) % block == 0 && (position + 1) / block <= getAdsCount();
    }

    /**
     * Position in the wrapped adapter of the data row at the given list position.
     */
    private int getDataPosition(int position) {
        if (getAdsCount() == 0) {
            return position;
        }
        return position - Math.min(getAdsCount(), position / (noOfDataBetweenAds + 1));
    }

    @Override
    public int getCount() {
        return adapter.getCount() + getAdsCount();
    }

    @Override
    public Object getItem(int position) {
        return isAd(position) ? null : adapter.getItem(getDataPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isAd(position) ? -1 : adapter.getItemId(getDataPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The banner type is the one after the wrapped adapter's own types.
        return isAd(position) ? adapter.getViewTypeCount() : adapter.getItemViewType(getDataPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isAd(position) && adapter.isEnabled(getDataPosition(position));
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isAd(position)) {
            return adapter.getView(getDataPosition(position), convertView, parent);
        }
        // A recycled banner row already holds its loaded banner.
        if (convertView != null) {
            return convertView;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item, parent, false);
        FrameLayout container = (FrameLayout) view.findViewById(R.id.banner_container);
        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdSizes(AdSize.SMART_BANNER);
        container.addView(adView);
        adView.loadAd(new PublisherAdRequest.Builder().build());
        return view;
    }
}
