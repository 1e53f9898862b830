/*
 * Shows a user's home page for the uid carried in the launching URI, with three cases: the
 * logged-in user's own page, another user's page, or an author's page chosen by the is_author
 * flag. onCreate computes layout offsets, binds the views and calls loadUserData. loadUserData
 * fetches profile and relation data through ApiManager on the io scheduler and handles the results
 * on the main thread. It then fills the header and picks the lower content: an author comic list
 * fragment, or a three-item collection row followed by an activity fragment placed below it. The
 * child fragment reports scrolling through onChildScroll, which slides the header and toggles the
 * title. Follow events, login-state changes and the static refreshSignal keep counts and data
 * current, and follow or unfollow requests update the button, FollowManager and the
 * FollowerManager uid cache.
 */
package com.solmetec.mkzhd.business.user.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import rx.functions.Action1;
import com.trello.rxlifecycle.android.ActivityEvent;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ApiManager;
import rx.subjects.BehaviorSubject;
import rx.functions.Func2;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.TextFormatUtils;
import com.umeng.umzid.cache.HeaderFooterAdapter;
import rx.Observable;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.mkzhd.business.detail.ChildScrollHost;
import rx.schedulers.Schedulers;
import com.umeng.umzid.cache.StatisticsTracker;
import com.solmetec.library.utils.StatusBarUtil;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.AuthorInfo;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.bean.OtherUserInfo;
import com.solmetec.mkzhd.bean.UserFollower;
import com.solmetec.mkzhd.bean.UserFollowerListResult;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.bean.UserRelationInfo;
import com.solmetec.mkzhd.bean.social.FollowResult;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.user.FollowerManager;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.center.UserSettingActivity;
import com.solmetec.mkzhd.business.user.social.FollowManager;
import com.solmetec.mkzhd.business.user.social.UserRelationActivity;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户主页
 */
public class UserHomeActivity extends BaseRxActivity implements View.OnClickListener, ScreenAutoTracker, ChildScrollHost {

    /**
     * Shared by every instance because it is static. Being a BehaviorSubject, it replays its
     * latest value to each new subscriber. A page created after requestRefresh has been called
     * therefore gets that true as soon as onCreate subscribes, and reloads its relation counts if
     * it is the user's own page.
     */
    public static final BehaviorSubject<Boolean> refreshSignal = BehaviorSubject.create();
    /**
     * Value of the uid query parameter of the launching URI, or null when that parameter is
     * absent. It is the target of every profile, relation, collection and follow request made on
     * this page.
     */
    private String userId;
    /**
     * True when the uid equals the logged-in uid. It picks the own-page branch wherever the page
     * differs: data loading, what the follow button does, the title text, the fragment title and
     * the statistics event names.
     */
    private boolean isSelf;
    /**
     * Read from the is_author query parameter, defaulting to false. It is only consulted in
     * loadUserData for another user's page, where it switches the profile source to getAuthorInfo.
     */
    private boolean isAuthor;
    /**
     * needsRefresh is set by a follow change on the own page and consumed once in onResume.
     * settingsChanged is set when the settings screen returns RESULT_OK, and makes onBackPressed
     * hand RESULT_OK back to the caller.
     */
    private boolean needsRefresh, settingsChanged; // 是否需要刷新页面数据, 设置页是否有修改
    /**
     * All three are pixel values set in adjustTopPadding. contentTopOffset is handed to the
     * content fragments as their top offset, and scrollThreshold is the scroll distance at which
     * onChildScroll starts showing the title.
     */
    private int collapseOffset, contentTopOffset, scrollThreshold; // 内容收缩距离, 内容顶部偏移, 标题栏显示阈值

    /**
     * Set in bindOtherUser. updateFollowButton, onFollowClick, the follow and unfollow callbacks
     * and updateTitle read it on another user's page, so bindOtherUser must have run before any of
     * them.
     */
    private OtherUserInfo otherUser;
    private TextView titleText, nameText, infoText;
    private ImageView avatarView, typeImage;
    private View contentLayout, titleLayout, followButton;
    private TextView fansNumText, focusNumText, followText, collectTitleText;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * The fragment currently placed into layout_content_info: either an AuthorComicListFragment or
     * a UserActivityFragment.
     */
    private Fragment infoFragment;
    /**
     * Set by bindSelfUser or bindOtherUser and passed on to UserActivityFragment in
     * showCollections. The collection request is asynchronous, so its result arrives after the
     * synchronous bind call that follows showInfoFragment has stored the URL.
     */
    private String avatarUrl;
    /**
     * Every use checks this adapter for null first; while it is null, follow events only set
     * needsRefresh's counterpart flags and leave the shown counts unchanged.
     */
    private UserHomeActivity.CountAdapter countAdapter;

