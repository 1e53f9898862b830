/*
 * Shows a comic's detail screen: it wires click and scroll handlers, asks the presenter for the
 * detail with a cache tag chosen from network state, and receives the results back through the
 * view callbacks. A load runs from loadDetail to showDetail or showErrorView, both of which ask
 * the presenter for chapters, and ends in showDetailWithChapters. That last step builds the
 * ComicDetailResult, marks read chapters, binds the header and starts the recommendation and fans
 * requests. The presenter holds that result and the list of stored read records, which every later
 * step reads and edits. Reader, login and other screens are started for a result, and
 * onActivityResult uses the request and result codes either to resume the action that needed a
 * login or to merge chapter changes back into both chapter lists.
 */
package com.solmetec.mkzhd.business.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.TextFormatUtils;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.NetworkUtil;
import com.umeng.umzid.cache.ComicDetailPrefs;
import com.umeng.umzid.cache.ComicRatingDialog;
import com.umeng.umzid.cache.ComicDonateDialog;
import com.umeng.umzid.cache.VoteComicDialog;
import com.umeng.umzid.cache.ChapterAdapter;
import com.umeng.umzid.cache.CacheControlUtil;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.AuthorInfo;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.bean.ComicDetailResult;
import com.solmetec.mkzhd.bean.ComicFans;
import com.solmetec.mkzhd.bean.ComicFansListResult;
import com.solmetec.mkzhd.bean.ComicUserInfo;
import com.solmetec.mkzhd.business.cache.StartCacheActivity;
import com.solmetec.mkzhd.business.cache.data.ReadRecord;
import com.solmetec.mkzhd.business.cache.data.ReadRecordUtils;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.library.views.superswiperefreshlayout.SuperSwipeRefreshLayout;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailPresenter;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailRequester;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailView;
import com.solmetec.mkzhd.business.detail.comment.CommentListActivity;
import com.solmetec.mkzhd.business.detail.fanslist.ComicFansListActivity;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.business.social.share.ShareHelper;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.utils.MmtjManager;
import com.solmetec.mkzhd.data.CnzzStats;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the presenter's view interface together with the callbacks of the rating, donation
 * and vote dialogs and the chapter adapter, so all of them report back to this one instance. Most
 * of the view fields and state flags used here, such as collected, autoBuy, ascending,
 * currentChapter and comicDetail, are inherited from ComicDetailBaseActivity.
 */
