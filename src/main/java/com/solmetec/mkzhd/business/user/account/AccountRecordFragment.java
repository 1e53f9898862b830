/*
 * Shows the account records as a pull-to-refresh detail fragment whose content is a header above
 * four record pages. Updates come from the UserManager state stream, which reloads the header, all
 * pages or single pages through the adapter. Scrolling is shared both ways. A page reports its
 * list scroll through onChildScroll, which slides the header and switches pull-to-refresh. When a
 * page comes into view, it receives the header's visible height through syncScroll so its list
 * lines up. The adapter exists only after onViewCreated, so state events that arrive earlier skip
 * every page reload.
 */
package com.solmetec.mkzhd.business.user.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.umzid.cache.TaggedFragmentPagerAdapter;
import com.solmetec.library.base.fragment.BaseRefreshDetailFragment;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func4;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.UserInfoBundle;
import com.solmetec.mkzhd.bean.UserFundInfo;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.bean.UserRelationInfo;
import com.solmetec.mkzhd.bean.update.UserThridPartBindInfo;
import com.solmetec.mkzhd.business.detail.ChildScrollHost;
import com.solmetec.mkzhd.business.detail.ChildScrollListener;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.views.pageindicator.MkzPageIndicatorLayout;

/**
 * Account screen that hosts four record tabs in a pager under a shared content header; it loads
 * the user bundle itself and pushes scroll offsets down to the active tab.
 */
