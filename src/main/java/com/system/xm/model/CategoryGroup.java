package com.system.xm.model;

import java.util.List;

/**
 * A titled group of RecommendItem. items stays null until assigned.
 */
public class CategoryGroup {
  public String title;
  public List<RecommendItem> items;
}
