/*
 * Holds one card's data in public fields. special and type default to 0 and level to 2. Apply
 * count, monthly rate and amount are kept as strings, so they show as given.
 */
package com.system.xmqb.bean;

public class CardBean2 {
    public int id;
    public String img;
    public String name;
    public String applyCount;
    public String monthRate;
    public String url;
    public String open;
    public String tag;
    public int special = 0;
    public int type = 0;
    public String amount;
    public String  currentCategoryId;
    public String  currentTagId;

    /**
     * Defaults to 2 unless the parser or a caller sets it.
     */
    public int level = 2;

    @Override
    public String toString() {
        // Labels the output CardBean and writes each string field in quotes.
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
