/*
 * Hosts the bookshelf's four tabs (history, favorites, downloads, purchases) in a ViewPager whose
 * adapter creates each tab fragment on first use and keeps it in tabFragments. currentTab and
 * editMode track the visible tab and whether it is in batch edit, and the top-bar actionText
 * button toggles that mode on tabs that implement BatchEditable. Changing tabs leaves edit mode on
 * the old tab, logs an analytics event and asks a FragmentCallback tab to refresh if anything is
 * pending. Two static signals let other code ask the live instance to refresh the download tab or
 * the action text.
 */
package com.solmetec.mkzhd.business.main.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.umzid.pro.lj;
import com.umeng.umzid.pro.md;
import com.umeng.umzid.pro.yl;
import com.solmetec.library.base.fragment.BaseRxFragment;
import com.solmetec.library.utils.DialogToastUtils;
import com.solmetec.library.utils.DensityUtils;
import com.solmetec.library.utils.NetworkUtils;
import com.solmetec.library.utils.StatusBarUtil;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.cache.CacheStore;
import com.solmetec.mkzhd.business.cache.data.ComicCacheStore;
import com.solmetec.mkzhd.common.utils.RecordUserBehavior;
import com.solmetec.mkzhd.common.views.pageindicator.MkzPageIndicatorLayout;

import java.util.ArrayList;

import rx.j;

/**
 * 我的书架
 */
