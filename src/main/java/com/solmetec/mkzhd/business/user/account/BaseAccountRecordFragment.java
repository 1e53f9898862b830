/*
 * Shared base for paged account-record lists under a parent header. A blank list header and a top
 * padding of scrollOffset pixels keep records below that header. Each list scroll becomes a pixel
 * offset that is reported, with this tab's index, to the parent ChildScrollHost, and the parent
 * can push its position back through syncScroll. Loading runs only for a logged-in user.
 * Subclasses supply the request and the adapter, with a page size of 10 and a cache parameter from
 * getOrderParam.
 */
package com.solmetec.mkzhd.business.user.account;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.BaseListFragment;
import com.solmetec.mkzhd.business.detail.ChildScrollHost;
import com.umeng.umzid.cache.CacheControlUtil;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.record.AccountRecord;
import com.solmetec.mkzhd.business.detail.ChildScrollListener;
import com.solmetec.mkzhd.business.user.UserManager;

public abstract class BaseAccountRecordFragment<T extends AccountRecord> extends BaseListFragment<T,
        PageDataList<T>, PageDataList<T>> implements ChildScrollListener {

    /**
     * Argument keys written by createArguments and read back in onCreate.
     */
    protected static final String ARGS_OFFSET = "args_space_scroll";
    protected static final String ARGS_TAB_INDEX = "args_tab_index";

    protected UserManager userManager;
    /**
     * Parent fragment that receives scroll reports. It is set in onAttach only when the parent
     * implements ChildScrollHost and cleared in onDetach, so no report is sent after detach.
     */
    private ChildScrollHost listener;
    /**
     * Height in pixels of the blank list header, and the top padding of the progress, error and
     * empty views.
     */
    private int scrollOffset;
    private int tabIndex;
    /**
     * Height of each list position as first measured at the top of the list, keyed by position; a
     * get result of -1 means not measured yet.
     */
    private SparseIntArray itemHeights = new SparseIntArray();

    protected static Bundle createArguments(int scrollOffset, int tabIndex) {
        Bundle args = new Bundle();
        args.putInt(ARGS_OFFSET, scrollOffset);
        args.putInt(ARGS_TAB_INDEX, tabIndex);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof ChildScrollHost) {
            listener = (ChildScrollHost) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = UserManager.getInstance();
        if (getArguments() != null) {
            scrollOffset = getArguments().getInt(ARGS_OFFSET);
            tabIndex = getArguments().getInt(ARGS_TAB_INDEX);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View headerView = new View(getContext());
        // Width 1 and height scrollOffset make an empty spacer at position 0, so the first record
        // starts below the parent's header.
        headerView.setLayoutParams(new AbsListView.LayoutParams(1, scrollOffset));
        getListView().addHeaderView(headerView);

        // From Lollipop on the list uses nested scrolling, and older versions claim the gesture by
        // hand below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getListView().setNestedScrollingEnabled(true);
        } else {
            getListView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // On down the parent is told not to intercept, so the drag stays with
                            // the list until up releases it. The listener passes the event to the
                            // list itself and returns true to consume it.
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    view.onTouchEvent(motionEvent);
                    return true;
                }
            });
        }

        getListView().setSelector(R.color.mkz_transparent);
    }

    @Override
    protected void loadData(boolean bridge) {
        // Logged-out users get state 3 and no request is made.
        if (userManager.isLoggedIn()) {
            super.loadData(bridge);
        } else {
            showState(3);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected int getPageSize() {
        // Each page requests 10 records.
        return 10;
    }

    protected String getOrderParam(boolean fromReset){
        // A reset load passes CacheControlUtil.netHeader(0, 60), and later pages pass the
        // oneMinute constant.
        return fromReset ? CacheControlUtil.netHeader(0, 60): CacheControlUtil.oneMinute;
    }

    @Override
    protected PageDataList<T> parseResponse(PageDataList<T> response) {
        return response;
    }

    @Override
    protected View createProgressView(ViewGroup container) {
        View progressView = super.createProgressView(container);
        // The same top padding as the spacer keeps the progress, error and empty views clear of
        // the parent's header.
        progressView.setPadding(0, scrollOffset, 0, 0);
        return progressView;
    }

    @Override
    protected View createErrorView(ViewGroup container) {
        View errorView = super.createErrorView(container);
        errorView.setPadding(0, scrollOffset, 0, 0);
        return errorView;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        View emptyView = super.createEmptyView(container);
        emptyView.setPadding(0, scrollOffset, 0, 0);
        ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.mkz_user_home_activity_empty);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.mkz_empty_account_record);
        return emptyView;
    }

    @Override
    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        View childView = view.getChildAt(0);
        // Only the first height seen for a position is kept, and later scrolls never overwrite it.
        if (childView != null && itemHeights.get(firstVisibleItem, -1) == -1) {
            itemHeights.put(firstVisibleItem, childView.getHeight());
        }
        if (listener != null) {
            listener.onChildScroll(computeScrollY(firstVisibleItem), tabIndex);
        }

    }

    /**
     * Estimates scrolled pixels as the cached heights of all positions above the first visible
     * one, plus how far that row sits above the top. Example: heights 120 and 80 for positions 0
     * and 1, with position 2 first visible at top -30, give 120 + 80 + 30 = 230. Unmeasured
     * positions add nothing, and an empty list gives 0.
     */
    private int computeScrollY(int firstVisibleItem) {
        int height = 0;
        View item = getListView().getChildAt(0);
        if (item != null) {
            int offset = -item.getTop();
            for (int i = 0; i < firstVisibleItem; i++) {
                int h = itemHeights.get(i, -1);
                if (h != -1) {
                    height += h;
                }
            }
            return height + offset;
        }
        return height;
    }

    @Override
    public void syncScroll(int top, int oldHeight, int newHeight) {
        // Nothing happens until the refresh list exists.
        if (refreshListView != null) {
            // Jumps to list position 1, the first record, with the given top when the item grows
            // past the space above it, or when the list is still near its start.
            if ((oldHeight - top) < newHeight) {
                getListView().setSelectionFromTop(1, top);
            } else {
                if (getListView().getFirstVisiblePosition() < 1) {
                    getListView().setSelectionFromTop(1, top);
                }
            }
        }
    }
}
