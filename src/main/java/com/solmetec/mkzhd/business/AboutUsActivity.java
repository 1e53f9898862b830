/*
 * Shows the about screen. The two agreement rows open in-app web pages, and repeated taps on the
 * logo unlock and then enter developer mode. onLogoClick keeps a sliding window of the last five
 * tap times in clickTimes. enterDevMode either opens DevModeActivity or only shows the channel
 * name.
 */
package com.solmetec.mkzhd.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.umzid.cache.CalendarUtils;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.dev.DevModeActivity;
import com.solmetec.mkzhd.business.dev.DevModePrefs;
import com.solmetec.mkzhd.common.utils.DialogUtils;

public class AboutUsActivity extends BaseToolBarActivity implements
        View.OnClickListener {
    private TextView contactUsView;
    /**
     * Null until the first logo tap while dev mode is off, and reset to null once dev mode is
     * unlocked.
     */
    private long[] clickTimes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_about_us);
        setTitle(R.string.mkz_about_us_title);
        contactUsView = (TextView) findViewById(R.id.tv_contact_us);
        contactUsView.setOnClickListener(this);
        findViewById(R.id.tv_register_agreement).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.logo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_agreement:
                openLegalNotice();
                break;
            case R.id.tv_agreement:
                onQualityChanged();
                break;
            case R.id.logo:
                onLogoClick();
                break;
        }
    }

    private void onQualityChanged() {
        startActivity(WebViewActivity.buildIntent("http://m.comics.example/help/10011.html",
                getString(R.string.mkz_about_agreement)));
    }

    private void openLegalNotice() {
        startActivity(WebViewActivity.buildIntent("http://m.comics.example/legal_notice",
                getString(R.string.mkz_about_legal_notice)));
    }

    // five logo clicks within one second unlock the developer mode
    private void onLogoClick() {
        // Once dev mode is enabled, every logo tap goes straight to enterDevMode.
        if (DevModePrefs.isDevEnabled(this)) {
            enterDevMode();
        } else if (clickTimes == null && !DevModePrefs.isDevEnabled(this)) {
            // The new array is all zeros, so the time check below fails on this first tap. It can
            // only pass once five real tap times fill the window.
            clickTimes = new long[5];
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = CalendarUtils.currentTimeMillis();
            if (CalendarUtils.currentTimeMillis() - clickTimes[0] <= 1 * 1000) {
                clickTimes = null;
                DevModePrefs.enableDev(this);
                enterDevMode();
            }
        } else if (!DevModePrefs.isDevEnabled(this)) {
            // Each tap drops the oldest time and appends the newest, so slot 0 holds the tap four
            // before this one. Example: taps at offsets 100, 300, 500, 700 and 900 ms leave 100 in
            // slot 0, and 900 - 100 = 800 is within 1000, which unlocks dev mode.
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = CalendarUtils.currentTimeMillis();
            if (CalendarUtils.currentTimeMillis() - clickTimes[0] <= 1 * 1000) {
                clickTimes = null;
                DevModePrefs.enableDev(this);
                enterDevMode();
            }
        }
    }

    private void enterDevMode() {
        // Only a dev channel opens the developer screen. Other channels only toast the channel
        // name, even after unlocking.
        if (DevModePrefs.isDevChannel()) {
            DialogUtils.showToast(this, "进入开发者模式", false);
            Intent intent = new Intent(this, DevModeActivity.class);
            startActivity(intent);
        } else {
            DialogUtils.showToast(this, AppInitializer.channel, false);
        }
    }

}
