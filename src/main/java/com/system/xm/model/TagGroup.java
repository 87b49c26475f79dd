/*
 * Gson fills title from the JSON key time and items from dataList.
 */
package com.system.xm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagGroup {
  @SerializedName("time")
  public String title;
  @SerializedName("dataList")
  public List<RecommendItem> items;
}
