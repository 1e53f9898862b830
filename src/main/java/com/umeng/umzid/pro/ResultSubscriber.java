/*
 * Subclasses implement onResult, which runs once for each onNext value; onError only logs, so
 * subclasses get no error callback and must not wait for one.
 */
package com.umeng.umzid.pro;

import com.umeng.umzid.cache.DebugLog;

import rx.Subscriber;

/**
 * A subscriber that hands each result to {@link #onResult(Object)}; a failed request is only logged.
 */
public abstract class ResultSubscriber<T> extends Subscriber<T> {

    protected abstract void onResult(T data);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        DebugLog.logError(e);
    }

    @Override
    public void onNext(T data) {
        onResult(data);
    }
}
