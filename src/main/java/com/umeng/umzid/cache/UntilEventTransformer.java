/*
 * Wraps a source stream so that it stops when a lifecycle stream emits one chosen event. call
 * applies takeUntil with a filtered lifecycle stream. Equality and hashing use both the lifecycle
 * stream and the event.
 */
package com.umeng.umzid.cache;

import javax.annotation.Nonnull;
import rx.Observable;

final class UntilEventTransformer<T, R> implements LifecycleObservable<T> {
    final Observable<R> lifecycle;
    final R event;

    public UntilEventTransformer(@Nonnull Observable<R> lifecycle, @Nonnull R event) {
        this.lifecycle = lifecycle;
        this.event = event;
    }

    @Override
    public Observable<T> call(Observable<T> source) {
        // takeUntil completes the source at the first lifecycle item equal to event; other
        // lifecycle items are filtered out and have no effect.
        return source.takeUntil(UntilEventFilter.filter(lifecycle, event));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UntilEventTransformer that = (UntilEventTransformer) o;

        return lifecycle.equals(that.lifecycle) && event.equals(that.event);
    }

    @Override
    public int hashCode() {
        int result = lifecycle.hashCode();
        result = 31 * result + event.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "UntilEventObservableTransformer{" +
                "lifecycle=" + lifecycle +
                ", event=" + event +
                '}';
    }
}
