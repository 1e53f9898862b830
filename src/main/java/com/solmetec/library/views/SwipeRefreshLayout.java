/*
 * Custom ViewGroup with three children: the content, then a header FrameLayout and a footer
 * FrameLayout drawn over it. The header is laid out just above the top and the footer just below
 * the bottom. One signed offset moves them into view through translationY, and moves the content
 * too when targetScrollWithLayout is set. onInterceptTouchEvent takes a vertical drag only when
 * the content can scroll no further in that direction. onTouchEvent then maps finger travel to the
 * offset and reports it, and release either enters the refreshing or loading state or animates the
 * offset back to 0. While either state is on, all touches pass through to the content.
 */
package com.solmetec.library.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solmetec.library.views.pulltorefresh.LoadingLayout;

/**
 * The app's pull-down-to-refresh and push-up-to-load-more layout (not the support widget). It
 * wraps one content child: a pull down while the child is at its top reveals a header and, once
 * released past the header height, fires {@link OnPullRefreshListener#onRefresh()}; a push up
 * while the child is at its bottom reveals a footer and fires
 * {@link OnPushLoadMoreListener#onLoadMore()}. The distance and enable callbacks report the drag.
 * {@link #setRefreshing(boolean)} and {@link #setLoadMore(boolean)} with false end the states.
 */
public class SwipeRefreshLayout extends ViewGroup {

    public interface OnPullRefreshListener {
        void onRefresh();

        /** Current pull distance in pixels. */
        void onPullDistance(int distance);

        /** Whether releasing now would refresh. */
        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        /** Current push distance in pixels. */
        void onPushDistance(int distance);

        /** Whether releasing now would load more. */
        void onPushEnable(boolean enable);
    }

