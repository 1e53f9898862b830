/*
 * Bundles what a comic detail screen needs: the detail, its chapter list and related comics, all
 * given to the constructor. originChapterInfoList is separate from chapterInfoList and stays null
 * until setOriginChapterInfoList is called, so two chapter lists can be kept side by side. Being
 * Serializable, the holder can go through Java serialization as long as its contents can.
 */
package com.solmetec.mkzhd.bean;

import com.solmetec.library.base.bean.ComicBean;

import java.io.Serializable;
import java.util.List;

public class ComicDetailResult implements Serializable {

    private ComicDetail comicDetail;
    private List<ChapterInfo> chapterInfoList;
    private List<ComicBean> comicRelatedList;
    private List<ChapterInfo> originChapterInfoList;

    public ComicDetailResult(ComicDetail comicDetail, List<ChapterInfo> chapterInfoList, List<ComicBean> comicRelatedList) {
        this.comicDetail = comicDetail;
        this.chapterInfoList = chapterInfoList;
        this.comicRelatedList = comicRelatedList;
    }

    public void setComicRelatedList(List<ComicBean> comicRelatedList) {
        this.comicRelatedList = comicRelatedList;
    }

    public ComicDetail getComicDetail() {
        return comicDetail;
    }

    public List<ChapterInfo> getChapterInfoList() {
        return chapterInfoList;
    }

    public List<ComicBean> getComicRelatedList() {
        return comicRelatedList;
    }

    public List<ChapterInfo> getOriginChapterInfoList() {
        return originChapterInfoList;
    }

    public void setOriginChapterInfoList(List<ChapterInfo> originChapterInfoList) {
        this.originChapterInfoList = originChapterInfoList;
    }
}
