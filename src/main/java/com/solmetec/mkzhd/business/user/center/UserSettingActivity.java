/*
 * Shows and edits the signed-in user's profile and linked accounts on one screen. onCreate reads
 * the user and third-party bind info from UserManager, and onQualityChanged fills the rows and
 * wires their clicks. onClick sends each row to a dialog, to another activity started for a
 * numbered result, or to Umeng OAuth. Profile edits go through the AvatarUploadContract
 * presenter's submitAuth or uploadAvatar, and onActivityResult dispatches on request codes 101 to
 * 107. OAuth completion fetches the platform profile off the main thread, calls bindOauth or
 * unbindOauth, then saves the updated bind info and redraws the row.
 */
package com.solmetec.mkzhd.business.user.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.TextFormatUtils;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.PackageUtils;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.pro.HttpsHelper;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.google.gson.Gson;
import com.umeng.umzid.cache.StatisticsTracker;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.bean.auth.WeChatBean;
import com.solmetec.mkzhd.bean.city.City;
import com.solmetec.mkzhd.bean.task.UserDailyTask;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.bean.update.UserThridPartBindInfo;
import com.solmetec.mkzhd.business.user.TitledDatePickerDialog;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.center.password.ModifyPasswordActivity;
import com.solmetec.mkzhd.business.user.center.password.SetPasswordActivity;
import com.solmetec.mkzhd.business.user.center.phone.BindPhoneActivity;
import com.solmetec.mkzhd.business.user.city.CityListActivity;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view: the presenter calls back into showChoices, showLoading,
 * showAvatar, hideLoading, getActivity and bindLifecycle defined below.
 */
public class UserSettingActivity extends BaseToolBarActivity implements View.OnClickListener, AvatarUploadContract.ContractView {
    /**
     * Set to true only by the avatar, username and nickname success callbacks; onBackPressed turns
     * it into RESULT_OK for the caller.
     */
    private boolean userInfoChanged;
    private UserManager userManager;
    /**
     * Read once in onCreate and used only while building the rows; startThirdPartyBind and the
     * bind callbacks re-read the bind info from UserManager instead.
     */
    UserThridPartBindInfo bindInfo;
    /**
     * Assigned in onQualityChanged; the update*BindView methods read these fields, so those
     * methods must not run before it.
     */
    View accountLayout, mailLayout, qqLayout, weiboLayout, wechatLayout, phoneLayout;

    private ImageView avatarView;
    private AvatarUploadContract.Presenter presenter;

