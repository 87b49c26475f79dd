/*
 * Plain data holder for one card entry with public fields; special and type default to 0 and state
 * to 2 when not assigned.
 */
package com.system.xm.model;

public class CardBean2 {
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
  public int type = 0;
  public String currentCategoryId;
  public String currentTagId;
  public int state = 2;

  @Override
  public String toString() {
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
