/*
 * Wraps one ApiManager in a lazily created, process-wide singleton and exposes its calls under
 * other names. Every method is a one-line pass-through: it returns the ApiManager Observable
 * itself, with no threading, caching, retry or error mapping of its own, so subscribing and
 * scheduling stay with the caller. Several names reach the same endpoint, and overloads sharing a
 * name can reach different ones. The parameter list, not the name, decides which request goes out.
 * The only state is the singleton and the ApiManager it holds.
 */
package com.solmetec.mkzhd.common.retrofit;

import android.content.Context;

import com.midafen.xmtj.book.bean.CreatBookResult;
import com.midafen.xmtj.book.httpresult.BookComicListResult;
import com.midafen.xmtj.book.httpresult.BookDetailResult;
import com.midafen.xmtj.book.httpresult.BookListResult;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.BuyComicListResult;
import com.solmetec.mkzhd.bean.AuthorComicResult;
import com.solmetec.mkzhd.bean.Bean;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.bean.ComicUserInfo;
import com.solmetec.mkzhd.bean.CommentListResult;
import com.solmetec.mkzhd.bean.MessageUnreadCount;
import com.solmetec.mkzhd.bean.MkzGiftCountListResult;
import com.solmetec.mkzhd.bean.MyPushMessage;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.RecommendComicBeans;
import com.solmetec.mkzhd.bean.SearchResult;
import com.solmetec.mkzhd.bean.UploadImageResult;
import com.solmetec.mkzhd.bean.UserFollowerListResult;
import com.solmetec.mkzhd.bean.UserSignStatus;
import com.solmetec.mkzhd.bean.find.FindBean;
import com.solmetec.mkzhd.bean.find.FindCommentSuccessBean;
import com.solmetec.mkzhd.bean.find.LikeBean;
import com.solmetec.mkzhd.bean.find.LikeCountBean;
import com.solmetec.mkzhd.bean.record.ChargeVipRecord;
import com.solmetec.mkzhd.bean.record.GoldRecord;
import com.solmetec.mkzhd.bean.record.MonthTicketRecord;
import com.solmetec.mkzhd.bean.record.ReadTicketRecord;
import com.solmetec.mkzhd.bean.social.FollowResult;
import com.solmetec.mkzhd.bean.task.RecomTaskListResult;
import com.solmetec.mkzhd.bean.update.YountHomeResult;
import com.umeng.umzid.cache.ApiManager;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import rx.Observable;

/**
 * The service the build-B screens call. Each method is the ApiManager call that serves the same
 * endpoint, under the name those screens use; arguments go in ComicApi's order.
 */
public final class ApiClient {
    /**
     * Null until the first getInstance call. Nothing here ever resets it.
     */
    private static ApiClient instance;

    /**
     * Set once in the constructor. Every method forwards to this one object.
     */
    private final ApiManager api;

    /**
     * Private, so getInstance is the only way an ApiClient is built.
     */
    private ApiClient(Context context) {
        api = ApiManager.getInstance(context);
    }

    /**
     * Synchronized so that two threads cannot both see null and build two clients. Only the first
     * caller's Context reaches ApiManager.getInstance; Contexts passed on later calls are ignored.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * getService, getApi and get add nothing of their own. All three return the same singleton as
     * getInstance.
     */
    public static ApiClient getService(Context context) {
        return getInstance(context);
    }

    public static ApiClient getApi(Context context) {
        return getInstance(context);
    }

    public static ApiClient get(Context context) {
        return getInstance(context);
    }

    // ---- search and comic lists ------------------------------------------------------------------

    public Observable<SearchResult> searchComics(String keyword, int page, int pageSize) {
        // Page and page size are forwarded as given. Nothing here checks their range.
        return api.searchByKeyword(keyword, page, pageSize);
    }

    /**
     * Sends the same request as uploadSearchKeyword, with both strings forwarded unchanged.
     */
    public Observable<BaseResult> recordKeyword(String keyword, String status) {
        return api.addSearchKeyword(keyword, status);
    }

