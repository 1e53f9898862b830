/*
 * Extends LoopViewPager with a timer that advances one page at a time. startAutoScroll marks the
 * pager active and posts message 0 to a ScrollHandler. The handler scrolls using the auto-scroll
 * duration factor, switches the scroller back to the swipe factor and posts the next message, so
 * the loop runs until stopAutoScroll removes the pending message. dispatchTouchEvent pauses the
 * loop while a finger is down and, depending on slideBorderMode, lets or stops the parent
 * intercepting at the first or last page. The scroller made at construction is also stored in the
 * inherited pagerScroller so page moves use its duration.
 */
package com.solmetec.mkzhd.common.views.autopager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class AutoScrollViewPager extends LoopViewPager {

    /**
     * Pause between automatic moves, in milliseconds; the next delay adds the scroller duration to
     * it.
     */
    private long interval = 1500;
    /**
     * 滚动方向：0 表示滚动到上一页，其他值表示滚动到下一页
     */
    private int direction = 1;
    private boolean stopOnTouch = true;
    /**
     * 边界滑动模式：0 表示禁用；1 表示滑动至边界时仍不允许上级拦截；2 表示滑动至边界时交由上级滑动区域处理
     */
    private int slideBorderMode = 0;
    private boolean borderAnimation = true;
    /**
     * 自动滚动时使用的滚动动画时间因子
     */
    private double autoScrollDurationFactor = 1.0;
    /**
     * 手动滑动时使用的滚动动画时间因子
     */
    private double swipeScrollDurationFactor = 1.0;

    private Handler scrollHandler;
    /**
     * autoScrollActive is true between startAutoScroll and stopAutoScroll. touchPaused records
     * that the current pause came from a press.
     */
    private boolean autoScrollActive = false, touchPaused = false;
    /**
     * downX is the x position at the last press and lastX the x position of the latest event;
     * slideBorderMode compares them to find the drag direction.
     */
    private float lastX = 0, downX = 0;

    private DurationScroller scroller = null;

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context,
                               AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scrollHandler = new ScrollHandler(this);
        initScroller();
    }

    /**
     * start auto scroll, first scroll delay time is the interval plus the scroll duration
     */
    public void startAutoScroll() {
        autoScrollActive = true;
        // With both factors at 1.0 the first delay is the interval plus one scroller duration.
        // Changing the swipe or auto factor scales only the duration part.
        scheduleNext((long) (interval + (scroller.getDuration()
                / autoScrollDurationFactor * swipeScrollDurationFactor)));
    }

    /**
     * stop auto scroll
     */
    public void stopAutoScroll() {
        autoScrollActive = false;
        // Removing message 0 cancels the pending tick, so no further page moves are scheduled
        // until startAutoScroll runs again.
        scrollHandler.removeMessages(0);
    }

    public void setSwipeScrollDurationFactor(double scrollFactor) {
        swipeScrollDurationFactor = scrollFactor;
    }

    public void setAutoScrollDurationFactor(double scrollFactor) {
        autoScrollDurationFactor = scrollFactor;
    }

    private void scheduleNext(long delayTimeInMills) {
        // Any pending tick is removed first, so repeated start calls leave exactly one tick queued
        // instead of stacking moves.
        scrollHandler.removeMessages(0);
        scrollHandler.sendEmptyMessageDelayed(0, delayTimeInMills);
    }

    private void initScroller() {
        scroller = new DurationScroller(getContext(), INTERPOLATOR);
        pagerScroller = scroller;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When a banner stops auto-scroll on ACTION_DOWN before passing the event down,
        // autoScrollActive is already false here, so touchPaused stays false and the restart comes
        // from the banner's ACTION_UP branch.
        int action = MotionEventCompat.getActionMasked(ev);
        if (stopOnTouch) {
            // Only a pause caused by touch sets touchPaused, so lifting the finger resumes only
            // what the touch stopped; touchPaused is cleared when the lift resumes it.
            if (action == MotionEvent.ACTION_DOWN && autoScrollActive) {
                touchPaused = true;// 在手指按下时，如果已经开始了自动播放，则停止自动播放
                stopAutoScroll();
            } else if (ev.getAction() == MotionEvent.ACTION_UP && touchPaused) {
                touchPaused = false;
                startAutoScroll();
            }
        }
        if (slideBorderMode == 2 || slideBorderMode == 1) {
            lastX = ev.getX();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = lastX;
            }
            int currentItem = this.getCurrentItem();
            PagerAdapter adapter = this.getAdapter();
            int pageCount = adapter == null ? 0 : adapter.getCount();
            // 如果达到了边界
            if ((currentItem == 0 && downX <= lastX)
                    || (currentItem == pageCount - 1 && downX >= lastX)) {
                if (slideBorderMode == 2) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);

                }
                return super.dispatchTouchEvent(ev);
            }
        }
        // Away from a border, or in mode 0, the parent is always told not to intercept while this
        // pager handles the touch.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public long getInterval() {
        return interval;
    }

    /**
     * set auto scroll time in milliseconds, default is 1500
     *
     * @param interval the interval
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getDirection() {
        // Collapses any stored value to 0 or 1, matching how scrollToNext treats it.
        return direction == 0 ? 0 : 1;
    }

    /**
     * set auto scroll direction
     *
     * @param direction 0 scrolls to the previous page, any other value to the next page, default is 1
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * set whether stop auto scroll when touched, default is true
     *
     * @param stop whether to stop
     */
    public void setStopScrollWhenTouch(boolean stop) {
        stopOnTouch = stop;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    /**
     * set how to process when sliding at the last or first item
     *
     * @param slideBorderMode 0, 1 or 2, default is 0
     */
    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setBorderAnimation(boolean animation) {
        this.borderAnimation = animation;
    }

    private static class ScrollHandler extends Handler {

        /**
         * Held weakly so a queued message does not keep a detached pager alive; once it is
         * collected, the tick does nothing and the loop ends.
         */
        private final WeakReference<AutoScrollViewPager> owner;

        public ScrollHandler(AutoScrollViewPager pager) {
            owner = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    AutoScrollViewPager autoPager = owner.get();
                    if (autoPager != null) {
                        // The auto factor applies only to this programmatic move. The swipe factor
                        // is restored before the next delay is computed, so finger flings in
                        // between use it.
                        autoPager.scroller.setScrollDurationFactor(autoPager.autoScrollDurationFactor);
                        autoPager.scrollToNext();
                        autoPager.scroller.setScrollDurationFactor(autoPager.swipeScrollDurationFactor);
                        autoPager.scheduleNext(autoPager.interval
                                + autoPager.scroller.getDuration());
                    }
                    break;
                default:
                    break;
            }

        }
    }

    public void scrollToNext() {
        PagerAdapter adapter = getAdapter();
        int currentItem = getCurrentItem();
        // With no adapter, or one page or fewer, there is nowhere to move, so the tick only
        // reschedules.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        // Direction 0 steps back one page and any other value steps forward one, with animation.
        int nextItem = (direction == 0) ? currentItem - 1 : currentItem + 1;
        setCurrentItem(nextItem, true);
    }
}
