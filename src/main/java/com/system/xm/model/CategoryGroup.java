/*
 * Gson maps the JSON key name to title and dataList to items.
 */
package com.system.xm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryGroup {
  @SerializedName("name")
  public String title;
  @SerializedName("dataList")
  public List<RecommendItem> items;
}
