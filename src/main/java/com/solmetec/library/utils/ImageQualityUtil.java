/*
 * Builds image addresses by appending a quality suffix to a server URL, and loads images into
 * ImageViews with Glide. Each load first cancels any Glide request still bound to the view and
 * clears a tag. It then either applies circular-crop options directly, or hands off to
 * ImageQualityLoader. That loader holds the view weakly, applies size, crop and placeholder
 * options, and on failure registers itself as the view's touch listener so that a tap retries the
 * same request. defaultRequestOptions is the shared base for every request, and parseImageSize
 * reads width and height back out of a "-WxH" part of an address.
 */
package com.solmetec.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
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
import com.solmetec.library.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片质量相关工具类
 */
public final class ImageQualityUtil {

    /**
     * Each constant pairs a display label with the suffix that buildUrl appends to an image
     * address.
     */
    public enum ImageQuality {
        FLUENT("流畅", "!page-800-x"),
        SD("标清", "!page-1000-x"),
        HD("高清", "!page-1200-x");

        private String name;
        private String qualitySize;

        ImageQuality(String name, String qualitySize) {
            this.name = name;
            this.qualitySize = qualitySize;
        }

        /**
         * An out-of-range index falls back to the first constant, so both valueAt(-1) and
         * valueAt(5) return FLUENT.
         */
        public static ImageQuality valueAt(int index) {
            ImageQuality[] values = ImageQuality.values();
            if (index < 0 || index >= values.length) {
                return values[0];
            }
            return values[index];
        }

        public String getName() {
            return name;
        }

        public String getQualitySize() {
            return qualitySize;
        }
    }

    //此处的图片加载控制扩展到整个App，目前总是允许加载
    public static boolean canLoadImage(Context context) {
        // Always true, so needCache in loadImageCore is always false, and
        // loadImageSizedWithCallback always passes false as disableDiskCache.
        return true;
    }


    /**
     * Matches a hyphen, digits, 'x', then digits, as in "-800x600"; parseImageSize relies on this
     * shape.
     */
    private static final Pattern sizePattern = Pattern.compile("-\\d+x\\d+");

    /**
     * 拼接图片的地址和加载参数，gif 图片使用固定参数
     *
     * @param headPortraitUrl 服务器给的图片地址
     * @param qualitySize     图片加载参数
     * @return 返回一个完整的image地址
     */
    public static String buildImageUrl(String headPortraitUrl, String qualitySize) {
        // GIF addresses ignore the given suffix: "a.gif" with "!page-1200-x" becomes
        // "a.gif!page-800". A null address goes on to buildUrl, which returns "".
        if (headPortraitUrl != null && headPortraitUrl.endsWith(".gif")) {
            qualitySize = "!page-800";
        }
        return buildUrl(headPortraitUrl, qualitySize, false);
    }

    //用于判断 图片是否是  ForCache 类型
    public static boolean isForCache(String url) {
        // A null or empty address never counts as a cache entry.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }
        // True only when the for_cache query value is exactly "1", which is the marker buildUrl
        // adds when forCache is set.
        return TextUtils.equals(uri.getQueryParameter("for_cache"), "1");
    }

