package com.solmetec.mkzhd.business.detail.comicdetail;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solmetec.library.base.BaseApplication;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.views.superswiperefreshlayout.SuperSwipeRefreshLayout;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.bean.ComicDetailResult;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.views.MkzLoadingView;
import com.solmetec.mkzhd.common.views.PileLayout;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.umzid.cache.ChapterAdapter;
import com.umeng.umzid.cache.ChapterLayouts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Base of the comic detail screen: reads the comic id from the Intent, binds the views of the
 * detail layout and keeps the screen state (current chapter, favourite, sort order). It also owns
 * the chapter grid, which shows the header, the first rows of chapters and the footer with the
 * recommendations in one RecyclerView.
 */
public abstract class ComicDetailBaseActivity extends BaseRxActivity {

    public static final String EXTRA_COMIC_ID = "extra_comic_id";
    public static final String EXTRA_AUTO_BUY = "extra_auto_buy";
    /** Chapters shown before "show more" is tapped: three rows of the four-column grid. */
    private static final int COLLAPSED_CHAPTER_COUNT = 12;
    private static final int CHAPTER_COLUMNS = 4;

    /** Comic ids whose detail must reload on the next resume (see requestRefresh). */
    private static final PublishSubject<String> refreshRequests = PublishSubject.create();
    /** Favourite changes made on other screens, e.g. in the reader. */
    private static final PublishSubject<Pair<String, Boolean>> favoriteChanges = PublishSubject.create();

    protected String comicId;
    protected ComicDetail comicDetail;
    protected ChapterInfo currentChapter;
    protected boolean autoBuy;
    protected boolean collected;
    /** True while the chapters are shown in their original order. */
    protected boolean ascending = true;
    /** True until the first onResume after creation has passed. */
    protected boolean created = true;
    /** True until the first successful load has been counted. */
    protected boolean contentReady = true;
    protected boolean refreshPending;

    protected ChapterAdapter chapterAdapter;

    protected View titleLayout;
    protected ImageView titleBack;
    protected TextView titleText;
    protected View errorBackButton;
    protected View progressBackButton;
    protected MkzLoadingView loadingView;
    protected SuperSwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;

    protected View headerView;
    protected View headerPart2;
    protected ImageView headerBackgroundImage;
    protected ImageView coverImage;
    protected TextView comicNameText;
    protected TextView comicLabelText;
    protected TextView collectionCountText;
    protected TextView finishText;
    protected View commentLayout;
    protected TextView commentCountText;
    protected View rewardLayout;
    protected TextView rewardCountText;
    protected View ticketLayout;
    protected TextView ticketCountText;
    protected View scoreLayout;
    protected TextView scoreCountText;
    protected View shareLayout;
    protected TextView shareCountText;
    protected ImageView authorAvatarImage;
    protected TextView authorNameText;
    protected View authorVerifiedIcon;
    protected TextView introText;
    protected View fansLayout;
    protected PileLayout pileLayout;
    protected TextView fansEmptyText;
    protected TextView statusText;
    protected TextView sortText;

    protected View footerView;
    protected TextView showMoreText;
    protected HorizontalScrollView recommendScrollView;
    protected LinearLayout recommendLayout;

    protected View collectLayout;
    protected TextView collectText;
    protected View cacheLayout;
    protected View readLayout;
    protected TextView readText;

    /**
     * Intent for the detail of one comic. The application context only supplies the package, so
     * the Intent can be started from any caller's context.
     */
    public static Intent newIntent(String comicId) {
        return createIntent(comicId, false);
    }

    public static Intent createIntent(String comicId) {
        return createIntent(comicId, false);
    }

    /** autoBuy pre-sets automatic chapter purchase, as the bought-comics list knows it. */
    public static Intent createIntent(String comicId, boolean autoBuy) {
        Intent intent = new Intent(BaseApplication.getInstance(), ComicDetailActivity.class);
        intent.putExtra(EXTRA_COMIC_ID, comicId);
        intent.putExtra(EXTRA_AUTO_BUY, autoBuy);
        return intent;
    }

    public static Intent buildDetailIntent(String comicId) {
        return createIntent(comicId, false);
    }

    /** Makes an open detail screen of this comic reload when it is shown again. */
    public static void requestRefresh(String comicId) {
        refreshRequests.onNext(comicId);
    }

    /** Tells open detail screens that the favourite state of their comic changed elsewhere. */
    public static void notifyFavoriteChanged(String comicId, boolean favorite) {
        favoriteChanges.onNext(Pair.create(comicId, favorite));
    }

