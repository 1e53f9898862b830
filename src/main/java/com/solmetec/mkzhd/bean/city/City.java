/*
 * Holds one node of a region tree, with Gson mapping the JSON key title to name and son to the
 * child list. convertMunicipalityCity flattens the two levels below a node into one.
 */
package com.solmetec.mkzhd.bean.city;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class City implements Serializable {

    private int id;

    @SerializedName("title")
    private String name;

    private String pinyin;

    @SerializedName("son")
    private List<City> childList;

    public City(int id, String name, String pinyin, List<City> childList) {
        this.id = id;
        this.name = name;
        this.pinyin = pinyin;
        this.childList = childList;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public List<City> getChildList() {
        return childList;
    }

    /**
     * Returns a copy whose children are this node's grandchildren in order; a node with children
     * A(a1,a2) and B(b1) yields children a1,a2,b1. A null childList yields an empty list, and each
     * child must have a non-null list, since addAll of null throws.
     */
    public City convertMunicipalityCity() {
        List<City> list = new ArrayList<>();
        if(childList != null) {
            for (City city : childList) {
                list.addAll(city.getChildList());
            }
        }
        return new City(id, name, pinyin, list);
    }
}
