/*
 * An RxJava transformer type that maps a stream to the same element type.
 */
package com.umeng.umzid.cache;
import rx.Observable;

public interface LifecycleObservable<T> extends Observable.Transformer<T, T> {}
