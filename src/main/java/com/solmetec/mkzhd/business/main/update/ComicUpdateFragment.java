/*
 * Hosts seven pages of daily comic updates in a ViewPager with a SmartTabLayout strip, labelled
 * relative to today's day of the week. todayWeek, taken from Calendar.DAY_OF_WEEK, is shared
 * state: it builds the tab titles, is passed to each new page, and maps a tab position to an index
 * into the week_update array. refreshTabs recomputes it and rebinds the tabs. It runs when the
 * view is created, when the system date changes and when a page reports a different current week,
 * and on a date change the current page is given the new week through setSelectedWeek.
 * onCreateView must run before onViewCreated, since refreshTabs uses the tab layout and title list
 * it creates.
 */
package com.solmetec.mkzhd.business.main.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.umzid.cache.TaggedFragmentPagerAdapter;
import com.solmetec.library.base.fragment.BaseRxFragment;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.MmtjManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description:更新漫画列表一级页面
 */

public class ComicUpdateFragment extends BaseRxFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, ComicUpdateListFragment.OnWeekChangeListener {
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> tabTitles;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays active for the fragment's
     * whole life, across view recreation.
     */
    private BroadcastReceiver dateChangedReceiver;
    /**
     * A Calendar.DAY_OF_WEEK value, from 1 for Sunday to 7 for Saturday, set by initTabTitles.
     */
    private int todayWeek;

    public static ComicUpdateFragment newInstance(int spaceHeight) {
        ComicUpdateFragment comicUpdateFragment = new ComicUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_space_height", spaceHeight);
        comicUpdateFragment.setArguments(bundle);
        return comicUpdateFragment;
    }

    /**
     * Passes todayWeek to the page at this position if the adapter has already created it. That
     * page reloads only when the week differs from its own.
     */
    private void refreshListFragment(int position) {
        if (viewPager.getAdapter() instanceof TaggedFragmentPagerAdapter) {
            Fragment fragment = ((TaggedFragmentPagerAdapter) viewPager.getAdapter()).getFragment(position);
            if (fragment instanceof ComicUpdateListFragment) {
                ComicUpdateListFragment comicUpdateListFragment = (ComicUpdateListFragment) fragment;
                comicUpdateListFragment.setSelectedWeek(todayWeek);
            }
        }
    }

    private void updateTabIcon(int position) {
        // Only the first tab carries the update icon, which is highlighted while that tab is the
        // selected page.
        View updatePage = tabLayout.getTabAt(0);
        ImageView updateIcon = (ImageView) updatePage.findViewById(R.id.icon_update_on);
        if (position == 0) {
            updateIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tab_btn_next_highlight));
        } else {
            updateIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tab_btn_next));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateChangedReceiver = new BroadcastReceiver() {
            @Override
        public void onReceive(Context context, Intent intent) {
                // Listening starts in onCreate, before any view exists, so the getView() check
                // skips broadcasts that arrive while the pager and tab views may not be ready.
                if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) && getView() != null) {
                    refreshTabs();
                    if (viewPager != null && viewPager.getAdapter() instanceof TaggedFragmentPagerAdapter) {
                        Fragment fragment = ((TaggedFragmentPagerAdapter) viewPager.getAdapter()).getFragment
                              (viewPager.getCurrentItem());
                        if (fragment instanceof ComicUpdateListFragment) {
                            ComicUpdateListFragment comicUpdateListFragment = (ComicUpdateListFragment) fragment;
                            comicUpdateListFragment.setSelectedWeek(todayWeek);
                        }
                    }
                }
            }
        };
        if (getArguments() != null) {
            int spaceHeight = getArguments().getInt("arg_space_height");
            //do nothing
        }
        getContext().registerReceiver(dateChangedReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_viewpager, container, false);
        tabLayout = (SmartTabLayout) view.findViewById(R.id.comic_update_tab);
        tabTitles = new ArrayList<>();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        getContext().unregisterReceiver(dateChangedReceiver);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        updateTabIcon(position);
        refreshListFragment(position);
        // week_update is indexed with toWeekIndex, the same mapping the tab titles use, so the
        // reported name matches the tab label.
        String[] weekArr = getResources().getStringArray(R.array.week_update);
        //记录usm埋点数据统计
        MmtjManager.getInstance().reportTaskEvent(weekArr[toWeekIndex(position)], "ComicUpdateFragment");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The pager is set up here, after onCreateView has created the tabLayout and tabTitles
        // that refreshTabs needs.
        viewPager.setAdapter(new WeekPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        refreshTabs();
    }

    @Override
    public void onWeekChanged(int id, int currentWeek) {
        // Only a page whose recomputed week differs from todayWeek triggers a rebuild, and the
        // rebuild also updates todayWeek.
        if (todayWeek != currentWeek) {
            refreshTabs();
        }
    }

    /**
     * Maps a tab position to an index into week_update, stepping backwards from today. With
     * todayWeek 3, position 2 gives (2+7-3)%7=6 and so index 0, and positions 3, 4 and 5 give 6, 5
     * and 4, wrapping from 0 back to 6.
     */
    private int toWeekIndex(int position) {
        return 6 - (position + 7 - todayWeek) % 7;
    }

    private void initTabTitles() {
        // Titles are rebuilt on each call. Positions 0 and 1 use fixed strings, and positions 2 to
        // 6 come from week_update through toWeekIndex.
        todayWeek = CalendarUtils.getInstance().get(Calendar.DAY_OF_WEEK);
        tabTitles.clear();
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                tabTitles.add(getString(R.string.week_zero));
            } else if (i == 1) {
                tabTitles.add(getString(R.string.week_one));
            } else {
                tabTitles.add(getResources().getStringArray(R.array.week_update)[toWeekIndex(i        )]);
            }
        }
    }

    private void refreshTabs() {
        // setupTabView must run first so that the tab provider holds the new titles when
        // setViewPager builds the tabs.
        setupTabView();
        if (tabLayout != null && viewPager != null) {
            tabLayout.setViewPager(viewPager);
        }
    }

    private void setupTabView() {
        initTabTitles();
        if (ListUtils.isNotEmpty(tabTitles)) {
            tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
                @Override
            public View createTabView(ViewGroup viewGroup, int i, PagerAdapter pagerAdapter) {
                    // The icon is visible only on tab 0, and updateTabIcon later switches its
                    // image when the selection changes.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_tab_without_new, viewGroup, false);
                    ImageView updateIcon = (ImageView) view.findViewById(R.id.icon_update_on);
                    final TextView tab = (TextView) view.findViewById(R.id.tab_text);
                    tab.setText(tabTitles.get(i));
                    if (i == 0) {
                        updateIcon.setVisibility(View.VISIBLE);
                    } else {
                        updateIcon.setVisibility(View.GONE);
                    }
                    return view;
                }
            });
        }
    }

    private class WeekPagerAdapter extends TaggedFragmentPagerAdapter {

        WeekPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
public int getCount() {
            return 7;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its position and the value of todayWeek at the moment the adapter
            // creates it.
            return ComicUpdateListFragment.newInstance(position, todayWeek);
        }

    }

}
