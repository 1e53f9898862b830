/*
 * Shows a list of banner images either as one static image or as an auto-scrolling looped pager
 * with a circle indicator, and reports taps through OnBannerClickListener. initView finds the
 * pager, indicator and single image in the inflated layout, and setData chooses between them by
 * list size. For two or more items, setData wires a BannerAdapter and an indicator to the pager
 * and starts auto-scroll. dispatchTouchEvent pauses scrolling while a finger is down and decides,
 * from the drag direction, whether the parent may take the gesture.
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

/**
 * 默认轮播图
 */
public class AutoBanner extends RelativeLayout {

    /**
     * Receives the item's index in the list passed to setData, together with that item; the
     * single-image case always reports index 0.
     */
    public interface OnBannerClickListener {
        void onBannerClick(int pos, BannerItem t);
    }

    private AutoScrollViewPager viewPager;
    private LoopCircleIndicator indicator;
    /**
     * Read only when a tap happens, so a listener set after setData still receives clicks, and a
     * null listener makes taps do nothing.
     */
    private OnBannerClickListener clickListener;

    private ImageView oneImage;
    /**
     * Where the current touch went down, kept so each ACTION_MOVE can compare the total horizontal
     * and vertical travel since the press.
     */
    private int downX;
    private int downY;

    public AutoBanner(Context context) {
        this(context, null);
    }

    public AutoBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The layout is inflated with this view as the attached root, so findViewById finds the three
     * children; the layout must hold these ids with these view types or the casts fail.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.mkz_layout_auto_banner, this, true);
        viewPager = (AutoScrollViewPager) findViewById(R.id.loop_view_pager);
        viewPager.setFocusable(true);
        indicator = (LoopCircleIndicator) findViewById(R.id.circle_indicator);
        oneImage = (ImageView) findViewById(R.id.one_image);
    }

    public void setBannerClickListener(OnBannerClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Exactly one item shows the static image and hides the pager and indicator; any other size,
     * including an empty list, takes the pager branch. Calling again replaces the adapter and
     * restarts the timer.
     */
    public <T extends BannerItem> void setData(List<T> bannerList) {
        if (bannerList.size() == 1) {
            viewPager.setVisibility(GONE);
            indicator.setVisibility(GONE);
            oneImage.setVisibility(VISIBLE);
            final BannerItem item = bannerList.get(0);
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
            // The interval is set before startAutoScroll because that call computes the first
            // delay from the current interval.
            viewPager.setInterval(3000);
            viewPager.startAutoScroll();
        }
    }

    /**
     * The adapter is set first, so the indicator is bound to a pager that already holds the new
     * list.
     */
    private <T extends BannerItem> void setupAdapter(Context context, List<T> bannerList) {
        viewPager.setAdapter(new BannerAdapter<>(context, bannerList));
        indicator.setViewPager(viewPager);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On press, auto-scroll stops and the parent is told not to intercept. On lift or cancel,
        // auto-scroll starts again. The event is always passed on to the children afterwards.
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
                // Vertical travel larger than horizontal hands the gesture back to the parent. For
                // example, dx 10 and dy 30 lets the parent intercept, while dx 30 and dy 10 keeps
                // it with the pager.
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

    private class BannerAdapter<T extends BannerItem> extends LoopPagerAdapter<T> {
        public BannerAdapter(Context context, List<T> bannerList) {
            super(context, bannerList);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Folds any page index, negative ones too, into 0..count-1. For example, with 4 items,
            // position -1 gives (-1 + 4) % 4 = 3 and position 9 gives 1.
            final int realPosition = (position % getCount() + getCount()) % getCount();
            final T item = sharedDetailJson.get(realPosition);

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

            // The page is added to the container, and the same view is returned as the page's key,
            // which is what ViewPager passes back when it removes the page.
            container.addView(view);
            return view;
        }
    }
}
