/*
 * Holds the fixed comic category table in two public static collections that a static initializer
 * fills once, when the class loads. categoryNames maps an integer category id to its display
 * label, and CommonUtils reads it to turn id strings into labels. categoryTabs is an ordered list
 * of filter tab entries: genre rows first, then price rows, then update-status rows. Nothing here
 * rebuilds or clears either collection after loading.
 */
package com.solmetec.mkzhd.common.utils;

import android.util.SparseArray;

import com.solmetec.mkzhd.bean.CategoryTabBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:漫画分类
 */
public final class CategoryTabs {

    /**
     * Tabs keep insertion order, so the "全部" entry comes first, then the genres by id, then the
     * price rows and the status rows.
     */
    public static final List<CategoryTabBean> categoryTabs = new ArrayList<>();
    /**
     * Keyed by category id. A get for an id with no entry, such as 25 or anything above 26,
     * returns null, and callers treat null as "no label".
     */
    public static final SparseArray<String> categoryNames = new SparseArray<>();

    // default category ids
    private static final int REASON = 1;
    private static final int REPAIR = 2;
    private static final int LOVE = 3;
    private static final int COLLEGE = 4;
    private static final int ADVENTRUE = 5;
    private static final int FUNNY = 6;
    private static final int DAILY = 7;
    private static final int BLOOD = 8;
    private static final int SUSPENSE = 9;
    private static final int HAREM = 10;
    private static final int CAPATIVATING = 11;
    private static final int FANTASY = 12;
    private static final int SUSPICIOUS = 13;
    private static final int TERROR = 14;
    private static final int SOUL = 15;
    private static final int ACTION = 16;
    private static final int SCIENCE_FICTION = 17;
    private static final int WAR = 18;
    private static final int ANCIENT = 19;
    private static final int TRAVERSAL = 20;
    private static final int SPORTS = 21;
    private static final int SHOJOAI = 22;
    private static final int ENCOURAGEMENT = 23;
    private static final int CHORUS = 24;
    private static final int REALMEDIA = 26;  //漫画现实真人


    static {
        // Id 0 is the catch-all entry and has no named constant. The named ids run from 1 to 24
        // and then 26, and nothing is registered for 25.
        categoryNames.put(0, "全部");
        categoryNames.put(REASON, "霸总");
        categoryNames.put(REPAIR, "修真");
        categoryNames.put(LOVE, "恋爱");
        categoryNames.put(COLLEGE, "校园");;
        categoryNames.put(ADVENTRUE, "冒险");
        categoryNames.put(FUNNY, "搞笑");
        categoryNames.put(DAILY, "生活");
        categoryNames.put(BLOOD, "热血");
        categoryNames.put(SUSPENSE, "架空");
        categoryNames.put(HAREM, "后宫");

        categoryNames.put(CAPATIVATING, "耽美");
        categoryNames.put(FANTASY, "玄幻");
        categoryNames.put(SUSPICIOUS, "悬疑");
        categoryNames.put(TERROR, "恐怖");
        categoryNames.put(SOUL, "灵异");;
        categoryNames.put(ACTION, "动作");
        categoryNames.put(SCIENCE_FICTION, "科幻");
        categoryNames.put(WAR, "战争");
        categoryNames.put(ANCIENT, "古风");
        categoryNames.put(TRAVERSAL, "穿越");

        categoryNames.put(SPORTS, "竞技");
        categoryNames.put(SHOJOAI, "百合");
        categoryNames.put(ENCOURAGEMENT, "励志");
        categoryNames.put(CHORUS, "同人");
        categoryNames.put(REALMEDIA, "真人");

        // The second argument of each tab is a literal that must equal the matching constant above
        // and its key in categoryNames. For example, the "真人" tab passes 26 to match REALMEDIA, so
        // changing a constant without editing its literal here puts the tab and the label out of
        // step.
        categoryTabs.add(new CategoryTabBean("全部", 0, 0, 0));
        categoryTabs.add(new CategoryTabBean("霸总", 1, 0, 0));
        categoryTabs.add(new CategoryTabBean("修真", 2, 0, 0));
        categoryTabs.add(new CategoryTabBean("恋爱", 3, 0, 0));
        categoryTabs.add(new CategoryTabBean("校园", 4, 0, 0));
        categoryTabs.add(new CategoryTabBean("冒险", 5, 0, 0));
        categoryTabs.add(new CategoryTabBean("搞笑", 6, 0, 0));
        categoryTabs.add(new CategoryTabBean("生活", 7, 0, 0));
        categoryTabs.add(new CategoryTabBean("热血", 8, 0, 0));
        categoryTabs.add(new CategoryTabBean("架空", 9, 0, 0));
        categoryTabs.add(new CategoryTabBean("后宫", 10, 0, 0));

        categoryTabs.add(new CategoryTabBean("耽美", 11, 0, 0));
        categoryTabs.add(new CategoryTabBean("玄幻", 12, 0, 0));
        categoryTabs.add(new CategoryTabBean("悬疑", 13, 0, 0));
        categoryTabs.add(new CategoryTabBean("恐怖", 14, 0, 0));
        categoryTabs.add(new CategoryTabBean("灵异", 15, 0, 0));
        categoryTabs.add(new CategoryTabBean("动作", 16, 0, 0));
        categoryTabs.add(new CategoryTabBean("科幻", 17, 0, 0));
        categoryTabs.add(new CategoryTabBean("战争", 18, 0, 0));
        categoryTabs.add(new CategoryTabBean("古风", 19, 0, 0));
        categoryTabs.add(new CategoryTabBean("穿越", 20, 0, 0));

        categoryTabs.add(new CategoryTabBean("竞技", 21, 0, 0));
        categoryTabs.add(new CategoryTabBean("百合", 22, 0, 0));
        categoryTabs.add(new CategoryTabBean("励志", 23, 0, 0));
        categoryTabs.add(new CategoryTabBean("同人", 24, 0, 0));
        categoryTabs.add(new CategoryTabBean("真人", 26, 0, 0));

        // Price rows keep the genre argument at 0 and set only the last argument, from 1 to 3, as
        // the trailing comments describe.
        categoryTabs.add(new CategoryTabBean("免费", 0, 0, 1));   //是否免费
        categoryTabs.add(new CategoryTabBean("付费", 0, 0, 2));   //是否付费: 免费, 付费, VIP
        categoryTabs.add(new CategoryTabBean("VIP", 0, 0, 3));

        // Status rows set the third argument to 1 or 2 and leave the other two at 0. Each extra
        // row therefore varies exactly one of the three numeric fields.
        categoryTabs.add(new CategoryTabBean("连载", 0, 1, 0));     //漫画更新状态：连载, 完结
        categoryTabs.add(new CategoryTabBean("完结", 0, 2, 0));     //漫画更新状态：连载, 完结
    }

}
