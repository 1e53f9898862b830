/*
 * Holds one category tab: its name, a theme id, and finish and price type codes, plus a selection
 * flag that can change without affecting equality.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class CategoryTabBean implements Serializable {
    /**
     * These initializers run before the constructor body, which overwrites the first four, so only
     * isSeleted keeps its initial false.
     */
    private String tabName="";
    private int themeId=-1;
    private int finishType=0;
    private int priceType=0;
    private boolean isSeleted=false;

    public CategoryTabBean(String tabName, int themeId, int finishType, int priceType) {
        this.tabName = tabName;
        this.themeId = themeId;
        this.finishType = finishType;
        this.priceType = priceType;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getFinishType() {
        return finishType;
    }

    public void setFinishType(int finishType) {
        this.finishType = finishType;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryTabBean entity = (CategoryTabBean) o;
        // Equality uses only the name, theme id, finish type and price type. isSeleted is left
        // out, so toggling selection changes neither equals nor hashCode, and a selected tab still
        // matches its unselected copy.
        return themeId == entity.themeId
                && finishType == entity.finishType
                && priceType == entity.priceType
                && (tabName == entity.tabName || (tabName != null && tabName.equals(entity.tabName)));
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, starting at 17 with a factor of 31; a null name
        // adds 0.
        int result = 17;
        result = 31 * result + (tabName == null ? 0 : tabName.hashCode());
        result = 31 * result + (themeId);
        result = 31 * result + (finishType);
        result = 31 * result + (priceType);
        return result;
    }
}
