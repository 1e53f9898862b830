/*
 * Adds a pull gesture on top of any scrollable child. The constructor stacks the header, a wrapper
 * holding the subclass's view, and the footer, and onMeasure pushes header and footer outside the
 * visible area with negative padding. On touch, checkDragStart decides whether a drag is a pull,
 * pullTo scrolls this whole layout by half the finger distance, and release either starts a
 * refresh or animates back. While a refresh runs, touches are left to the child and the layout
 * stays scrolled to show the header or footer until onRefreshComplete. createRefreshableView runs
 * inside the base constructor, before a subclass's own fields are set, so it must not rely on
 * them.
 */
package com.solmetec.library.views.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Vertical layout holding a refreshable view between a header and a {@link LoadingFooter}, both
 * hidden by negative padding. Pulling down while the view is at its start reveals the header,
 * pulling up while it is at its end reveals the footer; a pull released past the header or footer
 * height starts a refresh and calls the listener, and {@link #onRefreshComplete()} ends it.
 * Subclasses create the refreshable view and tell whether it is at its start or end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pulls are allowed.
     */
    public enum Mode {
        /**
         * DISABLED turns off all pull handling, and setMode stores null as DISABLED.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        public boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Called when a pull from the start, or {@link #setRefreshing()}, starts a refresh, and when
     * a pull from the end starts a load.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);

        default void onLoadMore(PullToRefreshBase<V> refreshView) {
        }
    }

    /**
     * Listener with one callback for each pull direction.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * PULL_LABEL shows until a pull passes the header height, RELEASE_LABEL after that, and
     * REFRESHING_LABEL while refreshing.
     */
    private static final String PULL_LABEL = "下拉刷新";
    private static final String RELEASE_LABEL = "松开刷新";
    private static final String REFRESHING_LABEL = "加载中\u2026";
    /** The content moves half as far as the finger. */
    private static final float FRICTION = 2f;
    /**
     * Length in milliseconds of every bounce-back and of the scroll to the refreshing position.
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * These values are shared by dragDirection and refreshingDirection. NONE in
     * refreshingDirection is exactly what isRefreshing tests.
     */
    private static final int NONE = 0;
    private static final int FROM_START = 1;
    private static final int FROM_END = 2;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingLayout headerLayout;
    private final LoadingFooter footerLayout;
    /**
     * Minimum finger travel in pixels, scaled for the screen, before a move may count as a pull.
     */
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    /**
     * Direction of the pull in the current gesture. checkDragStart sets it at most once per
     * gesture, and down, up and cancel clear it.
     */
    private int dragDirection = NONE;
    /**
     * Direction of the running refresh. It lasts from startRefreshing until onRefreshComplete and
     * decides where refreshingScrollY points.
     */
    private int refreshingDirection = NONE;
    /**
     * Start point of the gesture. checkDragStart later shifts initialY so the pull distance counts
     * from the current scroll position.
     */
    private float initialX;
    private float initialY;
    /**
     * The single scroll animation. Each new animation and each new pull cancels it first, so two
     * never fight over the scroll position.
     */
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new LoadingLayout(context);
        // The header starts idle, showing the pull label with the spinner hidden.
        headerLayout.show(PULL_LABEL, false);
        footerLayout = new LoadingFooter(context);
        // The layout attributes (padding, divider, scroll bars...) are meant for the refreshable
        // view; the id stays on this layout only.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(NO_ID);
        // Padding from the attributes is dropped, because onMeasure replaces the top and bottom
        // padding with the negative header and footer heights.
        setPadding(0, 0, 0, 0);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // super.addView bypasses this class's override, which would otherwise put these children
        // into the refreshable view. Index -1 appends, giving header, content and footer from top
        // to bottom.
        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 makes the content exactly as tall as this layout. For example,
        // height 1000 with padding -168 and -150 leaves 1318, and minus header 168 and footer 150
        // gives 1000.
        super.addView(refreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates the view that scrolls and gets refreshed.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view is scrolled to its start, so a pull down may begin.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the refreshable view is scrolled to its end, so a pull up may begin.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    protected final FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public final LoadingFooter getFooterLayout() {
        return footerLayout;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        // Null becomes DISABLED, so mode is never null in the touch code.
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        // The two listener kinds exclude each other: setting one clears the other, so
        // startRefreshing calls at most one.
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return refreshingDirection != NONE;
    }

    /**
     * Shows the header as refreshing and calls the start listener.
     */
    public final void setRefreshing() {
        // Does nothing while a refresh runs, so the listener is not called twice.
        if (!isRefreshing()) {
            startRefreshing(FROM_START);
        }
    }

    /**
     * Ends a refresh or load, hiding the header and footer again.
     */
    public final void onRefreshComplete() {
        // With no refresh running the call has no effect, so repeated calls change nothing.
        if (!isRefreshing()) {
            return;
        }
        // Cleared before the scroll back, so touches are handled again at once. A pending post
        // from scrollToRefreshingPosition then sees the refresh has ended and does not scroll.
        refreshingDirection = NONE;
        headerLayout.show(PULL_LABEL, false);
        footerLayout.reset();
        smoothScrollTo(0);
    }

    /**
     * Children declared inside this layout in XML go into the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // When the refreshable view is a ViewGroup such as a ScrollView, XML children land inside
        // it. Otherwise they become extra children of this layout.
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The header and footer sit just outside the visible area, hidden by negative padding.
        int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        // Header and footer are measured before super.onMeasure, because their heights set the
        // padding that super.onMeasure then uses.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // UNSPECIFIED height lets header and footer take their natural heights.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerLayout.measure(childWidthSpec, unspecified);
        footerLayout.measure(childWidthSpec, unspecified);
        // A GONE footer gets no negative bottom padding, so the content reaches the bottom edge.
        int footerHeight = footerLayout.getVisibility() == GONE ? 0 : footerLayout.getMeasuredHeight();
        // Example: a 168 px header and a visible 150 px footer give top padding -168 and bottom
        // padding -150. Then scrollY 0 shows only the content, -168 the whole header, and 150 the
        // whole footer.
        setPadding(getPaddingLeft(), -headerLayout.getMeasuredHeight(), getPaddingRight(), -footerHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled or refreshing nothing is intercepted, so the child keeps every touch.
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            // DOWN is never intercepted, so the child gets the gesture first; only the start point
            // is recorded.
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                dragDirection = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a pull is recognised, returning true takes the rest of the gesture from the
                // child, and later events arrive at onTouchEvent.
                if (dragDirection == NONE) {
                    checkDragStart(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragDirection = NONE;
                break;
            default:
                break;
        }
        return dragDirection != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; keep the gesture to allow a pull.
                initialX = event.getX();
                initialY = event.getY();
                dragDirection = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == NONE) {
                    // Recognition is repeated here because, when no child took DOWN, moves come
                    // straight to this method without going through interception.
                    checkDragStart(event);
                }
                if (dragDirection != NONE) {
                    // Passes the raw finger distance from the adjusted initialY; pullTo halves and
                    // clamps it.
                    pullTo(event.getY() - initialY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that never became a pull ends without any scroll change.
                if (dragDirection != NONE) {
                    release();
                }
                dragDirection = NONE;
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running animation so it does not keep scrolling a view that is no longer
        // attached.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void checkDragStart(MotionEvent event) {
        float dy = event.getY() - initialY;
        float dx = event.getX() - initialX;
        // A move counts only when it is past the touch slop and more vertical than horizontal. For
        // example, dy 20 with dx 30 is left to the child, as is any dy within the slop.
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        // Down moves can start only a pull from the start, and up moves only a pull from the end,
        // which also needs a visible footer. Both need the subclass to report the view at that
        // edge. If none matches, dragDirection stays NONE and the next move is tested again.
        if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
            dragDirection = FROM_START;
        } else if (dy < 0 && mode.permitsPullFromEnd() && footerLayout.getVisibility() == VISIBLE
                && isReadyForPullEnd()) {
            dragDirection = FROM_END;
        }
        if (dragDirection != NONE) {
            // The pull continues from wherever a running bounce-back left the content.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            // Shifts the start so the pull continues from the current scroll. With scrollY -40
            // left by a bounce-back and the finger at 500, initialY becomes 420, so dy is 80 and
            // pullTo keeps scrollY at -40.
            initialY = event.getY() + getScrollY() * FRICTION;
        }
    }

    private void pullTo(float dy) {
        // Caps the pull at half this layout's height and at least 1 px; for example, a height of
        // 1000 allows 500.
        int maxDistance = Math.max(getHeight() / 2, 1);
        if (dragDirection == FROM_START) {
            // Finger travel is halved and clamped to the range 0 to maxDistance: 300 px down gives
            // 150. Moving back above the start gives 0, never a scroll the other way.
            int distance = Math.min(Math.max(0, Math.round(dy / FRICTION)), maxDistance);
            scrollTo(0, -distance);
            // The label flips to the release text once the header is fully shown, the same
            // threshold release uses.
            headerLayout.setLabel(distance >= headerLayout.getHeight() ? RELEASE_LABEL : PULL_LABEL);
        } else {
            int distance = Math.min(Math.max(0, Math.round(-dy / FRICTION)), maxDistance);
            scrollTo(0, distance);
            // onPull is told whether the pull has passed the footer height.
            footerLayout.onPull(distance >= footerLayout.getHeight());
        }
    }

    private void release() {
        int distance = Math.abs(getScrollY());
        // Without any listener no refresh starts, so even a pull past the threshold only bounces
        // back.
        boolean hasListener = onRefreshListener != null || onRefreshListener2 != null;
        if (hasListener && dragDirection == FROM_START && distance >= headerLayout.getHeight()) {
            startRefreshing(FROM_START);
        } else if (hasListener && dragDirection == FROM_END && distance >= footerLayout.getHeight()
                && footerLayout.canLoadMore()) {
            startRefreshing(FROM_END);
        } else {
            // Returns to idle: pull label, footer reset, and an animated scroll back to scrollY 0.
            headerLayout.setLabel(PULL_LABEL);
            footerLayout.reset();
            smoothScrollTo(0);
        }
    }

    private void startRefreshing(int direction) {
        // Set before the listener call. A listener that calls onRefreshComplete at once ends this
        // refresh, and that call's smoothScrollTo(0) cancels the scroll started just below.
        refreshingDirection = direction;
        if (direction == FROM_START) {
            headerLayout.show(REFRESHING_LABEL, true);
            scrollToRefreshingPosition();
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            } else if (onRefreshListener2 != null) {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        } else {
            footerLayout.onLoading();
            scrollToRefreshingPosition();
            if (onRefreshListener != null) {
                onRefreshListener.onLoadMore(this);
            } else if (onRefreshListener2 != null) {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void scrollToRefreshingPosition() {
        if (getHeight() == 0) {
            // Not laid out yet: wait until the header and footer have their heights.
            post(new Runnable() {
                @Override
                public void run() {
                    if (isRefreshing()) {
                        // The posted jump is not animated, and it is skipped if the refresh ended
                        // before it ran.
                        scrollTo(0, refreshingScrollY());
                    }
                }
            });
        } else {
            smoothScrollTo(refreshingScrollY());
        }
    }

    private int refreshingScrollY() {
        // A negative scrollY reveals the header and a positive one the footer, each by exactly its
        // height.
        return refreshingDirection == FROM_START ? -headerLayout.getHeight() : footerLayout.getHeight();
    }

    private void smoothScrollTo(int y) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // No animation starts when the view is already at the target, and the cancelled animator
        // stays in scrollAnimator.
        if (getScrollY() == y) {
            return;
        }
        // Animates from the current scroll, which may be mid-pull, to y. Each frame scrolls this
        // layout, moving header, content and footer together.
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(ANIMATION_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }
}
