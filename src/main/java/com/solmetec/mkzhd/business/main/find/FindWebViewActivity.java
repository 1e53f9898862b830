/*
 * Shows an article in a WebView above a paged comment list inside one ScrollView, with an emotion
 * fragment below for posting comments and toggling the article's collect state. onCreate reads the
 * url, title and showShare values from the intent's data Uri, sets up the WebView and its
 * JavaScript bridge, then loads the first comment page. Comments and the current user's likes are
 * fetched together, and each page is appended as the list scrolls to its end. The page-load
 * progress and the comment responses share commentCount and pageLoading, so whichever finishes
 * last decides whether the list or the empty view is shown. After a login started with request
 * code 10001, cookies, page and comments are all refreshed.
 */
package com.solmetec.mkzhd.business.main.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.umeng.umzid.cache.ApiManager;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.ListUtils;
import rx.Observable;
import rx.Observer;
import com.umeng.umzid.cache.SchemeRouter;
import rx.schedulers.Schedulers;
import com.umeng.umzid.cache.ShareUtils;
import com.solmetec.library.utils.StringUtils;
import rx.Subscriber;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.find.FindCommentBean;
import com.solmetec.mkzhd.bean.find.FindCommentSuccessBean;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.emtion.EmotionFragment2;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页
 */

public class FindWebViewActivity extends BaseToolBarActivity implements View.OnClickListener, ScreenAutoTracker, EmotionFragment2.CommentActionListener {

    /**
     * Hidden once the page reports progress 100, and shown again with each lower progress value.
     */
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Created in setupEmotionFragment. The bridge callbacks, comment responses and login result
     * all call into it.
     */
    private EmotionFragment2 emotionFragment;
    /**
     * The WebView's default user-agent, read at the end of configureWebSettings. appendUserAgent
     * does nothing while it is null.
     */
    private String userAgent;
    /**
     * True only when showShare is exactly "0". It picks the share-toolbar layout in
     * getContentLayoutRes.
     */
    private boolean shareMode = false;
    /**
     * The url exactly as passed in the intent, without device parameters. It is used for cookies,
     * sharing, the article id and the fragment argument.
     */
    private String articleUrl;
    private TextView titleView;
    /**
     * The last title the page reported. The share button uses it as both title and text.
     */
    private String webTitle;
    private WebSettings webSettings;
    private ScrollView scrollView;
    private RecyclerView commentList;
    private LinearLayoutManager layoutManager;
    FindCommentAdapter commentAdapter;

    private TextView countView;
    /**
     * Total comments as reported by the server, or 0 after an error or a "0" count.
     * onCommentPosted raises it locally by one for each posted comment.
     */
    private int commentCount;
    /**
     * webViewHeight is the measured page height that onCommentClicked scrolls to.
     * lastVisiblePosition is refreshed on every scroll event and checked when scrolling stops.
     */
    private int webViewHeight, lastVisiblePosition = 0;
    /**
     * Blocks a second load-more request until the current one completes or fails.
     */
    private boolean loadingMore = false;
    /**
     * Next comment page to request, starting at 1. It grows by one for each page received and is
     * reset to 1 after login.
     */
    private int pageIndex = 1;
    /**
     * Stays true until the page first reaches progress 100. Until then the comment callbacks leave
     * list and empty-view visibility to onProgressChanged.
     */
    private boolean pageLoading = true;

    /**
     * Opens an article: its page url, the title shown until the page has its own, and the
     * showShare value that picks the toolbar with the share button ("0").
     */
    public static Intent newIntent(String url, String title, String showShare) {
        // onCreate reads back only the url, title and showShare query parameters of this Uri. The
        // builder percent-encodes their values.
        Uri uri = new Uri.Builder().scheme("xmtj").authority("mkzhd").appendPath("web")
                .appendQueryParameter("url", url).appendQueryParameter("title", title)
                .appendQueryParameter("showShare", showShare).build();
        // The app's package is the package of its R class.
        return new Intent(Intent.ACTION_VIEW, uri)
                .setClassName(R.class.getPackage().getName(), FindWebViewActivity.class.getName());
    }

