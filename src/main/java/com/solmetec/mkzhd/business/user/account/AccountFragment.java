/*
 * Shows the user's profile and balances from UserManager's cached records, and sends the gold,
 * ticket and VIP buttons to their screens. Data arrives by two paths. The base class's request
 * cycle calls createObservable, which zips the four cached records into one UserInfoBundle for
 * showData. The UserManager state stream redraws directly through refreshUserInfo. Both paths end
 * in showUserInfo, where a null bundle means the logged-out look. A child record list drives
 * onChildScroll, which slides the content up by at most headerHeight and allows pull-to-refresh
 * only while the content sits fully down.
 */
package com.solmetec.mkzhd.business.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.base.fragment.BaseRefreshDetailFragment;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.CalendarUtils;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func4;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.umzid.cache.StatisticsTracker;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.UserInfoBundle;
import com.solmetec.mkzhd.bean.UserFundInfo;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.bean.UserRelationInfo;
import com.solmetec.mkzhd.bean.update.UserThridPartBindInfo;
import com.solmetec.mkzhd.business.detail.ChildScrollHost;
import com.solmetec.mkzhd.business.pay.BuyTicketActivity;
import com.solmetec.mkzhd.business.pay.ChargeMoneyActivity;
import com.solmetec.mkzhd.business.pay.ChargeVipActivity;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;

/**
 * Account overview showing avatar, name, gold, tickets and VIP state. As the ChildScrollHost, it
 * moves its content to follow a child list's scroll.
 */
