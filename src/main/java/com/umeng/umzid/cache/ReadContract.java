/*
 * Defines the contracts the reader uses for page comments: a data source that sends and loads them
 * as RxJava Observables, a callback for talk results and showing the editor, and a provider of a
 * scheduler transformer for those Observables.
 */
package com.umeng.umzid.cache;

import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.bean.PageTalkInfo;

import java.util.List;
import rx.Observable;

/**
 * 阅读，弹幕契约类
 */
public interface ReadContract {

    interface ReadDataSource {

        Observable<BaseResult> sendPageTalk(String userId, String authcode, String comicId,
                                            String chapterId, String pageId, String content,
                                            int talkType, int pageStatus);

        Observable<List<PageTalkInfo>> loadPageTalks(String pageId, String size);
    }

    interface ReadCallback {

        void onTalkResult(String content, String pageId);

        void showTalkEditor(BaseRxActivity activity, String authcode, String userId, String comicId, String chapterId, String pageId,
                            String talkStatus, int talkType, int pageStatus);
    }

    /**
     * The transformer keeps the element type, so it can be composed into any Observable chain.
     */
    interface RxTransformerProvider {

        <T> Observable.Transformer<T, T> applySchedulers();
    }
}
