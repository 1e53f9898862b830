/*
 * Hosts a four-page bookshelf. A tab indicator drives a ViewPager, and the pager's adapter creates
 * the history, favorite, cache and purchase fragments on demand and keeps them in tabFragments.
 * The field currentTab is the shared anchor: page changes, onResume, the manage button and both
 * static refresh signals look up the fragment at that index through pagerAdapter.getFragment. They
 * act on it only if it implements PageRefreshable or Refreshable. The two static PublishSubjects
 * let any code reach every instance subscribed since onCreate. Their handlers do useful work only
 * once onViewCreated has built pagerAdapter.
 */
package com.umeng.umzid.cache;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.cache.ComicCacheUpdater;
import com.solmetec.mkzhd.business.cache.data.CacheManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.utils.MmtjManager;
import com.solmetec.mkzhd.common.views.pageindicator.MkzPageIndicatorLayout;

import java.util.ArrayList;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class BookshelfFragment extends LifecycleFragment implements View.OnClickListener {
    /**
     * Static, so one subject is shared by every BookshelfFragment instance. A PublishSubject
     * delivers only to current subscribers, so a signal sent while no instance is subscribed is
     * dropped.
     */
    private static final PublishSubject<Boolean> historyRefreshSignal = PublishSubject.create();
    private static final PublishSubject<Boolean> cacheRefreshSignal = PublishSubject.create();
    private RelativeLayout manageLayout;
    MkzPageIndicatorLayout pageIndicator;
    private TextView manageButton;
    /**
     * Index of the selected page, 0 to 3 in the adapter's order: 0 history, 1 favorite, 2 cache, 3
     * purchase. onPageSelected updates it only after the page being left has been notified.
     */
    private int currentTab;
    /**
     * True while the current page is in manage mode. toggleEditMode flips it, and every page
     * change resets it to false without calling the new page.
     */
    private boolean editing;
    private ViewPager viewPager;
    private BookshelfPagerAdapter pagerAdapter;
    /**
     * Four slots matching getCount. BookshelfPagerAdapter.getItem fills them on first request and
     * nothing clears them, so a page the pager rebuilds gets the same instance back.
     */
    private Fragment[] tabFragments = new Fragment[4];
    /**
     * Asks every live bookshelf to re-evaluate its manage button; the boolean value pushed is
     * never read.
     */
    public static void requestHistoryRefresh() {
        historyRefreshSignal.onNext(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound until the DESTROY lifecycle event, so this instance stops receiving from the
        // shared static subject once it is destroyed.
        historyRefreshSignal.compose(this.bindUntilEvent(LifecycleEvent.DESTROY)).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable throwable) {

            }
            @Override
            public void onNext(Boolean aBoolean) {
                updateManageButton();
            }
        });
        // Every value pushed, true or false, leads to the same refreshCacheTab call.
        cacheRefreshSignal.compose(this.bindUntilEvent(LifecycleEvent.DESTROY)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onCacheRefresh((Boolean) o);
            }

            public void onCacheRefresh(Boolean needReset) {
                refreshCacheTab();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_fragment_bookshelf, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int h = ScreenUtils.getStatusBarHeight(getActivity());
        // Top padding equal to the status bar height keeps the tab row below the status bar.
        getView().setPadding(0, h, 0, 0);
        MkzPageIndicatorLayout indicator = (MkzPageIndicatorLayout) view.findViewById(R.id.tab_layout);
        // Two tab text sizes, 16dp and 18dp, converted to pixels for the current screen density.
        indicator.setTabTextSize(DensityUtils.dpToPx(getContext(), 16.0F), DensityUtils.dpToPx(getContext(), 18.0F));
        // Tabs are added in the same order as the adapter's positions, so tab i and page i show
        // the same list.
        indicator.addTab(getString(R.string.mkz_bookshelf_tab_history));
        indicator.addTab(getString(R.string.mkz_bookshelf_tab_favorite));
        indicator.addTab(getString(R.string.mkz_bookshelf_tab_cache));
        indicator.addTab(getString(R.string.mkz_bookshelf_tab_buy));
        pageIndicator = indicator;
        manageLayout = (RelativeLayout) view.findViewById(R.id.bookshelf_manage_layout);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = new BookshelfPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all four pages alive around any selected page, so switching tabs does
        // not rebuild page fragments.
        viewPager.setOffscreenPageLimit(3);
        indicator.setViewPager(viewPager);
        // With no network and a non-empty cache, the bookshelf opens on the cache tab (index 2)
        // instead of the requested one.
        if (!NetworkUtil.isConnected(getContext()) && CacheManager.hasComicCache()) {
            indicator.setCurrentItem(2);
            currentTab = 2;
            // Called here because the page-change listener is attached later in this method, so
            // this start-up selection of the cache tab would not otherwise show the dialog.
            showCacheClearDialog();
        } else {
            // The default page is history (0) unless the arguments carry a non-empty "tabs" list,
            // whose first entry wins. For example, tabs [3, 1] opens the purchase page.
            currentTab = 0;
            Bundle args = getArguments();
            if (args != null) {
                ArrayList<Integer> tabs = args.getIntegerArrayList("tabs");
                if (tabs != null && !tabs.isEmpty()) {
                    currentTab = tabs.get(0);
                }
            }
            indicator.setCurrentItem(currentTab);
        }
        manageButton = (TextView) manageLayout.findViewById(R.id.tv_manage);
        manageButton.setOnClickListener(this);
        // Evaluated after the initial page is set, so the button reflects whether that page is
        // ready to manage.
        updateManageButton();
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // currentTab still holds the page being left, so that page gets
                // setPageVisible(false) before currentTab moves to i.
                setTabEditing(currentTab);
                currentTab = i;
                // Edit mode is dropped on every page change; the new page starts in normal mode
                // and the button is rebuilt for it.
                editing = false;
                updateManageButton();
                trackTabView(i);
                if (currentTab == 2) {
                    showCacheClearDialog();
                }
                // getFragment looks up the live instance held by the pager, so the shown page is
                // the one refreshed.
                Fragment fragment = pagerAdapter.getFragment(currentTab);
                if (fragment != null && fragment instanceof PageRefreshable) {
                    ((PageRefreshable) fragment).refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Unlike the start-up path in onViewCreated, this switches pages through selectTab. selectTab
     * does nothing while viewPager is null or when the first requested tab is already current.
     */
    @Override
    public void onInitArguments(Bundle args) {
        if (args != null) {
            ArrayList<Integer> tabs = args.getIntegerArrayList("tabs");
            if (tabs != null && !tabs.isEmpty()) {
                selectTab(tabs.get(0));
            }
        }
    }

    /**
     * Only the history page has a local refresh. On any other current page, or before the view is
     * built, this does nothing.
     */
    public void refreshCurrentPage() {
        if (pagerAdapter != null && viewPager != null) {
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment instanceof HistoryFragment) {
                ((HistoryFragment) fragment).refreshLocal();
            }
        }
    }

    /**
     * currentTab is not changed here; it is updated by the page-change listener registered in
     * onViewCreated.
     */
    public void selectTab(int tabIndex) {
        if (viewPager != null && currentTab != tabIndex) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    /**
     * Calls setPageVisible(false) on the page at index if it implements Refreshable. A missing
     * page or any other type is ignored.
     */
    private void setTabEditing(int index) {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getFragment(index);
            if (fragment instanceof Refreshable) {
                ((Refreshable) fragment).setPageVisible(false);
            }
        }
    }

    /**
     * Shows a one-button notice only when ComicCacheUpdater reports a clean count above zero. With
     * no activity attached, nothing happens.
     */
    private void showCacheClearDialog() {
        Activity activity = getActivity();
        if (activity != null) {
            if (ComicCacheUpdater.getCleanCount(activity) > 0) {
                DialogUtils.showCommonDialog(activity, "", activity.getString(R.string.mkz_cache_clear_dirty_hint), false, activity.getString(R.string.mkz_sure), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }, null);
                // The count is reset as soon as the dialog is shown, not on confirmation, so later
                // calls show nothing until the count rises again.
                ComicCacheUpdater.resetCleanCount(activity);
            }
        }
    }

    /**
     * Maps a page index to an action name and reports it to both StatisticsTracker and
     * MmtjManager. An index outside 0 to 3 leaves the action empty, and nothing is sent.
     */
    private void trackTabView(int currentTab) {
        Activity activity = getActivity();
        String action = "";
        switch (currentTab) {
            case 0:
                action = "bookshelfHistory";
                break;
            case 1:
                action = "bookshelfCollection";
                break;
            case 2:
                action = "bookshelfDownload";
                break;
            case 3:
                action = "bookshelfBuy";
                break;
        }

        if (!TextUtils.isEmpty(action)) {
            StatisticsTracker.onEvent(activity, action);
            MmtjManager.getInstance().reportUserEvent(action, "BookshelfFragment");
        }
    }

    /**
     * Shows the manage button only when the current page implements Refreshable and reports
     * isReady. Otherwise the button is made INVISIBLE, which keeps its space in the layout. Before
     * onViewCreated builds the adapter, nothing happens.
     */
    private void updateManageButton() {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getFragment(currentTab);
            if (fragment instanceof Refreshable) {
                boolean isReady = ((Refreshable) fragment).isReady();
                if (isReady) {
                    manageButton.setVisibility(View.VISIBLE);
                    manageButton.setText(R.string.mkz_manage);
                    Activity activity = getActivity();
                    Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.mkz_list_arrange);
                    manageButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else {
                    manageButton.setVisibility(View.INVISIBLE);
                }
            } else {
                manageButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onResume following onViewCreated, which has created pagerAdapter. Only the
        // page currently shown is refreshed on return.
        Fragment fragment = pagerAdapter.getFragment(currentTab);
        if (fragment != null && fragment instanceof PageRefreshable) {

            ((PageRefreshable) fragment).refresh();
        }
    }

    /**
     * An inner class, so getItem can fill the outer tabFragments array. getFragment, used
     * throughout the outer class to reach live pages, comes from TaggedFragmentPagerAdapter.
     */
    private class BookshelfPagerAdapter extends TaggedFragmentPagerAdapter {

        BookshelfPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets its own fragment type, created only on first request. The
            // position order must match the tab order added in onViewCreated.
            if (position == 0) {
                if (tabFragments[position] == null) {
                    tabFragments[position] = new HistoryFragment();
                }
            } else if (position == 1) {
                if (tabFragments[position] == null) {
                    tabFragments[position] = new FavoriteFragment();
                }
            } else if (position == 2) {
                if (tabFragments[position] == null) {
                    tabFragments[position] = new CacheListFragment();
                }
            } else if (position == 3) {
                if (tabFragments[position] == null) {
                    tabFragments[position] = new BuyComicFragment();
                }
            }
            return tabFragments[position];
        }

        @Override
        public int getCount() {
            // Fixed at four, matching the four tabs and the size of tabFragments.
            return 4;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only delegates. The cached instance stays in tabFragments, so getItem returns the
            // same fragment if the page is rebuilt.
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Reaches every live bookshelf; each one refreshes its current page only if that page is the
     * cache list.
     */
    public static void requestCacheRefresh() {
        cacheRefreshSignal.onNext(true);
    }


    /**
     * Refreshes only when the cache list is the page currently shown. Otherwise the signal has no
     * effect here, and the cache page is refreshed by onPageSelected when it is next selected.
     * getActivity() is dereferenced, so the fragment must be attached.
     */
    public void refreshCacheTab() {
        if (!getActivity().isFinishing() && pagerAdapter != null) {
            Fragment cacheFragment = pagerAdapter.getFragment(currentTab);
            if (cacheFragment instanceof CacheListFragment) {
                ((PageRefreshable) cacheFragment).refresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_manage) {
            toggleEditMode();
        }
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Acts only when the current page implements Refreshable; the flag and the button change
     * together. Entering manage mode sets the cancel label and icon and calls refresh3. Leaving it
     * sets the bookshelf manage label with the arrange icon and calls setPageVisible(true).
     */
    public void toggleEditMode() {
        Fragment fragment = pagerAdapter.getFragment(currentTab);
        if (fragment instanceof Refreshable) {
            Refreshable refreshable = (Refreshable) fragment;
            Activity activity = getActivity();
            editing = !editing;
            if (editing) {
                manageButton.setText(R.string.mkz_cancel);
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.mkz_ic_list_cancel);
                manageButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                refreshable.refresh3();
            } else {
                manageButton.setText(R.string.mkz_bookshelf_manage);
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.mkz_list_arrange);
                manageButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                refreshable.setPageVisible(true);
            }
        }
    }
}
