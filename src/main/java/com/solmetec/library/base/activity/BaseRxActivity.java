package com.solmetec.library.base.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.umeng.umzid.cache.aev;
import com.umeng.umzid.cache.afg;
import com.umeng.umzid.cache.asq;
import com.umeng.umzid.cache.ata;
import com.umeng.umzid.cache.ato;
import com.umeng.umzid.cache.atp;
import com.umeng.umzid.cache.ayh;
import com.umeng.umzid.cache.yo;
import com.umeng.umzid.cache.yr;

public abstract class BaseRxActivity extends AppCompatActivity {

    /**
     * 标志是否是全屏
     */
    protected boolean fullScreen = false;
    /**
     * 标识状态栏是否透明
     */
    protected boolean statusBarTransparent = false;
    protected boolean statusBarLightText = false;

    /**
     * Each lifecycle callback below pushes its event here, and lifecycle() and the binders read
     * from it.
     */
    private final ayh<yr> lifecycleSubject = ayh.m();
    public boolean skipNetworkCheck = false;

    public asq<yr> lifecycle() {
        return lifecycleSubject.e();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start events are emitted after super returns, so subscribers see the activity already in
        // that state.
        lifecycleSubject.a(yr.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.a(yr.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.a(yr.RESUME);
        if (!skipNetworkCheck && !afg.a()) {
        }
    }

    protected void applyWindowStyle() {

        Window window = this.getWindow();
        // requestFeature only takes effect if called before setContentView, so call this method
        // before the content is set.
        if (this.fullScreen) {
            // full screen
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // The translucent flag is added and then cleared again. What remains is a layout drawn
            // under a transparent status bar, with dark status bar icons from the light-status-bar
            // flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                window.setStatusBarColor(Color.TRANSPARENT);
                this.statusBarTransparent = true;

            } else {

                // Before M the light-status-bar flag does not exist, so only the layout is
                // extended under the status bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                this.statusBarTransparent = true;
            }
            // setStatusBarColor needs Lollipop or newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * 代码设置状态栏内距
     */
    public void setStatusBarHeight(View view) {
        // Sizes the view to the status bar height at full width. The view's parent must accept
        // LinearLayout params.
        int statusBarHeight = aev.b(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        view.setLayoutParams(params);
    }

    @Override
    protected void onPause() {
        // Teardown events are emitted before super, so bound work is told before the activity
        // actually stops.
        lifecycleSubject.a(yr.PAUSE);
        super.onPause();
        if (!skipNetworkCheck && !afg.a()) {
        }

    }

    @Override
    protected void onStop() {
        lifecycleSubject.a(yr.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.a(yr.DESTROY);
        super.onDestroy();
    }

    /**
     * Each item is paired with the latest lifecycle event. If that event is at or after START and
     * before STOP in yr's declared order, it is released straight away. Otherwise it is held until
     * the next START. The pair is then unwrapped, and the stream ends on DESTROY.
     */
    public <T> asq.c<T, T> bindToLifecycle() {
        return new asq.c<T, T>() {
            @Override
            public asq<T> a(asq<T> sourceObservable) {
                asq<yr> lifecycleEvents = lifecycle().j();
                return sourceObservable.a(ata.a())
                        .a(lifecycleEvents, new atp<T, yr, Pair<T, yr>>() {
                            @Override
                            public Pair<T, yr> a(T t, yr event) {
                                return new Pair<T, yr>(t, event);
                            }
                        })
                        .b(new ato<Pair<T, yr>, asq<yr>>() {
                            @Override
                            public asq<yr> a(Pair<T, yr> pair) {
                                return pair.second.compareTo(yr.START) >= 0
                                        && pair.second.compareTo(yr.STOP) < 0
                                        ? asq.b(yr.START)
                                        : lifecycleEvents
                                        .c(new ato<yr, Boolean>() {
                                            @Override
                                            public Boolean a(yr event) {
                                                return event == yr.START;
                                            }
                                        })
                                        .b(1);
                            }
                        })
                        .e(new ato<Pair<T, yr>, T>() {
                            @Override
                            public T a(Pair<T, yr> pair) {
                                return pair.first;
                            }
                        })
                        .a(bindUntilEvent(yr.DESTROY));
            }
        };
    }

    /**
     * Completes the stream when the given event is emitted.
     */
    public final <T> asq.c<T, T> bindUntilEvent(yr event) {
        return yo.a(lifecycleSubject, event);
    }

    /**
     * 忽略返回时可能抛出的IllegalStateException
     */
    @Override
    public void onBackPressed() {
        // Any IllegalStateException is swallowed, so a back press during state saving does
        // nothing.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
        }
    }
}
