/*
 * A Glide bitmap transformation that shrinks any bitmap taller than maxHeight to exactly maxHeight
 * while keeping its width-to-height ratio, and returns shorter bitmaps as they are; the requested
 * output size is ignored.
 */
package com.solmetec.mkzhd.business.read;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 转换大图
 *
 */

public class BigBitmapTransform extends BitmapTransformation {

    private static final byte[] CHARSET_KEY = "BigBitmapTransformation".getBytes(CHARSET);
    private static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private int maxHeight;

    public BigBitmapTransform(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Example: a 1080 by 4000 bitmap with maxHeight 2000 gets width 1080 * 2000 / 4000 = 540,
        // and centerCrop fills 540 by 2000 using the pool.
        if (toTransform.getHeight() > maxHeight) {
            return TransformationUtils.centerCrop(pool, toTransform, maxHeight * toTransform.getWidth() / toTransform.getHeight(), maxHeight);
        }
        return toTransform;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BigBitmapTransform;
    }

    @Override
    public int hashCode() {
        return "BigBitmapTransformation".hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(CHARSET_KEY);
    }
}
