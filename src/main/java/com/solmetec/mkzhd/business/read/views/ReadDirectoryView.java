/*
 * Chapter directory panel for the reader: a four-column chapter grid, a sort toggle, and a line
 * showing update date and chapter count. The first updateChapters call deep-copies the list, flags
 * chapters found in the read records on an io thread, reverses it, and then builds the adapter on
 * the main thread. Later calls reuse that adapter and only refresh read flags and the current
 * chapter. onClick reverses the shared chapters list in place and flips sortDesc. onItemClick maps
 * the tapped grid position back to an index in the original order.
 */
package com.solmetec.mkzhd.business.read.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.CalendarUtils;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.business.cache.data.ReadRecord;
import com.solmetec.mkzhd.business.cache.data.ReadRecordUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 阅读页目录视图
 */
public class ReadDirectoryView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView directoryTvName;
    private TextView directoryTvClose;
    private TextView chapterNumbers;
    private TextView comicStatus;
    private GridView gridView;
    private TextView sortView;

    private GridClickListener gridClickListener;
    private SortListener sortListener;
    /**
     * Private copy of the first chapter list, in display order. It stays null until the first
     * updateChapters call, and it decides which branch later calls take.
     */
    private List<ChapterInfo> chapters;
    /**
     * True while chapters is in the reverse of the order first passed to updateChapters; the first
     * load sets it to true.
     */
    private boolean sortDesc;
    /**
     * Start time of the last chapter in the first list, in seconds; it is multiplied by 1000 when
     * formatted.
     */
    private long lastUpdateTime;
    private String comicId;
    /**
     * Assigned from io threads in the background paths and from the caller's thread in the refresh
     * path.
     */
    private List<ReadRecord> readRecords;

    public TextView getDirectoryTvName() {
        return directoryTvName;
    }

    public TextView getDirectoryTvClose() {
        return directoryTvClose;
    }

    public ReadDirectoryView(Context context) {
        super(context);
        initView(context);
    }

    public ReadDirectoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadDirectoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_directory, this, true);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.mkz_read_bg_title_bar);

        directoryTvName = (TextView) findViewById(R.id.directory_tv_name);
        directoryTvClose = (TextView) findViewById(R.id.directory_tv_close);
        chapterNumbers = (TextView) findViewById(R.id.chapter_numbers);
        comicStatus = (TextView) findViewById(R.id.comic_status);

        gridView = (GridView) findViewById(R.id.grid_layout);
        sortView = (TextView) findViewById(R.id.sort);

        gridView.setNumColumns(4);
        gridView.setOnItemClickListener(this);
        gridView.requestFocusFromTouch();
        gridView.setSelection(0);
        sortView.setOnClickListener(this);
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public void setGridClickListener(GridClickListener clickListener) {
        this.gridClickListener = clickListener;
    }

    /**
     * 更新额外的章节数据，此处判断是否读过
     * 步骤：
     * 1.找出当前的这部分章节中阅读过的章节（通过isRead判断的）。
     * 2.遍历已经加入列表的章节，是否在已阅读的列表当中
     */
    public void updateChapters(List<ChapterInfo> extraChapters, final String chapterId, final boolean isEnd) {
        // A null chapters means the first load, which builds the list and adapter. Otherwise only
        // the adapter's existing items are re-flagged.
        if (chapters != null) {
            Set<String> hashSet = new HashSet<String>();
            List<ChapterInfo> listChapter = new ArrayList<>();
            // Gathers ids of incoming chapters that already carry the read flag; extraChapters
            // must not be null.
            for (ChapterInfo chapter : extraChapters) {
                if (chapter.isRead()) {
                    hashSet.add(chapter.getChapterId());
                }
            }
            // Returns early while there is no adapter yet, for example when the first load's
            // background work has not finished.
            if (gridView.getAdapter() == null) {
                return;
            }
            List<ChapterInfo> adapterChapters = ((ChapterDirectoryAdapter) gridView.getAdapter()).getItems();

            // Unlike the first-load path, this lookup runs on the caller's thread.
            readRecords = ReadRecordUtils.getReadRecords(comicId);
            // For each record, the first adapter chapter with the same id is flagged. The cost is
            // records × chapters, and record ids must be non-null for equals.
            if (ListUtils.isNotEmpty(adapterChapters) && ListUtils.isNotEmpty(readRecords)) {
                for (int i = 0; i < readRecords.size(); i++) {
                    ReadRecord record = readRecords.get(i);
                    for (int j = 0; j < adapterChapters.size(); j++) {
                        ChapterInfo chapter = adapterChapters.get(j);
                        if (record.getChapterId().equals(chapter.getChapterId())) {
                            chapter.setRead(true);
                            break;
                        }
                    }
                }
            }
            if (ListUtils.isNotEmpty(adapterChapters)) {
                for (ChapterInfo chapter : adapterChapters) {
                    // Keeps the flags set from read records above and adds chapters marked read
                    // in extraChapters.
                    chapter.setRead(chapter.isRead() || hashSet.contains(chapter.getChapterId()));
                    listChapter.add(chapter);
                }
            }
            // With an empty adapter list, only the highlighted current chapter is updated.
            if (ListUtils.isEmpty(adapterChapters)) {
                ((ChapterDirectoryAdapter) gridView.getAdapter()).setCurrentChapterId(chapterId);
            } else {
                ((ChapterDirectoryAdapter) gridView.getAdapter()).setChapters(chapterId, listChapter);
            }
        } else {
            // Needs a non-empty extraChapters, since an empty list makes get(-1) throw. The value
            // is taken before reversing, so it comes from the last element in the caller's order.
            lastUpdateTime = extraChapters.get(extraChapters.size() - 1).getStartTime();
            Gson gson = new Gson();
            // The Gson round-trip makes a deep copy, so the later reversing and read flagging do
            // not touch the caller's ChapterInfo objects.
            chapters = gson.fromJson(gson.toJson(extraChapters), new TypeToken<List<ChapterInfo>>() {
            }.getType());
            Observable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    readRecords = ReadRecordUtils.getReadRecords(comicId);
                    if (ListUtils.isNotEmpty(chapters) && ListUtils.isNotEmpty(readRecords)) {
                        for (int i = 0; i < readRecords.size(); i++) {
                            ReadRecord record = readRecords.get(i);
                            for (int j = 0; j < chapters.size(); j++) {
                                ChapterInfo chapter = chapters.get(j);
                                if (record.getChapterId().equals(chapter.getChapterId())) {
                                    chapter.setRead(true);
                                    break;
                                }
                            }
                        }
                    }
                    // Reversing happens after flagging, so the grid starts with the caller's last
                    // chapter; onCompleted sets sortDesc true to match.
                    Collections.reverse(chapters);
                    return null;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Void>() {
                @Override
                public void onCompleted() {
                    sortDesc = true;
                    sortView.setText(R.string.mkz_sort_desc);
                    sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_detail_sort_down, 0);
                    // The adapter receives the same list object that onClick later reverses in
                    // place.
                    gridView.setAdapter(new ChapterDirectoryAdapter(getContext(), chapters, true, chapterId));
                    if (isEnd) {
                        comicStatus.setText(R.string.mkz_status_end);
                    } else {
                        comicStatus.setText(R.string.mkz_status_serialize);
                    }

                    // lastUpdateTime is in seconds, so it is multiplied by 1000 to get the
                    // milliseconds the date formatter expects.
                    String time = CalendarUtils.getDateFormat("yyyy.MM.dd").format(Long.valueOf(lastUpdateTime * 1000L));
                    int size = chapters.size();
                    // The count is the full size of the first list, shown after the date and " 更新
                    // ".
                    chapterNumbers.setText(time + " 更新 " + size + "话  ");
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
     * 阅读章节标记已读
     */
    public void markReadChapters(final List<ChapterInfo> chapters){
        // Does nothing until the first updateChapters call has created this.chapters. The
        // parameter chapters shadows the field, and the work below acts on the parameter.
        if (this.chapters!=null){
            Observable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Read flags are set on the passed list's objects, not on the field.
                    readRecords = ReadRecordUtils.getReadRecords(comicId);
                if (ListUtils.isNotEmpty(chapters) && ListUtils.isNotEmpty(readRecords)) {
                    for (int i = 0; i < readRecords.size(); i++) {
                        ReadRecord record = readRecords.get(i);
                        for (int j = 0; j < chapters.size(); j++) {
                            ChapterInfo chapter = chapters.get(j);
                            if (record.getChapterId().equals(chapter.getChapterId())) {
                                chapter.setRead(true);
                                break;
                            }
                        }
                    }
                }
                    return null;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Void>() {
                // Replaces the adapter's items with the passed list in its own order, regardless
                // of sortDesc.
                @Override
                public void onCompleted() {
                    ((ChapterDirectoryAdapter)gridView.getAdapter()).setItems(chapters);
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

    public void setDirectorySortListener(SortListener sortListener) {
        this.sortListener = sortListener;
    }

    public interface SortListener {
        void onSortChanged(boolean isSortDesc);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sort) {
            // Before the first load there is nothing to reverse, so the tap is ignored.
            if (chapters == null) return;
            // Reverses the shared list in place; the adapter then re-shows the same list in its
            // new order.
            Collections.reverse(chapters);
            if (gridView.getAdapter() instanceof ChapterDirectoryAdapter) {
                ((ChapterDirectoryAdapter) gridView.getAdapter()).setItems(chapters);
            }
            // The toggle happens after the reverse, and the label and arrow are updated to show
            // the new order.
            sortDesc = !sortDesc;
            if (sortDesc) {
                sortView.setText(R.string.mkz_sort_desc);
                sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_detail_sort_down, 0);
            } else {
                sortView.setText(R.string.mkz_sort_asc);
                sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_detail_sort_up, 0);
            }
            if (sortListener != null) {
                sortListener.onSortChanged(sortDesc);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (gridClickListener != null && chapters != null) {
            // Converts a grid position to its index in the original order. For example, with 10
            // chapters in descending order, tapping position 0 gives index 9. The ChapterInfo
            // passed along is still the one at the tapped position i.
            int index = sortDesc ? chapters.size() - i - 1 : i;
            gridClickListener.onChapterClick(index, chapters.get(i));
        }
    }

    public interface GridClickListener {
        void onChapterClick(int idx, ChapterInfo chapterInfo);
    }

}