    public Observable<BaseResult> uploadSearchKeyword(String keyword, String status) {
        return api.addSearchKeyword(keyword, status);
    }

    /**
     * The three-int overload calls getTopPopularComics. The four-argument overload below, with a
     * filter map, calls filterComics instead, and Java picks between them by parameter list.
     */
    public Observable<ComicBeanNoCountResult> getComicList(int type, int page, int pageSize) {
        return api.getTopPopularComics(type, page, pageSize);
    }

    public Observable<ComicBeanListResult> getComicList(int page, int pageSize, String cacheControl,
            Map<String, String> filter) {
        // The filter map and cacheControl string are passed through untouched.
        return api.filterComics(page, pageSize, cacheControl, filter);
    }

    /**
     * Same request as getComicList(int, int, int) and getChoiceRank.
     */
    public Observable<ComicBeanNoCountResult> getSearchRecommendComics(int type, int page, int pageSize) {
        return api.getTopPopularComics(type, page, pageSize);
    }

    public Observable<ComicDetail> getComicDetail(String comicId) {
        // The one-argument overload calls getComicInfo. The two-argument one calls a different
        // ApiManager method, getComicDetail, with cacheControl.
        return api.getComicInfo(comicId);
    }

    public Observable<ComicDetail> getComicDetail(String comicId, String cacheControl) {
        return api.getComicDetail(comicId, cacheControl);
    }

    /**
     * Needs the signed-in uid and token besides the comic id.
     */
    public Observable<ComicUserInfo> getComicUserInfo(String comicId, String uid, String token) {
        return api.getComicUserInfo(comicId, uid, token);
    }

    public Observable<ComicBeanNoCountResult> getChoiceComics(int page, int pageSize, String cacheControl, int gender) {
        // getChoiceComics and the int-first getRecommendComics overload are the same call, with
        // gender last.
        return api.getFineRecommendedComics(page, pageSize, cacheControl, gender);
    }

    public Observable<ComicBeanNoCountResult> getRecommendComics(int page, int pageSize, String cacheControl,
            int gender) {
        return api.getFineRecommendedComics(page, pageSize, cacheControl, gender);
    }

    public Observable<ComicBeanNoCountResult> getRecommendComics(String comicId, int page, int pageSize,
            String cacheControl) {
        // Chosen when the first argument is a String. This overload calls getRelatedComics for
        // comics related to comicId and takes no gender.
        return api.getRelatedComics(comicId, page, pageSize, cacheControl);
    }

    public Observable<ComicBeanNoCountResult> getLimitFreeComics(int type, int page, int pageSize,
            String cacheControl, int gender) {
        // Calls getTopAscensionComics with gender, in the same order as received.
        return api.getTopAscensionComics(type, page, pageSize, cacheControl, gender);
    }

    public Observable<ComicBeanNoCountResult> getHotComics(int type, int page, int pageSize, String cacheControl) {
        // Calls getExclusiveCategoryComics and takes no gender.
        return api.getExclusiveCategoryComics(type, page, pageSize, cacheControl);
    }

    public Observable<ComicBeanNoCountResult> getNewComics(int page, int pageSize, int type, String cacheControl) {
        // Page and page size come before type here, unlike the calls around it. getNewComics(1,
        // 20, 3, cc) asks for page 1, size 20, type 3.
        return api.getCooperationComics(page, pageSize, type, cacheControl);
    }

    public Observable<RecommendComicBeans> getRecommendComicBeans(int type, int page, int pageSize,
            String cacheControl, int gender) {
        // Unlike its neighbours, this returns RecommendComicBeans rather than
        // ComicBeanNoCountResult.
        return api.getTopExclusiveComics(type, page, pageSize, cacheControl, gender);
    }

    public Observable<ComicBeanNoCountResult> getRecommendComicsOfTypeThree(String cacheControl, int type,
            int page, int pageSize, int gender) {
        // cacheControl comes first and gender last, matching getTopLatestComics.
        return api.getTopLatestComics(cacheControl, type, page, pageSize, gender);
    }

