/*
 * Activity base that republishes each lifecycle callback as an RxJava ActivityEvent and builds
 * transformers that hold or end streams by those events. Create, start and resume are emitted
 * after super, while pause, stop and destroy are emitted before it, so subscribers react before
 * the framework tears down. It also styles the window, sizes a status-bar spacer view and swallows
 * IllegalStateException on back presses.
 */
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

import com.umeng.umzid.cache.ScreenUtils;
import com.umeng.umzid.cache.DebugLog;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;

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
     * A BehaviorSubject replays its latest event to each new subscriber, so withLatestFrom in
     * bindToLifecycle learns the current state at once instead of waiting for the next callback.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    public boolean skipNetworkCheck = false;

    public Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
        if (!skipNetworkCheck && !DebugLog.isEnabled()) {
        }
    }

    /**
     * Must run before any content is set, because requestFeature throws once content has been
     * added; fullScreen must be assigned first, since it is read here.
     */
    protected void applyWindowStyle() {

        Window window = this.getWindow();
        if (this.fullScreen) {
            // full screen
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so dark status icons are requested
            // only on M and up; the translucent flag is added and then cleared, leaving the layout
            // flags and the transparent color in effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                window.setStatusBarColor(Color.TRANSPARENT);
                this.statusBarTransparent = true;

            } else {

                // Below M the content is still laid out behind the status bar, but no dark icons
                // are requested.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                this.statusBarTransparent = true;
            }
            // setStatusBarColor exists only from API 21, so older devices keep their default bar
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * 代码设置状态栏内距
     */
    public void setStatusBarHeight(View view) {
        // Makes the view full width and exactly as tall as the status bar, so content after it
        // starts below a transparent bar; the params are LinearLayout ones.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        view.setLayoutParams(params);
    }

    @Override
    protected void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
        if (!skipNetworkCheck && !DebugLog.isEnabled()) {
        }

    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    /**
     * Returns a transformer that delivers items on the main thread only while started, holds the
     * rest until the next START, and unsubscribes the whole chain on DESTROY.
     */
    public <T> Observable.Transformer<T, T> bindToLifecycle() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> sourceObservable) {
                Observable<ActivityEvent> lifecycleEvents = lifecycle().share();
                // Each item is paired with the latest event; an item arriving before any event has
                // been emitted is dropped by withLatestFrom.
                return sourceObservable.observeOn(AndroidSchedulers.mainThread())
                        .withLatestFrom(lifecycleEvents, new Func2<T, ActivityEvent, Pair<T, ActivityEvent>>() {
                            @Override
                            public Pair<T, ActivityEvent> call(T t, ActivityEvent event) {
                                return new Pair<T, ActivityEvent>(t, event);
                            }
                        })
                        .delay(new Func1<Pair<T, ActivityEvent>, Observable<ActivityEvent>>() {
                            @Override
                            public Observable<ActivityEvent> call(Pair<T, ActivityEvent> pair) {
                                // ActivityEvent order is CREATE, START, RESUME, PAUSE, STOP,
                                // DESTROY, so START through PAUSE pass at once; e.g. an item
                                // tagged STOP waits until the next START is emitted.
                                return pair.second.compareTo(ActivityEvent.START) >= 0
                                        && pair.second.compareTo(ActivityEvent.STOP) < 0
                                        ? Observable.just(ActivityEvent.START)
                                        : lifecycleEvents
                                        .filter(new Func1<ActivityEvent, Boolean>() {
                                            @Override
                                            public Boolean call(ActivityEvent event) {
                                                return event == ActivityEvent.START;
                                            }
                                        })
                                        .take(1);
                            }
                        })
                        .map(new Func1<Pair<T, ActivityEvent>, T>() {
                            @Override
                            public T call(Pair<T, ActivityEvent> pair) {
                                return pair.first;
                            }
                        })
                        .compose(bindUntilEvent(ActivityEvent.DESTROY));
            }
        };
    }

    public final <T> Observable.Transformer<T, T> bindUntilEvent(ActivityEvent event) {
        // The returned transformer completes the stream when lifecycleSubject emits the given
        // event; e.g. PAUSE ends it at the next pause.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    /**
     * 忽略返回时可能抛出的IllegalStateException
     */
    @Override
    public void onBackPressed() {
        // Exceptions of any other type still propagate to the caller.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
        }
    }
}
