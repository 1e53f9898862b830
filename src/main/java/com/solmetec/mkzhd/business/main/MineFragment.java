package com.solmetec.mkzhd.business.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.analytics.MobclickAgent;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import com.umeng.umzid.cache.Marker;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.fragment.BaseRxFragment;
import com.solmetec.library.utils.ImageQualityUtil;
import com.solmetec.library.utils.StatusBarUtil;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.library.views.pulltorefresh.refresh.MkzPullToRefreshScrollView;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.StartYountActivity;
import com.solmetec.mkzhd.bean.MessageUnreadCount;
import com.solmetec.mkzhd.bean.UserFundInfo;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.business.HelpActivity;
import com.solmetec.mkzhd.business.feedback.FeedBackDialogFragment;
import com.solmetec.mkzhd.business.pay.ChargeVipActivity;
import com.solmetec.mkzhd.business.push.MyMessageActivity;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.SettingActivity;
import com.solmetec.mkzhd.business.user.account.MyAccountActivity;
import com.solmetec.mkzhd.business.user.center.UserSettingActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;
import com.solmetec.mkzhd.common.retrofit.ApiConstants;

import rx.Subscription;

public class MineFragment extends BaseRxFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ObservableScrollView> {

    private static final int REQ_CODE_CHARGE_VIP = 19;
    private static final int REQ_CODE_USER_SETTING = 23;
    private ImageView avatarView;
    private TextView nameView;
    private TextView statusText;
    private TextView goldText;
    private TextView ticketText;
    private View messageDot;

    private MkzPullToRefreshScrollView refreshScrollView;


