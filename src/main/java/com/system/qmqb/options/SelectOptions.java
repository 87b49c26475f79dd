package com.system.qmqb.options;

import com.system.qmqb.bean.Tag;
import com.system.qmqb.bean.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * Static option lists for the selection screens. Each call builds a new list of new objects, so a
 * caller may change the flags on them without affecting later calls.
 */
public class SelectOptions {
    //反馈标签
    public static List<Tag> getFeedbackTags(){
        // All tags start unselected. CallBackActivity toggles this flag in place and joins the
        // selected names in this list order.
        List<Tag> tags = new ArrayList<>();
        Tag tag1 = new Tag(false,"审核进度");
        Tag tag2 = new Tag(false,"流程繁琐");
        Tag tag3 = new Tag(false,"产品难选");
        Tag tag4 = new Tag(false,"体验问题");
        Tag tag5 = new Tag(false,"app故障");
        Tag tag6 = new Tag(false,"其他");


        tags.add(tag1);
        tags.add(tag2);
        tags.add(tag3);
        tags.add(tag4);
        tags.add(tag5);
        tags.add(tag6);

        return tags;
    }

    //用户类别
    public static List<UserData> getUserTypes(){
        List<UserData> users = new ArrayList<>();
        // Codes run from 1 in display order. Keep each code tied to its label when reordering.
        UserData user1 = new UserData("上班族",1);
        UserData user2 = new UserData("个体户",2);
        UserData user3 = new UserData("企业主",3);
        UserData user4 = new UserData("自由职业",4);
        UserData user5 = new UserData("学生",5);

        users.add(user1);
        users.add(user2);
        users.add(user3);
        users.add(user4);
        users.add(user5);

        return users;
    }

    //月收入区间
    public static List<UserData> getIncomeRanges(){
        List<UserData> users = new ArrayList<>();
        // Codes 1 to 7 run from the lowest band to the highest. If a band is added, the codes
        // after it must shift with it.
        UserData user1 = new UserData("2000元/月以下",1);
        UserData user2 = new UserData("2000-5000元/月",2);
        UserData user3 = new UserData("5000-8000元/月",3);
        UserData user4 = new UserData("8000-10000元/月",4);
        UserData user5 = new UserData("10000-15000元/月",5);
        UserData user6 = new UserData("15000-20000元/月",6);
        UserData user7 = new UserData("20000元/月以上",7);

        users.add(user1);
        users.add(user2);
        users.add(user3);
        users.add(user4);
        users.add(user5);
        users.add(user6);
        users.add(user7);

        return users;
    }

    //有无选项
    public static List<UserData> getYesNoOptions(){
        List<UserData> users = new ArrayList<>();
        // 1 stands for 有 and 2 for 无.
        UserData user1 = new UserData("有",1);
        UserData user2 = new UserData("无",2);

        users.add(user1);
        users.add(user2);

        return users;
    }
}
