package com.solmetec.mkzhd.business.user;

import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.asr;
import com.solmetec.library.base.bean.ComicBean;

import java.util.List;

/**
 * Subscriber for comic-list streams that only logs errors; emitted lists and completion are
 * ignored.
 */
class ComicListObserver implements asr<List<ComicBean>> {

    @Override
    public void q_() {

    }

    @Override
    public void a(Throwable throwable) {
        DebugLog.logDebug(throwable.getStackTrace());
    }

    @Override
    public void a(List<ComicBean> comics) {

    }
}
