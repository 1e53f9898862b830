/*
 * Shows the chapter directory of the reading screen as a full-screen popup. Inside it, the
 * directory panel sits on the right and is three fifths of the screen wide, and a tap on the rest
 * of the window closes the popup. Building the popup also starts two cache subscriptions that
 * re-mark downloaded chapters while the activity lives. `show()` places the window, then sets read
 * flags from stored read records on a background thread and refreshes the panel, highlighting the
 * chapter of the current page. The presenter passed in supplies the chapter list, the current
 * page, the screen width and the reversed flag.
 */
package com.solmetec.mkzhd.common.views;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.umeng.umzid.cache.ListUtils;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ChapterPage;
import com.solmetec.mkzhd.business.cache.CacheDetailActivity;
import com.solmetec.mkzhd.business.cache.CacheService;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkzhd.business.cache.data.ComicCacheBean;
import com.solmetec.mkzhd.business.cache.data.ReadRecord;
import com.solmetec.mkzhd.business.cache.data.ReadRecordUtils;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.read.ReadContract;
import com.solmetec.mkzhd.business.read.views.ReadDirectoryView;
import com.solmetec.mkzhd.common.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * @desction：阅读目录
 */

public class ReadDirectoryPopup extends PopupWindow {
    private ReadDirectoryView directoryView;
    private ComicBean comicBean;
    private ReadActivity readActivity;
    /**
     * The presenter is the single source of chapter data here, and its chapter list is changed in
     * place by the read-record matching and the download marking.
     */
    private final ReadContract.ReadPresenter readController;
    private View contentView;
    /**
     * This is the full-screen backdrop behind the panel, and its click listener is what closes the
     * popup when the user taps outside the directory.
     */
    private View directoryLayout;

    public ReadDirectoryPopup(ReadActivity readActivity, ReadContract.ReadPresenter readController, ComicBean comicBean) {
        super(readActivity);
        this.readActivity = readActivity;
        this.readController = readController;
        this.comicBean = comicBean;
        // `initView` runs inside the constructor, so both cache subscriptions start when the popup
        // is created, not when it is shown.
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(readActivity).inflate(R.layout.layout_popup_read_directory, null);
        directoryView = (ReadDirectoryView) contentView.findViewById(R.id.director_view);
        directoryLayout = contentView.findViewById(R.id.director_layout);
        directoryView.getDirectoryTvClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The title comes from the presenter's data source, while the comic id, the analytics
        // fields and the finish flag come from the `comicBean` argument.
        directoryView.getDirectoryTvName().setText(readController.getDataSource().comic.getComicName());
        //直接查询
        directoryView.setComicId(comicBean.getComicId());
        //弹窗尺寸
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The cast requires the directory view's parent in this layout to be a `FrameLayout`,
        // otherwise it throws `ClassCastException`.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) directoryView.getLayoutParams();
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // For example, a screen width of 1080 gives 1080 * 3 / 5 = 648 pixels for the panel.
        p.width = readController.getScreenWidth() * 3 / 5;
        p.gravity = Gravity.RIGHT;
        directoryView.setLayoutParams(p);

        directoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        //防止点击到目录导致弹窗关闭
        directoryView.setOnClickListener(null);

        directoryView.setGridClickListener(new ReadDirectoryView.GridClickListener() {
            @Override
            public void onChapterClick(int position, ChapterInfo chapter) {
                // The popup closes before the activity moves to the chapter position reported by
                // the directory grid.
                dismiss();
                //点击了某一章
                readActivity.jumpToChapter(position);
            }
        });
        directoryView.setDirectorySortListener(new ReadDirectoryView.SortListener() {
            @Override
            public void onSortChanged(boolean asc) {
                HashMap<String, String> map = new HashMap<>();
                map.put("comicTitle", comicBean.getComicName());
                map.put("authorTitle", comicBean.getAuthorName());
                map.put("themeTitle", CommonUtils.getFirstTagName(comicBean.getLabel()));
                MobclickAgent.onEvent(readActivity, "readDirectorySort", map);
            }
        });
        // Both subscriptions are bound to the activity's DESTROY event, not to dismissal. They
        // keep refreshing the panel after the popup closes, and each new popup adds another pair.
        loadCacheInfo();
        //加载缓存信息
        loadComicCache();
        setContentView(contentView);
        setFocusable(true);
        // A focusable popup receives key input such as back, and with outside touch enabled,
        // touches outside the window dismiss it.
        setOutsideTouchable(true);
        //设置背景
        setBackgroundDrawable(new ColorDrawable(readActivity.getResources().getColor(R.color.mkz_transparent)));
        //设置动画显示类型
        setAnimationStyle(R.style.mkz_ani_push_top);
    }

