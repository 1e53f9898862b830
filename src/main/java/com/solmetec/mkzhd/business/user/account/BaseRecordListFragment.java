/*
 * Base class for the paged record lists shown as tabs under a shared account header. Pages are
 * requested only while a user is logged in, 10 records at a time, and the base class hands each
 * response straight to the list. A transparent spacer row of spaceScroll pixels sits above the
 * data rows, and the empty, error and progress views get the same top padding. On every scroll the
 * list estimates its scroll offset and reports it, with its tab index, to a ChildScrollHost
 * parent, which calls syncScroll back when this tab is switched to. Subclasses supply requestPage
 * and the adapter, and must pass their arguments through newArguments before onCreate reads them.
 */
package com.solmetec.mkzhd.business.user.account;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetec.mkzhd.business.detail.ChildScrollHost;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.record.AccountRecord;
import com.solmetec.mkzhd.business.detail.ChildScrollListener;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiConstants;

/**
 * 我的账户中各项收益列表
 */
public abstract class BaseRecordListFragment<T extends AccountRecord> extends BasePageListFragment<T, PageDataList<T>, PageDataList<T>> implements ChildScrollListener {

    /**
     * Set in onAttach and cleared in onDetach, so scroll reports reach only a parent that is still
     * attached.
     */
    private ChildScrollHost scrollListener;
    /**
     * Height of each list position as first seen on screen, keyed by adapter position. The spacer
     * header is position 0. Missing entries read as -1.
     */
    private SparseIntArray childHeights = new SparseIntArray();
    /**
     * Height of the spacer header row and top padding for the state views. It comes from the
     * fragment arguments and is 0 when no arguments were set.
     */
    private int spaceScroll;

    protected UserManager userManager;

    private int tabIndex;

    /**
     * Shared by the subclasses' newInstance methods. The keys must match the ones onCreate reads.
     */
    protected static Bundle newArguments(int spaceScroll, int tabIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("args_space_scroll", spaceScroll);
        bundle.putInt("args_tab_index", tabIndex);
        return bundle;
    }

    /**
     * Estimates how far the list has scrolled as the hidden part of the first visible row plus the
     * cached heights of every row above it. For example, with firstVisiblePosition 2, cached
     * heights {0: 300, 1: 120} and a first child top of -40, the result is 40 + 300 + 120 = 460. A
     * position whose height was never cached adds nothing, so the result can come out too small.
     */
    private int computeScrollY(int firstVisiblePosition) {
        ListView listView = getListView();
        View child = listView.getChildAt(0);
        // An empty list with no laid-out children counts as not scrolled.
        if (child == null) {
            return 0;
        }
        int scrollY = -child.getTop();
        for (int i = 0; i < firstVisiblePosition; i++) {
            int height = childHeights.get(i, -1);
            if (height != -1) {
                scrollY += height;
            }
        }
        return scrollY;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        View emptyView = super.createEmptyView(container);
        // Keeps the empty view's content below the spacer area, the same as the error and progress
        // views.
        emptyView.setPadding(0, spaceScroll, 0, 0);
        ((ImageView) emptyView.findViewById(R.id.message_icon)).setImageResource(R.drawable.icon_empty_income);
        ((TextView) emptyView.findViewById(R.id.message_text)).setText(R.string.empty_message);
        return emptyView;
    }

    @Override
    protected void fetchPage(boolean refresh) {
        // A logged-out user gets state view 3 and no request is made.
        if (userManager.isLoggedIn()) {
            super.fetchPage(refresh);
        } else {
            showStateView(3);
        }
    }


    @Override
    protected int getPageSize() {
        return 10;
    }

    /**
     * A refresh sends ApiConstants.buildParam(0, 60). Loading further pages sends DEFAULT_PARAM.
     * Subclasses pass this value as the last argument of their API call.
     */
    protected String getSortParam(boolean refresh) {
        if (refresh) {
            return ApiConstants.buildParam(0, 60);
        } else {
            return ApiConstants.DEFAULT_PARAM;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scroll reports go to the parent only when the parent implements ChildScrollHost. Otherwise
        // scrollListener stays null and the reports are skipped.
        if (getParentFragment() instanceof ChildScrollHost) {
            scrollListener = (ChildScrollHost) getParentFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any page fetch, because fetchPage and the subclasses' requestPage
        // read it.
        userManager = UserManager.getInstance();
        if (getArguments() != null) {
            spaceScroll = getArguments().getInt("args_space_scroll");
            tabIndex = getArguments().getInt("args_tab_index");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        scrollListener = null;
    }

    /**
     * The API already returns a PageDataList, so no conversion is needed.
     */
    @Override
    protected PageDataList<T> parseResponse(PageDataList<T> pageResponse) {
        return pageResponse;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A transparent header row of height spaceScroll. It makes the header itself list position
        // 0, which syncScroll relies on when it selects position 1, the first data row.
        View headSpace = new View(getContext());
        headSpace.setLayoutParams(new AbsListView.LayoutParams(1, spaceScroll));
        getListView().addHeaderView(headSpace);

        // From Lollipop on, nested scrolling lets the list cooperate with its scrolling parents.
        // On older versions, the touch listener below stops the parent from intercepting touches
        // between DOWN and UP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getListView().setNestedScrollingEnabled(true);
        } else {
            getListView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            break;

                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // The event is passed to the list by hand and then consumed, so the list still
                    // scrolls even though this listener returns true.
                    v.onTouchEvent(event);
                    return true;
                }
            });
        }
        getListView().setSelector(R.color.bg_00);
    }

    @Override
    protected void onScrolled(AbsListView view, int first, int visibleItems, int totalItems) {
        super.onScrolled(view, first, visibleItems, totalItems);
        View child = view.getChildAt(0);
        // Only the first height seen for a position is kept. computeScrollY then adds it for every
        // later scroll past that position.
        if (child != null && childHeights.get(first, -1) == -1) {
            childHeights.put(first, child.getHeight());
        }
        // The second argument is this tab's index, not a list position.
        if (scrollListener != null) {
            scrollListener.onChildScroll(computeScrollY(first), tabIndex);
        }
    }

    @Override
    protected View createErrorView(ViewGroup container) {
        View errorView = super.createErrorView(container);
        errorView.setPadding(0, spaceScroll, 0, 0);
        return errorView;
    }

    @Override
    protected View createProgressView(ViewGroup container) {
        View loadingView = super.createProgressView(container);
        loadingView.setPadding(0, spaceScroll, 0, 0);
        return loadingView;
    }

    /**
     * Called by the parent when this tab becomes visible so its list lines up with the current
     * header. diff is how much of the header still shows. If that is less than the tab strip
     * height, or this list is still at its top, the list is re-positioned so position 1 sits
     * childScrollY pixels from the top.
     */
    @Override
    public void syncScroll(int childScrollY, int headerHeight, int tabHeight) {
        // listContainer is null until the list views exist, so a sync before then is ignored.
        if (listContainer != null) {
            int diff = headerHeight - childScrollY;
            // Example: header 400, childScrollY 50, tabHeight 100 gives diff 350, so the first
            // branch is skipped. The list is re-positioned only if it still shows the spacer row
            // at position 0.
            if (diff < tabHeight) {
                getListView().setSelectionFromTop(1, childScrollY);
            } else if (getListView().getFirstVisiblePosition() < 1) {
                getListView().setSelectionFromTop(1, childScrollY);
            }
        }
    }
}
