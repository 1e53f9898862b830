/*
 * Implements the reader's page comment data source by passing each call straight to the ApiManager
 * singleton for the stored context and returning its Observable unchanged.
 */
package com.umeng.umzid.cache;

import android.content.Context;

import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.bean.PageTalkInfo;

import java.util.List;
import rx.Observable;

/**
 * 依赖阅读，弹幕与网络的关系
 */
public class ReadRepository implements ReadContract.ReadDataSource {

    private Context context;
    private String comicId;

    public ReadRepository(Context context, String comicId) {
        this.context = context;
        this.comicId = comicId;
    }

    @Override
    public Observable<BaseResult> sendPageTalk(String userId, String authcode, String comicId, String chapterId, String pageId, String content, int talkType, int pageStatus) {
        return ApiManager.getInstance(context)
                .addTalkComment(userId, authcode, comicId, chapterId, pageId, content, talkType, pageStatus);
    }

    @Override
    public Observable<List<PageTalkInfo>> loadPageTalks(String chapterId, String size) {
        // The comic id comes from the constructor, and the first argument is passed on as the
        // chapter id.
        return ApiManager.getInstance(context).getTalkCount(comicId,chapterId,size);
    }
}
