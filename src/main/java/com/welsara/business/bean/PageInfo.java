package com.welsara.business.bean;

import android.text.TextUtils;

import com.welsara.business.PageIdMapper;

import java.io.Serializable;

/**
 * 页面基础字段信息
 */
public class PageInfo implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable across builds; changing it breaks
     * deserializing stored PageInfo objects.
     */
    private static final long serialVersionUID = -8379078804962991207L;

    private String pageName; //页面名称，发打点是使用的名称
    private String pageId; //页面 Id（映射处理后的名称）
    /**
     * Zero means no object recorded; the verify methods only match hash codes greater than zero.
     */
    private int targetHashCode; //当前页面对象 hashCode
    private int targetHostHashCode; //当前页面宿主对象 hashCode


    public String getPageId() {
        return pageId;
    }

    public String getPageName() {
        return pageName;
    }

    public int getTargetHashCode() {
        return targetHashCode;
    }

    public int getTargetHostHashCode() {
        return targetHostHashCode;
    }


    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setTargetHashCode(int targetHashCode) {
        this.targetHashCode = targetHashCode;
    }

    public void setTargetHostHashCode(int targetHostHashCode) {
        this.targetHostHashCode = targetHostHashCode;
    }


    //==============================================================
    //Some of working method
    //==============================================================

    /** true: 当前 pageName 以 testPageName 开头 */
    private boolean isSamePageName(String testPageName) {
        // Prefix match, so a stored name like "WalletActivity#Tab" matches a test name
        // "WalletActivity"; an empty name on either side never matches.
        if (!TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(testPageName) && pageName.startsWith(testPageName)) {
            return true;
        }
        return false;
    }

    //==============================================================
    //Verification interface
    //==============================================================

    /**
     * 校验 普通页面， 已在栈中存在
     * @param currentTargetHC 当前页面对象 hashCode
     * @param isFragment 是否 Fragment 页面
     * @param hostHC 当前页面宿主对象 hashCode
     * @param testPageName 当前页面名称（映射处理前）
     * @param testPageId 当前页面名称（映射处理后）
     */
    public boolean verifyPage(int currentTargetHC, boolean isFragment, int hostHC, String testPageName, String testPageId) {
        // An object-identity match wins even if names differ; the name and id are then refreshed,
        // keeping the old id when the mapper returns empty.
        if (currentTargetHC > 0 && currentTargetHC == targetHashCode) {//页面对象一致性判断（普通页面一致）
            if (!TextUtils.isEmpty(testPageName)) {//更新页面名称，并重新映射页面 Id
                this.pageName = testPageName;
                String testPageId2 = PageIdMapper.getInstance().getPageId(this.pageName);
                this.pageId = TextUtils.isEmpty(testPageId2) ? this.pageId : testPageId2;//取用一个新的值
            }
            return true;
        }
        // Without an object match, either the raw name or the mapped id may match; a Fragment must
        // also share the host, and then adopts the new object hash code.
        if ((!TextUtils.isEmpty(this.pageName) && this.pageName.equals(testPageName)) //页面名称一致
                || (!TextUtils.isEmpty(this.pageId) && this.pageId.equals(testPageId))) {//页面 Id 一致
            if (isFragment) {//Fragment 页面
                if (hostHC > 0 && hostHC == targetHostHashCode) { //宿主一致
                    setTargetHashCode(currentTargetHC); //更新
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * 校验页面 在栈中存在
     * @param currentTargetHC 当前页面对象 hashCode
     * @param currentHostHC 当前页面宿主对象 hashCode
     * @param targetPageName 当前页面名称（映射前）
     * @param isObject 是否可进行对象校验
     */
    public boolean verifyPopPage(int currentTargetHC, int currentHostHC, String targetPageName, boolean isObject) {
        //页面对象相同  当要校验的页面无宿主时使用
        if (currentTargetHC > 0 && currentTargetHC == targetHashCode) {
            return true;
        }
        //宿主相同且 宿主下页面名称不同也有可能是多标签下的 Fragment 页面 不支持 例如：我的 -> 钱包 -> ( 领取记录 -> 领取记录 -> 领取记录 -> 领取记录 )
        if (isObject && ((currentHostHC > 0 && currentHostHC == targetHostHashCode) || isSamePageName(targetPageName))) {
            return true;
        }

        //当前页面名称相同同时宿主也相同 例如：我的 -> 钱包 -> ( 领取记录 -> 体验金记录 -> 充值记录 )
        if (isSamePageName(targetPageName) && (currentHostHC > 0 && currentHostHC == targetHostHashCode)) {
            return true;
        }

        return false;
    }


    @Override
    public String toString() {
        return "PageInfo{" +
                "pageName='" + pageName + '\'' +
                ", pageId='" + pageId + '\'' +
                ", targetHashCode=" + targetHashCode +
                ", targetHostHashCode=" + targetHostHashCode +
                '}';
    }
}
