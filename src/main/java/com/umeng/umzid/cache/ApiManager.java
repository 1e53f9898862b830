/*
 * Routes every ComicApi call to a Retrofit client bound to one backend host, so callers hold a
 * single ComicApi object while requests go to the base, comic, member, comment, moment, task,
 * history, book, information or article server. getInstance builds the one shared manager lazily,
 * and its constructor creates all Retrofit clients up front through createRetrofit. Each client
 * gets the RxJava call adapter on the io scheduler, plus a converter and call factory from the
 * providers. Each interface method calls a per-host accessor, which asks the chosen Retrofit for a
 * ComicApi proxy, and returns that proxy's Observable with the arguments passed through unchanged.
 * The annotations on ComicApi itself therefore decide the actual HTTP request.
 */
package com.umeng.umzid.cache;

import android.content.Context;

import com.midafen.xmtj.book.bean.CreatBookResult;
import com.midafen.xmtj.book.httpresult.BookComicListResult;
import com.midafen.xmtj.book.httpresult.BookDetailResult;
import com.midafen.xmtj.book.httpresult.BookListResult;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.BuyComicListResult;
import com.solmetec.mkzhd.bean.Advert;
import com.solmetec.mkzhd.bean.AuthorComicResult;
import com.solmetec.mkzhd.bean.AuthorInfo;
import com.solmetec.mkzhd.bean.BaseConvertResult;
import com.solmetec.mkzhd.bean.Bean;
import com.solmetec.mkzhd.bean.BuyChapter;
import com.solmetec.mkzhd.bean.ChapterBuyResult;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ChapterPage;
import com.solmetec.mkzhd.bean.ChapterSizeInfo;
import com.solmetec.mkzhd.bean.ChapterStatusInfo;
import com.solmetec.mkzhd.bean.CollectUpdateList;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.bean.ComicDetailCount;
import com.solmetec.mkzhd.bean.ComicFansListResult;
import com.solmetec.mkzhd.bean.ComicLabel;
import com.solmetec.mkzhd.bean.ComicScoreInfo;
import com.solmetec.mkzhd.bean.ComicUserInfo;
import com.solmetec.mkzhd.bean.CommentAddResult;
import com.solmetec.mkzhd.bean.CommentLikeBean;
import com.solmetec.mkzhd.bean.CommentListResult;
import com.solmetec.mkzhd.bean.FeedBackResult;
import com.solmetec.mkzhd.bean.MessageUnreadCount;
import com.solmetec.mkzhd.bean.MkzGiftCountListResult;
import com.solmetec.mkzhd.bean.ModifyPasswordResult;
import com.solmetec.mkzhd.bean.MyPushMessage;
import com.solmetec.mkzhd.bean.OtherUserInfo;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.PageTalkInfo;
import com.solmetec.mkzhd.bean.RecommendComicBeans;
import com.solmetec.mkzhd.bean.SearchResult;
import com.solmetec.mkzhd.bean.StartAdvert;
import com.solmetec.mkzhd.bean.UploadImageResult;
import com.solmetec.mkzhd.bean.UserActiveEventList;
import com.solmetec.mkzhd.bean.UserFeedbackResult;
import com.solmetec.mkzhd.bean.UserFollowerListResult;
import com.solmetec.mkzhd.bean.UserFundInfo;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.bean.UserRelationInfo;
import com.solmetec.mkzhd.bean.UserSignStatus;
import com.solmetec.mkzhd.bean.VIPBean;
import com.solmetec.mkzhd.bean.VIPRecommendComic;
import com.solmetec.mkzhd.bean.auth.AccountInfo;
import com.solmetec.mkzhd.bean.auth.RegisterGetNumBean;
import com.solmetec.mkzhd.bean.city.City;
import com.solmetec.mkzhd.bean.find.FindBean;
import com.solmetec.mkzhd.bean.find.FindCommentBean;
import com.solmetec.mkzhd.bean.find.FindCommentSuccessBean;
import com.solmetec.mkzhd.bean.find.FindConfigBean;
import com.solmetec.mkzhd.bean.find.LikeBean;
import com.solmetec.mkzhd.bean.find.LikeCountBean;
import com.solmetec.mkzhd.bean.pay.OrderInfo;
import com.solmetec.mkzhd.bean.record.ChargeVipRecord;
import com.solmetec.mkzhd.bean.record.GoldRecord;
import com.solmetec.mkzhd.bean.record.MonthTicketRecord;
import com.solmetec.mkzhd.bean.record.ReadTicketRecord;
import com.solmetec.mkzhd.bean.social.FollowResult;
import com.solmetec.mkzhd.bean.task.ReadTicketListResult;
import com.solmetec.mkzhd.bean.task.RecomTaskListResult;
import com.solmetec.mkzhd.bean.task.TaskStatus;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.bean.update.AppUpdateInfo;
import com.solmetec.mkzhd.bean.update.UserThridPartBindInfo;
import com.solmetec.mkzhd.bean.update.YountHomeResult;
import com.solmetec.mkzhd.business.record.RecordResponse;
import com.solmetec.mkzhd.common.utils.FaceUtils;

import java.util.List;
import java.util.Map;
import rx.Observable;
import rx.schedulers.Schedulers;
import okhttp3.MultipartBody;
import retrofit2.Retrofit;
import retrofit2.http.Url;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.QueryMap;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Dispatches each API call to the Retrofit client of the host that serves it.
 */
public final class ApiManager implements ComicApi {

    /**
     * volatile makes the write in getInstance visible only after the constructor has finished, so
     * a thread taking the unlocked check there never sees a half-built manager whose Retrofit
     * fields are still null.
     */
    private static volatile ApiManager instance;

    /**
     * The clients are assigned only in the constructor and never afterward, and the accessors
     * below read them without locking; that relies on getInstance publishing the manager through
     * the volatile instance field.
     */
    private Retrofit apiRetrofit;
    private Retrofit changyanRetrofit;
    private Retrofit commentRetrofit;
    private Retrofit memberRetrofit;
    private Retrofit momentRetrofit;
    private Retrofit comicRetrofit;
    private Retrofit baseRetrofit;
    private Retrofit taskRetrofit;
    private Retrofit recommendRetrofit;
    private Retrofit historyRetrofit;
    private Retrofit informationRetrofit;
    private Retrofit bookRetrofit;
    private Retrofit articleRetrofit;

