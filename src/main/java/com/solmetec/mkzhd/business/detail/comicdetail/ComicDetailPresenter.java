/*
 * Drives the comic detail screen: each public method starts a request through ComicDetailRequester
 * and, in its ResultCallback, pushes the result or an error state into ComicDetailView. The
 * requester delivers callbacks on the Android main thread, so view updates made inside callbacks
 * happen there. The presenter keeps the last ComicDetailResult, set from outside. loadChapters
 * falls back to it on failure, and loadScoreInfo reads the comic id and name from it. Cached read
 * records live in the requester and are only passed through here. Favorite changes update
 * UserManager, push tags, both collection lists and the statistics report only after the server
 * confirms them.
 */
package com.solmetec.mkzhd.business.detail.comicdetail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Pair;
import android.util.SparseArray;

import com.umeng.umzid.cache.ComicRatingDialog;
import com.umeng.umzid.cache.FavoriteFragment;
import rx.Subscription;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.MkzApplication;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.AuthorInfo;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.bean.ComicDetailResult;
import com.solmetec.mkzhd.bean.ComicFansListResult;
import com.solmetec.mkzhd.bean.ComicScoreInfo;
import com.solmetec.mkzhd.bean.ComicUserInfo;
import com.solmetec.mkzhd.bean.task.UserDailyTask;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.cache.data.ReadRecord;
import com.solmetec.mkzhd.business.push.PushTagAliasManager;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.home.UserCollectionFragment;
import com.solmetec.mkzhd.common.utils.MmtjManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ComicDetailPresenter {
    /**
     * Stays null until setDetailResult or getDetailResult is called. loadChapters reads this field
     * directly, so once the getter has created its empty default, that placeholder counts as a
     * stored detail there.
     */
    private ComicDetailResult detailResult;
    /**
     * Never returns null. On the first call with nothing set, it stores and returns a result
     * holding a blank ComicDetail and two empty lists, so later reads of the field see that
     * placeholder too.
     */
    public ComicDetailResult getDetailResult() {
        if(detailResult==null){
            detailResult=new ComicDetailResult(new ComicDetail(),new ArrayList<>(),new ArrayList<>());
        }
        return detailResult;
    }

    public void setDetailResult(ComicDetailResult detailResult) {
        this.detailResult = detailResult;
    }

    /**
     * Delegates to the requester, whose list is replaced each time loadChapters reads the stored
     * read records for a comic.
     */
    public List<ReadRecord> getCachedChapters() {
        return requester.getCachedChapters();
    }
    public void setCachedChapters(List<ReadRecord> cachedChapters) {
        requester.setCachedChapters(cachedChapters);
    }

    ComicDetailView view;
    ComicDetailRequester requester;
    BaseRxActivity activity;
    /**
     * Holds only the latest score request, so the loading dialog's cancel listener can unsubscribe
     * it; no other request is tracked here.
     */
    Subscription subscription;

    public ComicDetailPresenter(ComicDetailRequester requester,ComicDetailView view, BaseRxActivity activity){
        this.view=view;
        this.requester=requester;
        this.activity=activity;
    }

    /**
     * Failures are ignored, so showAuthor runs only on success. loadChapters calls this with the
     * author id of each detail it loads.
     */
    public void loadAuthor(String authorId){
        requester.loadAuthor(authorId, new ResultCallback<AuthorInfo>() {
            @Override
            public void onData(AuthorInfo authorInfo) {
                view.showAuthor(authorInfo);
            }

            @Override
            public void onMessage(String msg) {

            }
        });

    }

    /**
     * Only refreshes the favorite flag. The requester never reports failures for this call, so on
     * error the view keeps its current state.
     */
    public void loadFavoriteStatus(String comicId){

        requester.loadUserInfo(comicId, new ResultCallback<ComicUserInfo>() {
            @Override
            public void onData(ComicUserInfo comicUserInfo) {
               view.setFavorite(comicUserInfo.isMyFavorite());
            }

            @Override
            public void onMessage(String msg) {

            }
        });
    }

    /**
     * The requester turns a failed or empty user-info response into an empty ComicUserInfo, so
     * onMessage here means the detail request itself failed. In that case the favorite flag is
     * cleared and the error view shown.
     */
    public void loadDetail(final String comicId, final String token) {

        requester.loadDetailAndUser(comicId, token, new ResultCallback<Pair<ComicUserInfo, ComicDetail>>() {
            @Override
            public void onData(Pair<ComicUserInfo, ComicDetail> pair) {

                view.showDetail(pair);
            }

            @Override
            public void onMessage(String msg) {
                view.setFavorite(false);
                view.showErrorView();
            }
        });
    }

    /**
     * Failures are ignored, so the recommendation list is shown only when the request succeeds.
     */
    public void loadRecommendations(String comicId, String token) {

        requester.loadRecommendations(comicId, token, new ResultCallback<List<ComicBean>>() {
            @Override
            public void onData(List<ComicBean> comicBeans) {

                view.showRecommendations(comicBeans);
            }

            @Override
            public void onMessage(String msg) {

            }
        });
    }

    /**
     * The loading indicator is shown before the request and hidden on both outcomes.
     */
    public void addFavorite(final String comicId) {
        view.showLoading();
        requester.addFavorite(comicId, new ResultCallback<BaseResult>() {
            @Override
            public void onData(BaseResult baseResult) {

                view.hideLoading();
                // A rejected BaseResult shows the server's message and resets the favorite flag to
                // false. A request error in onMessage only shows a generic toast and leaves the
                // flag untouched.
                if (baseResult.isSuccess()) {
                    UserManager.getInstance().setComicCollected(comicId, true);
                    UserDailyTask task = UserDailyTasks.getUserDailyTask(activity, "101");
                    // The COLLECT check runs when no task record exists for id "101" or when its
                    // status is 0; any other status skips it.
                    if (task == null || (task.getStatus() == 0)) {
                        UserDailyTasks.checkNewUserTaskStatus(activity, UserDailyTasks.TaskType.COLLECT);
                    }
                    Set<String> set = new HashSet<>();
                    // The tag is the comic id with a fixed prefix, e.g. id 42 becomes
                    // comic_collection_42; removeFavorite deletes the same tag.
                    set.add("comic_collection_" + comicId);
                    PushTagAliasManager.getInstance(MkzApplication.getInstance()).addTags(set);
                    DialogUtils.showToast(activity, R.string.mkz_add_favorite_success, false);
                    FavoriteFragment.publishLoginChange();
                    UserCollectionFragment.refresh();
                    view.setFavorite(true);
                    // Reported with a final argument of true here; removeFavorite passes false for
                    // the same comic.
                    MmtjManager.getInstance().reportCollection(comicId, true, true);
                } else {
                    DialogUtils.showToast(activity, baseResult.getMessage(), false);
                    view.setFavorite(false);
                }

            }

            @Override
            public void onMessage(String msg) {
                view.hideLoading();
                DialogUtils.showToast(activity, R.string.mkz_load_data_error_toast, false);
            }
        });
    }

    public void removeFavorite(final String comicId) {
        view.showLoading();
        requester.removeFavorite(comicId, new ResultCallback<BaseResult>() {
            @Override
            public void onData(BaseResult baseResult) {
                view.hideLoading();
                // The local flag is cleared only once the server has removed the favourite.
                if (baseResult.isSuccess()) {
                    UserManager.getInstance().setComicCollected(comicId, false);
                    Set<String> set = new HashSet<>();
                    set.add("comic_collection_" + comicId);
                    PushTagAliasManager.getInstance(MkzApplication.getInstance()).deleteTags(set);
                    DialogUtils.showToast(activity, R.string.mkz_cancel_favorite_success, false);
                    FavoriteFragment.publishLoginChange();
                    UserCollectionFragment.refresh();
                    view.setFavorite(false);
                    MmtjManager.getInstance().reportCollection(comicId, true, false);
                } else {
                    // Unlike addFavorite, a rejected removal leaves the favorite flag unchanged
                    // and only shows the server's message.
                    DialogUtils.showToast(activity, baseResult.getMessage(), false);
                }
            }

            @Override
            public void onMessage(String msg) {
                view.hideLoading();
                DialogUtils.showToast(activity, R.string.mkz_load_data_error_toast, false);
            }
        });
    }

    public void loadChapters(final String comicId, String token, final ComicDetail detail) {
        // Keyed 0 for the detail and 1 for the chapter list; the view receives this array along
        // with the detail and chapters.
        final SparseArray results = new SparseArray(5);

        requester.loadChapters(comicId, token,detail, new ResultCallback<Pair<ComicDetail, List<ChapterInfo>>>() {
            @Override
            public void onData(Pair<ComicDetail, List<ChapterInfo>> resultPair) {
                view.hideContent();
                // The requester emits a one-element list whose chapter id is "network error" when
                // chapter loading fails or comes back empty. That marker becomes an empty list,
                // and the detail's status is set to "2" before display.
                if(resultPair.second.size()==1 && resultPair.second.get(0).getChapterId().equals("network error")){
                    resultPair.first.setStatus("2");
                    resultPair.second.clear();
                }

                results.put(1, resultPair.second);
                results.put(0, resultPair.first);
                // The author request starts only after a detail has loaded, using that detail's
                // author id.
                loadAuthor(resultPair.first.getAuthorId());
                if (results.size() == 2){
                    view.showDetailWithChapters(resultPair.first,resultPair.second, results);
                }
            }

            @Override
            public void onMessage(String msg) {
                // On failure, the retry view is shown only when no detail result was ever set or
                // lazily created. Otherwise the stored detail goes under key 0.
                view.hideContent();
                if (detailResult != null){
                    results.put(0, detailResult.getComicDetail());
                    if (results.size() == 2){
                        view.showDetailWithChapters(null,null, results);
                    }
                }else{
                    view.showRetry();
                }
                //检查是否获取到了数据 然后显示
                if (results.size() == 2){
                    view.showDetailWithChapters(null,null, results);
                }
            }
        });
    }

    public void loadFans(String comicId) {

        requester.loadFans(comicId, new ResultCallback<ComicFansListResult>() {
            @Override
            public void onData(ComicFansListResult fansListResult) {

                view.showFans(fansListResult);
            }

            @Override
            public void onMessage(String msg) {

            }
        });
    }

    /**
     * A loading dialog stays up while the score is fetched. Cancelling it unsubscribes the
     * request, so neither callback runs afterwards.
     */
    public void loadScoreInfo(final String comicId) {
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(activity, "", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        });
        subscription=requester.loadScore(comicId, new ResultCallback<ComicScoreInfo>() {
            @Override
            public void onData(ComicScoreInfo resultData) {
                DialogUtils.dismissDialog(loadingDialog);
                // The rating dialog takes the comic id and name from detailResult rather than from
                // the comicId argument, so a detail result must already be set.
                ComicRatingDialog.newInstance(detailResult.getComicDetail().getComicId(),
                        detailResult.getComicDetail().getComicName(), resultData)
                        .show(activity.getSupportFragmentManager(), "score");
            }

            @Override
            public void onMessage(String msg) {
                // Any error closes the loading dialog before the fixed failure toast.
                DialogUtils.dismissDialog(loadingDialog);
                DialogUtils.showToast(activity,"获取评论信息失败",false);
            }
        });
    }
}
