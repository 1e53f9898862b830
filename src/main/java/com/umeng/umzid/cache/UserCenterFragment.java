/*
 * Account page: shows avatar, name, VIP mark, coin and ticket counts and an unread-message badge,
 * and opens the login, account, messages, VIP, help, settings, feedback and rating screens. The
 * display is drawn from UserManager's cached user and fund info by refreshUserInfo. That method
 * runs at view creation, on every state emitted by UserManager's state stream, and after selected
 * activity results. Pull-to-refresh is enabled only while logged in; a pull asks UserManager to
 * refresh everything and ends on the next state emission. Screens are started on the host activity
 * with request codes 16, 17, 19, 20 and 23, and onActivityResult reacts to codes 17 to 23.
 */
package com.umeng.umzid.cache;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solmetec.library.base.fragment.BaseRxFragment;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.library.views.pulltorefresh.refresh.MkzPullToRefreshScrollView;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.MessageUnreadCount;
import com.solmetec.mkzhd.bean.UserFundInfo;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.business.HelpActivity;
import com.solmetec.mkzhd.business.pay.ChargeVipActivity;
import com.solmetec.mkzhd.business.push.MyMessageActivity;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.SettingActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.account.MyAccountActivity;
import com.solmetec.mkzhd.business.user.center.UserSettingActivity;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscription;
import com.trello.rxlifecycle.android.FragmentEvent;

/**
 * 我的
 */
