/*
 * Shows a recommendation carousel whose page width and timing depend on how many items setData
 * receives: one item becomes a full-width static image, two or more go to a narrower
 * auto-scrolling looped pager with a RecommendLoopIndicator. initView sizes the pager to the
 * screen width minus 100dp at a 2:1 ratio. setData records the item count in the static
 * displayCount field, and RecommendBannerAdapter reads that field when it builds each page. Touch
 * handling pauses auto-scroll during a press, and setAutoPlaying lets callers stop or resume it.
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

import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.List;

/**
 * 推荐位轮播图
 */
public class AutoRecommendBanner extends RelativeLayout {

    private AutoScrollViewPager viewPager;
    /**
     * Uses RecommendLoopIndicator rather than LoopCircleIndicator, so the cast in initView depends
     * on the layout declaring that type.
     */
    private RecommendLoopIndicator indicator;
    private AutoBanner.OnBannerClickListener clickListener;

    private ImageView oneImage;
    private int downX;
    /**
     * Press coordinates used by dispatchTouchEvent to compare vertical and horizontal travel.
     */
    private int downY;

    /**
     * 当前控件显示下 轮播图 item 个数
     * <p>该属性会在设置数据时决定是否修改</p>
     */
    private static int displayCount = 3;

    public AutoRecommendBanner(Context context) {
        this(context, null);
    }

    public AutoRecommendBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoRecommendBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(21)
    public AutoRecommendBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the recommend layout into this view; the pager, indicator and single image are
        // found in it by id.
        inflater.inflate(R.layout.mkz_layout_auto_recommend_banner, this, true);

        // 设置页间距和预加载页数
        viewPager = (AutoScrollViewPager) findViewById(R.id.loop_view_pager);
        viewPager.setFocusable(true);
        viewPager.setPageMargin((int) context.getResources()
                .getDimension(R.dimen.mkz_recommned_banner_interval));
        // Two pages on each side of the current one are kept created, beside the page margin taken
        // from the dimension resource.
        viewPager.setOffscreenPageLimit(2);

        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Width is the screen width less 100dp, and height is half of that. For example, a 1080px
        // screen with 100dp equal to 300px gives 780 by 390.
        layoutParams.width = AppInitializer.screenWidth - DensityUtils.dipToPx(context, 100.0F);
        layoutParams.height = layoutParams.width / 2;
        viewPager.setLayoutParams(layoutParams);

        indicator = (RecommendLoopIndicator) findViewById(R.id.circle_indicator);
        oneImage = (ImageView) findViewById(R.id.one_image);
    }

    public void setBannerClickListener(AutoBanner.OnBannerClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 设置轮播图数据
     * 当数据量为 1个 2个 3个以上时都需要做布局调整
     */
    public <T extends BannerItem> void setData(List<T> bannerList) {
        // One item means a single full-width static image. Two items change the pager margins and
        // use a 2000 ms interval. Any other count, including zero, uses the three-item sizing with
        // the same interval.
        if (bannerList.size() == 1) {
            displayCount = 1;
            viewPager.setVisibility(GONE);
            indicator.setVisibility(GONE);
            oneImage.setVisibility(VISIBLE);

            final BannerItem item = bannerList.get(0);
            // The single image is sized to the full screen width with half that height, so a
            // 1080px screen gives 1080 by 540.
            ViewGroup.LayoutParams layoutParams = oneImage.getLayoutParams();
            layoutParams.width = AppInitializer.screenWidth;
            layoutParams.height = layoutParams.width / 2;
            oneImage.setLayoutParams(layoutParams);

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
        } else if (bannerList.size() == 2) {
            displayCount = 2;
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            // Uses the existing margin params when the pager already has them, otherwise wraps the
            // plain params. setMargins then keeps the left margin and sets top, right and bottom
            // to 0.
            ViewGroup.MarginLayoutParams marginLayoutParams;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
            }
            marginLayoutParams.setMargins(marginLayoutParams.leftMargin, 0, 0, 0);

            viewPager.setVisibility(VISIBLE);
            indicator.setVisibility(VISIBLE);
            oneImage.setVisibility(GONE);
            setupAdapter(getContext(), bannerList);
            viewPager.setInterval(2000);
            viewPager.startAutoScroll();
        } else {
            // Set before the adapter is created, so pages built for this list use the three-item
            // width.
            displayCount = 3;
            viewPager.setVisibility(VISIBLE);
            indicator.setVisibility(VISIBLE);
            oneImage.setVisibility(GONE);
            setupAdapter(getContext(), bannerList);
            viewPager.setInterval(2000);
            viewPager.startAutoScroll();
        }
    }

    /**
     * The flag means stop: true pauses auto-scroll and false restarts it. The null check lets this
     * be called safely before the pager has been found.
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

    private <T extends BannerItem> void setupAdapter(Context context, List<T> bannerList) {
        viewPager.setAdapter(new RecommendBannerAdapter<>(context, bannerList));
        indicator.setViewPager(viewPager);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Pauses the pager while pressed and resumes it on ACTION_UP or ACTION_CANCEL. During
        // moves the parent may intercept only when vertical travel exceeds horizontal, for example
        // dy 25 against dx 5.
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
     * 轮播控件适配器
     */
    private class RecommendBannerAdapter<T extends BannerItem> extends LoopPagerAdapter<T> {
        public RecommendBannerAdapter(Context context, List<T> bannerList) {
            super(context, bannerList);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Brings any pager position into 0..count-1. For example, with 5 items, position 7
            // gives 2 and position -1 gives 4.
            final int realPosition = (position % getCount() + getCount()) % getCount();
            final T item = (T) sharedDetailJson.get(realPosition);

            View view = LayoutInflater.from(context).inflate(R.layout.mkz_layout_item_recommend_banner, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Two items make each image the screen width less 50dp, and three or more make it the
            // screen width less 100dp, both at a 2:1 ratio. Any other value keeps the size from
            // the item layout.
            if (displayCount == 2) {
                layoutParams.width = AppInitializer.screenWidth - DensityUtils.dipToPx(context, 50.0F);
                layoutParams.height = layoutParams.width / 2;
                imageView.setLayoutParams(layoutParams);
            } else if (displayCount == 3) {
                layoutParams.width = AppInitializer.screenWidth - DensityUtils.dipToPx(context, 100.0F);
                layoutParams.height = layoutParams.width / 2;
                imageView.setLayoutParams(layoutParams);
            }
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

            // The page is attached to the container and returned as the key ViewPager uses when it
            // later removes that page.
            container.addView(view);
            return view;
        }
    }
}
