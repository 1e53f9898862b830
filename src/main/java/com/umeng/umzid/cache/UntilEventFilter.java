package com.umeng.umzid.cache;

import javax.annotation.Nonnull;
import rx.Observable;
import rx.functions.Func1;

/**
 * Filters lifecycle observables by event.
 */
final class UntilEventFilter {

  /**
   * Returns an observable that only emits the lifecycle events equal to the given event.
   */
  @Nonnull
  static <T> Observable<T> filter(@Nonnull Observable<T> source, @Nonnull final T event) {
    return source.filter(new Func1<T, Boolean>() {
      @Override public Boolean call(T lifecycleEvent) {
          // Calls equals on the emitted event, so a null lifecycle emission would throw.
          return lifecycleEvent.equals(event);
      }
    });
  }
}
