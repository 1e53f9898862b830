/*
 * Holds the reading screen's state as public mutable fields: network and orientation flags, the
 * comic with its full chapter list and the current chapter's index, the directory's first and last
 * chapter ids and positions, quality and auto-buy settings, and load-progress and failure flags
 * for the chapters on either side. It is Serializable, so everything except the transient URL map
 * travels with a serialized copy.
 */
package com.solmetec.mkzhd.business.read;

import android.content.res.Configuration;
import android.util.SparseArray;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ChapterPage;

import java.io.Serializable;
import java.util.List;

public class ReadPresenterData implements Serializable {
    public static final long DEFAULT_GOLD = -1000;
    //网络是否可用
    public boolean isNetWorkAvailable = true;
    //阅读界面的方向，垂直或水平
    public int orientation = Configuration.ORIENTATION_PORTRAIT;
    //上一个阅读页id
    public String lastReadPageId;
    public String comicId;
    public ComicBean comicBean;
    public ChapterPage chapterPage;
    //存储所有章节数据
    public List<ChapterInfo> chapterInfoList;
    //当前构造出来的章节
    public ChapterInfo chapterInfo;
    //当前章节的索引位置
    public int currentIndex;
    //目录结构里面的第一个章节ID
    public String firstChapterId;
    //目录结构里面的最后一个章节ID
    public String lastChapterId;
    //目录结构里面的第一个章节位置
    public int firstIndex;
    //目录结构里面的最后一个章节位置
    public int lastIndex;

    public String quality;
    public boolean isAutoBuy;
    public List<ComicBean> recommendList;
    public boolean hasChangeChapterList;

    /**
     * Marked transient, so Java serialization skips it; on a deserialized instance the field is
     * null rather than an empty SparseArray, because field initializers do not run during
     * deserialization.
     */
    public transient SparseArray<List<String>> chapterUrlMap = new SparseArray<>();

    /**
     * Loading and failure flags are kept separately for the previous and next chapter, so each
     * direction's state is tracked independently.
     */
    public boolean isLoadingPreChapter;
    public boolean isLoadingNextChapter;
    public boolean isPreChapterLoadFail;
    public boolean isNextChapterLoadFail;
    public int currentFirstIndex;
    public int currentLastIndex;
    public boolean isReelMode = true;
    public boolean canShowPage = true;
    public boolean showSettingStatus = true;

}
