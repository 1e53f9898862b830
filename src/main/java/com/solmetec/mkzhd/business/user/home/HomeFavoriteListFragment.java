/*
 * Shows a user's favorite comics as three-column rows and reports the list's scroll offset to a
 * ChildScrollHost. newInstance stores the uid, and onCreate reads it and subscribes to a static
 * refresh subject that reloads the first page for the logged-in user's own list. requestPage picks
 * the own-favorites or other-user endpoint by comparing uids. After each load, onDataLoaded
 * records the ids of comics with status 0 in the adapter. onScrolled caches row heights to compute
 * the distance it sends to the host.
 */
package com.solmetec.mkzhd.business.user.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.umzid.pro.FavoriteComicAdapter;
import com.solmetec.mkzhd.business.detail.ChildScrollHost;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.business.category.ComicRowList;
import com.solmetec.mkzhd.business.detail.ChildScrollListener;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.List;

import rx.Observable;

/**
 * 用户收藏列表
 */

public class HomeFavoriteListFragment
        extends BasePageListFragment<List<ComicBean>, ComicRowList, ComicBeanListResult>
        implements ChildScrollListener {

    /**
     * Static, so one subject is shared by every instance of this fragment. Each instance
     * subscribes in onCreate and stays subscribed until its own DESTROY event.
     */
    private static final PublishSubject<Boolean> refreshSubject = PublishSubject.create();
    private String uid;
    private SparseIntArray itemHeights = new SparseIntArray();
    private ChildScrollHost callback;

    /**
     * Every live instance receives this signal. Only the instances whose uid equals the logged-in
     * user's uid reload.
     */
    public static void requestRefresh() {
        refreshSubject.onNext(true);
    }

    public static HomeFavoriteListFragment newInstance(String uid) {
        HomeFavoriteListFragment fragment = new HomeFavoriteListFragment();
        Bundle args = new Bundle();
        args.putString("args_uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ArrayListAdapter<List<ComicBean>> createAdapter() {
        //获取宽高
        int[] size = computeItemSize(3, 3, 4);
        return new FavoriteComicAdapter(getContext(), size[0], size[1],true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept until detach, so scrolls are reported to it.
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
            uid = getArguments().getString("args_uid");
        }

        // bindUntilEvent ends the subscription at DESTROY. TextUtils.equals treats two nulls as
        // equal and a single null as unequal.
        refreshSubject.compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (TextUtils.equals(UserManager.getInstance().getUid(), uid)) {
                    reloadFirstPage();
                }
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //内容无边界，背景色为透明
        getListView().setDividerHeight(0);
        getListView().setSelector(R.color.transparent);
        listContainer.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected Observable<ComicBeanListResult> requestPage(boolean isLoadMore, int pageIndex, int pageSize) {
        // The logged-in user's own list is requested with the user's sign as well. Any other uid
        // uses the endpoint that takes only the uid.
        if (uid.equals(UserManager.getInstance().getUid())) {
            //是自己
            return ApiClient.getInstance(getContext()).getMyFavoriteComics(uid, UserManager.getInstance().getSign(), pageIndex, pageSize * 3);
        } else {
            //他人
            return ApiClient.getInstance(getContext()).getUserFavoriteComics(uid, pageIndex, pageSize * 3);
        }
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View view = super.createEmptyView(parent);
        ImageView stateIconView = (ImageView) view.findViewById(R.id.empty_img);
        stateIconView.setImageResource(R.drawable.blankpage_img_love);
        ViewGroup.LayoutParams layoutParams = stateIconView.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            linearLayoutParams.topMargin = DensityUtils.dp2px(getContext(), 20);
            stateIconView.setLayoutParams(linearLayoutParams);
        }
        ((TextView) view.findViewById(R.id.empty_text)).setText(R.string.home_tab_favorite_empty1);
        ((TextView) view.findViewById(R.id.empty_action_text)).setText(R.string.home_tab_favorite_empty2);
        return view;
    }

    @Override
    protected ComicRowList parseResponse(ComicBeanListResult pageData) {
        return new ComicRowList(pageData);
    }

    @Override
    protected void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        View firstView = view.getChildAt(0);
        if (firstView != null) {
            int height = itemHeights.get(firstVisibleItem, -1);
            if (height == -1) {
                itemHeights.put(firstVisibleItem, firstView.getHeight());
            }
        }
        // Example: the first row's top is -25, and rows 0 and 1 are cached at 180 each; with
        // firstVisibleItem 2, the distance is 25 + 180 + 180 = 385. Tab index 0 is always
        // reported.
        if (callback != null && firstView != null) {
            // The distance is the hidden part of the first row plus the heights of the rows above.
            int distance = -firstView.getTop();
            for (int i = 0; i < firstVisibleItem; i++) {
                // Rows that were never measured count as 0 here.
                distance += itemHeights.get(i, 0);
            }
            callback.onChildScroll(distance, 0);
        }
    }

    @Override
    protected void onDataLoaded(ComicRowList result, boolean loadMore) {
        super.onDataLoaded(result, loadMore);
        // This cast holds because createAdapter returns a FavoriteComicAdapter.
        FavoriteComicAdapter adapter = (FavoriteComicAdapter) getAdapter();
        //通过漫画的状态筛选，保存状态为0的漫画id
        for (List<ComicBean> list : adapter.getItems()) {
            for (ComicBean bean : list) {
                if(bean.getStatus() == 0) {
                    adapter.getSelectedIds().add(bean.getComicId());
                }
            }
        }
        // regroupUnselected runs only after all status-0 ids have been collected.
        adapter.regroupUnselected();
    }

    /**
     * 尺寸适配
     */
    private int[] computeItemSize(int numColumns, int width, int height) {
        int space = DensityUtils.dp2px(getContext(), 10);
        int itemWidth = (AppInitializer.screenWidth - space * (numColumns - 1)) / numColumns;
        int itemHeight = itemWidth * height / width;
        return new int[]{itemWidth, itemHeight};
    }

    @Override
    public void syncScroll(int targetIndex, int currentIndex, int direction) {
        if (listContainer != null) {
            if (currentIndex - targetIndex < direction) {
                // Moves list position 2 so that its top sits targetIndex pixels below the top of
                // the list. Unlike the author list, this version has no empty-list branch.
                getListView().setSelectionFromTop(2, targetIndex);
            } else if (getListView().getFirstVisiblePosition() < 1) {
                getListView().setSelectionFromTop(2, targetIndex);
            }
        }
    }

    @Override
    protected int getPageSize() {
        // requestPage multiplies this by three, so each request asks for 27 entries.
        return 9;
    }
}
