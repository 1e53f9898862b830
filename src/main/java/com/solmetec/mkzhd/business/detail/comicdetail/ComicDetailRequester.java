/*
 * Wraps each server call the comic detail screen needs in an RxJava 1 chain bound to the
 * activity's lifecycle. Most chains run on a background scheduler and deliver on the main thread,
 * then hand the outcome to a ResultCallback: onData for a value, onMessage with the throwable's
 * text for an error. Two methods zip several sources. loadDetailAndUser pairs user info with the
 * detail, and loadChapters joins detail, counts, chapters and local read records, with fallbacks
 * for the user-info and chapter legs. loadChapters stores the read records it finds in
 * cachedChapters for the presenter to read. Each callback is null-checked, so passing null still
 * fires the request.
 */
package com.solmetec.mkzhd.business.detail.comicdetail;

import android.util.Pair;

import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func4;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.AuthorInfo;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.bean.ComicDetailCount;
import com.solmetec.mkzhd.bean.ComicFansListResult;
import com.solmetec.mkzhd.bean.ComicScoreInfo;
import com.solmetec.mkzhd.bean.ComicUserInfo;
import com.solmetec.mkzhd.business.cache.data.ReadRecord;
import com.solmetec.mkzhd.business.cache.data.ReadRecordUtils;
import com.solmetec.mkzhd.business.read.ChapterLoader;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class ComicDetailRequester {
    BaseRxActivity activity;
    UserManager userManager;
    /**
     * Starts as an empty list and is replaced, not appended to, whenever loadChapters reads the
     * records for a comic.
     */
    private List<ReadRecord> cachedChapters=new ArrayList<>();

    public List<ReadRecord> getCachedChapters() {
        return cachedChapters;
    }

    public void setCachedChapters(List<ReadRecord> cachedChapters) {
        this.cachedChapters = cachedChapters;
    }

    public ComicDetailRequester(BaseRxActivity activity) {
        this.activity=activity;
        userManager = UserManager.getInstance();
    }

    /**
     * The shared chain shape: bindToLifecycle ties the request to the activity, subscribeOn(io)
     * runs the network call off the main thread, and observeOn delivers both outcomes on the main
     * thread.
     */
    public void loadAuthor(String authorId,final ResultCallback<AuthorInfo> callback){
        ApiManager.getInstance(activity).getAuthorInfo(authorId)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AuthorInfo>() {
                    @Override
                    public void call(AuthorInfo authorInfo) {
                        if(callback!=null){callback.onData(authorInfo);}
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(callback!=null){callback.onMessage(throwable.toString());}
                    }
                });
    }

    /**
     * onError and onCompleted are empty, so on failure the callback receives neither onData nor
     * onMessage.
     */
    public void loadUserInfo(String comicId, final ResultCallback<ComicUserInfo> callback){
        ApiManager.getInstance(activity).getComicUserInfo(comicId, userManager.getUid(), userManager.getSign())
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ComicUserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(ComicUserInfo userInfo) {
                        if(callback!=null){
                            callback.onData(userInfo);
                        }
                    }
                });
    }

    public void loadDetailAndUser(String comicId, String token, final ResultCallback<Pair<ComicUserInfo, ComicDetail>> callback) {
        // Falls back to an empty user info when the user info request fails
        Observable userInfoObservable = Observable.fromCallable(new Callable<ComicUserInfo>() {
                @Override
                public ComicUserInfo call() throws Exception {
                    return new ComicUserInfo();
                }
            });
        // The same fallback observable is given to both onErrorResumeNext and switchIfEmpty. A
        // failed or empty user info response therefore turns into an empty ComicUserInfo instead
        // of killing the combined result.
        Observable infoObservable = ApiManager.getInstance(activity)
                .getComicUserInfo(comicId, userManager.getUid(), userManager.getSign())
                .onErrorResumeNext(userInfoObservable)
                .switchIfEmpty(userInfoObservable)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // This leg has no fallback. If it errors, the zip errors and onMessage runs; if it
        // completes with no item, the zip completes without calling either callback.
        Observable detailObservable = ApiManager.getInstance(activity)
                .getComicDetail(comicId, token)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // zip waits for one item from each leg. User info always yields one, so the pair is
        // emitted as soon as the detail arrives.
        Observable.zip(infoObservable,detailObservable,new Func2<ComicUserInfo,ComicDetail,Pair<ComicUserInfo, ComicDetail> >() {
                @Override
                public Pair<ComicUserInfo, ComicDetail> call(ComicUserInfo comicUserInfo, ComicDetail comicDetail) {
                    return new Pair<>(comicUserInfo,comicDetail);
                }
            }).subscribe(new Action1<Pair<ComicUserInfo, ComicDetail>>() {
                @Override
                public void call(Pair<ComicUserInfo, ComicDetail> resultPair) {
                    if(callback!=null){callback.onData(resultPair);}
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if(callback!=null){callback.onMessage(throwable.toString());}
                }
            });
    }

    public void loadRecommendations(String comicId, String token, final ResultCallback<List<ComicBean>> callback) {
        // Requests page 1 with 10 items; delay holds each emission 200 ms before it is mapped and
        // delivered.
        ApiManager.getInstance(activity).getRelatedComics(comicId, 1, 10, token)
                .delay(200,TimeUnit.MILLISECONDS)
                .map(new Func1<ComicBeanNoCountResult, List<ComicBean>>() {
                @Override
                public List<ComicBean> call(ComicBeanNoCountResult result) {
                    // getDataList receives the same 10 used as the page size.
                    List<ComicBean> beans=result.getDataList(10);
                    return beans;
                }
            })
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ComicBean>>() {
                    @Override
                    public void call(List<ComicBean> comicBeans) {
                        if (callback != null) {
                            callback.onData(comicBeans);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback!=null)callback.onMessage(throwable.toString());
                    }
                });
    }

    /**
     * Both favorite calls send uid and sign from UserManager. The BaseResult goes to onData
     * whether or not the server accepted it; only errors raised by the chain reach onMessage.
     */
    public void addFavorite(final String comicId, final ResultCallback<BaseResult> callback) {
        ApiManager.getInstance(activity).addComicCollection(userManager.getUid(), userManager.getSign(), comicId)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        if (callback != null) {
                            callback.onData(baseResult);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback!=null)callback.onMessage(throwable.toString());
                    }
                });
    }

    public void removeFavorite(final String comicId, final ResultCallback<BaseResult> callback) {
        ApiManager.getInstance(activity).removeComicCollection(userManager.getUid(), userManager.getSign(), comicId)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        if (callback != null) {
                            callback.onData(baseResult);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback!=null)callback.onMessage(throwable.toString());
                    }
                });
    }

    public void loadChapters(final String comicId, String token, final ComicDetail detail, final ResultCallback<Pair<ComicDetail, List<ChapterInfo>>> callback) {
        // Marker list emitted when the chapter request fails
        List<ChapterInfo> fail_list=new ArrayList<>();
        ChapterInfo info=new ChapterInfo();
        info.setChapterId("network error");
        fail_list.add(info);
        // One marker list serves as both the error and the empty fallback. The presenter
        // recognises it by the id of its single entry and clears it.
        Observable fail = Observable.just(fail_list);

        Observable rxJavaDetail;
        // When the caller already has a detail, it is wrapped instead of fetched again. The
        // combiner later merges counts into that same object, so the caller's instance is
        // modified.
        if(detail==null) {
            rxJavaDetail = ApiManager.getInstance(activity).getComicDetail(comicId, token)
                    .compose(activity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }else {
            rxJavaDetail = Observable.fromCallable(new Callable<ComicDetail>() {
                @Override
                public ComicDetail call() throws Exception {
                    return detail;
                }
            });
        }

        // Unlike the other legs this one subscribes on Schedulers.computation() instead of
        // Schedulers.io(). It has no fallback, so a count failure sends the whole call to onMessage.
        Observable rxJavaCount = ApiManager.getInstance(activity).getComicInfoCount(comicId, token)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());

        // ChapterLoader also receives the detail argument, which may be null.
        Observable rxJavaGetChapter=ChapterLoader.loadChapters(activity,comicId,token,detail)
                .onErrorResumeNext(fail)
                .switchIfEmpty(fail)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // No scheduler is applied, so the read-record lookup runs on the thread that calls
        // loadChapters. It emits null only to give zip an item, and it stores the records before
        // the combined result is built, so cachedChapters is current by the time onData runs.
        Observable rxJavaReadRecords=Observable.fromCallable(new Callable<Void>() {
            @Override public Void call() throws Exception {
                cachedChapters = ReadRecordUtils.getReadRecords(comicId);
                return null;
            } });

        // zip emits once all four legs have produced an item. A detail or count error calls
        // onMessage; the chapter leg falls back to the marker list instead of failing.
        Observable.zip(rxJavaDetail, rxJavaCount,rxJavaGetChapter,rxJavaReadRecords,
                new Func4<ComicDetail, ComicDetailCount, List<ChapterInfo>,Void, Pair<ComicDetail, List<ChapterInfo>>>() {
                @Override
                public Pair<ComicDetail, List<ChapterInfo>> call(ComicDetail detail, ComicDetailCount count,List<ChapterInfo> chapters,Void nouse) {
                    // The count is merged into the emitted detail before that detail is paired
                    // with the chapters.
                    detail.CombinComicDetailCount(count);
                    Pair<ComicDetail, List<ChapterInfo>>   pair= new Pair<>(detail, chapters);
                    return pair;
                }
            }).subscribe(new Action1<Pair<ComicDetail, List<ChapterInfo>>>() {
                @Override
                public void call(Pair<ComicDetail, List<ChapterInfo>> resultPair) {
                    if (callback!=null){callback.onData(resultPair);}
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (callback!=null)callback.onMessage(throwable.toString());
                }
            });
    }

    public void loadFans(String comicId, final ResultCallback<ComicFansListResult> callback) {
        // uid and sign go into the map only for a logged-in user; otherwise the map stays empty
        // and the request is sent without them.
        HashMap<String, String> map = new HashMap<>();
        if (userManager.isLoggedIn()) {
            map.put("uid", userManager.getUid());
            map.put("sign", userManager.getSign());
        }
        // Requests page 1 with 4 entries.
        ApiManager.getInstance(activity).getActivityTopFans(comicId, 1, 4, map)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicFansListResult>() {
                    @Override
                    public void call(ComicFansListResult fansListResult) {
                        if(callback!=null){callback.onData(fansListResult);}
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback!=null)callback.onMessage(throwable.toString());
                    }
                });
    }

    /**
     * Unlike the other methods, this one returns its Subscription. The presenter keeps it so that
     * cancelling the loading dialog can unsubscribe the request.
     */
    public Subscription loadScore(final String comicId, final ResultCallback<ComicScoreInfo> callback){
        return ApiManager.getInstance(activity).getComicScoreInfo(comicId, userManager.getUid(), userManager.getSign())
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicScoreInfo>() {
                    @Override
                    public void call(ComicScoreInfo resultData) {
                        if (callback!=null){callback.onData(resultData);}
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback!=null)callback.onMessage(throwable.toString());
                    }
                });
    }
}