public class AccountFragment extends BaseRefreshDetailFragment<UserInfoBundle> implements View.OnClickListener,
        ChildScrollHost {

    /**
     * UserManager singleton set in onCreate and read for login state and cached records.
     */
    private UserManager userSession;

    /**
     * Largest upward shift, in pixels, that onChildScroll applies to contentLayout; set in
     * onViewCreated.
     */
    private int headerHeight;

    /**
     * Moved with setTranslationY as the child list scrolls.
     */
    private View contentLayout;

    private TextView vipTipText;

    /**
     * Stays true until the first loadData call, so the first load is always treated as a reset.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = UserManager.getInstance();
        // The subscription ends at the fragment's DESTROY event, and each emitted value is cast to
        // an Integer state code in call.
        UserManager.getInstance().getStateObservable().compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onStateChanged((Integer) o);
            }

            public void onStateChanged(Integer newState) {
                // State 1 runs a full requestData cycle without reset, and states 3, 4, 5 and 6
                // only redraw from the cached records. Any other code is ignored.
                if (newState == 1) {
                    AccountFragment.this.requestData(false);
                } else if (newState == 4) {
                    refreshUserInfo();
                } else if (newState == 5) {
                    refreshUserInfo();
                } else if (newState == 3) {
                    refreshUserInfo();
                } else if (newState == 6) {
                    refreshUserInfo();
                }
            }
        });
    }

    @Override
    protected View createRefreshContent() {
        ((ObservableScrollView) refreshView.getRefreshableView()).setFillViewport(true);
        // The scroll view is set to fill its viewport first, so this layout, inflated without a
        // parent, is stretched to at least the visible height.
        return layoutInflater.inflate(R.layout.mkz_fragment_account, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vipTipText=(TextView)view.findViewById(R.id.vip_tip_tv);
        int tabHeight = getResources().getDimensionPixelOffset(R.dimen.mkz_account_tab_height);
        int headerOffset = getResources().getDimensionPixelOffset(R.dimen.mkz_account_tab_header_height);
        headerHeight = tabHeight + headerOffset;
        // This overwrites the sum from the line above, so the clamp in onChildScroll uses only the
        // header height.
        headerHeight = getResources().getDimensionPixelOffset(R.dimen.mkz_account_tab_header_height);
        contentLayout = view.findViewById(R.id.content_layout);
        // All three buttons share this fragment as their listener, and onClick picks the action by
        // view id.
        view.findViewById(R.id.click_buy_vip).setOnClickListener(this);
        view.findViewById(R.id.charge_whole_btn).setOnClickListener(this);
        view.findViewById(R.id.buy_month_ticket_whole_btn).setOnClickListener(this);
    }

    @Override
    protected void loadData(boolean fromReset) {
        // Example: the first call with fromReset false still passes true because firstLoad is
        // true, and every later call passes fromReset unchanged.
        super.loadData(firstLoad || fromReset);
        firstLoad = false;
    }

    @Override
    protected void requestData(boolean fromReset) {
        // Login state is checked on each request, so a logout between pulls turns refresh off on
        // the next call.
        if (userSession.isLoggedIn()) {
            refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            super.requestData(fromReset);
        } else {
            // A logged-out user gets no pull-to-refresh, state 1 and zeroed placeholder values.
            refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            showStateView(1);
            showUserInfo((UserInfoBundle) null);
        }
    }

    @Override
    protected Observable<UserInfoBundle> createObservable(boolean fromReset) {
        // Observable.just takes each value now, before the refresh calls below, so the emitted
        // bundle holds the records cached at this moment rather than refreshed ones.
        Observable<UserInfo> userObservable = Observable.just(userSession.getUserInfo());
        Observable<UserFundInfo> fundObservable = Observable.just(userSession.getUserFundInfo());
        Observable<UserRelationInfo> relationObservable = Observable.just(userSession.getUserRelationInfo());
        Observable<UserThridPartBindInfo> bindObservable = Observable.just(userSession.getThirdPartBindInfo());
        // Only a reset load asks UserManager to refresh funds and read tickets, and their results
        // are not part of this emission.
        if (fromReset) {
            userSession.refreshFundInfo(getContext());
            userSession.refreshReadTickets(getContext());
        }
        // zip pairs the single item of each source, so exactly one UserInfoBundle is emitted per
        // request.
        return Observable.zip(userObservable, fundObservable, relationObservable, bindObservable,
                new Func4<UserInfo, UserFundInfo, UserRelationInfo, UserThridPartBindInfo, UserInfoBundle>() {
                    @Override
                    public UserInfoBundle call(UserInfo userInfo, UserFundInfo fundInfo, UserRelationInfo relationInfo, UserThridPartBindInfo thridPartBindInfo) {
                        return new UserInfoBundle(userInfo, fundInfo, relationInfo, thridPartBindInfo);
                    }
                });
    }

    @Override
    protected void showError(Throwable e) {
    }

    @Override
    protected void showData(UserInfoBundle data) {
        // A null bundle is skipped here and leaves the views as they were.
        if (data != null) {
            showUserInfo(data);
        }
    }



    /**
     * Rebuilds the bundle from the current UserManager caches without the request cycle or the
     * refresh view; a logged-out user gets the null placeholder look.
     */
    private void refreshUserInfo() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedOut()) {
            showUserInfo((UserInfoBundle) null);
        } else {
            UserInfoBundle userInfoBundle = new UserInfoBundle(userManager.getUserInfo(),
                    userManager.getUserFundInfo(), userManager.getUserRelationInfo(), userManager.getThirdPartBindInfo());
            showUserInfo(userInfoBundle);
        }
    }

    private void showUserInfo(UserInfoBundle userInfo) {
        // Without a view the layout is gone or not built yet, so nothing is drawn.
        if (getView() == null) {

        }
        else if (userInfo != null) {

            // The avatar URL gets the fixed size suffix appended before PageImageLoader loads it
            // into the avatar view.
            PageImageLoader.load(getContext(), PageImageLoader.appendSuffixForUrl(userInfo.getUserInfo().getAvatar(), "!avatar-100"),
                    (ImageView) getView().findViewById(R.id.avatar));

            ((TextView) getView().findViewById(R.id.name)).setText(userInfo.getUserInfo().getUsername());
            // VIP state decides both this tag's visibility and the tip text set below.
            if (userInfo.getFundInfo().isVip()) {
                getView().findViewById(R.id.vip_tag).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.vip_tag).setVisibility(View.GONE);
            }
            ((TextView) getView().findViewById(R.id.money_value)).setText(String.valueOf(userInfo.getFundInfo().getGold()));
            ((TextView) getView().findViewById(R.id.ticket_value)).setText(String.valueOf(userInfo.getFundInfo().getTicket()));

            if(userInfo.getFundInfo().isVip())
            {
                // endTime*1000 is handed to format as a long millisecond count, and the formatted
                // day fills the slot in mkz_vip_time_format.
                long endTime=userInfo.getFundInfo().getVipEndTime();
                // the end time is in seconds
                String text=CalendarUtils.getDateFormat("yyyy-MM-dd").format(endTime*1000);
                ((TextView) getView().findViewById(R.id.vip_tip_tv)).setText(getString(R.string.mkz_vip_time_format,text));
            }
            else
                ((TextView) getView().findViewById(R.id.vip_tip_tv)).setText(R.string.mkz_buy_vip_tip);
        } else {
            ((ImageView) getView().findViewById(R.id.avatar)).setImageResource(R.drawable.mkz_default_login_mine_avatar);
            ((TextView) getView().findViewById(R.id.money_value)).setText(String.valueOf(0));
            ((TextView) getView().findViewById(R.id.ticket_value)).setText(String.valueOf(0));
            ((TextView) getView().findViewById(R.id.vip_tip_tv)).setText(R.string.mkz_buy_vip_tip);
        }
    }

    @Override
    public void onChildScroll(int progress, int id) {
        // Scroll reports are ignored while logged out, so the content stays in place and the
        // refresh mode is left alone.
        if (userSession.isLoggedIn()) {
            // Example with headerHeight 200: progress 50 gives -50; progress 300 gives -300, which
            // is raised to -200; a negative progress such as -20 gives 20, which is lowered to 0.
            float top = -progress;
            float bottom = -headerHeight;
            top = Math.max(top, bottom);
            top = Math.min(top, 0.0f);
            contentLayout.setTranslationY(top);
            // Pull-to-refresh is offered only at translation 0, and any upward shift disables it.
            if (top >= 0) {
                refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    private void openLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    private void openChargeMoney() {
        Intent intent = new Intent(getContext(), ChargeMoneyActivity.class);
        startActivity(intent);
    }

    private void openChargeVip() {
        // Logged-out users go to login instead of the purchase screen. The same rule applies to tickets
        // and account records.
        if (UserManager.getInstance().isLoggedOut()) {
            openLogin();
        } else {
            Intent intent = new Intent(getContext(), ChargeVipActivity.class);
            startActivity(intent);
        }
    }

    private void openBuyTicket() {
        if (UserManager.getInstance().isLoggedOut()) {
            openLogin();
        } else {
            Intent intent = new Intent(getContext(), BuyTicketActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Public so that MyAccountActivity's menu action opens the records screen through the same
     * login check.
     */
    public void openAccountRecord() {
        if (UserManager.getInstance().isLoggedOut()) {
            openLogin();
        } else {
            Intent intent = new Intent(getContext(), MyAccountRecordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the gold and VIP buttons report an event through StatisticsTracker, after their
        // screen is started; the ticket button reports none.
        if(view.getId()==R.id.charge_whole_btn)
        {
            openChargeMoney();
            StatisticsTracker.onEvent(getContext(), "myAccountChargeGold");
        }
        else if(view.getId()==R.id.buy_month_ticket_whole_btn)
        {
            openBuyTicket();
        }
        else if(view.getId()==R.id.click_buy_vip)
        {
            openChargeVip();
            StatisticsTracker.onEvent(getContext(), "myAccountChargeVIP");
        }
    }
}
