/*
 * Builds the reader's settings panel: chapter navigation, download, page mode, quality,
 * brightness, light switch, screen orientation, danmaku toggle and sending, and a page seek bar.
 * Taps become integer codes, or a previous/next toggle, sent through OnSettingClickListener. Seek
 * bar moves are reported 1-based through OnProgressChangeListener. The page-mode tab is the one
 * control that also changes state here: it flips the stored read mode in ReadPrefs before telling
 * the listener. Subclasses supply their own layout by overriding initLayout, which the base
 * constructors call.
 */
package com.solmetec.mkzhd.business.read.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.read.ReadPrefs;

public class ReadSettingView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private OnSettingClickListener menuClickListener;
    private OnProgressChangeListener progressCallback;
    private CheckBox danmuCheck;
    private boolean initialized = false;
    private SeekBar seekBar;
    private TextView lightSwitchText;
    private TextView pageModeText;
    /**
     * Set to false by a subclass to lock page mode to pager. Its initializer runs before the base
     * constructor body, so a value set by an initLayout override is kept.
     */
    protected boolean reelSupported = true;

    public ReadSettingView(Context context) {
        super(context);
        initViews(context);
    }

    public ReadSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ReadSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Does nothing when danmaku is already checked. Otherwise it checks the box and then fires its
     * click, so onClick sends code 8 just as a real tap would.
     */
    public void enableDanmu() {
        if (!danmuCheck.isChecked()) {
            danmuCheck.setChecked(true);
            danmuCheck.callOnClick();
        }
    }

    public CheckBox getDanmuOpen() {
        return danmuCheck;
    }

    public boolean getDanmakuStatus() {
        return danmuCheck.isChecked();
    }

    /**
     * Called from the constructors before any view fields are assigned, so an override may only
     * touch views it finds itself.
     */
    protected void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_setting, this, true);
        setOrientation(VERTICAL);
        TextView screenView = findViewById(R.id.tab_screen);
        screenView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_select_svg_read_transverse, 0, 0);
        screenView.setText(R.string.mkz_screen_horizontal);
        setQualityText(ReadPrefs.getReadQuality(getContext()).getLabel());
    }

    /**
     * When reel mode is not supported at all, or this panel has reelSupported false, the tab shows
     * pager and is dimmed to half opacity and disabled. With reel supported, preferPager picks
     * between the pager and reel icon and label.
     */
    public void updatePageMode(boolean supportReelMode, boolean preferPager) {
        if (supportReelMode) {
            if (preferPager || !reelSupported) {
                pageModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_select_svg_read_flip, 0, 0);
                pageModeText.setText(R.string.mkz_setting_pager);
                if (!reelSupported) {
                    pageModeText.setAlpha(0.5f);
                    pageModeText.setEnabled(false);
                }
            } else {
                pageModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_select_svg_read_roll, 0, 0);
                pageModeText.setText(R.string.mkz_setting_reel);
            }
        } else {
            pageModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_select_svg_read_flip, 0, 0);
            pageModeText.setText(R.string.mkz_setting_pager);
            pageModeText.setAlpha(0.5f);
            pageModeText.setEnabled(false);
        }
    }

    /**
     * initLayout must run first, because every lookup below needs the inflated views. The light
     * text and danmaku box start from the values stored in ReadPrefs.
     */
    private void initViews(Context context) {
        initLayout(context);
        lightSwitchText = findViewById(R.id.tab_light_switch);
        danmuCheck = findViewById(R.id.tab_cbx_whether_barrage);
        pageModeText = findViewById(R.id.tab_page_mode);
        setLightSwitchText(!ReadPrefs.isReadLightChanged(getContext()));
        boolean danmuEnabled = ReadPrefs.isBarrageEnabled(context);
        danmuCheck.setChecked(danmuEnabled);
        pageModeText.setOnClickListener(this);
        findViewById(R.id.tab_download).setOnClickListener(this);
        findViewById(R.id.pre_chapter).setOnClickListener(this);
        findViewById(R.id.next_chapter).setOnClickListener(this);
        findViewById(R.id.tab_chapter).setOnClickListener(this);
        findViewById(R.id.tab_progress).setOnClickListener(this);
        findViewById(R.id.tab_quality).setOnClickListener(this);
        findViewById(R.id.tab_bright).setOnClickListener(this);
        lightSwitchText.setOnClickListener(this);
        findViewById(R.id.tab_screen).setOnClickListener(this);
        findViewById(R.id.tab_setting).setOnClickListener(this);
        findViewById(R.id.tab_send_barrage).setOnClickListener(this);
        danmuCheck.setOnClickListener(this);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        // The panel itself listens for clicks, so taps on its background reach onClick. They do
        // nothing unless the root's id matches one of the branches.
        setOnClickListener(this);
    }

    public void setProgressCallback(OnProgressChangeListener progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setClickListener(OnSettingClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Pages are 1-based and the seek bar is 0-based. For page 3 of 10, max becomes 9 and progress
     * becomes 2.
     */
    public void setProgress(int page, int total) {
        seekBar.setMax(total - 1);
        seekBar.setProgress(page - 1);
    }

    public void setQualityText(String text) {
        ((TextView) findViewById(R.id.tab_quality)).setText(text);
    }

    @Override
    public void onClick(View v) {
        // Codes sent to the listener: chapter list 1, quality 2, brightness 3, screen 4, settings
        // 5, progress 6, light switch 7, danmaku toggle 8, send danmaku 9, page mode 10, download
        // 11. Previous and next chapter use onMenuToggle instead, with false and true.
        if (v.getId() == R.id.pre_chapter) {
            if (menuClickListener != null) {
                menuClickListener.onMenuToggle(v, false);
            }
        } else if (v.getId() == R.id.tab_download) {
            if (menuClickListener != null) {
                menuClickListener.onMenuClick(v, 11);
            }
        } else if (v.getId() == R.id.tab_page_mode) {
            // The new mode is saved and shown before the listener runs, so a listener reading
            // ReadPrefs already sees the flipped value.
            setPageMode(!ReadPrefs.isReadMode(getContext()));
            if (menuClickListener != null) {
                menuClickListener.onMenuClick(v, 10);
            }
        } else if (v.getId() == R.id.next_chapter) {
            if (menuClickListener != null) {
                menuClickListener.onMenuToggle(v, true);
            }
        } else if (v.getId() == R.id.tab_chapter) {
            if (menuClickListener != null) {
                menuClickListener.onMenuClick(v, 1);
            }
        } else if (v.getId() == R.id.tab_progress) {
            if (menuClickListener != null) {
                menuClickListener.onMenuClick(v, 6);
            }
        } else if (v.getId() == R.id.tab_quality) {
            if (menuClickListener != null) {
                menuClickListener.onMenuClick(v, 2);
            }
        } else if (v.getId() == R.id.tab_bright) {
            if (menuClickListener != null) {
                menuClickListener.onMenuClick(v, 3);
            }
        } else if (v.getId() == R.id.tab_light_switch) {
            if (menuClickListener != null) {
                menuClickListener.onMenuClick(v, 7);
            }
        } else if (v.getId() == R.id.tab_screen) {
            if (menuClickListener != null) {
                menuClickListener.onMenuClick(v, 4);
            }
        } else if (v.getId() == R.id.tab_setting) {
            if (menuClickListener != null) {
                menuClickListener.onMenuClick(v, 5);
            }
        } else if (v.getId() == R.id.tab_cbx_whether_barrage) {
            if (menuClickListener != null) {
                menuClickListener.onMenuClick(v, 8);
            }
        } else if (v.getId() == R.id.tab_send_barrage) {
            if (menuClickListener != null) {
                menuClickListener.onMenuClick(v, 9);
            }
        }
    }

    private void setPageMode(boolean isPagerMode) {
        ReadPrefs.setReadMode(getContext(), isPagerMode);
        if (isPagerMode) {
            pageModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_select_svg_read_flip, 0, 0);
            pageModeText.setText(R.string.mkz_setting_pager);
        } else {
            pageModeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_select_svg_read_roll, 0, 0);
            pageModeText.setText(R.string.mkz_setting_reel);
        }
    }

    /**
     * Called with the inverse of ReadPrefs.isReadLightChanged during setup, so an unchanged
     * setting counts as auto light.
     */
    public void setLightSwitchText(boolean isAutoLight) {
        if (!isAutoLight) {
            lightSwitchText.setText(getResources().getString(R.string.light_on));
        } else {
            lightSwitchText.setText(getResources().getString(R.string.light_off));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are reported, so the calls from setProgress do not echo back. Adding 1
        // turns progress 2 of max 9 into page 3 of 10.
        if (fromUser && progressCallback != null) {
            progressCallback.onProgressChanging(progress + 1, seekBar.getMax() + 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progressCallback != null) {
            // Reports the final position on release, whether or not the drag changed it, with the
            // same +1 conversion back to 1-based values.
            progressCallback.onProgressStopped(seekBar.getProgress() + 1, seekBar.getMax() + 1);
        }
    }

    public interface OnSettingClickListener {
        void onMenuClick(View v, int i);

        void onMenuToggle(View v, boolean z);
    }

    public interface OnProgressChangeListener {
        void onProgressChanging(int i, int i2);

        void onProgressStopped(int i, int i2);
    }
}
