/*
 * Home screen container: a three-page ViewPager driven by a tab indicator in a title bar, which
 * also holds a boy/girl toggle and a search button. onViewCreated builds everything in order: the
 * status bar padding first, because its stored height is later handed to the pages the adapter
 * creates, then the adapter, tabs and listeners, and finally it selects the middle page and syncs
 * the toggle. Whether the toggle shows depends on the current page and on the "mkz_choice_sex"
 * preference. Taps on the toggle switch the recommend page's sex through setRecommendSex, and that
 * page calls back through onSexChanged and onScrollY. onInitArguments routes a list of tab indices
 * down into the child pages.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.library.base.bean.EventBusMsgBean;
import com.solmetec.library.base.fragment.BaseRxFragment;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.main.rank.RankContainerFragment;
import com.solmetec.mkzhd.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkzhd.business.main.search.SearchActivity;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.views.pageindicator.MkzPageIndicatorLayout1;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页分页fragment
 */
public class MainPageFragment extends LifecycleFragment implements View.OnClickListener, RecommendTabFragment.RecommendCallback, MkzPageIndicatorLayout1.TabClickListener {

    private ViewPager viewPager;
    private MkzPageIndicatorLayout1 indicatorLayout;
    /**
     * Set by applyStatusBarPadding and passed to the recommend and update pages when the adapter
     * builds them, so it must be set before any page is created.
     */
    private int statusBarHeight;
    private View titleLayout;
    private MainPagerAdapter pagerAdapter;
    private int tabWidth;
    private int tabCount = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mkz_fragment_page_main, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view can be created again for the same fragment instance, while unregistering only
        // happens in onDestroy, so this check avoids a second register call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //布局
        titleLayout = view.findViewById(R.id.title_layout_white);
        indicatorLayout = (MkzPageIndicatorLayout1) titleLayout.findViewById(R.id.tab_layout_white);
        indicatorLayout.setSelectTabBold(true);
        // Runs before the adapter is created so that statusBarHeight is ready for the pages it
        // builds.
        applyStatusBarPadding();

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        Prefs.getPreferences(getContext());
        // The count of 3 matches the three tabs added below, one page per tab.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), 3);
        viewPager.setAdapter(pagerAdapter);
        // An empty listener still makes the row clickable, so taps on it are consumed instead of
        // reaching views behind it.
        titleLayout.findViewById(R.id.line_tabLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tabWidth = DensityUtils.dpToPx(getActivity(), tabCount);

        indicatorLayout.addTab(getString(R.string.mkz_tab_rank), tabWidth);
        indicatorLayout.addTab(getString(R.string.mkz_tab_recommend), tabWidth);
        indicatorLayout.addTab(getString(R.string.mkz_tab_update), tabWidth);
        indicatorLayout.setViewPager(viewPager);
        titleLayout.findViewById(R.id.white_boy_choiced).setOnClickListener(this);
        titleLayout.findViewById(R.id.white_girl_choiced).setOnClickListener(this);

        // Opens on the recommend page (index 1). onScrollY(0) then sets the toggle from the
        // pager's current page and the stored sex.
        indicatorLayout.setCurrentItem(1);
        onScrollY(0);

        indicatorLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Always reads page 1, whatever position was selected; on any other position
                // onScrollY hides the toggle regardless of the value passed.
                Fragment fragment = pagerAdapter.getFragment(1);
                int scrollyY = 0;
                if (fragment instanceof RecommendTabFragment) {
                    scrollyY = ((RecommendTabFragment) fragment).getScrollY();
                }
                onScrollY(scrollyY);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        View searchButton = titleLayout.findViewById(R.id.white_tab_search);
        searchButton.setOnClickListener(this);
    }

