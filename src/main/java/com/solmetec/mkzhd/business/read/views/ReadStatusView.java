/*
 * Builds a status strip for the reader that shows the chapter name and position, network type,
 * clock and battery level. Building it registers a network receiver and a battery receiver on the
 * context and starts a clock timer that updates every minute. The owner must call release to
 * unregister both receivers and cancel the timer. Chapter text is rewritten only when the name,
 * index or total actually changes.
 */
package com.solmetec.mkzhd.business.read.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.umzid.cache.TextFormatUtils;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.NetworkUtil;
import com.solmetec.mkzhd.R;

import java.text.SimpleDateFormat;

/**
 * Description:阅读时的状态栏
 */

public class ReadStatusView extends LinearLayout {
    private TextView chapterText;
    private TextView chapterPositionText;
    private TextView netStatusText;
    private TextView timeText;
    private ProgressBar batteryBar;
    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver batteryReceiver;
    private CountDownTimer clockTimer;

    private String chapterName;
    /**
     * Both start at -1, so the first updateChapterInfo call always differs from the stored state
     * and writes the text.
     */
    private int totalChapters = -1;
    private int chapterIndex = -1;

    public ReadStatusView(Context context) {
        super(context);
        initView(context);
    }

    public ReadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_status, this, true);
        setBackgroundResource(R.color.mkz_read_status_bg);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        chapterText = findViewById(R.id.chapter);
        chapterPositionText = findViewById(R.id.chapter_position);
        netStatusText = findViewById(R.id.net_status);
        timeText = findViewById(R.id.time);
        batteryBar = findViewById(R.id.battery);
        startClock();
        registerNetworkReceiver(context);
        registerBatteryReceiver(context);
    }

    /**
     * Returns early when the index, total and name all match the last call. Otherwise it stores
     * them and rewrites both labels, so repeated page events with the same chapter cost nothing.
     */
    public synchronized void updateChapterInfo(String chapterName, boolean fullName, int totalChapters, int chapterIndex) {
        if (this.chapterIndex == chapterIndex && this.totalChapters == totalChapters &&
                TextUtils.equals(chapterName, this.chapterName)) {
            return;
        }
        Log.d("DataOpt", "updateChapterInfo" + chapterIndex);
        this.chapterName = chapterName;
        this.totalChapters = totalChapters;
        this.chapterIndex = chapterIndex;
        // The raw name is shown only for a full name that is not a bare chapter number. A number
        // like "12" gets a chapter suffix character appended instead.
        if (fullName && !TextFormatUtils.isChapterNumber(chapterName)) {
            chapterText.setText(chapterName);
        } else {
            chapterText.setText(chapterName + "话");
        }
        chapterPositionText.setText(chapterIndex + "/" + totalChapters);
    }

    /**
     * Any exception is swallowed. A failure while unregistering the network receiver also skips
     * the battery unregister and the timer cancel that follow it.
     */
    public void release() {
        try {
            getContext().unregisterReceiver(networkReceiver);
            getContext().unregisterReceiver(batteryReceiver);
            if (clockTimer != null) {
                clockTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    private void registerNetworkReceiver(Context context) {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int status = NetworkUtil.getNetworkType(context);
                // A type of 0 shows the offline label, 1 shows WIFI, and any other value n shows n
                // followed by G, so 4 shows 4G.
                if (status == 0) {
                    netStatusText.setText("离线");
                } else {
                    netStatusText.setText(status == 1 ? "WIFI" : status + "G");
                }
            }
        };
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void registerBatteryReceiver(Context context) {
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int progress = -1;
                // Missing extras leave progress at -1. Otherwise the level is scaled to a
                // percentage, so level 45 at scale 50 gives 90.
                if (level >= 0 && scale > 0) {
                    progress = (int) ((level * 100.0f) / scale);
                }
                batteryBar.setProgress(progress);
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so this receiver gets the current level
        // right after registering.
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private void startClock() {
        final SimpleDateFormat sdf = CalendarUtils.getDateFormat("HH:mm");
        // Long.MAX_VALUE is the countdown length and 60000 ms is the tick interval. Each tick
        // writes the current time as HH:mm, and onFinish does nothing.
        clockTimer = new CountDownTimer(Long.MAX_VALUE, 60000) {
            @Override
            public void onTick(long l) {
                timeText.setText(sdf.format(CalendarUtils.currentTimeMillis()));
            }

            @Override
            public void onFinish() {
            }
        };
        clockTimer.start();
    }
}
