/*
 * Shrinks the parent loop indicator's dots and draws the current page as a wide rounded pill
 * instead of a dot, by overriding the parent's width hook (itemWidth) and drawing hook (drawItem)
 * and by resetting the inherited radius and gap.
 */
package com.solmetec.mkzhd.common.views.autopager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

/** Indicator of the recommend banner: smaller translucent dots, the current page drawn as a white pill. */
public class RecommendLoopIndicator extends LoopCircleIndicator {

    /**
     * Reused on every draw, so drawing the pill allocates no new RectF.
     */
    private final RectF pill = new RectF();

    public RecommendLoopIndicator(Context context) {
        this(context, null);
    }

    public RecommendLoopIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendLoopIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Set after super() so these values replace the parent's; at density 3 the radius is 7.5
        // px and the gap 15 px.
        radius = 2.5f * density;
        gap = 5 * density;
    }

    @Override
    protected float itemWidth(boolean selected) {
        // A selected item is 2.5 dots wide: at radius 7.5 px that is 37.5 px, against 15 px for an
        // unselected dot.
        return selected ? radius * 5 : radius * 2;
    }

    @Override
    protected void drawItem(Canvas canvas, float left, float cy, boolean selected) {
        if (selected) {
            pill.set(left, cy - radius, left + itemWidth(true), cy + radius);
            canvas.drawRoundRect(pill, radius, radius, selectedPaint);
        } else {
            super.drawItem(canvas, left, cy, false);
        }
    }
}
