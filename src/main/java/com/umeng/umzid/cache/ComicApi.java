/*
 * Declares the comic service's HTTP endpoints for Retrofit. Retrofit builds an implementation at
 * runtime that turns each method's annotations into one request and parses the response body into
 * the declared result type. Every method returns an RxJava 1 Observable, so nothing is sent until
 * it is subscribed, and each new subscription sends the request again. Calls made for a signed-in
 * user pass a uid and sign pair, as query parameters on GET and as form fields on POST; paged
 * lists take page_num and page_size. Caching is steered by the Cache-Control request header,
 * either fixed per method with @Headers or chosen per call through a @Header parameter.
 */
package com.umeng.umzid.cache;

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
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import okhttp3.MultipartBody;

// HTTP API of the comic service; paths are relative to the base URL unless absolute.
public interface ComicApi {
    /**
     * The fixed request header accepts a stored response up to 604800 seconds old (7 × 86400, one
     * week). The body is parsed straight into a list, with no paging wrapper.
     */
    @GET("config/theme/")
    @Headers("Cache-Control: public, max-age=604800")
    Observable<List<ComicLabel>> getThemeLabels();

    @GET("recom/search/app/")
    @Headers("Cache-Control: public, max-age=604800")
    Observable<ComicBeanNoCountResult> getRecommendedComics(@Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * No Cache-Control is set from here, so freshness is left to the response headers. The type
     * value is passed through as an int without checks.
     */
    @GET("top/popular/")
    Observable<ComicBeanNoCountResult> getTopPopularComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * The caller picks the cache policy per call through cacheControl. Retrofit leaves the header
     * out when the value is null, so null falls back to the response's own caching rules.
     */
    @GET("category/exclusive/")
    Observable<ComicBeanNoCountResult> getExclusiveCategoryComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl);

