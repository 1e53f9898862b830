/*
 * Wraps Glide for page and avatar images. It covers URL building with size suffixes and a
 * cache-marker query, circular avatar loads, disk-cache clearing, and reading a width-by-height
 * token from URLs. Page loads go through TouchRetryRequest, which holds the target view weakly and
 * applies placeholder, crop and size options. On failure it becomes the view's touch listener, so
 * the next touch retries once. Each public load first clears any pending request on the view and
 * its load-flag tag, so a recycled view does not receive an earlier image.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

public final class PageImageLoader {

    private static final Pattern SIZE_PATTERN = Pattern.compile("-\\d+x\\d+");

    /**
     * Any URL ending in .gif gets the fixed suffix and the caller's suffix is ignored, so
     * "a/p.gif" becomes "a/p.gif!page-800". Other URLs get str2 appended as given.
     */
    public static String appendSuffixForUrl(String str, String str2) {
        if (str != null && str.endsWith(".gif")) {
            str2 = "!page-800";
        }
        return buildUrl(str, str2, false);
    }

    /**
     * The suffix is concatenated as plain text, so in a URL that already has a query it lands
     * after the query. When z is true, for_cache=1 is added as a query parameter, which isForCache
     * detects later. Null or empty input yields an empty string.
     */
    public static String buildUrl(String str, String str2, boolean z) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        str = str + str2;
        if (!z) {
            return str;
        }
        return Uri.parse(str).buildUpon().appendQueryParameter("for_cache", "1").build().toString();
    }

    public static boolean isForCache(String str) {
        if (!TextUtils.isEmpty(str)) {
            Uri parse = Uri.parse(str);
            if (parse != null) {
                return TextUtils.equals(parse.getQueryParameter("for_cache"), "1");
            }
        }
        return false;
    }

    /**
     * Drops the whole query, then percent-decodes. If decoding fails on a malformed escape, the
     * query-stripped but still encoded form is returned. Null or empty input comes back unchanged.
     */
    public static String getCleanUrl(String str) {
        if (!TextUtils.isEmpty(str)) {
            Uri parse = Uri.parse(str);
            if (parse != null) {
                str = parse.buildUpon().clearQuery().build().toString();
                try {
                    str = URLDecoder.decode(str, "UTF-8");
                } catch (UnsupportedEncodingException unused) {
                } catch (IllegalArgumentException unused) {
                }
            }
        }
        return str;
    }

    public static void load(Context context, String str, ImageView imageView) {
        load(context, str, imageView, 0);
    }

    public static void load(Context context, String str, ImageView imageView, int i) {
        RequestManager requestManager = Glide.with(context);
        requestManager.clear(imageView);
        imageView.setTag(com.solmetec.library.R.id.mkz_load_image_flag, null);
        // Glide treats Integer.MIN_VALUE as Target.SIZE_ORIGINAL, so a size of 0 loads the image
        // at its original size.
        if (i == 0) {
            i = Integer.MIN_VALUE;
        }
        // Crops to a circle over the default avatar placeholder; for example, i = 120 requests a
        // 120 by 120 image before the crop.
        RequestOptions circleCrop = defaultOptions().placeholder(com.solmetec.library.R.drawable.mkz_default_avatar).circleCrop();
        circleCrop.override(i);
        requestManager.load(str).apply(circleCrop).into(imageView);
    }

    public static void load(Context context, String str, ImageView imageView, int i, int i2) {
        RequestManager requestManager = Glide.with(context);
        requestManager.clear(imageView);
        imageView.setTag(com.solmetec.library.R.id.mkz_load_image_flag, null);
        if (i == 0) {
            i = Integer.MIN_VALUE;
        }
        // Same as the avatar load above, but with the caller's placeholder resource i2.
        RequestOptions circleCrop = defaultOptions().placeholder(i2).circleCrop();
        circleCrop.override(i);
        requestManager.load(str).apply(circleCrop).into(imageView);
    }

    public static void setCircularBitmap(Context context, ImageView imageView, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCircular(true);
        imageView.setImageDrawable(drawable);
    }

    public static void load(Context context, String str, int i, ImageView imageView) {
        load(context, str, i, imageView, true, null);
    }

    public static void load(Context context, String str, int i, ImageView imageView, boolean z, DrawableCallback drawableCallback) {
        load(context, str, i, imageView, z, false, drawableCallback);
    }

    public static void load(Context context, String str, int i, ImageView imageView, int i2, int i3, boolean z, String str2) {
        load(context, str, i, imageView, i2, i3, z, str2, null);
    }

    /**
     * An empty URL shows placeholder i when it is non-zero and otherwise leaves the view cleared.
     * i2 and i3 become the override width and height, z selects center crop, and str2 is the
     * suffix passed through appendSuffixForUrl.
     */
    public static void load(Context context, String str, int i, ImageView imageView, int i2, int i3, boolean z, String str2, DrawableCallback drawableCallback) {
        RequestManager requestManager = Glide.with(context);
        requestManager.clear(imageView);
        imageView.setTag(com.solmetec.library.R.id.mkz_load_image_flag, null);
        if (TextUtils.isEmpty(str)) {
            if (i != 0) {
                imageView.setImageResource(i);
            }
        } else {
            boolean canLoad = canLoad(context);
            new TouchRetryRequest(imageView, requestManager, appendSuffixForUrl(str, str2), i, true, !canLoad, i2, i3, z).setCallback(drawableCallback).loadImage();
        }
    }

    /**
     * Here z is stored as useCache and center crop is always on. The fallback flag is set only
     * when z2 is false and canLoad reports false.
     */
    public static void load(Context context, String str, int i, ImageView imageView, boolean z, boolean z2, DrawableCallback drawableCallback) {
        RequestManager requestManager = Glide.with(context);
        requestManager.clear(imageView);
        imageView.setTag(com.solmetec.library.R.id.mkz_load_image_flag, null);
        if (TextUtils.isEmpty(str)) {
            if (i != 0) {
                imageView.setImageResource(i);
            }
        } else {
            boolean canLoad = canLoad(context);
            new TouchRetryRequest(imageView, requestManager, str, i, z, !z2 && !canLoad).setCallback(drawableCallback).loadImage();
        }
    }

    public static boolean canLoad(Context context) {
        return true;
    }

    private static Boolean frescoLoads;

    /**
     * Whether Fresco's native image pipeline (libimagepipeline) loads in this process. Where it
     * does not (a plain JVM host), the readers load their pages with Glide.
     */
    public static synchronized boolean canUseFresco() {
        // The result of the first attempt to load the native library is stored in frescoLoads,
        // which stays null until then. Later calls return the stored answer without retrying, and
        // synchronization stops two first calls from both attempting the load.
        if (frescoLoads == null) {
            try {
                System.loadLibrary("imagepipeline");
                frescoLoads = true;
            } catch (UnsatisfiedLinkError e) {
                frescoLoads = false;
            }
        }
        return frescoLoads;
    }

    public static RequestOptions defaultOptions() {
        // A new options object is built on each call, so callers can add placeholders or overrides
        // without affecting other loads. Static images decode as RGB_565, which uses half the
        // memory of ARGB_8888, while GIF frames keep the default format.
        return new RequestOptions().format(DecodeFormat.PREFER_RGB_565).set(GifOptions.DECODE_FORMAT, DecodeFormat.DEFAULT);
    }

    /**
     * Exceptions from Glide.get or from starting the thread are printed and dropped; an exception
     * thrown inside the background thread is outside this try.
     */
    public static void clearDiskCache(final Context context) {
        try {
            // clearDiskCache must not run on the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every "-WxH" token is parsed and the last parseable one wins, so "p-200x300-640x960.jpg"
     * gives [640, 960]. No match gives [0, 0], and a number too large for an int skips that token.
     */
    public static int[] parseSizeFromUrl(String str) {
        int[] iArr = new int[2];
        Matcher matcher = SIZE_PATTERN.matcher(str);
        while (matcher.find()) {
            str = matcher.group();
            int indexOf = str.indexOf("x");
            if (indexOf != -1) {
                String substring = str.substring(1, indexOf);
                str = str.substring(indexOf + 1);
                try {
                    indexOf = Integer.parseInt(substring);
                    int parseInt = Integer.parseInt(str);
                    iArr[0] = indexOf;
                    iArr[1] = parseInt;
                } catch (NumberFormatException unused) {
                }
            }
        }
        return iArr;
    }

    /**
     * Image quality levels, each with a display label and the URL suffix for that size.
     */
    public enum ImageQuality {
        FLUENT("流畅", "!page-800-x"),
        SD("标清", "!page-1000-x"),
        HD("高清", "!page-1200-x");

        private String label;
        private String urlSuffix;

        private ImageQuality(String str, String str2) {
            this.label = str;
            this.urlSuffix = str2;
        }

        public String getLabel() {
            return this.label;
        }

        public String getUrlSuffix() {
            return this.urlSuffix;
        }

        /**
         * Any index outside 0 to 2, such as -1 or 5, falls back to FLUENT; 1 gives SD.
         */
        public static ImageQuality fromIndex(int i) {
            ImageQuality[] values = values();
            if (i < 0 || i >= values.length) {
                return values[0];
            }
            return values[i];
        }
    }

    public interface DrawableCallback {
        void onImageReady(Drawable drawable);
    }

    /**
     * Loads one URL into a weakly held ImageView, acting as its Glide listener and, after a
     * failure, as its touch listener for a retry. The weak reference lets the view be collected
     * while a request is pending. Each step re-reads the reference and does nothing if the view is
     * gone.
     */
    private static class TouchRetryRequest implements View.OnTouchListener, RequestListener {
        /**
         * Set by the first handled touch and cleared by either load outcome, so at most one retry
         * runs per failure.
         */
        boolean touchHandled;
        private DrawableCallback callback;
        final boolean centerCrop;
        final boolean allowFallback;
        final WeakReference<ImageView> imageViewRef;
        final int placeholderRes;
        final Drawable placeholderDrawable;
        final RequestManager requestManager;
        final String url;
        final boolean useCache;
        final int overrideSize;
        int overrideHeight;
        int overrideWidth;

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            return onDrawableReady((Drawable) resource, model, target, dataSource, isFirstResource);
        }

        public TouchRetryRequest setCallback(DrawableCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Short form with no override size and center crop turned on.
         */
        private TouchRetryRequest(ImageView imageView, RequestManager requestManager, String str, int i, boolean z, boolean z2) {
            this(imageView, requestManager, str, i, z, z2, -1, true);
        }

        public TouchRetryRequest(ImageView imageView, RequestManager requestManager, String str, int i, boolean z, boolean z2, int i2, boolean z3) {
            this.imageViewRef = new WeakReference(imageView);
            this.requestManager = requestManager;
            this.url = str;
            this.placeholderRes = i;
            this.placeholderDrawable = null;
            this.useCache = z;
            this.allowFallback = z2;
            this.centerCrop = z3;
            this.overrideSize = i2;
        }

        /**
         * This form sets an explicit width and height and turns off the single-size override.
         */
        public TouchRetryRequest(ImageView imageView, RequestManager requestManager, String str, int i, boolean z, boolean z2, int i2, int i3, boolean z3) {
            this.imageViewRef = new WeakReference(imageView);
            this.requestManager = requestManager;
            this.url = str;
            this.placeholderRes = i;
            this.placeholderDrawable = null;
            this.useCache = z;
            this.allowFallback = z2;
            this.centerCrop = z3;
            this.overrideHeight = i3;
            this.overrideWidth = i2;
            this.overrideSize = -1;
        }

        void loadImage() {
            loadImage(false);
        }

        /**
         * z is true when a touch started this load as a retry.
         */
        void loadImage(boolean z) {
            ImageView imageView = (ImageView) this.imageViewRef.get();
            if (imageView != null) {
                RequestOptions defaultOptions = PageImageLoader.defaultOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                if (this.centerCrop) {
                    defaultOptions.centerCrop();
                }
                // A value of 0 or less counts as not set. When both are present, the
                // width-and-height override is applied last and replaces the square one.
                if (this.overrideSize > 0) {
                    defaultOptions.override(this.overrideSize);
                }
                if (this.overrideWidth > 0 || this.overrideHeight > 0) {
                    defaultOptions.override(this.overrideWidth, this.overrideHeight);
                }
                // The placeholder also serves as the error image. With no resource and no
                // drawable, the library's plain background is used for both.
                if (this.placeholderRes != 0) {
                    defaultOptions.placeholder(this.placeholderRes);
                    defaultOptions.error(this.placeholderRes);
                } else if (this.placeholderDrawable != null) {
                    defaultOptions.placeholder(this.placeholderDrawable);
                    defaultOptions.error(this.placeholderDrawable);
                } else {
                    defaultOptions.placeholder(com.solmetec.library.R.drawable.mkz_bg_place_holder);
                    defaultOptions.error(com.solmetec.library.R.drawable.mkz_bg_place_holder);
                }
                if (this.allowFallback && !z) {
                }
                // Both callbacks return false, so Glide still puts the result or the error image
                // into the view itself.
                this.requestManager.load(this.url).apply(defaultOptions).listener(this).into(imageView);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN (value 0) triggers a retry, and only once. Returning true consumes
            // the event, so the view's own touch handling does not see it.
            if (motionEvent.getAction() != 0 || this.touchHandled) {
                return false;
            }
            this.touchHandled = true;
            loadImage(true);
            return true;
        }

        @Override
        public boolean onLoadFailed(GlideException glideException, Object obj, Target target, boolean z) {
            ImageView imageView = (ImageView) this.imageViewRef.get();
            if (imageView != null) {
                // a touch on the view retries the load
                imageView.setOnTouchListener(this);
            }
            // Clearing the flag here lets the next touch retry again after a retry has failed.
            this.touchHandled = false;
            return false;
        }

        public boolean onDrawableReady(Drawable drawable, Object obj, Target<Drawable> target, DataSource dataSource, boolean z) {
            ImageView imageView = (ImageView) this.imageViewRef.get();
            if (imageView != null) {
                // Success removes the retry listener so later touches behave normally. The
                // callback receives drawable.getCurrent(), which for a state or level drawable is
                // the active child.
                imageView.setOnTouchListener(null);
            }
            this.touchHandled = false;
            if (this.callback != null) {
                this.callback.onImageReady(drawable.getCurrent());
            }
            return false;
        }
    }

}
