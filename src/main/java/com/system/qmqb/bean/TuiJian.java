/*
 * Public-field record for one listed entry. LookAdapter2 and TuiJianAdapter read it for display,
 * and LookAdapter2 also uses it for the extras sent to WebViewActivity.
 */
package com.system.qmqb.bean;

public class TuiJian {
    public int id;
    public String img;
    public String name;
    public String applyCount;
    public String monthRate;
    public String url;
    public String open;
    public String tag;
    public int special = 0;
    public String amount;
    public String currentCategoryId;
    public String currentTagId;
    /**
     * Starts at 1. LookAdapter2 sends it to WebViewActivity in String form, so 1 becomes "1".
     */
    public int flag = 1;

    @Override
    public String toString() {
        // Builds a debug string of all 13 fields, with String values quoted.
        return "TuiJian{" +
                "id=" + id +
                ", img='" + img + '\'' +
                ", name='" + name + '\'' +
                ", applyCount='" + applyCount + '\'' +
                ", monthRate='" + monthRate + '\'' +
                ", url='" + url + '\'' +
                ", open='" + open + '\'' +
                ", tag='" + tag + '\'' +
                ", special=" + special +
                ", amount='" + amount + '\'' +
                ", currentCategoryId='" + currentCategoryId + '\'' +
                ", currentTagId='" + currentTagId + '\'' +
                ", flag=" + flag +
                '}';
    }
}