    /**
     * Built lazily on the first sex picker; each entry pairs the code sent to the server with its
     * label.
     */
    private List<Pair<Integer, String>> sexOptions;
    private UMShareAPI shareApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before onQualityChanged, which looks up every row by id.
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_user_setting);
        setContentView(R.layout.mkz_activity_user_setting);
        userManager = UserManager.getInstance();
        // Must be read before onQualityChanged, which dereferences bindInfo for the QQ, WeChat and
        // Weibo rows.
        bindInfo = userManager.getThirdPartBindInfo();
        shareApi = UMShareAPI.get(this);
        onQualityChanged();
        // The presenter is created after the rows are wired, but no row click can reach it before
        // onCreate returns.
        presenter = new AvatarPresenter(this, new AvatarUploadRepository(this));
        // Reports the page-visit event under the key "personalSetting".
        StatisticsTracker.onEvent(this, "personalSetting");
    }

    /**
     * Binds user data into the setting rows and attaches this activity as click listener. Each row
     * layout holds a key and a value TextView. Called only from onCreate.
     */
    private void onQualityChanged() {
        UserInfo userInfo = userManager.getUserInfo();
        View avatartLayout = findViewById(R.id.avatar_layout);
        View username = findViewById(R.id.username_layout);
        View nickname = findViewById(R.id.nickname_layout);
        View sex = findViewById(R.id.sex_layout);
        View birthday = findViewById(R.id.constellation_layout);
        View district = findViewById(R.id.city_layout);
        View password = findViewById(R.id.password_layout);
        phoneLayout = findViewById(R.id.phone_layout);
        accountLayout = findViewById(R.id.account_layout);
        mailLayout = findViewById(R.id.mail_layout);
        qqLayout = findViewById(R.id.qq_layout);
        wechatLayout = findViewById(R.id.wechat_layout);
        weiboLayout = findViewById(R.id.weibo_layout);
        avatarView = (ImageView) findViewById(R.id.avatar);

        /*==== 用户基本信息设置部分 ====*/
        PageImageLoader.load(this, PageImageLoader.appendSuffixForUrl(userInfo.getAvatar(), "!avatar-100"), avatarView, DensityUtils.dpToPx(this, 50.0F));
        ((TextView) username.findViewById(R.id.key)).setText(R.string.mkz_user_name);
        ((TextView) username.findViewById(R.id.value)).setText(userInfo.getUsername());
        // When the username may not be changed, the arrow is removed and the row is disabled with
        // no listener, so onClick never sees username_layout.
        if (userInfo.canModifyUserName()) {
            ((TextView) username.findViewById(R.id.value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_arrow_right, 0);
            username.setEnabled(true);
            username.setOnClickListener(this);
        } else {
            ((TextView) username.findViewById(R.id.value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            username.setEnabled(false);
            username.setOnClickListener(null);
        }

        ((TextView) nickname.findViewById(R.id.key)).setText(R.string.mkz_user_nickname);
        ((TextView) nickname.findViewById(R.id.value)).setText(userInfo.getNickname());
        ((TextView) nickname.findViewById(R.id.value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_arrow_right, 0);
        nickname.setEnabled(true);
        nickname.setOnClickListener(this);
        String sexText;
        // Sex codes map as "1" to male, "2" to female, and anything else, including null, to the
        // private label; these match the codes in showSexPicker.
        if ("1".equals(userInfo.getSex())) {
            sexText = "男";
        } else if ("2".equals(userInfo.getSex())) {
            sexText = "女";
        } else {
            sexText = "保密";
        }
        ((TextView) sex.findViewById(R.id.key)).setText(R.string.mkz_user_sex);
        ((TextView) sex.findViewById(R.id.value)).setText(sexText);
        ((TextView) birthday.findViewById(R.id.key)).setText(R.string.mkz_user_constellation);
        // With no birthday at all the value view keeps its layout text; a birthday whose
        // millisecond value is 0 shows the default birthday string.
        if (userInfo.getBirthday() != null) {
            long millions = userInfo.getBirthdayTimeInMillions();
            if (millions == 0) {
                ((TextView) birthday.findViewById(R.id.value)).setText(R.string.mkz_user_birthday_default);
            } else {
                ((TextView) birthday.findViewById(R.id.value)).setText(CommonUtils.formatBirthday(millions));
            }
        }
        ((TextView) district.findViewById(R.id.key)).setText(R.string.mkz_user_territory);
        // An empty city name leaves the layout's own text in place.
        if (!TextUtils.isEmpty(userInfo.getCityName())) {
            ((TextView) district.findViewById(R.id.value)).setText(userInfo.getCityName());
        }
        ((TextView) password.findViewById(R.id.key)).setText(R.string.mkz_user_set_password);

        /*==== 用户账户设置部分 ====*/
        ((TextView) phoneLayout.findViewById(R.id.key)).setText(R.string.mkz_user_bind_phone);
        // The phone row is filled through the same method used after the bind-phone screen
        // returns, so both paths share the "0" means unbound rule.
        updatePhoneBindView(userInfo.getMobile());

        ((TextView) accountLayout.findViewById(R.id.key)).setText(R.string.mkz_user_account_bind);
        ((TextView) qqLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_qq_unbinded, 0, 0, 0);
        ((TextView) qqLayout.findViewById(R.id.key)).setText(R.string.mkz_user_bind_qq);
        updateThirdPartyBindView(SHARE_MEDIA.QQ, bindInfo.getQqNickname(), bindInfo.isQqBind());

        ((TextView) wechatLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wx_unbinded, 0, 0, 0);
        ((TextView) wechatLayout.findViewById(R.id.key)).setText(R.string.mkz_user_bind_whchat);
        updateThirdPartyBindView(SHARE_MEDIA.WEIXIN, bindInfo.getWechatNickname(), bindInfo.isWechatBind());

        ((TextView) weiboLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wb_unbinded, 0, 0, 0);
        ((TextView) weiboLayout.findViewById(R.id.key)).setText(R.string.mkz_user_bind_weibo);
        updateThirdPartyBindView(SHARE_MEDIA.SINA, bindInfo.getWeiboNickname(), bindInfo.isWeiboBind());

        ((TextView) mailLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wb_unbinded, 0, 0, 0);
        ((TextView) mailLayout.findViewById(R.id.key)).setText(R.string.mkz_user_bind_email);
        ((TextView) mailLayout.findViewById(R.id.value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The email row is display only: its click shows a tip dialog rather than a bind flow.
        updateEmailBindView(bindInfo.getEmail());

        // The username and nickname rows got their listeners above; these are the remaining
        // clickable rows.
        avatartLayout.setOnClickListener(this);
        sex.setOnClickListener(this);
        birthday.setOnClickListener(this);
        district.setOnClickListener(this);
        password.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        mailLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
    }

    /**
     * 第三方授权信息变化时更新布局
     */
    private void updateThirdPartyBindView(SHARE_MEDIA platform, String nickname, boolean isAuthed) {
        // Platforms are matched by enum ordinal; any platform other than WeChat, QQ or Sina leaves
        // the view untouched.
        if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
            TextView keyView = (TextView) wechatLayout.findViewById(R.id.key);
            TextView valueView = (TextView) wechatLayout.findViewById(R.id.value);
            if (isAuthed) {
                keyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wx_binded, 0, 0, 0);
                valueView.setTextColor(getResources().getColor(R.color.mkz_gray7));
                // Bound rows are gray and show the unbind label, a space, the nickname passed
                // through maskMiddle with 1 and "*", and a trailing space.
                valueView.setText(getResources().getString(R.string.mkz_user_unbind) + " " + TextFormatUtils.maskMiddle(1, nickname, "*") +" ");
            } else {
                keyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wx_unbinded, 0, 0, 0);
                valueView.setTextColor(getResources().getColor(R.color.mkz_red));
                // Unbound rows turn red and invite the user to bind.
                valueView.setText(R.string.mkz_user_go_to_bind);
            }
        } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
            TextView keyView = (TextView) qqLayout.findViewById(R.id.key);
            TextView valueView = (TextView) qqLayout.findViewById(R.id.value);
            if (isAuthed) {
                keyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_qq_binded, 0, 0, 0);
                valueView.setTextColor(getResources().getColor(R.color.mkz_gray7));
                valueView.setText(getResources().getString(R.string.mkz_user_unbind) + " " + TextFormatUtils.maskMiddle(1, nickname, "*") +" ");
            } else {
                keyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_qq_unbinded, 0, 0, 0);
                valueView.setTextColor(getResources().getColor(R.color.mkz_red));
                valueView.setText(R.string.mkz_user_go_to_bind);
            }
        } else if (platform.ordinal() == SHARE_MEDIA.SINA.ordinal()) {
            TextView keyView = (TextView) weiboLayout.findViewById(R.id.key);
            TextView valueView = (TextView) weiboLayout.findViewById(R.id.value);
            if (isAuthed) {
                keyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wb_binded, 0, 0, 0);
                valueView.setTextColor(getResources().getColor(R.color.mkz_gray7));
                valueView.setText(getResources().getString(R.string.mkz_user_unbind) + " " + TextFormatUtils.maskMiddle(1, nickname, "*") +" ");
            } else {
                keyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wb_unbinded, 0, 0, 0);
                valueView.setTextColor(getResources().getColor(R.color.mkz_red));
                valueView.setText(R.string.mkz_user_go_to_bind);
            }
        }
    }

    /**
     * 手机号码绑定变化时更新布局
     */
    private void updatePhoneBindView(String phone) {
        TextView keyView = (TextView) phoneLayout.findViewById(R.id.key);
        TextView valueView = (TextView) phoneLayout.findViewById(R.id.value);
        // An empty phone or the literal "0" both count as no phone bound.
        if (!TextUtils.isEmpty(phone) && !"0".equals(phone)) {
            keyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_phone_binded, 0, 0, 0);
            // The bound number is shown through maskMiddle with 3, 4 and "*", in gray.
            valueView.setText(TextFormatUtils.maskMiddle(3, 4, phone, "*"));
            valueView.setTextColor(getResources().getColor(R.color.mkz_gray7));
        } else {
            keyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_phone_unbinded, 0, 0, 0);
            valueView.setText(R.string.mkz_user_go_to_bind);
            valueView.setTextColor(getResources().getColor(R.color.mkz_red));
        }
    }

    /**
     * 邮箱绑定信息变化时更新布局
     */
    private void updateEmailBindView(String email) {
        TextView keyView = (TextView) mailLayout.findViewById(R.id.key);
        TextView valueView = (TextView) mailLayout.findViewById(R.id.value);
        // The email value is gray in both states; only the icon and text change.
        valueView.setTextColor(getResources().getColor(R.color.mkz_gray7));
        if (TextUtils.isEmpty(email)) {
            keyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_email_unbinded, 0, 0, 0);
            valueView.setText(R.string.mkz_user_go_to_bind_email);
        } else {
            keyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_email_binded, 0, 0, 0);
            valueView.setText(email);
        }
    }

    @Override
    protected int getThemeRes() {
        return R.style.MkzToolBarStyle_Gray;
    }

    @Override
    public void onBackPressed() {
        // Only avatar, username and nickname changes mark the result; without one of them the
        // result code is left untouched.
        if (userInfoChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.avatar_layout:
                // Starts the avatar flow in the presenter, which later reaches this activity
                // through hideLoading, showAvatar and onActivityResult codes 101 and 103.
                presenter.start();
                break;

            case R.id.username_layout:
                openUsernameEditor();
                break;

            case R.id.nickname_layout:
                openNicknameEditor();
                break;

            case R.id.sex_layout:
                showSexPicker();
                break;

            case R.id.constellation_layout:
                showBirthdayPicker();
                break;

            case R.id.city_layout:
                openCityPicker();
                break;

            case R.id.password_layout:
                openPasswordSettings();
                break;

            case R.id.phone_layout:
                openPhoneBinding();
                break;

            case R.id.account_layout:
                openAccountBinding();
                break;

            case R.id.qq_layout: {
                startThirdPartyBind(SHARE_MEDIA.QQ);
                break;
            }

            case R.id.wechat_layout: {
                startThirdPartyBind(SHARE_MEDIA.WEIXIN);
                break;
            }

            case R.id.weibo_layout: {
                startThirdPartyBind(SHARE_MEDIA.SINA);
                break;
            }

            case R.id.mail_layout: {
                // Shows a one-button tip dialog; nothing is bound from this screen.
                DialogUtils.showCommonDialog(this, null, getString(R.string.mkz_user_bind_email_tip),
                        true, getString(R.string.mkz_i_know), null, null, null);
                break;
            }

            default:break;
        }
    }

    private void openUsernameEditor() {
        // Request 105 returns the new name in "extra_user_name", handled in onActivityResult.
        startActivityForResult(ModifyUsernameActivity.newUsernameIntent(this, userManager.getUserInfo().getUsername()), 105);
    }

    private void openNicknameEditor() {
        // Request 107 returns the new nickname in "extra_nickname".
        startActivityForResult(ModifyUsernameActivity.newNicknameIntent(this, userManager.getUserInfo().getNickname()), 107);
    }

    private void showSexPicker() {
        // The list is built once and kept, so the dialog indexes always match the same three
        // entries.
        if (sexOptions == null) {
            sexOptions = new ArrayList<>();
            sexOptions.add(new Pair<>(1, "男"));
            sexOptions.add(new Pair<>(2, "女"));
            sexOptions.add(new Pair<>(0, "保密"));
        }

        // The dialog rows are shown in list order: male, female, private.
        showChoices(new String[]{sexOptions.get(0).second, sexOptions.get(1).second, sexOptions.get(2).second}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // which is the tapped dialog row, so it indexes sexOptions directly; tapping the
                // third row sends key 0.
                final int key = sexOptions.get(which).first;
                // The label is updated only after the server accepts the change, in the result
                // callback.
                presenter.submitAuth("sex", String.valueOf(key), new AvatarUploadContract.Presenter.ResultCallback() {
                    @Override
                    public void onResult(String url, String value) {
                        ((TextView) findViewById(R.id.sex_layout).findViewById(R.id.value)).setText(sexOptions.get(which).second);
                        String sex = sexOptions.get(which).second;
                        StatisticsTracker.onEvent(UserSettingActivity.this, "personalSettingSex", sex);
                    }
                });
            }
        });
    }

    private void showBirthdayPicker() {
        // A stored birthday of 0 means none set; the picker then opens on 2005-07-01 instead of
        // today.
        long millis = userManager.getUserInfo().getBirthdayTimeInMillions();
        Calendar calendar;
        if (millis == 0) {
            calendar = CalendarUtils.getCalendar(CalendarUtils.parseDate("2005-07-01").getTime());
        } else {
            calendar = CalendarUtils.getCalendar(millis);
        }

        final Calendar wholeCalendar = calendar;
        TitledDatePickerDialog dialog = new TitledDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Submits only while the picker view is shown, so a date callback that arrives
                // when the view is not on screen sends nothing.
                if (view.isShown()) {
                    // Only year, month and day are overwritten; the other calendar fields keep
                    // whatever CalendarUtils.getInstance returned.
                    final Calendar calendar = CalendarUtils.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // The server takes seconds: for example 1120176000000 ms is sent as
                    // "1120176000".
                    String time = String.valueOf(calendar.getTimeInMillis() / 1000);
                    presenter.submitAuth("birthday", time, new AvatarUploadContract.Presenter.ResultCallback() {
                        @Override
                        public void onResult(String url, String value) {
                            ((TextView) findViewById(R.id.constellation_layout).findViewById(R.id.value)).setText(
                                    CommonUtils.formatBirthday(calendar.getTimeInMillis()));
                            // The analytics event carries the date as yyyyMMdd, e.g. "20050701".
                            String birthday = CalendarUtils.getDateFormat("yyyyMMdd").format(new Date(calendar.getTimeInMillis()));
                            StatisticsTracker.onEvent(UserSettingActivity.this, "personalSettingBirthday", birthday);
                        }
                    });
                }
            }

        }, wholeCalendar.get(Calendar.YEAR), wholeCalendar.get(Calendar.MONTH), wholeCalendar.get(Calendar.DAY_OF_MONTH));
        // The custom title is set only up to KitKat.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            dialog.setDialogTitle(getString(R.string.mkz_user_select_birthday));
        }
        // Selectable dates run from 1910-01-01 up to the current time, so a future birthday cannot
        // be chosen.
        long minTime = CalendarUtils.parseDate("1910-01-01").getTime();
        long maxTime = CalendarUtils.currentTimeMillis();
        dialog.getDatePicker().setMinDate(minTime);
        dialog.getDatePicker().setMaxDate(maxTime);
        dialog.show();
    }

    private void openCityPicker() {
        String userCityName = userManager.getUserInfo().getCityName();
        Intent intent = CityListActivity.newIntent(this, userCityName);
        // Request 104 returns the chosen City in "extra_district" and an optional prefix name in
        // "extra_city_name".
        startActivityForResult(intent, 104);
    }

    private void openPasswordSettings() {
        // Users flagged as needing a new password go to the set screen; others go to the modify
        // screen. Neither is started for a result.
        if (userManager.getUserInfo().needSetNewPassword()) {
            startActivity(SetPasswordActivity.createIntent(this));
        } else {
            startActivity(ModifyPasswordActivity.createIntent(this));
        }
    }

    private void openPhoneBinding() {
        Intent intent = BindPhoneActivity.newIntent(this);
        // Request 106: on return the phone row is refreshed from UserManager rather than from the
        // result data.
        startActivityForResult(intent, 106);
    }

    private void openAccountBinding() {
        Intent intent = AccountBindActivity.newIntent(this);
        // Started without a result code, so nothing on this screen refreshes when it closes.
        startActivity(intent);
    }

    /**
     * 绑定或解绑第三方账户
     */
    private void startThirdPartyBind(SHARE_MEDIA platform) {
        boolean isAuthed;
        // Any platform that is neither QQ nor WeChat is treated as Weibo when reading the bound
        // flag.
        if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
            isAuthed = userManager.getThirdPartBindInfo().isQqBind();
        } else if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
            isAuthed = userManager.getThirdPartBindInfo().isWechatBind();
        } else {
            isAuthed = userManager.getThirdPartBindInfo().isWeiboBind();
        }

        // A bound platform goes to the unbind confirmation; an unbound one starts OAuth with bind
        // set to true.
        if (isAuthed) { // 解绑
            confirmThirdPartyUnbind(platform);
        } else { // 绑定
            // WeChat and QQ binding is refused with a toast when their app package is not
            // installed; Weibo has no such check.
            if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal() && !PackageUtils.isInstalled(this, "com.tencent.mm")) {
                DialogUtils.showToast(this, R.string.mkz_wx_not_installed, false);
            } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal() && !PackageUtils.isInstalled(this, "com.tencent.mobileqq")) {
                DialogUtils.showToast(this, R.string.mkz_qq_not_installed, false);
            } else {
                shareApi.doOauthVerify(this, platform, new AuthListener(true));
            }
        }
    }

    /**
     * 弹出确认解绑第三方账号提示框
     */
    private void confirmThirdPartyUnbind(final SHARE_MEDIA platform) {
        String content = null;
        UserInfo userInfo = userManager.getUserInfo();
        UserThridPartBindInfo authedInfo = userManager.getThirdPartBindInfo();
        // The stronger warning applies only to accounts with no phone (empty or "0") and a
        // username starting with "mk_".
        if ((TextUtils.isEmpty(userInfo.getMobile()) || "0".equals(userInfo.getMobile())) && userInfo.getUsername().startsWith("mk_")) {
            // Counts bound QQ, WeChat and Weibo links; email is not counted.
            int bindCount = 0;
            if (authedInfo.isQqBind()) {
                bindCount++;
            }

            if (authedInfo.isWechatBind()) {
                bindCount++;
            }

            if (authedInfo.isWeiboBind()) {
                bindCount++;
            }

            // Fewer than 2 links means this unbind would remove the last one: with only WeChat
            // bound, bindCount is 1 and the all-unbind tip is shown.
            if (bindCount < 2) {
                content = getString(R.string.mkz_user_all_unbind_account_tip);
            }
        }

        // Otherwise the platform-specific unbind text is used, with Weibo as the fallback for any
        // non-WeChat, non-QQ platform.
        if (content == null) {
            if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
                content = getString(R.string.mkz_unbind_wx);
            } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                content = getString(R.string.mkz_unbind_qq);
            } else {
                content = getString(R.string.mkz_unbind_wb);
            }
        }

        DialogUtils.showConfirmDialog(this, null, content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unbinding also goes through OAuth; AuthListener(false) makes the completion path
                // call unbindThirdParty instead of bindOauth.
                shareApi.doOauthVerify(UserSettingActivity.this, platform, new AuthListener(false));
            }
        }, null);
    }

    /**
     * 第三方授权结果处理
     */
    @SuppressLint("StaticFieldLeak")
    private void onThirdPartyAuthResult(final SHARE_MEDIA platform, Map<String, String> authInfo, final boolean bind) {
        // Fetches the platform profile in doInBackground, then builds the payload and calls the
        // server in onPostExecute on the main thread. authInfo is the map from the Umeng OAuth
        // callback.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
                    // WeChat profile is requested with the OAuth access_token and openid, in
                    // Chinese; the response is returned as the raw result.
                    String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + authInfo.get("access_token") + "&openid=" + authInfo.get("openid") + "&lang=zh_CN";
                    return HttpsHelper.request(url, "GET", null);
                } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                    Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", UserSettingActivity.this);
                    // Unbinding QQ only logs the Tencent session out and fetches nothing, so
                    // onPostExecute gets null and json stays null.
                    if (!bind) {
                        tencent.logout(UserSettingActivity.this);
                        return null;
                    } else {
                        String url = "https://graph.qq.com/user/get_user_info?access_token=" + authInfo.get("access_token")
                                + "&oauth_consumer_key=YOUR_QQ_APP_ID&openid=" + authInfo.get("openid");
                        try {
                            // Each request failure below is printed and the method returns null,
                            // which onPostExecute treats as no profile.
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
                        return null;
                    }

                } else {
                    // Weibo profile is looked up by access_token and uid.
                    String url = "https://api.weibo.com/2/users/show.json?access_token=" + authInfo.get("access_token") + "&uid=" + authInfo.get("uid");
                    return HttpsHelper.get(url);
                }
            }

            @Override
            protected void onPostExecute(Object object) {
                String json = null;
                String nickname = null;
                int type;
                // WeChat with a String response: the profile is parsed with Gson, the OAuth token
                // fields are copied in and the whole bean is re-serialised as the payload.
                // expires_in must be numeric text for Long.parseLong.
                if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal() && object instanceof String) {
                    WeChatBean wechatInfo = new Gson().fromJson((String) object, WeChatBean.class);
                    wechatInfo.setAccessToken(authInfo.get("access_token"));
                    wechatInfo.setScope(authInfo.get("scope"));
                    wechatInfo.setExpiresIn(Long.parseLong(authInfo.get("expires_in")));
                    wechatInfo.setRefreshToken(authInfo.get("refresh_token"));
                    json = new Gson().toJson(wechatInfo);
                    nickname = wechatInfo.getNickname();
                    type = 202;
                } else if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
                    type = 202;
                } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                    // Server type codes are 102 for QQ, 202 for WeChat and 302 for Weibo;
                    // unbindThirdParty and the bind success path branch on the same values.
                    type = 102;
                    if (object instanceof JSONObject) {
                        try {
                            JSONObject qqJson = (JSONObject) object;
                            // Every OAuth key is written into the QQ profile object, overwriting
                            // profile fields with the same name.
                            for (String key : authInfo.keySet()) {
                                qqJson.put(key, authInfo.get(key));
                            }

                            nickname = qqJson.has("nickname") ? qqJson.getString("nickname") : null;
                            json = qqJson.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any platform that is not WeChat or QQ is handled as Weibo here.
                    type = 302;
                    if (object instanceof String) {
                        try {
                            // Weibo starts from the OAuth map, adds openid copied from uid, then
                            // merges profile keys, which win on clashes; the nickname comes from
                            // "name".
                            JSONObject userInfoJson = new JSONObject(authInfo);
                            userInfoJson.put("openid", authInfo.get("uid"));
                            JSONObject weiboUserJson = new JSONObject((String) object);
                            Iterator<String> keys = weiboUserJson.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                userInfoJson.put(key, weiboUserJson.get(key));
                            }
                            nickname = userInfoJson.has("name") ? userInfoJson.getString("name") : null;
                            json = userInfoJson.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                // type is assigned on every branch above, so it is always set here; json and
                // nickname may be null.
                if (bind) {
                    final int code = type;
                    final String nicknameValue = nickname;
                    // bindToLifecycle ties the request to this activity's lifecycle; the call runs
                    // on the io scheduler and results arrive on the main thread.
                    ApiManager.getInstance(UserSettingActivity.this).bindOauth(userManager.getUid(), userManager.getSign(), type, json)
                            .compose(bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1() {
                                @Override
                                public void call(Object o) {
                                    onBindResult((BaseResult) o);
                                }

                                public void onBindResult(BaseResult result) {
                                    // The server message is shown whether or not the bind
                                    // succeeded.
                                    DialogUtils.showToast(UserSettingActivity.this, result.getMessage(), false);
                                    if (result.isSuccess()) {
                                        UserDailyTasks.TaskType taskType = null;
                                        String taskCode = "";
                                        // Maps the type code to a daily task: 302 to Weibo task
                                        // "108", 202 to WeChat "107", 102 to QQ "105".
                                        if (code == 302) {
                                            taskType =  UserDailyTasks.TaskType.WB;
                                            taskCode = "108";
                                        } else if (code == 202) {
                                            taskType = UserDailyTasks.TaskType.WX;
                                            taskCode = "107";
                                        } else if (code == 102) {
                                            taskType = UserDailyTasks.TaskType.QQ;
                                            taskCode = "105";
                                        }

                                        UserDailyTask mkzUserTaskEntity = UserDailyTasks.getUserDailyTask(UserSettingActivity.this, taskCode);
                                        // The task check runs only when the task is unknown or its
                                        // status is 0.
                                        if (mkzUserTaskEntity == null || mkzUserTaskEntity.getStatus() == 0) {
                                            UserDailyTasks.checkNewUserTaskStatus(UserSettingActivity.this, taskType);
                                        }
                                        UserThridPartBindInfo bindInfo = userManager.getThirdPartBindInfo();
                                        if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
                                            bindInfo.setWechatNickname(nicknameValue);
                                            bindInfo.setWechatBindStatus("1");
                                        } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                                            bindInfo.setQqNickname(nicknameValue);
                                            bindInfo.setQqBindStatus("1");
                                        } else {
                                            bindInfo.setWeiboNickname(nicknameValue);
                                            bindInfo.setWeiboBindStatus("1");
                                        }
                                        // The in-memory bind info is updated, saved through
                                        // UserManager and then the row is redrawn as bound.
                                        userManager.saveThirdPartBindInfo(UserSettingActivity.this, bindInfo);
                                        updateThirdPartyBindView(platform, nicknameValue, true);
                                    }
                                }

                            }, new Action1() {
                                @Override
                                public void call(Object o) {
                                    onBindError((Throwable) o);
                                }

                                public void onBindError(Throwable e) {
                                    // A transport or parsing error shows the generic bind-failure
                                    // toast; server-side refusals are handled in onBindResult.
                                    DialogUtils.showToast(UserSettingActivity.this, R.string.mkz_user_bind_failure, false);
                                }
                            });
                } else {
                    unbindThirdParty(platform, type, json);
                }
            }
        }.execute();
    }

    /**
     * Sends the unbind request and, on success, clears the nickname, sets the bind status to "0",
     * saves and redraws the row as unbound. info may be null.
     */
    private void unbindThirdParty(final SHARE_MEDIA platform, final int type, String info) {
        ApiManager.getInstance(UserSettingActivity.this).unbindOauth(userManager.getUid(), userManager.getSign(), type, info)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onUnbindResult((BaseResult) o);
                    }

                    public void onUnbindResult(BaseResult result) {
                        DialogUtils.showToast(UserSettingActivity.this, result.getMessage(), false);
                        if (result.isSuccess()) {
                            UserThridPartBindInfo bindInfo = userManager.getThirdPartBindInfo();
                            // Branches on the server type code; anything other than 202 or 102
                            // clears the Weibo entry.
                            if (type == 202) {
                                bindInfo.setWechatNickname(null);
                                bindInfo.setWechatBindStatus("0");
                            } else if (type == 102) {
                                bindInfo.setQqNickname(null);
                                bindInfo.setQqBindStatus("0");
                            } else {
                                bindInfo.setWeiboNickname(null);
                                bindInfo.setWeiboBindStatus("0");
                            }
                            userManager.saveThirdPartBindInfo(UserSettingActivity.this, bindInfo);
                            updateThirdPartyBindView(platform, null, false);
                        }
                    }

                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onUnbindError((Throwable) o);
                    }

                    public void onUnbindError(Throwable e) {
                        DialogUtils.showToast(UserSettingActivity.this, R.string.mkz_unbind_failure, false);
                    }
                });
    }

    /**
     * Request codes: 101 gallery pick, 103 crop done, 102 presenter detach, 104 city, 105
     * username, 106 phone, 107 nickname.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to Umeng first, since its OAuth flow returns through this
        // activity's results and AuthListener would not fire otherwise.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                if (data != null) {
                    // The picked image goes to the crop screen, which returns under code 103.
                    showAvatar(data.getData());
                }
            } else if (requestCode == 103) {
                if (data != null) {
                    // The crop writes to the presenter's temp file, which is read back instead of
                    // the intent data.
                    final File file = AvatarPresenter.getTempFile();
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(file)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // An unreadable or missing file leaves bitmap null and no upload is made.
                    if (bitmap != null) {
                        final Bitmap avatarBitmap = bitmap;
                        presenter.uploadAvatar(file, new AvatarUploadContract.Presenter.ResultCallback() {
                            @Override
                            public void onResult(String url, String value) {
                                // On upload success the already decoded bitmap is shown, so the
                                // new avatar appears without a reload; value is stored as the
                                // avatar.
                                userInfoChanged = true;
                                PageImageLoader.setCircularBitmap(UserSettingActivity.this, avatarView, avatarBitmap);
                                userManager.getUserInfo().setAvatar(value);
                                // Task "102" is the avatar daily task.
                                UserDailyTask mkzUserTaskEntity = UserDailyTasks.getUserDailyTask(UserSettingActivity.this, "102");
                                if (mkzUserTaskEntity == null || mkzUserTaskEntity.getStatus() == 0) {
                                    UserDailyTasks.checkNewUserTaskStatus(UserSettingActivity.this, UserDailyTasks.TaskType.AVATAR);
                                }
                            }
                        });
                    }
                }
            } else if (requestCode == 102) {
                // Result code 102 is not started from this class; it only detaches the presenter.
                presenter.detach();
            } else if (requestCode == 104) {
                if (data != null) {
                    // The selected city is expected in "extra_district".
                    final City city = (City) data.getSerializableExtra("extra_district");
                    final String cityName = data.getStringExtra("extra_city_name");
                    presenter.submitAuth("citycode", String.valueOf(city.getId()), new AvatarUploadContract.Presenter.ResultCallback() {
                        @Override
                        public void onResult(String url, String value) {
                            String cityText;
                            // With no prefix the row shows just the city name; with prefix "A" and
                            // city "B" it shows "A B".
                            if (TextUtils.isEmpty(cityName)) {
                                cityText = city.getName();
                            } else {
                                cityText = cityName + " " + city.getName();
                            }
                            // value from the server is stored as the city code, and the user info
                            // is saved before the row is updated.
                            userManager.getUserInfo().setCitycode(value);
                            userManager.getUserInfo().setCityName(cityText);
                            userManager.saveUserInfo(getActivity(), userManager.getUserInfo());
                            ((TextView) findViewById(R.id.city_layout).findViewById(R.id.value)).setText(cityText);
                            StatisticsTracker.onEvent(UserSettingActivity.this, "personalSettingManor", cityText);
                        }
                    });
                }
            } else if (requestCode == 105) {
                // The submit runs only when the editor returned the name extra.
                if (data != null && data.hasExtra("extra_user_name")) {
                    final String username = data.getStringExtra("extra_user_name");
                    presenter.submitAuth("username", username, new AvatarUploadContract.Presenter.ResultCallback() {
                        @Override
                        public void onResult(String url, String value) {
                            userInfoChanged = true;
                            View result = findViewById(R.id.username_layout);
                            ((TextView) result.findViewById(R.id.value)).setText(username);
                            ((TextView) result.findViewById(R.id.value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            // A changed username is final: the row is disabled and its arrow
                            // removed, as onQualityChanged does when canModifyUserName is false.
                            result.setEnabled(false);
                            result.setOnClickListener(null);
                            // Task "106" is the username daily task.
                            UserDailyTask mkzUserTaskEntity = UserDailyTasks.getUserDailyTask(UserSettingActivity.this, "106");
                            if (mkzUserTaskEntity == null || mkzUserTaskEntity.getStatus() == 0) {
                                UserDailyTasks.checkNewUserTaskStatus(UserSettingActivity.this, UserDailyTasks.TaskType.USERNAME);
                            }
                        }
                    });
                    StatisticsTracker.onEvent(UserSettingActivity.this, "personalSettingUserName");
                }
            } else if (requestCode == 107) {
                if (data != null && data.hasExtra("extra_nickname")) {
                    final String nickname = data.getStringExtra("extra_nickname");
                    presenter.submitAuth("nickname", nickname, new AvatarUploadContract.Presenter.ResultCallback() {
                        @Override
                        public void onResult(String url, String value) {
                            userInfoChanged = true;
                            ((TextView) findViewById(R.id.nickname_layout).findViewById(R.id.value)).setText(nickname);
                        }
                    });
                }
                // This event is sent for any successful return of request 107, even without the
                // nickname extra.
                StatisticsTracker.onEvent(UserSettingActivity.this, "personalSettingNickName");
            } else if (requestCode == 106) {
                // The phone was saved to UserManager by the bind-phone screen, so the row reads it
                // back from there.
                String phone = userManager.getUserInfo().getMobile();
                updatePhoneBindView(phone);
                // Task "104" is the phone-bind daily task, with the same unknown-or-status-0 rule
                // as the others.
                UserDailyTask mkzUserTaskEntity = UserDailyTasks.getUserDailyTask(this, "104");
                if (mkzUserTaskEntity == null || mkzUserTaskEntity.getStatus() == 0) {
                    UserDailyTasks.checkNewUserTaskStatus(this, UserDailyTasks.TaskType.PHONE);
                }
            }
        }
    }

    @Override
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        return bindToLifecycle();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showChoices(String[] choices, DialogInterface.OnClickListener listener) {
        DialogUtils.showListDialog(this, choices, listener);
    }

    /**
     * 裁剪图片设置头像
     * @param uri 图片的uri
     */
    @Override
    public void showAvatar(Uri uri) {
        // Requests a square crop (aspect 1:1) with the result written to the temp file instead of
        // returned in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("circleCrop", true);
        intent.putExtra("return-data", false);
        // Newer platform versions also get read permission on the source URI for the crop app.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("noFaceDetection", true);
        }
        // The output URI is built from the temp file path, and code 103 reads that same file back.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///" + AvatarPresenter.getTempFile().getAbsolutePath()));
        startActivityForResult(intent, 103);
    }

    /**
     * 打开手机相册查看图片
     */
    @Override
    public void hideLoading() {
        // Opens the image picker over external media; the pick returns under request code 101.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 101);
    }

    @Override
    public Dialog showLoading(String message, DialogInterface.OnCancelListener listener) {
        // Cancelable loading dialog; the presenter gets the dialog back to dismiss it.
        return DialogUtils.createLoadingDialog(getActivity(), message, true, listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the Umeng share instance once the activity is gone.
        UMShareAPI.get(this).release();
    }

    /**
     * Carries whether the OAuth flow is a bind or an unbind into onThirdPartyAuthResult.
     */
    private final class AuthListener implements UMAuthListener {

        private boolean bind;

        private AuthListener(boolean bind) {
            this.bind = bind;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Results arriving after the activity began finishing are dropped.
            if (!isFinishing()) {
                onThirdPartyAuthResult(platform, data, bind);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    }
}
