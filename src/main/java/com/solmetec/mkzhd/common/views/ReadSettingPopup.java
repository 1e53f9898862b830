/*
 * Shows the reader's display settings in a popup: brightness, screen orientation, read mode, image
 * quality, the bottom status tip and volume-key paging. The controls are first preset from the
 * constructor flags and `ReadPrefs`, and only then get listeners. Those listeners save changes to
 * `ReadPrefs` and notify either the `ReadSettingListener` or the quality callback. `setListener`
 * must be called before the user changes screen mode, read mode or the tip switch, because those
 * handlers call the listener without a null check. Building the popup also adds a full-screen
 * image view to the activity's decor view, which the brightness control works through.
 */
package com.solmetec.mkzhd.common.views;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.ScreenUtils;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.read.QualityDialogFragment;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.business.read.views.ReadBrightSettingView;

import java.util.HashMap;

/**
 * @desction：显示设置模块
 */

public class ReadSettingPopup extends PopupWindow {
    private ReadSettingListener listener;
    /**
     * When false, the reader is in scroll mode, and the page-mode option is dimmed and disabled.
     */
    private boolean isPageMode;
    private boolean isDarkMode;
    /**
     * Chooses between a full-width panel at the bottom and a full-height panel on the right, and
     * when false also preselects landscape.
     */
    private boolean isBottomShow;
    /**
     * Package-private, and also returned by `getBrightSettingView`, so callers can reach the
     * brightness control and its mask.
     */
    ReadBrightSettingView brightSettingView;
    private Activity activity;
    private QualityDialogFragment.QualityListener readCallback;

    public void setListener(ReadSettingListener listener) {
        this.listener = listener;
    }

    public ReadSettingPopup(Activity activity, boolean isPageMode, boolean isDarkMode, boolean isBottomShow, QualityDialogFragment.QualityListener readCallback) {
        super(activity);
        this.activity = activity;
        this.isPageMode = isPageMode;
        this.isDarkMode = isDarkMode;
        this.isBottomShow = isBottomShow;
        this.readCallback = readCallback;
        initWindow(activity);
    }

    private void initWindow(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_popup_read_set, null);

        // `bindViews` assigns `brightSettingView`, which `addBrightMask` at the end of this method
        // depends on.
        bindViews(contentView);
        //设置view
        setContentView(contentView);
        if (isBottomShow) {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            //设置宽高
            setWidth(ScreenUtils.getVisibleDisplayHeight(activity));
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        //设置focusable
        setFocusable(true);
        setOutsideTouchable(true);

        // 设置背景
        Resources resources = activity.getResources();
        setBackgroundDrawable(new ColorDrawable(resources.getColor(R.color.mkz_read_bg_title_bar)));
        // 设置animation style
        setAnimationStyle(R.style.mkz_ani_push_top);
        // The mask is added when the popup is built, not when it is shown.
        addBrightMask(activity);
    }

    /**
     * 在DecorView上添加一层全屏的view，交给亮度设置控件使用。
     *
     * @param activity 当前的Activity
     */
    public void addBrightMask(Activity activity) {
        ImageView imageView = new ImageView(activity);
        ViewGroup activityContent = (ViewGroup) activity.getWindow().getDecorView();
        DebugLog.logDebug("添加view  view = " + activityContent.getChildCount());
        // The view fills the decor view and is brought to the front so it covers the activity
        // content. Nothing here removes it, so it stays after dismissal, and each call adds
        // another one.
        activityContent.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityContent.bringChildToFront(imageView);
        brightSettingView.setImageView(imageView);
    }

    public ReadBrightSettingView getBrightSettingView() {
        return brightSettingView;
    }

