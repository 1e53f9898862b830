/*
 * Base dialog fragment that mirrors its own lifecycle into an Rx stream and sizes its window from
 * arguments. Each lifecycle callback pushes the matching FragmentEvent into a BehaviorSubject;
 * bindToLifecycle and bindUntilEvent read that stream, so subscriptions deliver items only while
 * the fragment is started and end at DESTROY. onCreateDialog builds the dialog and hands it to
 * configureWindow, which reads optional arguments for animation, position, size and gravity.
 * onAttach picks a DismissListener from the parent fragment, the target fragment or the host
 * context, and onDismiss notifies it.
 */
package com.solmetec.mkzhd.base.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;
import rx.functions.Func2;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.functions.Func1;

import rx.Observable;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Keeps the latest lifecycle event and replays it to each new subscriber; it starts with no
     * value, so nothing is emitted before onAttach pushes ATTACH.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject;
    /**
     * Set in onAttach; stays null when no candidate implements DismissListener, and onDismiss then
     * notifies no one.
     */
    private DismissListener dismissListener;

    public BaseDialogFragment() {
        lifecycleSubject =BehaviorSubject.create();
    }

    /**
     * 设置弹窗的动画、背景、位置和大小
     */
    protected void configureWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // Every argument key is optional; a missing key, or a null arguments bundle, falls
            // back to the value coded in each expression.
            window.setWindowAnimations(getArguments() != null && getArguments().containsKey("animation") ?
                    getArguments().getInt("animation") : 2131755427);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            WindowManager.LayoutParams params = window.getAttributes();
            // Bundle.getInt returns 0 for an absent key, so x and y default to 0 even when the
            // bundle exists without them.
            params.x = getArguments() == null ? 0 : getArguments().getInt("x");
            params.y = getArguments() != null ? getArguments().getInt("y") : 0;
            int windowHeight = getActivity().getWindow().getDecorView().getHeight();
            params.width = getArguments() != null && getArguments().containsKey("width") ? getArguments().getInt("width") : WindowManager.LayoutParams.MATCH_PARENT;
            // The default height is the smaller of the space below y and 60% of the decor view
            // height; with a 2000 px decor view and y = 300 that is min(1700, 1200) = 1200, and
            // with y = 1000 it is min(1000, 1200) = 1000.
            params.height = getArguments() != null && getArguments().containsKey("height") ? getArguments().getInt("height") : Math.min(windowHeight - params.y, (int) (windowHeight * 0.6f));
            // With the default TOP | START gravity, x and y act as offsets from the top-start
            // corner of the screen.
            params.gravity = getArguments() != null && getArguments().containsKey("gravity") ? getArguments().getInt("gravity") : Gravity.TOP | Gravity.START;
            // dimAmount only takes effect when FLAG_DIM_BEHIND is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            params.dimAmount = 0.6f;
            // The attributes are edited on a local object, so nothing changes until they are
            // written back here.
            window.setAttributes(params);
        }
    }

    public <T> Observable.Transformer<T, T> bindToLifecycle() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> sourceObservable) {
                // share() lets withLatestFrom and each item's wait for START use a single
                // subscription to the lifecycle stream.
                final Observable<FragmentEvent> events = lifecycle().share();

                // 页面处于START与STOP之间时立即下发数据，否则等到下一次START再下发
                return sourceObservable.observeOn(AndroidSchedulers.mainThread()).withLatestFrom(events, new Func2<T, FragmentEvent, Pair<T, FragmentEvent>>() {
                    // Pairs each item with the latest lifecycle event; withLatestFrom drops any
                    // item that arrives before the lifecycle stream has emitted anything.
                    @Override
                    public Pair<T, FragmentEvent> call(T data, FragmentEvent event) {
                        return new Pair<T, FragmentEvent>(data, event);
                    }
                }).delay(new Func1<Pair<T, FragmentEvent>, Observable<FragmentEvent>>() {
                    @Override
                    public Observable<FragmentEvent> call(Pair<T, FragmentEvent> pair) {
                        // FragmentEvent compares by declaration order, so START, RESUME and PAUSE
                        // count as started and the item passes at once. STOP and anything later,
                        // or any event before START, hold the item until the next START; an item
                        // that arrives after STOP waits until the fragment restarts.
                        if (pair.second.compareTo(FragmentEvent.START) >= 0 && pair.second.compareTo(FragmentEvent.STOP) < 0) {
                            return Observable.just(FragmentEvent.START);
                        } else {
                            return events.filter(new Func1<FragmentEvent, Boolean>() {
                                @Override
                                public Boolean call(FragmentEvent event) {
                                    return event == FragmentEvent.START;
                                }
                            }).take(1);
                        }
                    }
                }).map(new Func1<Pair<T, FragmentEvent>, T>() {
                    // Strips the event back off. The final compose ends the stream at DESTROY,
                    // which also discards items still waiting for a START.
                    @Override
                    public T call(Pair<T, FragmentEvent> pair) {
                        return pair.first;
                    }
                }).compose(bindUntilEvent(FragmentEvent.DESTROY));
            }
        };
    }

    @NonNull
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);

        // The parent fragment is checked first, then the target fragment, then the host context;
        // the first one that implements DismissListener is used.
        if (getParentFragment() instanceof DismissListener) {
            dismissListener = (DismissListener) getParentFragment();
        } else if (getTargetFragment() instanceof DismissListener) {
            dismissListener = (DismissListener) getTargetFragment();
        } else if (context instanceof DismissListener) {
            dismissListener = (DismissListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lifecycleSubject.onNext(FragmentEvent.CREATE);

        // setStyle only takes effect before the dialog is created, which calling it from onCreate
        // ensures.
        setStyle(DialogFragment.STYLE_NO_TITLE, 2131755189);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Runs after super has created the dialog, so the window exists; subclasses can override
        // configureWindow to change the layout.
        configureWindow(dialog);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Teardown events are pushed before super runs, so streams bound to them end before the
        // fragment is torn down; creation events are pushed after super.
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
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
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
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception raised while showing is caught and dropped, so the caller gets no error
        // and no dialog is shown.
        try {
            super.show(manager, tag);
        } catch (Exception e) {

        }
    }

    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        // The returned transformer ends a stream as soon as the lifecycle subject emits the given
        // event.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    public interface DismissListener {
        void onDismissed();
    }
}
