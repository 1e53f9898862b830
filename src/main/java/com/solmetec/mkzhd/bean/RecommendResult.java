/*
 * Mutable holder with one list per section and no defaults. Each list stays null until its setter
 * runs, so readers check for null. Setters store the caller's list reference, so later changes to
 * that list show through the getters.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.ComicBean;

import java.util.List;

/**
 * The recommend tab's sections, filled on the client from six requests.
 */
@Keep
public class RecommendResult {
    /**
     * The two advert sections, the only ones holding Advert rather than ComicBean.
     */
    private List<Advert> advert;
    private List<Advert> smallAdvert;
    /**
     * From here on, sections come as a main list and a small list, each with its own getter and
     * setter.
     */
    private List<ComicBean> recommendFineItem;
    private List<ComicBean> exclusiveItem;
    private List<ComicBean> exclusiveSmallItem;
    private List<ComicBean> latestItem;
    private List<ComicBean> latestSmallItem;
    private List<ComicBean> vipItem;
    private List<ComicBean> vipSmallItem;

    public List<Advert> getAdvert() {
        return advert;
    }

    public void setAdvert(List<Advert> advert) {
        this.advert = advert;
    }

    public List<Advert> getSmallAdvert() {
        return smallAdvert;
    }

    public void setSmallAdvert(List<Advert> smallAdvert) {
        this.smallAdvert = smallAdvert;
    }

    public List<ComicBean> getRecommendFineItem() {
        return recommendFineItem;
    }

    public void setRecommendFineItem(List<ComicBean> recommendFineItem) {
        this.recommendFineItem = recommendFineItem;
    }

    public List<ComicBean> getExclusiveItem() {
        return exclusiveItem;
    }

    public void setExclusiveItem(List<ComicBean> exclusiveItem) {
        this.exclusiveItem = exclusiveItem;
    }

    public List<ComicBean> getExclusiveSmallItem() {
        return exclusiveSmallItem;
    }

    public void setExclusiveSmallItem(List<ComicBean> exclusiveSmallItem) {
        this.exclusiveSmallItem = exclusiveSmallItem;
    }

    public List<ComicBean> getLatestItem() {
        return latestItem;
    }

    public void setLatestItem(List<ComicBean> latestItem) {
        this.latestItem = latestItem;
    }

    public List<ComicBean> getLatestSmallItem() {
        return latestSmallItem;
    }

    public void setLatestSmallItem(List<ComicBean> latestSmallItem) {
        this.latestSmallItem = latestSmallItem;
    }

    public List<ComicBean> getVipItem() {
        return vipItem;
    }

    public void setVipItem(List<ComicBean> vipItem) {
        this.vipItem = vipItem;
    }

    public List<ComicBean> getVipSmallItem() {
        return vipSmallItem;
    }

    public void setVipSmallItem(List<ComicBean> vipSmallItem) {
        this.vipSmallItem = vipSmallItem;
    }
}
