/*
 * Shows ranked comic lists behind six tabs. One tab bar is overlaid at the top of the screen, a
 * copy of it is added as a list header, and a floating bar names the current tab once the list
 * scrolls far enough. Clicks on either tab bar go through onClick to selectTab, which keeps
 * selectedTab (the top copy) and selectedTabIndicator (the header copy) in step, gives the adapter
 * the rank type and reloads the first page; requestPage then picks the ApiClient call from
 * selectedTab's id. Scroll callbacks update scrolling and tabsLocked and switch which bar is
 * visible. Each response is wrapped in a HorizontalComicTwoListResult whose rows are lists of
 * comics.
 */
package com.solmetec.mkzhd.business.main.rank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.umeng.umzid.cache.Prefs;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.HorizontalComicTwoListResult;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class RankFragment extends BasePageListFragment<List<ComicBean>, HorizontalComicTwoListResult, ComicBeanNoCountResult> implements View.OnClickListener {

    /**
     * Tab bar overlaid at the top of the FrameLayout root, drawn above the list.
     */
    private View topTabBar;
    /**
     * Overlay showing only the current tab title; clicking it hides it and shows topTabBar again.
     */
    private View floatingTabBar;
    /**
     * Second inflation of the same tab layout, added as a ListView header, so its tabs share ids
     * with those in topTabBar.
     */
    private View headerTabBar;

    /**
     * Selected tab inside topTabBar. Its id drives both the floating title and the request, so it
     * must be set from onViewCreated on.
     */
    private View selectedTab;
    /**
     * Matching tab inside headerTabBar, selected and deselected together with selectedTab.
     */
    private View selectedTabIndicator;

    /**
     * True when the floating bar was clicked during a scroll. It stops onScrolled from changing
     * bar visibility until the scroll goes idle.
     */
    private boolean tabsLocked;
    /**
     * True while the list scroll state is anything other than idle (0).
     */
    private boolean scrolling;

    /**
     * 36dp in pixels. When the list is at position 1, the first child must be scrolled more than
     * this above the list top before the floating bar appears.
     */
    private int headerHeight;

    /**
     * Title for the floating bar, looked up from the selected tab id. An id not listed gets the
     * choice title.
     */
    private CharSequence getCurrentTabTitle() {
        switch (selectedTab.getId()) {
            case R.id.rank_tab_rank:
                return getString(R.string.mkz_rank_rank);
            case R.id.rank_tab_free:
                return getString(R.string.mkz_rank_free);
            case R.id.rank_tab_hot:
                return getString(R.string.mkz_rank_hot);
            case R.id.rank_tab_new:
                return getString(R.string.mkz_rank_new);
            case R.id.rank_tab_complete:
                return getString(R.string.mkz_rank_complete);
            default:
                return getString(R.string.mkz_rank_choice);
        }
    }

    /**
     * Maps an outside tab type to the tab views and the adapter rank type: 1 hot (2), 2 rank (4),
     * 3 free (1), 4 new (3), 5 complete (5), and anything else choice (0). Both bars are read, so
     * both must already be inflated.
     */
    private void selectTabByType(int type) {
        switch (type) {
            case 1:
                selectTab(topTabBar.findViewById(R.id.rank_tab_hot), headerTabBar.findViewById(R.id.rank_tab_hot), 2);
                break;
            case 2:
                selectTab(topTabBar.findViewById(R.id.rank_tab_rank), headerTabBar.findViewById(R.id.rank_tab_rank), 4);
                break;
            case 3:
                selectTab(topTabBar.findViewById(R.id.rank_tab_free), headerTabBar.findViewById(R.id.rank_tab_free), 1);
                break;
            case 4:
                selectTab(topTabBar.findViewById(R.id.rank_tab_new), headerTabBar.findViewById(R.id.rank_tab_new), 3);
                break;
            case 5:
                selectTab(topTabBar.findViewById(R.id.rank_tab_complete), headerTabBar.findViewById(R.id.rank_tab_complete), 5);
                break;
            default:
                selectTab(topTabBar.findViewById(R.id.rank_tab_choice), headerTabBar.findViewById(R.id.rank_tab_choice), 0);
                break;
        }
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        // Pads the state view down 100dp so its content is not hidden under the overlaid
        // topTabBar.
        View emptyView = super.createEmptyView(parent);
        emptyView.setPadding(0, DensityUtils.dp2px(getContext(), 100.0F), 0, 0);
        return emptyView;
    }

    @Override
    protected View createErrorView(ViewGroup parent) {
        View errorView = super.createErrorView(parent);
        // Same 100dp top padding as the empty view.
        errorView.setPadding(0, DensityUtils.dp2px(getContext(), 100.0F), 0, 0);
        return errorView;
    }

    @Override
    protected View createProgressView(ViewGroup parent) {
        View progressView = super.createProgressView(parent);
        // Same 100dp top padding as the empty view.
        progressView.setPadding(0, DensityUtils.dp2px(getContext(), 100.0F), 0, 0);
        return progressView;
    }

    @Override
    protected ArrayListAdapter<List<ComicBean>> createAdapter() {
        RankListAdapter adapter = new RankListAdapter(getContext());
        // Starts at rank type 0, matching the choice tab that onViewCreated selects.
        adapter.setRankType(0);
        return adapter;
    }

    @Override
    public void onClick(View v) {
        // Each tab id maps to the same rank type as in selectTabByType. The view is looked up by
        // id in both bars, so a click on either copy selects the same pair.
        switch (v.getId()) {
            case R.id.rank_tab_free:
                selectTab(topTabBar.findViewById(v.getId()), headerTabBar.findViewById(v.getId()), 1);
                break;
            case R.id.rank_tab_hot:
                selectTab(topTabBar.findViewById(v.getId()), headerTabBar.findViewById(v.getId()), 2);
                break;
            case R.id.rank_tab_new:
                selectTab(topTabBar.findViewById(v.getId()), headerTabBar.findViewById(v.getId()), 3);
                break;
            case R.id.rank_tab_rank:
                selectTab(topTabBar.findViewById(v.getId()), headerTabBar.findViewById(v.getId()), 4);
                break;
            case R.id.rank_tab_complete:
                selectTab(topTabBar.findViewById(v.getId()), headerTabBar.findViewById(v.getId()), 5);
                break;
            case R.id.rank_tab_choice:
                selectTab(topTabBar.findViewById(v.getId()), headerTabBar.findViewById(v.getId()), 0);
                break;
            case R.id.floating_tab_bar:
                // Clicking the floating bar during a scroll sets tabsLocked, so the rest of that
                // scroll cannot hide topTabBar again. When the list is idle, tabsLocked stays
                // false.
                tabsLocked = scrolling;
                floatingTabBar.setVisibility(View.GONE);
                topTabBar.setVisibility(View.VISIBLE);
                break;
        }

        // Any clicked TextView, such as a tab, records a Umeng analytics event that carries its
        // text.
        if (v instanceof TextView) {
            String events = ((TextView) v).getText().toString();
            MobclickAgent.onEvent(getActivity(), "homeTopType", events);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base list view is added first, then topTabBar, then the hidden floatingTabBar, so
        // each later child draws over the earlier ones.
        FrameLayout root = new FrameLayout(getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(super.onCreateView(inflater, root, savedInstanceState));
        topTabBar = inflater.inflate(R.layout.mkz_list_header_rank, root, false);
        root.addView(topTabBar);
        floatingTabBar = inflater.inflate(R.layout.mkz_list_header_rank_floating, root, false);
        floatingTabBar.setVisibility(View.GONE);
        root.addView(floatingTabBar);
        // listContainer and layoutInflater come from the base class and are read only after the
        // base view has been built.
        final ListView listView = listContainer.getRefreshableView();
        headerTabBar = layoutInflater.inflate(R.layout.mkz_list_header_rank, listView, false);
        // Starts hidden; onScrolled shows it once the first visible position is past 0.
        headerTabBar.setVisibility(View.GONE);
        listView.addHeaderView(headerTabBar);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerHeight = DensityUtils.dp2px(getContext(), 36.0F);
        // Pull-to-refresh is turned off for this list.
        listContainer.setMode(PullToRefreshBase.Mode.DISABLED);
        listContainer.getRefreshableView().setDividerHeight(0);
        listContainer.getRefreshableView().setHeaderDividersEnabled(false);
        listContainer.getRefreshableView().setSelector(R.color.mkz_rank_color_item_press_bg);

        topTabBar.findViewById(R.id.rank_tab_choice).setOnClickListener(this);
        topTabBar.findViewById(R.id.rank_tab_hot).setOnClickListener(this);
        topTabBar.findViewById(R.id.rank_tab_rank).setOnClickListener(this);
        topTabBar.findViewById(R.id.rank_tab_new).setOnClickListener(this);
        topTabBar.findViewById(R.id.rank_tab_free).setOnClickListener(this);
        topTabBar.findViewById(R.id.rank_tab_complete).setOnClickListener(this);
        // Both bars start with the choice tab selected, and selectTab compares later clicks
        // against this.
        selectedTab = topTabBar.findViewById(R.id.rank_tab_choice);
        selectedTab.setSelected(true);
        selectedTabIndicator = headerTabBar.findViewById(R.id.rank_tab_choice);
        selectedTabIndicator.setSelected(true);

        floatingTabBar.setOnClickListener(this);

        headerTabBar.findViewById(R.id.rank_tab_choice).setOnClickListener(this);
        headerTabBar.findViewById(R.id.rank_tab_hot).setOnClickListener(this);
        headerTabBar.findViewById(R.id.rank_tab_rank).setOnClickListener(this);
        headerTabBar.findViewById(R.id.rank_tab_new).setOnClickListener(this);
        headerTabBar.findViewById(R.id.rank_tab_free).setOnClickListener(this);
        headerTabBar.findViewById(R.id.rank_tab_complete).setOnClickListener(this);
    }

    @Override
    public void onSetArguments(Bundle args) {
        if (args != null) {
            // Only the first entry of the "tabs" list is used. A null or empty list leaves the
            // current tab unchanged.
            ArrayList<Integer> tabs = args.getIntegerArrayList("tabs");
            if (tabs != null && !tabs.isEmpty()) {
                selectTabByType(tabs.get(0));
            }
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> adapterView, View view, int position) {

    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        super.onScrollStateChange(view, scrollState);
        // Scroll state 0 is idle. Any other state sets scrolling, and returning to idle releases
        // the lock.
        scrolling = scrollState != 0;
        if (!scrolling) {
            tabsLocked = false;
        }
    }

    @Override
    protected void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Bars change only during an active, unlocked scroll, so they keep their last state once
        // the list stops.
        if (!tabsLocked && scrolling) {
            // Past position 0 the header copy is shown and the overlaid bar is hidden; at position
            // 0 it is the other way round.
            if (firstVisibleItem > 0) {
                headerTabBar.setVisibility(View.VISIBLE);
                topTabBar.setVisibility(View.GONE);
            } else {
                headerTabBar.setVisibility(View.GONE);
                topTabBar.setVisibility(View.VISIBLE);
            }
            if (view instanceof ListView) {
                // The floating bar shows once the list has scrolled past the header tab bar
                boolean showFloatingTabBar = false;
                switch (firstVisibleItem) {
                    case 0:
                        break;
                    case 1:
                        View childView = view.getChildAt(0);
                        // Example: with headerHeight 72px (36dp at density 2), a first child whose
                        // top is -80 gives 80 > 72, so the floating bar shows. At -50 it stays
                        // hidden. From position 2 on, it always shows.
                        if (childView != null && -childView.getTop() > headerHeight) {
                            showFloatingTabBar = true;
                        }
                        break;
                    default:
                        showFloatingTabBar = true;
                        break;
                }
                if (showFloatingTabBar) {
                    floatingTabBar.setVisibility(View.VISIBLE);
                    ((TextView) floatingTabBar.findViewById(R.id.floating_tab_selected)).setText(getCurrentTabTitle());
                } else {
                    floatingTabBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected Observable<ComicBeanNoCountResult> requestPage(boolean isRefresh, int nextPage, int pageSize) {
        Prefs.getPreferences(getContext()).getInt("mkz_choice_sex", 1);
        Observable<ComicBeanNoCountResult> ob;
        // The first numeric argument is fixed for each tab. The choice id and any unknown id share
        // the choice call.
        switch (selectedTab.getId()) {
            case R.id.rank_tab_free:
                ob = ApiClient.getInstance(getContext()).getFreeRank(3, nextPage, pageSize);
                break;
            case R.id.rank_tab_hot:
                ob = ApiClient.getInstance(getContext()).getHotRank(2, nextPage, pageSize);
                break;
            case R.id.rank_tab_new:
                ob = ApiClient.getInstance(getContext()).getNewRank(1, nextPage, pageSize);
                break;
            case R.id.rank_tab_rank:
                ob = ApiClient.getInstance(getContext()).getTopRank(3, nextPage, pageSize);
                break;
            case R.id.rank_tab_complete:
                ob = ApiClient.getInstance(getContext()).getCompleteRank(1, nextPage, pageSize);
                break;
            case R.id.rank_tab_choice:
            default:
                ob = ApiClient.getInstance(getContext()).getChoiceRank(1, nextPage, pageSize);
                break;
        }
        // The request runs on the IO scheduler, results arrive on the main thread, and the chain
        // is bound to the fragment's lifecycle.
        return ob.compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected HorizontalComicTwoListResult parseResponse(ComicBeanNoCountResult result) {
        // Wraps each response so the adapter receives rows of comic lists, which matches its
        // List<ComicBean> item type.
        return new HorizontalComicTwoListResult(result);
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    protected void onDataLoaded(HorizontalComicTwoListResult pageBean, boolean isRefresh) {
        super.onDataLoaded(pageBean, isRefresh);
        if (isRefresh) {
            // After a refresh, such as the reload that selectTab starts, the list jumps back to
            // its first row.
            getListView().setSelection(0);
        }
    }

    private void selectTab(View tab, View indicator, int type) {
        // Ids are compared because the top and header tabs share ids. Reselecting the current tab
        // from either bar does nothing and starts no reload.
        if (tab.getId() == selectedTab.getId()) {
            return;
        }
        selectedTab.setSelected(false);
        selectedTabIndicator.setSelected(false);
        selectedTab = tab;
        selectedTabIndicator = indicator;
        selectedTab.setSelected(true);
        selectedTabIndicator.setSelected(true);
        // The adapter gets the new rank type before reloadFirstPage. That reload must follow the
        // change of selectedTab, because requestPage reads its id.
        if (getAdapter() instanceof RankListAdapter) {
            ((RankListAdapter) getAdapter()).setRankType(type);
        }
        reloadFirstPage();
    }

}
