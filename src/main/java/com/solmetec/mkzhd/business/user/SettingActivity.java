/*
 * Shows the reader and app settings screen. It loads stored reading, caching, quality and push
 * preferences into switches and labels, and writes the switch and reading-mode state back in
 * onPause rather than on each toggle. Toggle listeners and clicks log analytics events or open
 * dialogs and other screens, and onBackPressed sets RESULT_OK when the reading tip, reading mode
 * or read quality differ from their starting values. The same version request runs silently from
 * onCreate to set a badge, and with a loading dialog when the update row is tapped; the tapped
 * path can lead through UpdateDialog and, on Android O and later, the unknown-sources settings
 * screen before installing. Login state decides whether the cancel and logout rows are shown.
 */
package com.solmetec.mkzhd.business.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.umeng.umzid.cache.FileUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.Prefs;
import com.umeng.umzid.cache.UpdateDialog;
import com.umeng.umzid.cache.ApiManager;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.google.gson.JsonObject;
import com.umeng.umzid.cache.StatisticsTracker;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.MkzApplication;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.update.AppUpdateInfo;
import com.solmetec.mkzhd.business.AboutUsActivity;
import com.solmetec.mkzhd.business.cache.CacheWifiPrefs;
import com.solmetec.mkzhd.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkzhd.business.push.PushManager;
import com.solmetec.mkzhd.business.push.PushNotifySettings;
import com.solmetec.mkzhd.business.read.QualityDialogFragment;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.util.HashMap;

