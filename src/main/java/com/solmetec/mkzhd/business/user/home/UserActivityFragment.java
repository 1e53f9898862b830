/*
 * Shows a user's published activity timeline as a paged list beneath a profile header that the
 * host activity controls. onCreate reads the arguments packed by newInstance. The scroll offset
 * pads the progress, error and empty views and sizes a spacer header, so content starts below the
 * host's header area. While the list scrolls, the first-seen height of each top row is cached, and
 * the cached heights are summed to report the scrolled distance to the host through
 * ChildScrollHost. syncScroll lets the host push a position back. Requests use the signed timeline
 * when the uid is the logged-in user's and the public timeline otherwise.
 */
package com.solmetec.mkzhd.business.user.home;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.BaseListFragment;
import com.solmetec.mkzhd.business.detail.ChildScrollHost;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UserActiveEvent;
import com.solmetec.mkzhd.bean.UserActiveEventList;
import com.solmetec.mkzhd.business.detail.ChildScrollListener;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;

/**
 * 用户个人主页 发布Fragment
 */
public class UserActivityFragment extends BaseListFragment<UserActiveEvent, UserActiveEventList, UserActiveEventList> implements ChildScrollListener {

    private static final String ARGS_SPACE_SCROLL = "args_space_scroll";
    private static final String ARGS_AVATAR = "args_avatar";
    private static final String ARGS_UID = "args_uid";
    private static final String ARGS_ENABLE_DIVIDER = "args_enable_divider";
    private static final String ARGS_HEADER_TITLE = "args_header_title";

    /**
     * Pixel height reserved at the top for the host's header; used both as top padding on the
     * state views and as the spacer header's height.
     */
    private int scrollOffset;
    private String avatarUrl;
    private String uid;
    private boolean enableDivider;
    private String headerTitle;

    private ChildScrollHost listener;
    private View headerView;

    /**
     * Maps a list position to the height its view had when first seen at the top of the list;
     * positions never seen there have no entry and read back as -1.
     */
    private SparseIntArray heightCache = new SparseIntArray();

    private int toolbarHeight;

    public UserActivityFragment() {
    }

