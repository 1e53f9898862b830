/*
 * Read-only parsed event; field names match the JSON keys, and getComicTitle exposes comic_title.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

/**
 * One event of a user's timeline ({user,person}/timeline/): what the user did and the comic it
 * was about.
 */
@Keep
public class UserActiveEvent {
    private String content;
    private String comic_title;

    public String getContent() {
        return content;
    }

    public String getComicTitle() {
        return comic_title;
    }
}