    public abstract void setFavorite(boolean favorite);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyWindowStyle();
        super.onCreate(savedInstanceState);
        comicId = getIntent().getStringExtra(EXTRA_COMIC_ID);
        autoBuy = getIntent().getBooleanExtra(EXTRA_AUTO_BUY, false);
        setContentView(R.layout.mkz_activity_comic_detail);
        bindViews();
        // The first load shows the progress view; hideContent stops the animation.
        loadingView.startLoadingAnimation();

        refreshRequests.compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String id) {
                        if (TextUtils.equals(id, comicId)) {
                            refreshPending = true;
                        }
                    }
                });
        favoriteChanges.compose(this.<Pair<String, Boolean>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<String, Boolean>>() {
                    @Override
                    public void call(Pair<String, Boolean> change) {
                        if (TextUtils.equals(change.first, comicId)) {
                            setFavorite(change.second);
                        }
                    }
                });
    }

    private void bindViews() {
        titleLayout = findViewById(R.id.title_layout);
        setStatusBarHeight(findViewById(R.id.status_bar));
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        errorBackButton = findViewById(R.id.btn_error_back);
        progressBackButton = findViewById(R.id.btn_progress_back);
        loadingView = (MkzLoadingView) findViewById(R.id.loading_view);
        refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        collectLayout = findViewById(R.id.collect_layout);
        collectText = (TextView) findViewById(R.id.collect_text);
        cacheLayout = findViewById(R.id.cache_layout);
        readLayout = findViewById(R.id.read_layout);
        readText = (TextView) findViewById(R.id.read_text);

        // The grid is set before the header and footer are inflated against the RecyclerView,
        // which needs a layout manager to make their layout params.
        GridLayoutManager layoutManager = new GridLayoutManager(this, CHAPTER_COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows take the whole width; chapters take one column.
                return chapterAdapter != null && chapterAdapter.isSpecialItem(position) ? CHAPTER_COLUMNS : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        LayoutInflater inflater = LayoutInflater.from(this);
        headerView = inflater.inflate(R.layout.mkz_layout_comic_detail_header, recyclerView, false);
        headerPart2 = headerView.findViewById(R.id.header_part2);
        headerBackgroundImage = (ImageView) headerView.findViewById(R.id.header_bg);
        coverImage = (ImageView) headerView.findViewById(R.id.cover_image);
        comicNameText = (TextView) headerView.findViewById(R.id.comic_name);
        comicLabelText = (TextView) headerView.findViewById(R.id.comic_label);
        collectionCountText = (TextView) headerView.findViewById(R.id.collection_count);
        finishText = (TextView) headerView.findViewById(R.id.finish_text);
        commentLayout = headerView.findViewById(R.id.comment_layout);
        commentCountText = (TextView) headerView.findViewById(R.id.comment_count);
        rewardLayout = headerView.findViewById(R.id.reward_layout);
        rewardCountText = (TextView) headerView.findViewById(R.id.reward_count);
        ticketLayout = headerView.findViewById(R.id.ticket_layout);
        ticketCountText = (TextView) headerView.findViewById(R.id.ticket_count);
        scoreLayout = headerView.findViewById(R.id.score_layout);
        scoreCountText = (TextView) headerView.findViewById(R.id.score_count);
        shareLayout = headerView.findViewById(R.id.share_layout);
        shareCountText = (TextView) headerView.findViewById(R.id.share_count);
        authorAvatarImage = (ImageView) headerView.findViewById(R.id.author_avatar);
        authorNameText = (TextView) headerView.findViewById(R.id.author_name);
        authorVerifiedIcon = headerView.findViewById(R.id.author_verified);
        introText = (TextView) headerView.findViewById(R.id.intro_text);
        fansLayout = headerView.findViewById(R.id.fans_layout);
        pileLayout = (PileLayout) headerView.findViewById(R.id.fans_pile);
        fansEmptyText = (TextView) headerView.findViewById(R.id.fans_empty);
        statusText = (TextView) headerView.findViewById(R.id.status_text);
        sortText = (TextView) headerView.findViewById(R.id.tv_sort);

        footerView = inflater.inflate(R.layout.mkz_layout_comic_detail_footer, recyclerView, false);
        showMoreText = (TextView) footerView.findViewById(R.id.detail_show_list_more);
        recommendScrollView = (HorizontalScrollView) footerView.findViewById(R.id.recommend_scroll);
        recommendLayout = (LinearLayout) footerView.findViewById(R.id.recommend_layout);

        updateSortText();
    }

    /**
     * Stream transformer for background work of this screen: runs on the io scheduler, delivers
     * on the main thread and stops when the activity is destroyed.
     */
    protected <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                return source.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(ComicDetailBaseActivity.this.<T>bindUntilEvent(ActivityEvent.DESTROY));
            }
        };
    }

    /** Shows the pull-to-refresh header as loading. */
    protected void startHeadLoading() {
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
    }

    protected void stopHeadLoading() {
        refreshLayout.setRefreshing(false);
    }

    /** Loads the banner image behind the header. */
    protected void loadHeaderBackground(String url) {
        Glide.with(this).load(url).apply(RequestOptions.centerCropTransform()).into(headerBackgroundImage);
    }

    /** Counts an action on this screen, with the comic's title, author and labels. */
    protected void reportEvent(String event) {
        HashMap<String, String> params = new HashMap<>();
        if (comicDetail != null) {
            params.put("comicTitle", comicDetail.getComicName());
            params.put("authorTitle", comicDetail.getAuthorName());
            params.put("themeTitle", CommonUtils.getLabelText(comicDetail.getLabel()));
        }
        MobclickAgent.onEvent(this, event, params);
    }

    /**
     * Marks the chapters of the result whose offline download has finished, then redraws the
     * grid.
     */
    protected void cacheChapters(final ComicDetailResult result) {
        final String id = comicId;
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                CommonUtils.loadAndMarkDownloaded(result.getChapterInfoList(), id);
                return Boolean.TRUE;
            }
        }).compose(this.<Boolean>applySchedulers())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean done) {
                        if (chapterAdapter != null) {
                            chapterAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /** The chapter last opened in the reader, or null when none of the chapters was read. */
    protected ChapterInfo findLastReadChapter(ComicDetailResult result) {
        String lastChapterId = ReadPrefs.getLastReadChapterId(this, comicId);
        if (TextUtils.isEmpty(lastChapterId) || result.getChapterInfoList() == null) {
            return null;
        }
        for (ChapterInfo chapter : result.getChapterInfoList()) {
            if (TextUtils.equals(lastChapterId, chapter.getChapterId())) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * Shows the chapter grid with the header and footer. Long lists start collapsed to the first
     * rows, with "show more" revealing the rest.
     */
    protected void showChapterList(ComicDetailResult result, String selectedChapterId) {
        List<ChapterInfo> chapters = result.getChapterInfoList();
        if (chapters == null) {
            chapters = new ArrayList<>();
        }
        boolean collapse = chapters.size() > COLLAPSED_CHAPTER_COUNT;
        showMoreText.setVisibility(collapse ? View.VISIBLE : View.GONE);
        List<ChapterInfo> shown = collapse ? chapters.subList(0, COLLAPSED_CHAPTER_COUNT) : chapters;
        if (chapterAdapter == null) {
            chapterAdapter = new ChapterAdapter(this, shown, selectedChapterId, ChapterLayouts.LayoutType.GRID_LAYOUT_MANAGER);
            chapterAdapter.addHeader(headerView);
            chapterAdapter.addFooter(footerView);
            recyclerView.setAdapter(chapterAdapter);
        } else {
            chapterAdapter.setSelectedChapterId(selectedChapterId);
            chapterAdapter.setData(shown);
        }
    }

    /** Shows every chapter of the list ("show more"). */
    protected void refreshChapters(ComicDetailResult result, List<ChapterInfo> chapters) {
        showMoreText.setVisibility(View.GONE);
        if (chapterAdapter != null && chapters != null) {
            chapterAdapter.setData(chapters);
        }
    }

    /** Shows the list again after its order changed, keeping the collapsed state. */
    protected void updateChapterList(List<ChapterInfo> chapters) {
        if (chapterAdapter == null) {
            return;
        }
        boolean collapsed = showMoreText.getVisibility() == View.VISIBLE
                && chapters.size() > COLLAPSED_CHAPTER_COUNT;
        chapterAdapter.setData(collapsed ? chapters.subList(0, COLLAPSED_CHAPTER_COUNT) : chapters);
    }

    protected void updateSortText() {
        sortText.setText(ascending ? "正序" : "倒序");
    }

    protected void reverseChapters(List<ChapterInfo> chapters) {
        Collections.reverse(chapters);
    }

    /** Highlights the chapter the reader stopped at; null clears the highlight. */
    protected void markReadChapter(String chapterId) {
        if (chapterAdapter != null) {
            chapterAdapter.setSelectedChapterId(chapterId);
        }
    }

    protected void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

}
