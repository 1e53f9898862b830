/*
 * Builds a transformer that ends a stream at the first matching lifecycle event; null arguments
 * throw NullPointerException before anything is built.
 */
package com.umeng.umzid.cache;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import rx.Observable;

public class LifecycleUtil {
    @CheckReturnValue
    @Nonnull
    public static <T, R> LifecycleObservable<T> bindUntilEvent(@Nonnull Observable<R> lifecycle, @Nonnull R event) {
        Preconditions.checkNotNull(lifecycle, "lifecycle == null");
        Preconditions.checkNotNull(event, "event == null");
        return new UntilEventTransformer<>(lifecycle, event);
    }
}
