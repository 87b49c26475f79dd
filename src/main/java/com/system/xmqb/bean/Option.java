package com.system.xmqb.bean;

/**
 * Holds one option: a value, a numeric code and a display label. The fields are not checked.
 */
public class Option {
    public String value;
    public int code;
    public String label;

}