public class UserCenterFragment extends BaseRxFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ObservableScrollView> {
    private MkzPullToRefreshScrollView refreshLayout;
    private ImageView avatarView;
    private TextView nameView;
    private TextView loginHintView;
    private TextView moneyView;
    private TextView monthTicketView;
    private View messageBadge;
    // 顶部状态栏高度占位布局
    private LinearLayout statusHeightView;
    /**
     * Kept so the refresh subscription can remove itself after its first emission.
     */
    private Subscription loadSubscription;
    // 是否需要刷新用户信息，在onResume()中刷新用户信息
    private boolean needsUserRefresh;
    private Marker<Fragment> host;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound until DESTROY, so it stays active across view recreation. Every state redraws the
        // displayed info; state 1 also reloads the unread count bypassing the cache, state 2 hides
        // the badge, and any other value does nothing more.
        UserManager.getInstance().getStateObservable()
                .compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer state) {
                        refreshUserInfo();
                        if (state == 1) {
                            loadUnreadCount(false);
                        } else if (state == 2) {
                            hideMessageBadge();
                        } else if (state == 3) {

                        }
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Marker) {
            host = (Marker<Fragment>) context;
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof Marker) {
                host = ((Marker<Fragment>) activity);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so it is not kept after detach.
        host = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsUserRefresh) {
            needsUserRefresh = false;
            UserManager.getInstance().refreshUserInfo(getContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        refreshLayout = (MkzPullToRefreshScrollView) inflater.inflate(R.layout.mkz_fragment_pull_to_refresh, container, false);
        // Inflated without a parent because it is added to the scroll view by hand on the next
        // lines.
        View contentView = inflater.inflate(R.layout.mkz_fragment_mine, null);
        ObservableScrollView scrollView = refreshLayout.getRefreshableView();
        scrollView.addView(contentView);
        // Pulling starts DISABLED; refreshUserInfo turns it on once a user is logged in.
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshLayout.setBackgroundResource(R.color.mkz_white);
        isStatusBarAttached = true;
        return wrapWithStatusBar(refreshLayout);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        statusHeightView = (LinearLayout) view.findViewById(R.id.status_height_view);
        int statusBarHeight = ScreenUtils.getStatusBarHeight((Context) getActivity());
        // The placeholder is shown and given the status bar height only on API 21 and later; below
        // that, its visibility and height stay as the layout sets them. The height goes into the
        // existing params before the first layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusHeightView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = statusHeightView.getLayoutParams();
            params.height = statusBarHeight;
        }
        // 下拉刷新等监听
        refreshLayout.setOnRefreshListener(this);
        // 用户头像名称
        avatarView = (ImageView) view.findViewById(R.id.avatar_img);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        loginHintView = (TextView) view.findViewById(R.id.tv_login_hint);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        loginHintView.setOnClickListener(this);
        // 漫币、月票
        moneyView = (TextView) view.findViewById(R.id.tv_money); //漫币
        monthTicketView = (TextView) view.findViewById(R.id.tv_month_ticket); //月票
        // 点击
        view.findViewById(R.id.money_layout).setOnClickListener(this);
        view.findViewById(R.id.month_ticket_layout).setOnClickListener(this);
        //vip充值
        view.findViewById(R.id.click_buy_vip).setOnClickListener(this);
        // 我的账户
        view.findViewById(R.id.account_layout).setOnClickListener(this);
        // 消息盒子
        view.findViewById(R.id.message_layout).setOnClickListener(this);
        // 意见反馈
        view.findViewById(R.id.feedback_layout).setOnClickListener(this);
        // 评分
        view.findViewById(R.id.rate_layout).setOnClickListener(this);
        // 帮助中心
        view.findViewById(R.id.help_layout).setOnClickListener(this);
        // 设置
        view.findViewById(R.id.setting_layout).setOnClickListener(this);
        // 未读消息角标
        messageBadge = view.findViewById(R.id.message_badge);
        // 已登录时刷新用户数据
        loadFundsIfLoggedIn();
        // Draws the cached values at once, without waiting for the request started above.
        refreshUserInfo();
        // The first load may use a cached count up to one minute old; later loads pass false.
        loadUnreadCount(true);
    }

    @SuppressWarnings("ConstantConditions")
    private void loadUnreadCount(boolean useCache) {
        UserManager instance = UserManager.getInstance();
        if (instance.isLoggedOut()) {
            return;
        }
        String cachePolicy = useCache ? CacheControlUtil.oneMinute : CacheControlUtil.noCache;
        ApiManager.getInstance(getContext()).getUnreadMessageCount(instance.getUid(), instance.getSign(), cachePolicy)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MessageUnreadCount>() {
                    @Override
                    public void call(MessageUnreadCount unreadCount) {
                        if (unreadCount.getCount() > 0) {
                            messageBadge.setVisibility(View.VISIBLE);
                        } else {
                            messageBadge.setVisibility(View.INVISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // do nothing
                    }
                });
    }

    /**
     * True means every message was read, which hides the badge.
     */
    private void setMessageBadgeVisible(boolean isAllRead) {
        if (isAllRead) {
            messageBadge.setVisibility(View.INVISIBLE);
        } else {
            messageBadge.setVisibility(View.VISIBLE);
        }
    }

    private void hideMessageBadge() {
        messageBadge.setVisibility(View.INVISIBLE);
    }

    /**
     * Redraws the whole header from UserManager. Logged out: a login prompt, the default avatar,
     * zero coin and ticket counts, and pulling disabled. Logged in: the name, an edit hint with
     * icon, the avatar, fund info from the cached UserFundInfo, and pulling from the top enabled.
     */
    private void refreshUserInfo() {
        UserManager instance = UserManager.getInstance();
        if (instance.isLoggedOut()) {
            nameView.setText(R.string.mkz_click_to_login);
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Clears any Glide request on the avatar first, so a pending load cannot replace the
            // default image set next.
            Glide.with(this).clear(avatarView);
            avatarView.setImageResource(R.drawable.mkz_default_login_mine_avatar);
            // 头像下方提示
            loginHintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            loginHintView.setText(R.string.mkz_login_hint);
            // 资金信息
            moneyView.setText(getText(R.string.mkz_money) + " " + "0");
            monthTicketView.setText(getText(R.string.mkz_account_month_ticket) + " " + "0");
            refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            UserInfo userInfo = instance.getUserInfo();
            nameView.setText(userInfo.getUsername());
            // 头像下方提示
            loginHintView.setText(R.string.mkz_edit_personal_info);
            loginHintView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_edit_my_data, 0, 0, 0);
            String url = userInfo.getAvatar();
            PageImageLoader.load(getContext(), PageImageLoader.appendSuffixForUrl(url, "!avatar-100"), avatarView, 0, R.drawable.mkz_default_avatar);
            // 资金信息
            updateFundInfo(instance.getUserFundInfo());
            refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * VIP users get an icon at the end of the name. Each count is the label, a space and the
     * number: with gold 120 the coin text is the mkz_money string followed by " 120".
     */
    private void updateFundInfo(UserFundInfo fundInfo) {
        if (fundInfo.isVip()) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_my_name_vip, 0);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        moneyView.setText(getString(R.string.mkz_money) + " " + String.valueOf(fundInfo.getGold()));
        monthTicketView.setText(getString(R.string.mkz_account_month_ticket) + " " + String.valueOf(fundInfo.getTicket()));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
        UserManager instance = UserManager.getInstance();
        loadSubscription = instance.getStateObservable()
                .compose(bindToLifecycle())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer state) {
                        if (loadSubscription != null) {
                            loadSubscription.unsubscribe();
                        }
                        refreshLayout.onRefreshComplete();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        if (loadSubscription != null) {
                            loadSubscription.unsubscribe();
                        }
                        refreshLayout.onRefreshComplete();
                    }
                });
        instance.refreshAll(getContext());
        loadUnreadCount(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            // 刷新用户信息
            refreshUserInfo();
        } else if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            // 更新未读消息角标
            setMessageBadgeVisible(data.getBooleanExtra("isAllMsgRead", false));
        } else if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            // 从我的账户返回后刷新用户信息
            refreshUserInfo();
        } else if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            // 充值vip返回后刷新用户信息
            refreshUserInfo();
        } else if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            // 不做处理
        } else if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            // 刷新资金信息
            UserManager.getInstance().refreshFundInfo(getActivity());
        } else if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            // 从用户设置返回后刷新用户信息
            refreshUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Avatar, name and login hint all lead to user settings or login. The coin, ticket and
        // account rows open the same account screen, each with its own statistics event.
        switch (v.getId()) {
            case R.id.avatar_img:
            case R.id.tv_name:
                openUserSettingOrLogin();
                break;

            case R.id.month_ticket_layout://我的月票
                openAccount();
                StatisticsTracker.onEvent(getContext(), "myTicket");
                break;

            case R.id.money_layout://我的漫币
                openAccount();
                StatisticsTracker.onEvent(getContext(), "myGold");
                break;

            case R.id.account_layout: // 我的账号
                openAccount();
                StatisticsTracker.onEvent(getContext(), "myAccount");
                break;

            case R.id.tv_login_hint: // 我的信息
                openUserSettingOrLogin();
                break;

            case R.id.click_buy_vip://vip
                openVipCharge();
                break;

            case R.id.message_layout://我的消息
                openMessages();
                break;

            case R.id.feedback_layout: // 意见反馈
                openFeedback();
                StatisticsTracker.onEvent(getContext(), "myFeedback");
                break;
            case R.id.rate_layout://应用评分
                openMarketRating();
                break;

            case R.id.help_layout: // 帮助中心
                openHelp();
                StatisticsTracker.onEvent(getContext(), "myHelp");
                break;

            case R.id.setting_layout: // 设置
                openSettings();
                StatisticsTracker.onEvent(getContext(), "mySetting");
                break;
        }
    }

    /**
     * Started on the host activity with code 23, so the result reaches this fragment's
     * onActivityResult only if the activity passes it on.
     */
    private void openUserSettingOrLogin() {
        if (UserManager.getInstance().isLoggedIn()) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, UserSettingActivity.class);
            activity.startActivityForResult(intent, 23);
        } else {
            openLogin();
        }
    }

    /**
     * The statistics event is logged whether the messages screen or the login screen opens.
     */
    private void openMessages() {
        if (UserManager.getInstance().isLoggedOut()) {
            openLogin();
        } else {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, MyMessageActivity.class);
            activity.startActivityForResult(intent, 20);
        }
        StatisticsTracker.onEvent(getContext(), "myMessage");
    }

    /**
     * Opens without any login check.
     */
    private void openVipCharge() {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, ChargeVipActivity.class);
        activity.startActivityForResult(intent, 19);
        StatisticsTracker.onEvent(activity, "myChargeVIP");
    }

    private void openMarketRating() {
        Context context = getContext();
        final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showToast(context, "没有安装应用市场", false);
        }
        StatisticsTracker.onEvent(context, "myGrade");
    }

    /**
     * Request code 16 has no branch in onActivityResult.
     */
    private void openLogin() {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, 16);
    }

    private void openAccount() {
        if (UserManager.getInstance().isLoggedIn()) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, MyAccountActivity.class);
            activity.startActivityForResult(intent, 17);
        } else {
            openLogin();
        }
    }

    /**
     * Started without a request code, so no result comes back.
     */
    private void openSettings() {
        Intent intent = SettingActivity.createIntent(getContext());
        startActivity(intent);
    }

    private void openHelp() {
        Activity activity = getActivity();
        Intent help = new Intent(activity, HelpActivity.class);
        activity.startActivity(help);
    }

    /**
     * Only asks UserManager for fresh data; nothing is drawn here.
     */
    private void loadFundsIfLoggedIn() {
        UserManager instance = UserManager.getInstance();
        if (instance.isLoggedIn()) {
            instance.refreshAll(getContext());
        }
    }

    /**
     * Shown in the child fragment manager under the tag "feedback"; the arguments are passed as
     * they stand.
     */
    private void openFeedback() {
        FeedbackDialog dialog = FeedbackDialog.newInstance(getActivity(), "102", null);
        dialog.show(getChildFragmentManager(), "feedback");
    }

}
