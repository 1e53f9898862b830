/*
 * Makes a ViewPager appear endless. setAdapter wraps the given adapter in LoopAdapter, which
 * reports the real pages repeated 200 times and maps each virtual position back with modulo, then
 * jumps to the first real page in the middle of the run. Whenever scrolling goes idle or the data
 * changes, recenter is posted; if the pager has moved into the outer quarters, it jumps without
 * animation to the same real page in the middle. DurationScroller is put in place of ViewPager's
 * scroller by reflection, retried before each page change so that a replaced pagerScroller takes
 * effect.
 */
package com.solmetec.mkzhd.common.views.autopager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/** ViewPager that loops its adapter: it shows a long run of repeated pages and re-centres on the same real page when idle. */
public class LoopViewPager extends ViewPager {

    /** Quintic ease-out, the curve ViewPager uses for its own page changes. */
    protected static final Interpolator INTERPOLATOR = t -> {
        // t runs from 0 to 1; the shift gives (t-1)^5 + 1, which starts fast and eases into 1,
        // e.g. t = 0.5 gives 0.96875.
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    };

    /** Copies of the real pages on each side of the start page; the virtual count is twice this times the real count. */
    private static final int LOOP_HALF = 100;

    /** Scroller used for page animations; a subclass may replace it, it is installed into ViewPager before the next scroll. */
    protected DurationScroller pagerScroller;
    /**
     * The scroller last put into ViewPager, which lets installScroller skip the reflection while
     * pagerScroller is unchanged.
     */
    private Scroller installedScroller;
    private LoopAdapter loopAdapter;
    /**
     * Mirrors the pager's scroll state so that a posted recenter does not jump during a drag or
     * settle.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * A single Runnable instance, so removeCallbacks in onDetachedFromWindow cancels every posted
     * recenter.
     */
    private final Runnable recenterTask = this::recenter;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pagerScroller = new DurationScroller(getContext(), INTERPOLATOR);
        installScroller();
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) {
                    // Posted so the jump runs after this callback returns, not in the middle of
                    // ViewPager's state change.
                    post(recenterTask);
                }
            }
        });
    }

    /** Wraps the adapter so it repeats, and starts on the first real page in the middle of the run. */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Retried here in case a subclass replaced pagerScroller after construction.
        installScroller();
        if (loopAdapter != null) {
            // Unregisters from the previous real adapter so its data changes no longer reach this
            // pager.
            loopAdapter.release();
        }
        loopAdapter = adapter != null ? new LoopAdapter(adapter) : null;
        super.setAdapter(loopAdapter);
        int real = getRealCount();
        if (real > 1) {
            // Calls super, which skips installScroller; e.g. 5 real pages start at virtual item
            // 500, which is real page 0. With one page there is no looping and the pager stays at
            // 0.
            super.setCurrentItem(real * LOOP_HALF, false);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        installScroller();
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        installScroller();
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        installScroller();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending recenter so it does not run against a detached pager.
        removeCallbacks(recenterTask);
        super.onDetachedFromWindow();
    }

    /** Number of real pages, i.e. the wrapped adapter's count. */
    int getRealCount() {
        // Package-private; LoopCircleIndicator reads it to size its row of dots.
        return loopAdapter == null ? 0 : loopAdapter.real.getCount();
    }

    /** Jumps back to the same real page in the middle of the run once the pager drifts towards either end. */
    private void recenter() {
        int real = getRealCount();
        if (real <= 1 || scrollState != SCROLL_STATE_IDLE) {
            return;
        }
        int current = getCurrentItem();
        // The thresholds are a quarter and three quarters of the run; e.g. with 5 real pages (1000
        // virtual), item 742 stays, while 763 jumps to 500 + 3 = 503.
        if (current < real * LOOP_HALF / 2 || current >= real * LOOP_HALF * 3 / 2) {
            // The jump is not animated, and the new index shows the same real page, so nothing
            // visible changes.
            super.setCurrentItem(real * LOOP_HALF + current % real, false);
        }
    }

    /** Puts pagerScroller into ViewPager's private mScroller field when it changed. */
    private void installScroller() {
        // Nothing to do when no scroller exists or the same one is already installed.
        if (pagerScroller == null || pagerScroller == installedScroller) {
            return;
        }
        try {
            // The field is looked up on ViewPager itself, not getClass(), because that is the
            // class that declares it.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, pagerScroller);
            // Recorded only after a successful set, so a failure is tried again on the next call.
            installedScroller = pagerScroller;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // ViewPager keeps its own scroller; only the duration factors are lost.
        }
    }

    /** Reports the real pages repeated 2 * LOOP_HALF times and hands the real adapter positions modulo its count. */
    private final class LoopAdapter extends PagerAdapter {

        final PagerAdapter real;
        /**
         * Passes the real adapter's changes on to the pager, then posts a recenter, because the
         * count, and with it the middle of the run, may have changed.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
                post(recenterTask);
            }

            @Override
            public void onInvalidated() {
                // An invalidation is handled the same way as a change.
                onChanged();
            }
        };

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            real.registerDataSetObserver(observer);
        }

        void release() {
            real.unregisterDataSetObserver(observer);
        }

        private int toReal(int position) {
            int count = real.getCount();
            // With count 0 the position is returned unchanged, which avoids a modulo by zero;
            // otherwise e.g. position 503 with 5 pages maps to real page 3.
            return count == 0 ? position : position % count;
        }

        @Override
        public int getCount() {
            int count = real.getCount();
            // One page or none is reported as is, with no looping, so a single page cannot be
            // swiped round.
            return count > 1 ? count * LOOP_HALF * 2 : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return real.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            real.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }

        /** Pages are rebuilt on every data change, since one real item backs many virtual positions. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return real.getPageTitle(toReal(position));
        }

        @Override
        public float getPageWidth(int position) {
            return real.getPageWidth(toReal(position));
        }

        @Override
        public Parcelable saveState() {
            // Delegated whole, so the saved state is the real adapter's own.
            return real.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            real.restoreState(state, loader);
        }
    }
}
