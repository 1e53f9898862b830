/*
 * Shows VIP banners as one static image or an auto-scrolling looped pager with a circle indicator,
 * reporting taps through its own OnBannerClickListener. setData shows the single image for exactly
 * one item and otherwise binds a VipBannerAdapter and indicator and starts a 3000 ms auto-scroll.
 * Pages are loaded through GlideImageLoader, while the single image uses PageImageLoader with 0
 * passed where the other banners pass a loading drawable. Touch handling pauses auto-scroll during
 * a press, lets the parent take vertical drags, and setAutoPlaying lets callers stop or resume.
 */
package com.solmetec.mkzhd.common.views.autopager;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.umzid.cache.GlideImageLoader;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.mkzhd.R;

import java.util.List;

/**
 * VIP轮播图
 */
public class AutoVipBanner extends RelativeLayout {

    private AutoScrollViewPager viewPager;
    private LoopCircleIndicator indicator;
    /**
     * Typed with the nested listener of this class, not AutoBanner's, so callers must implement
     * this interface. It is read at tap time, and null means taps are ignored.
     */
    private OnBannerClickListener clickListener;

    private ImageView oneImage;
    private int downX;
    /**
     * Press coordinates used to compare vertical and horizontal travel during moves.
     */
    private int downY;

    public AutoVipBanner(Context context) {
        this(context, null);
    }

    public AutoVipBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoVipBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(21)
    public AutoVipBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the VIP layout into this view; the pager, indicator and single image must exist
        // in it with these ids and types.
        inflater.inflate(R.layout.mkz_layout_vip_banner, this, true);
        viewPager = (AutoScrollViewPager) findViewById(R.id.loop_view_pager);
        viewPager.setFocusable(true);
        indicator = (LoopCircleIndicator) findViewById(R.id.circle_indicator);
        oneImage = (ImageView) findViewById(R.id.one_image);
    }

    public void setBannerClickListener(OnBannerClickListener listener) {
        this.clickListener = listener;
    }

    public <T extends BannerItem> void setData(List<T> bannerList) {
        // Exactly one item shows the static image; every other size, empty included, uses the
        // pager. Repeated calls replace the adapter and restart the timer.
        if (bannerList.size() == 1) {
            viewPager.setVisibility(GONE);
            indicator.setVisibility(GONE);
            oneImage.setVisibility(VISIBLE);
            final BannerItem item = bannerList.get(0);
            // The 0 in place of a drawable resource is handed to PageImageLoader as the
            // placeholder argument for this single image.
            PageImageLoader.load(getContext(),
                    PageImageLoader.appendSuffixForUrl(item.getImageUrl(), "!banner-600-x"),
                    0, oneImage);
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
            // Set before startAutoScroll, since the first delay is computed from the interval at
            // that moment.
            viewPager.setInterval(3000);
            viewPager.startAutoScroll();
        }
    }

    /**
     * The parameter means stop: true pauses the pager and false restarts it. Nothing happens if
     * the pager has not been found.
     */
    public void setAutoPlaying(boolean stop) {
        if (viewPager != null) {
            if (stop) {
                viewPager.stopAutoScroll();
            } else {
                viewPager.startAutoScroll();
            }
        }
    }

    /**
     * The adapter is set before the indicator is attached, so the indicator binds to a pager
     * already holding the list.
     */
    private <T extends BannerItem> void setupAdapter(Context context, List<T> bannerList) {
        viewPager.setAdapter(new VipBannerAdapter<>(context, bannerList));
        indicator.setViewPager(viewPager);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stops auto-scroll and blocks parent interception on press, and resumes on ACTION_UP or
        // ACTION_CANCEL. On moves, dy 30 against dx 10 releases the gesture to the parent, while
        // the reverse keeps it.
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
     * Declared separately from AutoBanner.OnBannerClickListener with the same method, so the two
     * are not interchangeable.
     */
    public interface OnBannerClickListener {
        void onBannerClick(int pos, BannerItem t);
    }

    /**
     * 轮播控件适配器
     */
    private class VipBannerAdapter<T extends BannerItem> extends LoopPagerAdapter<T> {
        public VipBannerAdapter(Context context, List<T> bannerList) {
            super(context, bannerList);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Wraps the pager position into the list range. For example, with 4 items, position -2
            // gives (-2 + 4) % 4 = 2.
            final int realPosition = (position % getCount() + getCount()) % getCount();
            final T item = (T) sharedDetailJson.get(realPosition);

            View view = LayoutInflater.from(context).inflate(R.layout.mkz_layout_item_banner, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            // The pages go through GlideImageLoader, with the loading drawable passed twice along
            // with null and 5, unlike the PageImageLoader used for the single image.
            GlideImageLoader.load(imageView,
                    PageImageLoader.appendSuffixForUrl(item.getImageUrl(), "!banner-600-x"),
                    R.drawable.mkz_bg_loading_img_16_9, R.drawable.mkz_bg_loading_img_16_9, null, 5);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onBannerClick(realPosition, item);
                    }
                }
            });

            // The page is attached and returned as the key ViewPager later uses to remove it.
            container.addView(view);
            return view;
        }
    }
}
