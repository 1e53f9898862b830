/*
 * An RxJava observer for lists of comics that ignores completion and every emitted list, and
 * passes only the stack trace of an error to DebugLog.logDebug.
 */
package com.solmetec.mkzhd.business.user;

import com.umeng.umzid.cache.DebugLog;
import com.solmetec.library.base.bean.ComicBean;

import java.util.List;

import rx.Observer;

class ComicListObserver implements Observer<List<ComicBean>> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable throwable) {
        DebugLog.logDebug(throwable.getStackTrace());
    }

    @Override
    public void onNext(List<ComicBean> comics) {

    }
}