    /**
     * Unlike most top lists this one parses into RecommendComicBeans. Gender is a primitive int,
     * so it is always sent and can never be dropped the way a null String query can.
     */
    @GET("top/exclusive/")
    Observable<RecommendComicBeans> getTopExclusiveComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl, @Query("gender") int gender);

    /**
     * Today's list, paged, with the cache policy chosen by the caller.
     */
    @GET("daily/today/")
    Observable<ComicBeanNoCountResult> getDailyTodayComics(@Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl);

    @GET("recom/fine/")
    Observable<ComicBeanNoCountResult> getFineRecommendedComics(@Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl, @Query("gender") int gender);

    /**
     * The filters in params are appended after the fixed paging pairs. Retrofit throws
     * IllegalArgumentException if the map, or any key or value in it, is null, so callers must
     * leave unused filters out rather than map them to null. A page_num key in the map adds a
     * second pair; it does not replace the first.
     */
    @GET("search/filter/")
    Observable<ComicBeanListResult> filterComics(@Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl, @QueryMap Map<String, String> params);

    /**
     * Profile fields beyond uid and sign come from fields and are form-encoded after them.
     * FieldMap follows the same null rules as QueryMap, so unset fields must be left out of the
     * map.
     */
    @FormUrlEncoded
    @POST("user/update/")
    Observable<BaseResult> updateUser(@Field("uid") String uid, @Field("sign") String sign, @FieldMap Map<String, String> fields);

    /**
     * no-cache makes any HTTP cache revalidate with the server before reusing a stored list.
     * Filter criteria come in through params, with the same null rules as any query map.
     */
    @GET("comment/")
    @Headers("Cache-Control: no-cache")
    Observable<CommentListResult> getComments(@Query("page_num") int pageNum, @Query("page_size") int pageSize, @QueryMap Map<String, String> params);

    /**
     * The provider id is sent as an int and the provider payload as an opaque string whose format
     * is set by the caller. The response is parsed as AccountInfo.
     */
    @FormUrlEncoded
    @POST("login/oauth/")
    Observable<AccountInfo> loginWithOauth(@Field("oauth_id") int oauthId, @Field("oauth_data") String oauthData);

    /**
     * Returns the advert list directly, with no result wrapper; the cache policy is set per call.
     */
    @GET("advert/app/vip/slide/")
    Observable<List<Advert>> getVipSlideAdverts(@Header("Cache-Control") String cacheControl);

    /**
     * Same shape as the VIP slides but on the pad path, with a gender value that is always sent.
     */
    @GET("advert/pad/slide/")
    Observable<List<Advert>> getPadSlideAdverts(@Header("Cache-Control") String cacheControl, @Query("gender") int gender);

    /**
     * The keyword is a plain query value, so Retrofit URL-encodes it. A null keyword drops the
     * parameter entirely.
     */
    @GET("search/keyword/")
    Observable<SearchResult> searchByKeyword(@Query("keyword") String keyword, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * Shares its path with getPopularVipComicsByType, which sends only type and paging. This
     * variant also sends gender and a per-call Cache-Control, so the two can get different
     * responses for the same page.
     */
    @GET("top/popular/vip/")
    Observable<ComicBeanNoCountResult> getPopularVipComics(@Header("Cache-Control") String cacheControl, @Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Query("gender") int gender);

    /**
     * Related comics for one comic id, paged, with the caller's cache policy.
     */
    @GET("rengine/related/")
    Observable<ComicBeanNoCountResult> getRelatedComics(@Query("comic_id") String comicId, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl);

    /**
     * The path is relative, so it resolves under the base URL's path. getUserComicsBuy, whose path
     * has a leading slash, resolves from the host root instead.
     */
    @GET("user/comic/")
    @Headers("Cache-Control: no-cache")
    Observable<BookComicListResult> getUserComicList(@Query("book_id") String bookId, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Query("uid") String uid, @Query("sign") String sign);

    /**
     * Fan ranking for one comic; extra criteria come in through params, and the result is always
     * revalidated.
     */
    @GET("activity/top/")
    @Headers("Cache-Control: no-cache")
    Observable<ComicFansListResult> getActivityTopFans(@Query("comic_id") String comicId, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @QueryMap Map<String, String> params);

    /**
     * Reports an app start with a device id, a type and the user pair. A null uid or sign is left
     * out of the form body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("app/start/")
    Observable<BaseResult> startApp(@Field("device_imei") String deviceImei, @Field("type") int type, @Field("uid") String uid, @Field("sign") String sign);

    // Posts the request body to the given absolute URL.
    @POST
    Observable<UploadImageResult> uploadImage(@Url String url, @Body MultipartBody body, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("search/keyword/add/")
    Observable<BaseResult> addSearchKeyword(@Field("keyword") String keyword, @Field("status") String status);

    /**
     * The signed-in user's feedback threads, paged and never reused from a cache without
     * revalidation.
     */
    @GET("user/feedback/")
    @Headers("Cache-Control: no-cache")
    Observable<UserFeedbackResult> getUserFeedback(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * readStatus is a primitive int, so the server receives a read_status value on every call.
     */
    @GET("message/")
    @Headers("Cache-Control: no-cache")
    Observable<PageDataList<MyPushMessage>> getUserMessages(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Query("read_status") int readStatus);

    /**
     * VIP charge records wrapped in the generic PageDataList. The ticket, gold and coupon logs use
     * the same wrapper.
     */
    @GET("vip/logs/")
    Observable<PageDataList<ChargeVipRecord>> getVipLogs(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl);

    /**
     * Takes the same four parameters as unbindOauth; the two differ only in path.
     */
    @FormUrlEncoded
    @POST("oauth/bind/")
    Observable<BaseResult> bindOauth(@Field("uid") String uid, @Field("sign") String sign, @Field("oauth_id") int oauthId, @Field("oauth_data") String oauthData);

    /**
     * read_time is a long, sent as its decimal text. options carries the record as one string
     * built by the caller, and type is an int that is always sent.
     */
    @FormUrlEncoded
    @POST("history/add/")
    Observable<Bean> addHistory(@Field("uid") String uid, @Field("sign") String sign, @Field("read_time") long readTime, @Field("options") String options, @Field("type") int type);

    /**
     * This is an absolute URL, so Retrofit ignores the base URL's host and path for it.
     * addTalkComment uses the same separate host.
     */
    @GET("https://chat.service.example/talk/count/")
    Observable<List<PageTalkInfo>> getTalkCount(@Query("comic_id") String comicId, @Query("chapter_id") String chapterId, @Header("Cache-Control") String cacheControl);

    @FormUrlEncoded
    @POST("score/add/")
    Observable<BaseResult> addScore(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("value") int value);

    /**
     * order_num is an int here but a String in goldPayment and vipPayment. Values outside the int
     * range can therefore only go through those two.
     */
    @FormUrlEncoded
    @POST("ticket/payment/")
    Observable<OrderInfo> ticketPayment(@Field("uid") String uid, @Field("sign") String sign, @Field("pay_type") String payType, @Field("order_num") int orderNum, @Field("goods_id") String goodsId);

    /**
     * The user's purchased chapters of one comic. The caller decides whether a cached list may be
     * reused.
     */
    @GET("user/chapter/")
    Observable<List<BuyChapter>> getUserBuyChapters(@Query("comic_id") String comicId, @Query("uid") String uid, @Query("sign") String sign, @Header("Cache-Control") String cacheControl);

    /**
     * gift_num and amount are separate primitive ints, so both are always sent.
     */
    @FormUrlEncoded
    @POST("gift/play/add/")
    Observable<BaseResult> addGiftPlay(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("gift_id") String giftId, @Field("gift_num") int giftNum, @Field("amount") int amount);

    /**
     * order_fee, is_auto and buy_type are primitive ints that are always sent. The body is parsed
     * as ChapterBuyResult rather than the plain BaseResult.
     */
    @FormUrlEncoded
    @POST("chapter/buy/add/")
    Observable<ChapterBuyResult> addChapterBuy(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("chapter_id") String chapterId, @Field("order_fee") int orderFee, @Field("is_auto") int isAuto, @Field("buy_type") int buyType);

    @FormUrlEncoded
    @POST("gold/payment/")
    Observable<OrderInfo> goldPayment(@Field("uid") String uid, @Field("sign") String sign, @Field("pay_type") String payType, @Field("order_num") String orderNum, @Field("options") String options);

    /**
     * is_vip is a String while price is an int. The body is parsed as a RecordResponse.
     */
    @FormUrlEncoded
    @POST("chapter/read/add/")
    Observable<RecordResponse> addChapterRead(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("chapter_id") String chapterId, @Field("is_vip") String isVip, @Field("price") int price);

    /**
     * do_type and type are strings and are left out of the body when null; code travels alongside
     * mobile.
     */
    @FormUrlEncoded
    @POST("mobile/bind/")
    Observable<BaseConvertResult> bindMobile(@Field("uid") String uid, @Field("sign") String sign, @Field("mobile") String mobile, @Field("code") String code, @Field("do_type") String doType, @Field("type") String type);

    /**
     * An absolute URL on the separate chat host. x and y are primitive ints, so both are always
     * sent along with the page ids and content.
     */
    @FormUrlEncoded
    @POST("https://chat.service.example/talk/add/")
    Observable<BaseResult> addTalkComment(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("chapter_id") String chapterId, @Field("page_id") String pageId, @Field("content") String content, @Field("x") int x, @Field("y") int y);

    /**
     * Signed-in feedback. addGuestFeedback posts to a different path and sends only the map.
     */
    @FormUrlEncoded
    @POST("feedback/add/")
    Observable<FeedBackResult> addFeedback(@Field("uid") String uid, @Field("sign") String sign, @FieldMap Map<String, String> fields);

    /**
     * The longest fixed cache age in this interface: 2592000 seconds (30 × 86400, thirty days).
     */
    @GET("config/area/")
    @Headers("Cache-Control: public, max-age=2592000")
    Observable<List<City>> getCities();

    /**
     * The map is the only source of fields. An empty map yields a form body with no fields, while
     * a null map makes Retrofit throw.
     */
    @FormUrlEncoded
    @POST("feedback/guest_add/")
    Observable<FeedBackResult> addGuestFeedback(@FieldMap Map<String, String> fields);

    /**
     * Takes only paging, with no uid or sign, and is always revalidated.
     */
    @GET("guest/feedback/")
    @Headers("Cache-Control: no-cache")
    Observable<UserFeedbackResult> getGuestFeedback(@Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * Same path as getPopularVipComics, but without gender or any Cache-Control header.
     */
    @GET("top/popular/vip/")
    Observable<ComicBeanNoCountResult> getPopularVipComicsByType(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * Here paging comes before type. Retrofit maps values by annotation, not position, so only the
     * order of pairs in the query string changes.
     */
    @GET("top/cooperation/")
    Observable<ComicBeanNoCountResult> getCooperationComics(@Query("page_num") int pageNum, @Query("page_size") int pageSize, @Query("type") int type, @Header("Cache-Control") String cacheControl);

    /**
     * getTopAscensionComicsByType requests the same path without gender or the per-call header.
     */
    @GET("top/ascension/")
    Observable<ComicBeanNoCountResult> getTopAscensionComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl, @Query("gender") int gender);

    /**
     * Replies to comments, filtered through params and always revalidated.
     */
    @GET("comment/reply/")
    @Headers("Cache-Control: no-cache")
    Observable<CommentListResult> getCommentReplies(@Query("page_num") int pageNum, @Query("page_size") int pageSize, @QueryMap Map<String, String> params);

    /**
     * Mirrors loginWithOauth, with the same two fields on the register path.
     */
    @FormUrlEncoded
    @POST("register/oauth/")
    Observable<AccountInfo> registerWithOauth(@Field("oauth_id") int oauthId, @Field("oauth_data") String oauthData);

    /**
     * Parses a single VIPRecommendComic object rather than a list.
     */
    @GET("advert/app/vip/recom/")
    Observable<VIPRecommendComic> getVipRecommendAdvert(@Header("Cache-Control") String cacheControl);

    /**
     * Unlike most paths in this interface, this one has no trailing slash. Adding one would change
     * the resolved URL.
     */
    @GET("advert/pad/banner/v1")
    Observable<List<Advert>> getPadBannerAdverts(@Header("Cache-Control") String cacheControl, @Query("gender") int gender);

    /**
     * Another person's follow list, chosen by nid. getUserFollowing uses the signed-in pair
     * instead.
     */
    @GET("person/follow/")
    @Headers("Cache-Control: no-cache")
    Observable<UserFollowerListResult> getPersonFollowing(@Query("nid") String nid, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * The Cache-Control parameter comes first and gender last. getTopLatestComicsByType uses the
     * same path without either.
     */
    @GET("top/latest/")
    Observable<ComicBeanNoCountResult> getTopLatestComics(@Header("Cache-Control") String cacheControl, @Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Query("gender") int gender);

    /**
     * Uses the same query shape as getActivityTopFans and getActivityTopVote; only the path
     * differs.
     */
    @GET("activity/top/play/")
    @Headers("Cache-Control: no-cache")
    Observable<ComicFansListResult> getActivityTopPlayFans(@Query("comic_id") String comicId, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @QueryMap Map<String, String> params);

    /**
     * getComicInfo requests the same path without the header, so only this variant lets a caller
     * choose caching.
     */
    @GET("comic/info/")
    Observable<ComicDetail> getComicDetail(@Query("comic_id") String comicId, @Header("Cache-Control") String cacheControl);

    /**
     * getUserBookCollection requests the same path with the same query names but parses the body
     * as BookListResult. This variant reads it as ComicBeanListResult.
     */
    @GET("user/collection/")
    @Headers("Cache-Control: no-cache")
    Observable<ComicBeanListResult> getUserCollection(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * Monthly ticket records in the shared PageDataList wrapper, with a per-call cache policy.
     */
    @GET("ticket/logs/")
    Observable<PageDataList<MonthTicketRecord>> getTicketLogs(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl);

    @FormUrlEncoded
    @POST("oauth/unbind/")
    Observable<BaseResult> unbindOauth(@Field("uid") String uid, @Field("sign") String sign, @Field("oauth_id") int oauthId, @Field("oauth_data") String oauthData);

    /**
     * width is sent as a String. The body is parsed as a list of ChapterSizeInfo.
     */
    @GET("chapter/size/")
    Observable<List<ChapterSizeInfo>> getChapterSizes(@Query("comic_id") String comicId, @Query("width") String width, @Header("Cache-Control") String cacheControl);

    /**
     * Local history goes in data as one caller-built string, and type is an int. Returns a
     * ComicBean list, whereas mergeHistory returns only a Bean.
     */
    @FormUrlEncoded
    @POST("history/sync/")
    Observable<List<ComicBean>> syncHistory(@Field("uid") String uid, @Field("sign") String sign, @Field("data") String data, @Field("type") int type);

    /**
     * Takes the same user pair, pay_type and String order_num as goldPayment, but has no options
     * field.
     */
    @FormUrlEncoded
    @POST("vip/payment/")
    Observable<OrderInfo> vipPayment(@Field("uid") String uid, @Field("sign") String sign, @Field("pay_type") String payType, @Field("order_num") String orderNum);

    /**
     * comment/add/ is shared with addFindComment. This variant keys the comment by comic_id; the
     * other uses object_id plus type and parses a different result type.
     */
    @FormUrlEncoded
    @POST("comment/add/")
    Observable<CommentAddResult> addComment(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("content") String content, @Field("image") String image);

    @FormUrlEncoded
    @POST("comment/add/")
    Observable<FindCommentSuccessBean> addFindComment(@Field("uid") String uid, @Field("sign") String sign, @Field("object_id") String objectId, @Field("content") String content, @Field("image") String image, @Field("type") String type);

    /**
     * Uses the one-week fixed cache age and parses into the nested FaceUtils.FaceResult type.
     */
    @GET("config/face/")
    @Headers("Cache-Control: public, max-age=604800")
    Observable<FaceUtils.FaceResult> getFaceConfig();

    /**
     * Same path as getTopExclusiveComics, but without gender or the header, and parsed as
     * ComicBeanNoCountResult rather than RecommendComicBeans.
     */
    @GET("top/exclusive/")
    Observable<ComicBeanNoCountResult> getExclusiveTopByType(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * week_num is a primitive int sent with every page request, alongside the caller's cache
     * policy.
     */
    @GET("daily/week/")
    Observable<ComicBeanNoCountResult> getWeeklyDailyComics(@Query("week_num") int weekNum, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl);

    /**
     * app_id is an int here but a String in getStartAdvert. no-cache makes every version check
     * reach the server or revalidate with it.
     */
    @GET("version/info/v1/")
    @Headers("Cache-Control: no-cache")
    Observable<AppUpdateInfo> getVersionInfo(@Query("app_id") int appId, @Query("app_version") String appVersion);

    /**
     * The same request as getComicDetail, minus the Cache-Control header.
     */
    @GET("comic/info/")
    Observable<ComicDetail> getComicInfo(@Query("comic_id") String comicId);

    /**
     * Fans of another person chosen by nid. getUserFans uses the signed-in pair instead.
     */
    @GET("person/fans/")
    @Headers("Cache-Control: no-cache")
    Observable<UserFollowerListResult> getPersonFans(@Query("nid") String nid, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    @GET("activity/top/vote/")
    @Headers("Cache-Control: no-cache")
    Observable<ComicFansListResult> getActivityTopVote(@Query("comic_id") String comicId, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @QueryMap Map<String, String> params);

    /**
     * getDetailCount parses the same ComicDetailCount type from a different path and takes no
     * header.
     */
    @GET("comic/info/count/")
    Observable<ComicDetailCount> getComicInfoCount(@Query("comic_id") String comicId, @Header("Cache-Control") String cacheControl);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segments of the base URL. Only for a base URL with no path does it match getUserComicList's
     * relative form.
     */
    @GET("/user/comic/")
    @Headers("Cache-Control: no-cache")
    Observable<BuyComicListResult> getUserComicsBuy(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * Gold records in PageDataList, with the caller's cache policy.
     */
    @GET("gold/logs/")
    Observable<PageDataList<GoldRecord>> getGoldLogs(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl);

    /**
     * user/info/ is shared by getUserInfo, getUserRelation, getComicScoreInfo and
     * getUserBookDetail. The parameters sent and the declared type decide what is parsed; this
     * variant adds comic_id to the user pair.
     */
    @GET("user/info/")
    @Headers("Cache-Control: no-cache")
    Observable<ComicUserInfo> getComicUserInfo(@Query("comic_id") String comicId, @Query("uid") String uid, @Query("sign") String sign);

    /**
     * amount is a primitive int, so it is always sent with the comic id.
     */
    @FormUrlEncoded
    @POST("vote/add/")
    Observable<BaseResult> addVote(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("amount") int amount);

    /**
     * Same path as addCommentLikeBean, which sends object_id and type instead of comic_id and
     * parses a Bean.
     */
    @FormUrlEncoded
    @POST("comment/like/add/")
    Observable<BaseResult> addCommentLike(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("comment_id") String commentId);

    /**
     * Sends comic_id and comment_id so the reply is attached to one comment; the body is parsed as
     * CommentAddResult.
     */
    @FormUrlEncoded
    @POST("comment/reply/add/")
    Observable<CommentAddResult> addCommentReply(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("comment_id") String commentId, @Field("content") String content);

    /**
     * A parameterless config call that is always revalidated.
     */
    @GET("config/")
    @Headers("Cache-Control: no-cache")
    Observable<FindConfigBean> getFindConfig();

    /**
     * Ticket ranking with type and paging only, and no cache header from here.
     */
    @GET("top/ticket/")
    Observable<ComicBeanNoCountResult> getTopTicketComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    @GET("detail/count/")
    Observable<ComicDetailCount> getDetailCount(@Query("comic_id") String comicId);

    /**
     * The author's comics are paged by author_id, with no user pair.
     */
    @GET("search/author/")
    Observable<AuthorComicResult> searchByAuthor(@Query("author_id") String authorId, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * The chapter list for one comic, with the caller's cache policy.
     */
    @GET("chapter/")
    Observable<List<ChapterInfo>> getChapters(@Query("comic_id") String comicId, @Header("Cache-Control") String cacheControl);

    @GET("user/follow/")
    @Headers("Cache-Control: no-cache")
    Observable<UserFollowerListResult> getUserFollowing(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * Coupon records in PageDataList, with a per-call cache policy.
     */
    @GET("coupon/logs/")
    Observable<PageDataList<ReadTicketRecord>> getCouponLogs(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl);

    /**
     * Both comic_id and chapter_id are needed to fetch one chapter's pages; caching is chosen per
     * call.
     */
    @GET("chapter/content/")
    Observable<List<ChapterPage>> getChapterContent(@Query("comic_id") String comicId, @Query("chapter_id") String chapterId, @Header("Cache-Control") String cacheControl);

    /**
     * Takes the same fields as addCommentLike, on the cancel path.
     */
    @FormUrlEncoded
    @POST("comment/like/cancel/")
    Observable<BaseResult> cancelCommentLike(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("comment_id") String commentId);

    /**
     * Needs comic_id, comment_id and reply_id to identify the reply; it mirrors
     * addCommentReplyLike.
     */
    @FormUrlEncoded
    @POST("comment/reply/like/cancel/")
    Observable<BaseResult> cancelCommentReplyLike(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("comment_id") String commentId, @Field("reply_id") String replyId);

    @GET("top/latest/")
    Observable<ComicBeanNoCountResult> getTopLatestComicsByType(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * Sends only the mobile number on the register path. registerAccount later takes a mobile,
     * code and password.
     */
    @FormUrlEncoded
    @POST("register/code/")
    Observable<RegisterGetNumBean> requestRegisterCode(@Field("mobile") String mobile);

    /**
     * Another person's collection, chosen by nid, parsed like the signed-in collection.
     */
    @GET("person/collection/")
    @Headers("Cache-Control: no-cache")
    Observable<ComicBeanListResult> getPersonCollection(@Query("nid") String nid, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * No cache header from here. The chapter is chosen by comic_id and chapter_id.
     */
    @GET("chapter/info/")
    Observable<ChapterStatusInfo> getChapterInfo(@Query("comic_id") String comicId, @Query("chapter_id") String chapterId);

    @GET("user/fans/")
    @Headers("Cache-Control: no-cache")
    Observable<UserFollowerListResult> getUserFans(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * getCouponList requests the same path without comic_id. Passing a null comicId here drops
     * that query, which makes the two requests identical.
     */
    @GET("coupon/")
    @Headers("Cache-Control: no-cache")
    Observable<ReadTicketListResult> getCoupons(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Query("comic_id") String comicId);

    /**
     * The reset uses mobile, code and password only, with no uid or sign.
     */
    @FormUrlEncoded
    @POST("forgot/reset/")
    Observable<BaseResult> resetPassword(@Field("mobile") String mobile, @Field("code") String code, @Field("password") String password);

    /**
     * auto_status is a String and is sent exactly as given.
     */
    @FormUrlEncoded
    @POST("comic/autobuy/set/")
    Observable<BaseResult> setComicAutoBuy(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("auto_status") String autoStatus);

    @FormUrlEncoded
    @POST("comment/reply/like/add/")
    Observable<BaseResult> addCommentReplyLike(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("comment_id") String commentId, @Field("reply_id") String replyId);

    /**
     * Requests top/latest/vip/, not the top/latest/ path used by getTopLatestComicsByType.
     */
    @GET("top/latest/vip/")
    Observable<ComicBeanNoCountResult> getLatestComicsByType(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * Same shape as requestRegisterCode, on the forgot path.
     */
    @FormUrlEncoded
    @POST("forgot/code/")
    Observable<RegisterGetNumBean> requestForgotCode(@Field("mobile") String mobile);

    @GET("person/timeline/")
    @Headers("Cache-Control: no-cache")
    Observable<UserActiveEventList> getPersonTimeline(@Query("nid") String nid, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * Account cancellation sends only the user pair.
     */
    @FormUrlEncoded
    @POST("user/cancellation/")
    Observable<BaseResult> cancelUserAccount(@Field("uid") String uid, @Field("sign") String sign);

    @GET("user/timeline/")
    @Headers("Cache-Control: no-cache")
    Observable<UserActiveEventList> getUserTimeline(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * The body is parsed as AccountInfo, the same type the login calls return.
     */
    @FormUrlEncoded
    @POST("register/account/")
    Observable<AccountInfo> registerAccount(@Field("mobile") String mobile, @Field("code") String code, @Field("password") String password);

    /**
     * The body is parsed as ModifyPasswordResult rather than BaseResult.
     */
    @FormUrlEncoded
    @POST("user/password/update/")
    Observable<ModifyPasswordResult> updatePassword(@Field("uid") String uid, @Field("sign") String sign, @Field("old_password") String oldPassword, @Field("new_password") String newPassword);

    /**
     * Sends coupon_id and chapter_id together with the comic id and the user pair.
     */
    @FormUrlEncoded
    @POST("chapter/exchange/add/")
    Observable<BaseResult> addChapterExchange(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("coupon_id") String couponId, @Field("chapter_id") String chapterId);

    @GET("top/collection/")
    Observable<ComicBeanNoCountResult> getTopCollectionComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    @GET("author/info/")
    Observable<AuthorInfo> getAuthorInfo(@Query("author_id") String authorId);

    /**
     * The Cache-Control parameter comes first, ahead of paging.
     */
    @GET("gift/")
    Observable<MkzGiftCountListResult> getGiftList(@Header("Cache-Control") String cacheControl, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * Sends account and password only, with no uid or sign.
     */
    @FormUrlEncoded
    @POST("login/account/")
    Observable<AccountInfo> loginWithAccount(@Field("account") String account, @Field("password") String password);

    @GET("coupon/")
    @Headers("Cache-Control: no-cache")
    Observable<ReadTicketListResult> getCouponList(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * cdkey comes first in the form body, ahead of the user pair.
     */
    @FormUrlEncoded
    @POST("exchange/add/")
    Observable<BaseResult> addExchange(@Field("cdkey") String cdkey, @Field("uid") String uid, @Field("sign") String sign);

    /**
     * Book calls here put book_id first and the user pair last; deleteComicFromBook takes the same
     * fields on the delete path.
     */
    @FormUrlEncoded
    @POST("comic/add/")
    Observable<BaseResult> addComicToBook(@Field("book_id") String bookId, @Field("comic_id") String comicId, @Field("uid") String uid, @Field("sign") String sign);

    /**
     * title, cover and intro are strings and are dropped from the body when null. The result is a
     * CreatBookResult.
     */
    @FormUrlEncoded
    @POST("book/create/")
    Observable<CreatBookResult> createBook(@Field("title") String title, @Field("cover") String cover, @Field("intro") String intro, @Field("uid") String uid, @Field("sign") String sign);

    /**
     * The same path as getTopAscensionComics, without gender or a cache header.
     */
    @GET("top/ascension/")
    Observable<ComicBeanNoCountResult> getTopAscensionComicsByType(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * getPersonRelation sends the identical request but parses the body as UserRelationInfo.
     */
    @GET("person/info/")
    @Headers("Cache-Control: no-cache")
    Observable<OtherUserInfo> getPersonInfo(@Query("nid") String nid);

    /**
     * order is a String and is left out when null; paging ints are always sent.
     */
    @GET("book/")
    @Headers("Cache-Control: no-cache")
    Observable<BookListResult> getBooks(@Query("order") String order, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    @FormUrlEncoded
    @POST("sign/add/")
    Observable<BaseResult> addSign(@Field("uid") String uid, @Field("sign") String sign);

    @GET("user/collection/")
    @Headers("Cache-Control: no-cache")
    Observable<BookListResult> getUserBookCollection(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * Looks up one task by task_id for the signed-in user, always revalidated.
     */
    @GET("task/status/")
    @Headers("Cache-Control: no-cache")
    Observable<TaskStatus> getTaskStatus(@Query("task_id") String taskId, @Query("uid") String uid, @Query("sign") String sign);

    @FormUrlEncoded
    @POST("comic/delete/")
    Observable<BaseResult> deleteComicFromBook(@Field("book_id") String bookId, @Field("comic_id") String comicId, @Field("uid") String uid, @Field("sign") String sign);

    /**
     * Same path as addCommentLike, but keyed by object_id and type, and parsed as a Bean.
     */
    @FormUrlEncoded
    @POST("comment/like/add/")
    Observable<Bean> addCommentLikeBean(@Field("uid") String uid, @Field("sign") String sign, @Field("object_id") String objectId, @Field("comment_id") String commentId, @Field("type") String type);

    /**
     * The VIP rising list, with type and paging only.
     */
    @GET("top/ascension/vip/")
    Observable<ComicBeanNoCountResult> getTopAscensionVipComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * Same path and query as getPersonInfo, parsed into UserRelationInfo instead of OtherUserInfo.
     */
    @GET("person/info/")
    @Headers("Cache-Control: no-cache")
    Observable<UserRelationInfo> getPersonRelation(@Query("nid") String nid);

    /**
     * The comics in one book, with no user pair. getUserComicList sends the pair to user/comic/.
     */
    @GET("comic/")
    @Headers("Cache-Control: no-cache")
    Observable<BookComicListResult> getBookComics(@Query("book_id") String bookId, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    @GET("user/info/")
    @Headers("Cache-Control: no-cache")
    Observable<UserInfo> getUserInfo(@Query("uid") String uid, @Query("sign") String sign);

    /**
     * Books the signed-in user created, paged and always revalidated.
     */
    @GET("user/create/")
    @Headers("Cache-Control: no-cache")
    Observable<BookListResult> getUserCreatedBooks(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    /**
     * The user's likes within one comic. getCommentReplyLikes returns the same list type for
     * replies.
     */
    @GET("comment/like/")
    @Headers("Cache-Control: no-cache")
    Observable<List<CommentLikeBean>> getCommentLikes(@Query("uid") String uid, @Query("sign") String sign, @Query("comic_id") String comicId);

    /**
     * Paging is passed as Strings here, unlike the int paging elsewhere, so a null page_num or
     * page_size leaves that parameter out.
     */
    @GET("comment/")
    @Headers("Cache-Control: no-cache")
    Observable<FindCommentBean> getFindComments(@Query("object_id") String objectId, @Query("page_num") String pageNum, @Query("page_size") String pageSize, @Query("type") String type);

    /**
     * The cancel counterpart of addCommentLikeBean, with the same five fields.
     */
    @FormUrlEncoded
    @POST("comment/like/cancel/")
    Observable<Bean> cancelCommentLikeBean(@Field("uid") String uid, @Field("sign") String sign, @Field("object_id") String objectId, @Field("comment_id") String commentId, @Field("type") String type);

    /**
     * The recommended task list, with the cache policy chosen per call.
     */
    @GET("recom/task/")
    Observable<RecomTaskListResult> getRecommendTasks(@Header("Cache-Control") String cacheControl);

    @GET("user/funds/info/")
    @Headers("Cache-Control: no-cache")
    Observable<UserFundInfo> getUserFunds(@Query("uid") String uid, @Query("sign") String sign);

    @GET("comment/reply/like/")
    @Headers("Cache-Control: no-cache")
    Observable<List<CommentLikeBean>> getCommentReplyLikes(@Query("uid") String uid, @Query("sign") String sign, @Query("comic_id") String comicId);

    /**
     * Same path as getCommentLikes, but keyed by object_id and type, and parsed as a list of
     * FindCommentSuccessBean.
     */
    @GET("comment/like/")
    @Headers("Cache-Control: no-cache")
    Observable<List<FindCommentSuccessBean>> getFindCommentLikes(@Query("uid") String uid, @Query("sign") String sign, @Query("object_id") String objectId, @Query("type") String type);

    /**
     * Book details by book_id alone. getUserBookDetail sends the user pair to user/info/ and
     * parses the same type.
     */
    @GET("book/info/")
    @Headers("Cache-Control: no-cache")
    Observable<BookDetailResult> getBookInfo(@Query("book_id") String bookId);

    @GET("task/daily/")
    @Headers("Cache-Control: no-cache")
    Observable<UserDailyTasks> getDailyTasks(@Query("uid") String uid, @Query("sign") String sign);

    /**
     * Returns only a Bean, unlike syncHistory and convertHistory, which return ComicBean lists.
     */
    @FormUrlEncoded
    @POST("history/merge/")
    Observable<Bean> mergeHistory(@Field("uid") String uid, @Field("sign") String sign, @Field("data") String data);

    /**
     * Like count for one article id, always revalidated.
     */
    @GET("info/count/")
    @Headers("Cache-Control: no-cache")
    Observable<LikeCountBean> getLikeCount(@Query("article_id") String articleId);

    /**
     * Parsed into UserDailyTasks, the same type as getDailyTasks, from the novice path.
     */
    @GET("task/novice/")
    @Headers("Cache-Control: no-cache")
    Observable<UserDailyTasks> getNoviceTasks(@Query("uid") String uid, @Query("sign") String sign);

    /**
     * type is a String here but an int in addHistory and syncHistory.
     */
    @GET("history/")
    @Headers("Cache-Control: no-cache")
    Observable<List<ComicBean>> getHistory(@Query("uid") String uid, @Query("sign") String sign, @Query("type") String type);

    /**
     * type is a String and the body is a plain list of VIPBean.
     */
    @GET("vip/v1/")
    @Headers("Cache-Control: no-cache")
    Observable<List<VIPBean>> getVipList(@Query("type") String type);

    @GET("sign/status/today/")
    @Headers("Cache-Control: no-cache")
    Observable<UserSignStatus> getSignStatusToday(@Query("uid") String uid, @Query("sign") String sign);

    /**
     * Same fields as mergeHistory, but returns the ComicBean list.
     */
    @FormUrlEncoded
    @POST("history/convert/")
    Observable<List<ComicBean>> convertHistory(@Field("uid") String uid, @Field("sign") String sign, @Field("data") String data);

    @GET("user/oauth/info/")
    @Headers("Cache-Control: no-cache")
    Observable<UserThridPartBindInfo> getOauthBindInfo(@Query("uid") String uid, @Query("sign") String sign);

    /**
     * The history items to delete are passed as one caller-built data string.
     */
    @FormUrlEncoded
    @POST("history/delete/")
    Observable<Bean> deleteHistory(@Field("uid") String uid, @Field("sign") String sign, @Field("data") String data);

    @GET("user/info/")
    @Headers("Cache-Control: no-cache")
    Observable<UserRelationInfo> getUserRelation(@Query("uid") String uid, @Query("sign") String sign);

    /**
     * addComicCollection and addBookCollection share collection/add/ and are told apart by sending
     * comic_id or book_id.
     */
    @FormUrlEncoded
    @POST("collection/add/")
    Observable<BaseResult> addComicCollection(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId);

    @FormUrlEncoded
    @POST("message/read/all/")
    Observable<BaseResult> markAllMessagesRead(@Field("uid") String uid, @Field("sign") String sign);

    /**
     * cancelComicCollection and removeComicCollection declare identical requests. comic_ids is a
     * single string field whose format is set by the caller.
     */
    @FormUrlEncoded
    @POST("collection/cancel/")
    Observable<BaseResult> cancelComicCollection(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_ids") String comicIds);

    @GET("collection/upgrade/")
    @Headers("Cache-Control: no-cache")
    Observable<CollectUpdateList> getCollectionUpgrade(@Query("uid") String uid, @Query("sign") String sign);

    /**
     * Produces exactly the same request as cancelComicCollection.
     */
    @FormUrlEncoded
    @POST("collection/cancel/")
    Observable<BaseResult> removeComicCollection(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_ids") String comicIds);

    @GET("like/")
    @Headers("Cache-Control: no-cache")
    Observable<List<LikeBean>> getLikes(@Query("uid") String uid, @Query("sign") String sign);

    /**
     * Same path and query names as getComicUserInfo; the two differ only in parsing the body as
     * ComicScoreInfo.
     */
    @GET("user/info/")
    @Headers("Cache-Control: no-cache")
    Observable<ComicScoreInfo> getComicScoreInfo(@Query("comic_id") String comicId, @Query("uid") String uid, @Query("sign") String sign);

    /**
     * Sends the mobile number with the user pair; the body is parsed as BaseConvertResult, like
     * bindMobile.
     */
    @FormUrlEncoded
    @POST("mobile/bind/code/")
    Observable<BaseConvertResult> requestMobileBindCode(@Field("uid") String uid, @Field("sign") String sign, @Field("mobile") String mobile);

    /**
     * Carries a no-cache header like the GET calls. addFollow and cancelFollow differ only in
     * path.
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("follow/add/")
    Observable<FollowResult> addFollow(@Field("uid") String uid, @Field("sign") String sign, @Field("nid") String nid);

    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("follow/cancel/")
    Observable<FollowResult> cancelFollow(@Field("uid") String uid, @Field("sign") String sign, @Field("nid") String nid);

    /**
     * cityCode and appId are Strings and are dropped when null. The header parameter comes first.
     */
    @GET("advert/app/start/")
    Observable<StartAdvert> getStartAdvert(@Header("Cache-Control") String cacheControl, @Query("city_code") String cityCode, @Query("app_id") String appId);

    /**
     * Marks one message by msg_id. markAllMessagesRead sends only the user pair.
     */
    @FormUrlEncoded
    @POST("message/read/")
    Observable<BaseResult> markMessageRead(@Field("uid") String uid, @Field("sign") String sign, @Field("msg_id") String msgId);

    /**
     * Unread count with a per-call cache policy, so callers can force a fresh count.
     */
    @GET("message/unread/count/")
    Observable<MessageUnreadCount> getUnreadMessageCount(@Query("uid") String uid, @Query("sign") String sign, @Header("Cache-Control") String cacheControl);

    @FormUrlEncoded
    @POST("comic/look/set/")
    Observable<BaseResult> setComicLook(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId);

    @FormUrlEncoded
    @POST("share/add/")
    Observable<BaseResult> addShare(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId);

    /**
     * submitBookShare and commitBookShare both post the same three fields to share/commit/. Form
     * fields follow parameter order, so only the order of fields in the body differs.
     */
    @FormUrlEncoded
    @POST("share/commit/")
    Observable<BaseResult> submitBookShare(@Field("book_id") String bookId, @Field("uid") String uid, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("book/delete/")
    Observable<BaseResult> deleteBook(@Field("book_id") String bookId, @Field("uid") String uid, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("collection/add/")
    Observable<BaseResult> addBookCollection(@Field("uid") String uid, @Field("sign") String sign, @Field("book_id") String bookId);

    /**
     * Shares collection/cancel/ with the comic variants but sends book_id instead of comic_ids.
     */
    @FormUrlEncoded
    @POST("collection/cancel/")
    Observable<BaseResult> cancelBookCollection(@Field("uid") String uid, @Field("sign") String sign, @Field("book_id") String bookId);

    @FormUrlEncoded
    @POST("share/commit/")
    Observable<BaseResult> commitBookShare(@Field("uid") String uid, @Field("sign") String sign, @Field("book_id") String bookId);

    /**
     * The cancel counterpart of commitBookShare, with the same field order.
     */
    @FormUrlEncoded
    @POST("share/cancel/")
    Observable<BaseResult> cancelBookShare(@Field("uid") String uid, @Field("sign") String sign, @Field("book_id") String bookId);

    /**
     * user/info/ with book_id added to the user pair, parsed as BookDetailResult.
     */
    @GET("user/info/")
    @Headers("Cache-Control: no-cache")
    Observable<BookDetailResult> getUserBookDetail(@Query("book_id") String bookId, @Query("uid") String uid, @Query("sign") String sign);

    /**
     * Article likes keyed by article_id. cancelArticleLike takes the same fields on like/cancel/.
     */
    @FormUrlEncoded
    @POST("like/add/")
    Observable<Bean> addArticleLike(@Field("uid") String uid, @Field("sign") String sign, @Field("article_id") String articleId);

    @FormUrlEncoded
    @POST("like/cancel/")
    Observable<Bean> cancelArticleLike(@Field("uid") String uid, @Field("sign") String sign, @Field("article_id") String articleId);

    /**
     * type is a primitive int that is always sent. platform, channel and position are strings and
     * are dropped when null.
     */
    @GET("find/list/")
    @Headers("Cache-Control: no-cache")
    Observable<FindBean> getFindList(@Query("platform") String platform, @Query("channel") String channel, @Query("type") int type, @Query("position") String position);

    /**
     * Young (teen) mode: a guardian password per account, asked for to open or close the mode.
     */
    @FormUrlEncoded
    @POST("young/password/set/")
    Observable<BaseResult> setYoungPassword(@Field("uid") String uid, @Field("sign") String sign, @Field("password") String password);

    /**
     * Takes both the old and the new password, as updatePassword does, but on the young path.
     */
    @FormUrlEncoded
    @POST("young/password/change/")
    Observable<BaseResult> changeYoungPassword(@Field("uid") String uid, @Field("sign") String sign, @Field("old_password") String oldPassword, @Field("new_password") String newPassword);

    /**
     * Sends the same three fields as setYoungPassword, to the verify path.
     */
    @FormUrlEncoded
    @POST("young/password/verify/")
    Observable<BaseResult> verifyYoungPassword(@Field("uid") String uid, @Field("sign") String sign, @Field("password") String password);

    /**
     * openYoungMode and closeYoungMode send identical fields; only the path decides the action.
     */
    @FormUrlEncoded
    @POST("young/open/")
    Observable<BaseResult> openYoungMode(@Field("uid") String uid, @Field("sign") String sign, @Field("password") String password);

    @FormUrlEncoded
    @POST("young/close/")
    Observable<BaseResult> closeYoungMode(@Field("uid") String uid, @Field("sign") String sign, @Field("password") String password);

    /**
     * Takes no parameters at all, not even the user pair, and is always revalidated.
     */
    @GET("young/home/")
    @Headers("Cache-Control: no-cache")
    Observable<YountHomeResult> getYoungHomeData();
}