    /**
     * The title fills the header's user_author_title text; enabledDivider decides whether the
     * header divider shows and which empty view is built.
     */
    public static UserActivityFragment newInstance(int height, String avatarUrl, String uid, boolean enabledDivider, String title) {
        UserActivityFragment fragment = new UserActivityFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_SPACE_SCROLL, height);
        args.putString(ARGS_AVATAR, avatarUrl);
        args.putString(ARGS_UID, uid);
        args.putBoolean(ARGS_ENABLE_DIVIDER, enabledDivider);
        args.putString(ARGS_HEADER_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            scrollOffset = getArguments().getInt(ARGS_SPACE_SCROLL);
            avatarUrl = getArguments().getString(ARGS_AVATAR);
            uid = getArguments().getString(ARGS_UID);
            enableDivider = getArguments().getBoolean(ARGS_ENABLE_DIVIDER);
            headerTitle = getArguments().getString(ARGS_HEADER_TITLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is checked first, then the activity; if neither hosts ChildScrollHost,
        // listener stays null and the callbacks below are skipped, as they are after onDetach
        // clears it.
        if (context instanceof ChildScrollHost) {
            listener = (ChildScrollHost) context;
        } else if (getActivity() instanceof ChildScrollHost) {
            listener = (ChildScrollHost) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected View createProgressView(ViewGroup parent) {
        View view = super.createProgressView(parent);
        // Top padding keeps the loading indicator below the area covered by the host's header.
        view.setPadding(0, scrollOffset, 0, 0);
        return view;
    }

    @Override
    protected View createErrorView(ViewGroup parent) {
        View view = super.createErrorView(parent);
        view.setPadding(0, scrollOffset, 0, 0);
        return view;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View view = super.createEmptyView(parent);
        view.setPadding(0, scrollOffset, 0, 0);
        ImageView emptyImg = (ImageView) view.findViewById(R.id.empty_img);
        emptyImg.setImageResource(R.drawable.mkz_default_dynamicnull);
        ViewGroup.LayoutParams layoutParams = emptyImg.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).topMargin = DensityUtils.dp2px(getContext(), 65.0F);
            emptyImg.setLayoutParams(layoutParams);
        }
        // A separate header copy for the empty state. It stays hidden until showState() receives
        // state 3.
        headerView = View.inflate(getContext(), R.layout.mkz_layout_user_activity_header, null);
        headerView.setPadding(0, scrollOffset, 0, 0);
        // When the divider is enabled, the themed empty view is dropped for a blank View, and the
        // header copy is never added to stateContainer, so showState has nothing visible to
        // reveal.
        if (enableDivider) {
            view = new View(getContext());
        } else {
            View dividerView = headerView.findViewById(R.id.header_divider);
            dividerView.setVisibility(View.GONE);
            TextView tvTitle = (TextView) headerView.findViewById(R.id.user_author_title);
            tvTitle.setText(headerTitle);
            headerView.setVisibility(View.GONE);
            stateContainer.addView(headerView);
            TextView emptyTextView = (TextView) view.findViewById(R.id.empty_text);
            emptyTextView.setText(R.string.mkz_empty_activity_tip);
            TextView emptyActionView = (TextView) view.findViewById(R.id.empty_action_text);
            emptyActionView.setText(R.string.mkz_empty_activity_action);
        }
        return view;
    }

    @Override
    protected void showState(int state) {
        super.showState(state);
        if (state == 3) {
            if (headerView != null) {
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only pulling at the end of the list loads more; there is no pull-down refresh.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        getListView().setDividerHeight(0);
        getListView().setSelector(R.color.mkz_transparent);
        // The spacer becomes list position 0 and the inflated header position 1, so the first
        // timeline row is position 2, which syncScroll selects.
        View headerSpace = new View(getContext());
        headerSpace.setLayoutParams(new AbsListView.LayoutParams(1, scrollOffset));
        getListView().addHeaderView(headerSpace);
        View header = View.inflate(getContext(), R.layout.mkz_layout_user_activity_header, null);
        if (enableDivider) {
            View dividerView = header.findViewById(R.id.header_divider);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            View dividerView = header.findViewById(R.id.header_divider);
            dividerView.setVisibility(View.GONE);
        }
        TextView tvTitle = (TextView) header.findViewById(R.id.user_author_title);
        tvTitle.setText(headerTitle);
        getListView().addHeaderView(header);
    }

    @Override
    protected int getPageSize() {
        // Page size 9 is passed to createRequest as pageSize unchanged.
        return 9;
    }

    @Override
    protected Observable<UserActiveEventList> createRequest(boolean isRefresh, int nextPage, int pageSize) {
        // Only the logged-in user's own profile sends the sign; any other uid goes through the
        // public person timeline.
        if (uid.equals(UserManager.getInstance().getUid())) {
            return ApiManager.getInstance(getContext()).getUserTimeline(uid, UserManager.getInstance().getSign(), nextPage, pageSize);
        }
        return ApiManager.getInstance(getContext()).getPersonTimeline(uid, nextPage, pageSize);
    }

    @Override
    protected ArrayListAdapter<UserActiveEvent> createAdapter() {
        return new UserActivityAdapter(getContext(), avatarUrl);
    }

    @Override
    protected UserActiveEventList parseResponse(UserActiveEventList response) {
        return response;
    }

    @Override
    protected void onListScrolled(AbsListView view, int first, int visibleCount, int totalItemCount) {
        super.onListScrolled(view, first, visibleCount, totalItemCount);
        View child = view.getChildAt(0);
        // Only the first measured height per position is kept, so later size changes of that row
        // are not reflected in getScrolledDistance.
        if (child != null && heightCache.get(first, -1) == -1) {
            heightCache.put(first, child.getHeight());
        }
        if (listener != null) {
            // toolbarHeight is passed alongside the distance on every scroll callback.
            listener.onChildScroll(getScrolledDistance(first), toolbarHeight);
        }
    }

    /**
     * 计算第一项Item以上已滚动的距离
     */
    private int getScrolledDistance(int position) {
        // Adds the first child's hidden part to the cached heights of all earlier positions; e.g.
        // position 2 with cached heights 100 and 300 and a child top of -40 gives 40 + 100 + 300 =
        // 440, while uncached positions add nothing.
        int distance = 0;
        View child = getListView().getChildAt(0);
        if (child != null) {
            distance = -child.getTop();
            for (int i = 0; i < position; i++) {
                int height = heightCache.get(i, -1);
                if (height != -1) {
                    distance += height;
                }
            }
        }
        return distance;
    }

    @Override
    public void syncScroll(int itemTop, int itemBottom, int listHeight) {
        // An empty list reports zero distance, so the host treats it as unscrolled.
        if (isListEmpty() && listener != null) {//list为空时
            listener.onChildScroll(0, toolbarHeight);
        } else if (refreshListView != null) {
            // Position 2 is placed itemTop pixels from the list top when the span is shorter than
            // the list, or when the spacer at position 0 is still first visible; otherwise the
            // current scroll is kept.
            if (itemBottom - itemTop < listHeight) {
                getListView().setSelectionFromTop(2, itemTop);
            } else if (getListView().getFirstVisiblePosition() < 1) {
                getListView().setSelectionFromTop(2, itemTop);
            }
        }
    }
}
