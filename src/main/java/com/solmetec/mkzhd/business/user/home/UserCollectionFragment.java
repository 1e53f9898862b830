/*
 * Shows the comics a user has collected, with each adapter item a list of ComicBean, and reloads
 * on demand through a static signal. onCreate reads the uid stored by newInstance and subscribes
 * to the shared refreshSignal until DESTROY. A call to refresh() therefore reloads every live
 * instance that shows the logged-in user's own collection. Each request asks for three times the
 * page size, parseResponse wraps the result in ComicRowList, and after showData the adapter marks
 * comics with status 0 as selected and regroups. Pull-to-refresh is disabled, and the host sets
 * the scroll position through syncScroll.
 */
package com.solmetec.mkzhd.business.user.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.BaseListFragment;
import com.umeng.umzid.pro.FavoriteComicAdapter;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import com.umeng.umzid.cache.LifecycleEvent;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.business.category.ComicRowList;
import com.solmetec.mkzhd.business.detail.ChildScrollHost;
import com.solmetec.mkzhd.business.detail.ChildScrollListener;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.List;

/**
 * 用户个人页的收藏Fragment
 */
public class UserCollectionFragment extends BaseListFragment<List<ComicBean>, ComicRowList, ComicBeanListResult> implements ChildScrollListener {
    /**
     * Static, so one subject serves all instances; a PublishSubject only delivers to subscribers
     * present when refresh() emits, so a fragment created afterwards misses earlier signals.
     */
    private static final PublishSubject<Boolean> refreshSignal = PublishSubject.create();

    private static final String ARGS_UID = "args_uid";

    private String uid;
    private ChildScrollHost listener;

    private SparseIntArray heightCache = new SparseIntArray();

    public UserCollectionFragment() {
    }

    public static UserCollectionFragment newInstance(String uid) {
        UserCollectionFragment fragment = new UserCollectionFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    public static void refresh() {
        refreshSignal.onNext(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uid = getArguments().getString(ARGS_UID);
        }
        // bindUntilEvent(DESTROY) ends the subscription when the fragment is destroyed, so the
        // static subject stops calling into it.
        refreshSignal.compose(this.<Boolean>bindUntilEvent(LifecycleEvent.DESTROY)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onRefreshSignal((Boolean) o);
            }

            public void onRefreshSignal(Boolean refresh) {
                // The emitted Boolean is ignored; TextUtils.equals also matches when both uids are
                // null, and only a match with the logged-in user triggers reload().
                if (TextUtils.equals(UserManager.getInstance().getUid(), uid)) {
                    UserCollectionFragment.this.reload();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is checked first, with the hosting activity as a fallback; if neither is an
        // ChildScrollHost, listener stays null.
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
    protected View createEmptyView(ViewGroup parent) {
        View view = super.createEmptyView(parent);
        ImageView emptyImg = (ImageView) view.findViewById(R.id.empty_img);
        emptyImg.setImageResource(R.drawable.mkz_default_collnull);
        ViewGroup.LayoutParams layoutParams = emptyImg.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).topMargin = DensityUtils.dp2px(getContext(), 20.0F);
            emptyImg.setLayoutParams(layoutParams);
        }
        ((TextView) view.findViewById(R.id.empty_text)).setText(R.string.mkz_load_data_favorite_empty);
        ((TextView) view.findViewById(R.id.empty_action_text)).setText(R.string.mkz_load_data_favorite_empty_tip);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(0);
        getListView().setSelector(R.color.mkz_transparent);
        // Disabling the mode turns off both pull-down refresh and pull-up loading; reloads come
        // from refresh() instead.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected int getPageSize() {
        return 9;
    }

    @Override
    protected Observable<ComicBeanListResult> createRequest(boolean isRefresh, int nextPage, int pageSize) {
        if (uid.equals(UserManager.getInstance().getUid())) {
            // The request count is pageSize * 3 = 27 comics per page; own collection is signed,
            // any other uid uses the public call.
            return ApiManager.getInstance(getContext()).getUserCollection(uid, UserManager.getInstance().getSign(), nextPage, pageSize * 3);
        }
        return ApiManager.getInstance(getContext()).getPersonCollection(uid, nextPage, pageSize * 3);
    }

    @Override
    protected ArrayListAdapter<List<ComicBean>> createAdapter() {
        // Three columns with a 3:4 width-to-height ratio.
        int[] itemSize = calcItemSize(3, 3, 4);
        return new FavoriteComicAdapter(getContext(), itemSize[0], itemSize[1], true);
    }

    /**
     * 计算Item的大小
     */
    private int[] calcItemSize(int numColumns, int ew, int eh) {
        int spaceWidth = DensityUtils.dp2px(getContext(), 10.0F);
        // Subtracts the gaps between columns and divides the rest evenly; e.g. width 1080 and a 30
        // px gap give (1080 - 60) / 3 = 340, and height 340 * 4 / 3 = 453 after integer
        // truncation.
        int itemWidth = (AppInitializer.screenWidth - spaceWidth * (numColumns - 1)) / numColumns;
        int itemHeight = itemWidth * eh / ew;
        return new int[]{itemWidth, itemHeight};
    }

    @Override
    protected ComicRowList parseResponse(ComicBeanListResult response) {
        // Converts the flat result into the row list whose elements become the adapter's items.
        return new ComicRowList(response);
    }

    @Override
    protected void onListScrolled(AbsListView view, int first, int visibleCount, int totalItemCount) {
        super.onListScrolled(view, first, visibleCount, totalItemCount);
        View child = view.getChildAt(0);
        // Records only the first height seen for each top position; the cache is filled here but
        // not read in this class.
        if (child != null && heightCache.get(first, -1) == -1) {
            heightCache.put(first, child.getHeight());
        }
    }

    @Override
    protected void showData(ComicRowList data, boolean isAppend) {
        super.showData(data, isAppend);
        FavoriteComicAdapter adapter = (FavoriteComicAdapter) getAdapter();
        // Runs over all adapter items after every load, including appended pages, not just the
        // newly shown data.
        for (List<ComicBean> rowItem : adapter.getItems()) {
            for (ComicBean comicBean : rowItem) {
                if (comicBean.getStatus() == 0) {
                    adapter.getSelectedIds().add(comicBean.getComicId());
                }
            }
        }
        // Called after the selected ids are updated, so regrouping sees every status-0 comic.
        adapter.regroupUnselected();
    }

    @Override
    public void syncScroll(int itemTop, int itemBottom, int listHeight) {
        if (refreshListView == null) {
            return;
        }
        // Places adapter position 2 at itemTop when the span fits inside the list, or while
        // position 0 is still the first visible row.
        if (itemBottom - itemTop < listHeight) {
            getListView().setSelectionFromTop(2, itemTop);
        } else if (getListView().getFirstVisiblePosition() < 1) {
            getListView().setSelectionFromTop(2, itemTop);
        }
    }
}
