/*
 * Gives the settings panel a landscape layout. It turns off reel support, so updatePageMode always
 * shows pager and disables the tab, and it skips the screen-tab icon setup done by the base
 * layout.
 */
package com.solmetec.mkzhd.business.read.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.read.ReadPrefs;

public class ReadSettingViewLandscape extends ReadSettingView {

    public ReadSettingViewLandscape(Context context) {
        super(context);
    }

    public ReadSettingViewLandscape(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadSettingViewLandscape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initLayout(Context context) {
        // Set before anything else runs, while the base constructor is still executing, so
        // updatePageMode sees false later.
        reelSupported = false;
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_setting_landscape, this, true);
        setOrientation(VERTICAL);
        setQualityText(ReadPrefs.getReadQuality(getContext()).getLabel());
    }
}
