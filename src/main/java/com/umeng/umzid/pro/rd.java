package com.umeng.umzid.pro;

import com.umeng.umzid.cache.DebugLog;

import rx.Subscriber;

/**
 * A subscriber that hands each result to {@link #b(Object)}; a failed request is only logged.
 */
public abstract class rd<T> extends Subscriber<T> {

    protected abstract void b(T data);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        DebugLog.logError(e);
    }

    @Override
    public void onNext(T data) {
        b(data);
    }
}
