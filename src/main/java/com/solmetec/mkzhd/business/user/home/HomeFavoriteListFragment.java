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
import com.umeng.umzid.pro.ae;
import com.umeng.umzid.pro.df;
import com.umeng.umzid.pro.jd;
import com.umeng.umzid.pro.lj;
import com.umeng.umzid.pro.yl;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.utils.DensityUtils;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.AppConfig;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.business.category.ComicBeanListData;
import com.solmetec.mkzhd.business.detail.ChildScrollListener;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.List;

import rx.d;

/**
 * 用户收藏列表
 */

public class HomeFavoriteListFragment
        extends BasePageListFragment<List<ComicBean>, ComicBeanListData, ComicBeanListResult>
        implements ChildScrollListener {

    /**
     * Shared by every instance; requestRefresh reloads any favorite list showing the signed-in
     * user's own favorites.
     */
    private static final yl<Boolean> refreshSubject = yl.m();
    private String uid;
    private SparseIntArray itemHeights = new SparseIntArray();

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
    protected jd<List<ComicBean>> createAdapter() {
        //获取宽高
        int[] size = computeItemSize(3, 3, 4);
        return new ae(getContext(), size[0], size[1],true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast results are held only in locals, so no callback is kept after this method.
        if (context instanceof df) {
            df callback = (df) context;
        } else {
            if (getActivity() instanceof df) {
                df callback = (df) getActivity();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uid = getArguments().getString("args_uid");
        }

        // The subscription lasts until DESTROY so the static subject keeps no reference to a
        // destroyed fragment.
        refreshSubject.a(bindUntilEvent(FragmentEvent.DESTROY)).b(new lj<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Other users' lists ignore the refresh signal.
                if (TextUtils.equals(UserManager.getInstance().getUid(), uid)) {
                    reloadFirstPage();
                }
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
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
    protected d<ComicBeanListResult> requestPage(boolean isLoadMore, int pageIndex, int pageSize) {
        // uid must be set from the arguments, or equals throws.
        if (uid.equals(UserManager.getInstance().getUid())) {
            //是自己
            return ApiClient.getInstance(getContext()).getMyFavoriteComics(uid, UserManager.getInstance().getToken(), pageIndex, pageSize * 3);
        } else {
            //他人
            return ApiClient.getInstance(getContext()).getUserFavoriteComics(uid, pageIndex, pageSize * 3);
        }
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View view = super.createEmptyView(parent);
        ImageView stateIconView = (ImageView) view.findViewById(R.id.state_icon);
        stateIconView.setImageResource(R.drawable.blankpage_img_love);
        ViewGroup.LayoutParams layoutParams = stateIconView.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            linearLayoutParams.topMargin = DensityUtils.dp2px(getContext(), 20);
            stateIconView.setLayoutParams(linearLayoutParams);
        }
        ((TextView) view.findViewById(R.id.state_text)).setText(R.string.home_tab_favorite_empty1);
        ((TextView) view.findViewById(R.id.descrition_text)).setText(R.string.home_tab_favorite_empty2);
        return view;
    }

    @Override
    protected ComicBeanListData toListResult(ComicBeanListResult pageData) {
        return new ComicBeanListData(pageData);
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
    }

    @Override
    protected void onDataLoaded(ComicBeanListData result, boolean loadMore) {
        super.onDataLoaded(result, loadMore);
        ae adapter = (ae) getAdapter();
        //通过漫画的状态筛选，保存状态为0的漫画id
        for (List<ComicBean> list : adapter.b()) {
            for (ComicBean bean : list) {
                if(bean.getStatus() == 0) {
                    adapter.d().add(bean.getComicId());
                }
            }
        }
        adapter.f();
    }

    /**
     * 尺寸适配
     */
    private int[] computeItemSize(int numColumns, int width, int height) {
        int space = DensityUtils.dp2px(getContext(), 10);
        // Screen width minus the gaps between columns, split evenly. For 1080 px and 30 px gaps
        // per 10 dp, each item is 340 wide and 453 high.
        int itemWidth = (AppConfig.screenWidth - space * (numColumns - 1)) / numColumns;
        int itemHeight = itemWidth * height / width;
        return new int[]{itemWidth, itemHeight};
    }

    @Override
    public void onScrollPosition(int targetIndex, int currentIndex, int direction) {
        if (listContainer != null) {
            if (currentIndex - targetIndex < direction) {
                // Position 2 is used as the first content row; targetIndex is the top offset given
                // to setSelectionFromTop.
                getListView().setSelectionFromTop(2, targetIndex);
            } else if (getListView().getFirstVisiblePosition() < 1) {
                getListView().setSelectionFromTop(2, targetIndex);
            }
        }
    }

    @Override
    protected int getPageSize() {
        // Rows per page; with three per row this asks for 27 comics per request.
        return 9;
    }
}