    /**
     * 剔除图片链接中的查询数据
     */
    public static String stripUrlQuery(String url) {
        // Null and empty input is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return url;
        }
        //Clears the existing query
        String result = uri.buildUpon()
                .clearQuery()
                .build()
                .toString();
        // Decoding turns percent escapes back into characters and '+' into a space. UTF-8 is a
        // standard charset, so the empty catch leaves the undecoded result only if decoding
        // throws.
        try {
            //解决url编码问题
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
        }
        return result;
    }

    //url是前缀 qualitySize 是动态参数
    public static String buildUrl(String url, String qualitySize, boolean forCache) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String realUrl = url + qualitySize; //真正的加载图片地址 其实是一个完整的地址
        if (forCache) {
            realUrl = Uri.parse(realUrl)
                    .buildUpon()
                    .appendQueryParameter("for_cache", "1")
                    .build()
                    .toString();
        }
        return realUrl;
    }

    //加载图片  无动态参数
    public static void loadImage(Context context, String imageUrl, ImageView iv) {
        loadImageWithOverride(context, imageUrl, iv, 0);
    }

    public static void loadImageWithOverride(Context context, String imageUrl,
                                             ImageView iv, int size) {
        RequestManager requestManager = Glide.with(context);
        // Clearing before the new load stops a slower, earlier request from later overwriting this
        // view with another image.
        requestManager.clear(iv);
        iv.setTag(R.id.mkz_load_image_flag, null);

        // size为0时使用原始尺寸
        if (size == 0) {
            // SIZE_ORIGINAL makes Glide decode at the source dimensions instead of a fixed square.
            size = Target.SIZE_ORIGINAL;
        }

        RequestOptions requestOptions = defaultRequestOptions()
                .placeholder(R.drawable.mkz_default_avatar)
                .circleCrop()
                .override(size);

        requestManager.load(imageUrl)
                .apply(requestOptions)
                .into(iv);
    }

    /**
     * @param res 站位图资源 可以传入0
     */
    public static void loadImageWithPlaceholder(Context context, String imageUrl,
                                                ImageView iv, int size, @DrawableRes int res) {
        RequestManager requestManager = Glide.with(context);
        requestManager.clear(iv);
        iv.setTag(R.id.mkz_load_image_flag, null);

        // size为0时使用原始尺寸
        if (size == 0) {
            size = Target.SIZE_ORIGINAL;
        }

        RequestOptions requestOptions = defaultRequestOptions()
                .placeholder(res) //可以为 0
                .circleCrop()
                .override(size);

        requestManager.load(imageUrl)
                .apply(requestOptions)
                .into(iv);
    }

    //手动设置圆形图片
    public static void setCircularBitmap(Context context, ImageView iv, Bitmap bitmap) {
        // Shows the bitmap immediately without Glide; unlike the loaders, it does not clear a
        // pending request on the view.
        RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        bitmapDrawable.setCircular(true);
        iv.setImageDrawable(bitmapDrawable);
    }

    //核心加载图片
    public static void loadImageCore(Context context, String imageUrl, int placeHolderResId,
                                     ImageView iv, boolean useFallback, boolean fromPublish, final ImageLoadCallback callback) {
        RequestManager requestManager = Glide.with(context);
        requestManager.clear(iv);
        iv.setTag(R.id.mkz_load_image_flag, null);

        // With an empty address, nothing is requested; the placeholder is set only when its id is
        // nonzero.
        if (TextUtils.isEmpty(imageUrl)) {
            if (placeHolderResId != 0) {
                iv.setImageResource(placeHolderResId);
            }
            return;
        }
        boolean imageComplete = canLoadImage(context);
        boolean needCache = !fromPublish && !imageComplete;

        // This constructor passes size -1 and center true, so these loads are center-cropped with
        // no size override.
        ImageQualityLoader loader = new ImageQualityLoader(iv, requestManager, imageUrl,
                placeHolderResId, useFallback, needCache);
        loader.setCallback(callback).startLoad();

    }

    //加载指定尺寸的图片 qualitySize 是尺寸参数
    public static void loadImageSized(Context context, String rawImageUrl, int placeHolderResId,
                                      ImageView iv, int width, int height, boolean center, String qualitySize) {
        loadImageSizedWithCallback(context, rawImageUrl, placeHolderResId, iv, width, height, center, qualitySize, null);
    }


    //加载指定尺寸的图片 qualitySize 是尺寸参数
    public static void loadImageSizedWithCallback(Context context, String rawImageUrl, int placeHolderResId,
                                                  ImageView iv, int width, int height, boolean center, String qualitySize,
                                                  final ImageLoadCallback callback) {
        RequestManager requestManager = Glide.with(context);
        requestManager.clear(iv);
        iv.setTag(R.id.mkz_load_image_flag, null);

        if (TextUtils.isEmpty(rawImageUrl)) {
            if (placeHolderResId != 0) {
                iv.setImageResource(placeHolderResId);
            }
        } else {
            // Unlike loadImageCore, this path always appends the quality suffix through
            // buildImageUrl first.
            String imageUrl = buildImageUrl(rawImageUrl, qualitySize);    //拼接完整的 图片地址
            boolean useFallback = canLoadImage(context);
            ImageQualityLoader loader = new ImageQualityLoader(iv, requestManager, imageUrl,
                    placeHolderResId, true, !useFallback, width, height, center);

            loader.setCallback(callback).startLoad();
        }
    }

    public static void loadImageWithFallback(Context context, String rawImageUrl,
                                             int placeHolderResId, ImageView iv) {
        // Retry-on-tap load with no completion callback.
        loadImageWithCallback(context, rawImageUrl, placeHolderResId, iv, true, null);
    }

    //加载图片，placeHolderResId 为加载过程中显示的占位图
    public static void loadImageWithCallback(Context context, String rawImageUrl,
                                             int placeHolderResId, ImageView iv, boolean useFallback,
                                             final ImageLoadCallback callback) {
        // fromPublish is fixed to false for this entry point.
        loadImageCore(context, rawImageUrl, placeHolderResId, iv, useFallback, false, callback);
    }

    public interface ImageLoadCallback {
        void onImageReady(Drawable resource);   //在此获取到加载完的图片
    }

    //图片加载封装，加载失败后可点击重试
    private static class ImageQualityLoader implements View.OnTouchListener, RequestListener<Drawable> {
        /**
         * A weak reference keeps a pending request or retry listener from holding the view alive;
         * every use checks it for null.
         */
        final WeakReference<ImageView> imageViewRef;
        final RequestManager requestManager;    //requestManager 管理图片加载
        final String imageUrl;  //图片地址前缀 + qualitySize 尺寸参数
        final int placeholderRes;   //站位图资源ID
        final Drawable placeholderDrawable; //站位图资源Drawable，当前总为null
        final boolean diskCacheEnabled;
        final boolean centerCrop;  //是否使用centerCrop
        /**
         * -1 means no square override; loadWithOptions applies only values above 0.
         */
        final int overrideSize; //重写尺寸
        int overrideHeight;
        int overrideWidth;
        private ImageLoadCallback callback;
        /**
         * Blocks repeated taps from starting overlapping retries: onTouch sets it, and both
         * listener callbacks clear it. The first load from startLoad does not set it.
         */
        boolean isLoading;

        private ImageQualityLoader(ImageView target, RequestManager requestManager, String imageUrl,
                                   int placeholderRes, boolean useFallback, boolean disableDiskCache) {
            // Delegates with size -1 and center-crop enabled.
            this(target, requestManager, imageUrl, placeholderRes, useFallback, disableDiskCache, -1, true);
        }

        void startLoad() {
            // First load; retries go through onTouch instead.
            loadWithOptions(false);
        }

        public ImageQualityLoader(ImageView target, RequestManager requestManager, String imageUrl,
                                  int placeholderRes, boolean useFallback, boolean disableDiskCache, int size,
                                  boolean center) {
            this.imageViewRef = new WeakReference<>(target);
            this.requestManager = requestManager;
            this.imageUrl = imageUrl;//图片的请求地址
            this.placeholderRes = placeholderRes; //加载过程中显示的 图片占位Id
            this.diskCacheEnabled = disableDiskCache;
            this.centerCrop = center;
            this.placeholderDrawable = null;
            this.overrideSize = size;
        }

        public ImageQualityLoader(ImageView target, RequestManager requestManager, String imageUrl,
                                  int placeholderRes, boolean useFallback, boolean disableDiskCache, int width,
                                  int height, boolean center) {
            this.imageViewRef = new WeakReference<>(target);
            this.requestManager = requestManager;
            this.imageUrl = imageUrl;
            this.placeholderRes = placeholderRes;
            this.diskCacheEnabled = disableDiskCache;
            this.centerCrop = center;
            this.overrideHeight = height;
            this.overrideWidth = width;
            // With overrideSize at -1, only the width and height branch of loadWithOptions can
            // apply.
            this.overrideSize = -1;
            this.placeholderDrawable = null;
        }

        //加载完成调用这里
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                       DataSource dataSource, boolean isFirstResource) {
            ImageView targetIv = imageViewRef.get();
            if (targetIv != null) {
                // Removes the retry listener after success, so later touches reach the view's
                // normal handling.
                targetIv.setOnTouchListener(null);
            }
            isLoading = false;
            if (callback != null) {
                // getCurrent gives the drawable in effect; for a plain drawable this is the
                // drawable itself.
                callback.onImageReady(resource.getCurrent());
            }
            // Returning false lets Glide still place the resource into the view.
            return false;
        }

        //加载失败时设置点击重试
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            ImageView targetIv = imageViewRef.get();
            if (targetIv != null) {
                // Registers this loader as the view's touch listener; every tap then retries,
                // until a later success removes it.
                targetIv.setOnTouchListener(this);
            }
            isLoading = false;
            // Returning false lets Glide show the error drawable set in loadWithOptions.
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Reacts only to the initial press, and only when no retry is in flight; returning
            // true consumes that down event.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !isLoading) {
                isLoading = true;
                loadWithOptions(true);
                return true;
            }
            return false;
        }

        //附加加载参数后执行加载
        void loadWithOptions(boolean forceLoad) {
            ImageView targetIv = imageViewRef.get();
            // If the view has been collected, nothing is loaded.
            if (targetIv == null) {
                return;
            }
            RequestOptions requestOptions = defaultRequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            if (centerCrop) {
                // The return value is not reassigned; this relies on a fresh, unlocked
                // RequestOptions changing itself in place.
                requestOptions.centerCrop();
            }
            if (overrideSize > 0) {
                requestOptions.override(overrideSize);  //图片尺寸
            }
            // If both size forms were set, this call would replace the square override; with the
            // constructors shown, only one form is ever set.
            if (overrideWidth > 0 || overrideHeight > 0) {
                requestOptions.override(overrideWidth, overrideHeight); //图片尺寸
            }
            // Priority is explicit resource, then drawable (null in every constructor shown), then
            // the default background. The same image is used for errors, so a failed load shows
            // the placeholder while tap-to-retry is active.
            if (placeholderRes != 0) {
                requestOptions.placeholder(placeholderRes)
                        .error(placeholderRes);
            } else if (placeholderDrawable != null) {
                requestOptions.placeholder(placeholderDrawable)
                        .error(placeholderDrawable);
            } else {
                requestOptions.placeholder(R.drawable.mkz_bg_place_holder)
                        .error(R.drawable.mkz_bg_place_holder);
            }
            requestManager.load(imageUrl)
                    .apply(requestOptions)
                    .listener(this) //请求监听
                    .into(targetIv);
        }

        public ImageQualityLoader setCallback(ImageLoadCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    /**
     * Still images decode as RGB_565, using 2 bytes per pixel and no alpha, while GIF frames keep
     * the default format. Each call returns a new instance, so callers can modify it freely.
     */
    public static RequestOptions defaultRequestOptions() {
        return new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .set(GifOptions.DECODE_FORMAT, DecodeFormat.DEFAULT);
    }

    /**
     * 清除磁盘缓存，主线程调用时在新线程中执行
     */
    public static void clearDiskCache2(final Context context) {
        try {
            // Glide forbids clearing the disk cache on the main thread, so from there the work
            // moves to a new thread and this method returns before it finishes.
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
            // Failures are only printed, never rethrown to the caller.
            e.printStackTrace();
        }
    }

    /**
     * 计算图片的宽高信息
     *
     * @param url 图片的地址
     * @return 宽高信息
     */
    public static int[] parseImageSize(String url) {
        // Returns [0, 0] when the address holds no "-WxH" part; url must not be null, or matcher
        // throws.
        int[] size = new int[2];    // [宽， 高]
        Matcher m = sizePattern.matcher(url);
        // Every match overwrites the result, so the last valid one wins: "a-100x200-300x400.jpg"
        // gives [300, 400].
        while (m.find()) {
            String group = m.group();
            int index = group.indexOf("x");
            if (index == -1) {
                continue;
            }
            // Starts at 1 to skip the leading hyphen: "-800x600" splits into "800" and "600".
            String width = group.substring(1, index);
            String height = group.substring(index + 1);
            try {
                // Digits too large for an int throw NumberFormatException; that match is skipped
                // and earlier values are kept.
                int w = Integer.parseInt(width);
                int h = Integer.parseInt(height);
                size[0] = w;
                size[1] = h;
            } catch (NumberFormatException e) {
            }
        }
        return size;
    }
}
