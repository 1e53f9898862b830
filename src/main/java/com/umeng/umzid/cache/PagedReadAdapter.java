/*
 * Binds comic page images into a paged reader list, sizing each image view to the adapter's item
 * width before the image arrives whenever the URL carries the page's width and height. Bound pages
 * go through loadWithFresco, which hands off to loadWithGlide when the view is taller than 2048 or
 * the Fresco route is unavailable. Either loader resizes the view from the decoded image and
 * records the page's height in heightCache so a later rebind can restore it. Each holder's loadUrl
 * and fallbackUrl are shared with the loader callbacks. They drop stale results and limit the
 * Glide-to-Fresco retry to one per bind.
 */
package com.umeng.umzid.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.velneren.MyMarqueeView;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ChapterPage;
import com.solmetec.mkzhd.business.read.BigBitmapTransform;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.common.views.MkzLoadingView;
import com.solmetec.mkzhd.data.CnzzStats;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

/**
 * 分页阅读适配器
 */

public class PagedReadAdapter extends ChapterPageAdapter {

    /**
     * Target width of every page image; heights are derived by scaling each page's aspect ratio to
     * this width.
     */
    private int itemWidth;
    private int pageHeight;
    private String comicId;
    /**
     * Page id to the pixel height first measured for that page; only the first value per id is
     * kept.
     */
    private HashMap<String,Integer> heightCache;
    private RequestOptions requestOptions;
    /**
     * Page passed to the most recent bindChapterHolder call, returned by getLastPage.
     */
    private ChapterPage currentPage;
    private ReadContract.ReadCallback readCallback;

    @Override
    public PlaceholderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    protected void bindHeader(PlaceholderViewHolder holder, int position) {
        updateLoadingState(holder, position);
    }

    public PagedReadAdapter(ReadActivity activity, List<ChapterPage> pages, int itemWidth, int pageHeight, boolean isVip, String comicId, boolean canDebug, ReadContract.ReadCallback readCallback) {
        super(pages);
        this.readCallback = readCallback;
        debugMode = canDebug;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.itemWidth = itemWidth;
        this.pageHeight = pageHeight;
        this.heightCache = new HashMap<>();
        this.autoBuy = isVip;
        this.comicId = comicId;
        // Glide options for the fallback loader: decoded bitmaps skip Glide's memory cache and go
        // through BigBitmapTransform with the shared bitmap pool.
        requestOptions = PageImageLoader.defaultOptions()
                .skipMemoryCache(true)
                .transforms(new BigBitmapTransform(BitmapPools.get()));
    }

