/*
 * Shows a web page inside the app, opened through an intent whose data URI carries the page url,
 * an optional title and a showShare flag. onCreate reads that URI, picks the layout, sets up the
 * WebView and its bridge, adds app fields to the user agent, writes a login cookie and loads the
 * page, finishing at once when there is no url. The view client sends app-scheme links to the
 * router and reloads some links with device parameters added. A page calls getUserInfo on the
 * "application" bridge: without a login this starts the login screen with request code 10001, and
 * onActivityResult then rewrites the cookie and reloads.
 */
package com.solmetec.mkzhd.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.umeng.umzid.cache.DebugLog;
import com.solmetec.library.utils.StringUtils;
import com.umeng.umzid.cache.SchemeRouter;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.social.share.ShareHelper;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseToolBarActivity implements View.OnClickListener, ScreenAutoTracker {

    public static Intent buildIntent(String url, String title) {
        Uri uri = new Uri.Builder().scheme("xmtj").authority("mkzhd").appendPath("web")
                .appendQueryParameter("url", url).appendQueryParameter("title", title).build();
        // The app's package is the package of its R class.
        return new Intent(Intent.ACTION_VIEW, uri)
                .setClassName(R.class.getPackage().getName(), WebViewActivity.class.getName());
    }

    /**
     * Set by onCreate before super.onCreate runs; getContentLayoutRes reads it to choose the
     * layout with the share toolbar.
     */
    private boolean shareEnabled=false;
    /**
     * Last title the page reported, used as share title and text; null until the page reports one.
     */
    private String pageTitle;
    /**
     * The url taken from the intent, reused for cookie sync after login and for sharing.
     */
    private String url;
    protected WebView webView;
    /**
     * Original user agent from configureSettings; onQualityChanged always builds on this value,
     * not on the changed one.
     */
    private String userAgent;
    private WebSettings webSettings;
    private TextView titleView;
    private ProgressBar progressBar;

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any other value shows it with that value, so it reappears when
            // a new page starts loading.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                progressBar.setProgress(newProgress);//设置进度值
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            pageTitle = title;
            // The page title replaces the toolbar title only when the intent had no title; in that
            // case onCreate first shows the default title.
            Uri data = getIntent().getData();
            if (data != null) {
                String activityTitle = data.getQueryParameter("title");
                if (TextUtils.isEmpty(activityTitle) && title != null) {
                    setTitle(title);
                }
            }
        }
    };

    private WebViewClient viewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // Returning null lets WebView fetch the resource itself, as the default handler does.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.startsWith("http") || url.startsWith("https")) {
                return super.shouldInterceptRequest(view, url);
            }
            return null;
        }

        // The default request overload forwards to the string overload below, so its routing still
        // applies.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // App-scheme links go to the router; returning true stops WebView from trying to load
            // them.
            if (url.startsWith("xmtj://mkz")) {
                SchemeRouter.open(WebViewActivity.this, url);
                return true;
            }
            // The link is loaded again with device parameters, and returning true cancels the
            // original navigation.
            if (needsDeviceParams(url)) {
                view.loadUrl(appendDeviceParams(url));
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private String appendDeviceParams(String url) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (uri.getQueryParameter("device_udid") == null) {
            builder.appendQueryParameter("device_udid", AppInitializer.appToken);
        }
        if (uri.getQueryParameter("device_name") == null) {
            builder.appendQueryParameter("device_name", AppInitializer.deviceModel);
        }
        if (uri.getQueryParameter("device_resolution") == null) {
            builder.appendQueryParameter("device_resolution", DensityUtils.screenSize);
        }
        if (uri.getQueryParameter("platform") == null) {
            builder.appendQueryParameter("platform", "Android");
        }
        if (uri.getQueryParameter("system_name") == null) {
            builder.appendQueryParameter("system_name", "Android");
        }
        if (uri.getQueryParameter("system_version") == null) {
            builder.appendQueryParameter("system_version", String.valueOf(Build.VERSION.SDK_INT));
        }
        if (uri.getQueryParameter("app_id") == null) {
            // Fixed app id, the same value onQualityChanged puts into the user agent.
            builder.appendQueryParameter("app_id", "108");
        }
        if (uri.getQueryParameter("app_version") == null) {
            builder.appendQueryParameter("app_version", AppInitializer.appVersion);
        }
        return builder.toString();
    }

    private boolean needsDeviceParams(String url) {
        return !url.startsWith("xmtj://mkz") && url.contains("mkz") && !url.contains("html");
    }

    @Override
    protected int getContentLayoutRes() {
        return shareEnabled?R.layout.mkz_layout_share_toolbar_content:super.getContentLayoutRes();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Uri data = getIntent().getData();
        // Only the exact value "0" turns on the share layout; a missing, empty or other value
        // keeps the default one.
        String showShare=data != null ? data.getQueryParameter("showShare") : null;
        if(StringUtils.isNotEmpty(showShare)){
            if("0".equals(showShare)){
                shareEnabled=true;
            }
        }
        // shareEnabled has to be set before this call, because the base activity sets up its
        // layout here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_webview);

        titleView = findViewById(R.id.web_tv_title);
        ImageView shareButtonView = findViewById(R.id.web_iv_share);
        // The share button exists only in the share layout, hence the null check.
        if(shareButtonView!= null) shareButtonView.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // configureSettings stores webSettings and userAgent, which onQualityChanged needs below.
        configureSettings(webView.getSettings());
        // Lets page scripts call UserInfoBridge methods as window.application.
        webView.addJavascriptInterface(new UserInfoBridge(), "application");
        webView.setWebViewClient(viewClient);
        webView.setWebChromeClient(chromeClient);
        onQualityChanged();

        if (data != null) {
            String title = data.getQueryParameter("title");
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.mkz_title_default);
            }
            url = data.getQueryParameter("url");
            if (!TextUtils.isEmpty(url)) {
                setTitle(title);
                // The cookie is written before the load so that the first request already carries
                // the login.
                syncCookies(url);
                loadWithParams(webView, url);
            } else {
                // Without a url there is nothing to show, so the activity closes with RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Must run before onQualityChanged, because it fills webSettings and userAgent.
     */
    protected void configureSettings(WebSettings settings) {
        webSettings=settings;
        // 设置缩放底部栏
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        // 设置表单数据
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        // 设置允许访问文件数据
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 设置可以使用插件
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadsImagesAutomatically(true);
        // 设置启用JavaScript执行
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置DOM 存储API 是否有效
        settings.setDomStorageEnabled(true);
        // 设置数据库存储API 是否有效
        settings.setDatabaseEnabled(true);
        // 开启应用程序缓存
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 允许使用location API，通过javascript请求地理位置
        settings.setGeolocationEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Class<?> settingClass = settings.getClass();
            // The method is looked up by reflection, and any exception is swallowed, which leaves
            // the WebView default in place.
            try {
                Method successMethod = settingClass.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (successMethod != null) {
                    successMethod.invoke(settings, false);
                }
            } catch (Exception e) {
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Runs only from API 17 upward.
        if (Build.VERSION.SDK_INT > 16) {
            try {
                settings.setMediaPlaybackRequiresUserGesture(false);
            } catch (Exception ignored) {

            }
        }
        // Read after all the other settings and before onQualityChanged changes the agent.
        userAgent = settings.getUserAgentString();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code that getUserInfo uses; the page reloads whenever login left a
        // uid, whatever resultCode is.
        if (requestCode == 10001 && StringUtils.isNotEmpty(UserManager.getInstance().getUid())) {
            syncCookies(url);
            webView.reload();
        }
    }

    private void loadWithParams(final WebView webView, final String url) {
        // Same rule as the view client, so the first load and later navigations get the same
        // parameters.
        if (needsDeviceParams(url)) {
            webView.loadUrl(appendDeviceParams(url));
        } else {
            webView.loadUrl(url);
        }
    }

    public void onQualityChanged() {
        // Returns early when no agent or settings are stored, or when the base agent already has
        // app_id. Because userAgent is never changed here, repeated calls set the same string
        // instead of appending again.
        if(userAgent==null||userAgent.contains("app_id")||webSettings==null||userAgent==null){
            return;
        }
        // For example "Mozilla/5.0 ..." becomes "Mozilla/5.0 ...;app_id=108;app_version=" followed
        // by the app version.
        String webUa = userAgent + ";app_id=108;app_version=" + AppInitializer.appVersion;
        DebugLog.logDebugWithTag("DataOpt","webUa信息为："+webUa);
        webSettings.setUserAgentString(webUa);

    }

    public void syncCookies(String url) {
        if (TextUtils.isEmpty(UserManager.getInstance().getUid())) {
            return;
        }
        // The login cookie goes only to the app's own hosts, never to a page of another site.
        String host = Uri.parse(url).getHost();
        // Only the exact domain or one of its subdomains passes; "xcomicapp.example" fails because
        // the suffix test includes the leading dot.
        if (host == null || !(host.equals("comicapp.example") || host.endsWith(".comicapp.example"))) {
            return;
        }
        // On versions before Lollipop the sync manager must exist before cookies are synced below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared first, so only the current login is written.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookie();
        } else {
            cookieManager.removeSessionCookies(null);
        }
        // The value is "uid:sign", URL-encoded: uid 42 with sign ab gives LOGINSIGN=42%3Aab.
        cookieManager.setCookie(url, "LOGINSIGN=" + URLEncoder.encode(UserManager.getInstance().getUid() + ":" + UserManager.getInstance().getSign()));

        // Writes the cookie to storage so the WebView's next request sees it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.web_iv_share){
            // Shares the intent url with the page title as both title and text; pageTitle is null
            // if the page has not reported a title yet.
            ShareHelper.shareLink(this,"",pageTitle,pageTitle,"",R.mipmap.mkz_ic_launcher,url);
        }
    }
    /**
     * 处理 H5 JS 调用 APP 的桥接类
     */
    public class UserInfoBridge {

        @JavascriptInterface
        public void getUserInfo() {
            UserManager userManager = UserManager.getInstance();
            if (TextUtils.isEmpty(userManager.getUid()) || TextUtils.isEmpty(userManager.getSign())) {
                startActivityForResult(new Intent(WebViewActivity.this, LoginActivity.class), 10001);
            } else {
                syncCookies(url);
            }
        }
    }


    @Override
    public String getScreenUrl() {
        // No screen url is supplied to the tracker.
        return null;
    }

    /**
     * 获取页面的 properties
     *
     * @return JSONObject properties
     * @throws JSONException
     */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // Holds only the title given in the intent, and only when it is non-empty; an exception is
        // printed, and the object built so far is still returned.
        JSONObject properties = new JSONObject();
        try {
            Uri data = getIntent().getData();
            if (data != null) {
                String title = data.getQueryParameter("title");
                if (!TextUtils.isEmpty(title)) {
                    properties.put("title", title);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }
}
