/*
 * Shows banner images as one static image or an auto-scrolling looped pager with a circle
 * indicator, using the same layout and touch handling as the default banner but its own
 * PaddingBannerAdapter. setData picks the single image for exactly one item and otherwise binds
 * the adapter and indicator and starts the timer. Taps are reported through
 * AutoBanner.OnBannerClickListener with the item and its index in the list. dispatchTouchEvent
 * stops auto-scroll on press, restarts it on lift or cancel, and lets the parent take vertical
 * drags.
 */
package com.solmetec.mkzhd.common.views.autopager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.mkzhd.R;

import java.util.List;

public class AutoPaddingBanner extends RelativeLayout {

    private AutoScrollViewPager viewPager;
    private LoopCircleIndicator indicator;
    /**
     * Shares the listener type declared by AutoBanner, so one implementation can serve both
     * banners. It is read only at tap time, and null means taps are ignored.
     */
    private AutoBanner.OnBannerClickListener clickListener;

    private ImageView oneImage;
    /**
     * Press coordinates, compared with each move to tell a vertical drag from a horizontal one.
     */
    private int downX;
    private int downY;

    public AutoPaddingBanner(Context context) {
        this(context, null);
    }

    public AutoPaddingBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPaddingBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates the same banner layout as AutoBanner and attaches it to this view; the casts
     * require the loop_view_pager, circle_indicator and one_image ids to have these types.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.mkz_layout_auto_banner, this, true);
        viewPager = (AutoScrollViewPager) findViewById(R.id.loop_view_pager);
        viewPager.setFocusable(true);
        indicator = (LoopCircleIndicator) findViewById(R.id.circle_indicator);
        oneImage = (ImageView) findViewById(R.id.one_image);
    }

    public void setBannerClickListener(AutoBanner.OnBannerClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Exactly one item uses the static image; every other size, empty included, goes to the pager
     * with a 3000 ms interval. A later call replaces the adapter and restarts the timer.
     */
    public <T extends BannerItem> void setData(List<T> bannerList) {
        if (bannerList.size() == 1) {
            viewPager.setVisibility(GONE);
            indicator.setVisibility(GONE);
            oneImage.setVisibility(VISIBLE);
            final BannerItem item = bannerList.get(0);
            // The suffix is added to the item's URL before loading, and the 16:9 loading drawable
            // is passed to the loader together with the target view.
            PageImageLoader.load(getContext(),
                    PageImageLoader.appendSuffixForUrl(item.getImageUrl(), "!banner-600-x"),
                    R.drawable.mkz_bg_loading_img_16_9, oneImage);
            oneImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onBannerClick(0, item);
                    }
                }
            });
        } else {
            viewPager.setVisibility(VISIBLE);
            indicator.setVisibility(VISIBLE);
            oneImage.setVisibility(GONE);
            setupAdapter(getContext(), bannerList);
            viewPager.setInterval(3000);
            viewPager.startAutoScroll();
        }
    }

    /**
     * The adapter goes in before the indicator is bound, so the indicator sees the pager with its
     * new data.
     */
    private <T extends BannerItem> void setupAdapter(Context context, List<T> bannerList) {
        viewPager.setAdapter(new PaddingBannerAdapter<>(context, bannerList));
        indicator.setViewPager(viewPager);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The pager is paused for the whole press and resumed on ACTION_UP or ACTION_CANCEL. The
        // event then continues to the children through super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                viewPager.startAutoScroll();
                break;
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = (int) event.getX();
                downY = (int) event.getY();
                viewPager.stopAutoScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = (int) event.getY() - downY;
                int deltaX = (int) event.getX() - downX;
                // Comparing absolute travel since the press: dy 40 against dx 15 allows the parent
                // to intercept for vertical scrolling, and otherwise the pager keeps the gesture.
                if (Math.abs(deltaY) > Math.abs(deltaX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                viewPager.startAutoScroll();
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * 轮播控件适配器
     */
    private class PaddingBannerAdapter<T extends BannerItem> extends LoopPagerAdapter<T> {
        public PaddingBannerAdapter(Context context, List<T> bannerList) {
            super(context, bannerList);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Maps the pager position into the list range even for negative positions. For
            // example, with 3 items, position -4 gives (-1 + 3) % 3 = 2.
            final int realPosition = (position % getCount() + getCount()) % getCount();
            // The element is cast to T without a check; the list always comes from setData, whose
            // items are bounded by BannerItem.
            final T item = (T) sharedDetailJson.get(realPosition);

            View view = LayoutInflater.from(context).inflate(R.layout.mkz_layout_item_banner, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            PageImageLoader.load(context,
                    PageImageLoader.appendSuffixForUrl(item.getImageUrl(), "!banner-600-x"),
                    R.drawable.mkz_bg_loading_img_16_9, imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onBannerClick(realPosition, item);
                    }
                }
            });

            // The inflated page is attached to the container and returned as its key for later
            // removal by ViewPager.
            container.addView(view);
            return view;
        }
    }
}
