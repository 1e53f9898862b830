/*
 * Holds the reader screen's state as public mutable fields: display flags, the comic, chapter list
 * and current chapter, navigation ids, page positions and counts, lock, purchase and favorite
 * flags, and the quality in use. Everything except the quality cache takes part in serialization.
 */
package com.solmetec.mkzhd.business.read;

import android.util.SparseArray;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ChapterPage;

import java.io.Serializable;
import java.util.List;

public class ReadState implements Serializable {

    /**
     * 是否可以滑动翻页
     */
    public boolean autoScroll = true;

    public boolean isDownloaded;

    /**
     * 页面的缩放模式
     */
    public int scaleMode = 1;

    /**
     * 默认显示提示
     */
    public boolean showTips = true;

    /**
     * 默认显示菜单
     */
    public boolean showMenu = true;

    /**
     * 阅读时屏幕保持常亮
     */
    public boolean keepScreenOn = true;

    /**
     * 漫画信息
     */
    public ComicBean comic;

    /**
     * 当前章节信息
     */
    public ChapterInfo chapter;

    /**
     * 相关漫画信息
     */
    public List<ComicBean> comics;

    /**
     * 章节列表
     */
    public List<ChapterInfo> chapters;

    /**
     * 章节ID
     */
    public String chapterId;

    /**
     * 当前page的位置
     */
    public int currentPosition;

    /**
     * 上一章节ID
     */
    public String previousChapterId;

    /**
     * 下一章节
     */
    public String nextChapterId;

    /**
     * 上一次阅读的页码
     */
    public int lastReadPage;

    /**
     * 章节总页数
     */
    public int totalPages;

    /**
     * 所有章节数
     */
    public int chapterCount;

    /**
     * 偏移的页数
     */
    public int pageOffset;

    /**
     * 当前显示的page
     */
    public ChapterPage page;

    /**
     * 当前章节是否锁定
     */
    public boolean isLocked;

    /**
     * 是否已经收藏
     */
    public boolean isFavorite;

    /**
     * 是否正在加载内容
     */
    public boolean isLoading;

    /**
     * 漫画名字
     */
    public String comicTitle;

    /**
     * 是否VIP
     */
    public boolean isVip;

    /**
     * 是否已经购买
     */
    public boolean isBought;

    /**
     * 当前漫画的阅读画质
     */
    public String imageQuality;

    /**
     * Marked transient because SparseArray is not Serializable; since field initializers do not
     * run when a Serializable object is deserialized, the field is null afterwards rather than an
     * empty array.
     */
    public transient SparseArray<List<String>> qualityCache = new SparseArray<>();
}