public class AccountRecordFragment extends BaseRefreshDetailFragment<UserInfoBundle> implements ViewPager.OnPageChangeListener,
        ChildScrollHost {

    /**
     * The header title, rewritten from the current page index by updateTitle.
     */
    protected TextView titleText;
    private ViewPager viewPager;
    private AccountPagerAdapter pagerAdapter;
    /**
     * Pixel height of the tab strip; it is also the furthest the header may slide up in
     * onChildScroll.
     */
    private int tabHeight;
    private UserManager userManager;
    private View contentLayout;
    /**
     * True only until the first loadData call, which is always passed on as a cached load.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because requestData, createObservable and onChildScroll all read login state
        // and user values from it.
        userManager = UserManager.getInstance();
        // The subscription is bound to this fragment's destroy event, so state changes stop
        // arriving once it is gone.
        UserManager.getInstance()
                .getStateObservable()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1() {
                    @Override
                    public void call(Object data) {
                        // Events are cast to Integer, so the stream must emit Integer values;
                        // anything else throws a ClassCastException here.
                        onStateChanged((Integer) data);
                    }
                    public void onStateChanged(Integer data) {
                        // State 1 reloads the header and every tab; 4 reloads only tab 0; 5
                        // reloads tabs 1 and 2; 3 does nothing. The adapter is null until the view
                        // exists.
                        if(data == 1) {
                            // requestData also switches the refresh mode, so a logged-out user
                            // gets pull-to-refresh disabled and state view 1 instead of a load.
                            requestData(false);
                            refresh();
                        } else if(data == 4){
                            if(null != pagerAdapter) pagerAdapter.refreshPage(0);
                        } else if(data == 5) {
                            if(null != pagerAdapter) {
                                pagerAdapter.refreshPage(1);
                                pagerAdapter.refreshPage(2);
                            }
                        } else if(data == 3) {
                        }
                    }
                });
    }

    /**
     * fillViewport stretches the scroll view's content to its full height, so the pager fills the
     * screen even when the lists are short.
     */
    @Override
    protected View createRefreshContent() {
        ((ObservableScrollView)refreshView.getRefreshableView()).setFillViewport(true);
        return layoutInflater.inflate(R.layout.mkz_fragment_account_record, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tabs get the tab height plus 21dp as their top offset, e.g. a 40px tab at density 2
        // gives 82px.
        int offset = getResources().getDimensionPixelOffset(R.dimen.mkz_account_tab_height);
        offset += DensityUtils.dpToPx(getContext(), 21.0F);
        // Read without the extra 21dp, so the header's slide limit is smaller than the top offset
        // each page receives.
        tabHeight = getResources().getDimensionPixelOffset(R.dimen.mkz_account_tab_height);
        contentLayout = view.findViewById(R.id.content_layout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);
        // The child fragment manager makes the record pages children of this fragment.
        pagerAdapter = new AccountPagerAdapter(getChildFragmentManager(), offset);
        viewPager.setAdapter(pagerAdapter);
        titleText= (TextView) view.findViewById(R.id.account_record_item);
        MkzPageIndicatorLayout indicatorLayout = (MkzPageIndicatorLayout) view.findViewById(R.id.tab_layout);
        indicatorLayout.addTab(getString(R.string.mkz_account_tab_gold));
        indicatorLayout.addTab(getString(R.string.mkz_account_tab_vip));
        indicatorLayout.addTab(getString(R.string.mkz_account_tab_ticket));
        indicatorLayout.addTab(getString(R.string.mkz_account_tab_read_ticket));
        // Tab order must match the adapter positions: gold, vip, month ticket, read ticket.
        indicatorLayout.setViewPager(viewPager, 0);
        // Matches page 0, which setViewPager selects just above.
        titleText.setText(getString(R.string.mkz_money));
    }

    @Override
    protected void loadData(boolean fromCache) {
        // The first load and cached loads pass true; a later fresh load passes false.
        super.loadData(firstLoad || fromCache);
        // When a later load is served from cache, the tab lists are reloaded as well.
        if(!firstLoad && fromCache) {
            refresh();
        }
        // Cleared after the first call, so only the first load is forced to count as cached.
        firstLoad = false;
    }

    @Override
    protected void requestData(boolean isRefresh) {
        // Logged out users get no pull-to-refresh and are sent straight to state 1 instead of
        // loading.
        if(userManager.isLoggedIn()) {
            refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            super.requestData(isRefresh);
        } else {
            refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            showStateView(1);
        }
    }

    /**
     * Does nothing before onViewCreated has created the adapter.
     */
    private void refresh() {
        if(null != pagerAdapter) {
            pagerAdapter.refreshAll();
        }
    }

    /**
     * Observable.just takes its value when this method runs, so the bundle holds whatever
     * UserManager returns at that moment, and zip emits it once.
     */
    @Override
    protected Observable<UserInfoBundle> createObservable(boolean isRefresh) {
        // Combines the four user requests into one bundle; the bundle is emitted only once all
        // four have produced a value.
        return Observable.zip(
                Observable.just(userManager.getUserInfo()),
                Observable.just(userManager.getUserFundInfo()),
                Observable.just(userManager.getUserRelationInfo()),
                Observable.just(userManager.getThirdPartBindInfo()),
                new Func4<UserInfo, UserFundInfo, UserRelationInfo, UserThridPartBindInfo, UserInfoBundle>() {
                    @Override
                    public UserInfoBundle call(UserInfo userInfo, UserFundInfo userFundInfo, UserRelationInfo userRelationInfo, UserThridPartBindInfo userThridPartBindInfo) {
                        return new UserInfoBundle(userInfo, userFundInfo, userRelationInfo, userThridPartBindInfo);
                    }
                });
    }

    @Override
    protected void showError(Throwable throwable) {

    }

    @Override
    protected void showData(UserInfoBundle data) {

    }

    /**
     * Title follows the page index; tab 0 and any unknown index show the money title.
     */
    protected void updateTitle(int pageIndex) {
        switch (pageIndex) {
            case 0:
                titleText.setText(getString(R.string.mkz_money));
                break;
            case 1:
                titleText.setText(getString(R.string.mkz_account_tab_vip));
                break;
            case 2:
                // Page 2 uses the month-ticket string here rather than its tab label.
                titleText.setText(getString(R.string.mkz_account_month_ticket));
                break;
            case 3:
                titleText.setText(getString(R.string.mkz_account_tab_read_ticket));
                break;
            default:
                titleText.setText(getString(R.string.mkz_money));
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Compared with position to tell which neighbouring page is coming into view.
        int selectedIndex = this.viewPager.getCurrentItem();
        // A positive pixel offset means the pager is moving between position and position + 1; the
        // page being revealed is notified with the current header position.
        if (positionOffsetPixels > 0) { //去往下一个页面的偏移
            Fragment fragment;
            // When position is left of the selected page, the user is dragging back, so the
            // incoming page is position itself.
            if (position < selectedIndex) {
                // For example, with page 1 selected, dragging toward page 0 gives position 0, so
                // page 0 is notified; dragging toward page 2 gives position 1, so page 2 is
                // notified.
                fragment = pagerAdapter.getFragment(position);
            } else {
                fragment = pagerAdapter.getFragment(position + 1);
            }
            // The first value is the header's visible bottom, its height plus a translation in
            // [-tabHeight, 0]; for example, 300 and -40 give 260.
            if (fragment instanceof ChildScrollListener) {
                ((ChildScrollListener) fragment).syncScroll(
                        (int) (contentLayout.getHeight() + contentLayout.getTranslationY()),
                        contentLayout.getHeight(), tabHeight);
            }
        }
        // The title is updated on every scroll frame from the current item, not from the drag
        // target.
        updateTitle(this.viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Newly selected page gets the header's visible height so its list can line up with it.
        Fragment fragment = pagerAdapter.getFragment(position);
        updateTitle(position);
        // This is the same sync as during a drag, so a page selected without dragging also lines
        // up with the header.
        if (fragment instanceof ChildScrollListener) {
            ((ChildScrollListener) fragment).syncScroll(
                    (int) (contentLayout.getHeight() + contentLayout.getTranslationY()),
                    contentLayout.getHeight(), tabHeight);
        }
    }

    /**
     * Scroll callback from a child list: shifts the header up by the scrolled height, clamped to
     * [-tabHeight, 0].
     */
    @Override
    public void onChildScroll(int height, int maxHeight) {
        // For a logged-out user the header stays where it is, and the refresh mode stays as
        // requestData set it.
        if(userManager.isLoggedIn()) {
            // Moves the content up by at most the tab height; pull-to-refresh only while fully shown
            float translationY = Math.min(0f, Math.max(-height, -tabHeight));
            // For example, with tabHeight 40, a height of 25 gives -25, a height of 100 gives -40,
            // and a negative height gives 0.
            contentLayout.setTranslationY(translationY);
            // Pull-to-refresh only while the header is fully shown, so it does not fight the
            // child's scroll.
            if(translationY >= 0) {
                refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    /**
     * Creates a new record fragment per position; each gets the shared top offset and its tab
     * index.
     */
    private static final class AccountPagerAdapter extends TaggedFragmentPagerAdapter {

        /**
         * Top offset passed to every page: the tab height plus 21dp, worked out in onViewCreated.
         */
        private int offset;

        public AccountPagerAdapter(FragmentManager fm, int offset) {
            super(fm);
            this.offset = offset;
        }

        /**
         * Pages that are not BaseAccountRecordFragment, including a null result from getFragment,
         * fail the instanceof check and are skipped.
         */
        void refreshAll() {
            // Only pages that are record fragments are reloaded.
            for(int i = 0; i < getCount(); i++){
                Fragment fragment = getFragment(i);
                if(fragment instanceof BaseAccountRecordFragment) {
                    ((BaseAccountRecordFragment)fragment).reload();
                }
            }
        }

        /**
         * Same check as refreshAll for one index; states 4 and 5 use it for pages 0, 1 and 2.
         */
        void refreshPage(int index) {
            Fragment fragment = getFragment(index);
            if(fragment instanceof BaseAccountRecordFragment) {
                ((BaseAccountRecordFragment)fragment).reload();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Position 3 and any higher index fall through to the read ticket page; the second
            // argument is the tab index the page receives.
            return position == 0 ? GoldRecordFragment.newInstance(this.offset, 0)
                    : (position == 1 ? ChargeVipRecordFragment.newInstance(this.offset, 1)
                    : (position == 2 ? MonthTicketRecordFragment.newInstance(this.offset, 2)
                    : ReadTicketRecordFragment.newInstance(this.offset, 3)));
        }

        /**
         * A change here also needs new cases in getItem and updateTitle.
         */
        @Override
        public int getCount() {
            // Four tabs; must stay in step with the tabs added in onViewCreated.
            return 4;
        }

        /**
         * Empty body: nothing happens when the pager drops a page, and the superclass
         * implementation is not called.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
