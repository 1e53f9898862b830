/*
 * Record screen that hosts four record tabs (gold, VIP, month tickets and reading tickets) in a
 * ViewPager below a shared header and tab indicator. Each tab is a BaseRecordListFragment created
 * with a spacer height, and it reports its scroll offset through onChildScroll. That method slides
 * the header up by at most headerHeight. When the user drags or selects a page, the page being
 * revealed gets syncScroll with the header's visible height, so its list lines up with where the
 * header now sits. A pull refresh and UserManager state events refresh either every tab or only
 * the affected ones, and the pager adapter keeps every page alive so they can be found again.
 */
package com.solmetec.mkzhd.business.user.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.trello.rxlifecycle.android.FragmentEvent;
import rx.Observable;
import rx.functions.Func4;
import com.solmetec.mkzhd.business.detail.ChildScrollHost;
import rx.functions.Action1;
import com.umeng.umzid.cache.TaggedFragmentPagerAdapter;
import com.solmetec.library.base.fragment.BaseRefreshDetailFragment;
import com.umeng.umzid.cache.ScreenUtils;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.UserAccountData;
import com.solmetec.mkzhd.bean.UserFundInfo;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.bean.UserRelationInfo;
import com.solmetec.mkzhd.bean.update.UserThridPartBindInfo;
import com.solmetec.mkzhd.business.detail.ChildScrollListener;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.views.pageindicator.MkzPageIndicatorLayout;

public class MyAccountRecordFragment extends BaseRefreshDetailFragment<UserAccountData> implements ViewPager.OnPageChangeListener, ChildScrollHost {

    /**
     * Changed by updateTitle whenever the pager scrolls or a page is selected.
     */
    protected TextView titleText;

    /**
     * Farthest the header may slide up. It is also sent to the tabs as the tabHeight argument of
     * syncScroll.
     */
    private int headerHeight;
    private ViewPager viewPager;
    private View headerView;

    private RecordPagerAdapter pagerAdapter;
    private UserManager userManager;

    /**
     * Forces the first requestData to be a refresh, but keeps that first call from refreshing the
     * child tabs.
     */
    private boolean firstLoad = true;

