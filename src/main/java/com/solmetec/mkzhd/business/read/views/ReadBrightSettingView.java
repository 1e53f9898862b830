/*
 * Reader brightness panel that dims the page with a translucent black overlay instead of changing
 * system brightness. addMaskView places a full-size ImageView on top of the activity's decor view.
 * initBrightness loads the saved level from ReadPrefs into both the 0–100 seek bar and the
 * overlay. After that, user drags update the overlay alpha and save the level. setBright does
 * nothing until an overlay is set, and onProgressChanged ignores changes until initBrightness has
 * stored the activity, so both steps must run before drags take effect.
 */
package com.solmetec.mkzhd.business.read.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.umeng.umzid.cache.DebugLog;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.read.ReadPrefs;

/**
 * 调节亮度
 */

public class ReadBrightSettingView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private Activity activity;
    /**
     * Becomes true on the first user drag; saveBrightness writes only when it is set.
     */
    private boolean userChanged;
    /**
     * Overlay whose background alpha does the dimming. It is null until addMaskView or
     * setImageView is called.
     */
    ImageView maskView;

    public ReadBrightSettingView(Context context) {
        super(context);
        initView(context);
    }

    public ReadBrightSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadBrightSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_bright_setting, this, true);

        setBackgroundResource(R.drawable.shape_bg_bright);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // Casts the context to Activity, so this view must be created with an Activity context.
        // The system brightness read here is only logged.
        int sysBright = getSystemBrightness((Activity) context);
        // A range of 0–100 is what setBright turns into overlay alpha.
        seekBar.setMax(100);

        DebugLog.logDebug("max = " + seekBar.getMax() + "，sysBright = " + sysBright);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * 添加把亮度调节的imageview
     */
    public void addMaskView(Activity activity) {
        // This local shadows the field; setImageView below stores it there.
        ImageView maskView = new ImageView(activity);
        // Adding to the decor view puts the overlay over the whole window, above the activity's
        // content view.
        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
        DebugLog.logDebug("添加view  view = " + contentView.getChildCount());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.addView(maskView, layoutParams);

        // Moves the overlay above the other decor children so it dims everything drawn underneath.
        contentView.bringChildToFront(maskView);

        setImageView(maskView);
    }

    public void setImageView(ImageView imageView){this.maskView = imageView;}

    /**
     * 读取保存的亮度进行设置背景
     */
    public void initBrightness(Activity activity) {
        this.activity = activity;
        int brightness = ReadPrefs.getBrightness(getContext());
        // This programmatic change arrives with fromUser false, so onProgressChanged neither saves
        // nor dims. setBright is therefore called explicitly.
        seekBar.setProgress(brightness);
        setBright(activity, brightness);
    }

    /**
     * 根据设置的值设置背景
     */
    public void setBright(Activity activity, int progress) {
        if (maskView == null) return;
        // Alpha is 100 - progress out of 255. For example, progress 40 gives alpha 60, progress
        // 100 gives 0 (no dimming), and progress 0 gives 100, so the screen never goes fully
        // black.
        int alpha = Color.argb(100 - progress, 0, 0, 0);
        maskView.setBackgroundColor(alpha);
    }

    /**
     * 获取系统亮度
     */
    private int getSystemBrightness(Activity activity) {
        // Returns 0 when the setting cannot be found.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips programmatic changes, and user changes made before initBrightness has stored the
        // activity.
        if (fromUser && activity != null) {
            userChanged = true;
            setBright(activity, progress);
            // Saves on every step of the drag, not only when tracking stops.
            ReadPrefs.setBrightness(getContext(), seekBar.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 保存修改的亮度
     */
    public void saveBrightness() {
        // Writes only after a user drag; otherwise the stored value stays untouched.
        if (userChanged) {
            if (seekBar != null) {
                ReadPrefs.setBrightness(getContext(), seekBar.getProgress());
            }
        }
    }
}
