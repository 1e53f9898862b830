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
import com.solmetec.mkzhd.business.record.RecordResponse;
import com.solmetec.mkzhd.common.utils.FaceUtils;

import java.util.List;
import java.util.Map;

// HTTP API of the comic service; paths are relative to the base URL unless absolute.
public interface ComicApi {
    /**
     * The fixed header allows a shared cache to keep the theme labels for 604800 seconds, which is
     * 604800 / 86400 = 7 days, so label changes on the server can take up to a week to show.
     */
    @ars(a = "config/theme/")
    @arx(a = "Cache-Control: public, max-age=604800")
    asq<List<ComicLabel>> getThemeLabels();

    /**
     * The recommended list carries the same 7-day cache header as the theme labels. The cached
     * copy is stored per page_num and page_size pair, so each page ages on its own.
     */
    @ars(a = "recom/search/app/")
    @arx(a = "Cache-Control: public, max-age=604800")
    asq<ComicBeanNoCountResult> getRecommendedComics(@asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "top/popular/")
    asq<ComicBeanNoCountResult> getTopPopularComics(@asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    /**
     * The caller chooses the caching for this list through the cacheControl argument rather than a
     * fixed header. This lets the same endpoint be read fresh or from cache.
     */
    @ars(a = "category/exclusive/")
    asq<ComicBeanNoCountResult> getExclusiveCategoryComics(@asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @arv(a = "Cache-Control") String cacheControl);

    /**
     * The same path is also bound by getExclusiveTopByType with a different result type and no
     * gender or cacheControl. Keep both in line if the server response changes.
     */
    @ars(a = "top/exclusive/")
    asq<RecommendComicBeans> getTopExclusiveComics(@asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @arv(a = "Cache-Control") String cacheControl, @asg(a = "gender") int gender);

    @ars(a = "daily/today/")
    asq<ComicBeanNoCountResult> getDailyTodayComics(@asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @arv(a = "Cache-Control") String cacheControl);

    @ars(a = "recom/fine/")
    asq<ComicBeanNoCountResult> getFineRecommendedComics(@asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @arv(a = "Cache-Control") String cacheControl, @asg(a = "gender") int gender);

    /**
     * Filter keys come from the params map and are sent next to page_num and page_size. A key
     * named page_num or page_size in the map would send that name twice.
     */
    @ars(a = "search/filter/")
    asq<ComicBeanListResult> filterComics(@asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @arv(a = "Cache-Control") String cacheControl, @ash Map<String, String> params);

    /**
     * Profile fields are passed as a map, so the set of editable fields is decided by the caller,
     * not by this signature. uid and sign travel alongside it.
     */
    @arr
    @asb(a = "user/update/")
    asq<BaseResult> updateUser(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arq Map<String, String> fields);

    /**
     * The fixed no-cache header makes every comment page come from the server, so new comments
     * appear at once.
     */
    @ars(a = "comment/")
    @arx(a = "Cache-Control: no-cache")
    asq<CommentListResult> getComments(@asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @ash Map<String, String> params);

    @arr
    @asb(a = "login/oauth/")
    asq<AccountInfo> loginWithOauth(@arp(a = "oauth_id") int oauthId, @arp(a = "oauth_data") String oauthData);

    /**
     * The caller supplies the caching for the slide adverts. No fixed header is set here.
     */
    @ars(a = "advert/app/vip/slide/")
    asq<List<Advert>> getVipSlideAdverts(@arv(a = "Cache-Control") String cacheControl);

    @ars(a = "advert/pad/slide/")
    asq<List<Advert>> getPadSlideAdverts(@arv(a = "Cache-Control") String cacheControl, @asg(a = "gender") int gender);

    @ars(a = "search/keyword/")
    asq<SearchResult> searchByKeyword(@asg(a = "keyword") String keyword, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    /**
     * This path is also bound by getPopularVipComicsByType, which omits cacheControl and gender.
     * The two differ only in which values are sent.
     */
    @ars(a = "top/popular/vip/")
    asq<ComicBeanNoCountResult> getPopularVipComics(@arv(a = "Cache-Control") String cacheControl, @asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @asg(a = "gender") int gender);

    @ars(a = "rengine/related/")
    asq<ComicBeanNoCountResult> getRelatedComics(@asg(a = "comic_id") String comicId, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @arv(a = "Cache-Control") String cacheControl);

    /**
     * This book's comic list is always requested with no-cache, and it takes the caller's uid and
     * sign.
     */
    @ars(a = "user/comic/")
    @arx(a = "Cache-Control: no-cache")
    asq<BookComicListResult> getUserComicList(@asg(a = "book_id") String bookId, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @ars(a = "activity/top/")
    @arx(a = "Cache-Control: no-cache")
    asq<ComicFansListResult> getActivityTopFans(@asg(a = "comic_id") String comicId, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @ash Map<String, String> params);

    /**
     * device_imei, type, uid and sign are sent as separate named fields.
     */
    @arr
    @asb(a = "app/start/")
    asq<BaseResult> startApp(@arp(a = "device_imei") String deviceImei, @arp(a = "type") int type, @arp(a = "uid") String uid, @arp(a = "sign") String sign);

    // Posts the request body to the given absolute URL.
    @asb
    asq<UploadImageResult> uploadImage(@ask String url, @arn akg body, @ash Map<String, String> params);

    @arr
    @asb(a = "search/keyword/add/")
    asq<BaseResult> addSearchKeyword(@arp(a = "keyword") String keyword, @arp(a = "status") String status);

    @ars(a = "user/feedback/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserFeedbackResult> getUserFeedback(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    /**
     * read_status is sent with every request, so the caller must pick a value. There is no
     * overload that lists messages without this filter.
     */
    @ars(a = "message/")
    @arx(a = "Cache-Control: no-cache")
    asq<PageDataList<MyPushMessage>> getUserMessages(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @asg(a = "read_status") int readStatus);

    @ars(a = "vip/logs/")
    asq<PageDataList<ChargeVipRecord>> getVipLogs(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @arv(a = "Cache-Control") String cacheControl);

    @arr
    @asb(a = "oauth/bind/")
    asq<BaseResult> bindOauth(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "oauth_id") int oauthId, @arp(a = "oauth_data") String oauthData);

    /**
     * read_time is a long, so it fits millisecond-scale time values without overflowing an int.
     */
    @arr
    @asb(a = "history/add/")
    asq<Bean> addHistory(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "read_time") long readTime, @arp(a = "options") String options, @arp(a = "type") int type);

    /**
     * This call and addTalkComment go to a host other than the base URL. Changing the base URL
     * does not move them.
     */
    @ars(a = "https://chat.service.example/talk/count/")
    asq<List<PageTalkInfo>> getTalkCount(@asg(a = "comic_id") String comicId, @asg(a = "chapter_id") String chapterId, @arv(a = "Cache-Control") String cacheControl);

    @arr
    @asb(a = "score/add/")
    asq<BaseResult> addScore(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "value") int value);

    /**
     * order_num is an int here but a String in goldPayment and vipPayment. Callers must pass the
     * type each method declares.
     */
    @arr
    @asb(a = "ticket/payment/")
    asq<OrderInfo> ticketPayment(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "pay_type") String payType, @arp(a = "order_num") int orderNum, @arp(a = "goods_id") String goodsId);

