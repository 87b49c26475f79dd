/*
 * Public-field record with the same item fields as TuiJian plus a type field. Its defaults differ:
 * flag starts at 2, not TuiJian's 1, and type starts at 0.
 */
package com.system.qmqb.bean;

public class CardBean {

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
    public int type = 0;
    /**
     * Defaults to 2, while TuiJian's flag defaults to 1.
     */
    public int flag = 2;
    public String currentCategoryId;
    public String currentTagId;

    @Override
    public String toString() {
        // Builds a debug string with String fields quoted, for example name='X'.
        return "CardBean{" +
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
                ", type=" + type +
                ", currentCategoryId='" + currentCategoryId + '\'' +
                ", currentTagId='" + currentTagId + '\'' +
                '}';
    }
}