    private static final String PULL_LABEL = "下拉刷新";
    private static final String PULL_RELEASE_LABEL = "松开刷新";
    private static final String PUSH_LABEL = "上拉加载更多";
    private static final String PUSH_RELEASE_LABEL = "松开加载更多";
    private static final String LOADING_LABEL = "加载中\u2026";
    /** The header and footer move half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 200;
    private static final int NONE = 0;
    private static final int PULL = 1;
    private static final int PUSH = 2;

    /**
     * Measured at their natural height, which also sets the trigger distance.
     */
    private final FrameLayout headerContainer;
    private final FrameLayout footerContainer;
    /**
     * Built-in spinner-and-label views whose labels follow the drag and the state even after
     * setDefaultView(false) has taken them out.
     */
    private final LoadingLayout defaultHeader;
    private final LoadingLayout defaultFooter;
    /**
     * Minimum finger travel, in pixels, before a move can start a drag.
     */
    private final int touchSlop;
    /** Trigger distance while the header or footer has no height. */
    private final int defaultTriggerDistance;
    /**
     * Cached content child; getTarget rescans when it is null or no longer a child of this layout.
     */
    private View target;
    private OnPullRefreshListener pullRefreshListener;
    private OnPushLoadMoreListener pushLoadMoreListener;
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private boolean targetScrollWithLayout = true;
    private boolean refreshing;
    private boolean loadingMore;
    /** Positive: header shown by that many pixels; negative: footer shown. */
    private int offset;
    private int dragMode = NONE;
    /**
     * Whether the last drag frame was at or past the trigger; release uses it, and drag compares
     * against it so that only changes are reported.
     */
    private boolean triggerReached;
    private float initialX;
    /**
     * Shifted when a drag starts, so that finger travel measured from it maps to the current
     * offset.
     */
    private float initialY;
    private ValueAnimator animator;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels; at density 3 that is 192 px.
        defaultTriggerDistance = Math.round(64 * getResources().getDisplayMetrics().density);
        defaultHeader = new LoadingLayout(context);
        defaultHeader.show(PULL_LABEL, false);
        defaultFooter = new LoadingLayout(context);
        defaultFooter.show(PUSH_LABEL, false);
        headerContainer = new FrameLayout(context);
        footerContainer = new FrameLayout(context);
        addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setDefaultView(true);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        pullRefreshListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        pushLoadMoreListener = listener;
    }

    /**
     * True puts the built-in header and footer (spinner and text) in place, false leaves both
     * empty.
     */
    public void setDefaultView(boolean useDefault) {
        // Each default view is moved out of any earlier parent first, so calling this again does
        // not fail.
        replaceContent(headerContainer, useDefault ? defaultHeader : null);
        replaceContent(footerContainer, useDefault ? defaultFooter : null);
    }

    /**
     * Whether the content moves along with the header and footer; otherwise they cover it.
     */
    public void setTargetScrollWithLayout(boolean scrollWithLayout) {
        targetScrollWithLayout = scrollWithLayout;
        // Reapplies the current offset so the content jumps to it, or back to 0, at once.
        setOffset(offset);
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadMore() {
        return loadingMore;
    }

    /**
     * True shows the header as refreshing (without calling the listener); false ends a refresh
     * and hides the header.
     */
    public void setRefreshing(boolean refreshing) {
        // Repeating the current state does nothing, so a second call does not restart the
        // animation.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            defaultHeader.show(LOADING_LABEL, true);
            // Settles the header at its trigger height (64 dp if the header is empty) so it stays
            // in view.
            animateOffsetTo(triggerDistance(headerContainer));
        } else {
            defaultHeader.show(PULL_LABEL, false);
            // Only a header that is showing gets hidden, so ending a refresh leaves a visible
            // footer in place.
            if (offset > 0) {
                animateOffsetTo(0);
            }
        }
    }

    /**
     * True shows the footer as loading (without calling the listener); false ends a load and
     * hides the footer.
     */
    public void setLoadMore(boolean loadMore) {
        if (loadingMore == loadMore) {
            return;
        }
        loadingMore = loadMore;
        if (loadMore) {
            defaultFooter.show(LOADING_LABEL, true);
            animateOffsetTo(-triggerDistance(footerContainer));
        } else {
            defaultFooter.show(PUSH_LABEL, false);
            if (offset < 0) {
                animateOffsetTo(0);
            }
        }
    }

    protected final ViewGroup getHeaderContainer() {
        return headerContainer;
    }

    protected final ViewGroup getFooterContainer() {
        return footerContainer;
    }

    /**
     * Makes content the only child of container, or empties it when content is null.
     */
    protected static void replaceContent(ViewGroup container, View content) {
        container.removeAllViews();
        if (content != null) {
            // A View can have only one parent, and addView throws if it still has one, so the view
            // is detached first.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            container.addView(content);
        }
    }

    /**
     * The content goes below the header and footer, so they are drawn over it.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // headerContainer is null only before the constructor assigns it, and nothing is reordered
        // then; the containers themselves are never moved.
        if (headerContainer != null && child != headerContainer && child != footerContainer) {
            int firstContainer = Math.min(indexOfChild(headerContainer), indexOfChild(footerContainer));
            // Example: with the header at index 0 and the footer at 1, adding content with index
            // -1 gives index 0. The order becomes content, header, footer, and later children draw
            // on top.
            if (firstContainer >= 0 && (index < 0 || index > firstContainer)) {
                index = firstContainer;
            }
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout's own size is the spec size for AT_MOST and EXACTLY, so wrap_content still
        // fills the parent; only UNSPECIFIED uses the suggested minimum.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        View content = getTarget();
        if (content != null) {
            // The content gets exactly the inner size, less padding, clamped at 0.
            content.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        int containerWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Each container gets the full width (padding ignored) and an unspecified height, so its
        // measured height is its natural height.
        headerContainer.measure(containerWidth, unspecified);
        footerContainer.measure(containerWidth, unspecified);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Header just above the top, footer just below the bottom; the offset moves them in.
        int width = r - l;
        int height = b - t;
        View content = getTarget();
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        }
        int headerHeight = headerContainer.getMeasuredHeight();
        // Example: a 150 px header spans -150 to 0, out of view until the offset is positive.
        headerContainer.layout(0, -headerHeight, width, 0);
        footerContainer.layout(0, height, width, height + footerContainer.getMeasuredHeight());
        // Reapplies the translation, including to a content child found here for the first time.
        setOffset(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing || loadingMore || getTarget() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                dragMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == NONE) {
                    checkDragStart(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                break;
            default:
                break;
        }
        // Returning true once a mode is chosen takes the gesture from the content; the moves that
        // follow go to onTouchEvent.
        return dragMode != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing || loadingMore || getTarget() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the content did not take the touch; keep the gesture.
                initialX = event.getX();
                initialY = event.getY();
                dragMode = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == NONE) {
                    checkDragStart(event);
                }
                if (dragMode != NONE) {
                    // Finger travel since initialY, which checkDragStart shifted so the offset
                    // continues without a jump.
                    drag(event.getY() - initialY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode != NONE) {
                    release();
                }
                dragMode = NONE;
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private View getTarget() {
        // Falls back to a scan when the cached child was removed or replaced; returns null when
        // only the containers remain.
        if (target == null || target.getParent() != this) {
            target = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerContainer && child != footerContainer) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    private void checkDragStart(MotionEvent event) {
        float dy = event.getY() - initialY;
        float dx = event.getX() - initialX;
        // A drag needs more than touchSlop of vertical travel, and more vertical than horizontal
        // travel. For example, with a slop of 24, dy 30 and dx 10 start a drag, but dy 30 and dx
        // 40 do not.
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        View content = getTarget();
        // canScrollVertically(-1) being false means the content is at its top, so a downward pull
        // reveals the header. getTarget is non-null here because both callers checked it.
        if (dy > 0 && canRefresh && !content.canScrollVertically(-1)) {
            dragMode = PULL;
        } else if (dy < 0 && canLoadMore && !content.canScrollVertically(1)) {
            dragMode = PUSH;
        }
        if (dragMode != NONE) {
            // The drag continues from wherever a running bounce-back left the offset.
            if (animator != null) {
                animator.cancel();
            }
            // Example: a bounce-back left the offset at 40 and the finger is at 500, so initialY
            // becomes 420; a dy of 80 then gives 80 * 0.5 = 40, with no jump.
            initialY = event.getY() - offset / DRAG_RATE;
            // Reset so that the first frame past the trigger reports onPullEnable(true) or
            // onPushEnable(true).
            triggerReached = false;
        }
    }

    private void drag(float dy) {
        if (dragMode == PULL) {
            int trigger = triggerDistance(headerContainer);
            // Example with a trigger of 192: dy 300 gives 150, below the trigger; dy 500 gives
            // 250, enabled; dy 1000 gives 500, capped at 384. A negative dy gives 0.
            int distance = Math.min(Math.max(0, Math.round(dy * DRAG_RATE)), trigger * 2);
            setOffset(distance);
            boolean enable = distance >= trigger;
            defaultHeader.setLabel(enable ? PULL_RELEASE_LABEL : PULL_LABEL);
            if (pullRefreshListener != null) {
                pullRefreshListener.onPullDistance(distance);
                // Reported only when the state flips, since triggerReached still holds the
                // previous frame's value.
                if (enable != triggerReached) {
                    pullRefreshListener.onPullEnable(enable);
                }
            }
            triggerReached = enable;
        } else {
            int trigger = triggerDistance(footerContainer);
            // A push has a negative dy, so it is negated here; the offset is then set negative to
            // raise the footer.
            int distance = Math.min(Math.max(0, Math.round(-dy * DRAG_RATE)), trigger * 2);
            setOffset(-distance);
            boolean enable = distance >= trigger;
            defaultFooter.setLabel(enable ? PUSH_RELEASE_LABEL : PUSH_LABEL);
            if (pushLoadMoreListener != null) {
                pushLoadMoreListener.onPushDistance(distance);
                if (enable != triggerReached) {
                    pushLoadMoreListener.onPushEnable(enable);
                }
            }
            triggerReached = enable;
        }
    }

    private void release() {
        // Without a listener, a drag past the trigger just springs back. The state is set before
        // the callback, so the listener can end it right away with setRefreshing(false).
        if (dragMode == PULL && triggerReached && pullRefreshListener != null) {
            setRefreshing(true);
            pullRefreshListener.onRefresh();
        } else if (dragMode == PUSH && triggerReached && pushLoadMoreListener != null) {
            setLoadMore(true);
            pushLoadMoreListener.onLoadMore();
        } else {
            defaultHeader.setLabel(PULL_LABEL);
            defaultFooter.setLabel(PUSH_LABEL);
            animateOffsetTo(0);
        }
    }

    private int triggerDistance(View container) {
        int height = container.getMeasuredHeight();
        // An empty container measures 0, so the 64 dp default applies.
        return height > 0 ? height : defaultTriggerDistance;
    }

    private void setOffset(int value) {
        offset = value;
        // The header takes only positive values and the footer only negative ones: with an offset
        // of 100 the header moves down 100 while the footer stays put.
        headerContainer.setTranslationY(Math.max(value, 0));
        footerContainer.setTranslationY(Math.min(value, 0));
        View content = getTarget();
        if (content != null) {
            content.setTranslationY(targetScrollWithLayout ? value : 0);
        }
    }

    private void animateOffsetTo(int value) {
        if (animator != null) {
            // Stopping any running animation first keeps two animations from fighting over the
            // offset.
            animator.cancel();
        }
        if (offset == value) {
            return;
        }
        // Runs from the current offset, so an interrupted animation carries on without a jump.
        animator = ValueAnimator.ofInt(offset, value);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