    private Subscription subscription;
    private LinearLayout statusBarLayout;
    private boolean needsSync;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        refreshScrollView = (MkzPullToRefreshScrollView) inflater.inflate(R.layout.mkz_fragment_main_mine, container, false);
        View containView = inflater.inflate(R.layout.mkz_mine_contain_view, null);
        refreshScrollView.getRefreshableView().addView(containView);
        refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshScrollView.setBackgroundResource(R.color.mkz_white);
        isStatusBarAttached =true;
        return wrapWithStatusBar((View) refreshScrollView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            refreshUserInfo();
        } else if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            boolean isAllMsgRead = data.getBooleanExtra("isAllMsgRead", false);
            setMessageDotVisible(isAllMsgRead);
        } else if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            refreshUserInfo();
        } else if(requestCode == REQ_CODE_CHARGE_VIP && resultCode == Activity.RESULT_OK){
            refreshUserInfo();
        }else if(requestCode == 21 && resultCode == Activity.RESULT_OK){
        }else if(requestCode == 22 && resultCode == Activity.RESULT_OK){
            UserManager.getInstance().refreshFundInfo(getActivity());
        }else if(requestCode == REQ_CODE_USER_SETTING && resultCode == Activity.RESULT_OK){
            refreshUserInfo();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Marker) {
            Marker callback = (Marker) context;
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof Marker) {
                Marker callback = (Marker) activity;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mkz_name:
            case R.id.mkz_avatar:
                openUserSettings();
                break;
            case R.id.mkz_my_account:
                openAccount();
                MobclickAgent.onEvent(getContext(), "myAccount");
                break;
            case R.id.mkz_status:
                openUserSettings();
                break;
            case R.id.mkz_vip:
                startChargeVip();
                break;
            case R.id.mkz_user_gold:
                openAccount();
                MobclickAgent.onEvent(getContext(), "myGold");
                break;
            case R.id.mkz_user_ticket:
                openAccount();
                MobclickAgent.onEvent(getContext(), "myTicket");
                break;
            case R.id.mkz_messages:
                openMessages();
                break;
            case R.id.mkz_feedback:
                showFeedback();
                MobclickAgent.onEvent(getContext(), "myFeedback");

                break;
            case R.id.mkz_rating:
                openMarketRating();
                break;
            case R.id.mkz_help:
                openHelp();
                MobclickAgent.onEvent(getContext(), "myHelp");
                break;
            case R.id.mkz_settings:
                openSettings();
                MobclickAgent.onEvent(getContext(), "mySetting");
                break;
            case R.id.mkz_start_yount:
                startActivity(new Intent(getContext(),StartYountActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserManager.getInstance().getStateObservable().compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer type) {
                refreshUserInfo();
                if(type.intValue() == 1) {
                    fetchUnreadCount(false);
                }else if(type.intValue() == 2){
                    hideMessageDot();
                }
            }
        });
    }

    /**
     * 隐藏消息通知
     */
    private void hideMessageDot() {
        messageDot.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(needsSync){
            needsSync = false;
            UserManager.getInstance().refreshUserInfo(getContext());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        statusBarLayout = (LinearLayout) view.findViewById(R.id.status_bar);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight((Context) getActivity());
        if (Build.VERSION.SDK_INT >= 21) {
            statusBarLayout.setVisibility(View.VISIBLE);
            statusBarLayout.getLayoutParams().height = statusBarHeight;
        }
        refreshScrollView.setOnRefreshListener(this);
        avatarView = (ImageView) view.findViewById(R.id.mkz_avatar);
        nameView = (TextView) view.findViewById(R.id.mkz_name);
        statusText = (TextView) view.findViewById(R.id.mkz_status);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        statusText.setOnClickListener(this);


        goldText = (TextView) view.findViewById(R.id.mkz_user_gold_count);
        ticketText = (TextView) view.findViewById(R.id.mkz_user_ticket_count);
        view.findViewById(R.id.mkz_user_gold).setOnClickListener(this);
        view.findViewById(R.id.mkz_user_ticket).setOnClickListener(this);

        view.findViewById(R.id.mkz_vip).setOnClickListener(this);
        view.findViewById(R.id.mkz_my_account).setOnClickListener(this);

        view.findViewById(R.id.mkz_messages).setOnClickListener(this);
        view.findViewById(R.id.mkz_feedback).setOnClickListener(this);
        view.findViewById(R.id.mkz_rating).setOnClickListener(this);
        view.findViewById(R.id.mkz_help).setOnClickListener(this);
        view.findViewById(R.id.mkz_settings).setOnClickListener(this);
        view.findViewById(R.id.mkz_start_yount).setOnClickListener(this);
        messageDot = view.findViewById(R.id.mkz_message_dot);

        loadUserData();
        refreshUserInfo();

        fetchUnreadCount(true);
    }

    private void loadUserData() {
        UserManager user = UserManager.getInstance();
        if (user.isLoggedIn()) {
            user.refreshAll(getContext());
        }
    }

    private void refreshUserInfo() {
        UserManager user = UserManager.getInstance();
        if (user.isLoggedOut()) {
            nameView.setText(R.string.mkz_please_login);
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            Glide.with(this).clear(avatarView);
            avatarView.setImageResource(R.drawable.mkz_avatar_guest);
            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            statusText.setText(R.string.mkz_click_to_login);
            goldText.setText(getText(R.string.mkz_common_text_gold) + " 0");
            ticketText.setText(getText(R.string.mkz_ticket) + " 0");
            refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            UserInfo userInfo = user.getUserInfo();
            nameView.setText(userInfo.getUsername());
            statusText.setText(R.string.mkz_user_info_item_edit_click_to_edit);
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_edge_mine_v, 0, 0, 0);
            String avatar = userInfo.getAvatar();
            ImageQualityUtil.loadImageWithPlaceholder(getContext(),
                    ImageQualityUtil.buildImageUrl(avatar, "!avatar-100"),
                    avatarView, 0, R.drawable.mkz_default_avatar);



            UserFundInfo fundInfo = user.getUserFundInfo();
            showFundInfo(fundInfo);
            refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * 开通VIP
     */
    private void startChargeVip() {
        FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity,ChargeVipActivity.class);
        activity.startActivityForResult(intent,REQ_CODE_CHARGE_VIP);
        MobclickAgent.onEvent(activity,"myChargeVIP");
    }

    /**
     * 启动登录页面
     */
    private void startLogin() {
        FragmentActivity activity = getActivity();
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), 16);
    }

    /**
     * 打开应用市场评分
     */
    private void openMarketRating() {
        Context context = getContext();
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showToast(context, "没有安装应用市场", false);
        }
        MobclickAgent.onEvent(context, "myGrade");
    }

    /**
     * 打开我的账户
     */
    private void openAccount() {
        if (UserManager.getInstance().isLoggedIn()) {
            FragmentActivity activity = getActivity();
            activity.startActivityForResult(new Intent(activity, MyAccountActivity.class), 17);
        } else {
            startLogin();
        }
    }

    /**
     * 显示意见反馈对话框
     */
    private void showFeedback() {
        FeedBackDialogFragment feedBackDialogFragment = FeedBackDialogFragment.newInstance(getActivity(), "102", null);
        feedBackDialogFragment.show(getChildFragmentManager(), "feedback");
    }

    /**
     * 打开帮助
     */
    private void openHelp() {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, HelpActivity.class);
        activity.startActivity(intent);

    }

    /**
     * 打开消息列表
     */
    private void openMessages() {
        if (UserManager.getInstance().isLoggedOut()) {
            startLogin();
        } else {
            FragmentActivity activity = getActivity();
            activity.startActivityForResult(new Intent(activity, MyMessageActivity.class), 20);
        }
        MobclickAgent.onEvent(getContext(), "myMessage");
    }

    /**
     * 打开设置页面
     */
    private void openSettings() {
        startActivity(SettingActivity.createIntent(getContext()));
    }

    /**
     * 打开用户设置
     */
    private void openUserSettings() {
        if (UserManager.getInstance().isLoggedIn()) {
            FragmentActivity activity = getActivity();
            activity.startActivityForResult(new Intent(activity, UserSettingActivity.class), REQ_CODE_USER_SETTING);
        } else {
            startLogin();
        }
    }


    /**
     * 获取未读信息的数量
     *
     * @param isAll 是否获取所有信息
     */
    private void fetchUnreadCount(boolean isAll) {
        final UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedOut()) {
            return;
        }
        String type = isAll ? ApiConstants.TYPE_ALL : ApiConstants.TYPE_UNREAD;
        ApiClient.getService(getContext()).getUnreadCount(userManager.getUid(),
                userManager.getSign(), type).compose(this.<MessageUnreadCount>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MessageUnreadCount>() {
            @Override
            public void call(MessageUnreadCount messageUnreadCount) {
                if (messageUnreadCount.getCount() > 0) {
                    messageDot.setVisibility(View.VISIBLE);
                } else {
                    messageDot.setVisibility(View.INVISIBLE);
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    private void setMessageDotVisible(boolean isMsgRead) {
        if (isMsgRead) {
            messageDot.setVisibility(View.INVISIBLE);
        } else {
            messageDot.setVisibility(View.VISIBLE);
        }
    }


    private void showFundInfo(UserFundInfo fundInfo) {
        if (fundInfo.isVip()) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_vip, 0);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        goldText.setText(getString(R.string.mkz_common_text_gold) + " " + String.valueOf(fundInfo.getGold()));
        ticketText.setText(getString(R.string.mkz_ticket) + " " + String.valueOf(fundInfo.getTicket()));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ObservableScrollView> pullToRefreshBase) {
        final UserManager userManager = UserManager.getInstance();
        subscription = userManager.getStateObservable().compose(this.<Integer>bindToLifecycle()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer result) {
                if (subscription != null) {
                    subscription.unsubscribe();
                }
                refreshScrollView.onRefreshComplete();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (subscription != null) {
                    subscription.unsubscribe();
                }
                refreshScrollView.onRefreshComplete();
            }
        });
        userManager.refreshAll(getContext());
        fetchUnreadCount(false);
    }
}
