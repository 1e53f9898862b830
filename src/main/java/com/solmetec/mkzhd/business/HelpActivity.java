/*
 * Shows the help menu, where each of the seven rows opens its own help page in WebViewActivity
 * with a matching title string.
 */
package com.solmetec.mkzhd.business;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;

/**
 * 帮助界面
 */
public class HelpActivity extends BaseToolBarActivity implements View.OnClickListener{

    /**
     * The row views are kept only to attach this activity as their click listener.
     */
    private LinearLayout faqLayout;
    private LinearLayout vipLayout;
    private LinearLayout comicLayout;
    private LinearLayout goldLayout;
    private LinearLayout otherLayout;
    private LinearLayout secretProtocolLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_help_title);
        setContentView(R.layout.mkz_activity_help);

        faqLayout = (LinearLayout) findViewById(R.id.ll_help_faq);
        vipLayout = (LinearLayout) findViewById(R.id.ll_help_vip);
        comicLayout = (LinearLayout) findViewById(R.id.ll_help_comic);
        goldLayout = (LinearLayout) findViewById(R.id.ll_help_gold);
        otherLayout = (LinearLayout) findViewById(R.id.ll_help_other);
        secretProtocolLayout = (LinearLayout) findViewById(R.id.ll_help_secret_protocol);

        faqLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        comicLayout.setOnClickListener(this);
        goldLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        secretProtocolLayout.setOnClickListener(this);

        // The member service row has no field, because it is only used as a click source.
        findViewById(R.id.ll_help_member_service).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case pairs a page address with the title string shown by the web screen. Ids
        // without a case fall through to default and do nothing.
        switch (v.getId()){
            case R.id.ll_help_faq:
                startActivity(WebViewActivity.buildIntent("http://m.comics.example/help/10001.html", getString(R.string.mkz_help_faq)));
                break;
            case R.id.ll_help_vip:
                startActivity(WebViewActivity.buildIntent("http://m.comics.example/help/10002.html", getString(R.string.mkz_help_vip)));
                break;
            case R.id.ll_help_comic:
                startActivity(WebViewActivity.buildIntent("http://m.comics.example/help/10008.html", getString(R.string.mkz_help_comic)));
                break;
            case R.id.ll_help_gold:
                startActivity(WebViewActivity.buildIntent("http://m.comics.example/help/10009.html", getString(R.string.mkz_help_gold)));
                break;
            case R.id.ll_help_other:
                startActivity(WebViewActivity.buildIntent("http://m.comics.example/help/10010.html", getString(R.string.mkz_help_other)));
                break;
            case R.id.ll_help_member_service:
                startActivity(WebViewActivity.buildIntent("https://m.comics.example/help/10011.html", getString(R.string.mkz_str_member_service)));
                break;
            case R.id.ll_help_secret_protocol:
                startActivity(WebViewActivity.buildIntent("https://m.comics.example/help/10044.html", getString(R.string.help_secret_protocol)));
                break;
                default:
                    break;

        }
    }
}
