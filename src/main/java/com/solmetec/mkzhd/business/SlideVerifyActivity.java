/*
 * Hosts a slide-verification web page in a transparent WebViewActivity and sends the page's result
 * back to the caller. newIntent builds the launch Intent through LinkUtil.Builder from the URL,
 * title and display options. onCreate makes the toolbar, status bar and web view transparent, then
 * exposes JsBridge to page script under the name "application". When the page calls
 * getSliderVerifySuccessResult, its three values are returned as RESULT_OK extras and the activity
 * closes. pageFinish closes the activity without setting a result.
 */
package com.solmetec.mkzhd.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.solmetec.library.utils.LinkUtil;
import com.solmetec.library.utils.StatusBarUtil;
import com.umeng.umzid.cache.DebugLog;
import com.solmetec.mkzhd.R;

/**
 * 滑动验证码界面
 */
public class SlideVerifyActivity extends WebViewActivity{


    @Override
    protected int getThemeRes() {
        // A raw style resource id (the translucent theme, R.style.mkz_slide_verify_theme); the
        // account values file fixes that name to this value.
        return 2131755223;
    }

    private void setupViews() {
        getToolbar().setBackgroundColor(getResources().getColor(R.color.transparent));
        StatusBarUtil.setColor(this, getResources().getColor(R.color.transparent));
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it uses the inherited toolbar and webView.
        setupViews();
        webView.addJavascriptInterface(new JsBridge(), "application");
    }

    public static Intent newIntent(String url, String title, int showType, boolean showLoading, String loadingText){
        LinkUtil.Builder builder = new LinkUtil.Builder("slideverify_hd");
        builder.addParam("url", url);
        builder.addParam("title", title);
        // The toolbar is always requested, although setupViews makes its background transparent.
        builder.addParam("showToolBar", "1");
        builder.addParam("showType",String.valueOf(showType));
        builder.addParam("showloading",showLoading);//是否显示加载框
        builder.addParam("loadingText",loadingText);//显示加载框内容
        return builder.build();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations removes the closing transition, including when JsBridge
        // calls finish.
        overridePendingTransition(0,0);
    }

    public class JsBridge {

        @JavascriptInterface
        public void getSliderVerifySuccessResult(String nc_token, String sessionid, String sig)
        {
            DebugLog.logDebug("验证码："+"getSliderVerifySuccessResult");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Callers read the result under the keys verify_token, verify_sessionid and
            // verify_sig.
            bundle.putString("verify_token", nc_token);
            bundle.putString("verify_sessionid", sessionid);
            bundle.putString("verify_sig", sig);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        @JavascriptInterface
        public void pageFinish(){
            // No result is set here, so the caller receives the platform default, RESULT_CANCELED.
            finish();
        }
    }

}
