/*
 * Runs the app's main screen: four bottom tabs, each showing one fragment inside R.id.content,
 * plus a chain of startup requests. onCreate picks the first tab, shows it, and starts loading
 * labels, cities and device reporting in parallel. A successful city list leads to location lookup
 * and then applyCity, which resolves a city code, fetches the start advert and opens the privacy
 * dialog once. Dismissing that dialog starts the app-update check, which can be zipped with a
 * collection-update check and may end in starting the Wi-Fi cache service. The fields currentTab
 * and currentFragment are shared by selectTab, showTab, selectTabs and switchToCategoryTab, which
 * must keep them in step.
 */
package com.solmetec.mkzhd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.solmetec.library.base.fragment.BaseRxFragment;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.NetworkUtil;
import com.umeng.umzid.cache.Prefs;
import com.solmetec.library.utils.StatusBarStyleUtil;
import com.solmetec.library.utils.StringUtils;
import com.umeng.umzid.cache.StartAdvertCache;
import com.umeng.umzid.cache.Marker;
import com.umeng.umzid.cache.MainPageFragment;
import com.umeng.umzid.cache.UserCenterFragment;
import com.umeng.umzid.cache.BookshelfFragment;
import com.umeng.umzid.cache.CollectUpdateDialog;
import com.umeng.umzid.cache.UpdateDialog;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.CacheControlUtil;
import com.umeng.umzid.pro.PermissionUtil;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import com.google.gson.JsonObject;
import com.umeng.umzid.cache.StatisticsTracker;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.bean.CategoryTabBean;
import com.solmetec.mkzhd.bean.CollectUpdateList;
import com.solmetec.mkzhd.bean.ComicLabel;
import com.solmetec.mkzhd.bean.StartAdvert;
import com.solmetec.mkzhd.bean.city.City;
import com.solmetec.mkzhd.bean.update.AppUpdateInfo;
import com.solmetec.mkzhd.business.cache.CacheService;
import com.solmetec.mkzhd.business.cache.CacheWifiPrefs;
import com.solmetec.mkzhd.business.cache.data.CacheManager;
import com.solmetec.mkzhd.business.category.CategoryFragment;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.CategoryTabs;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.utils.MmtjManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Location callbacks feed city detection, tab clicks arrive through onClick, and onGoClicked
 * answers the collection-update dialog.
 */
public class MainActivity extends BaseRxActivity implements LocationListener, View.OnClickListener, Marker<Fragment>, CollectUpdateDialog.CollectUpdateListener {
    /**
     * Request code for the unknown-sources settings screen; onActivityResult matches it and
     * retries installUpdate when the result is RESULT_OK.
     */
    private static final int REQUEST_CODE_MANAGE_UNKNOWN_APP_SOURCES = 0x13;
    /**
     * Extra holding a list of tab indexes: the first picks the bottom tab, and the rest are passed
     * on to that tab's fragment under the same "tabs" key.
     */
    private static final String EXTRA_SELECTED_TABS = "tabs";
    private View homeTab;
    private View categoryTab;
    private View bookshelfTab;
    private View mineTab;
    /**
     * The selected bottom tab view; its id also builds the fragment tag in getTabTag, so it must
     * always match the fragment in currentFragment.
     */
    private View currentTab;
    private ImageView mainTaskTips;
    /**
     * Made visible by showUpdateIfNeeded whenever an update applies to this user, even if no
     * dialog is shown.
     */
    private View mineBadge;
    UpdateDialog updateDialog;
    /**
     * Set to true only when an update dialog is opened; checkCollectAndAppUpdate clears it first
     * and then reads it to keep the collection dialog from stacking on top.
     */
    private boolean updateDialogShowing;
    /**
     * Zero means there is no pending first back press; the value is never reset after a toast
     * times out, and the 3500 ms window handles that case.
     */
    private long lastBackPressTime;
    private Toast exitToast;

    /**
     * The fragment currently visible; every tab switch hides it before it shows or adds the next
     * one.
     */
    private Fragment currentFragment;
    //定位
    private LocationManager locationManager;
    /**
     * Starts from the stored preference (true on first run) and is cleared once the location
     * permission is denied, so the request is not repeated.
     */
    boolean needLocationPermission;
    private Geocoder geocoder;
    /**
     * Filled by loadCities just before initLocation runs, so applyCity, which is only reached from
     * the location path, always has a list to walk.
     */
    private List<City> cityList;
    /**
     * Empty until a city is resolved; onLocationChanged treats empty as "no fix handled yet", and
     * applyCity overwrites it with a matched id or "0".
     */
    private String cityCode;
    /**
     * Makes sure applyCity opens the privacy dialog only once, even though a GPS result and a
     * later network fix can both call it.
     */
    private boolean privacyDialogRequested;

