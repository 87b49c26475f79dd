package com.system.xm.model;

import java.util.List;

/**
 * Same shape as CategoryGroup: a title and its RecommendItem list, null until assigned.
 */
public class TagGroup {
  public String title;
  public List<RecommendItem> items;
}