    /**
     * pagerAdapter is null until onViewCreated, so early calls do nothing.
     */
    private void refreshChildren() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshAll();
        }
    }


    /**
     * Builds one UserAccountData from the cached UserManager values. Unlike the account summary
     * screen, it does not ask UserManager to refresh anything.
     */
    @Override
    protected Observable<UserAccountData> createObservable(boolean refresh) {
        Observable<UserInfo> o1 = Observable.just(userManager.getUserInfo());
        Observable<UserFundInfo> o2 = Observable.just(userManager.getUserFundInfo());
        Observable<UserRelationInfo> o3 = Observable.just(userManager.getUserRelationInfo());
        Observable<UserThridPartBindInfo> o5 = Observable.just(userManager.getThirdPartBindInfo());

        return Observable.zip(o1, o2, o3, o5, new Func4<UserInfo, UserFundInfo, UserRelationInfo, UserThridPartBindInfo, UserAccountData>() {
            @Override
            public UserAccountData call(UserInfo userInfo, UserFundInfo accountRecord, UserRelationInfo userRelationInfo, UserThridPartBindInfo userThridPartBindInfo) {
                UserAccountData data = new UserAccountData(userInfo, accountRecord, userRelationInfo, userThridPartBindInfo);
                return data;
            }
        });
    }

    @Override
    protected void loadData(boolean refresh) {
        // When logged out, pull is disabled and state view 1 is shown. The child tabs handle their
        // own logged-out state in fetchPage.
        if (userManager.isLoggedIn()) {
            refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            super.loadData(refresh);
        } else {
            refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            showStateView(1);
        }
    }

    @Override
    protected void requestData(boolean refresh) {
        // Example: the first call with refresh true passes true but skips refreshChildren because
        // firstLoad is still true. A later pull refresh (refresh true) also refreshes all four
        // tabs. Calls with refresh false never refresh the tabs.
        super.requestData(firstLoad || refresh);
        if (!firstLoad && refresh) {
            refreshChildren();
        }
        firstLoad = false;
    }

    @Override
    protected void showData(UserAccountData data) {
    }

    protected void updateTitle(int position) {
        // Positions 0 to 3 each have their own title. Any other position falls back to the
        // position 0 title.
        switch (position) {
            case 0:
                titleText.setText(getString(R.string.user_sub_record_title));
                break;
            case 1:
                titleText.setText(getString(R.string.vip_record));
                break;
            case 2:
                titleText.setText(getString(R.string.user_month_record));
                break;
            case 3:
                titleText.setText(getString(R.string.read_ticket_record));
                break;
            default:
                titleText.setText(getString(R.string.user_sub_record_title));
                break;
        }
    }

    @Override
    protected View createRefreshContent() {
        refreshView.getRefreshableView().setFillViewport(true);
        return layoutInflater.inflate(R.layout.fragment_account_record, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = UserManager.getInstance();
        UserManager.getInstance().getStateObservable().compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer type) {
                if (type.intValue() == 1) {
                    //登录/登出
                    loadData(false);
                    // Login and logout can change every tab's contents, so all of them reload.
                    refreshChildren();
                } else if (type.intValue() == 4) {
                    //金币更新
                    if (pagerAdapter != null) {
                        // A gold update refreshes only tab 0.
                        pagerAdapter.refreshItem(0);
                    }
                } else if (type.intValue() == 5) {
                    //月票变化
                    if (pagerAdapter != null) {
                        // A month ticket change refreshes tabs 1 and 2.
                        pagerAdapter.refreshItem(1);
                        pagerAdapter.refreshItem(2);
                    }
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int currentPageIndex = viewPager.getCurrentItem();
        // positionOffsetPixels is above 0 only while the pager sits between two pages. position is
        // always the left one of those two.
        if (positionOffsetPixels > 0) {
            Fragment pageFragment;
            // Example: with current page 2, dragging back shows position 1, which is below 2, so
            // page 1 is synced. Dragging forward gives position 2, so page 3 is synced.
            if (position < currentPageIndex) {
                // getFragment returns the fragment already added, so this sync reaches the page on screen.
                pageFragment = pagerAdapter.getFragment(position);
            } else {
                pageFragment = pagerAdapter.getFragment(position + 1);
            }
            if (pageFragment instanceof ChildScrollListener) {
                ((ChildScrollListener) pageFragment).syncScroll((int) (headerView.getHeight() + headerView.getTranslationY()),
                        headerView.getHeight(), headerHeight);
            }
        }
        // Runs on every scroll callback and always uses the page the pager currently counts as
        // current.
        updateTitle(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // Looks up the fragment already added through getFragment(position), unlike getItem.
        Fragment pageFragment = pagerAdapter.getFragment(position);
        updateTitle(position);
        if (pageFragment instanceof ChildScrollListener) {
            ((ChildScrollListener) pageFragment).syncScroll((int) (headerView.getHeight() + headerView.getTranslationY()),
                    headerView.getHeight(), headerHeight);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tabs receive headerOffset as their spaceScroll. It is this dimension plus 21dp, so
        // each list's spacer row is that much taller than headerHeight, the header's slide limit.
        int headerOffset = getResources().getDimensionPixelOffset(R.dimen.integer_100);
        headerOffset += ScreenUtils.dipToPx(getContext(), 21.0F);
        headerHeight = getResources().getDimensionPixelOffset(R.dimen.integer_100);
        headerView = view.findViewById(R.id.header);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The listener is registered before the adapter is set. Every callback reads pagerAdapter,
        // which is assigned on the next line.
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new RecordPagerAdapter(getChildFragmentManager(), headerOffset);
        viewPager.setAdapter(pagerAdapter);

        titleText = ((TextView) view.findViewById(R.id.title_name));
        MkzPageIndicatorLayout tabIndicator = (MkzPageIndicatorLayout) view.findViewById(R.id.tab_indicatior);
        tabIndicator.addTab(getString(R.string.gold_record));
        tabIndicator.addTab(getString(R.string.vip_record));
        tabIndicator.addTab(getString(R.string.month_ticket_record));
        tabIndicator.addTab(getString(R.string.read_ticket_record));
        // The tabs are added in the same order as the positions in getItem and updateTitle,
        // starting at page 0.
        tabIndicator.setViewPager(viewPager, 0);
        titleText.setText(getString(R.string.user_sub_record_title));
    }

    /**
     * The translation is clamped to [-headerHeight, 0]. With headerHeight 200: parentScrollY 120
     * gives -120, 500 gives -200, and a negative value gives 0. Pull-to-refresh is allowed only
     * when the header is fully shown. The second argument is ignored.
     */
    @Override
    public void onChildScroll(int parentScrollY, int firstVisibleItem) {
        if (userManager.isLoggedIn()) {
            float scrollY = Math.min(0, Math.max(-parentScrollY, -headerHeight));
            headerView.setTranslationY(scrollY);
            if (scrollY >= 0) {
                refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    @Override
    protected void showError(Throwable t) {

    }

    private static final class RecordPagerAdapter extends TaggedFragmentPagerAdapter {
        /**
         * Passed unchanged to every page as its spacer height.
         */
        private int spaceScroll;

        public RecordPagerAdapter(FragmentManager fm, int spaceScroll) {
            super(fm);
            this.spaceScroll = spaceScroll;
        }

        /**
         * Refreshes every tab that is already a BaseRecordListFragment; any other result from getFragment(i)
         * is skipped.
         */
        void refreshAll() {
            for (int i = 0; i < getCount(); i++) {
                Fragment fragment = getFragment(i);
                if (fragment instanceof BaseRecordListFragment) {
                    ((BaseRecordListFragment) fragment).refreshList();
                }
            }
        }

        /**
         * Refreshes one tab, using the same type check as refreshAll.
         */
        void refreshItem(int index) {
            Fragment fragment = getFragment(index);
            if (fragment instanceof BaseRecordListFragment) {
                ((BaseRecordListFragment) fragment).refreshList();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Each position's tab index matches its pager position. Any position from 3 up gets
            // the reading ticket list with index 3.
            if (position == 0) {
                return GoldRecordListFragment.newInstance(spaceScroll, position);
            } else if (position == 1) {
                return VipRecordListFragment.newInstance(spaceScroll, position);
            } else if (position == 2) {
                return MonthTicketRecordListFragment.newInstance(spaceScroll, position);
            } else {
                return ReadTicketListFragment.newInstance(spaceScroll, 3);
            }
        }

        /**
         * Pages are never destroyed, so all four lists keep their scroll state and getFragment(i) can keep
         * finding them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //do not destroy
        }

        @Override
        public int getCount() {
            // Must match the four indicator tabs and the four branches of getItem.
            return 4;
        }
    }
}
