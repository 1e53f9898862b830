/*
 * Holds one comic inside a book, filled from JSON through its public fields, and converts to and
 * from the library's ComicBean. Identity is the comic id alone: equals and hashCode both use
 * comic_id, so collections treat two beans with the same id as one item even when their other
 * fields differ.
 */
package com.midafen.xmtj.book.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.DebugLog;
import com.solmetec.library.base.bean.ComicBean;

import java.io.Serializable;

@Keep
public class BookComicBean implements Serializable{

    /**
     * 作品id
     */
    public String  comic_id;

    /**
     * 标题
     */
    public String  title;

    /**
     * 推荐语
     */
    public String  feature;

    /**
     * 封面
     */
    public String  cover;

    /**
     * 主题id
     */
    public String  theme_id;

    /**
     * 完结状态(1=连载 2=完结)
     */
    public String  finish;

    /**
     * 集数
     */
    public String  chapter_num;
    /**
     * 阅读数
     */
    public long view_count;

    /**
     * 作者话题
     */
    public String  author_title;

    /**
     * 作者id
     */
    public String  author_id;

    /**
     * 漫画最新章节id
     */
    public String  chapter_id;
    /**
     * 评分
     */
    public String  score;

    /**
     * Copies only id, title, feature, cover, chapter count and author_title; finish, theme_id,
     * view_count, chapter_id, author_id and score are not carried over.
     */
    public ComicBean covertComicBean(){
        ComicBean comicBean = new ComicBean();
        comicBean.setComicId(comic_id);
        comicBean.setComicName(title);
        comicBean.setFeature(feature);
        comicBean.setCover(cover);
        comicBean.setChapterNum(chapter_num);
        comicBean.setAuthorTitle(author_title);
        return comicBean;
    }

    /**
     * A null input gives null. finish becomes "2" for a finished comic and "1" otherwise, matching
     * the field's codes. author_title comes from getAuthorName and view_count from getReadCount.
     */
    public static BookComicBean covertBookComicBean(ComicBean comicBean) {
        BookComicBean bookComicBean;
        if (comicBean == null) {
            bookComicBean = null;
        } else {
            bookComicBean = new BookComicBean();
            bookComicBean.comic_id = comicBean.getComicId();
            bookComicBean.title = comicBean.getComicName();
            bookComicBean.feature = comicBean.getFeature();
            bookComicBean.cover = comicBean.getCover();
            bookComicBean.finish = comicBean.isFinish() ? "2" :"1";
            bookComicBean.theme_id = comicBean.getThemeId();
            bookComicBean.chapter_num = comicBean.getChapterNum();
            bookComicBean.author_title = comicBean.getAuthorName();
            bookComicBean.view_count = comicBean.getReadCount();
        }
        return bookComicBean;
    }

    public String getComic_id() {
        return comic_id;
    }

    @Override
    public int hashCode() {
        // comic_id must be non-null before the bean is hashed or compared, because both methods
        // call it directly.
        return comic_id.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof BookComicBean){
            DebugLog.logDebug("更新的漫画："+comic_id+"=="+((BookComicBean) object).comic_id);
            return comic_id.equals(((BookComicBean)object).comic_id);
        }
        // Any object that is not a BookComicBean, including null, falls through to Object.equals
        // and is therefore unequal.
        return super.equals(object);
    }
}
