/*
 * Hosts the home screen: a three-page view pager with rank at 0, recommend at 1 and update at 2,
 * under a header holding a tab indicator, gender-switch buttons and search. Page 1 is selected
 * first. The gender buttons act only while page 1 is current, and which of them is shown follows
 * the value saved under "mkz_choice_sex". The recommend page reports back through
 * RecommendCallback: onSexChanged saves the gender and swaps the buttons, and onScrollY reapplies
 * header visibility. onSetArguments takes a list of tab indexes, selects the first one and
 * forwards the rest to the matching child page. EventBus registration happens in onViewCreated and
 * is undone in onDestroy.
 */
package com.solmetec.mkzhd.business.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.umeng.umzid.cache.TaggedFragmentPagerAdapter;
import com.solmetec.library.base.bean.EventBusMsgBean;
import com.solmetec.library.base.fragment.BaseRxFragment;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.library.utils.StatusBarUtil;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.umeng.umzid.cache.Prefs;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.main.rank.RankContainerFragment;
import com.solmetec.mkzhd.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkzhd.business.main.search.SearchActivity;
import com.solmetec.mkzhd.business.main.update.ComicUpdateFragment;
import com.solmetec.mkzhd.common.views.pageindicator.MkzPageIndicatorLayout1;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPageFragment extends BaseRxFragment implements View.OnClickListener, MkzPageIndicatorLayout1.TabClickListener, RecommendTabFragment.RecommendCallback {

    private ViewPager mViewPager;
    private MkzPageIndicatorLayout1 mPageIndicator;

    private int mItemMarginDP = 3;
    private int statusBarHeight;
    private MainPagerAdapter mPagerAdapter;
    private View headerView;

    private int indicatorWidth;

    /**
     * Only valid after onViewCreated has created mPagerAdapter.
     */
    public Fragment getFragment(int i) {
        return mPagerAdapter.getFragment(i);
    }

    public int getCurrentPosition() {
        // Before the view exists this returns -1, so isRecommendTabSelected is false and the
        // gender buttons do nothing.
        if (mViewPager == null) {
            return -1;
        }
        return mViewPager.getCurrentItem();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sex_b:
            case R.id.sex_b_big:
                // Example: tapping sex_b_big while page 1 is current forwards gender 2 to the
                // recommend page and shows the switch-to-girl toast; on any other page the tap is
                // ignored.
                if (isRecommendTabSelected()) {
                    setGender(2);
                    showMessage(getString(R.string.switch_to_girl), getActivity().getResources().getColor(R.color.switch_boy_toast_bg), R.drawable.toast_girl);
                    MobclickAgent.onEvent(getActivity(), "homeclickGirl");
                }
                break;
            case R.id.sex_g:
            case R.id.sex_g_big:
                if (isRecommendTabSelected()) {
                    setGender(1);
                    showMessage(getString(R.string.switch_to_boy), getActivity().getResources().getColor(R.color.colorPrimary), R.drawable.toast_boy);
                    MobclickAgent.onEvent(getActivity(), "homeclickBoy");
                }
                break;
            case R.id.iv_search:
            case R.id.search_b_big:
                // Search opens whatever page is current.
                startActivity(SearchActivity.newIntent(getContext()));
                MobclickAgent.onEvent(getActivity(), "homeSearch");
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy pairs with the register in onViewCreated; if the view is
        // recreated without the fragment being destroyed, the existing registration is kept.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name matches the one in onResume so the analytics start and end calls pair up.
        MobclickAgent.onPageEnd("MainPageFragment");
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainPageFragment");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard avoids registering twice when the view is recreated on the same instance,
        // since EventBus throws on a duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        headerView = view.findViewById(R.id.mHeadLinearLayout);
        mPageIndicator = (MkzPageIndicatorLayout1) headerView.findViewById(R.id.pagerTab);
        mPageIndicator.setSelectTabBold(true);
        // This runs before the adapter is built, so statusBarHeight is already set when getItem
        // passes it to pages 1 and 2.
        applyStatusBarPadding();
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        Prefs.getPreferences(getContext());
        // Three pages, matching the three tabs added below and the positions 0 to 2 handled in
        // getItem.
        mPagerAdapter = new MainPagerAdapter(getChildFragmentManager(), 3);
        mViewPager.setAdapter(mPagerAdapter);
        headerView.findViewById(R.id.iv_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Converts 3 dp of tab spacing to pixels, for example 6 px at density 2.
        indicatorWidth = DensityUtils.dp2px(getActivity(), mItemMarginDP);
        mPageIndicator.addTab(getString(R.string.mainpage_rank_text), indicatorWidth);
        mPageIndicator.addTab(getString(R.string.mainpage_choice_text), indicatorWidth);
        mPageIndicator.addTab(getString(R.string.mainpage_timeupdate_text), indicatorWidth);
        mPageIndicator.setViewPager(mViewPager);
        headerView.findViewById(R.id.sex_b_big).setOnClickListener(this);
        headerView.findViewById(R.id.sex_g_big).setOnClickListener(this);
        // Starts on the recommend page.
        mPageIndicator.setCurrentItem(1);

        // Applies the header and gender-button state once right away instead of waiting for the
        // first page change.
        onScrollY(0);

        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int scrollY = 0;
                // The recommend page's scroll offset is read whatever page was selected; if that
                // page is not a RecommendTabFragment, the offset stays 0.
                Fragment fragment = mPagerAdapter.getFragment(1);
                if (fragment instanceof RecommendTabFragment) {
                    scrollY = ((RecommendTabFragment) fragment).getScrollY();
                }

                onScrollY(scrollY);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        headerView.findViewById(R.id.search_b_big).setOnClickListener(this);
    }

    @Override
    public void onSexChanged(int sex) {
        // The gender is saved first so later onScrollY calls read the new value.
        Prefs.getPreferences(getActivity()).edit().putInt("mkz_choice_sex", sex).apply();

        // Example: saved gender 1 shows the "b" button, and tapping it sets gender 2, so the two
        // buttons alternate with each switch.
        if (sex == 1) {//取反
            headerView.findViewById(R.id.sex_b_big).setVisibility(View.VISIBLE);//切换到女频
            headerView.findViewById(R.id.sex_g_big).setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.sex_g_big).setVisibility(View.VISIBLE);//切换到男频
            headerView.findViewById(R.id.sex_b_big).setVisibility(View.GONE);
        }


    }


    @Override
    public void onScrollY(int scrollY) {
        // The header is forced visible before the per-page button state is chosen.
        headerView.setVisibility(View.VISIBLE);
        if (getCurrentPosition() == 1) {
            if (headerView.getVisibility() == View.VISIBLE) {
                // With nothing saved, gender defaults to 1, which shows the "b" button.
                int gender = Prefs.getPreferences(getActivity()).getInt("mkz_choice_sex", 1);
                if (gender == 1) {
                    headerView.findViewById(R.id.sex_b_big).setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.sex_g_big).setVisibility(View.GONE);
                } else {
                    headerView.findViewById(R.id.sex_b_big).setVisibility(View.GONE);
                    headerView.findViewById(R.id.sex_g_big).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Off the recommend page, INVISIBLE keeps the "b" button's layout space while GONE
            // removes the "g" button entirely.
            headerView.findViewById(R.id.sex_b_big).setVisibility(View.INVISIBLE);
            headerView.findViewById(R.id.sex_g_big).setVisibility(View.GONE);
        }

    }

    @Override
    public void onSetArguments(Bundle args) {
        if (args != null) {
            // Example: tabs [2, 5, 1] selects page 2 and forwards [5, 1] under "tabs" to the
            // update page; tabs [2] forwards an empty bundle.
            ArrayList<Integer> tabminis = args.getIntegerArrayList("tabs");
            if (tabminis != null && !tabminis.isEmpty()) {
                int current = tabminis.get(0);
                mPageIndicator.setCurrentItem(current);
                List<Integer> extra = new ArrayList<>();
                if (tabminis.size() > 1) {
                    extra.addAll(tabminis.subList(1, tabminis.size()));
                }
                Bundle extraBundle = new Bundle();
                if (!extra.isEmpty()) {
                    // The cast holds because extra was created as an ArrayList.
                    extraBundle.putIntegerArrayList("tabs", (ArrayList<Integer>) extra);
                }
                // Only children the fragment manager already holds receive the forwarded
                // arguments.
                List<Fragment> children = getChildFragmentManager().getFragments();
                if (children != null && !children.isEmpty()) {
                    Class<?> aClass;
                    // Any index other than 0 or 2 maps to the recommend page class.
                    switch (current) {
                        case 0:
                            aClass = RankContainerFragment.class;
                            break;
                        case 2:
                            aClass = ComicUpdateFragment.class;
                            break;
                        default:
                            aClass = RecommendTabFragment.class;
                            break;
                    }
                    for (Fragment child : children) {
                        // isAssignableFrom is true when the child's class is aClass itself or a
                        // superclass of it, and each match is cast to BaseRxFragment.
                        if (child != null && child.getClass().isAssignableFrom(aClass)) {
                            ((BaseRxFragment) child).onSetArguments(extraBundle);
                        }
                    }
                }
            }
        }
    }

    public class MainPagerAdapter extends TaggedFragmentPagerAdapter {

        /**
         * The default of 2 is replaced by the constructor argument.
         */
        public int pageCount = 2;

        public MainPagerAdapter(FragmentManager fm, int pageCout) {
            super(fm);
            pageCount = pageCout;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Builds a new page on each call. Pages 1 and 2 receive the status bar height and log an
         * analytics event, page 1 reports back to this fragment, and any other position returns
         * null.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new RankContainerFragment();
            } else if (position == 1) {
                MobclickAgent.onEvent(getActivity(), "homeRecommend");
                RecommendTabFragment recommendTabFragment = RecommendTabFragment.newInstance(statusBarHeight);
                recommendTabFragment.setCallback(MainPageFragment.this);
                return recommendTabFragment;
            } else if (position == 2) {
                MobclickAgent.onEvent(getActivity(), "homeUpdate");
                return ComicUpdateFragment.newInstance(statusBarHeight);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    @Override
    public void onTabClick(MkzPageIndicatorLayout1.TabView tabView, int index) {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventBusMsgBean msgBean) {
    }

    /**
     * The gender is forwarded only when page 1 exists as a RecommendTabFragment; otherwise the
     * call does nothing.
     */
    private void setGender(final int gender) {
        if (mPagerAdapter != null) {
            final Fragment fragment = mPagerAdapter.getFragment(1);
            if (fragment != null && fragment instanceof RecommendTabFragment) {
                ((RecommendTabFragment) fragment).onSexChanged(gender);
            }
        }
    }

    private boolean isRecommendTabSelected() {
        return getCurrentPosition() == 1;
    }


    /**
     * @description: 使TitleView高度起始于StatusBar的底部
     */
    private void applyStatusBarPadding() {
        // The local shadows the field and is copied into it after the padding is applied.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight((Context) getActivity());
        headerView.setPadding(headerView.getPaddingLeft(), statusBarHeight, headerView.getPaddingRight(), headerView.getPaddingBottom());
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * Callers pass a resolved color value from getColor in colorRes, not a resource id.
     */
    private void showMessage(String msg, int colorRes, @DrawableRes int iconRes) {
        DialogUtils.showIconToast(getActivity(), msg, colorRes, iconRes);
    }
}