    /**
     * Called by the recommend page and after page changes. The scroll value is not read; the
     * result depends only on the current page and the stored sex. On page 1 with stored sex 1
     * (also the default when unset) the boy icon shows, and any other value shows the girl icon.
     * Off page 1 the boy icon becomes INVISIBLE, keeping its space, and the girl icon becomes
     * GONE.
     */
    @Override
    public void onScrollY(int scrolly) {
        titleLayout.setVisibility(View.VISIBLE);
        int currentItem = getCurrentTab();
        if (currentItem == 1) {
            if (titleLayout.getVisibility() == View.VISIBLE) {
                if (Prefs.getPreferences(getActivity()).getInt("mkz_choice_sex", 1) == 1) {
                    titleLayout.findViewById(R.id.white_boy_choiced).setVisibility(View.VISIBLE);
                    titleLayout.findViewById(R.id.white_girl_choiced).setVisibility(View.GONE);
                } else {
                    titleLayout.findViewById(R.id.white_boy_choiced).setVisibility(View.GONE);
                    titleLayout.findViewById(R.id.white_girl_choiced).setVisibility(View.VISIBLE);
                }
            }

        } else {
            titleLayout.findViewById(R.id.white_boy_choiced).setVisibility(View.INVISIBLE);
            titleLayout.findViewById(R.id.white_girl_choiced).setVisibility(View.GONE);
        }
    }

    /**
     * Callback from the recommend page: stores the sex under the same key that onScrollY reads and
     * updates the icons at once, so the preference and the title bar stay in step.
     */
    @Override
    public void onSexChanged(int sex) {
        Prefs.getPreferences(getActivity()).edit().putInt("mkz_choice_sex", sex).apply();
        if (sex == 1) {
            titleLayout.findViewById(R.id.white_boy_choiced).setVisibility(View.VISIBLE);
            titleLayout.findViewById(R.id.white_girl_choiced).setVisibility(View.GONE);
        } else {
            titleLayout.findViewById(R.id.white_girl_choiced).setVisibility(View.VISIBLE);
            titleLayout.findViewById(R.id.white_boy_choiced).setVisibility(View.GONE);
        }
    }

