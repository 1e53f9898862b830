/*
 * Loads images into ImageViews with Glide, with an optional placeholder, error image, listener and
 * a circle or rounded-corner shape. Every public load goes through loadImage, which skips the
 * request when the view or model is null or the view's activity is already destroyed. Each shape
 * transform pairs a fit or crop step, chosen from the view's scale type, with the shape step. This
 * keeps the scaling the view asks for.
 */
package com.umeng.umzid.cache;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageLoader {

    private static void loadImage(ImageView imageView, Object model, RequestOptions options,
                              int placeholderRes, int errorRes, RequestListener requestListener, boolean transformToCircle, int transformRadiu) {
        // The activity check keeps Glide from starting a load against a destroyed activity, which
        // Glide refuses.
        if (imageView != null && model != null && !isActivityDestroyed(getActivity(imageView.getContext()))) {
            if (options == null) {
                options = new RequestOptions();
            }
            // Resource ids are applied only when positive, so the -1 passed by the public
            // overloads means none.
            if (placeholderRes > 0) {
                options.placeholder(placeholderRes);
            }
            if (errorRes > 0) {
                options.error(errorRes);
            }
            // A circle takes priority over a radius; a radius of 0 or less leaves the image
            // unshaped.
            if (transformToCircle) {
                options.transform(buildCircleTransformation(imageView));
            } else if (transformRadiu > 0) {
                options.transform(buildRoundedTransformation(imageView, transformRadiu));
            }
            RequestBuilder<Drawable> builder = Glide.with(imageView.getContext())
                    .load(model)
                    .apply(options);
            if (requestListener != null) {
                builder.listener(requestListener);
            }
            builder.into(imageView);
        }
    }

    /**
     * Follows the ContextWrapper chain through base contexts until it finds an Activity. It
     * returns null for contexts with no Activity in the chain, and isActivityDestroyed treats null
     * as not destroyed.
     */
    private static Activity getActivity(Context context) {
        if(context == null) {
            return null;
        }
        if(context instanceof Activity) {
            return (Activity) context;
        }else {
            if(context instanceof ContextWrapper) {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isActivityDestroyed(Activity activity) {
        // isDestroyed does not exist before API 17, so on those versions this always returns
        // false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity != null && activity.isDestroyed();
    }

    public static void load(ImageView imageView, String url, int placeDrawableRes) {
        loadImage(imageView, url, null, placeDrawableRes, -1, null, false, -1);
    }

    public static void load(ImageView imageView, Uri url, int placeDrawableRes) {
        loadImage(imageView, url, null, placeDrawableRes, -1, null, false, -1);
    }

    /**
     * The FIT types fit the whole image before the circle crop; every other type, including CENTER
     * and MATRIX, center-crops first so the circle is filled.
     */
    private static MultiTransformation buildCircleTransformation(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case FIT_XY: return new MultiTransformation<>(new FitCenter(), new CircleCrop());
            default: return new MultiTransformation<>(new CenterCrop(), new CircleCrop());
        }
    }

    private static MultiTransformation buildRoundedTransformation(ImageView imageView, int transformRadiu) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case FIT_XY: return new MultiTransformation<>(new FitCenter(), new RoundedCorners(transformRadiu));
            // CENTER_INSIDE keeps its own step here, whereas the circle case sends it to center
            // crop.
            case CENTER_INSIDE: return new MultiTransformation<>(new CenterInside(), new RoundedCorners(transformRadiu));
            default: return new MultiTransformation<>(new CenterCrop(), new RoundedCorners(transformRadiu));
        }
    }

    /**
     * transformRadiu is a corner radius in pixels; 0 or less loads without rounding. An errorRes
     * of 0 or less sets no error image.
     */
    public static void load(ImageView imageView, String url, int placeholderRes, int errorRes, RequestListener requestListener, int transformRadiu) {
        loadImage(imageView, url, null, placeholderRes, errorRes, requestListener, false, transformRadiu);
    }
}
