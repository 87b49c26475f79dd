package com.system.xmqb.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one option: a value, a numeric code and a display label. The fields are not checked.
 */
public class Option {
    @SerializedName("url")
    public String value;
    @SerializedName("dataId")
    public int code;
    @SerializedName("img")
    public String label;

}