    /**
     * Emits true on the shared subject. Every live instance subscribed to refreshSignal then
     * reloads its relation counts if it is showing the user's own page.
     */
    public static void requestRefresh() {
        if (refreshSignal != null) {
            refreshSignal.onNext((Boolean) true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a data URI there is no uid to show, so the activity finishes before any layout
        // or request is set up.
        if (getIntent() == null || getIntent().getData() == null) {
            finish();
            return;
        }

        // 获取userId参数
        Uri uri = getIntent().getData();
        // Missing query parameters produce a null uid and a false author flag.
        userId = uri.getQueryParameter("uid");
        isAuthor = uri.getBooleanQueryParameter("is_author", false);
        // TextUtils.equals compares null-safely, so a missing uid on either side does not throw
        // here.
        isSelf = TextUtils.equals(UserManager.getInstance().getUid(), userId);
        setContentView(R.layout.mkz_activity_user_home);
        // The second argument is passed as false to the library status-bar helper. The header
        // padding below depends on the status bar height reported by StatusBarUtil.
        StatusBarUtil.setupStatusBar(this, false);
        // 找到相关控件
        contentLayout = findViewById(R.id.content_layout);
        titleLayout = findViewById(R.id.title_layout);


        fragmentManager = getSupportFragmentManager();
        // This transaction is the one that showInfoFragment later adds the author fragment to and
        // commits, while showCollections begins a fresh one for each commit. It must be begun
        // before loadUserData, whose callbacks use it.
        fragmentTransaction = fragmentManager.beginTransaction();
        // initTitleViews and initViews must run before loadUserData, because its callbacks write
        // into the views they look up. adjustTopPadding must also run first, because the offsets
        // it computes are handed to the fragments that those callbacks create.
        initTitleViews();
        adjustTopPadding();
        initViews();
        loadUserData();

        // FollowManager emits a UserFollower whenever a follow changes, including the ones this
        // page posts in followUser and unfollowUser. On the own page the following count is reread
        // from UserManager and a reload is scheduled for the next onResume. On another user's page
        // a matching uid moves the fan count by one; for example, following a user with 10 fans
        // from here shows 11.
        FollowManager.getFollowSubject()
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserFollower>() {
                    @Override
                    public void call(UserFollower userFollower) {
                        onFollowChanged(userFollower);
                    }

                    public void onFollowChanged(UserFollower userFollower) {
                        if (isSelf) {
                            // 当前为自己的界面, 修改关注数
                            if (countAdapter != null) {
                                needsRefresh = true;
                                countAdapter.setFollowCount(UserManager.getInstance().getUserRelationInfo().getFollowCount());
                            }
                        } else if (TextUtils.equals(userFollower.getUid(), userId)) {
                            if (countAdapter != null) {
                                countAdapter.addFansCount(userFollower.isFollow() ? 1 : -1);
                            }
                        }
                    }
                });
        // Only the value 1 triggers a reload. reloadUserInfo then refetches the profile without
        // showing the loading screen again.
        UserManager.getInstance().getStateObservable()
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer aInt) {
                        onLoginStateChanged(aInt);
                    }

                    public void onLoginStateChanged(Integer integer) {
                        if (integer == 1) {
                            reloadUserInfo();
                        }
                    }
                });

        // The statistics event name depends on whether the page is the user's own.
        if (isSelf) {
            StatisticsTracker.onEvent(this, "myPersonalHome");
        } else {
            StatisticsTracker.onEvent(this, "personalHome");
        }

        // The "more" entry is handled in onClick and opens the full collection list for this uid.
        findViewById(R.id.user_collect_more).setOnClickListener(this);
        // The error and progress screens have their own back buttons, so the user can leave while
        // loading or after a failure.
        findViewById(R.id.btn_error_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_progress_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Bound until DESTROY, so refresh requests are also handled while the page is stopped. Any
        // earlier true kept by the BehaviorSubject is delivered immediately on subscribing.
        refreshSignal.compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                onRefreshSignal(aBoolean);
            }

            public void onRefreshSignal(Boolean aBoolean) {
                if (isSelf) {
                    loadRelationCounts();
                }
            }
        });
    }

    /**
     * Looks up the title text, which onChildScroll fills or clears later, and routes the top back
     * button through onClick.
     */
    private void initTitleViews() {
        //顶部标题
        titleText = (TextView) findViewById(R.id.title_text);
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    /**
     * 调整上部套件的Top值
     */
    private void adjustTopPadding() {
        // Above API 19 the status bar height is added as top padding to both the content and the
        // title layouts. The offsets are built from the dimension resources. For example, with a
        // 72px status bar, 600px top content, 168px toolbar and 132px tabs, collapseOffset is 600
        // - 168 = 432 and contentTopOffset is 72 + 600 + 132 = 804.
        int statusHeight = StatusBarUtil.getStatusBarHeight(this);
        if (Build.VERSION.SDK_INT > 19) {
            contentLayout.setPadding(contentLayout.getPaddingLeft(), statusHeight, contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
            collapseOffset = getResources().getDimensionPixelOffset(R.dimen.mkz_user_home_top_content_height) - getResources().getDimensionPixelOffset(R.dimen.mkz_toolbar_height);

            contentTopOffset = statusHeight + getResources().getDimensionPixelOffset(R.dimen.mkz_user_home_top_content_height)
                    + getResources().getDimensionPixelOffset(R.dimen.mkz_user_home_tab_height);
            titleLayout.setPadding(0, statusHeight, 0, 0);
        } else {
            // On API 19 and below the status bar height is subtracted instead and contentTopOffset
            // gets an extra 30dp. With the same numbers and 30dp at 3x (90px), contentTopOffset is
            // -72 + 600 + 132 + 90 = 750.
            collapseOffset = -statusHeight + getResources().getDimensionPixelOffset(R.dimen.mkz_user_home_top_content_height) - getResources().getDimensionPixelOffset(R.dimen.mkz_toolbar_height);
            contentTopOffset = -statusHeight + getResources().getDimensionPixelOffset(R.dimen.mkz_user_home_top_content_height) + getResources().getDimensionPixelOffset(R.dimen.mkz_user_home_tab_height) + DensityUtils.dp2px(this, 30.0f);
        }
        // 44dp, which is 132px at 3x density, is the scroll distance after which the title
        // appears.
        scrollThreshold = DensityUtils.dp2px(this, 44.0f);
    }

    /**
     * Looks up the header views and routes the follow button and both count areas through onClick.
     */
    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.avatar_img);
        typeImage = (ImageView) findViewById(R.id.type_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        infoText = (TextView) findViewById(R.id.tv_info);

        fansNumText = (TextView) findViewById(R.id.fans_num);
        focusNumText = (TextView) findViewById(R.id.focus_num);

        followButton = findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        followText = (TextView) findViewById(R.id.tv_follow);

        collectTitleText = (TextView) findViewById(R.id.user_collect_title);

        findViewById(R.id.fans_count_layout).setOnClickListener(this);
        findViewById(R.id.focus_count_layout).setOnClickListener(this);
    }

    /**
     * 加载用户数据
     */
    private void loadUserData() {
        // Shows the loading state. Each success callback below switches to the content view, and
        // each error callback switches to the error view, which retries on click.
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.mkz_loading_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.error).setVisibility(View.GONE);
        // The own page needs the signed getUserInfo call. Other pages combine a public profile
        // request with a relation request.
        if (isSelf) {
            // 加载自己的数据信息
            ApiManager.getInstance(this).getUserInfo(userId, UserManager.getInstance().getSign())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserInfo>() {
                        @Override
                        public void call(UserInfo userInfo) {
                            onUserInfoLoaded(userInfo);
                        }

                        public void onUserInfoLoaded(final UserInfo userInfo) {
                            // Also changes the follow button's label to "edit info", since on the
                            // own page that button opens the settings screen.
                            loadRelationCounts();
                            // For the own page this only starts loadCollections. The activity
                            // fragment is created later, when the collection result arrives.
                            showInfoFragment(false);
                            bindSelfUser(userInfo);
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            findViewById(R.id.error).setVisibility(View.GONE);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onLoadError(throwable);
                        }

                        public void onLoadError(Throwable throwable) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            if (isAuthor) {
                // 加载作者信息
                Observable.zip(ApiManager.getInstance(this).getAuthorInfo(userId), ApiManager.getInstance(this).getPersonRelation(userId), new Func2<AuthorInfo, UserRelationInfo, OtherUserInfo>() {
                    @Override
                    public OtherUserInfo call(AuthorInfo info, UserRelationInfo relationInfo) {
                        OtherUserInfo userInfo = new OtherUserInfo();
                        userInfo.setAttentionsCount(relationInfo.getFollowCount());
                        userInfo.setFansCount(relationInfo.getFansCount());
                        userInfo.setAvatar(info.getAvatar());
                        userInfo.setIsAuthor(true);
                        userInfo.setUsername(info.getTitle());
                        // The identity flag is stored as the string "1" or "0".
                        userInfo.setIdentify(info.isIdentity() ? "1" : "0");
                        return userInfo;
                    }
                }).compose(bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<OtherUserInfo>() {
                            @Override
                            public void call(OtherUserInfo userInfo) {
                                onOtherUserLoaded(userInfo);
                            }

                            public void onOtherUserLoaded(OtherUserInfo userInfo) {
                                // The author branch always shows the author comic list, whatever
                                // the profile says.
                                showInfoFragment(true);
                                bindOtherUser(userInfo);
                                bindCounts(userInfo);
                                findViewById(R.id.progress).setVisibility(View.GONE);
                                findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                                findViewById(R.id.content).setVisibility(View.VISIBLE);
                                findViewById(R.id.error).setVisibility(View.GONE);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onLoadError(throwable);
                            }

                            public void onLoadError(Throwable throwable) {
                                findViewById(R.id.progress).setVisibility(View.GONE);
                                findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                                findViewById(R.id.content).setVisibility(View.GONE);
                                findViewById(R.id.error).setVisibility(View.VISIBLE);
                            }
                        });
            } else {
                // 加载其他用户信息
                Observable.zip(ApiManager.getInstance(this).getPersonInfo(userId), ApiManager.getInstance(this).getPersonRelation(userId), new Func2<OtherUserInfo, UserRelationInfo, OtherUserInfo>() {
                    @Override
                    public OtherUserInfo call(OtherUserInfo info, UserRelationInfo relationInfo) {
                        info.setAttentionsCount(relationInfo.getFollowCount());
                        info.setFansCount(relationInfo.getFansCount());
                        return info;
                    }
                }).compose(bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<OtherUserInfo>() {
                            @Override
                            public void call(OtherUserInfo userInfo) {
                                onOtherUserLoaded(userInfo);
                            }

                            public void onOtherUserLoaded(OtherUserInfo userInfo) {
                                // Here the profile's own author flag decides which fragment is
                                // shown, so a URI without is_author can still lead to the comic
                                // list.
                                showInfoFragment(userInfo.isAuthor());
                                bindOtherUser(userInfo);
                                bindCounts(userInfo);
                                findViewById(R.id.progress).setVisibility(View.GONE);
                                findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                                findViewById(R.id.content).setVisibility(View.VISIBLE);
                                findViewById(R.id.error).setVisibility(View.GONE);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onLoadError(throwable);
                            }

                            public void onLoadError(Throwable throwable) {
                                findViewById(R.id.progress).setVisibility(View.GONE);
                                findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                                findViewById(R.id.content).setVisibility(View.GONE);
                                findViewById(R.id.error).setVisibility(View.VISIBLE);
                            }
                        });
            }
        }

        // The error view retries the whole load, including the loading screen and the fragment
        // choice.
        findViewById(R.id.error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserData();
            }
        });
    }

    /**
     * For authors, the comic list fragment is added with contentTopOffset onto the transaction
     * begun in onCreate, and committed. For other pages, the collection row is requested instead,
     * and showCollections creates the activity fragment below it.
     */
    private void showInfoFragment(boolean isAuthor) {
        if (isAuthor) {
            //作者界面显示作品列表fragment
            infoFragment = AuthorComicListFragment.newInstance(contentTopOffset, 1, userId);
            fragmentTransaction.add(R.id.layout_content_info, infoFragment);
            fragmentTransaction.commit();
        } else {
            loadCollections();
        }
    }

    /**
     * 绑定其他用户信息
     */
    private void bindOtherUser(OtherUserInfo otherUserInfo) {
        // Stored first, because the follow button and title logic read the follow state and name
        // from this object.
        otherUser = otherUserInfo;
        titleText.setText(otherUserInfo.getUsername());
        nameText.setText(otherUserInfo.getUsername());
        avatarUrl = otherUserInfo.getAvatar();
        // The avatar URL gets the "!avatar-100" suffix through appendSuffixForUrl before loading.
        PageImageLoader.load(this, PageImageLoader.appendSuffixForUrl(otherUserInfo.getAvatar(), "!avatar-100"), avatarView);
        StringBuilder infoBuilder = new StringBuilder();
        // Authors get an official or unofficial label in place of the personal info line. The type
        // badge is only made visible for identified authors.
        if (otherUserInfo.isAuthor()) {
            //typeImage 加认证标签
            if (otherUserInfo.isIdentifyUser()) {
                typeImage.setVisibility(View.VISIBLE);
                infoText.setText(getResources().getString(R.string.mkz_user_official_author));
                infoText.setTextColor(getResources().getColor(R.color.mkz_official_author));
            } else {
                infoText.setText(getResources().getString(R.string.mkz_user_unofficial_author));
                infoText.setTextColor(getResources().getColor(R.color.mkz_yeezy));
            }
        } else {
            String cityName = otherUserInfo.getCityname();
            // Null, empty and whitespace-only city names are skipped.
            if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityName.trim())) {
                infoBuilder.append(TextFormatUtils.formatCityName(cityName));
            }
            // The VIP badge is drawn after the name with 5dp padding.
            if (otherUserInfo.isVip()) {
                nameText.setCompoundDrawablePadding(DensityUtils.dp2px(this, 5.0f));
                nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_me_name_vip2, 0);
            }

            String sex = null;
            // Sex code "1" maps to 男生 and "2" to 女生. Any other code adds no sex text.
            if (TextUtils.equals("1", otherUserInfo.getSex())) {
                sex = "男生";
            } else if (TextUtils.equals("2", otherUserInfo.getSex())) {
                sex = "女生";
            }

            long birthdayMillions = otherUserInfo.getBirthdayTimeInMillions();
            // A birthday of 0 means none is known, and then only the sex is added. For example,
            // city C, age 20 and 女生 give "C20岁" plus the birthday text plus "女生。". With neither a
            // birthday nor a sex, only the city remains and no closing 。 is added.
            if (birthdayMillions != 0) {
                infoBuilder.append(CalendarUtils.getAge(birthdayMillions)).append("岁");
                infoBuilder.append(CommonUtils.getBirthdayText(birthdayMillions));

                if (TextUtils.isEmpty(sex)) {
                    infoBuilder.append("。");
                } else {
                    infoBuilder.append(sex).append("。");
                }
            } else if (!TextUtils.isEmpty(sex)) {
                infoBuilder.append(sex).append("。");
            }
            infoText.setTextColor(getResources().getColor(R.color.mkz_yeezy));
            infoText.setText(infoBuilder.toString());
        }
    }

    /**
     * 绑定用户信息
     */
    private void bindSelfUser(UserInfo userInfo) {
        // Builds the same info line as bindOtherUser for non-authors. The VIP badge comes from
        // UserManager instead of the fetched profile, and the avatar loads with the default avatar
        // drawable as a fallback.
        titleText.setText(userInfo.getUsername());
        nameText.setText(userInfo.getUsername());
        avatarUrl = userInfo.getAvatar();
        PageImageLoader.load(this, PageImageLoader.appendSuffixForUrl(avatarUrl, "!avatar-100"), avatarView, 0, R.drawable.mkz_default_avatar);

        StringBuilder infoBuilder = new StringBuilder();
        String cityName = userInfo.getCityName();
        // Null, empty and whitespace-only city names are skipped.
        if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityName.trim())) {
            infoBuilder.append(TextFormatUtils.formatCityName(cityName));
        }

        if (UserManager.getInstance().isVip()) {
            nameText.setCompoundDrawablePadding(DensityUtils.dp2px(this, 5.0f));
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_me_name_vip2, 0);
        }

        String sex = null;
        if (TextUtils.equals("1", userInfo.getSex())) {
            sex = "男生";
        } else if (TextUtils.equals("2", userInfo.getSex())) {
            sex = "女生";
        }

        long birthdayMillions = userInfo.getBirthdayTimeInMillions();
        // A birthday of 0 means none is known. Otherwise the text is age, "岁", the birthday text,
        // then the sex if known, and finally "。".
        if (birthdayMillions != 0) {
            infoBuilder.append(CalendarUtils.getAge(birthdayMillions)).append("岁");
            infoBuilder.append(CommonUtils.getBirthdayText(birthdayMillions));
            if (TextUtils.isEmpty(sex)) {
                infoBuilder.append("。");
            } else {
                infoBuilder.append(sex).append("。");
            }
        } else if (!TextUtils.isEmpty(sex)) {
            infoBuilder.append(sex).append("。");
        }
        infoText.setTextColor(getResources().getColor(R.color.mkz_yeezy));
        infoText.setText(infoBuilder.toString());
    }

    /**
     * 检查是否已关注该用户
     */
    private void checkFollowState(String token, String sign) {
        // Looks up the cached uid list of users that the logged-in user follows. Only when that
        // list is null or empty does it fetch page 1 of the following list with a page size of
        // 1000, store the uids in the cache, and scan the result.
        List<String> followerUids = FollowerManager.getInstance().getFollowerUids();
        if (followerUids == null || followerUids.isEmpty()) {
            // 加载有没关注状态
            ApiManager.getInstance(this).getUserFollowing(token, sign, 1, 1000)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserFollowerListResult>() {
                        @Override
                        public void call(UserFollowerListResult userFollowerListResult) {
                            onFollowersLoaded(userFollowerListResult);
                        }

                        public void onFollowersLoaded(UserFollowerListResult result) {
                            // The list returned by getDataList(10) is both cached and scanned.
                            List<UserFollower> list = result.getDataList(10);

                            FollowerManager.getInstance().addFollowerUids(list);
                            boolean isFollowing = false;
                            // Compares with userId.equals, so userId must be non-null here. The
                            // first match ends the scan.
                            for (UserFollower follower : list) {
                                if (userId.equals(follower.getUid())) {
                                    isFollowing = true;
                                    break;
                                }
                            }
                            updateFollowButton(isFollowing);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onError(throwable);
                        }

                        // On failure nothing changes, so the follow button keeps its previous
                        // look.
                        public void onError(Throwable throwable) {

                        }
                    });
        } else {
            boolean isFollowing = false;
            for (String followerUid : followerUids) {
                if (userId.equals(followerUid)) {
                    isFollowing = true;
                    break;
                }
            }
            // When the cache has entries, no request is made and the answer comes from the cached
            // uids.
            updateFollowButton(isFollowing);
        }
    }

    /**
     * 读取自己的关注数,粉丝数
     */
    private void loadRelationCounts() {
        // On the own page the follow button reads "edit info" in white, which matches
        // onFollowClick opening the settings screen.
        followText.setTextColor(ContextCompat.getColor(this, R.color.mkz_white));
        followText.setText(R.string.mkz_edit_info);
        // The counts come from the logged-in uid and sign rather than userId; the two are the same
        // on the own page, where this method is called.
        ApiManager.getInstance(this).getUserRelation(UserManager.getInstance().getUid(), UserManager.getInstance().getSign())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserRelationInfo>() {
                    @Override
                    public void call(UserRelationInfo userRelationInfo) {
                        onRelationLoaded(userRelationInfo);
                    }

                    public void onRelationLoaded(UserRelationInfo relationInfo) {
                        fansNumText.setText(String.valueOf(relationInfo.getFansCount()));
                        focusNumText.setText(String.valueOf(relationInfo.getFollowCount()));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    // A failed count request leaves the numbers already shown.
                    public void onError(Throwable throwable) {

                    }
                });
    }

    /**
     * 绑定数量
     */
    private void bindCounts(OtherUserInfo otherUserInfo) {
        // Counts come from the combined profile built in loadUserData or from the profile fetched
        // in reloadUserInfo.
        fansNumText.setText(String.valueOf(otherUserInfo.getFansCount()));
        focusNumText.setText(String.valueOf(otherUserInfo.getAttentionsCount()));
        String token = UserManager.getInstance().getUid();
        String sign = UserManager.getInstance().getSign();
        // Without both a uid and a sign, the button shows the unfollowed style directly and no
        // follow-state request is made. This leaves otherUser's follow flag as the profile
        // delivered it.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(sign)) {
            // 未登录用户
            followText.setTextColor(ContextCompat.getColor(this, R.color.mkz_black1));
            followText.setCompoundDrawablePadding(DensityUtils.dp2px(UserHomeActivity.this, 5.0f));
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_wait_focus, 0, 0, 0);
            followText.setText(R.string.mkz_follow);
            followText.setTextSize(14);
            followButton.setBackgroundResource(R.drawable.mkz_user_home_wait_focus_bg);
        } else {
            checkFollowState(token, sign);
        }
    }

    /**
     * 更新关注按钮状态
     */
    private void updateFollowButton(boolean isFollow) {
        // Records the state in otherUser, so the next tap on the follow button chooses between
        // following and confirming an unfollow. The followed style uses 13sp text, and the
        // unfollowed style uses 14sp.
        otherUser.setIsFollow(isFollow);
        if (isFollow) {
            followButton.setBackgroundResource(R.drawable.mkz_user_home_focus_bg);
            followText.setTextColor(ContextCompat.getColor(this, R.color.mkz_gray7));
            followText.setCompoundDrawablePadding(DensityUtils.dp2px(UserHomeActivity.this, 5.0f));
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_focus, 0, 0, 0);// 添加关注图标
            followText.setText(R.string.mkz_followed);
            followText.setTextSize(13);
        } else {
            followText.setTextColor(ContextCompat.getColor(this, R.color.mkz_black1));
            followText.setCompoundDrawablePadding(DensityUtils.dp2px(UserHomeActivity.this, 5.0f));
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_wait_focus, 0, 0, 0);
            followText.setText(R.string.mkz_follow);
            followText.setTextSize(14);
            followButton.setBackgroundResource(R.drawable.mkz_user_home_wait_focus_bg);
        }
    }

    @Override
    public void onClick(View v) {
        // Collection items built in showCollections carry their ComicBean as a tag, so a tap opens
        // that comic's detail page. The view id switch below still runs for those taps.
        if (v.getTag() instanceof ComicBean) {
            ComicBean mBean = (ComicBean) v.getTag();
            startActivity(ComicDetailActivity.newIntent(mBean.getComicId()));
            Map<String, String> data = new HashMap<>();
            data.put("comicTitle", mBean.getComicName());
            data.put("authorTitle", mBean.getAuthorName());
            data.put("themeTitle", CommonUtils.formatLabel(mBean.getLabel()));
        }
        switch (v.getId()) {
            case R.id.white_back:
            case R.id.top_back:
                onBackPressed();
                break;
            case R.id.btn_follow:
                onFollowClick();
                break;
            // Relation list type 1 opens the fans list and type 0 the following list. Both record
            // a statistics event that depends on isSelf.
            case R.id.fans_count_layout:
                openRelationList(1, isSelf);
                if (isSelf) {
                    StatisticsTracker.onEvent(this, "myPersonalHomeFans");
                } else {
                    StatisticsTracker.onEvent(this, "personalHomeFans");
                }
                break;
            case R.id.focus_count_layout:
                openRelationList(0, isSelf);
                if (isSelf) {
                    StatisticsTracker.onEvent(this, "myPersonalHomeFollow");
                } else {
                    StatisticsTracker.onEvent(this, "personalHomeFollow");
                }
                break;
            // Opens the full collection list for the viewed uid.
            case R.id.user_collect_more:
                startActivity(UserCollectionActivity.newIntent(this, userId));
                break;
        }
    }

    /**
     * On the own page the button opens settings with request code 100, which onActivityResult
     * checks. Otherwise the follow flag last stored in otherUser decides between following and
     * asking to unfollow.
     */
    private void onFollowClick() {
        if (isSelf) {
            // 打开设置页, 请求码 100
            startActivityForResult(new Intent(this, UserSettingActivity.class), 100);
            StatisticsTracker.onEvent(this, "personalSetting");
        } else {
            if (otherUser.isFollow()) {
                confirmUnfollow();
            } else {
                followUser();
            }
        }
    }

    /**
     * 关注用户
     */
    private void followUser() {
        // A logged-out user is sent to the login screen and no request is made.
        final UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedOut()) {
            //处理未登录
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // The loading dialog is dismissed in both the success and the error callback.
            final Dialog pd = DialogUtils.createLoadingDialog(this, "", false, null);
            final UserHomeActivity activity = this;
            ApiManager.getInstance(this).addFollow(userManager.getUid(), userManager.getSign(), userId)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<FollowResult>() {
                        @Override
                        public void call(FollowResult followResult) {
                            onFollowResult(followResult);
                        }

                        public void onFollowResult(FollowResult result) {
                            DialogUtils.dismissDialog(pd);
                            // The server message is shown as a toast whether or not the follow
                            // succeeded.
                            DialogUtils.showToast(activity, result.getMessage(), false);
                            if (result.isSuccess()) {
                                otherUser.setIsFollow(true);
                                followButton.setBackgroundResource(R.drawable.mkz_user_home_focus_bg);
                                followText.setTextColor(ContextCompat.getColor(activity, R.color.mkz_gray7));
                                followText.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 5.0f));
                                followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_focus, 0, 0, 0);
                                followText.setText(R.string.mkz_followed);
                                // Posting the change makes this page's follow subscription add one
                                // fan. Adding the uid to FollowerManager lets later
                                // checkFollowState calls find it without a request.
                                FollowManager.postFollowChange(userId, true);

                                FollowerManager.getInstance().addFollowerUid(userId);
                                Map<String, String> map = new HashMap<>();
                                map.put("personalHomeRelationship", "关注");
                                StatisticsTracker.onEventWithData(activity, "personalHomeRelationship", map);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onFollowError(throwable);
                        }

                        public void onFollowError(Throwable throwable) {
                            DialogUtils.dismissDialog(pd);
                        }
                    });
        }
    }

    /**
     * 确认是否取消关注用户
     */
    private void confirmUnfollow() {
        // Only the positive button calls unfollowUser. The null negative listener leaves the
        // dialog to dismiss without action.
        DialogUtils.showConfirmDialog(this, null, getString(R.string.mkz_cancel_follow_tip),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        unfollowUser();
                    }
                }, null);
    }

    /**
     * 取消关注
     */
    private void unfollowUser() {
        // Mirrors followUser in reverse. On success the button returns to the unfollowed style,
        // the uid is removed from the FollowerManager cache, and the posted change makes the
        // follow subscription take one fan away.
        final UserManager userManager = UserManager.getInstance();
        final Dialog pd = DialogUtils.createLoadingDialog(this, "", false, null);
        final UserHomeActivity activity = this;
        ApiManager.getInstance(this).cancelFollow(userManager.getUid(), userManager.getSign(), userId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult>() {
                    @Override
                    public void call(FollowResult followResult) {
                        onUnfollowResult(followResult);
                    }

                    public void onUnfollowResult(FollowResult result) {
                        DialogUtils.dismissDialog(pd);
                        DialogUtils.showToast(activity, result.getMessage(), false);
                        if (result.isSuccess()) {
                            otherUser.setIsFollow(false);
                            followButton.setBackgroundResource(R.drawable.mkz_user_home_wait_focus_bg);
                            followText.setTextColor(ContextCompat.getColor(activity, R.color.mkz_black1));
                            followText.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 5.0f));
                            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_wait_focus, 0, 0, 0);
                            followText.setText(R.string.mkz_follow);
                            FollowerManager.getInstance().removeFollowerUid(userId);

                            FollowManager.postFollowChange(userId, false);
                            Map<String, String> map = new HashMap<>();
                            map.put("personalHomeRelationship", "取消关注");
                            StatisticsTracker.onEventWithData(activity, "personalHomeRelationship", map);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onUnfollowError(throwable);
                    }

                    public void onUnfollowError(Throwable throwable) {
                        DialogUtils.dismissDialog(pd);
                    }
                });
    }

    /**
     * Count items of type 2 open the following list and those of type 3 the fans list, with the
     * same statistics events as the matching header clicks. Any other type is ignored.
     */
    private void onCountItemClick(CountItem countItem) {
        switch (countItem.type) {
            case 2:
                openRelationList(0, isSelf);
                if (isSelf) {
                    StatisticsTracker.onEvent(this, "myPersonalHomeFollow");
                } else {
                    StatisticsTracker.onEvent(this, "personalHomeFollow");
                }
                break;
            case 3:
                openRelationList(1, isSelf);
                if (isSelf) {
                    StatisticsTracker.onEvent(this, "myPersonalHomeFans");
                } else {
                    StatisticsTracker.onEvent(this, "personalHomeFans");
                }
                break;
        }
    }

    /**
     * Passes the list type (0 following, 1 fans), whether the list is the logged-in user's own,
     * and the viewed uid.
     */
    private void openRelationList(int type, boolean isSelfRelation) {
        startActivity(UserRelationActivity.newIntent(this, type, isSelfRelation, userId));
    }

    @Override
    public void onBackPressed() {
        // If the settings screen reported a change, RESULT_OK is passed back so the caller can
        // react to the edit.
        if (settingsChanged) {
            setResult(RESULT_OK);
        }
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            // 忽略状态异常
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each follow change on the own page causes one
        // reload on the next resume.
        if (needsRefresh) {
            needsRefresh = false;
            reloadUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the settings screen opened from onFollowClick. Only RESULT_OK counts
        // as a change.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                settingsChanged = true;
                reloadUserInfo();
            }
        }
    }

    /**
     * Unlike loadUserData, this reload shows no loading screen and does not go through
     * showInfoFragment. It calls loadCollections directly, whose result replaces whatever fragment
     * is in layout_content_info.
     */
    private void reloadUserInfo() {
        if (isSelf) {
            // 加载自己的数据信息
            ApiManager.getInstance(this).getUserInfo(userId, UserManager.getInstance().getSign())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserInfo>() {
                        @Override
                        public void call(UserInfo userInfo) {
                            onUserInfoLoaded(userInfo);
                        }

                        public void onUserInfoLoaded(final UserInfo userInfo) {
                            loadRelationCounts();
                            bindSelfUser(userInfo);
                            loadCollections();
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            findViewById(R.id.error).setVisibility(View.GONE);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onLoadError(throwable);
                        }

                        public void onLoadError(Throwable throwable) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // 加载其他用户信息
            ApiManager.getInstance(this).getPersonInfo(userId)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<OtherUserInfo>() {
                        @Override
                        public void call(OtherUserInfo userInfo) {
                            onOtherUserLoaded(userInfo);
                        }

                        public void onOtherUserLoaded(OtherUserInfo userInfo) {
                            bindOtherUser(userInfo);
                            bindCounts(userInfo);
                            loadCollections();
                            UserManager.getInstance().refreshUserInfo(UserHomeActivity.this);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onError(throwable);
                        }

                        public void onError(Throwable throwable) {

                        }
                    });
        }
    }

    @Override
    public void onChildScroll(int scrollY, int contentHeight) {
        // The header moves up by the child's scroll distance. For example, with a 132px threshold,
        // scrollY 100 clears the title and scrollY 150 shows the username.
        contentLayout.setTranslationY(-scrollY);
        if (scrollY < scrollThreshold) {
            updateTitle(false);
        } else {
            updateTitle(true);
        }
    }

    /**
     * 加载作品集合
     */
    private void loadCollections() {
        // The user's own collection uses the signed request, and other users use the public one.
        // Both ask for page 1 with 3 items. Errors are ignored, and then showCollections, which
        // creates the activity fragment, does not run.
        if (userId.equals(UserManager.getInstance().getUid())) {
            ApiManager.getInstance(this).getUserCollection(userId, UserManager.getInstance().getSign(), 1, 3)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ComicBeanListResult>() {
                        @Override
                        public void call(ComicBeanListResult comicBeanListResult) {
                            onCollectionsLoaded(comicBeanListResult);
                        }

                        public void onCollectionsLoaded(ComicBeanListResult result) {
                            showCollections(result);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onError(throwable);
                        }

                        public void onError(Throwable throwable) {

                        }
                    });
        } else {
            ApiManager.getInstance(this).getPersonCollection(userId, 1, 3)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ComicBeanListResult>() {
                        @Override
                        public void call(ComicBeanListResult comicBeanListResult) {
                            onCollectionsLoaded(comicBeanListResult);
                        }

                        public void onCollectionsLoaded(ComicBeanListResult result) {
                            showCollections(result);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onError(throwable);
                        }

                        public void onError(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * 显示作品集合
     */
    private void showCollections(ComicBeanListResult result) {
        // The row is cleared first, so repeated results never add duplicate items.
        LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.recommend_scroll_layout);
        scrollLayout.removeAllViews();
        View titleLayout = findViewById(R.id.user_collect_layout);
        // The count is the total number of collected comics, while at most 3 are requested. "More"
        // is hidden at 3 or fewer; for example, 3 hides it and 7 leaves it as it was.
        if (result.getCount() < 4) {
            findViewById(R.id.user_collect_more).setVisibility(View.GONE);
        }
        boolean hasData;
        int fragmentTopOffset = contentTopOffset;
        // With no collections the title is hidden and the fragment keeps the plain
        // contentTopOffset.
        if (result.getCount() == 0) {
            titleLayout.setVisibility(View.GONE);
            hasData = false;
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            collectTitleText.setText(getString(R.string.mkz_user_collect_comics, result.getCount()));

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            int margin = DensityUtils.dp2px(this, 10.0f);
            // Three covers and four 10dp margins fill the screen width, and the covers are 3:4.
            // For example, a 1080px screen with 30px margins gives (1080 - 120) / 3 = 320px width
            // and 320 * 4 / 3 = 426px height after integer division.
            int imageWidth = (AppInitializer.screenWidth - margin * 4) / 3;
            int imageHeight = imageWidth * 4 / 3;
            int textHeight = DensityUtils.dp2px(this, 28.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight + textHeight);
            // One shared LayoutParams gives every item the same size and a right margin.
            layoutParams.rightMargin = margin;

            for (ComicBean comicBean : result.getDataList(1)) {
                View itemView = layoutInflater.inflate(R.layout.mkz_layout_user_collection_item, scrollLayout, false);
                // The tag lets onClick open this comic's detail page.
                itemView.setTag(comicBean);
                itemView.setOnClickListener(this);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.comic_img);
                ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
                imageLayoutParams.width = imageWidth;
                imageLayoutParams.height = imageHeight;
                imageView.setLayoutParams(imageLayoutParams);
                // The cover loads with the "!cover-200-x" suffix and a loading drawable as
                // placeholder.
                PageImageLoader.load(this, PageImageLoader.appendSuffixForUrl(comicBean.getCover(), "!cover-200-x"), R.drawable.mkz_bg_loading_img_3_4, imageView);
                ((TextView) itemView.findViewById(R.id.comic_name)).setText(comicBean.getComicName());
                scrollLayout.addView(itemView, layoutParams);
            }

            // The fragment's top offset grows by the height of one collection row plus 65dp, so
            // that the activity fragment starts below the row. For example, with a 426px image,
            // 84px of text and 195px (65dp at 3x), it grows by 705px.
            fragmentTopOffset += imageHeight + textHeight + DensityUtils.dp2px(this, 65.0f);

            hasData = true;
        }

        // The activity fragment is created only after the collection result arrives, so that
        // its top offset already includes the collection row.
        if (isSelf) {
            // The own page and other pages differ only in the section title passed to the
            // fragment, together with the offset, avatar, uid and whether collections exist.
            infoFragment = UserActivityFragment.newInstance(fragmentTopOffset, avatarUrl, userId, hasData, getString(R.string.mkz_user_my_activity));
        } else {
            infoFragment = UserActivityFragment.newInstance(fragmentTopOffset, avatarUrl, userId, hasData, getString(R.string.mkz_user_other_activity));
        }
        // Replace, rather than add, swaps out any fragment already in the container, so reloads do
        // not stack activity fragments.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layout_content_info, infoFragment);
        fragmentTransaction.commit();
    }

    /**
     * 更新标题
     */
    private void updateTitle(boolean isShow) {
        // The own name comes from UserManager's stored user info and other names from otherUser.
        // When the title is hidden it is set to an empty string.
        if (isShow) {
            if (isSelf) {
                titleText.setText(UserManager.getInstance().getUserInfo().getUsername());
            } else {
                titleText.setText(otherUser.getUsername());
            }
        } else {
            titleText.setText("");
        }
    }

    /**
     * One entry of the count list. Type 2 is the following count and type 3 the fans count, as
     * setFollowCount, addFansCount and onCountItemClick use them.
     */
    private static class CountItem {
        int type;
        String label;
        long count;
    }

    /**
     * Holds the number, label and clickable area of one count entry.
     */
    private static class CountViewHolder extends RecyclerView.ViewHolder {
        TextView numText, nameText;
        View contentView;

        public CountViewHolder(View itemView) {
            super(itemView);
            numText = (TextView) itemView.findViewById(R.id.tv_num);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.content_layout);
        }
    }

    /**
     * Lists count entries through HeaderFooterAdapter's data list. The host field must be set
     * before views are created or bound, because inflation and clicks go through it.
     */
    private class CountAdapter extends HeaderFooterAdapter<CountItem, RecyclerView.ViewHolder> {
        UserHomeActivity host;

        protected CountAdapter() {
            super(null);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return createCountViewHolder(parent, viewType);
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, CountItem itemData, int position, int subPosition) {
            bindCountItem((CountViewHolder) holder, itemData, position, subPosition);
        }

        /**
         * Overwrites the first type-2 entry with the new total and redraws. Without a type-2 entry
         * nothing changes.
         */
        public void setFollowCount(int count) {
            for (CountItem item : data) {
                if (item.type == 2) {
                    item.count = count;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Adds the delta to the first type-3 entry. For example, 11 fans with -1 becomes 10.
         * Without a type-3 entry nothing changes.
         */
        public void addFansCount(int dc) {
            for (CountItem item : data) {
                if (item.type == 3) {
                    item.count += dc;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Shows the count and label, and routes taps on the content area to the host's
         * onCountItemClick with this entry.
         */
        protected void bindCountItem(CountViewHolder holder, final CountItem itemData, int position, int subPosition) {
            holder.numText.setText(String.valueOf(itemData.count));
            holder.nameText.setText(itemData.label);
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.onCountItemClick(itemData);
                }
            });
        }

        /**
         * Inflates with the host activity as context, so host must already be set.
         */
        protected CountViewHolder createCountViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(host).inflate(R.layout.mkz_user_home_count_item, parent, false);
            return new CountViewHolder(itemView);
        }
    }

    @Override
    public String getScreenUrl() {
        return null;
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // The viewed uid is sent as the page's "title" property. A failing put is printed, and the
        // object is returned without that property.
        JSONObject properties = new JSONObject();
        try {
            properties.put("title", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }
}
