/*
 * Binds comic pages into a continuous scrolling reel, sizing each page's frame layout before its
 * image arrives. Pages whose URL carries a size get a height of itemWidth times height over width,
 * go through loadSizedFrescoImage, and are remembered in measuredHeightCache. Pages without one
 * get pageHeight as a placeholder and go through loadFrescoImage, which resizes the frame from the
 * decoded image and records it in heightCache. Each Fresco path falls back to a Glide loader on
 * failure. That Glide loader retries Fresco once per bind, guarded by the holder's fallbackUrl.
 */
package com.umeng.umzid.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velneren.MyMarqueeView;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ChapterPage;
import com.solmetec.mkzhd.business.read.BigBitmapTransform;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.data.CnzzStats;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

/**
 * 卷轴式阅读适配器
 */

public class ReelReadAdapter extends ChapterPageAdapter {

    private int itemWidth;
    private int pageHeight;
    /**
     * Heights measured from decoded images, for pages whose URL gave no size; only the first value
     * per page id is kept.
     */
    private HashMap<String, Integer> heightCache;
    /**
     * Heights computed from URL sizes, stored once an image for that page has loaded.
     */
    private HashMap<String, Integer> measuredHeightCache;
    private String comicId;
    private RequestOptions requestOptions;
    /**
     * Options for sized Glide loads; this field is reassigned with a new override size before each
     * sized load, so it always holds the last requested height.
     */
    private RequestOptions sizedRequestOptions;
    private ReadContract.ReadCallback readCallback;

    public ReelReadAdapter(ReadActivity activity, List<ChapterPage> pages, int itemWidth, int pageHeight, boolean isVip, String comicId, boolean canDebug, ReadContract.ReadCallback readCallback) {
        super(pages);
        this.readCallback = readCallback;
        debugMode = canDebug;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.itemWidth = itemWidth;
        this.pageHeight = pageHeight;
        heightCache = new HashMap<>();
        measuredHeightCache = new HashMap<>();
        this.comicId = comicId;
        this.autoBuy = isVip;
        // DiskCacheStrategy.ALL keeps both the source and the transformed result on disk, while
        // skipMemoryCache keeps decoded bitmaps out of Glide's memory cache.
        sizedRequestOptions = PageImageLoader.defaultOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transforms(new BigBitmapTransform(BitmapPools.get()));
        requestOptions = PageImageLoader.defaultOptions()
                .skipMemoryCache(true)
                .transforms(new BigBitmapTransform(BitmapPools.get()));
    }

    @Override
    protected boolean useFeeLayout() {
        // The fee layout is used only when the page height equals the screen height recorded by
        // AppInitializer.
        return pageHeight == AppInitializer.screenHeight;
    }

