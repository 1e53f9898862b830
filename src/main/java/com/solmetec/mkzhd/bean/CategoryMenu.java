/*
 * Describes one category filter: a theme id, a url, a title and six flag fields, all held as text.
 * Both constructors set every flag to "0", and the ComicLabel one also copies the id, url and
 * title. equals and hashCode compare every field but title, so two menus that differ only in title
 * count as one in sets and maps. Changing a compared field through a setter after insertion
 * changes the object's hash, so the object can then no longer be found there.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class CategoryMenu implements Serializable {
    private String theme_id;
    private String url;
    private String title;
    private String is_fee;
    private String is_free;
    private String is_vip;
    private String finish;
    private String audience;
    private String copyright;

    /**
     * Leaves url and title null, and sets theme_id and all six flags to "0".
     */
    public CategoryMenu() {
        this.theme_id = "0";
        this.is_fee = "0";
        this.is_free = "0";
        this.is_vip = "0";
        this.finish = "0";
        this.audience = "0";
        this.copyright = "0";
    }

    public CategoryMenu(ComicLabel comicLabel) {
        // String concatenation turns the label id into text, for example id 12 becomes "12"; a
        // null comicLabel throws NullPointerException here.
        this.theme_id = "" + comicLabel.getId();
        this.url = comicLabel.getUrl();
        this.title = comicLabel.getTitle();
        this.is_fee = "0";
        this.is_free = "0";
        this.is_vip = "0";
        this.finish = "0";
        this.audience = "0";
        this.copyright = "0";
    }

    public String getTheme_id() {
        return theme_id;
    }

    public void setTheme_id(String theme_id) {
        this.theme_id = theme_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIs_fee() {
        return is_fee;
    }

    public void setIs_fee(String is_fee) {
        this.is_fee = is_fee;
    }

    public String getIs_free() {
        return is_free;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public String getAudience() {
        return audience;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // CategoryMenu.
        if (o == null || getClass() != o.getClass()) return false;
        CategoryMenu entity = (CategoryMenu) o;
        // Each field matches when both sides are the same reference, including both null, or when
        // the left one is non-null and equals the right one; a null against a non-null value never
        // matches.
        return (theme_id == entity.theme_id || (theme_id != null && theme_id.equals(entity.theme_id)))
                && (url == entity.url || (url != null && url.equals(entity.url)))
                && (is_fee == entity.is_fee || (is_fee != null && is_fee.equals(entity.is_fee)))
                && (is_free == entity.is_free || (is_free != null && is_free.equals(entity.is_free)))
                && (is_vip == entity.is_vip || (is_vip != null && is_vip.equals(entity.is_vip)))
                && (finish == entity.finish || (finish != null && finish.equals(entity.finish)))
                && (audience == entity.audience || (audience != null && audience.equals(entity.audience)))
                && (copyright == entity.copyright || (copyright != null && copyright.equals(entity.copyright)));
    }

    @Override
    public int hashCode() {
        // Starts at 17 and folds in each of the eight fields that equals checks with a factor of
        // 31, counting a null field as 0.
        int result = 17;
        // Title is left out here as in equals, so equal menus get equal hashes.
        result = 31 * result + (theme_id == null ? 0 : theme_id.hashCode());
        result = 31 * result + (url == null ? 0 : url.hashCode());
        result = 31 * result + (is_fee == null ? 0 : is_fee.hashCode());
        result = 31 * result + (is_free == null ? 0 : is_free.hashCode());
        result = 31 * result + (is_vip == null ? 0 : is_vip.hashCode());
        result = 31 * result + (finish == null ? 0 : finish.hashCode());
        result = 31 * result + (audience == null ? 0 : audience.hashCode());
        result = 31 * result + (copyright == null ? 0 : copyright.hashCode());
        return result;
    }
}
