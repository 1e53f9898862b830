/*
 * Builds the ranking pager. Once the view exists, initTabs fills tabBeans with six fixed rank tabs
 * and adds one icon tab and one RankListFragment per bean, in the same order. It hands both lists
 * to RankPagerAdapter, so page i shows rankFragments[i] titled by tabBeans[i]. The indicator is
 * then bound to the ViewPager and moved to the tab whose name matches the "current_tab" argument
 * set by newInstance. The fragment and the adapter share tabBeans and rankFragments, so the two
 * lists must keep the same length and order.
 */
package com.solmetec.mkzhd.business.main.rank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.library.base.fragment.BaseRxFragment;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.RankTabBean;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.views.pageindicator.MkzPageIndicatorLayout1;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用：排行榜主页面
 */

public class RankContainerFragment extends BaseRxFragment{

    private MkzPageIndicatorLayout1 tabLayout;
    private ViewPager viewPager;
    /**
     * Tab beans in display order; the adapter reads page titles from this same list instance.
     */
    private List<RankTabBean> tabBeans = new ArrayList<>();
    private RankPagerAdapter pagerAdapter;

    /**
     * Page fragments, index-aligned with tabBeans and filled only by initTabs.
     */
    List<RankListFragment> rankFragments = new ArrayList<>();

    /**
     * Stores the tab name under "current_tab"; initTabs compares it with each bean's rank name to
     * choose the opening page.
     */
    public static RankContainerFragment newInstance(String tabName) {
        RankContainerFragment rankFragment = new RankContainerFragment();
        Bundle args = new Bundle();
        args.putString("current_tab",tabName);
        rankFragment.setArguments(args);

        return rankFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.mkz_fragment_rank_container,container,false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (MkzPageIndicatorLayout1) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // Runs after both views are found, because initTabs adds tabs to tabLayout and sets the
        // adapter on viewPager.
        initTabs();
    }

    private void initTabs(){
        // Both lists are cleared first, so a recreated view does not append a second set of six
        // tabs and fragments.
        rankFragments.clear();
        tabBeans.clear();
        // Display order differs from the rank type numbers: the tabs appear with types 0, 2, 4, 1,
        // 3, 5. Downstream, the type, not the position, picks the request and the count label.
        tabBeans.add(new RankTabBean(getString(R.string.mkz_rank_popular_tab), 0));
        tabBeans.add(new RankTabBean(getString(R.string.mkz_rank_ticket_tab), 2));
        tabBeans.add(new RankTabBean(getString(R.string.mkz_rank_collection_tab), 4));
        tabBeans.add(new RankTabBean(getString(R.string.mkz_rank_exclusive_tab), 1));
        tabBeans.add(new RankTabBean(getString(R.string.mkz_rank_latest_tab), 3));
        tabBeans.add(new RankTabBean(getString(R.string.mkz_rank_ascension_tab), 5));

        // Gap between each tab's icon and its text: 6dp converted to pixels for the current screen
        // density.
        int iconPadding = DensityUtils.dp2px(getActivity(),6f);

        //初始化tabs
        if (ListUtils.isNotEmpty(tabBeans)){
            RankListFragment rankFragment;
            // Each branch matches the bean name against one tab string to pick its icon. A bean
            // matching none gets neither a tab nor a fragment, which would leave rankFragments
            // shorter than tabBeans.
            for (RankTabBean tabBean : tabBeans){
                if (getString(R.string.mkz_rank_popular_tab).equals(tabBean.getRankName())){
                    tabLayout.addTabWithIcon(tabBean.getRankName(), R.drawable.mkz_ic_rank_rqb,iconPadding,0);
                    rankFragment = RankListFragment.newInstance(tabBean);
                    rankFragments.add(rankFragment);
                }else if (getString(R.string.mkz_rank_ticket_tab).equals(tabBean.getRankName())){
                    tabLayout.addTabWithIcon(tabBean.getRankName(),R.drawable.mkz_ic_rank_ypb,iconPadding,0);
                    rankFragment = RankListFragment.newInstance(tabBean);
                    rankFragments.add(rankFragment);
                }else if (getString(R.string.mkz_rank_collection_tab).equals(tabBean.getRankName())){
                    tabLayout.addTabWithIcon(tabBean.getRankName(),R.drawable.mkz_ic_rank_scb,iconPadding,0);
                    rankFragment = RankListFragment.newInstance(tabBean);
                    rankFragments.add(rankFragment);
                }else if (getString(R.string.mkz_rank_exclusive_tab).equals(tabBean.getRankName())){
                    tabLayout.addTabWithIcon(tabBean.getRankName(),R.drawable.mkz_ic_rank_djb,iconPadding,0);
                    rankFragment = RankListFragment.newInstance(tabBean);
                    rankFragments.add(rankFragment);
                }else if (getString(R.string.mkz_rank_latest_tab).equals(tabBean.getRankName())){
                    tabLayout.addTabWithIcon(tabBean.getRankName(),R.drawable.mkz_ic_rank_xzb,iconPadding,0);
                    rankFragment = RankListFragment.newInstance(tabBean);
                    rankFragments.add(rankFragment);
                }else if (getString(R.string.mkz_rank_ascension_tab).equals(tabBean.getRankName())){
                    tabLayout.addTabWithIcon(tabBean.getRankName(),R.drawable.mkz_ic_rank_ssb,iconPadding,0);
                    rankFragment = RankListFragment.newInstance(tabBean);
                    rankFragments.add(rankFragment);
                }
            }

        }

        // The adapter stores these list references directly, so later changes to either list show
        // through getItem, getCount and getPageTitle.
        pagerAdapter = new RankPagerAdapter(getChildFragmentManager(),tabBeans,rankFragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setSelectTabBold(true); //设置选中的page是否加粗
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The ranking opens on the tab named by the "current_tab" argument, else on the first tab.
        int currentTab = 0;
        String tabName = getArguments() != null ? getArguments().getString("current_tab") : null;
        // Example: a "current_tab" equal to the collection tab's name stops the loop at i = 2. A
        // null or unmatched name leaves currentTab at 0.
        for (int i = 0; i < tabBeans.size(); i++) {
            if (tabBeans.get(i).getRankName().equals(tabName)) {
                currentTab = i;
                break;
            }
        }
        tabLayout.setCurrentItem(currentTab);

    }

    /**
     * Serves the prebuilt fragments by position instead of creating new ones in getItem.
     */
    public class RankPagerAdapter extends FragmentStatePagerAdapter {
        List<RankTabBean> tabBeans;
        List<RankListFragment> fragments;

        public RankPagerAdapter(FragmentManager fm,List<RankTabBean> list,List<RankListFragment> list2) {
            super(fm);
            this.tabBeans = list;
            this.fragments = list2;

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE reports every page as changed when notifyDataSetChanged runs, so the
            // pager rebuilds all pages.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabBeans.get(position).getRankName();
        }

        @Override
        public int getCount() {
            // The count comes from the fragment list, not from tabBeans; an empty list yields zero
            // pages.
            return ListUtils.isNotEmpty(fragments) ? fragments.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