    public Observable<ComicBeanNoCountResult> getRecommendComicsOfTypeFour(String cacheControl, int type,
            int page, int pageSize, int gender) {
        // Same parameter shape as the type-three call, but the request is getPopularVipComics.
        return api.getPopularVipComics(cacheControl, type, page, pageSize, gender);
    }

    public Observable<ComicBeanNoCountResult> getUpdateComics(int page, int pageSize, String cacheControl) {
        // Takes no type or gender, only paging and cacheControl.
        return api.getDailyTodayComics(page, pageSize, cacheControl);
    }

    public Observable<ComicBeanNoCountResult> getWeekUpdateComics(int week, int page, int pageSize,
            String cacheControl) {
        // The week value is forwarded as given, with no range check here.
        return api.getWeeklyDailyComics(week, page, pageSize, cacheControl);
    }

    public Observable<AuthorComicResult> getAuthorComics(String authorId, int page, int pageSize) {
        // Returns AuthorComicResult, whose rows feed lists such as AuthorComicAdapter's.
        return api.searchByAuthor(authorId, page, pageSize);
    }

    // ---- ranks: the same types and endpoints as build A's RankListFragment -----------------------

    public Observable<ComicBeanNoCountResult> getFreeRank(int type, int page, int pageSize) {
        // The rank calls take only type and paging, with no cacheControl. Each rank name is fixed
        // to one ApiManager method.
        return api.getExclusiveTopByType(type, page, pageSize);
    }

    public Observable<ComicBeanNoCountResult> getHotRank(int type, int page, int pageSize) {
        return api.getTopTicketComics(type, page, pageSize);
    }

    public Observable<ComicBeanNoCountResult> getNewRank(int type, int page, int pageSize) {
        return api.getTopLatestComicsByType(type, page, pageSize);
    }

    public Observable<ComicBeanNoCountResult> getTopRank(int type, int page, int pageSize) {
        return api.getTopCollectionComics(type, page, pageSize);
    }

    public Observable<ComicBeanNoCountResult> getCompleteRank(int type, int page, int pageSize) {
        return api.getTopAscensionComicsByType(type, page, pageSize);
    }

    public Observable<ComicBeanNoCountResult> getChoiceRank(int type, int page, int pageSize) {
        // Shares getTopPopularComics with getComicList(int, int, int) and
        // getSearchRecommendComics.
        return api.getTopPopularComics(type, page, pageSize);
    }

    // ---- favourites and history ------------------------------------------------------------------

    public Observable<ComicBeanListResult> getFavoriteComics(String uid, String token, int page, int pageSize) {
        // getFavoriteComics, getFavoriteList and getMyFavoriteComics all send getUserCollection
        // with the signed-in uid and token.
        return api.getUserCollection(uid, token, page, pageSize);
    }

    public Observable<ComicBeanListResult> getFavoriteList(String uid, String token, int page, int pageSize) {
        return api.getUserCollection(uid, token, page, pageSize);
    }

    public Observable<ComicBeanListResult> getMyFavoriteComics(String uid, String token, int page, int pageSize) {
        return api.getUserCollection(uid, token, page, pageSize);
    }

    /**
     * Fetches another user's favourites by nid, with no token needed.
     */
    public Observable<ComicBeanListResult> getUserFavoriteComics(String nid, int page, int pageSize) {
        return api.getPersonCollection(nid, page, pageSize);
    }

    public Observable<BaseResult> addFavoriteComic(String uid, String token, String comicId) {
        // Adds one comic, using the same uid, token, id order as removal.
        return api.addComicCollection(uid, token, comicId);
    }

    public Observable<BaseResult> removeFavoriteComic(String uid, String token, String comicId) {
        // removeFavoriteComic and deleteFavorite are the same single-comic cancelComicCollection
        // call.
        return api.cancelComicCollection(uid, token, comicId);
    }

    public Observable<BaseResult> deleteFavorite(String uid, String token, String comicId) {
        return api.cancelComicCollection(uid, token, comicId);
    }

    /** comicIds is one comma-joined String. */
    public Observable<BaseResult> deleteFavorites(String uid, String token, String comicIds) {
        // A different ApiManager call, removeComicCollection, from the single-id cancel above.
        return api.removeComicCollection(uid, token, comicIds);
    }