    /**
     * Builds every client eagerly, so the first getInstance call pays for all of them and later
     * calls only return the stored manager. The context is handed down to createRetrofit and is
     * not stored in any field here.
     */
    private ApiManager(Context context) {
        apiRetrofit = createRetrofit(context, "https://api.comicapp.example/");
        changyanRetrofit = createRetrofit(context, "http://changyan.sohu.com/");
        commentRetrofit = createRetrofit(context, "https://comment.comicapp.example/");
        // A base URL with only a host and no path, as here, parses to the root path "/", which
        // Retrofit accepts; if a path segment is ever added it must end in "/" or
        // Retrofit.Builder.baseUrl throws IllegalArgumentException.
        memberRetrofit = createRetrofit(context, "https://member.comicapp.example");
        momentRetrofit = createRetrofit(context, "https://moment.comicapp.example");
        comicRetrofit = createRetrofit(context, "https://comic.comicapp.example/");
        baseRetrofit = createRetrofit(context, "https://base.comicapp.example/");
        taskRetrofit = createRetrofit(context, "https://task.comicapp.example/");
        recommendRetrofit = createRetrofit(context, "https://recommend.comicapp.example/");
        historyRetrofit = createRetrofit(context, "https://history.comicapp.example");
        taskRetrofit = createRetrofit(context, "https://task.comicapp.example/");
        recommendRetrofit = createRetrofit(context, "https://recommend.comicapp.example/");
        informationRetrofit = createRetrofit(context, "https://information.comicapp.example/");
        bookRetrofit = createRetrofit(context, "https://book.comicapp.example/");
        articleRetrofit =  createRetrofit(context, "https://article.comicapp.example");
    }

