/*
 * Gson target for a titled group: the JSON key "name" fills title and "dataList" fills cards.
 */
package com.system.xmqb.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardGroup {
    @SerializedName("name")
    public String title;
    @SerializedName("dataList")
    public List<RecommendCard> cards;

}
