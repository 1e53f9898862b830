/*
 * Holds the signed-in account in one process-wide instance: the inherited firstText and
 * secondText, stored under the "uid" and "sign" keys; profile, fund, third-party binding and
 * relation objects; and a list of collected comics. Most of these are mirrored in the private
 * "account" SharedPreferences file. loadFromPrefs restores them, saveAccount signs in, and the
 * refresh methods fetch fresh data through ApiManager on an io thread and apply it on the main
 * thread. clearSession and logout wipe memory, preferences, push binding and session cookies.
 * Changes go out as integer codes on stateSubject: 1 from saveAccount, 2 from clearSession, 3
 * after refreshes, 4 gold, 5 ticket or VIP, 6 read-ticket count, and -1 and -3 on failures.
 */
package com.solmetec.mkzhd.business.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.Prefs;
import com.umeng.umzid.cache.DialogUtils;
import com.umeng.umzid.cache.PreferenceKeys;
import com.umeng.umzid.cache.StatisticsTracker;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func5;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UserFundInfo;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.bean.UserRelationInfo;
import com.solmetec.mkzhd.bean.auth.AccountInfo;
import com.solmetec.mkzhd.bean.task.ReadTicketListResult;
import com.solmetec.mkzhd.bean.update.UserThridPartBindInfo;
import com.solmetec.mkzhd.business.detail.comment.db.CommentLikeCache;
import com.solmetec.mkzhd.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkzhd.business.push.PushManager;
import com.solmetec.mkzhd.business.push.PushTagAliasManager;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.common.utils.MmtjManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Inherits firstText and secondText, which this class uses as the uid and sign that every
 * ApiManager request here sends.
 */
public final class UserManager extends PreferenceKeys {

    /**
     * Lazy holder: INSTANCE is built when Holder is first initialized, which happens on the first
     * getInstance call, and JVM class initialization guarantees a single instance even with
     * concurrent first calls.
     */
    private static class Holder {
        static final UserManager INSTANCE = new UserManager();
    }

    /**
     * Set and read only through its accessors; it is not written to preferences.
     */
    private ReadTicketListResult readTicketList;
    /**
     * Stays null until loadFromPrefs or setAppMode runs, so isYoungModeOpen is false before
     * either; loadFromPrefs falls back to "2" when nothing is stored.
     */
    private String appMode;

    public ReadTicketListResult getReadTicketList() {
        return readTicketList;
    }

    public void setReadTicketList(ReadTicketListResult readTicketList) {
        this.readTicketList = readTicketList;
    }

    /**
     * Returns the live list itself, so any change a caller makes is seen by every other user of
     * the singleton.
     */
    public List<ComicBean> getComics() {
        return comics;
    }

    /**
     * Replaces the list reference; later collect calls and clearSession work on whatever list was
     * set last.
     */
    public void setComics(List<ComicBean> comics) {
        this.comics = comics;
    }

    /**
     * Unmarking removes only the first entry whose id matches, and does nothing when none matches.
     * Marking appends an id-only ComicBean without looking for an existing one, so marking twice
     * leaves two entries. comicId must be non-null because equals is called on it.
     */
    public void setComicCollected(String comicId, boolean collected) {
        if (!collected) {
            for (int i = 0; i < getInstance().getComics().size(); i++) {
                if (comicId.equals(getInstance().getComics().get(i).getComicId())) {
                    getInstance().getComics().remove(i);
                    break;
                }
            }
        } else {
            ComicBean comicBean = new ComicBean();
            comicBean.setComicId(comicId);
            getInstance().getComics().add(comicBean);
        }
    }

    /**
     * Each id is handled like setComicCollected: adding appends one entry per id, and removing
     * drops at most one matching entry per id. For example, ids {a,b} against a list [a,a,c]
     * leaves [a,c].
     */
    public void setComicsCollected(Set<String> comicsIds, boolean collected) {
        if (collected) {
            for (String id : comicsIds) {
                ComicBean comicBean = new ComicBean();
                comicBean.setComicId(id);
                getInstance().getComics().add(comicBean);
            }
        } else {
            for (String id : comicsIds) {
                for (int i = 0; i < getInstance().getComics().size(); i++) {
                    if (id.equals(getInstance().getComics().get(i).getComicId())) {
                        getInstance().getComics().remove(i);
                        break;
                    }
                }
            }
        }

    }

