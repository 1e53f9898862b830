/*
 * Shows which QQ, WeChat and Weibo accounts are linked to the signed-in user and lets the user
 * link or unlink each one from its row. The mail row only opens an explanatory dialog. A tap goes
 * through toggleBinding. To link, it starts Umeng OAuth directly; to unlink, it starts OAuth only
 * after a confirm dialog. AuthListener carries the link-or-unlink flag into handleAuthResult,
 * which fetches the platform profile on an AsyncTask, merges it with the OAuth data into one JSON
 * string, and posts it to bindOauth or hands it to requestUnbind. On success, either server call
 * updates and saves the UserManager bind info and then redraws the row through updateBindView.
 */
package com.solmetec.mkzhd.business.user.center;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.umzid.cache.PackageUtils;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.pro.HttpsHelper;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.google.gson.Gson;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.bean.auth.WeChatBean;
import com.solmetec.mkzhd.bean.update.UserThridPartBindInfo;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用作账户绑定的页面
 */
public class AccountBindActivity extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * Umeng auth entry point for this activity; every link and unlink authorization starts with
     * doOauthVerify on this object.
     */
    private UMShareAPI shareApi;

    /**
     * The intent carries no extras because the screen reads all of its state from UserManager.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, AccountBindActivity.class);
    }

    /**
     * Singleton that holds the uid, the sign, the user info and the cached third-party bind info,
     * which this screen both reads and rewrites.
     */
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_bind_account);
        setContentView(R.layout.mkz_activity_account_bind);
        userManager = UserManager.getInstance();
        // This snapshot only fills the rows at creation. Later decisions call
        // userManager.getThirdPartBindInfo() again, so they see state saved after a bind or
        // unbind.
        UserThridPartBindInfo bindInfo = userManager.getThirdPartBindInfo();
        shareApi = UMShareAPI.get(this);

        //  设置QQ绑定信息
        View qqLayout = findViewById(R.id.qq_layout);
        ((TextView) qqLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds
                (R.drawable.mkz_ic_user_qq, 0, 0, 0);
        ((TextView) qqLayout.findViewById(R.id.key)).setText(R.string.mkz_user_qq);
        // Each platform row uses the same child ids (key, nickname, value), so the views are
        // looked up inside that row's container.
        setNickname(((TextView) qqLayout.findViewById(R.id.nickname)), bindInfo.getQqNickname());
        setBindState(((TextView) qqLayout.findViewById(R.id.value)), bindInfo.isQqBind());
        //  设置微信绑定信息
        View wechatLayout = findViewById(R.id.wechat_layout);
        ((TextView) wechatLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds
                (R.drawable.mkz_ic_user_wx, 0, 0, 0);
        ((TextView) wechatLayout.findViewById(R.id.key)).setText(R.string.mkz_user_whchat);
        setNickname((TextView) wechatLayout.findViewById(R.id.nickname), bindInfo
                .getWechatNickname());
        setBindState((TextView) wechatLayout.findViewById(R.id.value), bindInfo.isWechatBind());
        //  设置微博绑定信息
        View weiboLayout = findViewById(R.id.weibo_layout);
        ((TextView) weiboLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds
                (R.drawable.mkz_ic_user_wb, 0, 0, 0);
        ((TextView) weiboLayout.findViewById(R.id.key)).setText(R.string.mkz_user_weibo);
        setNickname((TextView) weiboLayout.findViewById(R.id.nickname), bindInfo.getWeiboNickname
                ());
        setBindState((TextView) weiboLayout.findViewById(R.id.value), bindInfo.isWeiboBind());
        //  设置邮箱绑定
        View mailLayout = findViewById(R.id.mail_layout);
        TextView tvMailValue = (TextView) mailLayout.findViewById(R.id.mail_value);

        // A null or empty email shows the not-bound text in the lighter color; otherwise the
        // address is shown in the darker color, the same color scheme setBindState uses.
        if (TextUtils.isEmpty(bindInfo.getEmail())) {
            tvMailValue.setText(R.string.mkz_user_not_bind);
            tvMailValue.setTextColor(getResources().getColor(R.color.mkz_black3));
        } else {
            tvMailValue.setText(bindInfo.getEmail());
            tvMailValue.setTextColor(getResources().getColor(R.color.mkz_black2));
        }

        // All four rows share this activity as their click listener, and onClick dispatches by
        // view id.
        qqLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        mailLayout.setOnClickListener(this);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the nickname slot's space, so the row does not shift when a
     * name appears or disappears. A name such as Tom is shown as （Tom）, with full-width
     * parentheses.
     */
    private void setNickname(TextView tvNickname, String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            tvNickname.setVisibility(View.INVISIBLE);
        } else {
            tvNickname.setVisibility(View.VISIBLE);
            tvNickname.setText("（" + nickname + "）");
        }
    }

    /**
     * The value text names the available action: a bound row shows the unbind label in the darker
     * color, and an unbound row shows the not-bound label in the lighter color.
     */
    private void setBindState(TextView tvValue, boolean isBind) {
        if (isBind) {
            tvValue.setText(R.string.mkz_user_unbind);
            tvValue.setTextColor(getResources().getColor(R.color.mkz_black2));
        } else {
            tvValue.setText(R.string.mkz_user_not_bind);
            tvValue.setTextColor(getResources().getColor(R.color.mkz_black3));
        }
    }


    @Override
    protected int getThemeRes() {
        return R.style.MkzToolBarStyle_Gray;
    }

    /**
     * Chooses link or unlink from the platform's current cached bind flag. Unlinking always goes
     * through showUnbindDialog first. Linking starts OAuth with shouldBind true, but for QQ and
     * WeChat only when the app package is installed; otherwise a toast is shown and nothing else
     * happens. Weibo has no install check, and any platform other than QQ and WeChat takes the
     * Weibo branch.
     */
    private void toggleBinding(SHARE_MEDIA platform) {
        if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
            if (userManager.getThirdPartBindInfo().isQqBind()) {
                showUnbindDialog(platform);
            } else {
                if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal() && !PackageUtils
                        .isInstalled(this, "com.tencent.mobileqq")) {
                    DialogUtils.showToast(this, R.string.mkz_qq_not_installed, false);
                } else {
                    shareApi.doOauthVerify(this, platform, new AuthListener(true));
                }
            }
        } else if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
            if (userManager.getThirdPartBindInfo().isWechatBind()) {
                showUnbindDialog(platform);
            } else {
                if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal() && !PackageUtils
                        .isInstalled(this, "com.tencent.mm")) {
                    DialogUtils.showToast(this, R.string.mkz_wx_not_installed, false);
                } else {
                    shareApi.doOauthVerify(this, platform, new AuthListener(true));
                }
            }
        } else {
            if (userManager.getThirdPartBindInfo().isWeiboBind()) {
                showUnbindDialog(platform);
            } else {
                shareApi.doOauthVerify(this, platform, new AuthListener(true));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Umeng SDK so that an authorization launched by doOauthVerify
        // can complete and reach AuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Used for both linking (shouldBind true) and unlinking. It fetches the platform profile with
     * the fresh access token, builds the data string for the server, and picks the platform code
     * 102 for QQ, 202 for WeChat or 302 otherwise.
     */
    @SuppressLint("StaticFieldLeak")
    private void handleAuthResult(final SHARE_MEDIA platform, final Map<String, String>
            authData, final boolean shouldBind) {
        // The dialog is created before the task starts and is dismissed only in the bind or unbind
        // subscriber callbacks, so one dialog covers both the profile fetch and the server call.
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(AccountBindActivity.this, "",
                false, null);

        //  请求第三方用户信息接口
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                Object result = null;
                // onPostExecute expects a String result for WeChat and Weibo and a JSONObject for
                // QQ, so each branch's result type matters.
                if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
                    //  请求第三方信息，微信
                    result = HttpsHelper.request("https://api.weixin.qq.com/sns/userinfo?access_token="
                                    + authData.get("access_token") + "&openid="
                                    + authData.get("openid")
                                    + "&lang=zh_CN",
                            "GET", null);
                } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                    //  请求第三方信息，QQ
                    String url = "https://graph.qq.com/user/get_user_info?access_token="
                            + authData.get("access_token") + "&oauth_consumer_key=YOUR_QQ_APP_ID&openid=" + authData.get("openid");
                    Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                            AccountBindActivity.this);
                    // Each of the four exceptions is only logged, after which execution falls
                    // through to return result, which is still null.
                    try {
                        return tencent.request(url, null, "GET");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (HttpUtils.NetworkUnavailableException e) {
                        e.printStackTrace();
                    } catch (HttpUtils.HttpStatusException e) {
                        e.printStackTrace();
                    }
                } else {
                    //  请求第三方信息，微博
                    result = HttpsHelper.get("https://api.weibo.com/2/users/show.json?access_token=" +
                            authData.get("access_token") + "&uid=" + authData.get("uid"));
                }
                return result;
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            protected void onPostExecute(Object result) {
                // 保持第三方授权信息 提交授权接口 通知服务器第三方用户信息
                String commitData = null;
                // Starts at 302, the Weibo code. Every branch that recognises its platform sets
                // its own code, so a Weibo result that is not a String keeps 302 with commitData
                // left null.
                int platNum = 302;
                JSONObject commit;
                String nickName = null;
                //  get user nick name from server, then update ui
                if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()
                        && result instanceof String) {
                    //  微信
                    WeChatBean weChatBean = new Gson().fromJson((String) result, WeChatBean.class);
                    // The profile JSON lacks the OAuth tokens, so they are copied from authData
                    // before the bean is serialised again. For example, an expires_in of "7200"
                    // becomes the long 7200; parseLong throws if the key is missing or not
                    // numeric.
                    weChatBean.setAccessToken(authData.get("access_token"));
                    weChatBean.setScope(authData.get("scope"));
                    weChatBean.setExpiresIn(Long.parseLong(authData.get("expires_in")));
                    weChatBean.setRefreshToken(authData.get("refresh_token"));
                    commitData = new Gson().toJson(weChatBean);
                    nickName = weChatBean.getNickname();
                    platNum = 202;
                } else if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
                    // A WeChat result that is not a String still sends code 202, but with
                    // commitData and the nickname both null.
                    platNum = 202;
                } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                    //  qq
                    platNum = 102;
                    // Every OAuth entry is put into the profile object after the profile arrives,
                    // so when both share a key the authData value replaces the profile's.
                    if (result instanceof JSONObject) {
                        try {
                            commit = (JSONObject) result;
                            for (String key : authData.keySet()) {
                                commit.put(key, authData.get(key));
                            }
                            // The nickname is taken only if the merged object has that key;
                            // otherwise nickName stays null and the row later shows no name.
                            if (commit.has("nickname")) {
                                nickName = commit.getString("nickname");
                            }
                            commitData = commit.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //  微博
                    if (result instanceof String) {
                        platNum = 302;
                        String userInfo = (String) result;
                        try {
                            // The merge order is the reverse of QQ's. The object starts from
                            // authData plus an openid copied from uid, and then every profile key
                            // is put over it, so when both share a key the profile value wins.
                            commit = new JSONObject(authData);
                            commit.put("openid", authData.get("uid"));
                            JSONObject sycnData = new JSONObject(userInfo);
                            Iterator<String> iterator = sycnData.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                commit.put(key, sycnData.get(key));
                            }
                            if (commit.has("name")) {
                                nickName = commit.getString("name");
                            }
                            commitData = commit.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //  提交绑定信息到服务器
                if (shouldBind) {
                    // Copied into a final local so that the anonymous subscriber can read it.
                    final String finalNickname = nickName;
                    // Bound to the activity lifecycle so callbacks stop after destroy; work runs
                    // on the io scheduler and results come back on the main thread before the
                    // UI is touched.
                    ApiManager.getInstance(AccountBindActivity.this)
                            .bindOauth(userManager.getUid(), userManager.getSign(), platNum,
                                    commitData)
                            .compose(AccountBindActivity.this.bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1() {

                                @Override
                                public void call(Object o) {
                                    // Each emitted item is cast to BaseResult. The dialog is
                                    // closed and the server message is toasted whether or not the
                                    // bind succeeded.
                                    BaseResult result = (BaseResult) o;
                                    DialogUtils.dismissDialog(loadingDialog);
                                    DialogUtils.showToast(AccountBindActivity.this, result
                                            .getMessage(), false);
                                    // The cached bind info changes only on success. The nickname
                                    // is stored, the status is set to "1" and the info is saved,
                                    // so later toggleBinding calls treat the platform as bound;
                                    // then the row is redrawn.
                                    if (result.isSuccess()) {
                                        //  save bind info to local and update ui
                                        UserThridPartBindInfo bindInfo = userManager
                                                .getThirdPartBindInfo();
                                        if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
                                            bindInfo.setWechatNickname(finalNickname);
                                            bindInfo.setWechatBindStatus("1");
                                        } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                                            bindInfo.setQqNickname(finalNickname);
                                            bindInfo.setQqBindStatus("1");
                                        } else {
                                            bindInfo.setWeiboNickname(finalNickname);
                                            bindInfo.setWeiboBindStatus("1");
                                        }
                                        userManager.saveThirdPartBindInfo(AccountBindActivity.this,
                                                bindInfo);
                                        //  update ui
                                        updateBindView(platform, finalNickname, true);
                                    }
                                }
                            }, new Action1() {
                                // Any error closes the dialog and shows the generic bind-failure
                                // toast, leaving local bind state untouched.
                                @Override
                                public void call(Object o) {
                                    DialogUtils.dismissDialog(loadingDialog);
                                    DialogUtils.showToast(AccountBindActivity.this, R.string
                                            .mkz_user_bind_failure, false);
                                }
                            });
                } else {
                    // Unlinking sends the freshly fetched profile data and the platform code
                    // chosen above.
                    requestUnbind(platform, platNum, loadingDialog, commitData);
                }
            }
        }.execute();
    }

    //  update ui
    private void updateBindView(SHARE_MEDIA platform, String nickname, boolean isBind) {
        // Rows are looked up by their container ids on each call. WeChat and QQ are matched
        // explicitly and everything else updates the Weibo row, the same branching as
        // toggleBinding.
        if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
            //  wechat bind view
            setNickname((TextView) findViewById(R.id.wechat_layout).findViewById(R.id.nickname),
                    nickname);
            setBindState((TextView) findViewById(R.id.wechat_layout).findViewById(R.id.value),
                    isBind);
        } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
            //  qq bind view
            setNickname((TextView) findViewById(R.id.qq_layout).findViewById(R.id.nickname),
                    nickname);
            setBindState((TextView) findViewById(R.id.qq_layout).findViewById(R.id.value), isBind);
        } else {
            //  weibo bind view
            setNickname((TextView) findViewById(R.id.weibo_layout).findViewById(R.id.nickname),
                    nickname);
            setBindState((TextView) findViewById(R.id.weibo_layout).findViewById(R.id.value),
                    isBind);
        }
    }

    //  show unbind confirm dialog
    private void showUnbindDialog(final SHARE_MEDIA platform) {
        // Picks the confirm text. The all-unbind tip replaces the per-platform text only when the
        // user has no mobile (empty or "0"), the username starts with mk_, and fewer than two of
        // the three platforms are bound. For example, with only QQ bound, count is 1, so unlinking
        // QQ shows the tip. The tip does not stop the unlink.
        UserInfo userInfo = userManager.getUserInfo();
        UserThridPartBindInfo bindInfo = userManager.getThirdPartBindInfo();
        String message = null;
        //  用户没有手机号并且用户名以"mk_"开头
        if ((TextUtils.isEmpty(userInfo.getMobile())
                || "0".equals(userInfo.getMobile()))
                && userInfo.getUsername().startsWith("mk_")) {
            int count = 0;
            if (bindInfo.isQqBind()) {
                count++;
            }
            if (bindInfo.isWechatBind()) {
                count++;
            }
            if (bindInfo.isWeiboBind()) {
                count++;
            }
            if (count < 2) {
                message = getString(R.string.mkz_user_all_unbind_account_tip);
            }
        }
        if (message == null) {
            if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
                message = getString(R.string.mkz_unbind_wx);
            } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                message = getString(R.string.mkz_unbind_qq);
            } else {
                message = getString(R.string.mkz_unbind_wb);
            }
        }
        // Confirming runs OAuth again with shouldBind false, so the unbind request carries fresh
        // tokens and profile data. The second listener argument is null.
        DialogUtils.showConfirmDialog(this, null, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareApi.doOauthVerify(AccountBindActivity.this, platform, new AuthListener
                                (false));
                    }
                }
                , null
        );
    }

    //  请求解除绑定
    private void requestUnbind(final SHARE_MEDIA platform, final int bindType, final Dialog
            loadingDialog, String data) {
        // Built like the bind call: tied to the activity lifecycle, run on the io scheduler and
        // observed on the main thread. Every emitted result closes the dialog and toasts the
        // server message.
        ApiManager.getInstance(AccountBindActivity.this)
                .unbindOauth(userManager.getUid(), userManager.getSign(), bindType, data)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                               @Override
                               public void call(Object o) {
                                   BaseResult result = (BaseResult) o;
                                   DialogUtils.dismissDialog(loadingDialog);
                                   DialogUtils.showToast(AccountBindActivity.this, result
                                           .getMessage(), false);
                                   // On success, the matching cached nickname is cleared and the
                                   // status set to "0". The platform is chosen here by bindType
                                   // (202, 102, anything else treated as Weibo), while the row
                                   // refresh uses platform, so both values come from the same
                                   // handleAuthResult call.
                                   if (result.isSuccess()) {
                                       //  save bind info to local and update ui
                                       UserThridPartBindInfo bindInfo = userManager
                                               .getThirdPartBindInfo();
                                       //  微信
                                       if (bindType == 202) {
                                           bindInfo.setWechatNickname(null);
                                           bindInfo.setWechatBindStatus("0");
                                           //  qq
                                       } else if (bindType == 102) {
                                           bindInfo.setQqNickname(null);
                                           bindInfo.setQqBindStatus("0");
                                       } else {
                                           //  微博
                                           bindInfo.setWeiboNickname(null);
                                           bindInfo.setWeiboBindStatus("0");
                                       }
                                       userManager.saveThirdPartBindInfo(AccountBindActivity
                                               .this, bindInfo);
                                       //  update ui
                                       updateBindView(platform, null, false);
                                   }
                               }
                           },

                        new Action1() {
                            // Any error closes the dialog and shows the unbind-failure toast
                            // without changing the cached state.
                            @Override
                            public void call(Object o) {
                                DialogUtils.dismissDialog(loadingDialog);
                                DialogUtils.showToast(AccountBindActivity.this, R.string
                                        .mkz_unbind_failure, false);
                            }
                        });

    }

    @Override
    public void onClick(View v) {
        // The Weibo row maps to SHARE_MEDIA.SINA, and ids not listed here are ignored.
        switch (v.getId()) {

            case R.id.qq_layout:
                toggleBinding(SHARE_MEDIA.QQ);
                break;
            case R.id.wechat_layout:
                toggleBinding(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.weibo_layout:
                toggleBinding(SHARE_MEDIA.SINA);
                break;
            // The mail row has no bind action on this screen; it only opens an informational
            // dialog with the mkz_i_know button text.
            case R.id.mail_layout:
                //  显示邮箱绑定说明
                DialogUtils.showCommonDialog(this, null, getString(R
                        .string.mkz_user_bind_email_tip), true, getString(R.string.mkz_i_know),
                        null, null, null);
                break;

        }
    }

    /**
     * Umeng OAuth callback that records whether the completed authorization should link or unlink;
     * each attempt creates a new instance.
     */
    private final class AuthListener implements UMAuthListener {
        private boolean shouldBind;

        private AuthListener(boolean shouldBind) {
            this.shouldBind = shouldBind;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Skips processing while the activity is finishing, so a closing screen starts no
            // loading dialog and no request.
            if (!AccountBindActivity.this.isFinishing()) {
                handleAuthResult(platform, data, shouldBind);
            }
        }

        /**
         * Failed and cancelled authorizations end silently: no toast is shown, and there is
         * nothing to dismiss because the loading dialog is created only after onComplete.
         */
        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {

        }
    }


}
