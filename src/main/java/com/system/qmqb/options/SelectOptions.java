/*
 * Builds the fixed option lists used by selection screens: feedback tags, user types, monthly
 * income ranges and a yes/no choice. Each call creates and returns a new ArrayList of new items. A
 * caller can therefore change those items, as the feedback screen does when it toggles tag
 * selection, without affecting later calls.
 */
package com.system.qmqb.options;

import com.system.xmqb.bean.TagItem;
import com.system.xmqb.bean.OptionItem;

import java.util.ArrayList;
import java.util.List;

public class SelectOptions {
    //反馈标签
    public static List<TagItem> getFeedbackTags(){
        // Six tags, all initially unselected. The feedback screen joins the selected ones' text
        // with "/" in this list order.
        List<TagItem> tags = new ArrayList<>();
        TagItem tag1 = new TagItem(false,"审核进度");
        TagItem tag2 = new TagItem(false,"流程繁琐");
        TagItem tag3 = new TagItem(false,"产品难选");
        TagItem tag4 = new TagItem(false,"体验问题");
        TagItem tag5 = new TagItem(false,"app故障");
        TagItem tag6 = new TagItem(false,"其他");


        tags.add(tag1);
        tags.add(tag2);
        tags.add(tag3);
        tags.add(tag4);
        tags.add(tag5);
        tags.add(tag6);

        return tags;
    }

    //用户类别
    public static List<OptionItem> getUserTypes(){
        // The numeric constructor argument runs from 1 to 5 in list order.
        List<OptionItem> users = new ArrayList<>();
        OptionItem user1 = new OptionItem("上班族",1);
        OptionItem user2 = new OptionItem("个体户",2);
        OptionItem user3 = new OptionItem("企业主",3);
        OptionItem user4 = new OptionItem("自由职业",4);
        OptionItem user5 = new OptionItem("学生",5);

        users.add(user1);
        users.add(user2);
        users.add(user3);
        users.add(user4);
        users.add(user5);

        return users;
    }

    //月收入区间
    public static List<OptionItem> getIncomeRanges(){
        // Seven income bands with values 1 to 7, from lowest to highest. Adjacent labels share
        // their boundary figures, e.g. 2000 ends band 1 and starts band 2.
        List<OptionItem> ranges = new ArrayList<>();
        OptionItem range1 = new OptionItem("2000元/月以下",1);
        OptionItem range2 = new OptionItem("2000-5000元/月",2);
        OptionItem range3 = new OptionItem("5000-8000元/月",3);
        OptionItem range4 = new OptionItem("8000-10000元/月",4);
        OptionItem range5 = new OptionItem("10000-15000元/月",5);
        OptionItem range6 = new OptionItem("15000-20000元/月",6);
        OptionItem range7 = new OptionItem("20000元/月以上",7);

        ranges.add(range1);
        ranges.add(range2);
        ranges.add(range3);
        ranges.add(range4);
        ranges.add(range5);
        ranges.add(range6);
        ranges.add(range7);

        return ranges;
    }

    //有无选项
    public static List<OptionItem> getYesNoOptions(){
        // Value 1 for 有 and 2 for 无, in that order.
        List<OptionItem> options = new ArrayList<>();
        OptionItem option1 = new OptionItem("有",1);
        OptionItem option2 = new OptionItem("无",2);

        options.add(option1);
        options.add(option2);

        return options;
    }
}
