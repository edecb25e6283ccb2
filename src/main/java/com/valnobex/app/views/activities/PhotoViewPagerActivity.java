/*
 * Shows an advert's photos full screen in a swipeable pager, opened at the photo the caller
 * picked. onCreate reads the advert as JSON and the selected URL from the Intent and finds that
 * URL's index. It also prepares the shared image loader and an orientation listener that closes
 * the gallery once the device is upright, and reports the visit to analytics. The inner adapter
 * inflates one page per image URL, loads the bitmap through the loader, and shows or hides a
 * spinner and an index label as loading starts, ends, fails or is cancelled. The listener is
 * switched on in onResume and off in onPause and onDestroy.
 */
package com.valnobex.app.views.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valnobex.app.R;
import com.valnobex.app.models.Advert;
import com.valnobex.app.utils.AnalyticsUtilities;
import com.valnobex.app.utils.Utilities;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PhotoViewPagerActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private CustomPagerAdapter mCustomPagerAdapter;

    /**
     * Parsed from the "ad" extra; null when that extra is absent, which getCount turns into zero
     * pages and getPositionImageSlider into -1.
     */
    private Advert ad;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Index of the page shown first, or -1 when there is no advert.
     */
    private int position;

    private String urlSliderSelected;

    private boolean orientated = false;
    private OrientationEventListener myOrientationEventListener;

    /**
     * Either "tablet" or "smartphone"; sent as the device value of both analytics calls.
     */
    private String typeDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.photo_view_pager);

        // The advert arrives as a JSON string under "ad" and Gson turns it back into an Advert.
        ad = new Gson().fromJson(getIntent().getStringExtra("ad"), Advert.class);

        mCustomPagerAdapter = new CustomPagerAdapter(this);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mCustomPagerAdapter);

        // The selected URL is optional; without it the empty string is matched, which opens the
        // first photo unless an entry is itself empty.
        if(getIntent().getExtras() != null && getIntent().getExtras().getString("urlSliderSelected") != null) {
            urlSliderSelected = getIntent().getExtras().getString("urlSliderSelected");
        }else {
            urlSliderSelected = "";
        }

        position = getPositionImageSlider(urlSliderSelected);

        // Only a null advert gives -1, so only a missing advert closes the gallery; any advert
        // opens at a matched index or at 0.
        if (position != -1) {
            mViewPager.setCurrentItem(position);
        } else {
            finish();
        }

        // instantiateItem reads imageLoader and options, so both must be set before the pager lays
        // out its first page. The loader is a process-wide singleton and is initialised only if
        // that has not already happened.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        // No memory or disk cache, exact scaling to the view, RGB_565 at 2 bytes per pixel instead
        // of 4, EXIF rotation applied, and a 300 ms fade on display.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(false).cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();

        // Close the gallery once the device is turned back to portrait
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            public void onOrientationChanged(int orientation) {
                // Readings within 40 degrees of upright (321 to 359 and 0 to 39) count as portrait.
                // The orientated flag makes finish() run once even though readings keep arriving.
                if (isPortrait(orientation) && !orientated) {
                    orientated = true;
                    finish();
                }
            }
        };

        if (Utilities.isTablet(this)) {
            typeDevice = "tablet";
        } else {
            typeDevice = "smartphone";
        }

        // Analytics is sent only when there is an advert; the screen name joins type, location, id
        // and "photoGallery" with underscores, as <type>_<location>_<id>_photoGallery.
        if(ad != null) {
            AnalyticsUtilities.sendEventToAnalytics(this, "photoGallery", typeDevice, "access");
            String screen = ad.getPropertyType() + "_" + ad.getLocation() + "_" +ad.getIdAdvert() + "_" + "photoGallery";
            AnalyticsUtilities.sendScreenToAnalytics(this, screen, typeDevice);
        }
    }

    /**
     * Returns the first index whose URL equals urlSliderSelected ignoring case, 0 when none
     * matches, and -1 without an advert. Example: images [a.jpg, B.jpg] with "b.jpg" give 1; with
     * "c.jpg" they give 0.
     */
    private int getPositionImageSlider(String urlSliderSelected) {
        if (ad != null) {
            for (int i = 0; i < ad.getImagesList().size(); i++) {
                if (ad.getImagesList().get(i).equalsIgnoreCase(urlSliderSelected)) {
                    return i;
                }
            }

            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        myOrientationEventListener.enable();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Enabled again in onResume.
        myOrientationEventListener.disable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myOrientationEventListener.disable();
    }

    /**
     * Takes degrees from the listener; 320 and 40 themselves are not portrait. The -1 reported
     * when the device lies flat fails the >= 0 test, so laying the device down does not close the
     * gallery.
     */
    private boolean isPortrait(int orientation) {
        return (orientation > 320 || (orientation >= 0 && orientation < 40));
    }

    /**
     * Pager adapter over ad.getImagesList(); each page is an inflated pager_item view, and that
     * view is also the key object returned by instantiateItem.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Zero pages when the advert or its list is missing, so the pager shows nothing
            // instead of reading a null list.
            return (ad != null && ad.getImagesList() != null) ? ad.getImagesList().size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

            ImageView image = (ImageView) itemView.findViewById(R.id.imageView);
            final TextView numImage = (TextView) itemView.findViewById(R.id.num_image);
            final ProgressBarCircularIndeterminate progressBarCircularIndeterminate = (ProgressBarCircularIndeterminate) itemView.findViewById(R.id.progressBarCircularIndeterminate);
            // The page is attached to the container here, as PagerAdapter expects instantiateItem
            // to do.
            container.addView(itemView);

            // One-based label: position 2 of 10 images reads "3/10".
            numImage.setText((position + 1) + "/" + ad.getImagesList().size());

            imageLoader.displayImage(ad.getImagesList().get(position), image, options, new SimpleImageLoadingListener() {

                // Created fresh for each page's listener, so it records only URIs loaded through
                // that one listener.
                final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBarCircularIndeterminate.setVisibility(View.GONE);
                    if (loadedImage != null) {
                        if (!displayedImages.contains(imageUri)) {
                            FadeInBitmapDisplayer.animate(view, 500);
                            displayedImages.add(imageUri);
                        }
                    }
                    numImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBarCircularIndeterminate.setVisibility(View.GONE);
                    numImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBarCircularIndeterminate.setVisibility(View.VISIBLE);
                    numImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressBarCircularIndeterminate.setVisibility(View.GONE);
                    numImage.setVisibility(View.GONE);
                }
            });

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem added; the cast expects that view to be a
            // RelativeLayout.
            container.removeView((RelativeLayout) object);
        }
    }
}
