/*
 * Drives sign-in, registration and password reset. Each public method starts one ApiManager
 * request on the io scheduler, handles the reply on the Android main thread, and reports to the
 * UserCallback view through loading, toasts, countdown, step and finish calls. Password login,
 * social login and registration end with UserManager.saveAccount, then subscribe to UserManager's
 * state observable until it emits 3 or -1; on 3 the view finishes with result 32. Social login
 * starts in the share API's platform-info callback. It fetches the profile from the provider in an
 * AsyncTask, builds a JSON string and sends it to loginWithOauth, calling registerWithOauth when
 * the server answers with code "103".
 */
package com.solmetec.mkzhd.business.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.umzid.cache.ParseUtils;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.pro.HttpsHelper;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.google.gson.Gson;
import com.umeng.umzid.cache.StatisticsTracker;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.MkzApplication;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.bean.auth.AccountInfo;
import com.solmetec.mkzhd.bean.auth.RegisterGetNumBean;
import com.solmetec.mkzhd.bean.auth.WeChatBean;
import com.solmetec.mkzhd.business.cache.data.CacheManager;
import com.solmetec.mkzhd.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkzhd.business.push.PushTagAliasManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.utils.MmtjManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginPresenter {

    /**
     * Holds the Activity given to the constructor. The social login methods cast it back to
     * Activity for the share API.
     */
    Context context;

    UserCallback view;

    /**
     * The config passed in the constructor sets isNeedAuthOnGetUserInfo(true), so each
     * getPlatformInfo call goes through the authorisation step.
     */
    private UMShareAPI shareApi;

    /**
     * Set by loginQq, loginWeChat or loginSina before authorisation starts, and read later by the
     * success handlers for StatisticsTracker. Only the most recent platform is kept.
     */
    private String platformName;

    public SocialLoginPresenter(Activity activity, UserCallback view) {
        shareApi = UMShareAPI.get(activity);
        UMShareConfig shareConfig = new UMShareConfig();
        shareConfig.isNeedAuthOnGetUserInfo(true);
        shareApi.setShareConfig(shareConfig);

        this.context = activity;
        this.view = view;
    }

    /**
     * Shows loading before the request. On success, loading is not dismissed here; the state
     * handler in checkLoginState does that. A reply with an empty uid counts as a wrong password,
     * and a request error shows the general login failure toast.
     */
    public void loginWithPassword(String username, String password) {
        view.showLoading("");
        ApiManager.getInstance(context).loginWithAccount(username, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AccountInfo>() {

                    @Override
                    public void onCompleted() {
                        Log.e("niu", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("niu", "onError = " + e.getMessage());
                        view.dismissLoading();
                        DialogUtils.showToast(context, R.string.mkz_login_failure, false);
                    }

                    @Override
                    public void onNext(AccountInfo info) {
                        Log.e("niu", "onNext");
                        if (TextUtils.isEmpty(info.getUid())) {
                            view.dismissLoading();
                            DialogUtils.showToast(context, R.string.mkz_login_invalid_pass, false);
                        } else {
                            DialogUtils.showToast(context, R.string.mkz_login_success, false);
                            UserManager.getInstance().saveAccount(context, info);
                            // The account is saved before checkLoginState starts the UserManager
                            // refresh. Chapter cache sync and the sign-in statistic follow after
                            // the state subscription is in place.
                            checkLoginState();
                            CacheManager.syncChapterCaches(context.getApplicationContext());
                            StatisticsTracker.onProfileSignIn(info.getUid());
                        }
                    }
                });
    }

    public void loginQq() {
        platformName = SHARE_MEDIA.QQ.name();
        shareApi.getPlatformInfo((Activity) context, SHARE_MEDIA.QQ, authListener);
    }

    /**
     * platformName is set even when the app is not installed, and in that case no authorisation
     * starts.
     */
    public void loginWeChat() {
        platformName = SHARE_MEDIA.WEIXIN.name();
        if (shareApi.isInstall((Activity) context, SHARE_MEDIA.WEIXIN)) {
            shareApi.getPlatformInfo((Activity) context, SHARE_MEDIA.WEIXIN, authListener);
        } else {
            DialogUtils.showToast(context, R.string.mkz_wx_not_installed, false);
        }
    }

    public void loginSina() {
        platformName = SHARE_MEDIA.SINA.name();
        shareApi.getPlatformInfo((Activity) context, SHARE_MEDIA.SINA, authListener);
    }

    /**
     * Only onComplete acts. Start, error and cancel do nothing, and since loading is shown only
     * inside handleAuthResult, a failed or cancelled authorisation leaves the screen unchanged.
     */
    private UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
            SocialLoginPresenter.this.handleAuthResult(platform, map);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int i) {

        }

    };

    @SuppressLint("StaticFieldLeak")
    private void handleAuthResult(final SHARE_MEDIA platform, final Map<String, String> map) {
        view.showLoading(context.getResources().getString(R.string.mkz_logining));
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                Object data = null;

                // Comparing ordinals matches the same enum constant, just as comparing the
                // constants directly would.
                if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("https://api.weixin.qq.com/sns/userinfo?");
                    builder.append("access_token=").append(map.get("access_token"));
                    builder.append("&openid=").append(map.get("openid"));
                    builder.append("&lang=zh_CN");
                    data = HttpsHelper.request(builder.toString(), "GET", null);
                } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("https://graph.qq.com/user/get_user_info?");
                    builder.append("access_token=").append(map.get("access_token"));
                    builder.append("&oauth_consumer_key=").append("YOUR_QQ_APP_ID");
                    builder.append("&openid=").append(map.get("openid"));
                    Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
                    // Any of the four caught exceptions is printed and leaves data null, which
                    // onPostExecute reports as a social login failure.
                    try {
                        data = tencent.request(builder.toString(), null, "GET");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (HttpUtils.NetworkUnavailableException e) {
                        e.printStackTrace();
                    } catch (HttpUtils.HttpStatusException e) {
                        e.printStackTrace();
                    }
                } else if (platform.ordinal() == SHARE_MEDIA.SINA.ordinal()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("https://api.weibo.com/2/users/show.json?");
                    builder.append("access_token=").append(map.get("access_token"));
                    builder.append("&uid=").append(map.get("uid"));
                    data = HttpsHelper.get(builder.toString());
                }
                // A platform other than the three handled also returns null here.
                return data;
            }

            @Override
            protected void onPostExecute(Object data) {
                if (data == null) {
                    view.dismissLoading();
                    DialogUtils.showToast(context, R.string.mkz_social_login_failure, false);
                } else {
                    // social stays 0 and profileJson null when no branch below matches. An example
                    // is a WeChat reply that is not a String; for QQ, a non-JSONObject reply keeps
                    // code 102 with a null profileJson. loginWithOauth is still called with these
                    // values.
                    int social = 0;
                    String profileJson = null;

                    // For WeChat, the profile fields in the response are combined with the token,
                    // scope, expiry and refresh token from the auth map. The expiry falls back to
                    // 0 through ParseUtils.parseLongOr when it is missing or unparsable.
                    if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal() && data instanceof String) {
                        WeChatBean weChatBean = new Gson().fromJson((String) data, WeChatBean.class);
                        weChatBean.setAccessToken(map.get("access_token"));
                        weChatBean.setScope(map.get("scope"));
                        weChatBean.setExpiresIn(ParseUtils.parseLongOr(map.get("expires_in"), 0L));
                        weChatBean.setRefreshToken(map.get("refresh_token"));
                        profileJson = new Gson().toJson(weChatBean);
                        social = 202;
                    } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                        social = 102;
                        if (data instanceof JSONObject) {
                            try {
                                JSONObject obj = (JSONObject) data;
                                // Every auth map entry is written onto the QQ profile, so auth
                                // values replace profile fields with the same key.
                                for (String key : map.keySet()) {
                                    obj.put(key, map.get(key));
                                }
                                profileJson = obj.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (platform.ordinal() == SHARE_MEDIA.SINA.ordinal()) {
                        social = 302;
                        if (data instanceof String) {
                            String rawData = (String) data;
                            try {
                                // For Sina the precedence is the reverse of QQ: the object starts
                                // from the auth map plus openid copied from uid, then profile keys
                                // overwrite. Example: map {uid: u, access_token: t} and profile
                                // {uid: v, name: n} give {uid: v, access_token: t, openid: u,
                                // name: n}.
                                JSONObject oauthData = new JSONObject(map);
                                oauthData.put("openid", map.get("uid"));

                                JSONObject rawObj = new JSONObject(rawData);
                                Iterator<String> rawObjKeys = rawObj.keys();
                                while (rawObjKeys.hasNext()) {
                                    String key = rawObjKeys.next();
                                    oauthData.put(key, rawObj.get(key));
                                }
                                profileJson = oauthData.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Final copies let the anonymous success handler pass the same code and JSON
                    // to loginWithSocialToken.
                    final int finalSocial = social;
                    final String finalProfileJson = profileJson;

                    ApiManager.getInstance(context).loginWithOauth(social, profileJson)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1() {

                                @Override
                                public void call(Object o) {
                                    handleResult((AccountInfo) o);
                                }

                                public void handleResult(AccountInfo info) {
                                    // On success, loading stays shown until checkLoginState's
                                    // handler dismisses it. For code "103" loading also stays on
                                    // while registerWithOauth is tried; any other failure
                                    // dismisses it and shows the server message.
                                    if (info.isSuccess()) {
                                        UserManager.getInstance().saveAccount(context, info);
                                        checkLoginState();

                                        StatisticsTracker.onProfileSignIn(platformName, info.getUid());
                                    } else {
                                        if (TextUtils.equals(info.getCode(), "103")) {
                                            loginWithSocialToken(finalSocial, finalProfileJson);
                                        } else {
                                            view.dismissLoading();
                                            DialogUtils.showToast(context, info.getMessage(), false);
                                        }
                                    }
                                }
                            }, new Action1() {

                                @Override
                                public void call(Object o) {
                                    handleError((Throwable) o);
                                }

                                public void handleError(Throwable e) {
                                    view.dismissLoading();
                                    DialogUtils.showToast(context, R.string.mkz_social_login_failure, false);
                                }
                            });
                }
            }
        }.execute();
    }

    /**
     * Sends the same social code and profile JSON to registerWithOauth. Loading is dismissed on
     * every reply before the outcome is handled, and success then follows the same save-and-wait
     * path as login.
     */
    private void loginWithSocialToken(int social, String profileJson) {
        ApiManager.getInstance(context).registerWithOauth(social, profileJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {

                    @Override
                    public void call(Object o) {
                        handleResult((AccountInfo) o);
                    }

                    public void handleResult(AccountInfo info) {
                        view.dismissLoading();
                        if (info.isSuccess()) {
                            UserManager.getInstance().saveAccount(context, info);
                            checkLoginState();

                            StatisticsTracker.onProfileSignIn(platformName, info.getUid());
                        } else {
                            DialogUtils.showToast(context, info.getMessage(), false);
                        }
                    }
                }, new Action1() {

                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable e) {
                        view.dismissLoading();
                        DialogUtils.showToast(context, R.string.mkz_social_login_failure, false);
                    }
                });
    }

    /**
     * The state subscription is made before refreshAll, so states emitted after the refresh starts
     * reach the handler. takeUntil passes each state through, including the 3 or -1 that stops it.
     * Example: emissions 1, 2, 3 call handleState three times, each dismissing loading, and the
     * subscription ends after 3.
     */
    private void checkLoginState() {
        final UserManager userManager = UserManager.getInstance();
        final Context appContext = context.getApplicationContext();
        userManager.getStateObservable().takeUntil(state -> state == 3 || state == -1).subscribe(new Action1() {

            @Override
            public void call(Object o) {
                handleState((Integer) o);
            }

            public void handleState(Integer state) {
                view.dismissLoading();
                if (state == 3) {
                    syncCollections();
                    RecommendTabFragment.publishVisibility(true);
                    view.finishWithResult(32);
                } else if (state == -1) {
                    // The application context is captured above, so this toast does not depend on
                    // the Activity.
                    DialogUtils.showToast(appContext, R.string.mkz_login_failure, false);
                }
            }
        });
        userManager.refreshAll(appContext);
    }

    /**
     * Fetches the first page of up to 100 collected comics, registers one push tag
     * "comic_collection_" + comicId per item, and stores the list in UserManager. Example: ids 5
     * and 9 give tags comic_collection_5 and comic_collection_9. The HashSet collapses repeated
     * ids to one tag. A request error is ignored.
     */
    public void syncCollections() {
        ApiManager.getInstance(context).getUserCollection(UserManager.getInstance().getUid(),
                UserManager.getInstance().getSign(), 1, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleCollections((ComicBeanListResult) o);
                    }

                    public void handleCollections(ComicBeanListResult result) {
                        Set<String> comicTags = new HashSet<>();
                        for (int i = 0; i < result.getDataList(0).size(); i++) {
                            comicTags.add("comic_collection_"
                                    + ((ComicBean) result.getDataList(0).get(i))
                                    .getComicId());
                        }
                        PushTagAliasManager.getInstance(MkzApplication.getInstance()).setTags(comicTags);

                        UserManager.getInstance().setComics(result.getDataList());
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable e) {

                    }
                });
    }

    /**
     * No loading is shown for this request. A successful reply sets up the view's handler and then
     * starts a countdown from the reply's expiry value.
     */
    public void requestVerifyCode(String phone) {
        ApiManager.getInstance(context).requestRegisterCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterGetNumBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showToast(context.getResources().getString(R.string.mkz_error_get_code));
                    }

                    @Override
                    public void onNext(RegisterGetNumBean bean) {
                        if (bean.isSuccess()) {
                            int expires = bean.getExpiresIn();
                            view.initHandler();
                            view.startCountDown(expires);
                        } else {
                            view.showToast(bean.getMessage());
                        }
                    }
                });
    }

    /**
     * A successful reply saves the account and hands over to onRegisterSuccess, which dismisses
     * loading once a state arrives. A failed reply or a request error dismisses loading at once.
     */
    public void register(String username, String password, String verify) {
        ApiManager.getInstance(context).registerAccount(username, password, verify)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AccountInfo>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissLoading();
                        view.showToast(context.getResources().getString(R.string.mkz_register_failure));
                    }

                    @Override
                    public void onNext(AccountInfo info) {
                        if (info.isSuccess()) {
                            UserManager.getInstance().saveAccount(context, info);
                            onRegisterSuccess();
                        } else {
                            view.dismissLoading();
                            view.showToast(info.getMessage());
                        }
                    }
                });
    }

    /**
     * Reports a launch through MmtjManager, then waits on the state observable as checkLoginState
     * does. On 3 it shows the success toast, returns the view to step 0 and finishes with 32. On
     * -1 it only dismisses loading and shows no toast.
     */
    private void onRegisterSuccess() {
        MmtjManager.getInstance().reportLaunch();
        final UserManager userManager = UserManager.getInstance();
        final Context appContext = context.getApplicationContext();
        userManager.getStateObservable().takeUntil(state -> state == 3 || state == -1).subscribe(new Action1() {

            @Override
            public void call(Object o) {
                handleState((Integer) o);
            }

            public void handleState(Integer state) {
                view.dismissLoading();
                if (state == 3) {
                    view.showToast(appContext.getResources().getString(R.string.mkz_register_success));
                    view.setStep(0);
                    view.finishWithResult(32);
                }
            }
        });
        userManager.refreshAll(appContext);
    }

    public void requestResetCode(String phone) {
        ApiManager.getInstance(context).requestForgotCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterGetNumBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showToast(context.getResources().getString(R.string.mkz_error_get_code));
                    }

                    @Override
                    public void onNext(RegisterGetNumBean bean) {
                        if (bean.isSuccess()) {
                            int expires = bean.getExpiresIn();
                            // As in requestVerifyCode, the countdown's handler is made first.
                            view.initHandler();
                            view.startCountDown(expires);
                        } else {
                            view.showToast(bean.getMessage());
                        }
                    }
                });
    }

    /**
     * Every reply dismisses loading and shows the server's message whether or not it succeeded.
     * Only success returns the view to step 0.
     */
    public void resetPassword(String phone, String verify, String password) {
        ApiManager.getInstance(context).resetPassword(phone, verify, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissLoading();
                        view.showToast(context.getResources().getString(R.string.mkz_reset_password_failure));
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        view.dismissLoading();
                        view.showToast(result.getMessage());
                        if (result.isSuccess()) {
                            view.setStep(0);
                        }
                    }
                });
    }
}
