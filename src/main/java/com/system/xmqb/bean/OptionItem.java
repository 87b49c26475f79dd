/*
 * Read-only pair of a label for display and the integer sent to the server for it.
 */
package com.system.xmqb.bean;

/**
 * 下拉选项：显示文字与提交给服务器的值
 */
public class OptionItem {
    private String text;
    private int value;

    public OptionItem(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
