/*
 * Pairs a tag's text, fixed at construction, with a selected flag that callers can toggle.
 * TagAdapter copies the flag onto the row's selected state on each bind.
 */
package com.system.xmqb.bean;

public class TagItem {

    private boolean selected = false;
    private String text;

    public TagItem(boolean selected, String text) {
        this.selected = selected;
        this.text = text;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public String getText() {
        return text;
    }

}