    /**
     * Taken from DeviceConfig, or from CommonUtils.getChannelName as a fallback, and then sent to
     * startApp and MmtjManager.
     */
    private String imei;
    private TelephonyManager telephonyManager;
    /**
     * Filled only in onRequestPermissionsResult when READ_PHONE_STATE is granted, so it is still
     * null when onCreate makes its first report.
     */
    private String subscriberId;

    /**
     * Created once per activity and attached to each new UpdateDialog; the user's confirmation
     * goes through installUpdate so the install-permission check runs first.
     */
    UpdateDialog.UpdateListener updateDialogListener = new UpdateDialog.UpdateListener() {
        @Override
        public void onUpdate() {
            installUpdate();
        }

    };

    /**
     * Only onNewIntent reads the "skip_to_vip" extra and uses it to switch to the category tab;
     * onCreate does not read it.
     */
    public static Intent createIntent(Context context, CategoryTabBean bean) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("skip_to_vip", bean);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowStyle();
        DebugLog.logDebugWithTag("DataOpt", "brand=" + Build.BRAND);
        DebugLog.logDebugWithTag("DataOpt", "channel=" + AppInitializer.channel);
        StatusBarStyleUtil.applyStyle(this, StatusBarStyleUtil.getStyle(this));
        // Kept in a field because onRequestPermissionsResult reads the subscriber id from it
        // later.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        setContentView(R.layout.mkz_activity_main);

        homeTab = findViewById(R.id.tab_home);
        homeTab.setOnClickListener(this);

        categoryTab = findViewById(R.id.tab_category);
        categoryTab.setOnClickListener(this);

        bookshelfTab = findViewById(R.id.tab_bookshelf);
        bookshelfTab.setOnClickListener(this);

        mineTab = findViewById(R.id.tab_mine);
        mineTab.setOnClickListener(this);

        mainTaskTips = findViewById(R.id.main_task_tips);

        mineBadge = findViewById(R.id.badge_mine);

        // Defaults to true, so the location permission is asked for unless an earlier denial
        // stored false.
        needLocationPermission = Prefs.getBoolean("permission_request_location", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }

        // Chooses home when the device is online or comics are cached, and the bookshelf
        // otherwise; for example, offline with no cache opens bookshelfTab.
        if (NetworkUtil.isConnected(this) || CacheManager.hasComicCache()) {
            currentTab = homeTab;
        } else {
            currentTab = bookshelfTab;
        }