    @Override
    protected PlaceholderViewHolder createChapterHolder(ViewGroup parent) {
        return new PageHolder(inflater.inflate(R.layout.mkz_layout_read_page_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaceholderViewHolder holder, int position, List<Object> payloads) {
        // A bind that carries payloads does nothing, so payload-only item updates never restart
        // the image load.
        if (payloads.isEmpty()) {
            this.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewRecycled(PlaceholderViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof PageHolder) {
            PageHolder pHolder = (PageHolder)holder;
            // A recycled holder's marquee is stopped only if it is still running, so an already
            // stopped one is not stopped twice.
            if (!pHolder.marqueeView.stopped) {
                pHolder.marqueeView.stop();
            }
        }
    }


    @Override
    protected void bindChapterHolder(final PlaceholderViewHolder holder, final ChapterPage page, int position) {
        if (holder instanceof PageHolder) {
            final PageHolder pageHolder = (PageHolder) holder;
            // Clearing this on every bind re-arms the single Glide-to-Fresco retry for the new
            // page.
            pageHolder.fallbackUrl = null;
            currentPage = page;
            String originUrl = page.getImage();
            String url = PageImageLoader.appendSuffixForUrl(originUrl, page.getImageQuality());
            // The two values are used as width and height; a zero in either means the URL gave no
            // size.
            int[] size = PageImageLoader.parseSizeFromUrl(originUrl);
            if (size[0] != 0 && size[1] != 0) {
                // A cached height restores only the view's height and skips the page index
                // overlay, because that page has already loaded once.
                if (heightCache.containsKey(page.getPageId())) {
                    ViewGroup.LayoutParams params = pageHolder.image.getLayoutParams();
                    params.height = heightCache.get(page.getPageId());
                    pageHolder.image.setLayoutParams(params);
                    loadWithFresco(pageHolder, url, page);
                } else {
                    // Example: a URL size of 800 by 1200 gives scale 1.5, so with itemWidth 1080
                    // the view is laid out at 1080 by 1620 before loading.
                    float scale = (float) size[1] / size[0];
                    ViewGroup.LayoutParams params = pageHolder.image.getLayoutParams();
                    params.width = itemWidth;
                    params.height = (int) (scale * itemWidth);
                    pageHolder.image.setLayoutParams(params);
                    showPageIndex(pageHolder, page);
                    loadWithFresco(pageHolder, url, page);
                }
            } else {
                // Without a size the view keeps its current layout height, and the index overlay
                // shows until an image resizes it.
                showPageIndex(pageHolder, page);
                loadWithFresco(pageHolder, url, page);
            }
        }
    }

    @Override
    public PlaceholderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // View type 100 gets the shared header view only when one has been set; otherwise the base
        // class builds the holder.
        if (viewType == 100 && this.headerView != null) {
            return new HeaderLoadingHolder(this.headerView);
        }
        return super.createItemHolder(parent, viewType);
    }

    protected void updateLoadingState(PlaceholderViewHolder holder, int position) {
        if (holder instanceof HeaderLoadingHolder) {
            // Once headerShown is set, the spinner is swapped for the no-previous-content layout.
            if (headerShown) {
                ((HeaderLoadingHolder) holder).loadingView.setVisibility(View.GONE);
                ((HeaderLoadingHolder) holder).noPreLayout.setVisibility(View.VISIBLE);
            } else {
                ((HeaderLoadingHolder) holder).loadingView.setVisibility(View.VISIBLE);
                ((HeaderLoadingHolder) holder).noPreLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ChapterPage getLastPage() {
        return currentPage;
    }

    private void loadWithGlide(final PageHolder holder, final String url, final ChapterPage page) {
        holder.image.setTag(R.id.mkz_load_image_flag, null);
        // Recording the requested URL lets the callback ignore a result that arrives after the
        // holder was rebound to another page.
        holder.loadUrl = url;
        // The callback holds the holder weakly, so a pending request does not keep a discarded
        // holder alive.
        final WeakReference<PageHolder> holderRef = new WeakReference<>(holder);
        Glide.with(activity).asBitmap().load(url).apply(requestOptions).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                showBitmap(bitmap, transition);
            }

            public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // The bitmap is applied only while the holder still exists and still wants this
                // URL.
                if (holderRef.get() != null && bitmap != null && url.equals(holderRef.get().loadUrl)) {
                    float scale = (float) (bitmap.getHeight()) / (float) (bitmap.getWidth());
                    ViewGroup.LayoutParams params = holderRef.get().image.getLayoutParams();
                    params.width = itemWidth;
                    params.height = (int) (itemWidth * scale);
                    holderRef.get().image.setLayoutParams(params);
                    // Only the first measured height is stored, so later loads of the same page
                    // don't change the cached value.
                    if (!heightCache.containsKey(page.getPageId())) {
                        heightCache.put(page.getPageId(), params.height);
                    }
                    holderRef.get().indexLoad.setVisibility(View.GONE);
                    holderRef.get().scrollLayout.setVisibility(View.VISIBLE);
                    holderRef.get().image.setImageBitmap(bitmap);
                    // Tells the activity that the page at this holder's current adapter position
                    // now has its image, after the view was resized.
                    activity.notifyDanmakuAt(holder.getAdapterPosition());
                }
                // Recorded whenever a bitmap is delivered, even one dropped as stale.
                CnzzStats.recordComic(url);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // Fresco is tried only if the holder still wants this URL and this URL has not
                // already failed once this bind. Trace: Fresco fails, then Glide, then Fresco,
                // then Glide again; the last Glide failure finds fallbackUrl equal to url and
                // stops.
                if (url.equals(holder.loadUrl) && !url.equals(holder.fallbackUrl) && PageImageLoader.canUseFresco()) {
                    holder.fallbackUrl = url;
                    loadWithFresco(holder, url, page);
                }
            }
        });
    }

    private void loadWithFresco(final PageHolder holder, final String url, final ChapterPage page) {
        // The height checked is whatever bindChapterHolder or the cache set. For example, 1080
        // wide at ratio 2.5 gives 2700, which goes to Glide.
        if (holder.image.getLayoutParams().height > 2048 || !PageImageLoader.canUseFresco()) {
            loadWithGlide(holder, url, page);
        } else {
            holder.image.setTag(R.id.mkz_load_image_flag, null);
            holder.loadUrl = url;
            final WeakReference<PageHolder> holderRef = new WeakReference<>(holder);
            PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder)Fresco.newDraweeControllerBuilder();
            // Passing the old controller lets the drawee view reuse it instead of building a new
            // one for each bind.
            DraweeController dc = controller.setImageRequest(ImageRequest.fromUri(url)).setOldController(holder.image.getController()).setAutoPlayAnimations(true).setControllerListener(new BaseControllerListener<ImageInfo>() {

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    DebugLog.logDebugWithTag("DataOpt", "当前线程：" + Thread.currentThread().getName());
                    // A Fresco failure always goes to Glide; the retry limit sits in
                    // loadWithGlide's failure handler.
                    loadWithGlide(holder, url, page);
                }

                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    DebugLog.logDebugWithTag("DataOpt", "当前线程：" + Thread.currentThread().getName());
                    // Unlike the Glide path, the drawee view shows the image itself, so this only
                    // resizes it, caches the height and hides the index overlay.
                    if (holderRef.get() != null && imageInfo != null) {
                        float scale = (float) (imageInfo.getHeight()) / (float) (imageInfo.getWidth());
                        ViewGroup.LayoutParams params = holderRef.get().image.getLayoutParams();
                        params.width = itemWidth;
                        params.height = (int) (itemWidth * scale);
                        holderRef.get().image.setLayoutParams(params);
                        if (!heightCache.containsKey(page.getPageId())) {
                            heightCache.put(page.getPageId(), params.height);
                        }
                        holderRef.get().indexLoad.setVisibility(View.GONE);
                        holderRef.get().scrollLayout.setVisibility(View.VISIBLE);
                        activity.notifyDanmakuAt(holder.getAdapterPosition());
                    }
                    CnzzStats.recordComic(url);
                }
            }).build();
            holder.image.setController(dc);
        }
    }

    /**
     * Shows the page number placeholder while the image is still loading.
     */
    private void showPageIndex(PageHolder holder, ChapterPage page) {
        holder.indexText.setText(String.valueOf(page.getPageIndex()));
        holder.indexLoad.setVisibility(View.VISIBLE);
    }

    /**
     * Holder for one page: the drawee image, the index placeholder, the scroll layout shown after
     * load, and the marquee stopped on recycle.
     */
    private class PageHolder extends PlaceholderViewHolder {

        SimpleDraweeView image;
        View frameLayout;
        View scrollLayout;
        TextView indexText;
        View indexLoad;
        MyMarqueeView marqueeView;
        /**
         * URL most recently requested for this holder; checked by the Glide callbacks.
         */
        String loadUrl;
        /**
         * URL that has already been retried with Fresco during the current bind.
         */
        String fallbackUrl;

        PageHolder(View itemView) {
            super(itemView);
            marqueeView = (MyMarqueeView) itemView.findViewById(R.id.marqueeView);
            scrollLayout = itemView.findViewById(R.id.scroll_layout);
            frameLayout = itemView.findViewById(R.id.frame_layout);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            indexText = (TextView) itemView.findViewById(R.id.index);
            indexLoad = itemView.findViewById(R.id.index_load);
        }
    }

    /**
     * Holder for the header row, which switches between a loading view and a no-previous-content
     * layout.
     */
    private static class HeaderLoadingHolder extends PlaceholderViewHolder {

        MkzLoadingView loadingView;
        View noPreLayout;

        public HeaderLoadingHolder(View itemView) {
            super(itemView);
            this.loadingView = (MkzLoadingView) itemView.findViewById(R.id.loading_layout);
            this.noPreLayout = itemView.findViewById(R.id.no_pre_layout);
        }
    }
}