    @Override
    public void setTitle(CharSequence title) {
        // titleView is found only after super.onCreate, so earlier calls reach only the base
        // class.
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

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
            builder.appendQueryParameter("app_id", "108");
        }
        if (uri.getQueryParameter("app_version") == null) {
            builder.appendQueryParameter("app_version", AppInitializer.appVersion);
        }
        return builder.toString();
    }

    private boolean isMkzUrl(String url) {
        return !url.startsWith("xmtj://mkz") && url.contains("mkz") && !url.contains("html");
    }

    @Override
    protected int getContentLayoutRes() {
        return shareMode ? R.layout.mkz_layout_share_toolbar_content : super.getContentLayoutRes();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        String showShareString = uri != null ? uri.getQueryParameter("showShare") : null;
        // Any showShare value other than "0", or a missing one, keeps the normal toolbar.
        if (StringUtils.isNotEmpty(showShareString) && "0".equals(showShareString)) {
            shareMode = true;
        }
        // Window features must be requested before content is added, so these calls come before
        // super.onCreate and setContentView. shareMode is set before super.onCreate so that any
        // getContentLayoutRes call made there already sees it.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_findwebview);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        countView = (TextView) findViewById(R.id.tv_count);
        commentList = (RecyclerView) findViewById(R.id.rv_comment);
        layoutManager = new LinearLayoutManager(FindWebViewActivity.this);
        commentList.setLayoutManager(layoutManager);
        commentAdapter = new FindCommentAdapter(Glide.with(this), new ArrayList<FindCommentBean.ListBean>(), this);
        commentList.setAdapter(commentAdapter);

        //加载更多
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads the next page only when scrolling stops with the last adapter item
                    // visible. lastVisiblePosition comes from the most recent onScrolled.
                    if (lastVisiblePosition == commentAdapter.getItemCount() - 1 && !loadingMore) {
                        loadingMore = true;
                        loadComments();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        titleView = (TextView) findViewById(R.id.web_tv_title);
        ImageView shareImage = (ImageView) findViewById(R.id.web_iv_share);
        if (shareImage != null) {
            shareImage.setOnClickListener(this);
        }
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Must run before appendUserAgent, because configureWebSettings captures the userAgent
        // that appendUserAgent extends.
        configureWebSettings(webView.getSettings());
        // Page scripts reach JsBridge through the global name "application".
        webView.addJavascriptInterface(new JsBridge(), "application");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        appendUserAgent();

        if (uri != null) {
            String title = uri.getQueryParameter("title");
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.mkz_title_default);
            }
            articleUrl = uri.getQueryParameter("url");
            // A missing or empty url closes the activity with RESULT_OK. The title falls back to
            // the default string only when the intent gave none.
            if (!TextUtils.isEmpty(articleUrl)) {
                setTitle(title);
                // Cookies are written before the first load so the first request can already carry
                // the login cookie.
                syncCookies(articleUrl);
                loadUrlWithParams(webView, articleUrl);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            setResult(RESULT_OK);
            finish();
        }
        //设置参数
        commentAdapter.setArticleId(getArticleId());
        setupEmotionFragment();
        loadComments();
    }

    protected void configureWebSettings(WebSettings settings) {
        webSettings = settings;
        settings.setDisplayZoomControls(false);
        // Also keeps the settings object in webSettings for appendUserAgent.
        settings.setDefaultFontSize(40);

        settings.setBlockNetworkImage(false);
        settings.setBuiltInZoomControls(false);// 设置是否支持变比例缩放
        settings.setSupportZoom(false);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setLoadsImagesAutomatically(true);// 设置自动加载图片
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // setAllowUniversalAccessFromFileURLs is called by reflection with false. Any lookup or
        // invoke failure is ignored and leaves the WebView default in place.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            Class<?> clazz = settings.getClass();
            try {
                Method method = clazz.getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(settings, false);
                }
            } catch (Exception e) {
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the page load http resources even when it was itself loaded over https.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 播放音频，多媒体需要用户手动？设置为false为可自动播放
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                settings.setMediaPlaybackRequiresUserGesture(false);
            } catch (Exception ignored) {
            }
        }
        // Read last, after every setting above is applied.
        userAgent = settings.getUserAgentString();
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the page is treated as loaded. The height is measured for comment scrolling,
            // and commentCount, as set by whichever comment response has already arrived, picks
            // the list or the empty view.
            if (newProgress == 100) {
                pageLoading = false;
                progressBar.setVisibility(View.GONE);
                measureWebViewHeight();

                findViewById(R.id.ll_comment_count).setVisibility(View.VISIBLE);
                if (commentCount == 0) {
                    findViewById(R.id.rv_comment).setVisibility(View.GONE);
                    findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.rv_comment).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_empty).setVisibility(View.GONE);
                }
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            webTitle = title;
            Intent intent = getIntent();
            Uri uri = intent.getData();
            // The page's own title replaces the shown title only when the intent supplied none.
            // webTitle is updated in every case for sharing.
            if (uri != null && TextUtils.isEmpty(uri.getQueryParameter("title")) && title != null) {
                setTitle(title);
            }
        }

    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Requests with an http or https url get the default handling. Every other url is
            // answered with null.
            if (url.startsWith("http") || url.startsWith("https")) {
                return super.shouldInterceptRequest(view, url);
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // App-scheme links go to SchemeRouter. Matching urls are reloaded in this WebView with
            // device parameters added, and both cases return true. All other urls get the default
            // WebViewClient handling.
            if (url.startsWith("xmtj://mkz")) {
                SchemeRouter.open(FindWebViewActivity.this, url);
            } else if (isMkzUrl(url)) {
                view.loadUrl(appendDeviceParams(url));
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }
    };


    @Override
    public void onCommentPosted(FindCommentBean.ListBean item) {
        if (commentAdapter != null) {
            commentAdapter.addComment(item);
        }
        if (!TextUtils.isEmpty(countView.getText().toString())) {
            commentCount++;
            countView.setText("评论(" + commentCount + ")");
            findViewById(R.id.rv_comment).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_empty).setVisibility(View.GONE);
            onCommentClicked();
        }
    }

    @Override
    public void onQualityChanged() {
        // Request code 10001 is handled in onActivityResult, which refreshes the page and comments
        // after a login.
        startActivityForResult(new Intent(this, LoginActivity.class), 10001);
    }

    @Override
    public void onCollectChanged(boolean isCollect) {
        // Pushes the new state into the page by calling its syncLikeStatus function with 1 or 0.
        if (isCollect) {//0代表取消收藏 1代表收藏
            webView.loadUrl("javascript:syncLikeStatus(1)");
        } else {
            webView.loadUrl("javascript:syncLikeStatus(0)");
        }
    }

    @Override
    public void onCommentClicked() {
        // The 200 ms delay gives layout time to settle before scrolling to webViewHeight, the top
        // of the comment section.
        scrollView.postDelayed(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, webViewHeight);
            }
        }, 200);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            // Refreshes only when a uid now exists. The reload then sends the new cookie, and the
            // comments restart from page 1 so the user's likes are marked.
            if (StringUtils.isNotEmpty(UserManager.getInstance().getUid())) {
                syncCookies(articleUrl);
                webView.reload();
                emotionFragment.loadCollectState();
                commentAdapter.clear();
                pageIndex = 1;
                loadComments();
            }
        }
    }

    /**
     * Only urls accepted by isMkzUrl get device parameters. Every other url loads unchanged.
     */
    private void loadUrlWithParams(WebView view, String url) {
        if (isMkzUrl(url)) {
            url = appendDeviceParams(url);
            view.loadUrl(url);
        } else {
            view.loadUrl(url);
        }
    }

    public void appendUserAgent() {
        if (userAgent == null) {
            return;
        }
        // A user-agent that already contains "app_id" is left as is, so repeated calls don't
        // append twice. For example, UA "X" becomes "X;app_id=108;app_version=" followed by the
        // app version.
        if (userAgent.contains("app_id")) {
            return;
        }
        if (webSettings == null || userAgent == null) {
            return;
        }
        String modifiedUa = userAgent + ";app_id=108;app_version=" + AppInitializer.appVersion;
        DebugLog.logDebugWithTag("DataOpt", "webUa信息为：" + modifiedUa);
        webSettings.setUserAgentString(modifiedUa);
    }

    public void syncCookies(String url) {
        // Does nothing for a logged-out user.
        if (TextUtils.isEmpty(UserManager.getInstance().getUid())) {
            return;
        }
        // The login cookie goes only to the app's own hosts, never to a page of another site.
        String host = Uri.parse(url).getHost();
        if (host == null || !(host.equals("comicapp.example") || host.endsWith(".comicapp.example"))) {
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT < 21) {
            // Session cookies are cleared before the login cookie is set. Versions below 21 use
            // CookieSyncManager, which must be created first and synced afterwards, while later
            // versions flush the CookieManager.
            cookieManager.removeSessionCookie();
        } else {
            cookieManager.removeSessionCookies(null);
        }
        // 同步cookie
        cookieManager.setCookie(url, "LOGINSIGN=" + URLEncoder.encode(UserManager.getInstance().getUid() + ":" + UserManager.getInstance().getSign()));

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.web_iv_share) {
            // Shares the intent's url without device parameters, titled with the page's own title.
            ShareUtils.shareLink(this, "", webTitle, webTitle, "", R.mipmap.mkz_ic_launcher, articleUrl);
        }
    }

    @Override
    public String getScreenUrl() {
        return null;
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // Adds a "title" property only when the intent carried a non-empty title. Otherwise the
        // object is empty.
        JSONObject trackProperties = new JSONObject();
        try {
            Intent intent = getIntent();
            Uri uri = intent.getData();
            if (uri != null) {
                String title = uri.getQueryParameter("title");
                if (!TextUtils.isEmpty(title)) {
                    trackProperties.put("title", title);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackProperties;
    }

    public void setupEmotionFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bind_to_edittext", true);
        bundle.putBoolean("hide bar's editText and btn", false);
        // The fragment receives the full article url under "article_id", not the trimmed id from
        // getArticleId. Its callbacks arrive through the CommentActionListener methods of this
        // activity.
        bundle.putString("article_id", articleUrl);
        emotionFragment = (EmotionFragment2) EmotionFragment2.newFragment(EmotionFragment2.class, bundle);
        emotionFragment.setCallback(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_emotionview_main, emotionFragment);
        // Because the fragment is on the back stack, super.onBackPressed may only pop it. The
        // finish call that follows closes the activity on the first back press anyway.
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * JavaScript-interface methods are called off the main thread, so the methods that touch the
     * fragment post their work with runOnUiThread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void getUserInfo() {
            UserManager manager = UserManager.getInstance();
            // A logged-in user gets the cookie written again. Otherwise login starts with request
            // code 10001.
            if (!TextUtils.isEmpty(manager.getUid()) && !TextUtils.isEmpty(manager.getSign())) {
                syncCookies(articleUrl);
            } else {
                startActivityForResult(new Intent(FindWebViewActivity.this, LoginActivity.class), 10001);
            }
        }

        @JavascriptInterface
        public void syncLikeStatus(final String isLike) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Only the exact string "1" counts as liked. Anything else, null included,
                    // sets the fragment to not collected.
                    if (!TextUtils.isEmpty(isLike) && isLike.equals("1")) {
                        emotionFragment.setCollected(true);
                        emotionFragment.changeCollectCount(true);
                    } else {
                        emotionFragment.setCollected(false);
                        emotionFragment.changeCollectCount(false);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setLikeHighLight() {
            runOnUiThread(new Runnable() {
                public void run() {
                    emotionFragment.setCollected(true);

                }
            });
        }
    }

    private String getArticleId() {
        if (TextUtils.isEmpty(articleUrl)) {
            return "";
        } else {
            String[] idStrings = articleUrl.split("/");
            if (idStrings.length == 0) {
                return "";
            }
            return idStrings[idStrings.length - 1].replace(".html", "");
        }
    }

    public void measureWebViewHeight() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // measure(0, 0) uses an UNSPECIFIED spec, so the height is the full content height
                // rather than the visible area. It runs in post so the measurement happens after
                // pending layout.
                webView.measure(0, 0);
                webViewHeight = webView.getMeasuredHeight();
            }
        });
    }

    private void loadComments() {

        final UserManager manager = UserManager.getInstance();
        // Zips the user's liked comments with one page of comments, 50 per page. A logged-out user
        // gets an empty like list instead of a request. Both requests run on the io scheduler and
        // deliver on the main thread.
        Observable<FindCommentBean> observable = Observable.zip(TextUtils.isEmpty(manager.getUid()) ? Observable.create(new Observable.OnSubscribe<List<FindCommentSuccessBean>>() {
            @Override
            public void call(Subscriber<? super List<FindCommentSuccessBean>> subscriber) {
                subscriber.onNext(new ArrayList<FindCommentSuccessBean>());
            }
        }) : ApiManager.getInstance(this).getFindCommentLikes(manager.getUid(), manager.getSign(), getArticleId(), "201").compose(this.< List<FindCommentSuccessBean> >bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), ApiManager.getInstance(this).getFindComments(getArticleId(), pageIndex + "", "50", "201").compose(this.<FindCommentBean>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
                new Func2<List<FindCommentSuccessBean>, FindCommentBean, FindCommentBean>() {
                    @Override
                    public FindCommentBean call(List<FindCommentSuccessBean> likeBeans, FindCommentBean commentBean) {
                        // Marks each comment whose id appears among the likes. For example, likes
                        // [c7] and a page [c5, c7] set only c7 as liked.
                        if (!ListUtils.isEmpty(likeBeans) && commentBean != null && !ListUtils.isEmpty(commentBean.getList())) {
                            for (FindCommentBean.ListBean listBean : commentBean.getList()) {
                                for (FindCommentSuccessBean successBean : likeBeans) {
                                    if (listBean.getComment_id().equals(successBean.getComment_id())) {
                                        listBean.setLike(true);
                                        break;
                                    }
                                }
                            }
                        }
                        return commentBean;
                    }
                });

        observable.subscribe(new Observer<FindCommentBean>() {

            @Override
            public void onCompleted() {
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                loadingMore = false;
                commentCount=0;
                // While the page is still loading, only commentCount is reset, and
                // onProgressChanged then shows the empty view.
                if (!pageLoading) {
                    findViewById(R.id.rv_comment).setVisibility(View.GONE);
                    findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNext(FindCommentBean findCommentBean) {
                commentAdapter.addComments(findCommentBean.getList());
                pageIndex++;
                commentAdapter.setLoadMoreVisible(false);
                // A page shorter than 50 marks the end. For example, with 120 comments, pages 1
                // and 2 bring 50 each and page 3 brings 20, which sets no-more-data.
                if (findCommentBean.getList().size() < 50) {
                    commentAdapter.setNoMoreData(true);
                } else {
                    commentAdapter.setNoMoreData(false);
                    commentAdapter.setLoadMoreVisible(true);
                }

                // A missing or "0" count resets the total and shows the empty view. Otherwise the
                // count string is parsed and shown in both the header and the fragment.
                if (!TextUtils.isEmpty(findCommentBean.getCount()) && !findCommentBean.getCount().equals("0")) {
                    commentCount = Integer.parseInt(findCommentBean.getCount());
                    emotionFragment.setCommentCount(findCommentBean.getCount());
                    countView.setText("评论(" + commentCount + ")");
                    if (!pageLoading) {
                        findViewById(R.id.rv_comment).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                    }
                } else {
                    commentCount=0;
                    emotionFragment.setCommentCount("0");
                    countView.setText("评论(0)");
                    if (!pageLoading) {
                        findViewById(R.id.rv_comment).setVisibility(View.GONE);
                        findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                    }

                }

            }
        });

    }
}