        currentTab.setSelected(true);
        // Tagged with getTabTag so showTab later finds this same instance through
        // findFragmentByTag instead of creating a second one.
        currentFragment = createTabFragment(currentTab);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, currentFragment, getTabTag(currentTab))
                .commit();

        // These requests run in parallel; only loadCities continues into location, the privacy
        // dialog and the update checks.
        loadComicLabels();
        loadCities();
        loadImei();
        init();
        // Runs right after loadImei, so subscriberId is null here on first creation.
        MmtjManager.getInstance().reportUserEvent(imei, subscriberId);

        //检测apk渠道id，推广页面处理
        String nowFlag = "isLoadPromote";
        // One-time redirect: the flag is written only once a non-empty id follows the '?', so
        // channels without one are checked again on every launch.
        if (!Prefs.getPreferences(this).getBoolean(nowFlag, false)) {
            String channel = AppInitializer.channel;
            DebugLog.logDebug("apk渠道为：" + channel);
            // For example, a channel of "abc?123" gives chatId "123" and opens that comic's detail
            // page.
            if (channel.contains("?")) {
                //获得?后面的字符串
                String chatId = channel.substring(channel.indexOf('?') + 1);
                if (!TextUtils.isEmpty(chatId)) {
                    // The flag is saved before the detail screen starts, so later launches skip
                    // the redirect.
                    Prefs.getPreferences(this).edit().putBoolean(nowFlag, true).apply();
                    startActivity(ComicDetailActivity.buildDetailIntent(chatId));
                    DebugLog.logDebug("进入推广渠道，推广漫画id=" + chatId.trim());
                }
            }
        }
    }

    public void init() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tabs are handled first and the category switch second, so if both extras are present the
        // category tab ends up selected.
        if (intent.hasExtra(EXTRA_SELECTED_TABS)) {
            ArrayList<Integer> currentTabs = intent.getIntegerArrayListExtra(EXTRA_SELECTED_TABS);
            // The emptiness check matters because selectTabs reads index 0 without checking.
            if (currentTabs != null && !currentTabs.isEmpty()) {
                selectTabs(currentTabs);
            }
        }
        CategoryTabBean skipCategory = (CategoryTabBean) intent.getSerializableExtra("skip_to_vip");
        if (skipCategory != null) {
            switchToCategoryTab(skipCategory);
        }
    }

    /**
     * Tries DeviceConfig.getImeiNew and then getImei; if both are empty it falls back to
     * CommonUtils.getChannelName, which on Android M and later needs READ_PHONE_STATE already
     * granted.
     */
    private void loadImei() {

        imei = DeviceConfig.getImeiNew(this);
        if(TextUtils.isEmpty(imei)){
            imei = DeviceConfig.getImei(this);
        }

        if (TextUtils.isEmpty(imei)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runtime permission check on M and later; if it is not granted, imei stays empty
                // and no report is sent from here.
                int res = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE);
                if (res == PackageManager.PERMISSION_GRANTED) {
                    imei = CommonUtils.getChannelName(MainActivity.this);
                    if (TextUtils.isEmpty(imei)) {
                        reportDeviceInfo();
                    }
                }
            } else {
                imei = CommonUtils.getChannelName(MainActivity.this);
                if (TextUtils.isEmpty(imei)) {
                    reportDeviceInfo();
                }
            }
        } else {
            // A DeviceConfig value was found, so the report goes out straight away.
            reportDeviceInfo();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, and this guard keeps
        // grantResults[0] from being read in that case.
        if (grantResults.length > 0) {
            if (requestCode == 0x01) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imei = CommonUtils.getChannelName(MainActivity.this);
                    if (TextUtils.isEmpty(imei)) {
                        reportDeviceInfo();
                    }
                }
            }
        }

        // Checked apart from requestCode, so any permission result delivered here fills
        // subscriberId once phone-state access is granted.
        int res = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (res == PackageManager.PERMISSION_GRANTED) {
            subscriberId = telephonyManager.getSubscriberId();
        }
    }

    /**
     * Sends uid "0" and an empty sign when logged out; the type is 1 until one report succeeds and
     * 2 after that, using the "have_statistic_in_column" flag.
     */
    private void reportDeviceInfo() {
        SharedPreferences pref = Prefs.getPreferences(MainActivity.this);

        boolean reportStatisticSuccess = pref.getBoolean("have_statistic_in_column", false);
        String uid = "0";
        if (UserManager.getInstance().isLoggedIn()) {
            uid = UserManager.getInstance().getUid();
        }
        String sign = "";
        if (UserManager.getInstance().isLoggedIn()) {
            sign = UserManager.getInstance().getSign();
        }
        if (reportStatisticSuccess) {
            // After the first success the result is ignored, so a failed type-2 report is not
            // retried.
            ApiManager.getInstance(this).startApp(imei, 2, uid, sign)
                    .compose(this.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResult>() {
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(BaseResult baseResult) {

                        }

                        @Override
                        public void onCompleted() {

                        }
                    });

        } else {
            ApiManager.getInstance(MainActivity.this).startApp(imei, 1, uid, sign)
                    .compose(this.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResult>() {
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(BaseResult baseResult) {
                            // Only a successful type-1 response sets the flag, so a failure means
                            // type 1 is sent again on the next launch.
                            if (baseResult.isSuccess()) {
                                SharedPreferences pref = Prefs.getPreferences(MainActivity.this);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean("have_statistic_in_column", true);
                                editor.apply();
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }
                    });
        }
    }

    /**
     * Precondition: tabs is not empty. Index 0 to 3 maps to home, category, bookshelf and mine,
     * and any other value changes nothing; for example [2, 1] selects the bookshelf and passes
     * tabs=[1] in its arguments.
     */
    private void selectTabs(ArrayList<Integer> tabs) {

        int firstTab = tabs.get(0);
        ArrayList<Integer> remainTabs = new ArrayList<>();
        if (tabs.size() > 1) {
            remainTabs.addAll(tabs.subList(1, tabs.size()));
        }
        Bundle args = new Bundle();
        // With a single index the bundle stays empty instead of carrying an empty list.
        if (!remainTabs.isEmpty()) {
            args.putIntegerArrayList("tabs", remainTabs);
        }
        switch (firstTab) {
            case 0:
                selectTab(homeTab);
                showTab(homeTab, args);
                break;
            case 1:
                selectTab(categoryTab);
                showTab(categoryTab, args);
                break;
            case 2:
                selectTab(bookshelfTab);
                showTab(bookshelfTab, args);
                break;
            case 3:
                selectTab(mineTab);
                showTab(mineTab, args);
                break;
        }
    }

    /**
     * Rebuilds the shared CategoryTabs.categoryNames map from the server labels, with key 0 set to
     * "全部"; errors are swallowed, so the map keeps whatever it held before.
     */
    private void loadComicLabels() {
        ApiManager.getInstance(this)
                .getThemeLabels()
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ComicLabel>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<ComicLabel> comicLabels) {
                        if (!ListUtils.isEmpty(comicLabels)) {
                            SparseArray<String> labelMap = CategoryTabs.categoryNames;
                            // The map is cleared only after a non-empty list arrives, so an empty
                            // response never wipes the existing names.
                            labelMap.clear();
                            labelMap.put(0, "全部");
                            for (ComicLabel label : comicLabels) {
                                // The label with id 25 is left out of the map.
                                if (label.getId() != 25) {
                                    labelMap.put(label.getId(), label.getTitle());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * A successful response goes to showUpdateIfNeeded, and the cache service is started only when
     * no update applies; errors start neither.
     */
    private void checkAppUpdate(final String channelId) {
        final String appVersion = AppInitializer.appVersion;
        try {
            int productId = Integer.valueOf("108", 10);
            ApiManager.getInstance(this).getVersionInfo(productId, appVersion)
                    .compose(this.<AppUpdateInfo>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AppUpdateInfo>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(AppUpdateInfo appUpdateInfo) {
                            if (appUpdateInfo.isSuccess()) {
                                if (!showUpdateIfNeeded(appVersion, appUpdateInfo)) {
                                    startCacheIfNeeded();
                                }
                            }
                        }
                    });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true whenever an applicable update exists, even when no dialog is shown, so callers
     * skip the background cache. An update applies when compareVersion returns 2, a download URL
     * is present, and there is no meet-condition or the user matches it.
     */
    private boolean showUpdateIfNeeded(String appVersion, AppUpdateInfo appUpdateInfo) {
        boolean shouldShowUpdateDialog = false;
        boolean needUpdate = CommonUtils.compareVersion(appVersion, appUpdateInfo.getLatestVersionName()) == 2
                && !TextUtils.isEmpty(appUpdateInfo.getDownloadUrl());
        if (needUpdate) {
            JsonObject meet = appUpdateInfo.getMeetConditionJson();
            if (meet == null || CommonUtils.isTargetUser(meet)) {
                mineBadge.setVisibility(View.VISIBLE);
                // A forced update always shows the dialog; an optional one shows it only when
                // showUpdate() is true and it has not yet been shown for this app version.
                if (appUpdateInfo.isForceUdpate()) {
                    shouldShowUpdateDialog = true;
                } else {
                    if (appUpdateInfo.showUpdate()) {
                        SharedPreferences pref = Prefs.getPreferences(MainActivity.this);
                        // For example, appVersion "3.1.0" gives the key
                        // "pref_update_dialog_3.1.0"; after an upgrade the key changes, so the
                        // next optional update can show once more.
                        String prefName = String.format("pref_update_dialog_%s", appVersion);
                        shouldShowUpdateDialog = !pref.getBoolean(prefName, false);
                        if (shouldShowUpdateDialog) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean(prefName, true);
                            editor.apply();
                        }
                    }

                }
                if (shouldShowUpdateDialog) {
                    // A new dialog is built each time, and the updateDialog field is the one
                    // installUpdate later calls onUpdateClicked on.
                    updateDialog = new UpdateDialog(this);
                    updateDialog.setListener(updateDialogListener);
                    updateDialog.setUpdateInfo(appUpdateInfo);
                    updateDialog.show();
                    updateDialogShowing = true;
                }
                // 有可用更新时即视为已处理，不再启动缓存
                return true;
            }
        }
        return false;
    }

    /**
     * On Android O and later the update proceeds only if package installs are allowed; if not, a
     * confirmation leads to the settings screen, and onActivityResult calls this again on
     * RESULT_OK. Older versions proceed directly.
     */
    private void installUpdate() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            boolean b = MkzApplication.getInstance().getPackageManager().canRequestPackageInstalls();
            if (b) {
                updateDialog.onUpdateClicked();
            } else {
                DialogUtils.showConfirmDialog(this, "", "安装应用需要打开未知来源权限，请去设置中开启权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" URI opens the unknown-sources setting for this app only.
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        startActivityForResult(intent, REQUEST_CODE_MANAGE_UNKNOWN_APP_SOURCES);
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
     * Starts CacheService only when the automatic Wi-Fi cache preference is on and NetworkUtil
     * reports network type 1.
     */
    private void startCacheIfNeeded() {
        boolean cacheWifi = CacheWifiPrefs.getWifiAuto(this);
        if (cacheWifi && NetworkUtil.getNetworkType(this) == 1) {
            startService(CacheService.createIntent(MainActivity.this));
        }
    }

    /**
     * On success the list is stored and location lookup begins; on error location is skipped and
     * the privacy dialog is shown directly, so the update check still runs.
     */
    private void loadCities() {
        ApiManager.getInstance(this).getCities()
                .compose(this.<List<City>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<City>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showPrivacyDialog();
                    }

                    @Override
                    public void onNext(List<City> cities) {
                        cityList = cities;
                        initLocation();
                    }
                });
    }

    /**
     * On first run the privacy dialog is shown, and its dismissal stores the flag and starts the
     * update check; onViewClick closes the activity. Later runs go straight to the update check.
     */
    private void showPrivacyDialog() {
        boolean firstLoadApp = Prefs.getBoolean("mkz_have_show_privacy_dialog", false);
        if (!firstLoadApp) {
            DialogUtils.showPrivacyDialog(this,
                    new DialogUtils.DismissCallback() {
                        @Override
                        public void onDismissed() {
                            // The flag is written on dismissal, so closing the activity through
                            // onViewClick leaves it unset and the dialog appears again next time.
                            Prefs.putBoolean("mkz_have_show_privacy_dialog", true);
                            startUpdateCheck();
                        }
                    },
                    new DialogUtils.PrivacyDialogListener() {
                        @Override
                        public void onAgreeClick(Dialog dialog) {
                        }

                        @Override
                        public void onViewClick(Dialog dialog) {
                            finish();
                        }
                    });
        } else {
            startUpdateCheck();
        }
    }

    /**
     * The combined check runs only for a user who is not logged out and when
     * CollectUpdateDialog.shouldShow allows it; otherwise only the app version is checked.
     */
    private void startUpdateCheck() {
        if (!UserManager.getInstance().isLoggedOut() && CollectUpdateDialog.shouldShow(this)) {
            checkCollectAndAppUpdate("");
        } else {
            checkAppUpdate("");
        }
    }

    /**
     * zip waits for both responses, so an error in either one reaches only the error action, and
     * neither dialog nor the cache service runs.
     */
    private void checkCollectAndAppUpdate(final String channelId) {
        UserManager um = UserManager.getInstance();
        Observable<CollectUpdateList> obCollect = ApiManager.getInstance(this)
                .getCollectionUpgrade(um.getUid(), um.getSign())
                .compose(this.<CollectUpdateList>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        final String appVersion = AppInitializer.appVersion;
        int productId = Integer.valueOf("108", 10);
        Observable<AppUpdateInfo> obAppUpdate = ApiManager.getInstance(this).getVersionInfo(productId, AppInitializer.appVersion)
                .compose(this.<AppUpdateInfo>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        Observable.zip(obCollect, obAppUpdate, new Func2<CollectUpdateList, AppUpdateInfo, Pair<CollectUpdateList, AppUpdateInfo>>() {

            @Override
            public Pair<CollectUpdateList, AppUpdateInfo> call(CollectUpdateList update, AppUpdateInfo info) {
                return new Pair<>(update, info);
            }
        })
                .subscribe(new Action1() {

                    @Override
                    public void call(Object o) {
                        handleResult((Pair<CollectUpdateList, AppUpdateInfo>) o);
                    }

                    public void handleResult(Pair<CollectUpdateList, AppUpdateInfo> result) {
                        // Cleared so that the check below reflects only whether this response
                        // opened an update dialog.
                        updateDialogShowing = false;
                        if (result.second.isSuccess()) {
                            if (!showUpdateIfNeeded(appVersion, result.second)) {
                                startCacheIfNeeded();
                            }
                        }
                        // The collection dialog needs no update dialog opened here, a positive
                        // count and a non-empty list.
                        if (!updateDialogShowing && result.first.getCount() > 0 && !result.first.getList().isEmpty()) {
                            showCollectUpdate(result.first);
                        }
                    }

                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable error) {
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Shows the dialog only while the activity is resumed and the home tab's current page is the
     * recommend page; markShown is called only when the dialog really opens.
     */
    private void showCollectUpdate(CollectUpdateList updateList) {
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED
                && currentFragment instanceof MainPageFragment) {
            MainPageFragment mainPageFragment = (MainPageFragment) currentFragment;
            Fragment fragmentHome = mainPageFragment.getPageFragment(mainPageFragment.getCurrentTab());
            if (fragmentHome instanceof RecommendTabFragment) {
                CollectUpdateDialog.newInstance(updateList)
                        .show(getSupportFragmentManager(), "collect_update");
                CollectUpdateDialog.markShown(this);
            }
        }
    }

    /**
     * Invoked from the collection-update dialog: [2, 1] opens the bookshelf tab and passes
     * tabs=[1] on to it; nothing happens if the bookshelf is already showing.
     */
    @Override
    public void onGoClicked() {
        if (!(currentFragment instanceof BookshelfFragment)) {
            selectTabs(new ArrayList<>(Arrays.asList(2, 1)));
        }
    }

    @Override
    public void onBackPressed() {
        // A bookshelf in edit mode leaves edit mode first, and only later presses count toward
        // exiting.
        if (currentFragment instanceof BookshelfFragment
                && ((BookshelfFragment) currentFragment).isEditing()) {
            ((BookshelfFragment) currentFragment).toggleEditMode();
        } else if (lastBackPressTime == 0 || CalendarUtils.currentTimeMillis() - lastBackPressTime > 3500) {
            lastBackPressTime = CalendarUtils.currentTimeMillis();
            exitToast = DialogUtils.makeToast(this, R.string.mkz_exit_app_tip, true);
            exitToast.show();
        } else {
            // The tip toast is cancelled so it does not stay on screen after the activity closes.
            if (exitToast != null) {
                exitToast.cancel();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Both names stay null for any id other than the four tabs, so the statistics block at the
        // end is skipped.
        String eventName = null;
        String pageName = null;
        switch (v.getId()) {
            case R.id.tab_home:
                eventName = "home";
                pageName = "MainPageFragment";
                break;
            case R.id.tab_category:
                eventName = "category";
                pageName = "CategoryFragment";
                break;
            case R.id.tab_bookshelf:
                eventName = "bookshelf";
                pageName = "BookshelfFragment";
                break;
            case R.id.tab_mine:
                eventName = "my";
                pageName = "MineFragment";
                // Opening the mine tab dismisses the task tip for good through the
                // "has_show_task_tips" preference.
                Prefs.getPreferences(this).edit().putBoolean("has_show_task_tips", true).apply();
                mainTaskTips.setVisibility(View.GONE);
                break;
        }
        // A tap passes null arguments, so a reused fragment gets onSetArguments(null) and a new
        // one gets no arguments.
        showTab(v, null);
        selectTab(v);
        if (!TextUtils.isEmpty(eventName)) {
            StatisticsTracker.onEvent(this, eventName);
            MmtjManager.getInstance().reportTaskEvent("", pageName);
        }
    }

    /**
     * Ids are compared rather than views, and the previous tab is not deselected when the same tab
     * is tapped again.
     */
    private void selectTab(View tab) {
        if (currentTab != null && currentTab.getId() != tab.getId()) {
            currentTab.setSelected(false);
        }
        tab.setSelected(true);
        currentTab = tab;
    }

    /**
     * Reuses the existing category fragment by handing it the bean under "tab_info" through
     * onSetArguments, or creates one with CategoryFragment.newInstance; after that it hides the
     * current fragment and shows or adds this one.
     */
    public void switchToCategoryTab(CategoryTabBean bean) {
        DebugLog.logDebug("switchToCategoryTab");
        selectTab(categoryTab);
        Fragment fragment;
        String tag = getTabTag(categoryTab);
        fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            DebugLog.logDebug("CategoryFragment creat1");
            fragment = CategoryFragment.newInstance(bean);
        } else {
            DebugLog.logDebug("CategoryFragment creat2");
            Bundle bundle = new Bundle();
            bundle.putSerializable("tab_info", bean);
            if (fragment instanceof BaseRxFragment) {
                ((BaseRxFragment) fragment).onSetArguments(bundle);
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        currentFragment = fragment;
        if (fragment.isAdded()) {
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        } else {
            transaction.add(R.id.content, fragment, tag);
            // commitAllowingStateLoss lets the switch go through even when it arrives after the
            // state is saved, where commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * For example, a view id of 42 gives the tag "tab42"; the same tag is used in onCreate,
     * showTab, switchToCategoryTab and onActivityResult.
     */
    private String getTabTag(View view) {
        return "tab" + view.getId();
    }

    /**
     * Looks up the tab's fragment by tag and creates it with args if it is missing. Re-showing
     * home on its first page scrolls the recommend list to the top, and showing the bookshelf
     * refreshes its current page; then the old fragment is hidden and this one is shown or added.
     */
    private void showTab(View destTab, Bundle args) {
        Fragment newFragment;
        String tag = getTabTag(destTab);
        newFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (newFragment == null) {
            newFragment = createTabFragment(destTab);
            newFragment.setArguments(args);
        }
        if (newFragment != null) {
            switch (destTab.getId()) {
                case R.id.tab_home:
                    if (newFragment instanceof MainPageFragment) {
                        if (((MainPageFragment) newFragment).getCurrentTab() == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            }
                            Fragment recommend = ((MainPageFragment) newFragment).getPageFragment(0);
                            if (recommend instanceof RecommendTabFragment) {
                                ((RecommendTabFragment) recommend).resetScrollToTop();
                            }
                        }
                    }
                    break;
                case R.id.tab_bookshelf:
                    if (newFragment instanceof BookshelfFragment) {
                        ((BookshelfFragment) newFragment).refreshCurrentPage();
                    }
                    break;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            currentFragment = newFragment;
            // A fragment that is already added gets the new args through onSetArguments after the
            // commit, because setArguments is only applied to a fragment created above.
            if (newFragment.isAdded()) {
                transaction.show(newFragment);
                transaction.commitAllowingStateLoss();
                if (newFragment instanceof BaseRxFragment) {
                    ((BaseRxFragment) newFragment).onSetArguments(args);
                }
            } else {
                transaction.add(R.id.content, newFragment, tag);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Returns null for any view that is not one of the four tabs.
     */
    private Fragment createTabFragment(View v) {
        Fragment fragment = null;
        switch (v.getId()) {
            case R.id.tab_home:
                fragment = new MainPageFragment();
                break;
            case R.id.tab_category:
                fragment = new CategoryFragment();
                break;
            case R.id.tab_bookshelf:
                fragment = new BookshelfFragment();
                break;
            case R.id.tab_mine:
                fragment = new UserCenterFragment();
                break;
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded to the current tab's fragment first, then the install-permission
        // request code is handled here.
        String tag = getTabTag(currentTab);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case REQUEST_CODE_MANAGE_UNKNOWN_APP_SOURCES:
                if (resultCode == RESULT_OK) {
                    installUpdate();
                }
                break;
        }
    }

    /**
     * Asks for location only when no city is stored and asking is still allowed; otherwise the
     * stored city, which may be empty, is applied at once.
     */
    private void initLocation() {
        // 获取 LocationManager 服务
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String cityName = Prefs.getString("city_name", "");
        if (TextUtils.isEmpty(cityName) && needLocationPermission) {
            PermissionUtil.requestPermissions(this, new PermissionUtil.PermissionCallback() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onResult(Boolean result) {
                            if (result) {
                                geocoder = new Geocoder(MainActivity.this);
                                locateCity(MainActivity.this);
                            } else {
                                // A denial is stored so later launches never ask again, and
                                // applyCity("") still runs so the privacy dialog and advert fetch
                                // go ahead.
                                Prefs.putBoolean("permission_request_location", false);
                                locationManager.removeUpdates(MainActivity.this);
                                needLocationPermission = false;
                                applyCity("");
                            }
                        }
                    }, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            applyCity(cityName);
        }
    }

    /**
     * The last GPS fix is tried first; without one it falls back to network updates, and with
     * neither permission, no enabled provider or any exception it applies an empty city.
     */
    private void locateCity(Context context) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            applyCity("");
        } else {
            try {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Location mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (mLocation != null) {
                        resolveCityFromLocation(mLocation);
                        return;
                    }
                }
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    requestNetworkLocation();
                } else {
                    applyCity("");
                }
            } catch (Exception e) {
                applyCity("");
            }
        }
    }

    /**
     * Registers network updates at least 1000 ms apart with no distance threshold, delivered to
     * onLocationChanged, and resolves the last network fix straight away; a null fix applies an
     * empty city.
     */
    public void requestNetworkLocation() {
        //从网络获取经纬度信息
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                1000, 0F, this);
        resolveCityFromLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Uses the geocoder field created after the permission grant; a null location or an
     * IOException leaves the city empty, but applyCity is always called.
     */
    private void resolveCityFromLocation(Location location) {
        String city = "";
        if (location != null) {
            double latitude = 0.0, longitude = 0.0;
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                System.out.println("无法获取地理信息");
            }
            List<Address> locationList = null;
            try {
                locationList = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (locationList != null && locationList.size() > 0) {
                city = "" + locationList.get(0).getLocality();
            }
        }
        applyCity(city);
    }

    @Override
    public void onLocationChanged(Location location) {
        //处理逆地理编码，只处理第一次定位结果
        if (TextUtils.isEmpty(cityCode)) {
            cityCode = "0";
            DebugLog.logDebug(location.toString());
            // geocodeLocation builds its own Geocoder with the default locale instead of using the
            // field.
            List<Address> locationList = geocodeLocation(location);
            // When geocoding returns nothing, no city is applied here and updates continue until a
            // city is applied or the activity is destroyed.
            if (locationList != null && !locationList.isEmpty()) {
                String city = locationList.get(0).getLocality();
                DebugLog.logDebug("当前城市：" + city);
                applyCity(city);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this listener so no location callbacks arrive after destroy.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Stores a non-empty city, stops location updates once a city is known, opens the privacy
     * dialog once, and then resolves a city code and fetches the start advert in the background.
     */
    private void applyCity(final String city) {
        if (StringUtils.isNotEmpty(city)) {
            Prefs.putString("city_name", city);
        }
        DebugLog.logDebug("当前城市：" + city);
        if (StringUtils.isNotEmpty(city) && locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (!privacyDialogRequested) {
            privacyDialogRequested = true;
            showPrivacyDialog();
        }
        // Cache-control value from CacheControlUtil.maxStale(300), passed along with the advert
        // request.
        final String cacheControl = CacheControlUtil.maxStale(300);
        // The application context is captured for the background callbacks so they do not hold the
        // activity.
        final Context appContext = getApplicationContext();
        Observable.just(city).flatMap(new Func1<String, Observable<StartAdvert>>() {
            @Override
            public Observable<StartAdvert> call(String city) {
                cityCode = "0";
                // A top-level city with no children matches on its own name; when it has children,
                // a child's name match yields the parent's id. For example, a child named "X"
                // under item 12 gives cityCode "12".
                outer:
                for (City item : cityList) {
                    if (ListUtils.isEmpty(item.getChildList())) {
                        if (city.equals(item.getName())) {
                            cityCode = item.getId() + "";
                            break;
                        }
                    } else {
                        for (City child : item.getChildList()) {
                            if (city.equals(child.getName())) {
                                cityCode = item.getId() + "";
                                break outer;
                            }
                        }
                    }
                }
                if (TextUtils.isEmpty(cityCode)) {
                    cityCode = "0";
                }
                // The code is stored even when nothing matched, in which case it is "0".
                Prefs.putString("city_code", cityCode);
                return ApiManager.getInstance(appContext)
                        .getStartAdvert(cacheControl, cityCode, "108");
            }
        }).compose(this.<StartAdvert>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((StartAdvert) o);
                    }

                    public void handleResult(final StartAdvert startAdvert) {
                        StartAdvertCache.saveStartAdvert(appContext, startAdvert);
                        // Old show counts are cleared right after the new advert is saved.
                        StartAdvertCache.clearOldShowCounts(appContext);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    // Errors are dropped, so a failed fetch leaves the cached advert unchanged.
                    public void handleError(Throwable e) {
                    }
                });
    }

    /**
     * Empty LocationListener callbacks; only onLocationChanged is used.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Returns at most one address, or null for a null location or any geocoding exception.
     */
    private List<Address> geocodeLocation(Location location) {
        List<Address> addList = null;
        if (location != null) {
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                addList = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return addList;
    }
}