    public static UserManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A PublishSubject does not replay, so a subscriber receives only codes emitted after it
     * subscribes.
     */
    private final PublishSubject<Integer> stateSubject;//状态发生改变了
    /**
     * Collected comics; entries created here carry only a comic id.
     */
    private List<ComicBean> comics;

    private UserInfo userInfo;
    private UserFundInfo userFundInfo;
    private UserThridPartBindInfo thirdPartBindInfo;
    private UserRelationInfo userRelationInfo;

    /**
     * Set by pollFundInfo and ended by its own callbacks or by clearSession.
     */
    private Subscription pollSubscription;

    /**
     * Every holder object starts non-null, and clearSession swaps in fresh objects rather than
     * null, so the getters below always return an instance.
     */
    private UserManager() {
        stateSubject = PublishSubject.create();
        comics = new ArrayList<>();
        userInfo = new UserInfo();
        userFundInfo = new UserFundInfo();
        thirdPartBindInfo = new UserThridPartBindInfo();
        userRelationInfo = new UserRelationInfo();
    }

    /**
     * 是否退出登录
     */
    public boolean isLoggedOut() {
        // True for both null and "", so the state right after clearSession, where firstText is "",
        // counts as logged out.
        return TextUtils.isEmpty(firstText);
    }

    /**
     * 是否登录
     */
    public boolean isLoggedIn() {
        // Exact inverse of isLoggedOut; no sign or server check is involved.
        return !TextUtils.isEmpty(firstText);
    }

    /** Young mode is open when the app mode saved by setAppMode is "1" ("2" is the normal mode). */
    public boolean isYoungModeOpen() {
        return "1".equals(appMode);
    }

    public void setAppMode(String mode, Context context) {
        appMode = mode;
        // apply() writes to disk asynchronously, but the in-memory appMode is updated first, so
        // isYoungModeOpen reflects the change at once.
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("app_mode", mode).apply();
    }

    public boolean isVip() {
        // False both when there is no fund info and when the fund info does not report VIP.
        return userFundInfo != null && userFundInfo.isVip();
    }

    /**
     * 从首选项中获取用户信息
     */
    public void loadFromPrefs(Context context) {
        // Must run before the uid, sign or profile are used, because the fields start empty.
        // Missing keys fall back to null for text, "0" for flags and 0 for numbers.
        SharedPreferences prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        firstText = prefs.getString("uid", null);
        secondText = prefs.getString("sign", null);
        // Defaults to "2", so a fresh install reads as not in young mode.
        appMode = prefs.getString("app_mode", "2");

        userInfo.setMobile(prefs.getString("mobile", null));
        userInfo.setUsername(prefs.getString("username", null));
        userInfo.setNickname(prefs.getString("nickname", null));
        userInfo.setCanModifyName(prefs.getString("username_x", null));
        userInfo.setAvatar(prefs.getString("avatar", null));
        userInfo.setSex(prefs.getString("sex", null));
        prefs.getString("qq", null);
        userInfo.setCitycode(prefs.getString("citycode", null));
        userInfo.setCityName(prefs.getString("city_name", null));
        userInfo.setBirthday(prefs.getString("birthday", null));
        prefs.getLong("register_time", 0);
        prefs.getString("description", null);

        thirdPartBindInfo.setEmail(prefs.getString("email", null));
        // Binding flags are kept as "1"/"0" strings, which is how saveThirdPartBindInfo writes
        // them.
        thirdPartBindInfo.setQqBindStatus(prefs.getString("qq_bind", "0"));
        thirdPartBindInfo.setWechatBindStatus(prefs.getString("wechat_bind", "0"));
        thirdPartBindInfo.setWeiboBindStatus(prefs.getString("weibo_bind", "0"));
        userInfo.setPasswordX(prefs.getString("password_x", "0"));
        thirdPartBindInfo.setQqNickname(prefs.getString("qq_name", null));
        thirdPartBindInfo.setWechatNickname(prefs.getString("wechat_name", null));
        thirdPartBindInfo.setWeiboNickname(prefs.getString("weibo_name", null));

        // Gold, ticket and VIP are written by saveFundInfo, and the read-ticket count by
        // saveReadTicketCount, so these values may come from different moments.
        userFundInfo.setGold(prefs.getLong("gold", 0));
        userFundInfo.setReadTicketCount(prefs.getInt("readTicket", 0));
        userFundInfo.setTicket(prefs.getLong("ticket", 0));
        userFundInfo.setIsVip(prefs.getString("is_vip", "0"));
        userFundInfo.setVipEndTime(prefs.getLong("vip_end_time", 0));
    }

