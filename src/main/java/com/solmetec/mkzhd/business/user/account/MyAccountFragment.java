/*
 * Account summary screen showing the user's avatar, nickname, VIP flag and expiry, gold balance
 * and remaining tickets, with buttons to charge VIP or gold and to buy tickets. Its data is the
 * UserManager's cached user, fund, relation and binding info, zipped into one UserAccountData. A
 * pull refresh also asks UserManager to refresh user and fund info. UserManager state events
 * either reload the screen or re-render it from the cache. While logged out, pull-to-refresh is
 * disabled and every field is reset. As a ChildScrollHost it slides its header up by up to
 * headerOffset as a child list scrolls, and allows pull-to-refresh only while the header is fully
 * shown.
 */
package com.solmetec.mkzhd.business.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.analytics.MobclickAgent;
import rx.Observable;
import rx.functions.Func4;
import com.solmetec.mkzhd.business.detail.ChildScrollHost;
import rx.functions.Action1;
import com.solmetec.library.base.fragment.BaseRefreshDetailFragment;
import com.umeng.umzid.cache.CalendarUtils;
import com.solmetec.library.utils.ImageQualityUtil;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.UserAccountData;
import com.solmetec.mkzhd.bean.UserFundInfo;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.bean.UserRelationInfo;
import com.solmetec.mkzhd.bean.update.UserThridPartBindInfo;
import com.solmetec.mkzhd.business.pay.BuyTicketActivity;
import com.solmetec.mkzhd.business.pay.ChargeMoneyActivity;
import com.solmetec.mkzhd.business.pay.ChargeVipActivity;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;

/**
 * Account overview screen. As the ChildScrollHost parent of record lists, it moves its header in step with
 * child scrolling.
 */
public class MyAccountFragment extends BaseRefreshDetailFragment<UserAccountData> implements ChildScrollHost, View.OnClickListener {

    /**
     * Moved vertically by onChildScroll and found in onViewCreated.
     */
    private View headerView;
    private UserManager userManager;
    /**
     * Largest upward slide of the header, in pixels, read from a dimension in onViewCreated.
     */
    private int headerOffset;
    /**
     * Makes the first requestData a refresh, even when the caller asks for a plain load.
     */
    private boolean firstLoad = true;