    /**
     * Builds one client for one base URL. The RxJava adapter created with Schedulers.io()
     * subscribes each call on the io scheduler, so callers need observeOn to handle results on the
     * main thread. Converter and call factory come from the providers and receive the application
     * context, never the context passed in directly.
     */
    private Retrofit createRetrofit(Context context, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory
                        .createWithScheduler(Schedulers.io()))
                .addConverterFactory(ConverterFactoryProvider
                        .getInstance(context
                                .getApplicationContext()))
                .callFactory(HttpClientProvider.getClient(context.getApplicationContext()))
                .build();
    }

    /**
     * Returns the shared manager, creating it on first use with double-checked locking. Only the
     * call that succeeds in building it uses its context; a later call passing another Activity
     * gets the manager built from the first. If the first context is null, createRetrofit throws
     * NullPointerException at getApplicationContext, instance stays null, and the next call tries
     * again.
     */
    public static ApiManager getInstance(Context context) {
        // Fast path: once the field is set, it is read without taking the lock, so later calls
        // cost one volatile read.
        if (instance == null) {
            synchronized (ApiManager.class) {
                // Checked again under the lock because another thread may have built the manager
                // between the first check and acquiring the monitor; without it two managers, each
                // with its own set of clients, could be created.
                if (instance == null) {
                    instance = new ApiManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each accessor asks its Retrofit for a new ComicApi proxy on every call, and nothing is
     * cached in this class; Retrofit keeps parsed method data in its own cache, so repeated
     * creation mainly costs a proxy object. Because every host uses the same interface, any
     * ComicApi method could be sent to any host; only the accessor chosen in each method below
     * decides which.
     */
    private ComicApi historyApi() {
        return historyRetrofit.create(ComicApi.class);
    }

    private ComicApi memberApi() {
        return memberRetrofit.create(ComicApi.class);
    }

    private ComicApi momentApi() {
        return momentRetrofit.create(ComicApi.class);
    }

    private ComicApi comicApi() {
        return comicRetrofit.create(ComicApi.class);
    }

    private ComicApi commentApi() {
        return commentRetrofit.create(ComicApi.class);
    }

    private ComicApi baseApi() {
        return baseRetrofit.create(ComicApi.class);
    }

    private ComicApi taskApi() {
        return taskRetrofit.create(ComicApi.class);
    }

    private ComicApi bookApi() {
        return bookRetrofit.create(ComicApi.class);
    }

    private ComicApi informationApi() {
        return informationRetrofit.create(ComicApi.class);
    }

    private ComicApi articleApi() {
        return articleRetrofit.create(ComicApi.class);
    }

    /**
     * Advert calls go to the base host. cache and type are forwarded untouched, so their meaning
     * is fixed by the ComicApi declaration, not here.
     */
    @Override
    public Observable<List<Advert>> getPadSlideAdverts(String cache, int type) {
        return baseApi().getPadSlideAdverts(cache, type);
    }

    @Override
    public Observable<List<Advert>> getPadBannerAdverts(String cache, int type) {
        return baseApi().getPadBannerAdverts(cache, type);
    }

    /**
     * The VIP advert calls take only cache, with no type, and also go to the base host.
     */
    @Override
    public Observable<List<Advert>> getVipSlideAdverts(String cache) {
        return baseApi().getVipSlideAdverts(cache);
    }

    @Override
    public Observable<VIPRecommendComic> getVipRecommendAdvert(String cache) {
        return baseApi().getVipRecommendAdvert(cache);
    }

    /**
     * Ranking and category lists from here on use the comic host. page and pageSize pass straight
     * through; this class adds no paging defaults or bounds checks, so a zero or negative value
     * reaches the proxy as given.
     */
    @Override
    public Observable<ComicBeanNoCountResult> getFineRecommendedComics(int page, int pageSize, String cache, int type) {
        return comicApi().getFineRecommendedComics(page, pageSize, cache, type);
    }

    /**
     * Unlike the neighbouring lists, this one returns RecommendComicBeans rather than
     * ComicBeanNoCountResult; id selects the list and is forwarded first.
     */
    @Override
    public Observable<RecommendComicBeans> getTopExclusiveComics(int id, int page, int pageSize,
            String cache, int type) {
        return comicApi().getTopExclusiveComics(id, page, pageSize, cache, type);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getExclusiveCategoryComics(int id, int page,
            int pageSize, String cache) {
        return comicApi().getExclusiveCategoryComics(id, page, pageSize, cache);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getTopAscensionComics(int id, int page,
            int pageSize, String cache, int type) {
        return comicApi().getTopAscensionComics(id, page, pageSize, cache, type);
    }

    /**
     * Here page and pageSize come before id, the reverse of the exclusive and ascension calls
     * above; values are forwarded by position, so a call site must follow this order.
     */
    @Override
    public Observable<ComicBeanNoCountResult> getCooperationComics(int page, int pageSize, int id,
            String cache) {
        return comicApi().getCooperationComics(page, pageSize, id, cache);
    }

    /**
     * startApp goes to the base host, unlike the comic-host calls around it; deviceNo, userId and
     * token are passed on without any null or empty checks.
     */
    @Override
    public Observable<BaseResult> startApp(String deviceNo, int platForm,
            String userId, String token) {
        return baseApi().startApp(deviceNo, platForm, userId, token);
    }

    @Override
    public Observable<ComicBeanListResult> filterComics(int page, int pageSize, String cache, @QueryMap Map<String,String> filter) {
        return comicApi().filterComics(page, pageSize, cache ,filter);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getWeeklyDailyComics(int type, int page, int pageSize, String cache) {
        return comicApi().getWeeklyDailyComics(type, page, pageSize, cache);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getDailyTodayComics(int page, int pageSize, String cache) {
        return comicApi().getDailyTodayComics(page, pageSize, cache);
    }

    /**
     * Reading progress is recorded on the comic host, not the history host used by addHistory. The
     * six values are forwarded by position, so the order uid, sign, comic_id, chapter_id, is_vip,
     * read_type must match ComicApi exactly.
     */
    @Override
    public Observable<RecordResponse> addChapterRead(String uid, String sign, String comic_id,
            String chapter_id, String is_vip, int read_type) {
        return comicApi().addChapterRead(uid, sign, comic_id, chapter_id, is_vip, read_type);
    }

    /**
     * Search keywords are reported to the comic host together with a status string; nothing is
     * trimmed or checked here.
     */
    @Override
    public Observable<BaseResult> addSearchKeyword(String keyword, String status) {
        return comicApi().addSearchKeyword(keyword, status);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getTopPopularComics(int page, int pageSize,
            int gender) {
        return comicApi().getTopPopularComics(page, pageSize, gender);
    }

    /**
     * The ByType ranking variants take type first and no cache or gender, while
     * getPopularVipComics below takes cache first and gender and type last.
     */
    @Override
    public Observable<ComicBeanNoCountResult> getPopularVipComicsByType(int type, int page, int pageSize) {
        return comicApi().getPopularVipComicsByType(type, page, pageSize);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getPopularVipComics(String cache, int page,
            int pageSize, int gender, int type) {
        return comicApi().getPopularVipComics(cache, page, pageSize, gender, type);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getExclusiveTopByType(int type, int page, int pageSize) {
        return comicApi().getExclusiveTopByType(type, page, pageSize);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getTopTicketComics(int page, int pageSize, int type) {
        return comicApi().getTopTicketComics(page, pageSize, type);
    }

    /**
     * getTopLatestComics puts type before gender, while getPopularVipComics puts gender before
     * type; both are ints, so swapping them at a call site would compile and send the wrong
     * values.
     */
    @Override
    public Observable<ComicBeanNoCountResult> getTopLatestComics(String cache, int page, int pageSize, int type, int gender) {
        return comicApi().getTopLatestComics(cache, page, pageSize, type, gender);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getLatestComicsByType(int type, int page, int pageSize) {
        return comicApi().getLatestComicsByType(type, page, pageSize);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getTopLatestComicsByType(int type, int page, int pageSize) {
        return comicApi().getTopLatestComicsByType(type, page, pageSize);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getTopCollectionComics(int page, int pageSize,
            int gender) {
        return comicApi().getTopCollectionComics(page, pageSize, gender);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getTopAscensionComicsByType(int type, int page, int pageSize) {
        return comicApi().getTopAscensionComicsByType(type, page, pageSize);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getTopAscensionVipComics(int type, int page, int pageSize) {
        return comicApi().getTopAscensionVipComics(type, page, pageSize);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getRecommendedComics(int page, int pageSize) {
        return comicApi().getRecommendedComics(page, pageSize);
    }

    /**
     * Keyword search returns SearchResult from the comic host; searchByAuthor further down uses
     * the same host but returns AuthorComicResult.
     */
    @Override
    public Observable<SearchResult> searchByKeyword(String keyword, int page, int pageSize) {
        return comicApi().searchByKeyword(keyword, page, pageSize);
    }

    /**
     * getComicInfo and getComicDetail both return ComicDetail from the comic host; the second
     * takes a cache argument and the first does not, and the same split holds for getDetailCount
     * and getComicInfoCount.
     */
    @Override
    public Observable<ComicDetail> getComicInfo(String comicId) {
        return comicApi().getComicInfo(comicId);
    }

    @Override
    public Observable<ComicDetailCount> getDetailCount(String comicId) {
        return comicApi().getDetailCount(comicId);
    }

    @Override
    public Observable<ComicDetail> getComicDetail(String comicId, String cache) {
        return comicApi().getComicDetail(comicId, cache);
    }

    @Override
    public Observable<ComicDetailCount> getComicInfoCount(String comicId, String cache) {
        return comicApi().getComicInfoCount(comicId, cache);
    }

    /**
     * The fan ranking calls take extra query parameters in params; as with filterComics, the
     * annotation on this override is not read by Retrofit, and no keys are added here.
     */
    @Override
    public Observable<ComicFansListResult> getActivityTopFans(String comicId, int page,
            int pageSize, @QueryMap Map<String, String> params) {
        return comicApi().getActivityTopFans(comicId, page, pageSize, params);
    }

    @Override
    public Observable<ComicFansListResult> getActivityTopPlayFans(String comicId, int page,
            int pageSize, @QueryMap Map<String, String> params) {
        return comicApi().getActivityTopPlayFans(comicId, page, pageSize, params);
    }

    @Override
    public Observable<ComicFansListResult> getActivityTopVote(String comicId, int page,
            int pageSize, @QueryMap Map<String, String> params) {
        return comicApi().getActivityTopVote(comicId, page, pageSize, params);
    }

    /**
     * Scores go to the comic host as an int; no range is enforced in this class.
     */
    @Override
    public Observable<BaseResult> addScore(String uid, String token, String comicId, int score) {
        return comicApi().addScore(uid, token, comicId, score);
    }

    /**
     * Chapter list, page comment counts, chapter sizes and content all come from the comic host,
     * each keyed by comicId and, where given, chapterId.
     */
    @Override
    public Observable<List<ChapterInfo>> getChapters(String comicId, String cache) {
        return comicApi().getChapters(comicId, cache);
    }

    @Override
    public Observable<List<PageTalkInfo>> getTalkCount(String comicId, String chapterId,
            String cache) {
        return comicApi().getTalkCount(comicId, chapterId, cache);
    }

    /**
     * Page comments include an x and y position on the page; both ints pass unchanged with the ids
     * and text to the comic host.
     */
    @Override
    public Observable<BaseResult> addTalkComment(String uid, String token, String comicId,
            String chapterId, String pageId, String comment, int x, int y) {
        return comicApi().addTalkComment(uid, token, comicId, chapterId, pageId, comment, x, y);
    }

    /**
     * width is a String here and is forwarded as such; any conversion is left to the request built
     * from ComicApi.
     */
    @Override
    public Observable<List<ChapterSizeInfo>> getChapterSizes(String comicId, String width,
            String cache) {
        return comicApi().getChapterSizes(comicId, width, cache);
    }

    @Override
    public Observable<ChapterStatusInfo> getChapterInfo(String comicId, String chapterId) {
        return comicApi().getChapterInfo(comicId, chapterId);
    }

    /**
     * Per-user comic state needs uid and token as well as comicId and is served by the comic host.
     */
    @Override
    public Observable<ComicUserInfo> getComicUserInfo(String uid, String token, String comicId) {
        return comicApi().getComicUserInfo(uid, token, comicId);
    }

    /**
     * Account cancellation sits among the comic calls but goes to the member host, where the other
     * account operations are sent.
     */
    @Override
    public Observable<BaseResult> cancelUserAccount(String uid, String token) {
        return memberApi().cancelUserAccount(uid, token);
    }

    /**
     * Purchased chapters for one comic come from the comic host, while getUserComicsBuy further
     * down lists purchased comics across the account.
     */
    @Override
    public Observable<List<BuyChapter>> getUserBuyChapters(String uid, String token,
            String comicId, String cache) {
        return comicApi().getUserBuyChapters(uid, token, comicId, cache);
    }

    @Override
    public Observable<List<ChapterPage>> getChapterContent(String comicId, String chapterId,
            String cache) {
        return comicApi().getChapterContent(comicId, chapterId, cache);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getRelatedComics(String comicId, int page,
            int pageSize, String cache) {
        return comicApi().getRelatedComics(comicId, page, pageSize, cache);
    }

    /**
     * Login, registration and third-party binding go to the member host. The jsonString payload is
     * forwarded exactly as the caller built it, with no parsing or validation here.
     */
    @Override
    public Observable<AccountInfo> loginWithOauth(int thirdPartyId, String jsonString) {
        return memberApi().loginWithOauth(thirdPartyId, jsonString);
    }

    @Override
    public Observable<AccountInfo> registerWithOauth(int thirdPartyId, String jsonString) {
        return memberApi().registerWithOauth(thirdPartyId, jsonString);
    }

    @Override
    public Observable<BaseResult> bindOauth(String uid, String token, int thirdPartyId,
            String jsonString) {
        return memberApi().bindOauth(uid, token, thirdPartyId, jsonString);
    }

    @Override
    public Observable<BaseResult> unbindOauth(String uid, String token, int thirdPartyId,
            String jsonString) {
        return memberApi().unbindOauth(uid, token, thirdPartyId, jsonString);
    }

    /**
     * Registration and password-reset codes are requested separately; both return
     * RegisterGetNumBean from the member host for the given phone number.
     */
    @Override
    public Observable<RegisterGetNumBean> requestRegisterCode(String phoneNumber) {
        return memberApi().requestRegisterCode(phoneNumber);
    }

    @Override
    public Observable<RegisterGetNumBean> requestForgotCode(String phoneNumber) {
        return memberApi().requestForgotCode(phoneNumber);
    }

    /**
     * resetPassword and registerAccount take the phone number, the code received from the calls
     * above and the password, in that order.
     */
    @Override
    public Observable<BaseResult> resetPassword(String phoneNumber, String code, String password) {
        return memberApi().resetPassword(phoneNumber, code, password);
    }

    @Override
    public Observable<AccountInfo> registerAccount(String phoneNumber, String code,
            String password) {
        return memberApi().registerAccount(phoneNumber, code, password);
    }

    @Override
    public Observable<AccountInfo> loginWithAccount(String account, String password) {
        return memberApi().loginWithAccount(account, password);
    }

    /**
     * Signing in for the day and reading today's sign status both use the member host, although
     * the task calls near them use the task host.
     */
    @Override
    public Observable<BaseResult> addSign(String uid, String token) {
        return memberApi().addSign(uid, token);
    }

    @Override
    public Observable<UserInfo> getUserInfo(String uid, String token) {
        return memberApi().getUserInfo(uid, token);
    }

    /**
     * Fund balances and card-key exchanges are member-host calls; addExchange takes cdKey first,
     * before uid and token.
     */
    @Override
    public Observable<UserFundInfo> getUserFunds(String uid, String token) {
        return memberApi().getUserFunds(uid, token);
    }

    @Override
    public Observable<BaseResult> addExchange(String cdKey, String uid, String token) {
        return memberApi().addExchange(cdKey, uid, token);
    }

    /**
     * Daily and novice task lists and task status use the task host, while getRecommendTasks
     * further down goes to the comic host.
     */
    @Override
    public Observable<UserDailyTasks> getDailyTasks(String uid, String token) {
        return taskApi().getDailyTasks(uid, token);
    }

    @Override
    public Observable<UserDailyTasks> getNoviceTasks(String uid, String token) {
        return taskApi().getNoviceTasks(uid, token);
    }

    /**
     * getTaskStatus takes taskId before uid and token, unlike the other task calls, which start
     * with uid.
     */
    @Override
    public Observable<TaskStatus> getTaskStatus(String taskId, String uid, String token) {
        return taskApi().getTaskStatus(taskId, uid, token);
    }

    @Override
    public Observable<UserSignStatus> getSignStatusToday(String uid, String token) {
        return memberApi().getSignStatusToday(uid, token);
    }

    @Override
    public Observable<UserThridPartBindInfo> getOauthBindInfo(String uid, String token) {
        return memberApi().getOauthBindInfo(uid, token);
    }

    /**
     * Gold, VIP and ticket payment orders are all created through the member host and return
     * OrderInfo. amount is a String here while num in ticketPayment is an int; each is forwarded
     * in its own type.
     */
    @Override
    public Observable<OrderInfo> goldPayment(String uid, String token, String provider,
            String amount, String forWhat) {
        return memberApi().goldPayment(uid, token, provider, amount, forWhat);
    }

    @Override
    public Observable<OrderInfo> vipPayment(String uid, String token, String provider,
            String vipId) {
        return memberApi().vipPayment(uid, token, provider, vipId);
    }

    @Override
    public Observable<OrderInfo> ticketPayment(String uid, String token, String provider, int num,
            String cardId) {
        return memberApi().ticketPayment(uid, token, provider, num, cardId);
    }

    /**
     * Feedback has a signed-in form taking uid and token and a guest form taking only the map;
     * both go to the member host, as do the matching list calls below.
     */
    @Override
    public Observable<FeedBackResult> addFeedback(String uid, String token,
            Map<String, String> params) {
        return memberApi().addFeedback(uid, token, params);
    }

    @Override
    public Observable<FeedBackResult> addGuestFeedback(Map<String, String> params) {
        return memberApi().addGuestFeedback(params);
    }

    @Override
    public Observable<UserFeedbackResult> getUserFeedback(String uid, String token, int page,
            int pageSize) {
        return memberApi().getUserFeedback(uid, token, page, pageSize);
    }

    @Override
    public Observable<UserFeedbackResult> getGuestFeedback(int page, int pageSize) {
        return memberApi().getGuestFeedback(page, pageSize);
    }

    /**
     * Comment reads and writes use the comment host. The params map is forwarded as is and, as
     * elsewhere, its annotation here is not read by Retrofit.
     */
    @Override
    public Observable<CommentListResult> getComments(int page, int pageSize,
            @QueryMap Map<String, String> params) {
        return commentApi().getComments(page, pageSize, params);
    }

    @Override
    public Observable<List<CommentLikeBean>> getCommentLikes(String cache, String uid,
            String token) {
        return commentApi().getCommentLikes(cache, uid, token);
    }

    @Override
    public Observable<CommentListResult> getCommentReplies(int page, int pageSize,
            @QueryMap Map<String, String> params) {
        return commentApi().getCommentReplies(page, pageSize, params);
    }

    @Override
    public Observable<BaseResult> addCommentLike(String uid, String token, String comicId,
            String commentId) {
        return commentApi().addCommentLike(uid, token, comicId, commentId);
    }

    @Override
    public Observable<BaseResult> cancelCommentLike(String uid, String token, String comicId,
            String commentId) {
        return commentApi().cancelCommentLike(uid, token, comicId, commentId);
    }

    /**
     * addComment carries an optional image string alongside the text; addCommentReply takes
     * replyId and content instead.
     */
    @Override
    public Observable<CommentAddResult> addComment(String uid, String token, String comicId,
            String comment, String image) {
        return commentApi().addComment(uid, token, comicId, comment, image);
    }

    @Override
    public Observable<CommentAddResult> addCommentReply(String uid, String token, String comicId,
            String replyId, String content) {
        return commentApi().addCommentReply(uid, token, comicId, replyId, content);
    }

    /**
     * cancelCommentReplyLike and addCommentReplyLike take token before uid, the reverse of most
     * methods here; values are forwarded in that same order, so swapping them at a call site would
     * send each in the other's slot.
     */
    @Override
    public Observable<BaseResult> cancelCommentReplyLike(String token, String uid, String comicId,
            String operateId, String type) {
        return commentApi().cancelCommentReplyLike(token, uid, comicId, operateId, type);
    }

    @Override
    public Observable<BaseResult> addCommentReplyLike(String token, String uid, String comicId,
            String operateId, String type) {
        return commentApi().addCommentReplyLike(token, uid, comicId, operateId, type);
    }

    /**
     * Reply likes are looked up by comicId and id with a cache argument first, and need no uid or
     * token.
     */
    @Override
    public Observable<List<CommentLikeBean>> getCommentReplyLikes(String cache, String comicId,
            String id) {
        return commentApi().getCommentReplyLikes(cache, comicId, id);
    }

    /**
     * syncHistory goes to the comic host, while the other history calls below use the history
     * host, so a change of host for history must handle both.
     */
    @Override
    public Observable<List<ComicBean>> syncHistory(String uid, String token, String comicIds,
            int id) {
        return comicApi().syncHistory(uid, token, comicIds, id);
    }

    /**
     * addHistory forwards the long t unchanged; addHistory, mergeHistory and deleteHistory return
     * Bean, while getHistory and convertHistory return comic lists.
     */
    @Override
    public Observable<Bean> addHistory(String uid, String token, long t, String id, int orderId) {
        return historyApi().addHistory(uid, token, t, id, orderId);
    }

    @Override
    public Observable<Bean> mergeHistory(String uid, String token, String histories) {
        return historyApi().mergeHistory(uid, token, histories);
    }

    @Override
    public Observable<List<ComicBean>> getHistory(String cache, String uid, String token) {
        return historyApi().getHistory(cache, uid, token);
    }

    /**
     * convertHistory takes comicIds in one String and returns the matching comics from the history
     * host.
     */
    @Override
    public Observable<List<ComicBean>> convertHistory(String uid, String token, String comicIds) {
        return historyApi().convertHistory(uid, token, comicIds);
    }

    @Override
    public Observable<Bean> deleteHistory(String uid, String token, String histories) {
        return historyApi().deleteHistory(uid, token, histories);
    }

    /**
     * Adding, cancelling and removing collections use the comic host; removeComicCollection takes
     * several ids in one comicIds String, while the other two take a single comicId.
     */
    @Override
    public Observable<BaseResult> addComicCollection(String uid, String token, String comicId) {
        return comicApi().addComicCollection(uid, token, comicId);
    }

    @Override
    public Observable<BaseResult> cancelComicCollection(String uid, String token, String comicId) {
        return comicApi().cancelComicCollection(uid, token, comicId);
    }

    @Override
    public Observable<BaseResult> removeComicCollection(String uid, String token, String comicIds) {
        return comicApi().removeComicCollection(uid, token, comicIds);
    }

    /**
     * The signed-in collection list needs uid and token, while getPersonCollection further down
     * takes only a uid; both return ComicBeanListResult from the comic host.
     */
    @Override
    public Observable<ComicBeanListResult> getUserCollection(String uid, String token, int page,
            int pageSize) {
        return comicApi().getUserCollection(uid, token, page, pageSize);
    }

    @Override
    public Observable<BaseResult> addVote(String uid, String token, String comicId, int voteId) {
        return comicApi().addVote(uid, token, comicId, voteId);
    }

    /**
     * addGiftPlay takes two ints, num and number, forwarded in that order to the comic host.
     */
    @Override
    public Observable<BaseResult> addGiftPlay(String uid, String token, String comicId,
            String giftId, int num, int number) {
        return comicApi().addGiftPlay(uid, token, comicId, giftId, num, number);
    }

    @Override
    public Observable<List<ComicLabel>> getThemeLabels() {
        return comicApi().getThemeLabels();
    }

    /**
     * Version checks go to the base host with platform and the current version string.
     */
    @Override
    public Observable<AppUpdateInfo> getVersionInfo(int platform, String currentVersion) {
        return baseApi().getVersionInfo(platform, currentVersion);
    }

    @Override
    public Observable<ChapterBuyResult> addChapterBuy(String uid, String token, String comicId,
            String chapterId, int todoType, int amount, int number) {
        return comicApi().addChapterBuy(uid, token, comicId, chapterId, todoType, amount, number);
    }

    @Override
    public Observable<BuyComicListResult> getUserComicsBuy(String uid, String token, int page,
            int pageSize) {
        return comicApi().getUserComicsBuy(uid, token, page, pageSize);
    }

    /**
     * getComicScoreInfo takes comicId before uid and token, unlike addScore above, which takes uid
     * first.
     */
    @Override
    public Observable<ComicScoreInfo> getComicScoreInfo(String comicId, String uid, String token) {
        return comicApi().getComicScoreInfo(comicId, uid, token);
    }

    @Override
    public Observable<BaseResult> setComicAutoBuy(String uid, String token, String comicId,
            String typeId) {
        return comicApi().setComicAutoBuy(uid, token, comicId, typeId);
    }

    /**
     * The city list comes from the base host and takes no arguments.
     */
    @Override
    public Observable<List<City>> getCities() {
        return baseApi().getCities();
    }

    @Override
    public Observable<UploadImageResult> uploadImage(
            @Url String url, @Body MultipartBody requestBody,@QueryMap Map<String, String> params) {
        return memberApi().uploadImage(url, requestBody, params);
    }

    @Override
    public Observable<BaseResult> updateUser(String uid, String token,
            @FieldMap Map<String, String> params) {
        return memberApi().updateUser(uid, token, params);
    }

    @Override
    public Observable<ModifyPasswordResult> updatePassword(String uid, String token,
            String oldPassword, String newPassword) {
        return memberApi().updatePassword(uid, token, oldPassword, newPassword);
    }

    /**
     * Mobile binding is two steps on the member host: requestMobileBindCode sends the code, then
     * bindMobile submits it with both password entries; both return BaseConvertResult.
     */
    @Override
    public Observable<BaseConvertResult> requestMobileBindCode(String uid, String token,
            String mobile) {
        return memberApi().requestMobileBindCode(uid, token, mobile);
    }

    @Override
    public Observable<BaseConvertResult> bindMobile(String uid, String token, String mobile,
            String code, String password, String passwordTwo) {
        return memberApi().bindMobile(uid, token, mobile, code, password, passwordTwo);
    }

    /**
     * Author information comes from the comic host, not the member host that serves user profiles.
     */
    @Override
    public Observable<AuthorInfo> getAuthorInfo(String authorId) {
        return comicApi().getAuthorInfo(authorId);
    }

    /**
     * Social graph calls use the moment host. The getUser variants take uid and token, while the
     * getPerson variants take only a uid.
     */
    @Override
    public Observable<UserRelationInfo> getUserRelation(String uid, String token) {
        return momentApi().getUserRelation(uid, token);
    }

    /**
     * Follow and unfollow both return FollowResult and take the followed user's id as followerId.
     */
    @Override
    public Observable<FollowResult> addFollow(String uid, String token, String followerId) {
        return momentApi().addFollow(uid, token, followerId);
    }

    @Override
    public Observable<FollowResult> cancelFollow(String uid, String token, String followerId) {
        return momentApi().cancelFollow(uid, token, followerId);
    }

    @Override
    public Observable<UserFollowerListResult> getUserFollowing(String uid, String token, int page,
            int pageSize) {
        return momentApi().getUserFollowing(uid, token, page, pageSize);
    }

    @Override
    public Observable<UserFollowerListResult> getUserFans(String uid, String token, int page,
            int pageSize) {
        return momentApi().getUserFans(uid, token, page, pageSize);
    }

    @Override
    public Observable<UserFollowerListResult> getPersonFollowing(String uid, int page,
            int pageSize) {
        return momentApi().getPersonFollowing(uid, page, pageSize);
    }

    @Override
    public Observable<UserFollowerListResult> getPersonFans(String uid, int page, int pageSize) {
        return momentApi().getPersonFans(uid, page, pageSize);
    }

    /**
     * getPersonInfo is served by the member host, while getPersonRelation just below uses the
     * moment host.
     */
    @Override
    public Observable<OtherUserInfo> getPersonInfo(String uid) {
        return memberApi().getPersonInfo(uid);
    }

    @Override
    public Observable<UserRelationInfo> getPersonRelation(String uid) {
        return momentApi().getPersonRelation(uid);
    }

    @Override
    public Observable<AuthorComicResult> searchByAuthor(String keyword, int page, int pageSize) {
        return comicApi().searchByAuthor(keyword, page, pageSize);
    }

    @Override
    public Observable<ComicBeanListResult> getPersonCollection(String uid, int page, int pageSize) {
        return comicApi().getPersonCollection(uid, page, pageSize);
    }

    /**
     * Timelines come from the moment host, in signed-in and public forms like the follower lists.
     */
    @Override
    public Observable<UserActiveEventList> getUserTimeline(String uid, String token, int page,
            int pageSize) {
        return momentApi().getUserTimeline(uid, token, page, pageSize);
    }

    @Override
    public Observable<UserActiveEventList> getPersonTimeline(String uid, int page, int pageSize) {
        return momentApi().getPersonTimeline(uid, page, pageSize);
    }

    /**
     * The start advert is selected by cityCode and appId on the base host, with cache forwarded
     * first.
     */
    @Override
    public Observable<StartAdvert> getStartAdvert(String cache, String cityCode, String appId) {
        return baseApi().getStartAdvert(cache, cityCode, appId);
    }

    /**
     * Record lists return PageDataList typed by record kind, all from the member host;
     * cacheControl is forwarded as the last argument.
     */
    @Override
    public Observable<PageDataList<ChargeVipRecord>> getVipLogs(String uid, String token, int page, int pageSize,  String cacheControl) {
        return memberApi().getVipLogs(uid, token, page, pageSize, cacheControl);
    }

    @Override
    public Observable<PageDataList<MonthTicketRecord>> getTicketLogs(String uid, String token, int page, int pageSize, String cacheControl) {
        return memberApi().getTicketLogs(uid, token, page, pageSize, cacheControl);
    }

    @Override
    public Observable<PageDataList<GoldRecord>> getGoldLogs(String uid, String token, int page, int pageSize, String cacheControl) {
        return memberApi().getGoldLogs(uid, token, page, pageSize, cacheControl);
    }

    @Override
    public Observable<PageDataList<ReadTicketRecord>> getCouponLogs(String uid, String token, int page, int pageSize, String cacheControl) {
        return memberApi().getCouponLogs(uid, token, page, pageSize, cacheControl);
    }

    /**
     * Message reads, unread counts and message lists all use the member host; markAllMessagesRead
     * takes no message id.
     */
    @Override
    public Observable<BaseResult> markMessageRead(String uid, String token, String msgId) {
        return memberApi().markMessageRead(uid, token, msgId);
    }

    @Override
    public Observable<BaseResult> markAllMessagesRead(String uid, String token) {
        return memberApi().markAllMessagesRead(uid, token);
    }

    @Override
    public Observable<MessageUnreadCount> getUnreadMessageCount(String uid, String token,
            String cache) {
        return memberApi().getUnreadMessageCount(uid, token, cache);
    }

    @Override
    public Observable<PageDataList<MyPushMessage>> getUserMessages(String uid, String token, int page, int pageSize, int type) {
        return  memberApi().getUserMessages(uid, token, page, pageSize, type);
    }

    /**
     * The face configuration comes from the base host and returns a type nested in FaceUtils.
     */
    @Override
    public Observable<FaceUtils.FaceResult> getFaceConfig() {
        return baseApi().getFaceConfig();
    }

    /**
     * The gift list for a comic is paged and needs no user credentials.
     */
    @Override
    public Observable<MkzGiftCountListResult> getGiftList(String comicId, int page, int pageSize) {
        return comicApi().getGiftList(comicId, page, pageSize);
    }

    @Override
    public Observable<BaseResult> setComicLook(String uid, String token, String comicId) {
        return comicApi().setComicLook(uid, token, comicId);
    }

    /**
     * Collection update state, view marking and share reporting are comic-host calls keyed by uid
     * and token.
     */
    @Override
    public Observable<CollectUpdateList> getCollectionUpgrade(String uid, String token) {
        return comicApi().getCollectionUpgrade(uid, token);
    }

    @Override
    public Observable<BaseResult> addShare(String uid, String token, String comicId) {
        return comicApi().addShare(uid, token, comicId);
    }

    /**
     * Spending a coupon on a chapter uses the comic host, as does getCoupons for one comic, while
     * getCouponList for the whole account goes to the member host.
     */
    @Override
    public Observable<BaseResult> addChapterExchange(String uid, String token, String comicId, String chapterId, String couponId) {
        return comicApi().addChapterExchange(uid, token, comicId, chapterId, couponId);
    }

    @Override
    public Observable<ReadTicketListResult> getCouponList(String uid, String token, int page, int pageSize) {
        return memberApi().getCouponList(uid, token, page, pageSize);
    }

    @Override
    public Observable<ReadTicketListResult> getCoupons(String uid, String token, int page, int pageSize, String comicId) {
        return comicApi().getCoupons(uid, token, page, pageSize, comicId);
    }

    @Override
    public Observable<RecomTaskListResult> getRecommendTasks(String uid) {
        return comicApi().getRecommendTasks(uid);
    }

    /**
     * Book calls use the book host; createBook returns CreatBookResult and most edits return
     * BaseResult.
     */
    @Override
    public Observable<CreatBookResult> createBook(String uid, String token, String title,
            String desc, String cover) {
        return bookApi().createBook(uid, token, title, desc, cover);
    }

    @Override
    public Observable<BaseResult> addComicToBook(String uid, String token, String bookId,
            String comicId) {
        return bookApi().addComicToBook(uid, token, bookId, comicId);
    }

    /**
     * commitBookShare and submitBookShare are separate ComicApi methods with the same arguments;
     * each is routed to the book host on its own, so one does not stand in for the other here.
     */
    @Override
    public Observable<BaseResult> commitBookShare(String uid, String token, String bookId) {
        return bookApi().commitBookShare(uid, token, bookId);
    }

    /**
     * getBooks lists books by comicId, while getBookInfo and getBookComics are keyed by bookId;
     * none of the three take user credentials.
     */
    @Override
    public Observable<BookListResult> getBooks(String comicId, int page, int pageSize) {
        return bookApi().getBooks(comicId, page, pageSize);
    }

    @Override
    public Observable<BookDetailResult> getBookInfo(String bookId) {
        return bookApi().getBookInfo(bookId);
    }

    @Override
    public Observable<BookComicListResult> getBookComics(String bookId, int page, int pageSize) {
        return bookApi().getBookComics(bookId, page, pageSize);
    }

    @Override
    public Observable<BaseResult> deleteComicFromBook(String uid, String token, String bookId,
            String comicId) {
        return bookApi().deleteComicFromBook(uid, token, bookId, comicId);
    }

    @Override
    public Observable<BaseResult> deleteBook(String uid, String token, String bookId) {
        return bookApi().deleteBook(uid, token, bookId);
    }

    @Override
    public Observable<BaseResult> addBookCollection(String uid, String token, String bookId) {
        return bookApi().addBookCollection(uid, token, bookId);
    }

    @Override
    public Observable<BaseResult> cancelBookCollection(String uid, String token, String bookId) {
        return bookApi().cancelBookCollection(uid, token, bookId);
    }

    @Override
    public Observable<BaseResult> submitBookShare(String uid, String token, String bookId) {
        return bookApi().submitBookShare(uid, token, bookId);
    }

    @Override
    public Observable<BaseResult> cancelBookShare(String uid, String token, String bookId) {
        return bookApi().cancelBookShare(uid, token, bookId);
    }

    /**
     * The find configuration comes from the information host, like getFindList further down.
     */
    @Override
    public Observable<FindConfigBean> getFindConfig() {
        return informationApi().getFindConfig();
    }

    /**
     * The user's collected and created book lists both return BookListResult and need uid and
     * token.
     */
    @Override
    public Observable<BookListResult> getUserBookCollection(String uid, String token, int page,
            int pageSize) {
        return bookApi().getUserBookCollection(uid, token, page, pageSize);
    }

    @Override
    public Observable<BookListResult> getUserCreatedBooks(String uid, String token, int page,
            int pageSize) {
        return bookApi().getUserCreatedBooks(uid, token, page, pageSize);
    }

    @Override
    public Observable<BookDetailResult> getUserBookDetail(String uid, String token,
            String bookId) {
        return bookApi().getUserBookDetail(uid, token, bookId);
    }

    /**
     * getUserComicList places token after page and pageSize, unlike the other user calls;
     * arguments are forwarded by position.
     */
    @Override
    public Observable<BookComicListResult> getUserComicList(String uid, int page,
            int pageSize, String token, String bookId) {
        return bookApi().getUserComicList(uid, page, pageSize, token, bookId);
    }

    /**
     * Article likes use the article host, but comments on articles, getFindComments and the calls
     * after it, use the comment host.
     */
    @Override
    public Observable<Bean> addArticleLike(String uid, String token, String articleId) {
        return articleApi().addArticleLike(uid, token, articleId);
    }

    @Override
    public Observable<Bean> cancelArticleLike(String uid, String token, String articleId) {
        return articleApi().cancelArticleLike(uid, token, articleId);
    }

    @Override
    public Observable<List<LikeBean>> getLikes(String uid, String token) {
        return articleApi().getLikes(uid, token);
    }

    @Override
    public Observable<LikeCountBean> getLikeCount(String articleId) {
        return articleApi().getLikeCount(articleId);
    }

    @Override
    public Observable<FindCommentBean> getFindComments(String uid, String token, String articleId,
            String cache) {
        return commentApi().getFindComments(uid, token, articleId, cache);
    }

    @Override
    public Observable<FindCommentSuccessBean> addFindComment(String uid, String token,
            String articleId, String content, String talkId, String replyId) {
        return commentApi().addFindComment(uid, token, articleId, content, talkId, replyId);
    }

    /**
     * The like and unlike calls for article comments take replyUid and commentId in addition to
     * articleId and return Bean.
     */
    @Override
    public Observable<Bean> addCommentLikeBean(String uid, String token, String articleId,
            String replyUid, String commentId) {
        return commentApi().addCommentLikeBean(uid, token, articleId, replyUid, commentId);
    }

    @Override
    public Observable<Bean> cancelCommentLikeBean(String uid, String token, String articleId,
            String replyUid, String commentId) {
        return commentApi().cancelCommentLikeBean(uid, token, articleId, replyUid, commentId);
    }

    /**
     * Likes on article comments are fetched with replyId and return FindCommentSuccessBean items.
     */
    @Override
    public Observable<List<FindCommentSuccessBean>> getFindCommentLikes(String uid, String token,
            String articleId, String replyId) {
        return commentApi().getFindCommentLikes(uid, token, articleId, replyId);
    }

    /**
     * The VIP plan list comes from the member host, with only a cache argument.
     */
    @Override
    public Observable<List<VIPBean>> getVipList(String cache) {
        return memberApi().getVipList(cache);
    }

    /**
     * The find list takes platform, channel and position as Strings and type as an int, forwarded
     * in that order.
     */
    @Override
    public Observable<FindBean> getFindList(String platform, String channel, int type, String position) {
        return informationApi().getFindList(platform, channel, type, position);
    }

    /**
     * The young-mode password calls go to the member host, like the account password; the
     * young-mode home list comes from the comic host.
     */
    @Override
    public Observable<BaseResult> setYoungPassword(String uid, String token, String password) {
        return memberApi().setYoungPassword(uid, token, password);
    }

    @Override
    public Observable<BaseResult> changeYoungPassword(String uid, String token, String oldPassword,
            String newPassword) {
        return memberApi().changeYoungPassword(uid, token, oldPassword, newPassword);
    }

    @Override
    public Observable<BaseResult> verifyYoungPassword(String uid, String token, String password) {
        return memberApi().verifyYoungPassword(uid, token, password);
    }

    /**
     * Opening and closing young mode both require the password, as does verifyYoungPassword;
     * nothing is checked locally before the call.
     */
    @Override
    public Observable<BaseResult> openYoungMode(String uid, String token, String password) {
        return memberApi().openYoungMode(uid, token, password);
    }

    @Override
    public Observable<BaseResult> closeYoungMode(String uid, String token, String password) {
        return memberApi().closeYoungMode(uid, token, password);
    }

    /**
     * Takes no uid or token, so the young-mode home list is requested without user credentials.
     */
    @Override
    public Observable<YountHomeResult> getYoungHomeData() {
        return comicApi().getYoungHomeData();
    }
}
