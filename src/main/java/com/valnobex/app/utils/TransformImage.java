/*
 * Glide transformation that rescales every image to 180 pixels wide, keeping its aspect ratio and
 * ignoring the requested outWidth and outHeight.
 */
package com.valnobex.app.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class TransformImage extends BitmapTransformation {

    public TransformImage(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A 360x240 image has ratio 1.5, so it becomes 180x120.
        double ratio = (double) toTransform.getWidth() / toTransform.getHeight();
        int width = 180;
        int height = (int) (width / ratio);
        Bitmap myTransformedBitmap = Bitmap.createScaledBitmap(toTransform, width, height, true);
        return myTransformedBitmap;
    }

    @Override
    public String getId() {
        return "com.valnobex.app";
    }
}
