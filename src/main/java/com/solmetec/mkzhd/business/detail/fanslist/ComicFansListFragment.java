/*
 * Shows one paged ranking list for a comic, with the rank type and comic id read from arguments.
 * requestPage picks the endpoint by rank type and adds uid and sign when logged in, and
 * parseResponse wraps a result's list in a ComicFansAdapter. The first page is requested from
 * onActivityCreated; a user-state emission of 1 clears the adapter and reloads, and follow events
 * pass the new follow flag to a FansAdapter. Scroll callbacks compute an approximate scroll offset
 * and forward it with the rank type to an optional ScrollListener.
 */
package com.solmetec.mkzhd.business.detail.fanslist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import rx.Observable;

import com.trello.rxlifecycle.android.FragmentEvent;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.mkzhd.ComicFansAdapter;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.ComicFans;
import com.solmetec.mkzhd.bean.ComicFansListResult;
import com.solmetec.mkzhd.bean.UserFollower;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.social.FollowEvents;
import com.umeng.umzid.cache.ApiManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One ranking tab for a comic. Rank type 1 lists fans, 2 lists ticket votes, 3 lists gifts.
 * Unknown values fall back to the fans list.
 */
public class ComicFansListFragment extends BasePageListFragment<ComicFans, ComicFansAdapter, ComicFansListResult> {
    /**
     * Defaults to 1 and is overwritten in onCreate from args_rank_type, which also falls back to 1
     * when the argument is absent.
     */
    private int rankType = 1;
    private String comicId;
    private UserManager userManager;
    /**
     * Set only through newInstance or setScrollListener and held in a field rather than the
     * arguments, so a fragment the system re-creates from saved state has none until it is set
     * again; scroll callbacks null-check it.
     */
    private ComicFansListFragment.ScrollListener scrollListener;

    /**
     * 获取listview的滑动距离
     * 滑动的距离 num*(单个条目高度)-第一个条目头部
     */
    public int getScrollY() {
        View c = getListView().getChildAt(0);//该方法是获得第一个可见的item  看名字就明白了
        // A list with no visible children reports 0.
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = getListView().getFirstVisiblePosition();

        int top = c.getTop();
        Log.d("mkz_log", "rankType=" + rankType + ":滑动的距离：getScrollY top=" + top + "firstVisiblePosition=" + firstVisiblePosition);

        // Approximates the offset as the hidden part of the first visible child plus the rows
        // above it, assuming every row has that child's height. Example: position 3, height 100,
        // top -20 gives 20 + 300 = 320. At positions 0 and 1 only the hidden part is returned, so
        // position 1 with top -20 gives 20.
        if (firstVisiblePosition < 2) {
            return -top;
        } else {
            return -top + firstVisiblePosition * c.getHeight();
        }
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        View v = layoutInflater.inflate(2131427583, container, false);
        TextView tip = ((TextView) v.findViewById(2131296582));
        // The empty-state text follows the rank type; any value other than 1, 2 or 3 gets the same
        // text as 1.
        switch (rankType) {
            case 1: {
                tip.setText(getText(2131689836));
                break;
            }
            case 2: {
                tip.setText(getText(2131690089));
                break;
            }
            case 3: {
                tip.setText(getText(2131689950));
                break;
            }
            default: {
                tip.setText(getText(2131689836));
            }
        }
        return v;
    }

