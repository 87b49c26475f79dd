/*
 * Data for one recommended entry, grouped under CategoryGroup and TagGroup and displayed by
 * RecommendAdapter, which shows img, name, tag, applyCount and monthRate. special defaults to 0
 * and flag to 1 when not assigned.
 */
package com.system.xm.model;

public class RecommendItem {
  public int id;
  public String img;
  public String name;
  public String applyCount;
  public String monthRate;
  public String url;
  public String open;
  public String tag;
  public int special= 0;
  public String amount;
  public String currentCategoryId;
  public String currentTagId;
  public int flag = 1;

  @Override
  public String toString() {
    // Labeled TuiJian and includes every field.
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
