/*
 * Runs the launch sequence as fragments swapped into the content view: a start screen for one
 * second, then the welcome screens, a cached start advert, or straight to MainActivity. close()
 * ends the sequence, records that the welcome has been seen, and finishes this activity. The
 * delayed step is posted on a main-thread handler and dropped in onDestroy.
 */
package com.solmetec.mkzhd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkzhd.bean.StartAdvert;
import com.umeng.umzid.cache.Prefs;
import com.umeng.umzid.cache.StartAdvertCache;

/**
 * The launcher: shows the splash, then the intro on the first run or the splash advert that
 * MainActivity fetched last time, and opens MainActivity when that screen closes.
 */
public class SplashActivity extends BaseRxActivity implements OnCloseListener {
    private static final String KEY_WELCOME_SHOWN = "mkz_welcome_shown";
    private static final long SPLASH_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the last screen has been restored. Only a restored start screen still
        // needs its timer; any later screen is left showing without rescheduling.
        if (savedInstanceState != null) {
            if (!(getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof StartFragment)) {
                return;
            }
        } else {
            show(new StartFragment());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNext();
            }
        }, SPLASH_MILLIS);
    }

    private void showNext() {
        if (isFinishing()) {
            return;
        }
        // The flag is written only in close(), so the welcome returns on every launch until one
        // sequence has closed.
        if (!Prefs.getPreferences(this).getBoolean(KEY_WELCOME_SHOWN, false)) {
            show(new WelcomeFragment());
            return;
        }
        StartAdvert advert = StartAdvertCache.readStartAdvert(this);
        if (StartAdvertCache.isAdShowable(this, advert)) {
            StartAdvertCache.incrementShowCount(this);
            show(StartAdFragment.newInstance(advert));
        } else {
            close();
        }
    }

    private void show(Fragment fragment) {
        // commitAllowingStateLoss is used because the delayed step may fire after state has been
        // saved, where commit() would throw.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void close() {
        // Ignores a second call, which would otherwise start MainActivity twice.
        if (closed) {
            return;
        }
        closed = true;
        SharedPreferences prefs = Prefs.getPreferences(this);
        prefs.edit().putBoolean(KEY_WELCOME_SHOWN, true).apply();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