    private void applyStatusBarPadding() {
        // The top padding becomes the status bar height so the title content sits below the status
        // bar; the other paddings keep their layout values.
        int statusBar = ScreenUtils.getStatusBarHeight((Context) getActivity());
        titleLayout.setPadding(titleLayout.getPaddingLeft(), statusBar, titleLayout.getPaddingRight(), titleLayout.getPaddingBottom());
        statusBarHeight = statusBar;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Expects a "tabs" list where the first entry selects this container's page and the rest is
     * passed on to that page. Example: [0, 2] selects the rank page and sends [2] to the
     * RankContainerFragment, while [2] alone selects the update page and sends an empty Bundle. It
     * uses indicatorLayout, so it must run after onViewCreated.
     */
    @Override
    public void onInitArguments(Bundle argument) {
        if (argument != null) {
            // 分发剩余的页面tab
            ArrayList<Integer> tabs = argument.getIntegerArrayList("tabs");
            if (tabs != null && !tabs.isEmpty()) {
                int tab = tabs.get(0);
                indicatorLayout.setCurrentItem(tab);
                ArrayList<Integer> childTabs = new ArrayList<>();
                if (tabs.size() > 1) {
                    childTabs.addAll(tabs.subList(1, tabs.size()));
                }
                Bundle args = new Bundle();
                if (!childTabs.isEmpty()) {
                    args.putIntegerArrayList("tabs", childTabs);
                }
                // 分发给其他页面
                FragmentManager fm = getChildFragmentManager();
                // Only fragments already added to the child manager receive the arguments; a page
                // the adapter has not built yet gets none.
                List<Fragment> fragments = fm.getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    Class<? extends Fragment> targetFrag;
                    switch (tab) {
                        case 0: {
                            targetFrag = RankContainerFragment.class;
                            break;
                        }
                        case 2: {
                            targetFrag = UpdateFragment.class;
                            break;
                        }
                        // Any index other than 0 or 2 targets the recommend page.
                        default: {
                            targetFrag = RecommendTabFragment.class;
                            break;
                        }
                    }
                    for (Fragment frag : fragments) {
                        // isAssignableFrom is true when targetFrag is the fragment's own class or
                        // a subclass of it.
                        if (frag != null && frag.getClass().isAssignableFrom(targetFrag)) {
                            // LifecycleFragment pages take onInitArguments and BaseRxFragment
                            // pages take onSetArguments; a fragment of neither type is skipped.
                            if (frag instanceof LifecycleFragment) {
                                ((LifecycleFragment) frag).onInitArguments(args);
                            } else if (frag instanceof BaseRxFragment) {
                                ((BaseRxFragment) frag).onSetArguments(args);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTabClick(MkzPageIndicatorLayout1.TabView tabView, int position) {
    }

    @Override
    public void onClick(View view) {
        // The icon on show stands for the current sex, so a tap switches to the other one: the boy
        // icon sets 2 and the girl icon sets 1. Switching only happens while the recommend page is
        // current.
        switch (view.getId()) {
            case R.id.transparent_boy_choiced:
            case R.id.white_boy_choiced:
                if (isOnRecommendTab()) {
                    setRecommendSex(2);
                    showSexToast(getString(R.string.mkz_sex_choiced_girl), getActivity().getResources().getColor(R.color.mkz_girls), R.drawable.mkz_pic_sex_girl);
                    StatisticsTracker.onEvent(getActivity(), "homeclickGirl");
                }
                break;
            case R.id.transparent_girl_choiced:
            case R.id.white_girl_choiced:
                if (isOnRecommendTab()) {
                    setRecommendSex(1);
                    showSexToast(getString(R.string.mkz_sex_choiced_boy), getActivity().getResources().getColor(R.color.mkz_boys), R.drawable.mkz_pic_sex_boy);
                    StatisticsTracker.onEvent(getActivity(), "homeclickBoy");
                }
                break;
            case R.id.transparent_tab_search:
            case R.id.white_tab_search:
                Intent intent = SearchActivity.newIntent(getContext());
                startActivity(intent);
                StatisticsTracker.onEvent(getActivity(), "homeSearch");
                break;
        }
    }

    private boolean isOnRecommendTab() {
        return getCurrentTab() == 1;
    }

    private void showSexToast(String sex, int color, int drawableRes) {
        DialogUtils.showIconToast(getActivity(), sex, color, drawableRes);
    }

    /**
     * Does nothing before the adapter exists or when page 1 is not a RecommendTabFragment.
     */
    private void setRecommendSex(int sex) {
        if (pagerAdapter != null) {
            Fragment recommend = pagerAdapter.getFragment(1);
            if (recommend != null && recommend instanceof RecommendTabFragment) {
                ((RecommendTabFragment) recommend).onSexChanged(sex);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventBusMsgBean msgBean) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause, so each visible period is counted once.
        StatisticsTracker.onPageStart("MainPageFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsTracker.onPageEnd("MainPageFragment");
    }

    /**
     * 返回当前tab，-1表示错误
     */
    public int getCurrentTab() {
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    /**
     * Needs pagerAdapter, so call it only after onViewCreated.
     */
    public Fragment getPageFragment(int pageIndex) {
        return pagerAdapter.getFragment(pageIndex);
    }

    /**
     * 首页分页适配器
     */
    public class MainPagerAdapter extends TaggedFragmentPagerAdapter {

        /**
         * The default of 2 is always replaced by the constructor's count.
         */
        public int pageCount = 2;

        public MainPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            pageCount = count;
        }

        /**
         * Builds a page on demand, and positions outside 0 to 2 return null. The statistics events
         * fire when a page is built, not each time it is shown.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new RankContainerFragment();
                    break;
                case 1:
                    StatisticsTracker.onEvent(getActivity(), "homeRecommend");
                    // The recommend page gets this fragment as its callback for scroll and sex
                    // changes.
                    fragment = RecommendTabFragment.newInstance(statusBarHeight);
                    ((RecommendTabFragment) fragment).setCallback(MainPageFragment.this);
                    break;
                case 2:
                    StatisticsTracker.onEvent(getActivity(), "homeUpdate");
                    fragment = UpdateFragment.newInstance(statusBarHeight);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Does not call through to the base adapter, so no removal work runs for pages that leave
         * the pager's range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

}
