package com.solmetec.mkzhd.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.umzid.cache.afn;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.dev.DevModeActivity;
import com.solmetec.mkzhd.business.dev.DevModeHelper;
import com.solmetec.mkzhd.common.utils.DialogUtils;

public class AboutUsActivity extends BaseToolBarActivity implements
        View.OnClickListener {
    private TextView contactUsView;
    /**
     * Holds the times of the last five logo taps, oldest first.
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
        // Once dev mode has been opened, a single tap enters it again.
        if (DevModeHelper.isDevModeOpened(this)) {
            enterDevMode();
        } else if (clickTimes == null && !DevModeHelper.isDevModeOpened(this)) {
            clickTimes = new long[5];
            // Shifts the taps left by one so the newest time goes in the last slot.
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = afn.a();
            // Unlocks only when the oldest of the five stored taps is at most 1000 ms before now.
            if (afn.a() - clickTimes[0] <= 1 * 1000) {
                // Resetting the array makes the next unlock attempt start from an empty window.
                clickTimes = null;
                DevModeHelper.openDevMode(this);
                enterDevMode();
            }
        } else if (!DevModeHelper.isDevModeOpened(this)) {
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = afn.a();
            if (afn.a() - clickTimes[0] <= 1 * 1000) {
                clickTimes = null;
                DevModeHelper.openDevMode(this);
                enterDevMode();
            }
        }
    }

    private void enterDevMode() {
        // When dev mode is not allowed, only the channel name is shown instead.
        if (DevModeHelper.isDevModeAllowed()) {
            DialogUtils.showMessage(this, "进入开发者模式", false);
            Intent intent = new Intent(this, DevModeActivity.class);
            startActivity(intent);
        } else {
            DialogUtils.showMessage(this, AppInitializer.channel, false);
        }
    }

}
