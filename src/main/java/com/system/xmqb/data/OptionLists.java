/*
 * Static option lists for selection screens. Each list is built anew on every call, so callers may
 * change the returned lists and items without affecting later calls. getReviewTypes returns six
 * unselected feedback tags. The other methods pair each label with a number that counts up from 1
 * in display order.
 */
package com.system.xmqb.data;

import com.system.xmqb.bean.OptionItem;
import com.system.xmqb.bean.TagItem;

import java.util.ArrayList;
import java.util.List;

public class OptionLists {
    /**
     * Every tag starts unselected (false); CallBackActivity toggles these flags as the user taps.
     */
    public static List<TagItem> getReviewTypes() {
        List<TagItem> items = new ArrayList<>();
        TagItem item1 = new TagItem(false,"审核进度");
        TagItem item2 = new TagItem(false,"流程繁琐");
        TagItem item3 = new TagItem(false,"产品难选");
        TagItem item4 = new TagItem(false,"体验问题");
        TagItem item5 = new TagItem(false,"app故障");
        TagItem item6 = new TagItem(false,"其他");
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        items.add(item5);
        items.add(item6);
        return items;
    }
    /**
     * Five occupations, numbered 1 to 5 in the order they are listed.
     */
    public static List<OptionItem> getOccupations() {
        List<OptionItem> items = new ArrayList<>();
        OptionItem item1 = new OptionItem("上班族",1);
        OptionItem item2 = new OptionItem("个体户",2);
        OptionItem item3 = new OptionItem("企业主",3);
        OptionItem item4 = new OptionItem("自由职业",4);
        OptionItem item5 = new OptionItem("学生",5);
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        items.add(item5);
        return items;
    }
    /**
     * Seven monthly income bands from lowest to highest, numbered 1 to 7, so a larger number
     * always means a higher band.
     */
    public static List<OptionItem> getIncomeRanges() {
        List<OptionItem> items = new ArrayList<>();
        OptionItem item1 = new OptionItem("2000元/月以下",1);
        OptionItem item2 = new OptionItem("2000-5000元/月",2);
        OptionItem item3 = new OptionItem("5000-8000元/月",3);
        OptionItem item4 = new OptionItem("8000-10000元/月",4);
        OptionItem item5 = new OptionItem("10000-15000元/月",5);
        OptionItem item6 = new OptionItem("15000-20000元/月",6);
        OptionItem item7 = new OptionItem("20000元/月以上",7);
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        items.add(item5);
        items.add(item6);
        items.add(item7);
        return items;
    }
    /**
     * 有 (yes) is paired with 1 and 无 (no) with 2.
     */
    public static List<OptionItem> getYesNoOptions() {
        List<OptionItem> items = new ArrayList<>();
        OptionItem item1 = new OptionItem("有",1);
        OptionItem item2 = new OptionItem("无",2);
        items.add(item1);
        items.add(item2);
        return items;
    }
}
