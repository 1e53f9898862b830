/*
 * A label with id, url and title strings; getId parses the id to an int, while equality and
 * hashing use the raw strings.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;

import java.io.Serializable;

@Keep
public class ComicLabel implements Serializable {
    private String id;
    private String url;
    private String title;

    public int getId() {
        return ParseUtils.parseIntOr(id, 0);
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Two labels are equal only when id, url and title all match as strings, with two nulls
     * counted as equal; so ids "01" and "1" both give getId 1, yet the labels differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ComicLabel that = (ComicLabel) o;
        return !((id != that.id && (id == null || !id.equals(that.id)))
                || (url != that.url && (url == null || !url.equals(that.url)))
                || (title != that.title && (title == null || !title.equals(that.title))));
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, each null counted as 0, so equal
        // labels share a hash code.
        int result = 17;
        result = 31 * result + ((id == null) ? 0 : id.hashCode());
        result = 31 * result + ((url == null) ? 0 : url.hashCode());
        result = 31 * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }
}