    @Override
    protected PlaceholderViewHolder createChapterHolder(ViewGroup parent) {
        return new ReelHolder(inflater.inflate(R.layout.mkz_layout_read_reel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaceholderViewHolder holder, int position, List<Object> payloads) {
        // Binds with payloads are ignored, so a payload-only update never reloads the page image.
        if (payloads.isEmpty()) {
            DebugLog.logDebug("position="+position+"    payloads=null");
            this.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewRecycled(PlaceholderViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ReelHolder) {
            ReelHolder rHolder = (ReelHolder)holder;
            // Stops the marquee of a recycled reel holder only if it is still running.
            if (!rHolder.marqueeView.stopped) {
                rHolder.marqueeView.stop();
            }
        }
    }

    @Override
    protected void bindHeader(PlaceholderViewHolder holder, int position) {
        updateLoadingText(holder, position);
    }

    @Override
    protected void bindFooter(PlaceholderViewHolder holder, int position){
        bindLoadingHolder(holder, position);
    }

    @Override
    protected void bindChapterHolder(PlaceholderViewHolder holder, final ChapterPage page, final int position) {
        if (holder instanceof ReelHolder) {
            DebugLog.logDebug("bindDataToComicView ReelHolder+"+position);
            final ReelHolder reelHolder = (ReelHolder) holder;
            // Resetting the retry marker lets this bind fall back from Glide to Fresco once more.
            reelHolder.fallbackUrl = null;
            String originUrl = page.getImage();
            String url = PageImageLoader.appendSuffixForUrl(originUrl, page.getImageQuality());
            int[] size = PageImageLoader.parseSizeFromUrl(originUrl);
            // A zero width or height from the URL sends the page down the unsized path below.
            if (size[0] != 0 && size[1] != 0) {
                // A cached height is applied to the frame directly, without showing the index
                // overlay again.
                if (measuredHeightCache.containsKey(page.getPageId())) {
                    ViewGroup.LayoutParams params = reelHolder.frameLayout.getLayoutParams();
                    params.height = measuredHeightCache.get(page.getPageId());
                    reelHolder.frameLayout.setLayoutParams(params);
                    loadSizedFrescoImage(reelHolder, url, page, params.height);
                } else {
                    // Multiplying before dividing keeps integer precision: 1080 * 1200 / 800 gives
                    // 1620, and 1080 * 1000 / 750 gives 1440.
                    int finalHeight = itemWidth * size[1] / size[0];
                    applyPageLayout(reelHolder, page, finalHeight);
                    loadSizedFrescoImage(reelHolder, url, page, finalHeight);
                }
            } else {
                DebugLog.logDebugWithTag("DataOpt", "该章节图片没有宽高信息");
                // The unsized path uses heightCache, which holds heights measured from the decoded
                // image rather than from the URL.
                if (heightCache.containsKey(page.getPageId())) {
                    ViewGroup.LayoutParams params = reelHolder.frameLayout.getLayoutParams();
                    params.height = heightCache.get(page.getPageId());
                    reelHolder.frameLayout.setLayoutParams(params);
                    loadFrescoImage(reelHolder, url, page);
                } else {
                    // pageHeight is only a placeholder; loadFrescoImage or loadGlideImage replaces
                    // it with the decoded image's scaled height.
                    applyPageLayout(reelHolder, page, pageHeight);
                    loadFrescoImage(reelHolder, url, page);
                }
            }
        }
    }

    /**
     * Sets the frame's height and shows the page number overlay until the image arrives.
     */
    private void applyPageLayout(ReelHolder holder, ChapterPage page, int height) {
        ViewGroup.LayoutParams params = holder.frameLayout.getLayoutParams();
        params.height = height;
        holder.frameLayout.setLayoutParams(params);
        holder.indexText.setText(String.valueOf(page.getPageIndex()));
        holder.indexLoad.setVisibility(View.VISIBLE);
    }

    private void loadSizedImage(final ReelHolder holder, final String url, final ChapterPage page, final int height) {
        // Clears any Glide request on this image view before a new one starts.
        Glide.with(activity).clear(holder.image);
        holder.image.setTag(R.id.mkz_load_image_flag, null);
        final WeakReference<ReelHolder> holderRef = new WeakReference<>(holder);
        // Glide decodes to exactly itemWidth by the precomputed height, so the image fills the
        // frame bindChapterHolder already sized.
        sizedRequestOptions = sizedRequestOptions.override(itemWidth, height);
        Glide.with(activity).asBitmap().load(url).apply(sizedRequestOptions).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                showBitmap(bitmap, transition);
            }

            public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Reel holders have no requested-URL check, so a surviving holder shows whatever
                // bitmap arrives.
                if (holderRef.get() != null && bitmap != null) {
                    // The stored height is the precomputed one, not read from the bitmap.
                    if (!measuredHeightCache.containsKey(page.getPageId())) {
                        measuredHeightCache.put(page.getPageId(), height);
                    }
                    holderRef.get().indexLoad.setVisibility(View.GONE);
                    holderRef.get().image.setVisibility(View.VISIBLE);
                    holderRef.get().image.setImageBitmap(bitmap);
                    // Notifies the activity at the holder's current adapter position once the page
                    // image is shown.
                    activity.notifyDanmakuAt(holder.getAdapterPosition());
                }
                CnzzStats.recordComic(url);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // One Fresco retry per bind: after fallbackUrl is set to this URL, a second Glide
                // failure stops the chain.
                if (!url.equals(holder.fallbackUrl) && PageImageLoader.canUseFresco()) {
                    holder.fallbackUrl = url;
                    loadSizedFrescoImage(holder, url, page, height);
                }
            }
        });
    }

    private void loadSizedFrescoImage(final ReelHolder holder, final String url, final ChapterPage page, final int height) {
        holder.image.setTag(R.id.mkz_load_image_flag, null);
        sizedRequestOptions = sizedRequestOptions.override(itemWidth, height);
        final WeakReference<ReelHolder> holderRef = new WeakReference<>(holder);
        // Heights above 2048, or no Fresco route, go straight to the sized Glide loader with the
        // same height.
        if (height > 2048 || !PageImageLoader.canUseFresco()) {
            loadSizedImage(holder, url, page, height);
        } else {
            // Progressive rendering lets Fresco draw a progressive image as its data arrives.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder)Fresco.newDraweeControllerBuilder();
            DraweeController dc = controller.setImageRequest(request).setOldController(holder.image.getController()).setAutoPlayAnimations(true).setControllerListener(new BaseControllerListener<ImageInfo>() {

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    DebugLog.logDebugWithTag("DataOpt", "当前线程：" + Thread.currentThread().getName());
                    // Every Fresco failure falls back to sized Glide, where the retry limit lives.
                    loadSizedImage(holder, url, page, height);
                }

                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable  Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    DebugLog.logDebugWithTag("DataOpt", "当前线程：" + Thread.currentThread().getName());
                    // The frame was already sized from the URL, so success only records the
                    // height, hides the overlay, reveals the image and reports it.
                    if(imageInfo!=null) {
                        measuredHeightCache.put(page.getPageId(), height);
                        holderRef.get().indexLoad.setVisibility(View.GONE);
                        holderRef.get().image.setVisibility(View.VISIBLE);
                        activity.notifyDanmakuAt(holder.getAdapterPosition());
                        CnzzStats.recordComic(url);
                    }
                }
            }).build();
            holder.image.setController(dc);
        }
    }

    /**
     * Unsized Glide load: the frame's final height comes from the decoded bitmap's aspect ratio.
     */
    private void loadGlideImage(final ReelHolder holder, final String url, final ChapterPage page) {
        Glide.with(activity).clear(holder.image);
        holder.image.setTag(R.id.mkz_load_image_flag, null);
        final WeakReference<ReelHolder> holderRef = new WeakReference<>(holder);
        // No request options are applied here, so Glide's defaults decide caching and decoding for
        // unsized pages.
        Glide.with(activity).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                showBitmap(bitmap, transition);
            }

            public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (holderRef.get() != null && bitmap != null) {
                    // Example: a 900 by 1800 bitmap gives scale 2.0, so the frame becomes 1080 by
                    // 2160 when itemWidth is 1080.
                    float scale = (float) (bitmap.getHeight()) / (float) (bitmap.getWidth());
                    ViewGroup.LayoutParams params = holderRef.get().frameLayout.getLayoutParams();
                    params.width = itemWidth;
                    params.height = (int) (itemWidth * scale);
                    holderRef.get().frameLayout.setLayoutParams(params);
                    // Only the first measured height per page is cached, so a later load does not
                    // change it.
                    if (!heightCache.containsKey(page.getPageId())) {
                        heightCache.put(page.getPageId(), params.height);
                    }
                    holderRef.get().indexLoad.setVisibility(View.GONE);
                    holderRef.get().image.setVisibility(View.VISIBLE);
                    holderRef.get().image.setImageBitmap(bitmap);
                    activity.notifyDanmakuAt(holder.getAdapterPosition());
                }
                CnzzStats.recordComic(url);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // Retries Fresco only if this URL has not already been retried during the current
                // bind.
                if (!url.equals(holder.fallbackUrl) && PageImageLoader.canUseFresco()) {
                    holder.fallbackUrl = url;
                    loadFrescoImage(holder, url, page);
                }
            }
        });
    }

    private void loadFrescoImage(final ReelHolder holder, final String url, final ChapterPage page) {
        // Without the Fresco route the Glide loader handles the page, and its failure handler
        // won't send it back here.
        if (!PageImageLoader.canUseFresco()) {
            loadGlideImage(holder, url, page);
            return;
        }
        // Clearing Glide first stops a pending Glide request on this view from also setting it.
        Glide.with(activity).clear(holder.image);
        holder.image.setTag(R.id.mkz_load_image_flag, null);
        final WeakReference<ReelHolder> holderRef = new WeakReference<>(holder);
        PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder)Fresco.newDraweeControllerBuilder();
        // The frame is resized only in onFinalImageSet, once Fresco reports the decoded width and
        // height.
        DraweeController dc = controller.setImageRequest(ImageRequest.fromUri(url)).setOldController(holder.image.getController()).setAutoPlayAnimations(true).setControllerListener(new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                DebugLog.logDebugWithTag("DataOpt", "当前线程：" + Thread.currentThread().getName());
                loadGlideImage(holder, url, page);
            }

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                DebugLog.logDebugWithTag("DataOpt", "当前线程：" + Thread.currentThread().getName());
                if (holderRef.get() != null && imageInfo != null) {
                    float scale = (float) (imageInfo.getHeight()) / (float) (imageInfo.getWidth());
                    ViewGroup.LayoutParams params = holderRef.get().frameLayout.getLayoutParams();
                    params.width = itemWidth;
                    params.height = (int) (itemWidth * scale);
                    holderRef.get().frameLayout.setLayoutParams(params);
                    if (!heightCache.containsKey(page.getPageId())) {
                        heightCache.put(page.getPageId(), params.height);
                    }
                    holderRef.get().indexLoad.setVisibility(View.GONE);
                    holderRef.get().image.setVisibility(View.VISIBLE);
                    activity.notifyDanmakuAt(holder.getAdapterPosition());
                }
                CnzzStats.recordComic(url);
            }
        }).build();
        holder.image.setController(dc);
    }

    protected void updateLoadingText(PlaceholderViewHolder holder, int position) {
        // headerShown wins over readMode, so the no-previous-content text shows whenever the
        // header is marked shown.
        if (headerShown) {
            ((TextView)holder.itemView.findViewById(R.id.loading)).setText(R.string.mkz_read_no_pre);
        } else if (readMode) {
            ((TextView)holder.itemView.findViewById(R.id.loading)).setText(R.string.mkz_loading_error);
        } else {
            ((TextView)holder.itemView.findViewById(R.id.loading)).setText(R.string.mkz_loading);
        }
    }

    @Override
    protected void bindLoadingHolder(PlaceholderViewHolder holder, int position) {
        super.bindLoadingHolder(holder, position);
        if (holder instanceof ChapterPageAdapter.LoadingHolder) {
            // Runs after the base binding, so footerShown always decides the loading text's
            // visibility last.
            if (footerShown) {
                ((LoadingHolder) holder).loadingText.setVisibility(View.GONE);
            } else {
                ((LoadingHolder) holder).loadingText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder for one reel page; the frame layout is the view whose height is set, while the drawee
     * view is shown once loaded.
     */
    public static class ReelHolder extends PlaceholderViewHolder {

        SimpleDraweeView image;
        View frameLayout;
        TextView indexText;
        View indexLoad;
        MyMarqueeView marqueeView;
        /**
         * URL already retried with Fresco during the current bind; reset to null on each bind.
         */
        String fallbackUrl;

        ReelHolder(View itemView) {
            super(itemView);
            marqueeView = (MyMarqueeView) itemView.findViewById(R.id.marqueeView);
            frameLayout = itemView.findViewById(R.id.frame_layout);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            indexText = (TextView) itemView.findViewById(R.id.index);
            indexLoad = itemView.findViewById(R.id.index_load);
        }
    }
}
