/*
 * Callers receive either onData with the value or onMessage with the error text.
 */
package com.solmetec.mkzhd.business.detail.comicdetail;

/**
 * Receives the outcome of one ComicDetailRequester call: the value on success, or the error's
 * text on failure.
 */
public interface ResultCallback<T> {
    void onData(T data);

    void onMessage(String msg);
}