    public Observable<BaseResult> markCollectUpdateRead(String uid, String token, String comicId) {
        // Sends setComicLook for one comic with uid and token.
        return api.setComicLook(uid, token, comicId);
    }

    public Observable<List<ComicBean>> syncReadHistory(String uid, String token, String historyJson) {
        // historyJson goes out as one string. The server's reply comes back as a List of
        // ComicBean, not a result wrapper.
        return api.convertHistory(uid, token, historyJson);
    }

    public Observable<List<ComicBean>> getReadHistory(String uid, String token, String type) {
        // The type string is forwarded untouched.
        return api.getHistory(uid, token, type);
    }

    public Observable<Bean> deleteReadHistory(String uid, String token, String historyJson) {
        // Returns Bean rather than BaseResult, unlike most write calls here.
        return api.deleteHistory(uid, token, historyJson);
    }

    // ---- book lists --------------------------------------------------------------------------------

    public Observable<BaseResult> addComicsToBookList(String bookId, String comicIds, String uid, String token) {
        // Book calls put the book id and comic ids before uid and token. This is the reverse of
        // the favourites calls, so arguments must follow this order.
        return api.addComicToBook(bookId, comicIds, uid, token);
    }

    public Observable<BaseResult> addComics(String bookId, String comicIds, String uid, String token) {
        // Same request as addComicsToBookList.
        return api.addComicToBook(bookId, comicIds, uid, token);
    }

    public Observable<BaseResult> deleteBookComic(String bookId, String comicId, String uid, String token) {
        // deleteBookComic and deleteBookComics both call deleteComicFromBook with the id string in
        // the same slot. The only difference is the name.
        return api.deleteComicFromBook(bookId, comicId, uid, token);
    }

    public Observable<BaseResult> deleteBookComics(String bookId, String comicIds, String uid, String token) {
        return api.deleteComicFromBook(bookId, comicIds, uid, token);
    }

    public Observable<CreatBookResult> createBook(String title, String cover, String intro, String uid,
            String token) {
        // Title, cover and intro go before uid and token. The result type is CreatBookResult.
        return api.createBook(title, cover, intro, uid, token);
    }

    public Observable<BaseResult> shareBook(String bookId, String uid, String token) {
        // Sends submitBookShare for the book id with uid and token.
        return api.submitBookShare(bookId, uid, token);
    }

    public Observable<UploadImageResult> uploadCover(String url, MultipartBody body, Map<String, String> params) {
        // The caller supplies the upload URL itself, along with the multipart body and extra form
        // params.
        return api.uploadImage(url, body, params);
    }

    public Observable<BookComicListResult> getMyBookComicList(String bookId, int page, int pageSize, String uid,
            String token) {
        // The signed-in variant, with uid and token last. getBookComicList below takes neither.
        return api.getUserComicList(bookId, page, pageSize, uid, token);
    }

    public Observable<BookComicListResult> getBookComicList(String bookId, int page, int pageSize) {
        return api.getBookComics(bookId, page, pageSize);
    }

    public Observable<BaseResult> collectBook(String uid, String token, String bookId) {
        // Collecting and cancelling a book put uid and token first, unlike the other book calls.
        return api.addBookCollection(uid, token, bookId);
    }

    public Observable<BaseResult> cancelCollectBook(String uid, String token, String bookId) {
        return api.cancelBookCollection(uid, token, bookId);
    }

    public Observable<BookListResult> getCollectedBookList(String uid, String token, int page, int pageSize) {
        // Pages through the signed-in user's collected book lists.
        return api.getUserBookCollection(uid, token, page, pageSize);
    }

    public Observable<BookDetailResult> getMyBookDetail(String bookId, String uid, String token) {
        // getMyBookDetail sends uid and token, while getBookDetail sends only the book id. They
        // are different ApiManager calls.
        return api.getUserBookDetail(bookId, uid, token);
    }

    public Observable<BookDetailResult> getBookDetail(String bookId) {
        return api.getBookInfo(bookId);
    }

