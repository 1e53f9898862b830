/*
 * Screen contract the presenter drives: the view fills its content from load results, toggles the
 * favorite state, and switches between loading, retry, error and hidden-content states. Presenter
 * calls made from request callbacks arrive on the main thread.
 */
package com.solmetec.mkzhd.business.detail.comicdetail;

import android.util.Pair;
import android.util.SparseArray;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.AuthorInfo;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.bean.ComicFansListResult;
import com.solmetec.mkzhd.bean.ComicUserInfo;

import java.util.List;

public interface ComicDetailView {
    void showDetail(Pair<ComicUserInfo, ComicDetail> resultPair) ;
    void showAuthor(AuthorInfo resultData) ;
    /**
     * results holds the detail under key 0 and the chapter list under key 1.
     */
    void showDetailWithChapters(ComicDetail detail,List<ChapterInfo> chapters,SparseArray<Object> results) ;
    void showFans(ComicFansListResult resultData) ;
    void showRecommendations(List<ComicBean> comicBeans) ;
    void setFavorite(boolean favorite) ;

    void showLoading() ;

    void hideLoading() ;
    void showRetry();

    void showErrorView() ;

    void hideContent() ;
}