    private void bindViews(View contentView) {
        brightSettingView = (ReadBrightSettingView) contentView.findViewById(R.id.read_set_bright_view);
        RadioGroup screenModeGroup = (RadioGroup) contentView.findViewById(R.id.read_set_rgp_screen_mode);
        RadioGroup readModeGroup = (RadioGroup) contentView.findViewById(R.id.read_set_rgp_read_mode);
        RadioGroup readQualityGroup = (RadioGroup) contentView.findViewById(R.id.read_set_rgp_read_quality);
        Switch readTipSwitch = (Switch) contentView.findViewById(R.id.read_tip_switch);
        Switch readVolumeSwitch = (Switch) contentView.findViewById(R.id.read_volume_switch);
        RadioButton readModePage = (RadioButton) contentView.findViewById(R.id.read_set_rbn_read_page);

        brightSettingView.initBrightness(activity);
        // In bottom mode no screen-mode button is checked here, so the group keeps whatever state
        // its layout gives it.
        if (!isBottomShow) {
            screenModeGroup.check(R.id.read_set_rbn_screen_landscape);
        }
        if (isPageMode) {
            readModeGroup.check(R.id.read_set_rbn_read_page);
        } else {
            readModeGroup.check(R.id.read_set_rbn_read_reel);
            // In scroll mode the user cannot pick page mode here, and the scroll option stays
            // selectable.
            readModePage.setAlpha(0.5f);
            readModePage.setEnabled(false);
        }
        PageImageLoader.ImageQuality readQuality = ReadPrefs.getReadQuality(activity);
        // This needs the quality radio buttons to be direct children in the same order as the enum
        // constants, for example ordinal 1 checks the second child.
        readQualityGroup.check(readQualityGroup.getChildAt(readQuality.ordinal()).getId());

        readTipSwitch.setChecked(ReadPrefs.isReadBottomTip(activity));
        readVolumeSwitch.setChecked(ReadPrefs.isReadVolumeSwitch(activity));


        // The listeners are attached only after the presets above, so the initial `check` and
        // `setChecked` calls do not save prefs, notify or log events.
        screenModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked id is ignored, and the listener is only told that the screen mode
                // changed.
                listener.onScreenModeChanged();
            }
        });
        readModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                String article = "";
                if (i == R.id.read_set_rbn_read_reel) {
                    // The value true stands for page mode and false for scroll mode.
                    ReadPrefs.setReadMode(activity, false);
                    article = "卷轴";
                } else {
                    ReadPrefs.setReadMode(activity, true);
                    article = "翻页";
                }
                listener.onReadModeChanged();

                HashMap<String, String> map = new HashMap<>();
                map.put("readSettingPattern", article);
                MobclickAgent.onEvent(activity, "readSettingPattern", map);
            }
        });
        readQualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                PageImageLoader.ImageQuality quality;
                // Any id other than the first two quality buttons falls through to HD.
                if (i == R.id.read_set_rbn_quality_0) {
                    quality = PageImageLoader.ImageQuality.FLUENT;
                } else if (i == R.id.read_set_rbn_quality_1) {
                    quality = PageImageLoader.ImageQuality.SD;
                } else {
                    quality = PageImageLoader.ImageQuality.HD;
                }
                ReadPrefs.setReadQuality(activity, quality);
                // The quality is saved before the callback, so the callback sees the new value in
                // `ReadPrefs`, and it must be non-null.
                readCallback.onQualityChanged();

                HashMap<String, String> map = new HashMap<>();
                map.put("quality", quality.getUrlSuffix());
                MobclickAgent.onEvent(activity, "readQualityAffirm", map);
            }
        });
        readTipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                ReadPrefs.setReadBottomTip(activity, state);
                // The tip preference is saved before the listener runs, so the listener can read
                // the new state.
                listener.onStatusBarChanged();
                String pattern = state ? "开" : "关";
                HashMap<String, String> map = new HashMap<>();
                map.put("pattern", pattern);
                MobclickAgent.onEvent(activity, "readSettingStatusBar", map);
            }
        });
        readVolumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                ReadPrefs.setReadVolumeSwitch(activity, state);
                String pattern = state ? "开" : "关";
                HashMap<String, String> map = new HashMap<>();
                map.put("pattern", pattern);
                MobclickAgent.onEvent(activity, "readSettingVolumeChangePage", map);
                // Only this switch closes the popup once its change is saved, and the other
                // controls leave it open.
                dismiss();
            }
        });
    }

    public void show() {
        // The placement matches the size chosen in `initWindow`, at the bottom for the bottom
        // panel and on the right for the side panel.
        if (isBottomShow) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
        }

    }

    /**
     * No callback carries a value. Read mode and status-bar changes are saved to `ReadPrefs`
     * before their callbacks, and nothing is saved for a screen-mode change.
     */
    public interface ReadSettingListener {
        void onReadModeChanged();

        void onScreenModeChanged();

        void onStatusBarChanged();
    }

}