    // ---- comments, discover articles, follows ------------------------------------------------------

    public Observable<CommentListResult> getCommentReplyList(int page, int pageSize, Map<String, String> params) {
        // Query parameters travel in the map; only paging is separate.
        return api.getCommentReplies(page, pageSize, params);
    }

    public Observable<BaseResult> likeCommentReply(String uid, String token, String comicId, String commentId,
            String replyId) {
        // Liking or unliking a reply needs the comic, comment and reply ids, in that order after
        // uid and token.
        return api.addCommentReplyLike(uid, token, comicId, commentId, replyId);
    }

    public Observable<BaseResult> unlikeCommentReply(String uid, String token, String comicId, String commentId,
            String replyId) {
        return api.cancelCommentReplyLike(uid, token, comicId, commentId, replyId);
    }

    /**
     * position is a String while type is an int. Both are passed through as received.
     */
    public Observable<FindBean> getFindList(String platform, String channel, int type, String position) {
        return api.getFindList(platform, channel, type, position);
    }

    public Observable<LikeCountBean> getLikeCount(String articleId) {
        return api.getLikeCount(articleId);
    }

    public Observable<List<LikeBean>> getLikedArticles(String uid, String token) {
        // Returns a plain List of LikeBean for the signed-in user.
        return api.getLikes(uid, token);
    }

    public Observable<FindCommentSuccessBean> postComment(String uid, String token, String articleId,
            String content, String image, String type) {
        // image and type are forwarded as strings. Nothing here checks whether image is empty.
        return api.addFindComment(uid, token, articleId, content, image, type);
    }

    public Observable<Bean> likeArticle(String uid, String token, String articleId) {
        return api.addArticleLike(uid, token, articleId);
    }

    public Observable<Bean> unlikeArticle(String uid, String token, String articleId) {
        return api.cancelArticleLike(uid, token, articleId);
    }

    public Observable<FollowResult> follow(String uid, String token, String nid) {
        // Only the request is made here; FollowEvents.publish is not called by follow or unfollow.
        return api.addFollow(uid, token, nid);
    }

    public Observable<FollowResult> unfollow(String uid, String token, String nid) {
        return api.cancelFollow(uid, token, nid);
    }

    public Observable<UserFollowerListResult> getFans(String uid, String token, int page, int pageSize) {
        // The four-argument getFans lists the signed-in user's fans. The three-argument overload
        // below lists fans of the user given by nid, without a token.
        return api.getUserFans(uid, token, page, pageSize);
    }

    public Observable<UserFollowerListResult> getFans(String nid, int page, int pageSize) {
        return api.getPersonFans(nid, page, pageSize);
    }

    public Observable<UserFollowerListResult> getFollowing(String uid, String token, int page, int pageSize) {
        // Same split as getFans: uid and token for one's own follows, nid for someone else's.
        return api.getUserFollowing(uid, token, page, pageSize);
    }

    public Observable<UserFollowerListResult> getFollowing(String nid, int page, int pageSize) {
        return api.getPersonFollowing(nid, page, pageSize);
    }

    // ---- tickets, score, gifts, purchases ----------------------------------------------------------

    public Observable<BaseResult> voteMonthlyTicket(String uid, String token, String comicId, int amount) {
        // The ticket amount is forwarded as given, with no bounds check here.
        return api.addVote(uid, token, comicId, amount);
    }

    public Observable<BaseResult> submitComicScore(String uid, String token, String comicId, int score) {
        // The score is sent unchanged.
        return api.addScore(uid, token, comicId, score);
    }

    public Observable<BaseResult> donateGift(String uid, String token, String comicId, String giftId, int giftNum,
            int amount) {
        // giftNum and amount are separate arguments. Nothing here checks that they agree.
        return api.addGiftPlay(uid, token, comicId, giftId, giftNum, amount);
    }

    public Observable<MkzGiftCountListResult> getGiftList(String cacheControl, int page, int pageSize) {
        // cacheControl comes first here, before the paging values.
        return api.getGiftList(cacheControl, page, pageSize);
    }

