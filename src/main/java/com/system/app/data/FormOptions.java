/*
 * Builds fixed option lists for form pickers. Each call returns a fresh ArrayList with new items,
 * so callers can change selection state or reorder without affecting other callers. The issue list
 * uses selectable items that start unselected and carry only a label. The other three lists pair a
 * label with a numeric code that starts at 1 and rises by one in display order.
 */
package com.system.app.data;

import com.system.xmqb.bean.OptionItem;
import com.system.xm.model.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class FormOptions {
    /**
     * Six feedback topics, all unselected, with the catch-all topic last. A new list and new items
     * are built on every call, so toggling selection on one screen does not carry over to the next
     * visit.
     */
    public static List<SelectableItem> getIssueOptions(){
        List<SelectableItem> result = new ArrayList<>();
        SelectableItem optionItem = new SelectableItem(false,"审核进度");
        SelectableItem optionItem1 = new SelectableItem(false,"流程繁琐");
        SelectableItem optionItem2 = new SelectableItem(false,"产品难选");
        SelectableItem optionItem3 = new SelectableItem(false,"体验问题");
        SelectableItem optionItem4 = new SelectableItem(false,"app故障");
        SelectableItem optionItem5 = new SelectableItem(false,"其他");
        result.add(optionItem);
        result.add(optionItem1);
        result.add(optionItem2);
        result.add(optionItem3);
        result.add(optionItem4);
        result.add(optionItem5);
        return result;
    }

    /**
     * Occupation choices, coded 1 to 5 in list order.
     */
    public static List<OptionItem> getOccupationOptions(){
        List<OptionItem> result = new ArrayList<>();
        OptionItem optionItem = new OptionItem("上班族",1);
        OptionItem optionItem1 = new OptionItem("个体户",2);
        OptionItem optionItem2 = new OptionItem("企业主",3);
        OptionItem optionItem3 = new OptionItem("自由职业",4);
        OptionItem optionItem4 = new OptionItem("学生",5);
        result.add(optionItem);
        result.add(optionItem1);
        result.add(optionItem2);
        result.add(optionItem3);
        result.add(optionItem4);
        return result;
    }

    /**
     * Seven monthly income brackets, coded 1 to 7 from lowest to highest. Each boundary value
     * appears in two adjacent labels, so the code, not the label text, identifies a bracket.
     */
    public static List<OptionItem> getIncomeOptions(){
        List<OptionItem> result = new ArrayList<>();
        OptionItem optionItem = new OptionItem("2000元/月以下",1);
        OptionItem optionItem1 = new OptionItem("2000-5000元/月",2);
        OptionItem optionItem2 = new OptionItem("5000-8000元/月",3);
        OptionItem optionItem3 = new OptionItem("8000-10000元/月",4);
        OptionItem optionItem4 = new OptionItem("10000-15000元/月",5);
        OptionItem optionItem5 = new OptionItem("15000-20000元/月",6);
        OptionItem optionItem6 = new OptionItem("20000元/月以上",7);
        result.add(optionItem);
        result.add(optionItem1);
        result.add(optionItem2);
        result.add(optionItem3);
        result.add(optionItem4);
        result.add(optionItem5);
        result.add(optionItem6);
        return result;
    }

    /**
     * Two-way choice, coded 1 for the first label and 2 for the second.
     */
    public static List<OptionItem> getYesNoOptions(){
        List<OptionItem> result = new ArrayList<>();
        OptionItem optionItem = new OptionItem("有",1);
        OptionItem optionItem1 = new OptionItem("无",2);
        result.add(optionItem);
        result.add(optionItem1);
        return result;
    }
}
