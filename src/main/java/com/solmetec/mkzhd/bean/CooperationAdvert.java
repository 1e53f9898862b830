/*
 * Advert record with title, image, link and remark strings; getComicName returns the title field
 * under that name.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

@Keep
public class CooperationAdvert {

    private String title;
    private String image;
    private String link;
    private String remark;

    public String getComicName(){
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getRemark() {
        return remark;
    }
 }
