/*
 * A DialogFragment that sets up its own window from arguments, reports dismissal to a listener and
 * republishes each lifecycle callback into a BehaviorSubject for RxJava streams. onAttach picks
 * the DismissListener and onDismiss calls it. onCreateDialog styles the window through
 * applyWindowStyle, which reads the optional keys animation, x, y, width, height and gravity. The
 * subject feeds lifecycleObservable, bindUntilEvent and lifecycleTransformer, which let callers
 * end a stream at a given event or hold items back while the dialog is not started.
 */
package com.umeng.umzid.cache;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solmetec.mkzhd.R;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;

public class LifecycleDialogFragment extends DialogFragment {
    private DismissListener listener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Any exception from the framework's show is discarded, so a show that fails leaves no
            // dialog and reports nothing to the caller.
            super.show(manager, tag);
        } catch (Exception ignored) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        applyWindowStyle(dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    protected void applyWindowStyle(Dialog dialog) {
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // An animation argument replaces the default mkz_ani_push_top window animation.
            window.setWindowAnimations(getArguments() != null && getArguments().containsKey("animation") ?
                    getArguments().getInt("animation") : R.style.mkz_ani_push_top);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            WindowManager.LayoutParams params = window.getAttributes();
            // Bundle.getInt returns 0 for a missing key, so x and y default to 0 with or without
            // arguments.
            params.x = getArguments() == null ? 0 : getArguments().getInt("x");
            params.y = getArguments() == null ? 0 : getArguments().getInt("y");
            // The activity's decor view height bounds the default dialog height, so the activity
            // needs to be laid out for it to be nonzero.
            int contentHeight = getActivity().getWindow().getDecorView().getHeight();
            params.width = (getArguments() == null || !getArguments().containsKey("width")) ? WindowManager.LayoutParams.MATCH_PARENT : getArguments().getInt("width");
            // Without a height argument the dialog takes 60% of the decor height but does not run
            // past its bottom: for height 2000 and y 300 that is min(1700, 1200) = 1200, and for y
            // 1000 it is min(1000, 1200) = 1000.
            params.height = (getArguments() == null || !getArguments().containsKey("height")) ? Math.min(contentHeight - params.y, (int) (contentHeight * 0.6f)) : getArguments().getInt("height");
            params.gravity = (getArguments() == null || !getArguments().containsKey("gravity")) ? Gravity.START | Gravity.TOP : getArguments().getInt("gravity");

            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            params.dimAmount = 0.6f;
            window.setAttributes(params);
        }
    }

    /**
     * A BehaviorSubject keeps the latest event, so a new subscriber immediately receives the
     * current lifecycle stage.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    public final Observable<FragmentEvent> lifecycleObservable() {
        return lifecycleSubject.asObservable();
    }

    public final <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
        // The dismiss listener is looked up in the parent fragment first, then the target
        // fragment, then the host context; if none implements DismissListener, a dismissal
        // notifies nobody.
        if (getParentFragment() instanceof DismissListener) {
            listener = (DismissListener) getParentFragment();
        } else if (getTargetFragment() instanceof DismissListener) {
            listener = (DismissListener) getTargetFragment();
        } else if (context instanceof DismissListener) {
            listener = (DismissListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MkzToolBarStyle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // From here on each event is published before calling super, so subscribers see it before
        // the framework tears that stage down.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    /**
     * Holds back items until the dialog is started and ends the stream at DESTROY.
     */
    public <T> Observable.Transformer<T, T> lifecycleTransformer() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Shared so that withLatestFrom and each delay filter below use one subscription
                // to the subject.
                final Observable<FragmentEvent> lifecycle = lifecycleObservable().share();
                // withLatestFrom drops any item that arrives before a lifecycle event has been
                // emitted, and pairs the rest with the latest event.
                return observable
                        .observeOn(AndroidSchedulers.mainThread())
                        .withLatestFrom(lifecycle, new Func2<T, FragmentEvent, Pair<T, FragmentEvent>>() {

                            @Override
                            public Pair<T, FragmentEvent> call(T result, FragmentEvent lifecycleEvent) {
                                return new Pair<>(result, lifecycleEvent);
                            }
                        })
                        .delay(new Func1<Pair<T, FragmentEvent>, Observable<FragmentEvent>>() {
                            @Override
                            public Observable<FragmentEvent> call(Pair<T, FragmentEvent> pair) {
                                // FragmentEvent values are ordered ATTACH through DETACH, so this
                                // range is START, RESUME and PAUSE, where the item goes out at
                                // once. Paired with any other event it waits for the next START,
                                // e.g. an item arriving after STOP is released when the dialog
                                // starts again.
                                if (pair.second.compareTo(FragmentEvent.START) >= 0 && pair.second.compareTo(FragmentEvent.STOP) < 0) {
                                    return Observable.just(FragmentEvent.START);
                                } else {
                                    return lifecycle.filter(new Func1<FragmentEvent, Boolean>() {
                                        @Override
                                        public Boolean call(FragmentEvent lifecycleEvent) {
                                            return lifecycleEvent == FragmentEvent.START;
                                        }
                                    }).take(1);
                                }
                            }
                        })
                        .map(new Func1<Pair<T, FragmentEvent>, T>() {
                            @Override
                            public T call(Pair<T, FragmentEvent> pair) {
                                return pair.first;
                            }
                        })
                        .compose(LifecycleDialogFragment.this.<T>bindUntilEvent(FragmentEvent.DESTROY));
            }
        };
    }

    public interface DismissListener {
        void onDialogDismissed();
    }
}