    /**
     * Subscribe here for the state codes listed on the class.
     */
    public Observable<Integer> getStateObservable() {
        return stateSubject;
    }

    /**
     * 退出登录清除信息，且状态变更为登出
     */
    public void logout(Context context) {
        // clearSession runs first, so observers get code 2 before followers, reading history and
        // the recommend tab are reset and the logout toast shows.
        UserManager.getInstance().clearSession(context);
        FollowerManager.getInstance().clearFollowers();
        ReadPrefs.clearHistory(context);
        RecommendTabFragment.publishVisibility(false);
        StatisticsTracker.onLogout();
        DialogUtils.showToast(context, context.getString(R.string.mkz_loginout_success), false);
        MmtjManager.getInstance().reportStay(getInstance().getUid(), true);
        // Resets the stored login type to 0 in the shared Prefs store, which is separate from the
        // "account" file.
        Prefs.putInt("login_type", 0);
    }

    /**
     * 用户清除session
     */
    public void clearSession(Context context) {
        // Clears the list in place, so a reference obtained earlier from getComics also becomes
        // empty.
        comics.clear();
        SharedPreferences prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        // Removes every key in "account", including app_mode, while the in-memory appMode keeps
        // its current value.
        prefs.edit().clear().apply();
        CommentLikeCache.getInstance().clear();
        //clear all data
        firstText = "";
        // Empty strings make isLoggedIn false and are what later requests would send as uid and
        // sign.
        secondText = "";
        userInfo = new UserInfo();
        userFundInfo = new UserFundInfo();
        thirdPartBindInfo = new UserThridPartBindInfo();
        userRelationInfo = new UserRelationInfo();
        // Code 2 goes out after all fields are reset, so subscribers that read the getters see the
        // empty objects.
        stateSubject.onNext(Integer.valueOf(2));
        //cancel subscription
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
        PushManager.onLogout();
        // 推送解除绑定
        PushTagAliasManager.getInstance(context).deleteAliasAndTags();
        // 删除cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Before Lollipop, session cookies are removed and then persisted through
        // CookieSyncManager; newer versions use removeSessionCookies and flush to write the change
        // out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookie();
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        }
    }

    /**
     * 保存基本用户信息，会变更状态为登录
     */
    public void saveAccount(Context context, AccountInfo accountInfo) {
        // A null account is ignored with no state change. Only the listed profile fields are
        // overwritten, so nickname, city and the other fields keep their earlier values.
        if (accountInfo != null) {
            firstText = accountInfo.getUid();
            secondText = accountInfo.getSign();

            userInfo.setUsername(accountInfo.getUsername());
            userInfo.setAvatar(accountInfo.getAvatar());
            userInfo.setBirthday(accountInfo.getBirthday());
            userInfo.setMobile(accountInfo.getMobile());
            userInfo.setSex(accountInfo.getSex());
            userInfo.setIs_first_vip(accountInfo.getIs_first_vip());

            // Only these seven keys are written. Other stored keys, such as nickname, are left as
            // they were.
            SharedPreferences.Editor editor = context.getSharedPreferences("account",
                    Context.MODE_PRIVATE).edit();
            editor.putString("uid", accountInfo.getUid());
            editor.putString("username", accountInfo.getUsername());
            editor.putString("mobile", accountInfo.getMobile());
            editor.putString("avatar", accountInfo.getAvatar());
            editor.putString("birthday", accountInfo.getBirthday());
            editor.putString("sex", accountInfo.getSex());
            editor.putString("sign", accountInfo.getSign());
            editor.apply();

            // Code 1 is emitted only here, after memory and preferences are updated, and before
            // the push and page-view reports.
            stateSubject.onNext(Integer.valueOf(1));
            PushManager.onLogin();
            MmtjManager.getInstance().reportPageView(firstText);
            PushTagAliasManager.getInstance(context).refreshAlias();
        }
    }

    public void saveUserInfo(Context context, UserInfo info) {
        if (info != null) {
            // Passes the existing object to copyTo instead of replacing it, so references already
            // handed out by getUserInfo stay the ones in use. No state code is emitted here; the
            // refresh callers emit 3.
            info.copyTo(this.userInfo);

            SharedPreferences.Editor editor = context.getSharedPreferences("account",
                    Context.MODE_PRIVATE).edit();
            editor.putString("mobile", info.getMobile());
            editor.putString("username", info.getUsername());
            // Saved as "1"/"0" under username_x, which loadFromPrefs feeds back through
            // setCanModifyName.
            editor.putString("username_x", info.canModifyUserName() ? "1" : "0");
            editor.putString("nickname", info.getNickname());
            editor.putString("avatar", info.getAvatar());
            editor.putString("sex", info.getSex());
            editor.putString("citycode", info.getCitycode());
            editor.putString("city_name", info.getCityName());
            editor.putString("birthday", info.getBirthday());
            editor.putString("is_first_vip", info.getIs_first_vip());
            editor.apply();
        }
    }

    public void saveThirdPartBindInfo(Context context, UserThridPartBindInfo info) {
        if (info != null) {
            // Same pattern as saveUserInfo: copyTo updates the kept object, and the bind flags
            // become "1"/"0" strings.
            info.copyTo(this.thirdPartBindInfo);

            SharedPreferences.Editor editor = context.getSharedPreferences("account",
                    Context.MODE_PRIVATE).edit();
            editor.putString("email", info.getEmail());
            editor.putString("qq_bind", info.isQqBind() ? "1" : "0");
            editor.putString("wechat_bind", info.isWechatBind() ? "1" : "0");
            editor.putString("weibo_bind", info.isWeiboBind() ? "1" : "0");
            editor.putString("qq_name", info.getQqNickname());
            editor.putString("wechat_name", info.getWechatNickname());
            editor.putString("weibo_name", info.getWeiboNickname());
            editor.apply();
        }
    }

    private void saveFundInfo(Context context, UserFundInfo info) {
        if (info != null) {

            // VIP counts as changed when the end time differs, or when the end time matches but
            // the VIP flag differs.
            boolean vip = (this.userFundInfo.getVipEndTime() != info.getVipEndTime());
            if (!vip && this.userFundInfo.isVip() != info.isVip()) {
                vip = true;
            }
            // Comparisons are made before copyTo, because after it both sides would be equal and
            // no change code would be emitted.
            boolean gold = this.userFundInfo.getGold() != info.getGold();
            boolean ticket = this.userFundInfo.getTicket() != info.getTicket();

            info.copyTo(this.userFundInfo);

            SharedPreferences.Editor editor = context.getSharedPreferences("account",
                    Context.MODE_PRIVATE).edit();
            editor.putLong("gold", info.getGold());
            editor.putLong("ticket", info.getTicket());
            editor.putString("is_vip", info.getIsVip());
            editor.putLong("vip_end_time", info.getVipEndTime());
            editor.apply();
            // Codes go out only after the copy and the preference write. For example, gold 100→120
            // with the same ticket and VIP emits just 4, while a ticket change plus a VIP change
            // emits 5 twice.
            if (gold) {
                stateSubject.onNext(Integer.valueOf(4));
            }
            if (ticket) {
                stateSubject.onNext(Integer.valueOf(5));
            }
            if (vip) {
                stateSubject.onNext(Integer.valueOf(5));
            }
        }
    }

    /**
     * Relation info is kept in memory only and is never written to preferences.
     */
    private void saveRelationInfo(UserRelationInfo info) {
        if (info != null) {
            info.copyTo(this.userRelationInfo);
        }
    }

    /**
     * Emits 4 unconditionally, even when the value equals the current gold.
     */
    public void saveGold(Context context, long gold) {
        userFundInfo.setGold(gold);

        SharedPreferences.Editor editor = context.getSharedPreferences("account",
                Context.MODE_PRIVATE).edit();
        editor.putLong("gold", gold);
        editor.apply();

        stateSubject.onNext(Integer.valueOf(4));
    }

    /**
     * Emits 6 on every call. saveFundInfo never writes this key, so the count is saved only here.
     */
    public void saveReadTicketCount(Context context, int readTicket) {
        userFundInfo.setReadTicketCount(readTicket);

        SharedPreferences.Editor editor = context.getSharedPreferences("account",
                Context.MODE_PRIVATE).edit();
        editor.putInt("readTicket", readTicket);
        editor.apply();

        stateSubject.onNext(Integer.valueOf(6));
    }

    public void refreshReadTickets(final Context context) {
        // Sends the current uid and sign with the fixed arguments 1 and 10, and stores only the
        // count from the result.
        ApiManager.getInstance(context).getCouponList(firstText, secondText, 1, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReadTicketListResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Failures are silent here: no state code is emitted and the stored count
                    // stays as it was.
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(ReadTicketListResult ticketListResult) {
                        // saveReadTicketCount already emits 6, so subscribers see 6 followed by 3.
                        saveReadTicketCount(context, ticketListResult.getCount());
                        stateSubject.onNext(Integer.valueOf(3));
                    }
                });
    }

    public void refreshFundInfo(final Context context) {
        // On success saveFundInfo may emit 4 and/or 5 before the 3 below; on failure only -3 is
        // emitted and nothing is saved.
        ApiManager.getInstance(context).getUserFunds(firstText, secondText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserFundInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        stateSubject.onNext(Integer.valueOf(-3));
                    }

                    @Override
                    public void onNext(UserFundInfo fundInfo) {
                        saveFundInfo(context, fundInfo);
                        stateSubject.onNext(Integer.valueOf(3));
                    }
                });
    }

    /**
     * Polls the server for fund changes. Each response uses up one try, and polling stops at the
     * first changed result or when tries run out. With maxTryCount 0, three requests start at
     * about 0 s, 3 s and 6 s; if none differs, polling ends silently after the third.
     */
    public void pollFundInfo(Context context, int maxTryCount) {
        // The application context is captured because the tick callbacks may run after the caller
        // has gone.
        final Context appContext = context.getApplicationContext();
        final AtomicInteger count = new AtomicInteger();
        // Any non-positive maxTryCount becomes 3.
        if (maxTryCount <= 0) {
            count.set(3);//default max retries
        } else {
            count.set(maxTryCount);
        }
        // flatMap starts a new request every 3 seconds whether or not the previous one has
        // answered, so a slow request can overlap the next.
        pollSubscription = Observable.interval(0L, 3L, TimeUnit.SECONDS)
                .flatMap(new Func1<Long, Observable<UserFundInfo>>() {
                    @Override
                    public Observable<UserFundInfo> call(Long tick) {
                        return ApiManager.getInstance(appContext)
                                .getUserFunds(firstText, secondText)
                                .onErrorReturn(new Func1<Throwable, UserFundInfo>() {
                                    @Override
                                    public UserFundInfo call(Throwable throwable) {
                                        return null;
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserFundInfo>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Request failures were already turned into null, so this runs only for
                        // other errors; it uses up a try and emits -3 when none remain.
                        if (count.decrementAndGet() == 0) {
                            pollSubscription.unsubscribe();
                            stateSubject.onNext(Integer.valueOf(-3));
                        }
                    }

                    @Override
                    public void onNext(UserFundInfo value) {
                        if (value == null) {
                            // A failed request keeps the interval running and uses up one try.
                            if (count.decrementAndGet() == 0) {
                                pollSubscription.unsubscribe();
                                stateSubject.onNext(Integer.valueOf(-3));
                            }
                            return;
                        }
                        // The try count is spent before the change check, so the last allowed
                        // response is still saved if it differs.
                        if (count.decrementAndGet() == 0) {
                            pollSubscription.unsubscribe();
                        }
                        //如果有变化就广播，没有就忽略掉
                        if (value.getGold() != userFundInfo.getGold()
                                || value.getTicket() != userFundInfo.getTicket()
                                || value.isVip() != userFundInfo.isVip()
                                || value.getVipEndTime() != userFundInfo.getVipEndTime()) {
                            // Any difference in gold, ticket, VIP flag or VIP end time stops
                            // polling at once. The value is saved, which may also emit 4 and/or 5,
                            // and then 3 is emitted.
                            pollSubscription.unsubscribe();
                            saveFundInfo(context, value);
                            stateSubject.onNext(Integer.valueOf(3));
                        }
                    }
                });
    }

    public void refreshUserInfo(final Context context) {
        // On error only -3 is emitted. On success the profile is saved and 3 follows.
        ApiManager.getInstance(context).getUserInfo(firstText, secondText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        stateSubject.onNext(Integer.valueOf(-3));
                    }

                    @Override
                    public void onNext(UserInfo value) {
                        saveUserInfo(context, value);
                        stateSubject.onNext(Integer.valueOf(3));
                    }
                });
    }

    /**
     * 发布通知，通知用户UI进行更新
     */
    public void notifyUserChanged() {
        // Lets callers that changed user data directly prompt subscribers to refresh, using the
        // same code 3 as a completed refresh.
        stateSubject.onNext(Integer.valueOf(3));
    }

    /**
     * 拉取用户相关数据
     */
    public void refreshAll(final Context context) {
        // Does nothing without a uid, so a signed-out user triggers no requests and no state code.
        if (!TextUtils.isEmpty(firstText)) {
            Observable<UserInfo> userInfoObservable = ApiManager.getInstance(context)
                    .getUserInfo(firstText, secondText).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
                            .mainThread());

            Observable<UserFundInfo> fundObservable = ApiManager.getInstance(context)
                    .getUserFunds(firstText, secondText).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            Observable<UserThridPartBindInfo> thridObservable = ApiManager.getInstance(context)
                    .getOauthBindInfo(firstText, secondText).subscribeOn(Schedulers
                            .io()).observeOn(AndroidSchedulers.mainThread());

            Observable<UserRelationInfo> relationInfoObservable = ApiManager.getInstance(context)
                    .getUserRelation(firstText, secondText).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
                            .mainThread());

            Observable<ReadTicketListResult> ticketInfoObservable = ApiManager.getInstance(context)
                    .getCouponList(firstText, secondText, 1, 10).subscribeOn(Schedulers.io()).observeOn
                            (AndroidSchedulers.mainThread());


            // zip waits for one result from each of the five requests. If any request fails, the
            // combined stream errors, nothing is saved and -1 is emitted.
            Observable.zip(userInfoObservable, fundObservable, thridObservable,
                    relationInfoObservable, ticketInfoObservable, new Func5<UserInfo,
                            UserFundInfo, UserThridPartBindInfo, UserRelationInfo,
                            ReadTicketListResult, Void>() {
                        @Override
                        public Void call(UserInfo userInfo, UserFundInfo fundInfo,
                                      UserThridPartBindInfo userThridPartBindInfo, UserRelationInfo
                                              userRelationInfo, ReadTicketListResult
                                              readTicketListResult) {
                            // Results are saved in order: profile, funds with the read-ticket
                            // count, bindings, then relations. The first one that is not
                            // successful clears the whole session, which emits 2, and skips the
                            // rest. For example, a failed bindings result keeps the saved profile
                            // and funds only until clearSession replaces them.
                            if (userInfo.isSuccess()) {
                                saveUserInfo(context, userInfo);
                                if (fundInfo.isSuccess()) {
                                    saveFundInfo(context, fundInfo);
                                    // The read-ticket count is saved whenever funds succeed; the
                                    // ticket result's own success is not checked.
                                    saveReadTicketCount(context, readTicketListResult.getCount());
                                    if (userThridPartBindInfo.isSuccess()) {
                                        saveThirdPartBindInfo(context, userThridPartBindInfo);
                                        if (userRelationInfo.isSuccess()) {
                                            saveRelationInfo(userRelationInfo);
                                        } else {
                                            clearSession(context);
                                        }
                                    } else {
                                        clearSession(context);
                                    }
                                } else {
                                    clearSession(context);
                                }
                            } else {
                                clearSession(context);
                            }
                            // The function produces no value; the emission exists only to trigger
                            // onNext below.
                            return null;
                        }
                    }).subscribe(new Subscriber<Void>() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    // -1 is used only here; other refresh failures use -3.
                    stateSubject.onNext(Integer.valueOf(-1));
                }

                @Override
                public void onNext(Void aVoid) {
                    // Emitted even when a failed result cleared the session, so subscribers get 2
                    // and then 3.
                    stateSubject.onNext(Integer.valueOf(3));
                }

            });


        }
    }

    /**
     * Returns null before loadFromPrefs finds a stored uid, and "" after clearSession.
     */
    public String getUid() {
        return firstText;
    }

    public String getSign() {
        return secondText;
    }

    /**
     * Replaces only the sign. The uid, other fields and state codes are left as they are.
     */
    public void saveSign(Context context, String sign) {
        secondText = sign;
        SharedPreferences.Editor editor = context.getSharedPreferences("account",
                Context.MODE_PRIVATE).edit();
        editor.putString("sign", sign);
        editor.apply();
    }

    /**
     * These getters return the held objects themselves, so changes made by copyTo show up in
     * references obtained earlier, while clearSession replaces them with new objects.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserFundInfo getUserFundInfo() {
        return userFundInfo;
    }

    public UserThridPartBindInfo getThirdPartBindInfo() {
        return thirdPartBindInfo;
    }

    public UserRelationInfo getUserRelationInfo() {
        return userRelationInfo;
    }

}
