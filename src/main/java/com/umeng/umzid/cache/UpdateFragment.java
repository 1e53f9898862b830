/*
 * Hosts seven pages of daily comic updates in a ViewPager with custom tabs. Tab 0 reads today, tab
 * 1 yesterday, and the others show mkz_week_name entries chosen by weekOffset. loadTitles stores
 * the current Calendar day of week in dayOfWeek, and that value is passed to each page when it is
 * created and when it is selected. A receiver registered in onCreate rebuilds the tabs when the
 * system date changes, and onWeekChanged does the same when a page reports a different today.
 * Selecting a page also switches the today icon and reports an event named by a weekday entry.
 */
package com.umeng.umzid.cache;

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
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.MmtjManager;
import com.umeng.umzid.pro.UpdateDayFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UpdateFragment extends LifecycleFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, UpdateDayFragment.WeekChangeListener {

    private List<String> titles;

    private BroadcastReceiver dateReceiver;
    private int spaceHeight;

    private ViewPager pager;
    private SmartTabLayout tabLayout;
    private int dayOfWeek;

    public UpdateFragment() {
    }

    public static UpdateFragment newInstance(int spaceHeight) {
        UpdateFragment instance = new UpdateFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("arg_space_height", spaceHeight);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Acts only while the view exists, because refreshTabs touches tabLayout and titles. After
        // rebuilding, the visible page gets the new dayOfWeek through setSelectedWeek.
        dateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                    if (getView() != null) {
                        refreshTabs();
                        if (pager != null && pager.getAdapter() instanceof TaggedFragmentPagerAdapter) {
                            Fragment page = ((TaggedFragmentPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
                            if (page instanceof UpdateDayFragment) {
                                ((UpdateDayFragment) page).setSelectedWeek(dayOfWeek);
                            }
                        }
                    }
                }
            }
        };
        if (getArguments() != null) {
            spaceHeight = getArguments().getInt("arg_space_height");
        }

        // The receiver is registered with the context here and unregistered in onDestroy, so it
        // covers the fragment's whole life, not just its view's.
        getContext().registerReceiver(dateReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
    }

    /**
     * setupTabs installs the tab provider before setViewPager runs, so the tabs built there use
     * the fresh titles.
     */
    private void refreshTabs() {
        setupTabs();
        if (tabLayout != null && pager != null) {
            tabLayout.setViewPager(pager);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mkz_fragment_update, container, false);
        tabLayout = (SmartTabLayout) view.findViewById(R.id.smart_tab_layot);
        // titles is created here, so loadTitles and setupTabs can run only after the view has been
        // inflated.
        titles = new ArrayList<>();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter is set before refreshTabs because setViewPager builds the tabs from it.
        pager.setAdapter(new UpdatePagerAdapter(getChildFragmentManager()));
        pager.addOnPageChangeListener(this);
        refreshTabs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(dateReceiver);
    }

    private void setupTabs() {
        loadTitles();

        if (ListUtils.isNotEmpty(titles)) {
            tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {

                @Override
                public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.mkz_layout_update_tab, container, false);
                    ImageView dayIv = (ImageView) view.findViewById(R.id.day_iv);
                    TextView dayTv = (TextView) view.findViewById(R.id.tab_tv);
                    dayTv.setText(titles.get(position));

                    // Only the first tab keeps the day icon visible. updateTodayIcon later swaps
                    // its drawable.
                    if (position == 0) {

                        dayIv.setVisibility(View.VISIBLE);
                    } else {
                        dayIv.setVisibility(View.GONE);
                    }
                    return view;
                }
            });
        }
    }

    // Index into mkz_week_name for the tab that lies the given number of days back
    private int weekOffset(int day) {
        // Example with dayOfWeek 4 and day 2: (2 + 7 - 4) % 7 is 5, so the result is 1. Adding 7
        // before the modulo keeps the sum non-negative, so results stay between 0 and 6.
        return 6 - ((day + 7 - dayOfWeek) % 7);
    }

    @SuppressWarnings("ResourceType")
    private void loadTitles() {
        Calendar cld = CalendarUtils.getInstance();
        // dayOfWeek is re-read from the calendar on every call. This is how a date change reaches
        // both the tab titles and the pages.
        this.dayOfWeek = cld.get(Calendar.DAY_OF_WEEK);
        titles.clear();
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                titles.add(getString(R.string.mkz_today));
            } else if (i == 1) {
                titles.add(getString(R.string.mkz_yesterday));
            } else {
                titles.add(getResources().getStringArray(R.array.mkz_week_name)[weekOffset(i)]);
            }
        }
    }

    private void refreshPageFragment(int position) {
        if (pager.getAdapter() instanceof TaggedFragmentPagerAdapter) {
            Fragment page = ((TaggedFragmentPagerAdapter) pager.getAdapter()).getFragment(position);
            if (page instanceof UpdateDayFragment) {
                ((UpdateDayFragment) page).setSelectedWeek(dayOfWeek);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        updateTodayIcon(i);
        refreshPageFragment(i);
        // weekOffset is applied to every position, including 0 and 1 whose tabs read today and
        // yesterday. The reported name is therefore always an mkz_week_name entry.
        final String day = getResources().getStringArray(R.array.mkz_week_name)[weekOffset(i)];
        MmtjManager.getInstance().reportTaskEvent(day, "ComicUpdateFragment");

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onWeekChanged(int selectedDay, int today) {
        // Rebuilds only when the page's today differs from the stored dayOfWeek. refreshTabs then
        // reloads dayOfWeek through loadTitles.
        if (dayOfWeek != today) {
            refreshTabs();
        }
    }


    private class UpdatePagerAdapter extends TaggedFragmentPagerAdapter {
        UpdatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its index and the dayOfWeek that is current when the page is
            // created.
            return UpdateDayFragment.newInstance(position, dayOfWeek);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
    private void updateTodayIcon(int i) {
        // getTabAt(0) relies on setViewPager having already built the tabs. The icon shows the on
        // drawable only while page 0 is selected.
        View views = tabLayout.getTabAt(0);
        ImageView dayIv = (ImageView) views.findViewById(R.id.day_iv);

        if (i == 0) {
            dayIv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mkz_ic_update_left_today_on));
        } else {
            dayIv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mkz_ic_update_left_today_off));
        }
    }
}