    @Override
    protected View createErrorView(ViewGroup container) {
        View view = layoutInflater.inflate(2131427581, container, false);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the error view switches to state view 2 before asking for the retry.
                showStateView(2);
                ComicFansListFragment.this.onRetry();
            }
        });
        return view;
    }

    @Override
    protected ArrayListAdapter<ComicFans> createAdapter() {
        return new FansAdapter(getContext(), this.rankType);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than from visibility callbacks, since setUserVisibleHint and
        // lazyLoad are overridden to do nothing.
        fetchPage(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, as it is for instances made by newInstance.
        this.comicId = getArguments().getString("args_comic_id");
        this.rankType = getArguments().getInt("args_rank_type", 1);
        userManager = UserManager.getInstance();

        // Both subscriptions end at DESTROY. On a user-state value of 1 the adapter is set to null
        // before the first page is reloaded.
        UserManager.getInstance().getStateObservable().compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Integer>() {

            @Override
            public void call(Integer value) {
                if (value == 1) {
                    setAdapter(null);
                    reloadFirstPage();
                }
            }
        });

        FollowEvents.getFollowObservable().compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<UserFollower>() {
            @Override
            public void call(UserFollower userFollower) {
                // The user id and new follow flag are passed on only when the current adapter is a
                // FansAdapter; with any other adapter the event is ignored.
                if (getAdapter() instanceof FansAdapter) {
                    ((FansAdapter) getAdapter()).updateFollowState(userFollower.getUid(), userFollower.isFollow());
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(null);
    }

    /**
     * @param comicId  作品ID
     * @param rankType 榜单类型
     * @return {@link ComicFansListFragment}
     */
    public static ComicFansListFragment newInstance(String comicId, int rankType, ScrollListener scrollListener) {
        ComicFansListFragment fragment = new ComicFansListFragment();
        Bundle args = new Bundle();
        args.putString("args_comic_id", comicId);
        args.putInt("args_rank_type", rankType);
        fragment.setArguments(args);
        fragment.setScrollListener(scrollListener);
        return fragment;
    }

    public void setScrollListener(ScrollListener l) {
        this.scrollListener = l;
    }

    @Override
    protected Observable<ComicFansListResult> requestPage(boolean userRefresh, int page, int pageSize) {
        Map<String, String> options = new HashMap<>();
        // uid and sign are added only for a logged-in user; otherwise the options map is sent
        // empty.
        if (userManager.isLoggedIn()) {
            options.put("uid", userManager.getUid());
            options.put("sign", userManager.getSign());
        }
        // Type 2 uses the top-vote endpoint, 3 the top-play-fans endpoint, and 1 or any unknown
        // value the top-fans endpoint; each branch binds to the fragment lifecycle, runs on the io
        // scheduler and delivers on the main thread.
        switch (rankType) {
            case 2: {
                return ApiManager.getInstance(getContext()).getActivityTopVote(this.comicId, page, pageSize, options)
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
            case 3: {
                return ApiManager.getInstance(getContext()).getActivityTopPlayFans(this.comicId, page, pageSize, options)
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
            case 1:
            default: {
                return ApiManager.getInstance(getContext()).getActivityTopFans(this.comicId, page, pageSize, options)
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        }
    }

    @Override
    protected void onResponse(ComicFansListResult data, boolean userRefresh) {
        super.onResponse(data, userRefresh);
    }

    @Override
    protected int getPageSize() {
        // Each page request asks for 15 items.
        return 15;
    }

    @Override
    protected ComicFansAdapter parseResponse(ComicFansListResult result) {
        // Each response becomes a new ComicFansAdapter over the returned list.
        return new ComicFansAdapter(result.getList());
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        // do nothing
    }

    @Override
    protected void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The offset is computed only when a listener is set, and the rank type is forwarded with
        // it so a listener shared across ranking tabs can tell them apart.
        if (scrollListener != null) {
            int scrollY = getScrollY();
            Log.d("mkz_log", "rankType=" + rankType + ":滑动的距离：" + scrollY);
            scrollListener.onScrolled(rankType, scrollY, view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        super.onScrollStateChange(view, scrollState);
        // Scroll state changes are forwarded the same way, with the offset computed at that
        // moment.
        if (scrollListener != null) {
            int scrollY = getScrollY();
            scrollListener.onScrollStateChanged(rankType, scrollY, view, scrollState);
        }
    }

    /**
     * Receives scroll position and scroll state from each ranking tab, keyed by rank type, with
     * scrollY taken from getScrollY.
     */
    public interface ScrollListener {

        void onScrolled(int rankType, int scrollY, AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(int rankType, int scrollY, AbsListView view, int scrollState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // do nothing
    }

    @Override
    protected void lazyLoad() {
        //do nothing
    }
}