    @ars(a = "user/chapter/")
    asq<List<BuyChapter>> getUserBuyChapters(@asg(a = "comic_id") String comicId, @asg(a = "uid") String uid, @asg(a = "sign") String sign, @arv(a = "Cache-Control") String cacheControl);

    @arr
    @asb(a = "gift/play/add/")
    asq<BaseResult> addGiftPlay(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "gift_id") String giftId, @arp(a = "gift_num") int giftNum, @arp(a = "amount") int amount);

    /**
     * order_fee, is_auto and buy_type are ints. The meaning of their values is set by the server.
     */
    @arr
    @asb(a = "chapter/buy/add/")
    asq<ChapterBuyResult> addChapterBuy(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "chapter_id") String chapterId, @arp(a = "order_fee") int orderFee, @arp(a = "is_auto") int isAuto, @arp(a = "buy_type") int buyType);

    @arr
    @asb(a = "gold/payment/")
    asq<OrderInfo> goldPayment(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "pay_type") String payType, @arp(a = "order_num") String orderNum, @arp(a = "options") String options);

    @arr
    @asb(a = "chapter/read/add/")
    asq<RecordResponse> addChapterRead(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "chapter_id") String chapterId, @arp(a = "is_vip") String isVip, @arp(a = "price") int price);

    @arr
    @asb(a = "mobile/bind/")
    asq<BaseConvertResult> bindMobile(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "mobile") String mobile, @arp(a = "code") String code, @arp(a = "do_type") String doType, @arp(a = "type") String type);

    /**
     * x and y are ints that place the comment on the page named by page_id.
     */
    @arr
    @asb(a = "https://chat.service.example/talk/add/")
    asq<BaseResult> addTalkComment(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "chapter_id") String chapterId, @arp(a = "page_id") String pageId, @arp(a = "content") String content, @arp(a = "x") int x, @arp(a = "y") int y);

    @arr
    @asb(a = "feedback/add/")
    asq<FeedBackResult> addFeedback(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arq Map<String, String> fields);

    /**
     * The city list is cached for 2592000 seconds, which is 2592000 / 86400 = 30 days. It is the
     * longest fixed cache lifetime in this interface.
     */
    @ars(a = "config/area/")
    @arx(a = "Cache-Control: public, max-age=2592000")
    asq<List<City>> getCities();

    /**
     * This is the only feedback submit without uid and sign. It pairs with getGuestFeedback for
     * users who are not signed in.
     */
    @arr
    @asb(a = "feedback/guest_add/")
    asq<FeedBackResult> addGuestFeedback(@arq Map<String, String> fields);

    @ars(a = "guest/feedback/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserFeedbackResult> getGuestFeedback(@asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "top/popular/vip/")
    asq<ComicBeanNoCountResult> getPopularVipComicsByType(@asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "top/cooperation/")
    asq<ComicBeanNoCountResult> getCooperationComics(@asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @asg(a = "type") int type, @arv(a = "Cache-Control") String cacheControl);

    @ars(a = "top/ascension/")
    asq<ComicBeanNoCountResult> getTopAscensionComics(@asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @arv(a = "Cache-Control") String cacheControl, @asg(a = "gender") int gender);

    @ars(a = "comment/reply/")
    @arx(a = "Cache-Control: no-cache")
    asq<CommentListResult> getCommentReplies(@asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @ash Map<String, String> params);

    @arr
    @asb(a = "register/oauth/")
    asq<AccountInfo> registerWithOauth(@arp(a = "oauth_id") int oauthId, @arp(a = "oauth_data") String oauthData);

    @ars(a = "advert/app/vip/recom/")
    asq<VIPRecommendComic> getVipRecommendAdvert(@arv(a = "Cache-Control") String cacheControl);

    /**
     * Unlike the other paths, this one has no trailing slash. Keep it exactly as written when
     * editing.
     */
    @ars(a = "advert/pad/banner/v1")
    asq<List<Advert>> getPadBannerAdverts(@arv(a = "Cache-Control") String cacheControl, @asg(a = "gender") int gender);

    @ars(a = "person/follow/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserFollowerListResult> getPersonFollowing(@asg(a = "nid") String nid, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "top/latest/")
    asq<ComicBeanNoCountResult> getTopLatestComics(@arv(a = "Cache-Control") String cacheControl, @asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @asg(a = "gender") int gender);

    @ars(a = "activity/top/play/")
    @arx(a = "Cache-Control: no-cache")
    asq<ComicFansListResult> getActivityTopPlayFans(@asg(a = "comic_id") String comicId, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @ash Map<String, String> params);

    /**
     * getComicInfo uses the same path without a cacheControl argument. Use this method when the
     * caller needs to set caching.
     */
    @ars(a = "comic/info/")
    asq<ComicDetail> getComicDetail(@asg(a = "comic_id") String comicId, @arv(a = "Cache-Control") String cacheControl);

    @ars(a = "user/collection/")
    @arx(a = "Cache-Control: no-cache")
    asq<ComicBeanListResult> getUserCollection(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "ticket/logs/")
    asq<PageDataList<MonthTicketRecord>> getTicketLogs(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @arv(a = "Cache-Control") String cacheControl);

    @arr
    @asb(a = "oauth/unbind/")
    asq<BaseResult> unbindOauth(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "oauth_id") int oauthId, @arp(a = "oauth_data") String oauthData);

    @ars(a = "chapter/size/")
    asq<List<ChapterSizeInfo>> getChapterSizes(@asg(a = "comic_id") String comicId, @asg(a = "width") String width, @arv(a = "Cache-Control") String cacheControl);

    @arr
    @asb(a = "history/sync/")
    asq<List<ComicBean>> syncHistory(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "data") String data, @arp(a = "type") int type);

    @arr
    @asb(a = "vip/payment/")
    asq<OrderInfo> vipPayment(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "pay_type") String payType, @arp(a = "order_num") String orderNum);

    /**
     * The same path is bound by addFindComment, which sends object_id and type instead of comic_id
     * and returns a different result type.
     */
    @arr
    @asb(a = "comment/add/")
    asq<CommentAddResult> addComment(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "content") String content, @arp(a = "image") String image);

    @arr
    @asb(a = "comment/add/")
    asq<FindCommentSuccessBean> addFindComment(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "object_id") String objectId, @arp(a = "content") String content, @arp(a = "image") String image, @arp(a = "type") String type);

    /**
     * The face configuration is cached for 7 days (604800 seconds), like the theme labels.
     */
    @ars(a = "config/face/")
    @arx(a = "Cache-Control: public, max-age=604800")
    asq<FaceUtils.FaceResult> getFaceConfig();

    @ars(a = "top/exclusive/")
    asq<ComicBeanNoCountResult> getExclusiveTopByType(@asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    /**
     * week_num chooses the day's list. The valid range is set by the server.
     */
    @ars(a = "daily/week/")
    asq<ComicBeanNoCountResult> getWeeklyDailyComics(@asg(a = "week_num") int weekNum, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @arv(a = "Cache-Control") String cacheControl);

    @ars(a = "version/info/v1/")
    @arx(a = "Cache-Control: no-cache")
    asq<AppUpdateInfo> getVersionInfo(@asg(a = "app_id") int appId, @asg(a = "app_version") String appVersion);

    /**
     * This call shares its path with getComicDetail but sends no Cache-Control header, so the
     * default caching applies.
     */
    @ars(a = "comic/info/")
    asq<ComicDetail> getComicInfo(@asg(a = "comic_id") String comicId);

    @ars(a = "person/fans/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserFollowerListResult> getPersonFans(@asg(a = "nid") String nid, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "activity/top/vote/")
    @arx(a = "Cache-Control: no-cache")
    asq<ComicFansListResult> getActivityTopVote(@asg(a = "comic_id") String comicId, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @ash Map<String, String> params);

    @ars(a = "comic/info/count/")
    asq<ComicDetailCount> getComicInfoCount(@asg(a = "comic_id") String comicId, @arv(a = "Cache-Control") String cacheControl);

    /**
     * Only this path starts with a slash, while the others are relative. Keep it exactly as
     * written. It shares its name with getUserComicList but sends different fields and returns a
     * different result type.
     */
    @ars(a = "/user/comic/")
    @arx(a = "Cache-Control: no-cache")
    asq<BuyComicListResult> getUserComicsBuy(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "gold/logs/")
    asq<PageDataList<GoldRecord>> getGoldLogs(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @arv(a = "Cache-Control") String cacheControl);

    /**
     * user/info/ is bound by several methods with different arguments and result types: this one,
     * getUserInfo, getUserRelation, getComicScoreInfo and getUserBookDetail. Each one reads the
     * server response into its own type.
     */
    @ars(a = "user/info/")
    @arx(a = "Cache-Control: no-cache")
    asq<ComicUserInfo> getComicUserInfo(@asg(a = "comic_id") String comicId, @asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @arr
    @asb(a = "vote/add/")
    asq<BaseResult> addVote(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "amount") int amount);

    @arr
    @asb(a = "comment/like/add/")
    asq<BaseResult> addCommentLike(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "comment_id") String commentId);

    @arr
    @asb(a = "comment/reply/add/")
    asq<CommentAddResult> addCommentReply(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "comment_id") String commentId, @arp(a = "content") String content);

    /**
     * The find configuration is always refetched with no-cache, unlike the 7-day face and theme
     * configuration.
     */
    @ars(a = "config/")
    @arx(a = "Cache-Control: no-cache")
    asq<FindConfigBean> getFindConfig();

    @ars(a = "top/ticket/")
    asq<ComicBeanNoCountResult> getTopTicketComics(@asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "detail/count/")
    asq<ComicDetailCount> getDetailCount(@asg(a = "comic_id") String comicId);

    @ars(a = "search/author/")
    asq<AuthorComicResult> searchByAuthor(@asg(a = "author_id") String authorId, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "chapter/")
    asq<List<ChapterInfo>> getChapters(@asg(a = "comic_id") String comicId, @arv(a = "Cache-Control") String cacheControl);

    @ars(a = "user/follow/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserFollowerListResult> getUserFollowing(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "coupon/logs/")
    asq<PageDataList<ReadTicketRecord>> getCouponLogs(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @arv(a = "Cache-Control") String cacheControl);

    @ars(a = "chapter/content/")
    asq<List<ChapterPage>> getChapterContent(@asg(a = "comic_id") String comicId, @asg(a = "chapter_id") String chapterId, @arv(a = "Cache-Control") String cacheControl);

    @arr
    @asb(a = "comment/like/cancel/")
    asq<BaseResult> cancelCommentLike(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "comment_id") String commentId);

    @arr
    @asb(a = "comment/reply/like/cancel/")
    asq<BaseResult> cancelCommentReplyLike(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "comment_id") String commentId, @arp(a = "reply_id") String replyId);

    @ars(a = "top/latest/")
    asq<ComicBeanNoCountResult> getTopLatestComicsByType(@asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @arr
    @asb(a = "register/code/")
    asq<RegisterGetNumBean> requestRegisterCode(@arp(a = "mobile") String mobile);

    @ars(a = "person/collection/")
    @arx(a = "Cache-Control: no-cache")
    asq<ComicBeanListResult> getPersonCollection(@asg(a = "nid") String nid, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "chapter/info/")
    asq<ChapterStatusInfo> getChapterInfo(@asg(a = "comic_id") String comicId, @asg(a = "chapter_id") String chapterId);

    @ars(a = "user/fans/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserFollowerListResult> getUserFans(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    /**
     * This is the same path as getCouponList plus comic_id, which narrows the coupons to one
     * comic.
     */
    @ars(a = "coupon/")
    @arx(a = "Cache-Control: no-cache")
    asq<ReadTicketListResult> getCoupons(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize, @asg(a = "comic_id") String comicId);

    @arr
    @asb(a = "forgot/reset/")
    asq<BaseResult> resetPassword(@arp(a = "mobile") String mobile, @arp(a = "code") String code, @arp(a = "password") String password);

    @arr
    @asb(a = "comic/autobuy/set/")
    asq<BaseResult> setComicAutoBuy(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "auto_status") String autoStatus);

    @arr
    @asb(a = "comment/reply/like/add/")
    asq<BaseResult> addCommentReplyLike(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "comment_id") String commentId, @arp(a = "reply_id") String replyId);

    @ars(a = "top/latest/vip/")
    asq<ComicBeanNoCountResult> getLatestComicsByType(@asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @arr
    @asb(a = "forgot/code/")
    asq<RegisterGetNumBean> requestForgotCode(@arp(a = "mobile") String mobile);

    @ars(a = "person/timeline/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserActiveEventList> getPersonTimeline(@asg(a = "nid") String nid, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @arr
    @asb(a = "user/cancellation/")
    asq<BaseResult> cancelUserAccount(@arp(a = "uid") String uid, @arp(a = "sign") String sign);

    @ars(a = "user/timeline/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserActiveEventList> getUserTimeline(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @arr
    @asb(a = "register/account/")
    asq<AccountInfo> registerAccount(@arp(a = "mobile") String mobile, @arp(a = "code") String code, @arp(a = "password") String password);

    @arr
    @asb(a = "user/password/update/")
    asq<ModifyPasswordResult> updatePassword(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "old_password") String oldPassword, @arp(a = "new_password") String newPassword);

    @arr
    @asb(a = "chapter/exchange/add/")
    asq<BaseResult> addChapterExchange(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId, @arp(a = "coupon_id") String couponId, @arp(a = "chapter_id") String chapterId);

    @ars(a = "top/collection/")
    asq<ComicBeanNoCountResult> getTopCollectionComics(@asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "author/info/")
    asq<AuthorInfo> getAuthorInfo(@asg(a = "author_id") String authorId);

    @ars(a = "gift/")
    asq<MkzGiftCountListResult> getGiftList(@arv(a = "Cache-Control") String cacheControl, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @arr
    @asb(a = "login/account/")
    asq<AccountInfo> loginWithAccount(@arp(a = "account") String account, @arp(a = "password") String password);

    @ars(a = "coupon/")
    @arx(a = "Cache-Control: no-cache")
    asq<ReadTicketListResult> getCouponList(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @arr
    @asb(a = "exchange/add/")
    asq<BaseResult> addExchange(@arp(a = "cdkey") String cdkey, @arp(a = "uid") String uid, @arp(a = "sign") String sign);

    @arr
    @asb(a = "comic/add/")
    asq<BaseResult> addComicToBook(@arp(a = "book_id") String bookId, @arp(a = "comic_id") String comicId, @arp(a = "uid") String uid, @arp(a = "sign") String sign);

    @arr
    @asb(a = "book/create/")
    asq<CreatBookResult> createBook(@arp(a = "title") String title, @arp(a = "cover") String cover, @arp(a = "intro") String intro, @arp(a = "uid") String uid, @arp(a = "sign") String sign);

    @ars(a = "top/ascension/")
    asq<ComicBeanNoCountResult> getTopAscensionComicsByType(@asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "person/info/")
    @arx(a = "Cache-Control: no-cache")
    asq<OtherUserInfo> getPersonInfo(@asg(a = "nid") String nid);

    @ars(a = "book/")
    @arx(a = "Cache-Control: no-cache")
    asq<BookListResult> getBooks(@asg(a = "order") String order, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @arr
    @asb(a = "sign/add/")
    asq<BaseResult> addSign(@arp(a = "uid") String uid, @arp(a = "sign") String sign);

    @ars(a = "user/collection/")
    @arx(a = "Cache-Control: no-cache")
    asq<BookListResult> getUserBookCollection(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "task/status/")
    @arx(a = "Cache-Control: no-cache")
    asq<TaskStatus> getTaskStatus(@asg(a = "task_id") String taskId, @asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @arr
    @asb(a = "comic/delete/")
    asq<BaseResult> deleteComicFromBook(@arp(a = "book_id") String bookId, @arp(a = "comic_id") String comicId, @arp(a = "uid") String uid, @arp(a = "sign") String sign);

    /**
     * This shares its path with addCommentLike but sends object_id and type and returns Bean.
     */
    @arr
    @asb(a = "comment/like/add/")
    asq<Bean> addCommentLikeBean(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "object_id") String objectId, @arp(a = "comment_id") String commentId, @arp(a = "type") String type);

    @ars(a = "top/ascension/vip/")
    asq<ComicBeanNoCountResult> getTopAscensionVipComics(@asg(a = "type") int type, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "person/info/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserRelationInfo> getPersonRelation(@asg(a = "nid") String nid);

    @ars(a = "comic/")
    @arx(a = "Cache-Control: no-cache")
    asq<BookComicListResult> getBookComics(@asg(a = "book_id") String bookId, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "user/info/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserInfo> getUserInfo(@asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @ars(a = "user/create/")
    @arx(a = "Cache-Control: no-cache")
    asq<BookListResult> getUserCreatedBooks(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "page_num") int pageNum, @asg(a = "page_size") int pageSize);

    @ars(a = "comment/like/")
    @arx(a = "Cache-Control: no-cache")
    asq<List<CommentLikeBean>> getCommentLikes(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "comic_id") String comicId);

    /**
     * Paging values are Strings here, unlike the int page_num and page_size used elsewhere.
     */
    @ars(a = "comment/")
    @arx(a = "Cache-Control: no-cache")
    asq<FindCommentBean> getFindComments(@asg(a = "object_id") String objectId, @asg(a = "page_num") String pageNum, @asg(a = "page_size") String pageSize, @asg(a = "type") String type);

    /**
     * This shares its path with cancelCommentLike but sends object_id and type and returns Bean.
     */
    @arr
    @asb(a = "comment/like/cancel/")
    asq<Bean> cancelCommentLikeBean(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "object_id") String objectId, @arp(a = "comment_id") String commentId, @arp(a = "type") String type);

    @ars(a = "recom/task/")
    asq<RecomTaskListResult> getRecommendTasks(@arv(a = "Cache-Control") String cacheControl);

    @ars(a = "user/funds/info/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserFundInfo> getUserFunds(@asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @ars(a = "comment/reply/like/")
    @arx(a = "Cache-Control: no-cache")
    asq<List<CommentLikeBean>> getCommentReplyLikes(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "comic_id") String comicId);

    @ars(a = "comment/like/")
    @arx(a = "Cache-Control: no-cache")
    asq<List<FindCommentSuccessBean>> getFindCommentLikes(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "object_id") String objectId, @asg(a = "type") String type);

    @ars(a = "book/info/")
    @arx(a = "Cache-Control: no-cache")
    asq<BookDetailResult> getBookInfo(@asg(a = "book_id") String bookId);

    @ars(a = "task/daily/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserDailyTasks> getDailyTasks(@asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @arr
    @asb(a = "history/merge/")
    asq<Bean> mergeHistory(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "data") String data);

    @ars(a = "info/count/")
    @arx(a = "Cache-Control: no-cache")
    asq<LikeCountBean> getLikeCount(@asg(a = "article_id") String articleId);

    @ars(a = "task/novice/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserDailyTasks> getNoviceTasks(@asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @ars(a = "history/")
    @arx(a = "Cache-Control: no-cache")
    asq<List<ComicBean>> getHistory(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @asg(a = "type") String type);

    @ars(a = "vip/v1/")
    @arx(a = "Cache-Control: no-cache")
    asq<List<VIPBean>> getVipList(@asg(a = "type") String type);

    @ars(a = "sign/status/today/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserSignStatus> getSignStatusToday(@asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @arr
    @asb(a = "history/convert/")
    asq<List<ComicBean>> convertHistory(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "data") String data);

    @ars(a = "user/oauth/info/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserThridPartBindInfo> getOauthBindInfo(@asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @arr
    @asb(a = "history/delete/")
    asq<Bean> deleteHistory(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "data") String data);

    @ars(a = "user/info/")
    @arx(a = "Cache-Control: no-cache")
    asq<UserRelationInfo> getUserRelation(@asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @arr
    @asb(a = "collection/add/")
    asq<BaseResult> addComicCollection(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId);

    @arr
    @asb(a = "message/read/all/")
    asq<BaseResult> markAllMessagesRead(@arp(a = "uid") String uid, @arp(a = "sign") String sign);

    /**
     * The same path is bound by removeComicCollection with the same fields. comic_ids is one
     * String, so the caller joins several ids into it.
     */
    @arr
    @asb(a = "collection/cancel/")
    asq<BaseResult> cancelComicCollection(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_ids") String comicIds);

    @ars(a = "collection/upgrade/")
    @arx(a = "Cache-Control: no-cache")
    asq<CollectUpdateList> getCollectionUpgrade(@asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @arr
    @asb(a = "collection/cancel/")
    asq<BaseResult> removeComicCollection(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_ids") String comicIds);

    @ars(a = "like/")
    @arx(a = "Cache-Control: no-cache")
    asq<List<LikeBean>> getLikes(@asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @ars(a = "user/info/")
    @arx(a = "Cache-Control: no-cache")
    asq<ComicScoreInfo> getComicScoreInfo(@asg(a = "comic_id") String comicId, @asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @arr
    @asb(a = "mobile/bind/code/")
    asq<BaseConvertResult> requestMobileBindCode(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "mobile") String mobile);

    /**
     * A no-cache header is added to this submit, which the other submits in this interface do not
     * carry.
     */
    @arr
    @arx(a = "Cache-Control: no-cache")
    @asb(a = "follow/add/")
    asq<FollowResult> addFollow(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "nid") String nid);

    @arr
    @arx(a = "Cache-Control: no-cache")
    @asb(a = "follow/cancel/")
    asq<FollowResult> cancelFollow(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "nid") String nid);

    /**
     * city_code and app_id are sent as Strings, while getVersionInfo sends app_id as an int.
     */
    @ars(a = "advert/app/start/")
    asq<StartAdvert> getStartAdvert(@arv(a = "Cache-Control") String cacheControl, @asg(a = "city_code") String cityCode, @asg(a = "app_id") String appId);

    @arr
    @asb(a = "message/read/")
    asq<BaseResult> markMessageRead(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "msg_id") String msgId);

    @ars(a = "message/unread/count/")
    asq<MessageUnreadCount> getUnreadMessageCount(@asg(a = "uid") String uid, @asg(a = "sign") String sign, @arv(a = "Cache-Control") String cacheControl);

    @arr
    @asb(a = "comic/look/set/")
    asq<BaseResult> setComicLook(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId);

    @arr
    @asb(a = "share/add/")
    asq<BaseResult> addShare(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "comic_id") String comicId);

    /**
     * The same path is bound by commitBookShare with the fields in a different order. The field
     * names, not their order, are what is sent.
     */
    @arr
    @asb(a = "share/commit/")
    asq<BaseResult> submitBookShare(@arp(a = "book_id") String bookId, @arp(a = "uid") String uid, @arp(a = "sign") String sign);

    @arr
    @asb(a = "book/delete/")
    asq<BaseResult> deleteBook(@arp(a = "book_id") String bookId, @arp(a = "uid") String uid, @arp(a = "sign") String sign);

    @arr
    @asb(a = "collection/add/")
    asq<BaseResult> addBookCollection(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "book_id") String bookId);

    /**
     * The same path is used to cancel comic collections, and here it sends book_id instead of
     * comic_ids.
     */
    @arr
    @asb(a = "collection/cancel/")
    asq<BaseResult> cancelBookCollection(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "book_id") String bookId);

    @arr
    @asb(a = "share/commit/")
    asq<BaseResult> commitBookShare(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "book_id") String bookId);

    @arr
    @asb(a = "share/cancel/")
    asq<BaseResult> cancelBookShare(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "book_id") String bookId);

    @ars(a = "user/info/")
    @arx(a = "Cache-Control: no-cache")
    asq<BookDetailResult> getUserBookDetail(@asg(a = "book_id") String bookId, @asg(a = "uid") String uid, @asg(a = "sign") String sign);

    @arr
    @asb(a = "like/add/")
    asq<Bean> addArticleLike(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "article_id") String articleId);

    @arr
    @asb(a = "like/cancel/")
    asq<Bean> cancelArticleLike(@arp(a = "uid") String uid, @arp(a = "sign") String sign, @arp(a = "article_id") String articleId);
}
