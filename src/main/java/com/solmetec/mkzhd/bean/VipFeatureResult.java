/*
 * Collects the sections of a VIP page: two advert lists, three comic lists and one cooperation
 * advert, each set and read as a whole.
 */
package com.solmetec.mkzhd.bean;

import com.solmetec.library.base.bean.ComicBean;

import java.util.List;

public class VipFeatureResult {


    private List<Advert> vipAdvert;
    private List<Advert> vipPerOneAdvert;
    private List<ComicBean> vipPopularItem;
    private List<ComicBean> vipLatestItem;
    private List<ComicBean> vipAscensionItem;
    private CooperationAdvert cooperationAdvert;

    public void setVipAdvert(List<Advert> vipAdvert) {
        this.vipAdvert = vipAdvert;
    }

    public void setVipPerOneAdvert(List<Advert> vipPerOneAdvert) {
        this.vipPerOneAdvert = vipPerOneAdvert;
    }

    public void setVipPopularItem(List<ComicBean> vipPopularItem) {
        this.vipPopularItem = vipPopularItem;
    }

    public void setVipLatestItem(List<ComicBean> vipLatestItem) {
        this.vipLatestItem = vipLatestItem;
    }

    public void setVipAscensionItem(List<ComicBean> vipAscensionItem) {
        this.vipAscensionItem = vipAscensionItem;
    }

    public void setCooperationAdvert(CooperationAdvert cooperationAdvert) {
        this.cooperationAdvert = cooperationAdvert;
    }

    public List<Advert> getVipAdvert() {
        return vipAdvert;
    }

    public List<Advert> getVipPerOneAdvert() {
        return vipPerOneAdvert;
    }

    public List<ComicBean> getPopularItem() {
        return vipPopularItem;
    }

    /**
     * Returns a subList view of indices 1 to 3, leaving index 0 to getVipLatestFirstItem; with six
     * items, items 1, 2 and 3 come back and items 4 and 5 are not returned. The list must hold at
     * least four items or subList throws IndexOutOfBoundsException, and writes through the view
     * change vipLatestItem itself.
     */
    public List<ComicBean> getVipLatestItem() {
        return vipLatestItem.subList(1, 4);
    }

    public ComicBean getVipLatestFirstItem() {
        return vipLatestItem.get(0);
    }

    public List<ComicBean> getVipAscensionItem() {
        return vipAscensionItem;
    }

    public CooperationAdvert getCooperationAdvert() {
        return cooperationAdvert;
    }
}
