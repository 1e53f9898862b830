/*
 * Collects one exposure record: parallel lists of item ids and their type tags, plus the scene,
 * trace id and trace info copied from a BhvData. Instances come only from create(), the add
 * methods fill both lists together, and clear() empties them again.
 */
package com.solmetec.mkzhd.bean.sensors_data_utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welsara.business.analytics.api.bean.BhvData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataExposure implements Serializable, Cloneable {

    /**
     * Index-aligned with itemIdList: entry i is the type tag ("book", "chapter" or "comic") of id
     * i, because every add method appends to both lists in one step.
     */
    public List<String> itemTypeList = new ArrayList<>();
    public List<String> itemIdList = new ArrayList<>();
    public String sceneId;
    public String traceId;
    public Object traceInfo;
    public BhvData bhvData;

    private DataExposure() {
    }

    public static DataExposure create() {
        return new DataExposure();
    }

    public void addBookId(String bookId) {
        // A null or empty id adds nothing to either list, so the two lists keep equal sizes.
        if (!TextUtils.isEmpty(bookId)) {
            itemIdList.add(bookId);
            itemTypeList.add("book");
        }
    }

    public void addChapterId(String chapterId) {
        if (!TextUtils.isEmpty(chapterId)) {
            itemIdList.add(chapterId);
            itemTypeList.add("chapter");
        }
    }

    public void addComicId(String comicId) {
        if (!TextUtils.isEmpty(comicId)) {
            itemIdList.add(comicId);
            itemTypeList.add("comic");
        }
    }

    /**
     * Raw List so one helper serves both lists; a null or already empty list is left alone.
     */
    private void clear(List list) {
        if (list != null && !list.isEmpty()) {
            list.clear();
        }
    }

    public void clear() {
        clear(itemIdList);
        clear(itemTypeList);
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references, so the clone shares both lists with the original
        // and clear() on one empties the other's lists too.
        return super.clone();
    }

    public void setBhvData(BhvData bhvData) {
        // A null argument keeps all previous values; otherwise the three trace values are always
        // taken from the same BhvData.
        if (null != bhvData) {
            this.bhvData = bhvData;
            this.traceInfo = bhvData.getTrace_info();
            this.sceneId = bhvData.getScene_id();
            this.traceId = bhvData.getTrace_id();
        }
    }
}