public class ComicDetailActivity extends ComicDetailBaseActivity implements View.OnClickListener,
        ComicRatingDialog.ScoreCallback, ComicDonateDialog.DonateCallback, VoteComicDialog.VoteCallback,
        ChapterAdapter.ChapterClickListener, ComicDetailView {

    /**
     * Created in onCreate before the first load. Every later callback reads the shared detail
     * result and the cached read records through this presenter.
     */
    ComicDetailPresenter comicDetailPresenter;
    /**
     * Holds the dialog from the most recent showLoading call, and hideLoading dismisses only that
     * one. A second showLoading before a hideLoading replaces the reference.
     */
    private Dialog loadingDialog;
    /**
     * Cache tag from the most recent loadDetail call. The detail, chapter and recommendation
     * requests reuse it, so the parts of one page load share a cache policy. The fans request is
     * not given a tag.
     */
    String cacheTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before loadDetail on the next line, because loadDetail calls
        // into it.
        comicDetailPresenter = new ComicDetailPresenter(new ComicDetailRequester(this), this, this);
        // The first load is not forced, so the progress view is shown and the cache tag depends on
        // whether the device is online.
        loadDetail(false);
        applyStatusBarPadding();
    }

    /**
     * Makes this activity the click listener for the back buttons and every header and action
     * view, then sets up pull-to-refresh and the scroll-driven title bar style. It must run after
     * the inherited view fields are bound.
     */
    public void applyStatusBarPadding() {
        titleBack.setOnClickListener(this);
        errorBackButton.setOnClickListener(this);
        progressBackButton.setOnClickListener(this);
        sortText.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        showMoreText.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        rewardLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        ticketLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        authorAvatarImage.setOnClickListener(this);
        authorNameText.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        readLayout.setOnClickListener(this);
        // Pull-to-refresh forces a reload. A forced reload skips bindFooterViews, so the current
        // content stays visible while the request runs. The two pull-progress callbacks do
        // nothing.
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                startHeadLoading();
                loadDetail(true);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });

        // The title bar style follows the window position of headerPart2. While its top is below
        // the bottom of the title bar, the bar is transparent with a white back icon and no title.
        // Once it scrolls up to or behind the bar, the bar turns white with a red back icon and
        // shows the title.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int[] layout = new int[2];
                headerPart2.getLocationInWindow(layout);
                DebugLog.logDebug("layout[1] = " + layout[1] + ",titleLayout.getHeight() = " + titleLayout.getHeight());
                // Example: with a title bar 150 px high, a headerPart2 top at y = 300 keeps the
                // transparent style. A top at y = 150 or less switches to the opaque one.
                if (layout[1] > titleLayout.getHeight()) {
                    titleBack.setImageResource(R.drawable.mkz_ic_nav_back_white1);
                    titleLayout.setBackgroundColor(Color.TRANSPARENT);
                    titleText.setVisibility(View.GONE);
                } else {
                    titleBack.setImageResource(R.drawable.mkz_ic_nav_back_red1);
                    titleLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    titleText.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Starts a detail load. A non-forced load first switches to the progress view; a forced one
     * leaves the current view in place. Only a logged-in user causes a detail request. For anyone
     * else, showErrorView is called directly, which still asks for chapters with no detail, and
     * the favorite mark is cleared.
     */
    public void loadDetail(boolean forceLoad) {
        if (!forceLoad) {
            bindFooterViews();
        }

        boolean isNetworkAvailable = NetworkUtil.isConnected(this);
        // A forced reload and an online load use the same tag, CacheControlUtil.netHeader(0, 86400).
        // Offline loads use the fixed CacheControlUtil.forceCache tag instead.
        if (forceLoad) {
            cacheTag = CacheControlUtil.netHeader(0, 86400);
        } else if (isNetworkAvailable) {
            cacheTag = CacheControlUtil.netHeader(0, 86400);
        } else {
            cacheTag = CacheControlUtil.forceCache;
        }

        if (UserManager.getInstance().isLoggedIn()) {
            comicDetailPresenter.loadDetail(comicId, cacheTag);
        } else {
            showErrorView();
            setFavorite(false);
        }
    }

    /**
     * Keeps the collected flag and the collect icon in step. onCollectClick relies on collected to
     * choose between removing and adding a favorite, and onResume relies on it to decide whether
     * to re-check the favorite status.
     */
    @Override
    public void setFavorite(boolean isFavorite) {
        if (isFavorite) {
            collected = true;
            collectText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tab_coll_on, 0, 0, 0);
        } else {
            collected = false;
            collectText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_svg_ic_tab_coll_off_black, 0, 0, 0);
        }
    }

    /**
     * The recommendation list is stored on the current detail result when one exists, so that
     * startReading and onChapterClick can hand it to the reader. A null or empty list leaves the
     * recommendation row as it was, because observeComicCache is only called for a non-empty list.
     */
    @Override
    public void showRecommendations(List<ComicBean> recommendations) {

        if (comicDetailPresenter.getDetailResult() != null) {
            comicDetailPresenter.getDetailResult().setComicRelatedList(recommendations);
        }
        //相关推荐
        if (!ListUtils.isEmpty(recommendations)) {
            observeComicCache(recommendations);
        }
    }

    /**
     * Shows at most three fan avatars at 24 dp each, and adds a "more" icon when there are more
     * than three fans. With no fans, or a null result, the pile is hidden and the empty text is
     * shown. Example: five fans give three avatars plus the more icon, four views in all; exactly
     * three fans give three avatars and no icon.
     */
    @Override
    public void showFans(ComicFansListResult result) {
        //粉丝
        List<ComicFans> comicFansList = result != null ? result.getList() : null;
        if (ListUtils.isEmpty(comicFansList)) {
            pileLayout.setVisibility(View.GONE);
            fansEmptyText.setVisibility(View.VISIBLE);
        } else {
            fansEmptyText.setVisibility(View.GONE);
            pileLayout.setVisibility(View.VISIBLE);
            boolean hasMore = result.getList().size() > 3;
            int total = hasMore ? 3 : result.getList().size();
            // Clearing first keeps repeated loads, such as a pull-to-refresh, from adding a second
            // set of avatars to the pile.
            if (pileLayout.getChildCount() > 0) {
                pileLayout.removeAllViews();
            }
            for (int i = 0; i < total; i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 24), DensityUtils.dp2px(this, 24));
                imageView.setLayoutParams(layoutParams);
                // The "!avatar-100" suffix is appended to each fan's avatar URL before loading.
                PageImageLoader.load(this, PageImageLoader.appendSuffixForUrl(comicFansList.get(i).getAvatar(), "!avatar-100"), imageView);
                pileLayout.addView(imageView);
            }
            if (hasMore) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 24), DensityUtils.dp2px(this, 24));
                imageView.setLayoutParams(layoutParams);
                imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mkz_ic_detail_fans_more));
                pileLayout.addView(imageView);
            }
            // The pile becomes clickable only after fans have been drawn, and its clicks go to
            // onClick.
            pileLayout.setEnabled(true);
            pileLayout.setOnClickListener(this);
        }
    }

    @Override
    public void showLoading() {
        loadingDialog = DialogUtils.createLoadingDialog(this, "", false, null);
    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    /**
     * When the author or its title is missing, only the name is hidden; the avatar and verified
     * badge keep their current state. When an author is present, the badge is only ever made
     * visible here and is never hidden.
     */
    @Override
    public void showAuthor(AuthorInfo authorInfo) {
        //作者
        if (authorInfo == null || TextUtils.isEmpty(authorInfo.getTitle())) {
            authorNameText.setVisibility(View.INVISIBLE);
        } else {
            // Loads the "!avatar-100" variant of the author avatar, with mkz_default_avatar as the
            // fallback drawable.
            PageImageLoader.load(this, PageImageLoader.appendSuffixForUrl(authorInfo.getAvatar(), "!avatar-100"), authorAvatarImage, 0,
                    R.drawable.mkz_default_avatar);
            if (authorInfo.isIdentity()) {
                authorVerifiedIcon.setVisibility(View.VISIBLE);
            }
            authorNameText.setText(authorInfo.getTitle());
        }
    }

    /**
     * Loading state: shows the progress view and hides content and error. In this file, this
     * method, showContentState and showRetry are the only switches between the three views, and
     * each one shows exactly one of them.
     */
    public void bindFooterViews() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.error).setVisibility(View.GONE);
    }

    public void showContentState() {
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        findViewById(R.id.error).setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.error).setVisibility(View.VISIBLE);
    }

    /**
     * Receives the user-specific info and the comic detail as a pair. The favorite state is taken
     * from the response on every load. autoBuy is only switched on here, never off, so a true
     * value set earlier, for example from the reader's result, survives a reload. The chapter
     * request then carries the detail along with it.
     */
    @Override
    public void showDetail(Pair<ComicUserInfo, ComicDetail> detailResult) {
        setFavorite(detailResult.first.isMyFavorite());
        if (!autoBuy) {
            autoBuy = detailResult.first.isAutoBuy();
        }

        comicDetailPresenter.loadChapters(comicId, cacheTag, detailResult.second);
    }

    /**
     * Used as the error callback, and also called directly for logged-out users. It still asks for
     * chapters but passes no detail, so the final outcome is left to showDetailWithChapters, which
     * shows the retry view when the data holds no detail.
     */
    @Override
    public void showErrorView() {
        comicDetailPresenter.loadChapters(comicId, cacheTag, null);
    }

    /**
     * Final step of a load. In the data array, key 0 holds the detail and key 1 holds the chapter
     * list. A missing detail ends in the retry view, and a missing chapter list is treated as
     * empty. On success the method builds and stores a new result, shows the content, finds and
     * marks read chapters, binds the header, and only then requests recommendations and fans.
     */
    @Override
    public void showDetailWithChapters(ComicDetail comicDetail, List<ChapterInfo> chapterList, SparseArray<Object> data) {
        stopHeadLoading();
        refreshLayout.setRefreshing(false);
        if (comicDetail != null) {
            // Reading is enabled only for a detail with status 1 and at least one chapter;
            // otherwise the read button is made unclickable at half alpha. chapterList is
            // dereferenced here whenever comicDetail is non-null.
            boolean enableStartRead = comicDetail.getStatus() == 1 && !chapterList.isEmpty();
            if (enableStartRead) {
                readLayout.setClickable(true);
                readLayout.setAlpha(1f);
            } else {
                readLayout.setClickable(false);
                readLayout.setAlpha(0.5f);
            }
        }
        Object comicDetailObject = data.get(0);
        if (comicDetailObject == null) {
            //没有数据直接显示error view
            showRetry();
        } else {
            ComicDetail detail = (ComicDetail) comicDetailObject;
            // 获取章节列表
            Object chapterListObject = data.get(1);
            List<ChapterInfo> chapterInfoList;
            if (chapterListObject == null) {
                chapterInfoList = new ArrayList<>();
            } else {
                chapterInfoList = (List<ChapterInfo>) chapterListObject;
            }

            //缓存的数据如果有值，需要在对网络数据的已读进行对比
            if (ListUtils.isNotEmpty(chapterInfoList) && ListUtils.isNotEmpty(comicDetailPresenter.getCachedChapters())) {
                for (int i = 0; i < comicDetailPresenter.getCachedChapters().size(); i++) {
                    ReadRecord databaseRecord = comicDetailPresenter.getCachedChapters().get(i);
                    for (int k = 0; k < chapterInfoList.size(); k++) {
                        ChapterInfo chapterInfo = chapterInfoList.get(k);
                        if (databaseRecord.getChapterId().equals(chapterInfo.getChapterId())) {
                            chapterInfo.setRead(true);
                            break;
                        }
                    }
                }
            }

            // The related list starts empty and is filled in later by showRecommendations.
            ComicDetailResult result = new ComicDetailResult(detail, chapterInfoList, new ArrayList<ComicBean>());
            // On every successful load, the stored buy status for this comic is reset to false.
            ReadPrefs.setBuyStatus(this, comicId, false);
            comicDetailPresenter.setDetailResult(result);
            //显示内容
            showContentState();
            this.comicDetail = result.getComicDetail();
            // Records the "detail" analytics event for the loaded comic.
            reportEvent("detail");
            //缓存详情的章节列表
            cacheChapters(result);
            // Keeps a second list in the original order, because onSortClick reverses the
            // displayed list in place. startReading hands this copy to the reader. Both lists hold
            // the same ChapterInfo objects, so a read flag set through one list also shows in the
            // other.
            result.setOriginChapterInfoList(new ArrayList<>(result.getChapterInfoList()));
            // The chapter to continue from. It may be null, in which case bindDetailViews shows
            // the start-reading text.
            currentChapter = findLastReadChapter(result);

            //加载相关推荐
            comicDetailPresenter.loadRecommendations(comicId, cacheTag);
            //粉丝
            comicDetailPresenter.loadFans(comicId);
            // 将已经读过的章节标记出来
            markChaptersRead(result, currentChapter);
            bindDetailViews(result.getComicDetail(), currentChapter);

            // 详情页加载完成， 统计这个event
            if (contentReady) {
                CnzzStats.saveComicRecord(this.comicDetail.getComicName(), this.comicDetail.getComicId());
                contentReady = false;
            }
        }
    }


    /**
     * Only stops the loading animation; it does not change which of progress, content or error is
     * visible.
     */
    @Override
    public void hideContent() {
        if (loadingView != null) {
            loadingView.stopLoadingAnimation();
        }
    }

    /**
     * A pending refresh forces a reload. Otherwise the first resume after creation only clears
     * created, since onCreate has already loaded. Each later resume re-checks the favorite status
     * for a logged-in user whose comic is not marked collected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.refreshPending) {
            this.refreshPending = false;
            loadDetail(true);
        } else if (created) {
            this.created = false;
        } else if (UserManager.getInstance().isLoggedIn() && !this.collected) {
            comicDetailPresenter.loadFavoriteStatus(comicId);
        }
    }


    /**
     * 相关推荐漫画
     *
     * @param recommends 推荐的漫画列表
     */
    private void observeComicCache(List<ComicBean> recommends) {
        // Builds one item per recommended comic: a 96 by 128 dp cover above a 24 dp name, with a
        // 10 dp right margin. All items share one LayoutParams instance. Existing items are
        // removed first, so a reload replaces the row rather than adding to it.
        if (ListUtils.isEmpty(recommends)) {
            recommendScrollView.setVisibility(View.GONE);
        } else {
            recommendScrollView.setVisibility(View.VISIBLE);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            int leftMargin = DensityUtils.dp2px(this, 10);
            int width = DensityUtils.dp2px(this, 96);
            int imageHeight = DensityUtils.dp2px(this, 128);
            int textViewHeight = DensityUtils.dp2px(this, 24);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, imageHeight + textViewHeight);
            layoutParams.rightMargin = leftMargin;
            recommendLayout.removeAllViews();
            for (ComicBean comicBean : recommends) {
                // recyclerView is passed only so the inflater can build layout params; with
                // attachToRoot false, the item is not added to it.
                View itemView = layoutInflater.inflate(R.layout.mkz_layout_detail_recommend_item, recyclerView, false);
                //将comicBean作为tag存入item中
                itemView.setTag(comicBean);
                // Items use the activity's onClick, which recognises them by their ComicBean tag
                // and opens that comic.
                itemView.setOnClickListener(this);
                RoundedImageView coverImage = (RoundedImageView) itemView.findViewById(R.id.comic_img);
                ViewGroup.LayoutParams imageParam = coverImage.getLayoutParams();
                imageParam.width = width;
                imageParam.height = imageHeight;
                coverImage.setLayoutParams(imageParam);
                // The cover loads the "!cover-200-x" variant, with a 3:4 loading placeholder shown
                // in the meantime.
                PageImageLoader.load(this, PageImageLoader.appendSuffixForUrl(comicBean.getCover(), "!cover-200-x"),
                        R.drawable.mkz_bg_loading_img_3_4, coverImage);
                TextView comicNameText = (TextView) itemView.findViewById(R.id.comic_name);
                comicNameText.setText(comicBean.getComicName());
                recommendLayout.addView(itemView, layoutParams);
            }
        }
    }

    /**
     * 将所有章节列表之前缓存起来的以及读过的标记为已读
     *
     * @param result 漫画详情结果
     */
    private void markChaptersRead(ComicDetailResult result, ChapterInfo chapterInfo) {

        // chapter list first
        if (result != null && ListUtils.isNotEmpty(result.getChapterInfoList())) {
            // 网络获取到的数据
            List<ChapterInfo> chapterInfoList = result.getChapterInfoList();
            // First pass, over the displayed list: the given chapter, usually the last one read,
            // is marked read, and the loop stops at its first match. Then every chapter that has a
            // stored read record is marked read.
            for (int i = 0; i < chapterInfoList.size(); i++) {
                ChapterInfo infoItem = chapterInfoList.get(i);
                if (chapterInfo != null && infoItem.getChapterId().equals(chapterInfo.getChapterId())) {
                    infoItem.setRead(true);
                    break;
                }
            }

            //检索数据库中已经缓存的章节列表
            for (int j = 0; j < comicDetailPresenter.getCachedChapters().size(); j++) {
                ReadRecord databaseRecord = comicDetailPresenter.getCachedChapters().get(j);
                for (int k = 0; k < chapterInfoList.size(); k++) {
                    ChapterInfo chapterInfo1 = chapterInfoList.get(k);
                    if (databaseRecord.getChapterId().equals(chapterInfo1.getChapterId())) {
                        chapterInfo1.setRead(true);
                        break;
                    }
                }
            }
        }

        // origin chapter list second
        if (result != null && ListUtils.isNotEmpty(result.getOriginChapterInfoList())) {
            // The same two passes are repeated for the origin list. onActivityResult can replace
            // that list with the reader's changed chapters, which need not be the same objects as
            // the displayed list, so marking only one list would not be enough.
            List<ChapterInfo> originChapterList = result.getOriginChapterInfoList();
            for (int i = 0; i < originChapterList.size(); i++) {
                ChapterInfo originItem = originChapterList.get(i);
                if (chapterInfo != null && originItem.getChapterId().equals(chapterInfo.getChapterId())) {
                    originItem.setRead(true);
                    break;
                }
            }

            //检索数据库中已经缓存的章节列表
            for (int l = 0; l < comicDetailPresenter.getCachedChapters().size(); l++) {
                ReadRecord databaseRecord = comicDetailPresenter.getCachedChapters().get(l);
                for (int m = 0; m < originChapterList.size(); m++) {
                    ChapterInfo originChapter = originChapterList.get(m);
                    if (databaseRecord.getChapterId().equals(originChapter.getChapterId())) {
                        originChapter.setRead(true);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Fills the header, status lines and chapter list from the detail and from the presenter's
     * stored result. It reads that result directly, so it must run after setDetailResult, as it
     * does in showDetailWithChapters.
     */
    private void bindDetailViews(ComicDetail detail, ChapterInfo currentChapter) {
        titleText.setText(detail.getComicName());
        String url;
        // GIF and non-GIF covers both load the "!cover-400-x" image. They differ only in the
        // header background suffix: "!banner-600" for a GIF and "!banner-600-x" otherwise.
        if (detail.getCoverLateral() != null && detail.getCoverLateral().endsWith(".gif")) {
            Glide.with(this).load(PageImageLoader.appendSuffixForUrl(detail.getCoverLateral(), "!cover-400-x")).into(coverImage);
            url = PageImageLoader.appendSuffixForUrl(detail.getCoverLateral(), "!banner-600");
            loadHeaderBackground(url);
        } else {
            Glide.with(this).load(PageImageLoader.appendSuffixForUrl(detail.getCoverLateral(), "!cover-400-x")).into(coverImage);
            url = PageImageLoader.appendSuffixForUrl(detail.getCoverLateral(), "!banner-600-x");
            loadHeaderBackground(url);
        }
        //显示漫画标签
        List<String> tags = CommonUtils.splitLabels(detail.getLabel());
        if (ListUtils.isEmpty(tags)) {
            comicLabelText.setVisibility(View.GONE);
        } else {
            comicLabelText.setVisibility(View.VISIBLE);
            StringBuilder tagBuilder = new StringBuilder();
            for (String tag : tags) {
                tagBuilder.append(" ").append(tag);
            }
            comicLabelText.setText(tagBuilder.toString());
        }
        comicNameText.setText(detail.getComicName());
        commentCountText.setText(CommonUtils.formatCount(detail.getCommmentCount()));
        collectionCountText.setText(CommonUtils.formatCount(detail.getCollectionNum()));
        // The reward count shows the detail's play count, which is the same number onDonated adds
        // to.
        rewardCountText.setText(CommonUtils.formatCount(detail.getPlayCount()));
        ticketCountText.setText(CommonUtils.formatCount(detail.getVoteCount()));
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // The score is divided by 10 and shown with one decimal place. Example: 87 shows as 8.7,
        // and 90 as 9.0.
        scoreCountText.setText(decimalFormat.format(detail.getScore() / 10f));
        shareCountText.setText(CommonUtils.formatCount(detail.getShareCount()));
        introText.setText(getString(R.string.mkz_comic_introduction, detail.getContent()));

        if (currentChapter != null) {
            String show_text = currentChapter.getShowNumber();
            // isChapterNumber picks between two "continue reading" string templates based on the
            // chapter's show number.
            if (TextFormatUtils.isChapterNumber(show_text)) {
                readText.setText(getString(R.string.mkz_continue_read1,
                        show_text));
            } else {
                readText.setText(getString(R.string.mkz_continue_read2,
                        show_text));
            }
        } else {
            readText.setText(R.string.mkz_start_read);
        }

        // With no chapters, the read button is dimmed and made unclickable, whatever the detail's
        // status.
        if (comicDetailPresenter.getDetailResult().getChapterInfoList() == null || comicDetailPresenter.getDetailResult().getChapterInfoList().isEmpty()) {
            readLayout.setClickable(false);
            readLayout.setAlpha(0.5f);
        }

        // The latest chapter is taken to be the last element of the chapter list.
        String lastUpdateTime = "";
        if (comicDetailPresenter.getDetailResult() != null) {
            if (comicDetailPresenter.getDetailResult() == null ||
                    ListUtils.isEmpty(comicDetailPresenter.getDetailResult().getChapterInfoList())) {
            } else {
                int latestChapterIndex = comicDetailPresenter.getDetailResult().getChapterInfoList().size() - 1;
                ChapterInfo latestChapter = comicDetailPresenter.getDetailResult().getChapterInfoList().get(latestChapterIndex);
                // startTime is treated as seconds. Multiplying by 1000L makes the product a long;
                // with int arithmetic, any value above 2,147,483 seconds would overflow.
                lastUpdateTime = CalendarUtils.getDateFormat("yyyy.MM.dd").format(latestChapter.getStartTime() * 1000L);

            }
            String status = "";
            // The status text depends only on isFinish: finished or serializing.
            if (comicDetailPresenter.getDetailResult().getComicDetail().isFinish()) {
                status = getString(R.string.mkz_update_finish);
            } else {
                status = getString(R.string.mkz_status_serialize);
            }
            finishText.setText(status);
            // With no chapters, the latest-chapter line keeps its previous text.
            if (ListUtils.isEmpty(comicDetailPresenter.getDetailResult().getChapterInfoList())) {
            } else {
                int latestChapterIndex = comicDetailPresenter.getDetailResult().getChapterInfoList().size() - 1;
                ChapterInfo latestChapter = comicDetailPresenter.getDetailResult().getChapterInfoList().get(latestChapterIndex);
                statusText.setText(getString(
                        R.string.mkz_latest_chapter_dir, lastUpdateTime,
                        latestChapter.getShowNumber()));
            }
            // Passes the current chapter's id, or null when nothing has been read, and registers
            // this activity to receive chapter clicks from the adapter.
            showChapterList(comicDetailPresenter.getDetailResult(), currentChapter == null ? null : currentChapter.getChapterId());
            chapterAdapter.setChapterClickListener(this);
        }
    }


    /**
     * For a logged-in user, an existing favorite is removed only after the user confirms, while a
     * new favorite is added at once and reported. A logged-out user is sent to login with request
     * code 101; when that returns result code 32, onActivityResult calls this method again.
     */
    public void onCollectClick() {
        if (UserManager.getInstance().isLoggedIn()) {
            if (collected) {
                DialogUtils.showConfirmDialog(this, null, getString(
                        R.string.mkz_cancel_favorite_tip),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                comicDetailPresenter.removeFavorite(comicId);
                            }
                        }, null);
            } else {
                comicDetailPresenter.addFavorite(comicId);
                if (comicDetail != null) {
                    reportEvent("detailCollection");
                }
            }
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to the share SDK so that share flows started from this screen can
        // finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // On result code 32, the request code picks the action to resume: 1101 opens scoring, 1102
        // voting, 1103 donating and 101 collecting. These are the codes that requireLogin and
        // onCollectClick pass to the login screen.
        if (resultCode == 32) {
            if (requestCode == 1101) {
                openScoreDialog();
            } else if (requestCode == 1102) {
                VoteComicDialog.newInstance(comicDetail, "detailVote").show(getSupportFragmentManager(), "vote");
            } else if (requestCode == 1103) {
                ComicDonateDialog.newInstance(comicDetail, "detailReward").show(getSupportFragmentManager(), "donate");
            } else if (requestCode == 101) {
                onCollectClick();
            }
        }

        // Request code 100 is used by both startReading and onChapterClick. The reader may return
        // the last chapter read, a list of chapters whose status changed, and the auto-buy flag;
        // each is handled only when its extra is present.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            final ChapterInfo lastChapter;
            if (data.hasExtra("extra_last_read_chapter")) {
                // 浏览之后需更新记录
                lastChapter = (ChapterInfo) data.getSerializableExtra("extra_last_read_chapter");

                // The read text is updated only when the returned chapter differs from the current
                // one, or when there was no current chapter.
                if (lastChapter != null && (currentChapter == null || !TextUtils.equals(
                        currentChapter.getChapterId(), lastChapter.getChapterId()))) {
                    currentChapter = lastChapter;
                    String show_text = lastChapter.getShowNumber();
                    if (TextFormatUtils.isChapterNumber(show_text)) {
                        readText.setText(getString(R.string.mkz_continue_read1,
                                show_text));
                    } else {
                        readText.setText(getString(R.string.mkz_continue_read2,
                                show_text));
                    }
                    // Reloads the read records on an io thread and re-marks both lists on the main
                    // thread when that finishes. Errors are ignored, and the lists are then left
                    // as they were.
                    Observable.fromCallable(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            comicDetailPresenter.setCachedChapters(ReadRecordUtils.getReadRecords(comicId));
                            return null;
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            markChaptersRead(comicDetailPresenter.getDetailResult(), lastChapter);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Void aVoid) {

                        }
                    });
                }
            } else {
                // With no last-read extra, the completion step below passes a null id to
                // markReadChapter.
                lastChapter = null;
            }

            final List<ChapterInfo> changedChapters;
            if (data.hasExtra("extra_chapter_change_status")) {
                changedChapters = (List<ChapterInfo>) data.getSerializableExtra("extra_chapter_change_status");
            } else {
                changedChapters = null;
            }

            // autoBuy is overwritten only when the reader sent the extra, and it can turn false
            // here.
            if (data.hasExtra("extra_auto_buy")) {
                autoBuy = data.getBooleanExtra("extra_auto_buy", false);
            }
            // Runs the merge in the background. When the reader returned changed chapters, they
            // replace the origin list and the read records are reloaded. Each changed chapter then
            // copies its buy status and read flag onto every matching entry of the displayed list,
            // and afterwards onto the origin list; chapters with a stored record are then set
            // read. Without changed chapters, the callable does nothing.
            Observable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (changedChapters != null) {
                        comicDetailPresenter.getDetailResult().setOriginChapterInfoList(changedChapters);
                        comicDetailPresenter.setCachedChapters(ReadRecordUtils.getReadRecords(comicId));
                        // 更新缓存列表
                        if (ListUtils.isNotEmpty(comicDetailPresenter.getDetailResult().getChapterInfoList())) {
                            List<ChapterInfo> chapterInfoList = comicDetailPresenter.getDetailResult().getChapterInfoList();
                            for (int i = 0; i < changedChapters.size(); i++) {
                                ChapterInfo originItem = changedChapters.get(i);
                                //遍历origin chapterlist ，外层嵌套chapter list 遍历
                                for (int k = 0; k < chapterInfoList.size(); k++) {
                                    ChapterInfo infoItem = chapterInfoList.get(k);
                                    // There is no break here, so every entry with a matching id is
                                    // updated, unlike the read-record loops, which stop at the
                                    // first match.
                                    if (infoItem.getChapterId().equals(originItem.getChapterId())) {
                                        infoItem.setBuyStatus(originItem.getBuyStatus());
                                        infoItem.setRead(originItem.isRead());
                                    }
                                }
                            }

                            List<ReadRecord> databaseRecordList = comicDetailPresenter.getCachedChapters();
                            for (int i = 0; i < databaseRecordList.size(); i++) {
                                ReadRecord databaseRecord = databaseRecordList.get(i);
                                for (int j = 0; j < chapterInfoList.size(); j++) {
                                    ChapterInfo infoItem = chapterInfoList.get(j);
                                    if (databaseRecord.getChapterId().equals(infoItem.getChapterId())) {
                                        infoItem.setRead(true);
                                        break;
                                    }
                                }
                            }
                        }

                        if (ListUtils.isNotEmpty(comicDetailPresenter.getDetailResult().getOriginChapterInfoList())) {
                            // This origin list is the changedChapters list that was stored a few
                            // steps above.
                            List<ChapterInfo> originChapters = comicDetailPresenter.getDetailResult().getOriginChapterInfoList();
                            for (int i = 0; i < changedChapters.size(); i++) {
                                ChapterInfo originItem = changedChapters.get(i);
                                //遍历origin chapterlist ，外层嵌套chapter list 遍历
                                for (int k = 0; k < originChapters.size(); k++) {
                                    ChapterInfo infoItem = originChapters.get(k);
                                    if (infoItem.getChapterId().equals(originItem.getChapterId())) {
                                        infoItem.setBuyStatus(originItem.getBuyStatus());
                                        infoItem.setRead(originItem.isRead());
                                    }
                                }
                            }

                            List<ReadRecord> databaseRecordList = comicDetailPresenter.getCachedChapters();
                            for (int i = 0; i < databaseRecordList.size(); i++) {
                                ReadRecord databaseRecord = databaseRecordList.get(i);
                                for (int j = 0; j < originChapters.size(); j++) {
                                    ChapterInfo infoItem = originChapters.get(j);
                                    if (databaseRecord.getChapterId().equals(infoItem.getChapterId())) {
                                        infoItem.setRead(true);
                                        break;
                                    }
                                }

                            }
                        }
                    }
                    return null;
                }
            }).compose(this.<Void>applySchedulers()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(new Subscriber<Void>() {
                @Override
                public void onCompleted() {
                    // Always updates the adapter's read mark, with null when no chapter was
                    // returned. Re-marking the lists and reapplying autoBuy happen only when the
                    // reader returned a non-empty list of changed chapters.
                    markReadChapter(lastChapter != null ? lastChapter.getChapterId() : null);
                    if (!ListUtils.isEmpty(changedChapters)) {
                        markChaptersRead(comicDetailPresenter.getDetailResult(), lastChapter);
                        setAutoBuy(autoBuy);
                    }

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Void aVoid) {

                }
            });
        }
    }


    /**
     * Does nothing while the result has no chapter list. Only the displayed list is reversed; the
     * origin list keeps its original order.
     */
    public void onSortClick() {
        List<ChapterInfo> chapterInfoList = comicDetailPresenter.getDetailResult().getChapterInfoList();
        if (chapterInfoList != null) {
            // The flag flips and the list is reversed in place. Both must change together, because
            // onChapterClick undoes the reversal based on ascending.
            ascending = !ascending;
            reverseChapters(chapterInfoList);
            // Pushes the reversed list to the adapter and then updates the sort label to match the
            // new direction.
            updateChapterList(chapterInfoList);
            updateSortText();
        }
    }

    /**
     * The cache screen opens only for a comic with status 1; for any other status the click does
     * nothing. The analytics event carries the title, author and label text.
     */
    private void startCacheDownload() {
        if (comicDetail.getStatus() == 1) {
            startActivity(StartCacheActivity.createIntent(this, comicDetailPresenter.getDetailResult(), autoBuy));
            HashMap<String, String> comicItem = new HashMap<>();
            comicItem.put("comicTitle", comicDetail.getComicName());
            comicItem.put("authorTitle", comicDetail.getAuthorName());
            comicItem.put("themeTitle", CommonUtils.getLabelText(comicDetail.getLabel()));
            MobclickAgent.onEvent(this, "detailDownloadSelect", comicItem);
        }
    }


    /**
     * With no origin chapters, the reader gets only the detail. Otherwise it receives the origin
     * list in its original order, whatever the display sort, and starts at the current chapter or,
     * if nothing was read yet, at the first chapter, together with the last saved page id and the
     * related list. Example: with no read history it starts at the first chapter in the list.
     */
    private void startReading() {
        ComicDetailResult result = comicDetailPresenter.getDetailResult();
        if (ListUtils.isEmpty(result.getOriginChapterInfoList())) {
            Intent intent = ReadActivity.createIntent(this,
                    result.getComicDetail(), autoBuy);
            intent.putExtra("extra_favorite", collected);
            startActivityForResult(intent, 100);
        } else {
            String startChapterId = currentChapter == null ? result.getOriginChapterInfoList().get(0).getChapterId() : currentChapter.getChapterId();
            Intent intent = ReadActivity.createFullIntent(this,
                    result.getComicDetail(), true,
                    result.getOriginChapterInfoList(),
                    startChapterId,
                    ReadPrefs.getLastPageId(this, comicId),
                    result.getComicRelatedList(), autoBuy);
            intent.putExtra("extra_favorite", collected);
            startActivityForResult(intent, 100);
        }
        reportEvent("detailRead");
    }

    /**
     * A comic with status 0 shows a toast instead of opening the comment list.
     */
    private void openComments() {
        if (comicDetail.getStatus() == 0) {
            DialogUtils.showToast(this,
                    R.string.mkz_comic_down_frame_tip, false);
        } else {
            startActivity(CommentListActivity.createIntent(this, comicId,
                    comicDetail.getCommmentCount()));
        }

    }

    /**
     * Only asks the presenter for score info and reports the event; this method opens no dialog
     * itself.
     */
    private void openScoreDialog() {
        comicDetailPresenter.loadScoreInfo(comicId);
        reportEvent("detailGrade");
    }

    private void requireLogin(int requestCode) {
        startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
    }

    /**
     * Dispatches by view id; the three back buttons share one case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cache_layout:
                startCacheDownload();
                break;
            case R.id.comment_layout:
                openComments();
                break;
            case R.id.tv_sort:
                onSortClick();
                break;
            case R.id.detail_show_list_more:
                showMoreText.setVisibility(View.GONE);
                // "Show more" hides itself and refreshes the adapter with the full chapter list.
                refreshChapters(comicDetailPresenter.getDetailResult(), comicDetailPresenter.getDetailResult().getChapterInfoList());
                break;
            case R.id.title_back:
            case R.id.btn_error_back:
            case R.id.btn_progress_back:
                onBackPressed();
                break;
            case R.id.collect_layout:
                onCollectClick();
                break;
            case R.id.read_layout:
                startReading();
                break;
            case R.id.share_layout:
                ShareHelper.shareComic(this, comicDetailPresenter.getDetailResult().getComicDetail());
                break;
            case R.id.score_layout:
                if (UserManager.getInstance().isLoggedIn()) {
                    openScoreDialog();
                } else {
                    // Each action that needs a login uses its own request code, so
                    // onActivityResult knows which action to resume afterwards.
                    requireLogin(1101);
                }
                break;
            case R.id.ticket_layout:
                if (UserManager.getInstance().isLoggedIn()) {
                    VoteComicDialog.newInstance(comicDetail, "detailVote").show(getSupportFragmentManager(), "vote");
                } else {
                    requireLogin(1102);
                }
                break;
            case R.id.reward_layout:
                if (UserManager.getInstance().isLoggedIn()) {
                    ComicDonateDialog.newInstance(comicDetail, "detailReward").show(getSupportFragmentManager(), "donate");
                } else {
                    requireLogin(1103);
                }
                break;
            case R.id.fans_layout:
                startActivity(ComicFansListActivity.createIntent(this, comicId, comicDetail.getComicName()));
                reportEvent("detailFansList");
                break;
            default:
                break;
        }

        // This check runs after the switch for any clicked view. Only recommendation items carry a
        // ComicBean tag, and such a click opens that comic's detail with request code 16. The
        // tracking label includes the id of the comic currently shown, not the one that was
        // clicked.
        if (v.getTag() instanceof ComicBean) {
            startActivityForResult(buildDetailIntent(((ComicBean) v.getTag()).getComicId()), 16);
            HashMap<String, String> comicItemMap = new HashMap<>();
            reportEvent("detailAuthorProduction");
            MmtjManager.getInstance().reportTriple("相关推荐漫画-" + comicId, "ComicDetail", comicId);
        }

    }

    /**
     * Marks the detail flag for this comic and sends the comic name joined to the score count.
     * Example: name "A" with 12 scores gives "A_12".
     */
    @Override
    public void onScored() {
        ComicDetailPrefs.saveComicDetailFlag(this, comicId, true);
        HashMap<String, String> comicItemMap = new HashMap<>();
        String detailGradeConfirm = comicDetail.getComicName() + "_" + comicDetail.getScoreCount();
        comicItemMap.put("comicTitle_grade", detailGradeConfirm);
        MobclickAgent.onEvent(this, "detailGradeConfirm", comicItemMap);
    }

    /**
     * Adds the new votes to the loaded vote count for display only; comicDetail itself is not
     * changed. Example: 120 loaded votes and 3 new ones show 123.
     */
    @Override
    public void onVoteSuccess(int votedCount) {
        ticketCountText.setText(CommonUtils.formatCount(comicDetail.getVoteCount() + votedCount));
        ComicDetailPrefs.saveComicDetailFlag(this, comicDetail.getComicId(), true);
    }


    /**
     * Works the same way as votes: the shown play count is the loaded count plus this donation,
     * and the detail is not changed.
     */
    @Override
    public void onDonated(int count) {
        rewardCountText.setText(CommonUtils.formatCount(comicDetail.getPlayCount() + count));
        ComicDetailPrefs.saveComicDetailFlag(this, comicDetail.getComicId(), true);
    }

    /**
     * When the clicked chapter is the one the adapter has selected, reading resumes at the last
     * saved page; any other chapter starts with no page id. The displayed list is copied, and the
     * copy is reversed back when sorting is descending, so the reader gets the original order.
     * Example: chapters 3, 2, 1 shown in descending order are passed as 1, 2, 3.
     */
    @Override
    public void onChapterClick(View v, ChapterInfo chapterInfo) {
        String lastReadId = chapterInfo.getChapterId();
        String readRecord = chapterAdapter.getSelectedChapterId();
        String startPageId;
        if (TextUtils.equals(readRecord, lastReadId)) {
            startPageId = ReadPrefs.getLastPageId(this,
                    comicDetailPresenter.getDetailResult().getComicDetail().getComicId());
        } else {
            startPageId = null;
        }
        List<ChapterInfo> list = new ArrayList<>(comicDetailPresenter.getDetailResult().getChapterInfoList());
        if (!ascending) {
            reverseChapters(list);
        }
        Intent intent = ReadActivity.createFullIntent(this,
                comicDetailPresenter.getDetailResult().getComicDetail(),
                true, list,
                chapterInfo.getChapterId(),
                startPageId,
                comicDetailPresenter.getDetailResult().getComicRelatedList(),
                autoBuy);
        startActivityForResult(intent, 100);
    }
}
