/*
 * Holds one recommended card in public fields. The adapters bind it to rows, and
 * BrowseRecordAdapter passes its id, name, url, flag and current category and tag ids to
 * WebViewActivity. Count, rate and amount stay strings and are shown as given.
 */
package com.system.xmqb.bean;

public class RecommendCard {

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
    /**
     * Sent as fromCategoryId, with currentTagId sent as fromTagId, when a row's action area is
     * tapped.
     */
    public   String  currentCategoryId;
    public   String  currentTagId;


    /**
     * Defaults to 1 and is sent to WebViewActivity as a string, so 1 arrives as "1".
     */
    public int flag = 1;

    @Override
    public String toString() {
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
