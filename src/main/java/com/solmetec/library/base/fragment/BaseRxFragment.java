/*
 * Fragment base that publishes each lifecycle callback as a FragmentEvent on a BehaviorSubject and
 * offers Rx transformers built on it. bindUntilEvent ends a stream at a chosen event, and
 * bindToLifecycle also holds items until the fragment is started. Creation callbacks emit after
 * calling super and teardown callbacks emit before it, so subscribers hear of teardown before the
 * framework runs it. It also wraps content under a status-bar-height spacer and creates fragments
 * reflectively.
 */
package com.solmetec.library.base.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;
import rx.functions.Func2;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.functions.Func1;
import com.solmetec.library.views.StatusRootLinearLayout;

import rx.Observable;
import com.solmetec.mkzhd.common.utils.DensityUtils;

public abstract class BaseRxFragment extends Fragment {

    private View rootView;

    /**
     * When true, wrapWithStatusBar leaves out the spacer and the container holds only the content.
     */
    protected boolean isStatusBarAttached = false;


    /**
     * As a BehaviorSubject it replays the latest event to each new subscriber, which lets
     * withLatestFrom know the current state right away.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    public void setStatusBarHeight(View child) {
        // These are LinearLayout params, so the child must sit in a LinearLayout such as the
        // wrapWithStatusBar container.
        int statusBarHeight = DensityUtils.getStatusBarHeight(getActivity());
        child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
    }


    public <T> Observable.Transformer<T, T> bindToLifecycle() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                //数据只在 onStart 与 onStop 之间发出，否则等到下一次 onStart；onDestroy 时解除绑定
                final Observable sharedLifecycle = lifecycle().share();

                // Each item is paired with the most recent lifecycle event; items arriving before
                // any event has been emitted are dropped by withLatestFrom. share() gives the
                // pairing and the START wait below one common subscription, so the wait sees only
                // events emitted after it begins.
                return source.observeOn(AndroidSchedulers.mainThread()).withLatestFrom(sharedLifecycle, new Func2<T, FragmentEvent, Pair<T, FragmentEvent>>() {
                            @Override
                            public Pair<T, FragmentEvent> call(T data, FragmentEvent isDestroyed) {
                                return new Pair<>(data, isDestroyed);
                            }
                        })
                        .delay(new Func1<Pair<T, FragmentEvent>, Observable<FragmentEvent>>() {
                            @Override
                            public Observable<FragmentEvent> call(Pair<T, FragmentEvent> pair) {
                                // FragmentEvent order runs ATTACH, CREATE, CREATE_VIEW, START,
                                // RESUME, PAUSE, STOP, DESTROY_VIEW, DESTROY, DETACH, so START,
                                // RESUME and PAUSE pass at once, while an item paired with STOP or
                                // CREATE_VIEW waits for the next START. After the delay the pair
                                // is unwrapped, and bindUntilEvent ends the stream at DESTROY.
                                if (pair.second.compareTo(FragmentEvent.START) >= 0 && pair.second.compareTo(FragmentEvent.STOP) < 0) {
                                    //当前状态已在 onStart 之后、onStop 之前，直接发出
                                    return Observable.just(FragmentEvent.START);
                                }
                                //等待下一个onStart扔过来
                                return sharedLifecycle.filter(new Func1<FragmentEvent, Boolean>() {
                                    @Override
                                    public Boolean call(FragmentEvent event) {
                                        return event == FragmentEvent.START;
                                    }
                                }).take(1);
                            }
                        })
                        .map(new Func1<Pair<T, FragmentEvent>, T>() {
                            @Override
                            public T call(Pair<T, FragmentEvent> pair) {
                                return pair.first;
                            }
                        }).compose(BaseRxFragment.this.<T>bindUntilEvent(FragmentEvent.DESTROY));
            }
        };
    }

    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onDestroy() {
        // Emitted before super.onDestroy so streams bound until DESTROY stop before the
        // framework's own teardown runs.
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Emitted after super.onStart so items held by bindToLifecycle are released once the
        // fragment is started.
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onStop() {
        // Emitted first, so items arriving from now on are held until the next START.
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    public View wrapWithStatusBar(View contentView) {
        // Each call replaces rootView with a new spacer, transparent unless a background is found
        // below.
        rootView = new View(getContext());
        setStatusBarHeight(rootView);
        rootView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        StatusRootLinearLayout container = new StatusRootLinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        if (contentView instanceof ViewGroup) {
            ViewGroup groupView = (ViewGroup) contentView;
            View gridChild = groupView.getChildAt(0);
            // Color source, in order: the first child's ColorDrawable color, else the first
            // child's background drawable itself, else the group's own ColorDrawable color;
            // otherwise, or for a non-ViewGroup, the spacer stays transparent.
            if (gridChild != null && gridChild.getBackground() != null && gridChild.getBackground() instanceof ColorDrawable) {
                rootView.setBackgroundColor(((ColorDrawable) gridChild.getBackground()).getColor());
            } else if (gridChild != null && gridChild.getBackground() != null) {
                rootView.setBackgroundDrawable(gridChild.getBackground());
            } else if (groupView.getBackground() != null && groupView.getBackground() instanceof ColorDrawable) {
                rootView.setBackgroundColor(((ColorDrawable) groupView.getBackground()).getColor());
            }
        }
        if (!isStatusBarAttached) {
            container.addView(rootView);
        }
        // Content is always added last, so it sits below the spacer in the vertical layout.
        container.addView(contentView);
        return container;
    }

    public static <T extends Fragment> T newFragment(Class fragmentClass, Bundle arguments) {
        T fragment = null;
        try {
            // Uses the class's no-argument constructor through reflection; the cast to T is
            // unchecked, so a mismatched class fails only where the result is used.
            fragment = (T) fragmentClass.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    public void onSetArguments(Bundle argument) {

    }
}
