/*
 * Shows one author's works as three-column rows inside a scrolling host page. newInstance packs
 * spaceScroll, tabIndex and uid into arguments, and onCreate reads them back. onViewCreated adds a
 * spacer header and a count header, requestPage fetches pages by uid, and parseResponse writes the
 * total into the count header. While the list scrolls, onScrolled caches row heights and reports
 * an offset with tabIndex to the ChildScrollHost found in onAttach. The host can then move the
 * list back with syncScroll.
 */
package com.solmetec.mkzhd.business.user.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetec.mkzhd.business.detail.ChildScrollHost;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.AuthorComic;
import com.solmetec.mkzhd.bean.AuthorComicListResult;
import com.solmetec.mkzhd.bean.AuthorComicResult;
import com.solmetec.mkzhd.business.detail.ChildScrollListener;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.List;

import rx.Observable;

/**
 * 作者作品列表
 */

public class AuthorComicListFragment
        extends BasePageListFragment<List<AuthorComic>, AuthorComicListResult, AuthorComicResult>
        implements ChildScrollListener{

    private String uid;
    private int spaceScroll;
    private int tabIndex;
    private View headerView;
    private ChildScrollHost callback;
    /**
     * Maps a list position to its height in pixels, measured the first time that position was the
     * top visible child. Positions that never reached the top have no entry.
     */
    private SparseIntArray itemHeights = new SparseIntArray();

    /**
     * Estimates how far the list has scrolled. It adds the hidden part of the top child to the
     * cached heights of every position before targetIndex. Example: the top child's top is -40,
     * and positions 0 and 1 are cached at 200 and 300; for targetIndex 2 the result is 40 + 200 +
     * 300 = 540. It returns 0 before any child is laid out.
     */
    private int computeScrollY(int targetIndex) {
        View topView = getListView().getChildAt(0);
        if (topView == null) {
            return 0;
        }
        int scrollY = -topView.getTop();
        for (int i = 0; i < targetIndex; i++) {
            // A value of -1 means the position was never measured, so it adds nothing and the
            // result comes out low until the user has scrolled past that row.
            int height = itemHeights.get(i, -1);
            if (height != -1) {
                scrollY += height;
            }
        }
        return scrollY;
    }

    /**
     * 空view
     */
    @Override
    protected View createEmptyView(ViewGroup parent) {
        View view = super.createEmptyView(parent);
        // The top padding of spaceScroll pushes the state view below the strip that the host
        // covers. The error and progress views get the same padding.
        view.setPadding(0, spaceScroll, 0, 0);
        ImageView stateIconView = (ImageView) view.findViewById(R.id.empty_img);
        stateIconView.setImageResource(R.drawable.blankpage_img_zuoping);
        ViewGroup.LayoutParams layoutParams = stateIconView.getLayoutParams();
        // The 20dp top margin is applied only when the icon sits in a LinearLayout. Other layout
        // params are left as they are.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            linearLayoutParams.topMargin = DensityUtils.dp2px(getContext(), 20);
            stateIconView.setLayoutParams(linearLayoutParams);
        }
        ((TextView) view.findViewById(R.id.empty_text)).setText(R.string.author_list_empty1);
        ((TextView) view.findViewById(R.id.empty_action_text)).setText(R.string.author_list_empty2);
        return view;
    }

    /**
     * 错误view
     */
    @Override
    protected View createErrorView(ViewGroup parent) {
        View view = super.createErrorView(parent);
        view.setPadding(0, spaceScroll, 0, 0);
        return view;
    }

    @Override
    protected View createProgressView(ViewGroup parent) {
        View view = super.createProgressView(parent);
        view.setPadding(0, spaceScroll, 0, 0);
        return view;
    }

    @Override
    protected ArrayListAdapter<List<AuthorComic>> createAdapter() {
        //获取三等分宽高
        int[] size = computeItemSize(3, 3, 4);
        return new AuthorComicAdapter(getContext(), size[0], size[1]);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Host context comes first; the activity is tried only if the context does not implement
        // ChildScrollHost.
        if (context instanceof ChildScrollHost) {
            callback = (ChildScrollHost) context;
        } else {
            if (getActivity() instanceof ChildScrollHost) {
                callback = (ChildScrollHost) getActivity();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These keys must match the ones written in newInstance. If there are no arguments,
            // the fields keep 0 and null.
            spaceScroll = getArguments().getInt("args_space_scroll");
            tabIndex = getArguments().getInt("args_tab_index");
            uid = getArguments().getString("args_uid");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host stops scroll reports after detach, because onScrolled and syncScroll
        // both check callback for null.
        callback = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //内容无边界，背景色为透明
        getListView().setDividerHeight(0);
        getListView().setSelector(R.color.transparent);
        //添加高度为spaceScroll的占位headerview
        headerView = View.inflate(getContext(), R.layout.header_author_comic_list, null);
        // The spacer is 1px wide and spaceScroll tall. It is added first, so it sits at position 0
        // and the count header at position 1. The first data row is therefore position 2, which
        // syncScroll targets.
        View header = new View(getContext());
        header.setLayoutParams(new AbsListView.LayoutParams(1, spaceScroll));
        getListView().addHeaderView(header);
        //添加作品数量headerview
        getListView().addHeaderView(headerView);
        //不可刷新
        listContainer.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    public static AuthorComicListFragment newInstance(int spaceScroll, int tabIndex, String uid) {
        AuthorComicListFragment fragment = new AuthorComicListFragment();
        Bundle args = new Bundle();
        args.putInt("args_space_scroll", spaceScroll);
        args.putInt("args_tab_index", tabIndex);
        args.putString("args_uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 把总的作品数量设置成header的值
     */
    @Override
    protected AuthorComicListResult parseResponse(AuthorComicResult pageData) {
        TextView headerText = (TextView) headerView.findViewById(R.id.header_text);
        // When the count is zero or negative, the header keeps the text from its inflated layout.
        if(pageData.getCount() > 0) {
            headerText.setText(getString(R.string.text_author_comic_list_hint, pageData.getCount()));
        }
        return new AuthorComicListResult(pageData);
    }

    /**
     * 访问网络
     */
    @Override
    protected Observable<AuthorComicResult> requestPage(boolean isLoadMore, int pageIndex, int pageSize) {
        // The server is asked for pageSize * 3 entries. With getPageSize returning 34, that is 102
        // per request.
        return ApiClient.getInstance(getContext()).getAuthorComics(uid, pageIndex, pageSize * 3);
    }

    @Override
    protected void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        View firstView = view.getChildAt(0);
        if (firstView != null) {
            // Only the first height seen for a position is kept, so later layouts of the same row
            // do not change the cache.
            int height = itemHeights.get(firstVisibleItem, -1);
            if (height == -1) {
                itemHeights.put(firstVisibleItem, firstView.getHeight());
            }
        }
        if (callback != null){
            //获取距离0为索引的y偏移量
            int scrollY = computeScrollY(firstVisibleItem);
            callback.onChildScroll(scrollY,tabIndex);
        }
    }

    /**
     * 根据尺寸，屏幕适配相应区域
     */
    private int[] computeItemSize(int numColumns, int width, int height) {
        int space = DensityUtils.dp2px(getContext(), 10);
        int itemWidth = (AppInitializer.screenWidth - space * (numColumns - 1)) / numColumns;
        int itemHeight = itemWidth * height / width;
        return new int[]{itemWidth, itemHeight};
    }

    @Override
    public void syncScroll(int targetIndex, int currentIndex, int direction) {
        // An empty list has nothing to scroll, so the host is told the offset is 0 for this tab.
        if(isListEmpty() && callback != null) {
            callback.onChildScroll(0,tabIndex);
            return;
        }
        if (listContainer != null) {
            // Example: currentIndex 1, targetIndex 0 and direction 2 give 1 < 2, so the list
            // jumps. Otherwise it jumps only while the spacer header at position 0 is still the
            // first visible item.
            if (currentIndex - targetIndex < direction) {
                // setSelectionFromTop takes a pixel offset as its second argument, so targetIndex
                // becomes the distance of position 2 from the top of the list.
                getListView().setSelectionFromTop(2, targetIndex);
            } else if (getListView().getFirstVisiblePosition() < 1) {
                getListView().setSelectionFromTop(2, targetIndex);
            }
        }

    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        getAdapter();
    }

    @Override
    protected int getPageSize() {
        return 34;
    }
}
