/*
 * Draws one marker per real page of a ViewPager and highlights the current one. setViewPager moves
 * the page-change listener to the new pager, and each page selection triggers a redraw.
 * getPageCount unwraps LoopViewPager so the repeated virtual pages add no dots, and onDraw folds
 * the current virtual index back with modulo. itemWidth and drawItem are the hooks a subclass
 * overrides for other marker shapes, and both measuring and drawing go through contentWidth so the
 * two agree.
 */
package com.solmetec.mkzhd.common.views.autopager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** Row of dots for a looping banner, one per real page: the current page filled white, the others translucent white. */
public class LoopCircleIndicator extends View {

    protected final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float radius;
    protected float gap;
    private ViewPager viewPager;
    /**
     * Only a selection causes a redraw, so the dots change when a page is selected, not while the
     * user drags between pages.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public LoopCircleIndicator(Context context) {
        this(context, null);
    }

    public LoopCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
        selectedPaint.setColor(0xFFFFFFFF);
        normalPaint.setColor(0x80FFFFFF);
    }

    /** Follows the pager's page changes; call again after the pager gets a new adapter. */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detaching from the old pager first stops its page changes from redrawing this view.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        // The dot count may differ with the new pager, so the width is measured again.
        requestLayout();
        invalidate();
    }

    /** Real page count: LoopViewPager's unrepeated count, else the adapter's count. */
    protected int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        if (viewPager instanceof LoopViewPager) {
            return ((LoopViewPager) viewPager).getRealCount();
        }
        return viewPager.getAdapter().getCount();
    }

    /** Width of one item; the default is a dot. */
    protected float itemWidth(boolean selected) {
        return radius * 2;
    }

    /** Draws one item whose box starts at left and is vertically centred on cy. */
    protected void drawItem(Canvas canvas, float left, float cy, boolean selected) {
        canvas.drawCircle(left + radius, cy, radius, selected ? selectedPaint : normalPaint);
    }

    private float contentWidth(int count) {
        // The selected item is counted once and the rest as unselected, so a wider selected item
        // still fits; e.g. 4 dots with a 3 px radius and a 6 px gap give 6 + 3*6 + 3*6 = 42 px.
        return count <= 0 ? 0 : itemWidth(true) + (count - 1) * itemWidth(false) + (count - 1) * gap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(contentWidth(getPageCount())) + getPaddingLeft() + getPaddingRight();
        // The height is always one dot diameter plus padding.
        int height = (int) Math.ceil(radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count <= 0) {
            return;
        }
        // LoopViewPager's current item is a virtual index; e.g. with 3 real pages, virtual item
        // 301 is dot 1.
        int current = viewPager.getCurrentItem() % count;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the row in the padded width; when the view is too narrow the offset goes
        // negative and the row overflows on both sides.
        float x = getPaddingLeft() + (innerWidth - contentWidth(count)) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            drawItem(canvas, x, cy, i == current);
            // Advancing by the width of the item just drawn means a selected item of another width
            // shifts the items after it.
            x += itemWidth(i == current) + gap;
        }
    }
}