    /**
     * Buying tickets, like charging VIP, sends a logged-out user to the login screen first.
     */
    private void onBuyTicketClick() {
        if (UserManager.getInstance().isLoggedOut()) {
            openLogin();
        } else {
            Intent intent = new Intent(getContext(), BuyTicketActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Unlike the VIP and ticket actions, this opens the gold charge screen without a login check.
     */
    private void openChargeGold() {
        startActivity(new Intent(getContext(), ChargeMoneyActivity.class));
    }

    private void openChargeVip() {
        if (UserManager.getInstance().isLoggedOut()) {
            openLogin();
        } else {
            startActivity(new Intent(getContext(), ChargeVipActivity.class));
        }
    }

    private void openLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Re-renders from UserManager's cached values without any request. The state event handler
     * uses this for balance and ticket changes.
     */
    private void refreshUserData() {
        //未登录时清空页面数据，否则用当前用户数据刷新
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedOut()) {
            showAccountData((UserAccountData) null);
        } else {
            UserAccountData data = new UserAccountData(userManager.getUserInfo(), userManager.getUserFundInfo(), userManager.getUserRelationInfo(), userManager.getThirdPartBindInfo());
            showAccountData(data);
        }
    }

    @Override
    protected void showData(UserAccountData record) {
        setAccountData(record);
    }

    /**
     * Each Observable.just captures the cached value when this method runs. The refresh calls
     * below start after that, so the emitted data holds the values read before them.
     */
    @Override
    protected Observable<UserAccountData> createObservable(boolean refresh) {
        //合并4项用户数据
        Observable o1 = Observable.just(userManager.getUserInfo());
        Observable<UserFundInfo> o2 = Observable.just(userManager.getUserFundInfo());
        Observable<UserRelationInfo> o3 = Observable.just(userManager.getUserRelationInfo());
        Observable<UserThridPartBindInfo> o5 = Observable.just(userManager.getThirdPartBindInfo());
        if (refresh) {
            userManager.refreshUserInfo(getContext());
            userManager.refreshFundInfo(getContext());
        }

        // Every source emits exactly one item, so the zip emits one UserAccountData that bundles
        // the four values.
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
        // Logged-in users can pull to refresh. Otherwise pull is disabled, state view 1 is shown,
        // and the fields are cleared.
        if (userManager.isLoggedIn()) {
            refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            super.loadData(refresh);
        } else {
            refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            showStateView(1);
            showAccountData((UserAccountData) null);
        }
    }

    @Override
    protected void requestData(boolean refresh) {
        // Example: the first call with refresh false still passes true. Every later call passes
        // refresh unchanged.
        super.requestData((firstLoad || refresh));
        firstLoad = false;
    }

    @Override
    protected View createRefreshContent() {
        // Makes the scroll content fill the refresh view's height even when it is shorter.
        refreshView.getRefreshableView().setFillViewport(true);
        return layoutInflater.inflate(R.layout.fragment_account, null);
    }

    @Override
    public void onClick(View v) {
        // Chosen by view id. The VIP and gold buttons also log an analytics event after opening
        // their screen; the ticket button does not.
        if (v.getId() == R.id.charge_vip) {
            openChargeVip();
            MobclickAgent.onEvent(getContext(), "myAccountChargeVIP");
        } else if (v.getId() == R.id.charge_gold) {
            openChargeGold();
            MobclickAgent.onEvent(getContext(), "myAccountChargeGold");
        } else if (v.getId() == R.id.buy_ticket) {
            onBuyTicketClick();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = UserManager.getInstance();
        // bindUntilEvent(DESTROY) ends the subscription when the fragment is destroyed, so the
        // handler stops touching views that are gone.
        UserManager.getInstance().getStateObservable().compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer type) {
                // loadData re-checks the login state, so the same event works for both login and
                // logout.
                if (type.intValue() == 1) {
                    //登录/登出
                    loadData(false);
                } else if (type.intValue() == 4) {
                    //金币更新
                    refreshUserData();
                } else if (type.intValue() == 5) {
                    //月票变化
                    refreshUserData();
                } else if (type.intValue() == 3) {
                    // Types 3 and 6 are handled the same way as gold and ticket updates.
                    refreshUserData();
                } else if (type.intValue() == 6) {
                    refreshUserData();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView vipInfo = (TextView) view.findViewById(R.id.vip_info);

        int statusHeight = getResources().getDimensionPixelOffset(R.dimen.integer_100);
        int barHeight = getResources().getDimensionPixelOffset(R.dimen.integer_80);
        headerOffset = getResources().getDimensionPixelOffset(R.dimen.integer_80);

        headerView = view.findViewById(R.id.header);

        View chargeVip = view.findViewById(R.id.charge_vip);
        // All three buttons share this fragment as listener. onClick routes them by id.
        chargeVip.setOnClickListener(this);

        View chargeGold = view.findViewById(R.id.charge_gold);
        chargeGold.setOnClickListener(this);

        View buyTicket = view.findViewById(R.id.buy_ticket);
        buyTicket.setOnClickListener(this);
    }

    /**
     * Public entry point to the record screen. A logged-out user is sent to login instead.
     */
    public void openRecordPage() {
        if (UserManager.getInstance().isLoggedOut()) {
            openLogin();
            return;
        }
        startActivity(new Intent(getContext(), MyAccountRecordActivity.class));
    }

    private void showAccountData(UserAccountData accountData) {
        // Returns when there is no view yet or the view is already destroyed, since state events
        // can arrive at any time.
        if (getView() == null) {
            return;
        }
        // A null argument resets the avatar, nickname, VIP flag, balances and VIP text to their
        // logged-out defaults.
        if (accountData != null) {
            ImageQualityUtil.loadImage(getContext(),
                    ImageQualityUtil.buildImageUrl(accountData.getUserInfo().getAvatar(), "!avatar-100"),
                    ((ImageView) getView().findViewById(R.id.avatar)));
            ((TextView) getView().findViewById(R.id.nickname)).setText(accountData.getUserInfo().getUsername());
            if (accountData.getFundInfo().isVip()) {
                getView().findViewById(R.id.vip_flag).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.vip_flag).setVisibility(View.GONE);
            }
            ((TextView) getView().findViewById(R.id.gold)).setText(String.valueOf(accountData.getFundInfo().getGold()));
            ((TextView) getView().findViewById(R.id.ticket_remain)).setText(String.valueOf(accountData.getFundInfo().getTicket()));
            if (accountData.getFundInfo().isVip()) {
                long endTime = accountData.getFundInfo().getVipEndTime();
                // The VIP end time is treated as seconds and multiplied by 1000 to get the
                // milliseconds the formatter expects.
                String timeInfo = CalendarUtils.getDateFormat("yyyy-MM-dd").format(endTime * 1000);
                ((TextView) getView().findViewById(R.id.vip_info)).setText(getString(R.string.charge_vip_info, timeInfo));
            } else {
                ((TextView) getView().findViewById(R.id.vip_info)).setText(R.string.privilege_to_open);
            }
        } else {
            ((ImageView) getView().findViewById(R.id.avatar)).setImageResource(R.drawable.avatar_default_100dp);
            ((TextView) getView().findViewById(R.id.nickname)).setText("");
            getView().findViewById(R.id.vip_flag).setVisibility(View.GONE);
            ((TextView) getView().findViewById(R.id.gold)).setText(String.valueOf(0));
            ((TextView) getView().findViewById(R.id.ticket_remain)).setText(String.valueOf(0));
            ((TextView) getView().findViewById(R.id.vip_info)).setText(R.string.privilege_to_open);
        }
    }

    /**
     * A null record is ignored, so the previous display stays. Only showAccountData(null) clears
     * the screen.
     */
    protected void setAccountData(UserAccountData record) {
        if (record != null) {
            showAccountData(record);
        }
    }

    /**
     * The translation is clamped to [-headerOffset, 0]. With headerOffset 160: parentScrollY 50
     * gives -50, 300 gives -160, and -20 gives 0. Pull-to-refresh is enabled only at 0, when the
     * header is fully shown. The second argument is not used. Logged-out users get no header
     * movement.
     */
    @Override
    public void onChildScroll(int parentScrollY, int firstVisibleItem) {
        if (userManager.isLoggedIn()) {
            float scrollY = Math.min(0, Math.max(-parentScrollY, -headerOffset));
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
}
