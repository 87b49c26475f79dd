/*
 * Gson target where the JSON key "time" fills title and "dataList" fills the list of cards.
 */
package com.system.xmqb.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardSection {

    @SerializedName("time")
    public String title;
    @SerializedName("dataList")
    public List<RecommendCard> cards;
}
