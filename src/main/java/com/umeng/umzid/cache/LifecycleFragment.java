/*
 * Support-library fragment base that pushes each of its lifecycle callbacks into a
 * BehaviorSubject, so Rx streams can be bound to end at a chosen lifecycle event. The subject
 * holds the latest event, and bindToLifecycle reads it to pick the matching closing event. Both
 * binding methods hand the subject to LifecycleUtil.bindUntilEvent. Setup callbacks emit after
 * calling super, and teardown callbacks emit before it.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import rx.subjects.BehaviorSubject;

/**
 * Support fragment that reports its lifecycle as LifecycleEvent events, so requests started by it
 * can be bound to end with it.
 */
public abstract class LifecycleFragment extends Fragment {
    /**
     * The subject starts empty and then keeps the latest event, which getValue returns and which
     * new subscribers receive first.
     */
    private final BehaviorSubject<LifecycleEvent> lifecycleSubject = BehaviorSubject.create();
    /** Whether the fragment is the page the user sees, as setUserVisibleHint last said. */
    protected boolean userVisible;

    public final <T> LifecycleObservable<T> bindUntilEvent(LifecycleEvent event) {
        return LifecycleUtil.bindUntilEvent(lifecycleSubject, event);
    }

    /**
     * Ends the stream at the event that closes the latest one: a request started after the view
     * was created ends when the view is destroyed, one started once resumed ends at pause.
     */
    public final <T> LifecycleObservable<T> bindToLifecycle() {
        LifecycleEvent latest = lifecycleSubject.getValue();
        // DESTROY is the fallback before any event has been emitted, when getValue is null, and
        // after CREATE, which the switch does not list.
        LifecycleEvent end = LifecycleEvent.DESTROY;
        if (latest != null) {
            switch (latest) {
                case ATTACH: end = LifecycleEvent.DETACH; break;
                case CREATE_VIEW: end = LifecycleEvent.DESTROY_VIEW; break;
                case START: end = LifecycleEvent.STOP; break;
                case RESUME: end = LifecycleEvent.PAUSE; break;
                // Once the fragment is paused or stopped, a stream is bound to the next teardown
                // event still to come, so a request started while paused ends at stop.
                case PAUSE: end = LifecycleEvent.STOP; break;
                case STOP: end = LifecycleEvent.DESTROY_VIEW; break;
                case DESTROY_VIEW: end = LifecycleEvent.DESTROY; break;
                case DESTROY: end = LifecycleEvent.DETACH; break;
                default: break;
            }
        }
        return bindUntilEvent(end);
    }

    /**
     * Hook for a host that hands this fragment new arguments while it is shown.
     */
    public void onInitArguments(Bundle args) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Emitted after super, so subscribers see ATTACH only once the framework has finished
        // attaching.
        lifecycleSubject.onNext(LifecycleEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(LifecycleEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(LifecycleEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(LifecycleEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Emitted before super, so streams bound to PAUSE end while the fragment is still in its
        // resumed state, before the framework tears anything down.
        lifecycleSubject.onNext(LifecycleEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(LifecycleEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(LifecycleEvent.DETACH);
        super.onDetach();
    }
}