    private void loadCacheInfo() {
        // The subscription ends when the activity is destroyed, and results arrive on the
        // main thread. Errors are swallowed, so a failed stream just stops updating the
        // marks.
        CacheService.getCacheSubject()
                .compose(readActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChapterCacheInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(ChapterCacheInfo chapterCacheInfo) {
                        if (TextUtils.equals(comicBean.getComicId(), chapterCacheInfo.getComicId())
                                && chapterCacheInfo.getStatus() == 50) {
                            // The downloaded marks are written into the presenter's chapter list
                            // first, and the same list is then handed to the view so it redraws
                            // with them.
                            CommonUtils.loadAndMarkDownloaded(readController.getDataSource().chapters, comicBean.getComicId());
                            directoryView.markReadChapters(readController.getDataSource().chapters);
                        }
                    }
                });


    }

    /**
     * Refreshes the same marks on comic-level cache events. Unlike `loadCacheInfo` it has no
     * status check, so any event for this comic triggers a refresh.
     */
    private void loadComicCache() {
        CacheDetailActivity.observeComic()
                .compose(readActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ComicCacheBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(ComicCacheBean comicCacheBean) {
                        if (TextUtils.equals(comicCacheBean.getComicId(), comicBean.getComicId())) {
                            CommonUtils.loadAndMarkDownloaded(readController.getDataSource().chapters, comicBean.getComicId());
                            directoryView.markReadChapters(readController.getDataSource().chapters);
                        }

                    }
                });

    }

    public void show() {
        // The page is captured before the background work, so the highlighted chapter is the one
        // that was current when `show` was called.
        final ChapterPage page = readController.getCurrentPage();
        // A reversed reader opens the directory from the bottom, and otherwise it opens from the
        // right.
        if (readController.isReversed()) {
            showAtLocation(readActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            showAtLocation(readActivity.getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
        }

        // This matches read records to chapters off the UI thread, then updates the directory view
        // in the callback on the main thread. Each record sets the read flag on the first chapter
        // with an equal id. Records that have no matching chapter are skipped, and when either
        // list is empty nothing is marked.
        Observable.fromCallable(new Callable<Void>() {


            @Override
            public Void call() throws Exception {
                List<ReadRecord> records = ReadRecordUtils.getReadRecords(comicBean.getComicId());
                List<ChapterInfo> chapterInfos = readController.getChapterList();
                if (ListUtils.isNotEmpty(chapterInfos) && ListUtils.isNotEmpty(records)) {
                    // The nested loops cost at most records × chapters comparisons, for example 3
                    // records against 200 chapters is up to 600 `equals` calls.
                    for (int i = 0; i < records.size(); i++) {
                        ReadRecord record = records.get(i);
                        for (int j = 0; j < chapterInfos.size(); j++) {
                            ChapterInfo chapterInfo = chapterInfos.get(j);
                            // `equals` is called on the record's id, so a record id must be
                            // non-null, while a null chapter id simply fails to match.
                            if (record.getChapterId().equals(chapterInfo.getChapterId())) {
                                chapterInfo.setRead(true);
                                break;
                            }
                        }
                    }
                }
                // RxJava 1 lets `fromCallable` emit null, so the `Void` value only signals that
                // the flags are set.
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void o) {
                        // `page.getChapterIndex()` must be a valid index into the chapter list,
                        // since its chapter's id is what the view highlights along with the finish
                        // flag.
                        directoryView.updateChapters(readController.getChapterList(), readController.getChapterList().get(page.getChapterIndex()).getChapterId(), comicBean.isFinish());
                    }
                }, new Action1<Throwable>() {
                    // A failure while reading records or updating is dropped, so the directory is
                    // shown without the refresh.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

    }

}