/** 系统设置页面 */
public class SettingActivity extends BaseToolBarActivity
        implements View.OnClickListener, QualityDialogFragment.QualityListener {

    /**
     * Intent extra that enables the pager/reel mode choice. createIntent sets it to true and
     * onCreate also defaults to true, so only a caller that explicitly passes false locks the
     * mode.
     */
    private static final String KEY_PAGE_ENABLE = "extra_page_enable";

    /**
     * The selection state of these two views holds the reading mode: reel selected matches
     * pageMode true, and that is the value onPause stores through ReadPrefs.setReadMode.
     */
    private View pagerView, reelView;// 翻页阅读和卷轴阅读
    private Switch readTipSwitch, readVolumeSwitch;// 阅读底部消息和音量键翻页开关
    private Switch noWifiRemindSwitch, wifiAutoCacheSwitch; // 移动网络提示和Wifi自动缓存开关
    private Switch pushNotifySwitch;//推送通知开关
    private View updateBadgeView;
    private TextView cachePathView; // 缓存路径
    private TextView readQualityView; // 阅读画质
    private TextView cacheQualityView; // 缓存画质
    private View cancelLayout;
    private TextView logoutView;

    /**
     * Copied from KEY_PAGE_ENABLE in onCreate. When it is false, the mode views take no clicks and
     * onPause does not store the mode.
     */
    private boolean pageEnabled;
    /**
     * Values read at start and kept so onBackPressed can tell whether the user changed them.
     */
    private boolean pageMode, readTipEnabled;
    /**
     * Read quality label at start, compared in onBackPressed with the label ReadPrefs holds at
     * that moment.
     */
    private String readQualityName;

    /**
     * Loading dialog of the manual update check, dismissed on both the success path and the error
     * path.
     */
    private Dialog checkingDialog;
    /**
     * Set on the first clear, so the disk cache is cleared at most once per activity instance.
     */
    private boolean cacheCleared;
    private String cityCode;
    /**
     * Assigned when an update is offered. installUpdate calls into it, including after returning
     * from the unknown-sources screen.
     */
    UpdateDialog updateDialog;

    /**
     * Builds the launch intent with mode switching enabled. No "extra_page_mode" is added, so
     * onCreate takes the mode from ReadPrefs.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra(KEY_PAGE_ENABLE, true);
        return intent;
    }

    @Override protected int getThemeRes() {
        return R.style.MkzToolBarStyle_Gray;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_read_setting);
        setTitle(R.string.mkz_setting);
        cityCode = Prefs.getString("city_code", "0");
        pageEnabled = getIntent().getBooleanExtra(KEY_PAGE_ENABLE, true);
        pagerView = findViewById(R.id.pager);
        reelView = findViewById(R.id.reel);
        // An "extra_page_mode" extra from the caller overrides the stored mode, so the screen can
        // open showing the mode passed in.
        if (getIntent().hasExtra("extra_page_mode")) {
            pageMode = getIntent().getBooleanExtra("extra_page_mode", true);
        } else {
            pageMode = ReadPrefs.isReadMode(this);
        }
        readTipEnabled = ReadPrefs.isReadBottomTip(this);


        // With switching allowed, pager is selected when pageMode is false and reel when it is
        // true. For example, pageMode true leaves pager unselected and reel selected.
        if (pageEnabled) {
            pagerView.setSelected(!pageMode);
            reelView.setSelected(pageMode);
            pagerView.setOnClickListener(this);
            reelView.setOnClickListener(this);
        } else {
            // Otherwise the pager row is disabled and reel is shown selected. No click listeners
            // are set, so this selection cannot change.
            findViewById(R.id.pager).setEnabled(false);
            findViewById(R.id.reel).setSelected(true);
        }

        readTipSwitch = (Switch) findViewById(R.id.read_tip_switch);
        readTipSwitch.setChecked(readTipEnabled);
        // This listener and the other switch listeners only log an analytics event with an on or
        // off label. The checked state itself is persisted in onPause.
        readTipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String eventLabel = isChecked ? "开" : "关";
                HashMap<String, String> param = new HashMap<>();
                param.put("pattern", eventLabel);
                StatisticsTracker.onEvent(SettingActivity.this, "readSettingStatusBar", param);
            }
        });

        readVolumeSwitch = (Switch) findViewById(R.id.read_volume_switch);
        readVolumeSwitch.setChecked(ReadPrefs.isReadVolumeSwitch(this));
        readVolumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String eventLabel = isChecked ? "开" : "关";
                HashMap<String, String> param = new HashMap<>();
                param.put("pattern", eventLabel);
                StatisticsTracker.onEvent(
                        SettingActivity.this, "readSettingVolumeChangePage", param);
            }
        });

        findViewById(R.id.tv_clear_cache).setOnClickListener(this);
        findViewById(R.id.quality_layout).setOnClickListener(this);
        findViewById(R.id.cache_quality_layout).setOnClickListener(this);
        findViewById(R.id.update_layout).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
        cancelLayout = findViewById(R.id.cancel_layout);
        cancelLayout.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_current_version)).setText(
                getString(R.string.mkz_current_version, AppInitializer.appVersion));
        logoutView = (TextView) findViewById(R.id.tv_logout);
        logoutView.setOnClickListener(this);
        updateBadgeView = findViewById(R.id.update_badge);

        cachePathView = (TextView) findViewById(R.id.tv_cache_path);
        // Shows the absolute path of the directory FileUtils reports as the cache directory.
        cachePathView.setText(FileUtils.getCacheDir(SettingActivity.this).getAbsolutePath());

        noWifiRemindSwitch = (Switch) findViewById(R.id.none_wifi_remind_switch);
        boolean noWifiReming = CacheWifiPrefs.getWifiRemind(this);
        noWifiRemindSwitch.setChecked(noWifiReming);
        noWifiRemindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String eventLabel = isChecked ? "开" : "关";
                HashMap<String, String> param = new HashMap<>();
                param.put("pattern", eventLabel);
                StatisticsTracker.onEvent(
                        SettingActivity.this, "notWifiAlert", param);
            }
        });

        wifiAutoCacheSwitch = (Switch) findViewById(R.id.wifi_auto_cache_switch);
        boolean wifiAutoCache = CacheWifiPrefs.getWifiAuto(SettingActivity.this);
        wifiAutoCacheSwitch.setChecked(wifiAutoCache);
        wifiAutoCacheSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String eventLabel = isChecked ? "开" : "关";
                HashMap<String, String> param = new HashMap<>();
                param.put("pattern", eventLabel);
                StatisticsTracker.onEvent(
                        SettingActivity.this, "WifiAutoDownload", param);
            }
        });

        readQualityView = (TextView) findViewById(R.id.tv_read_quality);
        // Kept in readQualityName as the baseline that onBackPressed compares against.
        readQualityName = ReadPrefs.getReadQuality(this).getLabel();
        readQualityView.setText(readQualityName);

        cacheQualityView = (TextView) findViewById(R.id.tv_cache_quality);
        cacheQualityView.setText(ReadPrefs.getCacheQuality(this).getLabel());

        pushNotifySwitch = (Switch) findViewById(R.id.push_notify_switch);
        // The state of this switch is written, and push is turned on or off to match, in onPause.
        pushNotifySwitch.setChecked(PushNotifySettings.isPushNotifyEnabled(this));
        pushNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String eventLabel = isChecked ? "开" : "关";
                HashMap<String, String> param = new HashMap<>();
                param.put("pattern", eventLabel);
                StatisticsTracker.onEvent(
                        SettingActivity.this, "noticeMessageOnOff", param);
            }
        });

        // Both calls run after every view is found, because they touch cancelLayout, logoutView
        // and updateBadgeView.
        refreshCancelVisibility();
        checkUpdateBadge();
    }

    /**
     * Persists every switch and, when allowed, the reading mode each time the screen pauses.
     * Changes therefore survive leaving by back, home or opening another screen.
     */
    @Override protected void onPause() {
        super.onPause();
        ReadPrefs.setReadBottomTip(this, readTipSwitch.isChecked());
        ReadPrefs.setReadVolumeSwitch(this, readVolumeSwitch.isChecked());
        CacheWifiPrefs.setWifiRemind(
                SettingActivity.this, noWifiRemindSwitch.isChecked());
        CacheWifiPrefs.setWifiAuto(SettingActivity.this, wifiAutoCacheSwitch.isChecked());

        // Skipped when mode switching is disabled, so the forced reel selection never overwrites
        // the stored mode.
        if (pageEnabled) {
            ReadPrefs.setReadMode(this, reelView.isSelected());
        }

        boolean notifyEnabled = pushNotifySwitch.isChecked();
        PushNotifySettings.setPushNotifyEnabled(this, notifyEnabled);
        // Push is enabled or disabled on every pause to match the switch, even when the switch did
        // not change.
        if (notifyEnabled) {
            PushManager.enablePush();
        } else {
            PushManager.disablePush();
        }
    }

    /**
     * Tip and mode are compared as widget state because they are saved only in onPause, which runs
     * after this method. Read quality is compared against ReadPrefs, the same place
     * onQualityChanged reads it from. RESULT_OK is set only when at least one of the three
     * differs.
     */
    @Override public void onBackPressed() {
        if (readTipEnabled != readTipSwitch.isChecked()
                || pageMode != reelView.isSelected()
                || !TextUtils.equals(readQualityName,ReadPrefs.getReadQuality(this).getLabel())) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Dispatches every click registered in onCreate by view id. Any other id falls through and
     * nothing happens.
     */
    @Override public void onClick(View v) {
        // Selecting a mode here only updates the two views. The choice is saved later in onPause.
        if (v.getId() == R.id.pager) {
            pagerView.setSelected(true);
            reelView.setSelected(false);
            HashMap<String, String> param = new HashMap<>();
            param.put("readSettingPattern", "翻页");
            StatisticsTracker.onEvent(this, "readSettingPattern", param);
        } else if (v.getId() == R.id.reel) {
            pagerView.setSelected(false);
            reelView.setSelected(true);
            HashMap<String, String> param = new HashMap<>();
            param.put("readSettingPattern", "卷轴");
            StatisticsTracker.onEvent(this, "readSettingPattern", param);
        } else if (v.getId() == R.id.tv_clear_cache) {
            clearCache();
            StatisticsTracker.onEvent(this, "readSettingClear");
        } else if (v.getId() == R.id.quality_layout) {
            showQualityDialog();
        } else if (v.getId() == R.id.cache_quality_layout) {
            showCacheQualityDialog();
        } else if (v.getId() == R.id.update_layout) {
            checkUpdate();
            StatisticsTracker.onEvent(this, "checkUpdate");
        } else if (v.getId() == R.id.about_layout) {
            openAboutUs();
        } else if (v.getId() == R.id.cancel_layout) {
            openCancel();
        } else if (v.getId() == R.id.tv_logout) {
            logout();
        }

    }

    private void openCancel() {
        Intent intent=new Intent(this,CancelActivity.class);
        startActivity(intent);
    }

    // 清空缓存
    private void clearCache() {
        // Only the first tap clears PageImageLoader's disk cache. Later taps still show the
        // cleared toast.
        if (!cacheCleared) {
            cacheCleared = true;
            PageImageLoader.clearDiskCache(this);
        }
        DialogUtils.showToast(
                this, R.string.mkz_cache_cleared, false);
    }


    private void showQualityDialog() {
        // This activity is passed as the QualityListener so the fragment can call back
        // onQualityChanged. The cache dialog below does the same.
        QualityDialogFragment fragment = QualityDialogFragment.newReadQualityDialog(this);
        fragment.show(getSupportFragmentManager(), "readQuality");

    }

    private void showCacheQualityDialog() {
        QualityDialogFragment fragment = QualityDialogFragment.newCacheQualityDialog(this);
        fragment.show(getSupportFragmentManager(), "cacheQuality");

    }

    /**
     * Both quality dialogs share this callback, so it rereads both qualities from ReadPrefs. It
     * updates and logs only the one whose label differs from the text currently shown, with the
     * URL suffix as the logged value.
     */
    @Override public void onQualityChanged() {
        PageImageLoader.ImageQuality quality = ReadPrefs.getReadQuality(this);
        if (!TextUtils.equals(quality.getLabel(), readQualityView.getText())) {
            readQualityView.setText(quality.getLabel());
            HashMap<String, String> param = new HashMap<>();
            param.put("quality", quality.getUrlSuffix());
            StatisticsTracker.onEvent(this, "readQualityAffirm", param);
        }

        PageImageLoader.ImageQuality cacheQuality = ReadPrefs.getCacheQuality(this);
        if (!TextUtils.equals(cacheQuality.getLabel(), cacheQualityView.getText())) {
            cacheQualityView.setText(ReadPrefs.getCacheQuality(this).getLabel());
            HashMap<String, String> param = new HashMap<>();
            param.put("quality", cacheQuality.getUrlSuffix());
            StatisticsTracker.onEvent(this, "downloadQualityAffirm", param);
        }
    }

    private void openAboutUs() {
        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * Manual update check. It shows a cancellable loading dialog and requests version info for the
     * fixed channel and the current version. A failed response toasts the server message, an error
     * toasts a failure string, and anything else goes to showUpdateResult.
     */
    private void checkUpdate() {
        final String currentVersion = AppInitializer.appVersion;
        // Parsed from a fixed decimal string, so it is the same value on every call.
        // checkUpdateBadge uses the same value.
        final int channel = Integer.valueOf("108", 10);
        checkingDialog = DialogUtils.createLoadingDialog(
                SettingActivity.this, getString(R.string.mkz_checking_update), true, null);
        // Captured so the anonymous Action1 callbacks can use the activity as their Context.
        final SettingActivity activity=this;
        // The request is tied to the activity lifecycle, so callbacks after destruction are
        // dropped. subscribeOn and observeOn set the threads for the network work and for the
        // callbacks that touch views.
        ApiManager.getInstance(SettingActivity.this)
                .getVersionInfo(channel, AppInitializer.appVersion)
                .compose(this.<AppUpdateInfo>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    // A raw Action1 receives Object, so the value is cast to AppUpdateInfo here,
                    // and to Throwable in the error callback.
                    @Override public void call(Object o) {
                        onUpdateInfo((AppUpdateInfo) o);
                    }

                    public void onUpdateInfo(AppUpdateInfo info) {
                        DialogUtils.dismissDialog(checkingDialog);
                        if (!info.isSuccess()) {
                            DialogUtils.showToast(activity, info.getMessage(), false);
                            return;
                        }
                        showUpdateResult(currentVersion,info);
                    }
                }, new Action1() {
                    @Override public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable error) {
                        DialogUtils.dismissDialog(checkingDialog);
                        DialogUtils.showToast(
                                activity, R.string.mkz_check_update_failure, false);
                    }
                });
    }

    /**
     * An update counts only when compareVersion returns 2 and a download URL is present. If the
     * response also carries a condition JSON, the dialog appears only for users that isTargetUser
     * accepts. Anyone else sees the same latest-version toast as when no update exists.
     */
    private void showUpdateResult(String currentVersion, AppUpdateInfo info) {
        boolean hasUpdate = CommonUtils.compareVersion(currentVersion,
                info.getLatestVersionName()) == 2 && !TextUtils.isEmpty(info.getDownloadUrl());

        if (!hasUpdate) {
            DialogUtils.showToast(SettingActivity.this, R.string.mkz_is_latest_version, false);
        } else {
            JsonObject condition = info.getMeetConditionJson();
            if (condition != null && !CommonUtils.isTargetUser(condition)) {
                DialogUtils.showToast(SettingActivity.this, R.string.mkz_is_latest_version, false);
            } else {
                // A new dialog is built each time and replaces the field, so installUpdate acts on
                // the dialog just shown.
                updateDialog = new UpdateDialog(this);
                updateDialog.setListener(updateDialogListener);
                updateDialog.setUpdateInfo(info);
                updateDialog.show();
            }
        }
    }

    /**
     * As a field initializer, the listener exists before any dialog is built. The dialog's update
     * action is routed through installUpdate's permission check instead of calling onUpdateClicked
     * directly.
     */
    UpdateDialog.UpdateListener updateDialogListener=new UpdateDialog.UpdateListener() {
        @Override
        public void onUpdate() {
            installUpdate();
        }
    };

    private void installUpdate() {
        // From Android O an app needs the per-app unknown-sources permission to request package
        // installs. Without it, the user is asked to open that settings page. Before O, the dialog
        // proceeds straight to onUpdateClicked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager packageManager = MkzApplication.getInstance().getPackageManager();
            boolean b = packageManager.canRequestPackageInstalls();
            if (b) {
                updateDialog.onUpdateClicked();
            } else {
                DialogUtils.showConfirmDialog(SettingActivity.this, "",
                        "安装应用需要打开未知来源权限，请去设置中开启权限",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri packageUri = Uri.parse("package:"+getPackageName());
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                // Request code 19 brings the result back to onActivityResult,
                                // which calls installUpdate again so the permission is checked
                                // afresh.
                                startActivityForResult(intent, 19);

                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        } else {
            updateDialog.onUpdateClicked();
        }
    }

    /**
     * For a logged-out user, the cancel row is GONE and frees its space, while the logout text is
     * INVISIBLE and keeps its space.
     */
    private void refreshCancelVisibility() {
        if (UserManager.getInstance().isLoggedOut()) {
            cancelLayout.setVisibility(View.GONE);
            logoutView.setVisibility(View.INVISIBLE);
        } else {
            cancelLayout.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request 18 with RESULT_OK rereads the login state for the two rows. Request 19 with
     * RESULT_OK retries the install. Request 20 is accepted without any action.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18 && resultCode == RESULT_OK) {
            refreshCancelVisibility();
        } else if (requestCode == 20 && resultCode == RESULT_OK) {
            // nothing to do for this result
        } else if (requestCode==19&&resultCode==RESULT_OK){
            installUpdate();
        }
    }

    /**
     * After the user confirms, this clears the session, the followers and the reading history. It
     * then passes false to RecommendTabFragment.publishVisibility, logs the logout, hides the
     * logout text and toasts. The negative button has no listener.
     */
    private void logout(){
        final SettingActivity activity=this;
        DialogUtils.showConfirmDialog(this, null, getString(R.string.mkz_logout_title),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        UserManager.getInstance().clearSession(activity);
                        FollowerManager.getInstance().clearFollowers();
                        ReadPrefs.clearHistory(activity);
                        RecommendTabFragment.publishVisibility(false);
                        StatisticsTracker.onLogout();
                        logoutView.setVisibility(View.INVISIBLE);
                        DialogUtils.showToast(activity, "退出登录成功", false);
                    }
                }, null);
    }

    /**
     * Sends the same request as checkUpdate but silently. There is no loading dialog, errors and
     * failed responses are ignored, and only the badge visibility changes.
     */
    private void checkUpdateBadge() {
        final String currentVersion = AppInitializer.appVersion;
        final int channel = Integer.valueOf("108", 10);
        ApiManager.getInstance(SettingActivity.this)
                .getVersionInfo(channel, AppInitializer.appVersion)
                .compose(this.<AppUpdateInfo>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override public void call(Object o) {
                        onUpdateInfo((AppUpdateInfo) o);
                    }

                    public void onUpdateInfo(AppUpdateInfo info) {
                        if (!info.isSuccess()) {
                            return;
                        }
                        boolean hasUpdate = CommonUtils.compareVersion(currentVersion,
                                info.getLatestVersionName()) == 2 && !TextUtils.isEmpty(info.getDownloadUrl());
                        JsonObject condition = info.getMeetConditionJson();
                        // When a condition JSON is present, isTargetUser alone sets the badge, in
                        // place of the version and URL check.
                        if (condition != null) {
                            hasUpdate = CommonUtils.isTargetUser(condition);
                        }
                        if (hasUpdate) {
                            updateBadgeView.setVisibility(View.VISIBLE);
                        } else {
                            updateBadgeView.setVisibility(View.INVISIBLE);
                        }
                    }
                }, new Action1() {
                    @Override public void call(Object o) {
                        onError((Throwable) o);
                    }

                    // Errors are swallowed, so a failed badge check leaves the badge unchanged.
                    public void onError(Throwable error) {

                    }
                });
    }
}
