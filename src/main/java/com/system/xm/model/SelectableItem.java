/*
 * A text label with a mutable selected flag; the text is fixed at construction, and TagAdapter
 * reads both to draw each tag.
 */
package com.system.xm.model;

public class SelectableItem {

  private boolean selected = false;
  private String text;

  public SelectableItem(boolean selected, String text) {
    this.selected = selected;
    this.text = text;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isSelected() {
    return selected;
  }

  public String getText() {
    return text;
  }
}