public class BookshelfFragment extends BaseRxFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private BookshelfPagerAdapter pagerAdapter;
    /**
     * Index of the visible tab, 0 to 3. It is only assigned in onViewCreated and onPageSelected,
     * and the methods that act on "the current tab" read it.
     */
    private int currentTab;

    private RelativeLayout topBar;
    /**
     * One slot per pager position, filled by the adapter's getItem in the same order as the
     * indicator tabs added in onViewCreated.
     */
    private Fragment[] tabFragments = new Fragment[4];
    private TextView actionText;
    private boolean editMode;//当前列表是否处于编辑状态

    /**
     * Static, so requestBuyStateRefresh reaches the instance that subscribed in onCreate without
     * holding a reference to it; each push re-runs updateActionText.
     */
    private static final yl<Boolean> buyStateSignal = yl.m();

    private void logTabEvent(int currentTab) {
        FragmentActivity activity = getActivity();
        String umengEventIDString = "";
        // Maps a tab index to its analytics event id. Any index outside 0 to 3 leaves the id
        // empty, so the check below skips both MobclickAgent and RecordUserBehavior.
        switch (currentTab) {
            case 0:
                umengEventIDString = "bookshelfHistory";
                break;
            case 1:
                umengEventIDString = "bookshelfCollection";
                break;
            case 2:
                umengEventIDString = "bookshelfDownload";
                break;
            case 3:
                umengEventIDString = "bookshelfBuy";
                break;
        }

        if (!TextUtils.isEmpty(umengEventIDString)) {
            MobclickAgent.onEvent(activity, umengEventIDString);
            RecordUserBehavior.getInstance().recordStringPair(umengEventIDString, BookshelfFragment.class.getSimpleName());
        }
    }

    private void exitTabEditMode(int index) {
        if (pagerAdapter == null) {
            return;
        }
        Fragment tabFragment = pagerAdapter.a(index);
        // Only a BatchEditable tab has an edit mode to leave. This path passes false to
        // exitEditMode, while the edit button in toggleEditMode passes true.
        if (tabFragment instanceof BatchEditable) {
            ((BatchEditable) tabFragment).exitEditMode(false);
        }
    }

    /**
     * Static like buyStateSignal; requestCacheRefresh pushes into it and the subscription in
     * onCreate turns each push into refreshCacheList.
     */
    private static final yl<Boolean> cacheRefreshSignal = yl.m();

    public static void requestCacheRefresh() {
        cacheRefreshSignal.onNext(true);
    }

    public static void requestBuyStateRefresh() {
        buyStateSignal.onNext(true);
    }


    private class BookshelfPagerAdapter extends md {

        BookshelfPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates each tab lazily, once. Later calls reuse the stored instance.
            if (position == 0) {
                if (tabFragments[position] == null) {
                    tabFragments[position] = new HistoryListFragment();
                }
            } else if (position == 1) {
                if (tabFragments[position] == null) {
                    tabFragments[position] = new FavoriteListFragment();
                }
            } else if (position == 2) {
                if (tabFragments[position] == null) {
                    tabFragments[position] = new CacheListFragment();
                }
            } else if (position == 3) {
                if (tabFragments[position] == null) {
                    tabFragments[position] = new BuyComicListFragment();
                }
            }
            // getCount returns 4, so position never goes past the four-slot array.
            return tabFragments[position];
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * 提示用户漫画缓存会自动清理
     */
    private void promptCacheCleanup() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The dialog only informs the user: its button listener is empty, and CacheStore.clean
        // runs straight after the dialog is shown, without waiting for it to be dismissed.
        if (CacheStore.getCleanableCount(activity) > 0) {
            DialogToastUtils.showDialog(activity, "", activity.getString(R.string.bookshelf_clean_cache_message), false, activity.getString(R.string.common_i_know),
                    null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null);
            CacheStore.clean(activity);

        }
    }

    private void updateActionText() {
        if (pagerAdapter == null) {
            return;
        }
        final Fragment tabFragment = pagerAdapter.a(currentTab);
        // The button stays visible only when the visible tab is BatchEditable and reports items.
        // INVISIBLE rather than GONE keeps its space in the top bar.
        if (tabFragment instanceof BatchEditable) {
            if (((BatchEditable) tabFragment).hasItems()) {
                actionText.setVisibility(View.VISIBLE);
                actionText.setText(R.string.common_batch_edit);
                final Activity activity = getActivity();
                actionText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.bg_btn_edit_selector), null);
            } else {
                actionText.setVisibility(View.INVISIBLE);
            }
        } else {
            actionText.setVisibility(View.INVISIBLE);
        }
    }

    public void selectTab(int index) {
        // Does nothing before onViewCreated has set viewPager, or when index is already current.
        // currentTab is not changed here but in the page-change listener.
        if (viewPager != null && currentTab != index) {
            viewPager.setCurrentItem(index);
        }
    }

    public void toggleEditMode() {
        // Relies on pagerAdapter, which onViewCreated creates. A tab that is not BatchEditable
        // leaves editMode and the button unchanged.
        final Fragment tabFragment = pagerAdapter.a(currentTab);
        if (!(tabFragment instanceof BatchEditable)) {
            return;
        }
        final BatchEditable batchEditable = (BatchEditable) tabFragment;
        final Activity activity = getActivity();
        // Flipping first means the branch below sets the label and drawable for the new state: in
        // edit mode the button offers cancel with the done drawable, and out of it, edit.
        editMode = !editMode;
        if (editMode) {
            actionText.setText(R.string.common_cancel);
            actionText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.bg_btn_done_selector), null);
            batchEditable.enterEditMode();
        } else {
            actionText.setText(R.string.common_edit);
            actionText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.bg_btn_edit_selector), null);
            batchEditable.exitEditMode(true);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void refreshCacheList() {
        // Stops when the activity is finishing. Only when the downloads tab is visible is it asked
        // to refresh; other tabs ignore the signal.
        if (getActivity().isFinishing()) {
            return;
        }
        if (pagerAdapter != null) {
            Fragment f = pagerAdapter.a(currentTab);
            if (f instanceof CacheListFragment) {
                ((FragmentCallback) f).refreshIfPending();
            }
        }
    }

    /**
     * 刷新历史列表
     */
    public void refreshHistoryList() {
        if (pagerAdapter != null && viewPager != null) {
            // Uses the pager's own current item instead of currentTab, so only a visible history
            // tab reloads its local data.
            Fragment f = pagerAdapter.a(viewPager.getCurrentItem());
            if (f instanceof HistoryListFragment) {
                ((HistoryListFragment) f).refreshLocalData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionText) {
            toggleEditMode();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindUntilEvent(FragmentEvent.DESTROY) ties this subscription to the fragment's
        // lifecycle, so signals pushed after destroy no longer reach updateActionText.
        buyStateSignal.a(bindUntilEvent(FragmentEvent.DESTROY)).a(new j<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
                updateActionText();
            }
        });
        cacheRefreshSignal.a(bindUntilEvent(FragmentEvent.DESTROY)).b(new lj<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                refreshCacheList();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookshelf, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the visible tab on every resume so a refresh requested while the bookshelf was
        // hidden runs now. pagerAdapter is already set because onViewCreated precedes onResume.
        final Fragment fragment = pagerAdapter.a(currentTab);
        if (fragment != null && fragment instanceof FragmentCallback) {
            ((FragmentCallback) fragment).refreshIfPending();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final int statusBarHeight = StatusBarUtil.getStatusBarHeight((Context) getActivity());
        // Top padding equal to the status bar height keeps the tabs below the status bar.
        getView().setPadding(0, statusBarHeight, 0, 0);

        MkzPageIndicatorLayout indicatorLayout = (MkzPageIndicatorLayout) view.findViewById(R.id.indicatorLayout);
        // Two sizes, 16sp and 18sp, converted to pixels for the current display density.
        indicatorLayout.setTabTextSize(DensityUtils.spToPx(getContext(), 16), DensityUtils.spToPx(getContext(), 18));
        // Tab titles are added in pager order, so title n labels the fragment that getItem creates
        // at position n.
        indicatorLayout.addTab(getString(R.string.main_bookshelf_history));
        indicatorLayout.addTab(getString(R.string.main_bookshelf_collected));
        indicatorLayout.addTab(getString(R.string.main_bookshelf_download));
        indicatorLayout.addTab(getString(R.string.main_bookshelf_buy));

        topBar = (RelativeLayout) view.findViewById(R.id.rl_top_bar);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pagerAdapter = new BookshelfPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every tab attached once created, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        indicatorLayout.setViewPager(viewPager);
        // Initial tab: offline with caching enabled forces the downloads tab (2) and the cleanup
        // prompt. Otherwise the first entry of the "tabs" argument list is used, so [3, 1] opens
        // tab 3, and an empty or missing list gives 0.
        if (!NetworkUtils.isNetworkAvailable(getContext()) && ComicCacheStore.isCacheEnabled()) { // 没有网络且缓存功能开启才做如下处理。
            indicatorLayout.setCurrentItem(2);
            currentTab = 2;
            promptCacheCleanup();
        } else if (getArguments() != null) {
            ArrayList<Integer> tabs = getArguments().getIntegerArrayList("tabs");
            int tabIndex = 0;
            if (tabs != null && !tabs.isEmpty()) {
                tabIndex = tabs.get(0);
            }
            indicatorLayout.setCurrentItem(tabIndex);
            currentTab = tabIndex;
        } else {
            indicatorLayout.setCurrentItem(0);
            currentTab = 0;
        }

        actionText = (TextView) topBar.findViewById(R.id.actionText);
        actionText.setOnClickListener(this);
        updateActionText();
        indicatorLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Order matters: edit mode is left on the old tab before currentTab moves to the
                // new position, and editMode is reset so the button starts in its non-editing
                // state.
                exitTabEditMode(currentTab);
                currentTab = position;
                editMode = false;
                updateActionText();
                logTabEvent(currentTab);
                // Entering the downloads tab repeats the cache-cleanup check each time.
                if (currentTab == 2) {
                    promptCacheCleanup();
                }
                final Fragment fragment = pagerAdapter.a(currentTab);
                if (fragment != null && fragment instanceof FragmentCallback) {
                    ((FragmentCallback) fragment).refreshIfPending();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onSetArguments(Bundle arguments) {
        // Arguments delivered after creation only switch tabs, again using the first entry of
        // "tabs"; a null or empty list is ignored.
        if (arguments != null) {
            ArrayList<Integer> tabs = arguments.getIntegerArrayList("tabs");
            if (tabs != null && !tabs.isEmpty()) {
                selectTab(tabs.get(0));
            }
        }
    }
}
