/*
 * A Glide transformation that rounds a picture's corners using Glide's own TransformationUtils,
 * with the radius fixed in pixels at construction. equals, hashCode and updateDiskCacheKey share
 * the ID and radius, so cached results are shared only between equal radii.
 */
package com.norvovel.berp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounded corners (radius in dp).
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.norvovel.berp.utils.GlideRoundTransform";
    private final int radius;

    public GlideRoundTransform(int radiusDp) {
        // Rounds to the nearest pixel using system density; 4dp at density 2.75 gives 11.0 + 0.5,
        // which truncates to 11.
        this.radius = (int) (radiusDp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Two instances with the same pixel radius hash alike, so different dp values that round
        // to the same pixels also share cache entries.
        return (ID + radius).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
