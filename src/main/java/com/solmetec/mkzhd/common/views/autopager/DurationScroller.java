/*
 * Scales the duration of every timed scroll by a stored factor, applied in startScroll when the
 * scroll begins, so a change of factor affects only later scrolls.
 */
package com.solmetec.mkzhd.common.views.autopager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** Pager scroller whose animation length is scaled by a settable factor; getDuration() reports the scaled length. */
public class DurationScroller extends Scroller {

    private double scrollFactor = 1.0;

    public DurationScroller(Context context) {
        super(context);
    }

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /** Multiplies every following scroll's duration, e.g. 2.0 makes page changes twice as slow. */
    public void setScrollDurationFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The cast truncates: 250 ms with factor 1.5 gives 375, and with 0.333 gives 83.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