    public Observable<BuyComicListResult> getBuyComicList(String uid, String token, int page, int pageSize) {
        return api.getUserComicsBuy(uid, token, page, pageSize);
    }

    public Observable<BaseResult> setAutoBuy(String uid, String token, String comicId, String autoStatus) {
        // autoStatus is a String, forwarded as received.
        return api.setComicAutoBuy(uid, token, comicId, autoStatus);
    }

    // ---- messages, records, sign-in and tasks ------------------------------------------------------

    /** The message calls take the token before the uid. */
    public Observable<PageDataList<MyPushMessage>> getPushMessages(String token, String uid, int page,
            int pageSize, int readStatus) {
        // The two strings are swapped on the way in, because ApiManager takes uid first.
        // getPushMessages("t", "u", …) sends uid "u" and token "t", so passing uid first would
        // cross them.
        return api.getUserMessages(uid, token, page, pageSize, readStatus);
    }

    public Observable<BaseResult> markMessageAsRead(String token, String uid, String msgId) {
        // Same swap as getPushMessages: token and uid in, uid and token out.
        return api.markMessageRead(uid, token, msgId);
    }

    public Observable<BaseResult> markAllMessagesRead(String token, String uid) {
        return api.markAllMessagesRead(uid, token);
    }

    public Observable<MessageUnreadCount> getUnreadCount(String uid, String token, String cacheControl) {
        // Back to uid-first order, unlike the message calls just above.
        return api.getUnreadMessageCount(uid, token, cacheControl);
    }

    public Observable<PageDataList<GoldRecord>> getGoldRecords(String uid, String token, int page, int pageSize,
            String cacheControl) {
        // All four record calls share the order uid, token, page, pageSize, cacheControl, and each
        // returns a PageDataList of its own record type.
        return api.getGoldLogs(uid, token, page, pageSize, cacheControl);
    }

    public Observable<PageDataList<MonthTicketRecord>> getMonthTicketRecords(String uid, String token, int page,
            int pageSize, String cacheControl) {
        return api.getTicketLogs(uid, token, page, pageSize, cacheControl);
    }

    public Observable<PageDataList<ChargeVipRecord>> getVipRecords(String uid, String token, int page,
            int pageSize, String cacheControl) {
        return api.getVipLogs(uid, token, page, pageSize, cacheControl);
    }

    public Observable<PageDataList<ReadTicketRecord>> getReadTicketRecords(String uid, String token, int page,
            int pageSize, String cacheControl) {
        return api.getCouponLogs(uid, token, page, pageSize, cacheControl);
    }

    public Observable<UserSignStatus> getSignStatus(String uid, String token) {
        // Gets today's sign-in status for the uid and token.
        return api.getSignStatusToday(uid, token);
    }

    public Observable<BaseResult> signIn(String uid, String token) {
        // Signs the user in with just uid and token.
        return api.addSign(uid, token);
    }

    public Observable<RecomTaskListResult> getRecomTasks(String cacheControl) {
        // Takes only cacheControl.
        return api.getRecommendTasks(cacheControl);
    }

    // ---- young mode --------------------------------------------------------------------------------

    public Observable<BaseResult> setYoungPassword(String uid, String token, String password) {
        // Young-mode passwords go out as plain strings beside uid and token.
        return api.setYoungPassword(uid, token, password);
    }

    public Observable<BaseResult> changeYoungPassword(String uid, String token, String oldPassword,
            String newPassword) {
        // Old password before new, matching changeYoungPassword.
        return api.changeYoungPassword(uid, token, oldPassword, newPassword);
    }

    public Observable<BaseResult> verifyYoungPassword(String uid, String token, String password) {
        return api.verifyYoungPassword(uid, token, password);
    }

    public Observable<BaseResult> openYoungMode(String uid, String token, String password) {
        return api.openYoungMode(uid, token, password);
    }

    public Observable<BaseResult> closeYoungMode(String uid, String token, String password) {
        return api.closeYoungMode(uid, token, password);
    }

    public Observable<YountHomeResult> getYoungHomeData() {
        // Takes no arguments at all.
        return api.getYoungHomeData();
    }
}
