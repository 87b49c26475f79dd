package com.system.xmqb.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable for passing between screens. checked starts false.
 */
public class CheckItem implements Serializable {
    public int id;
    @SerializedName("img")
    public String name;
    public boolean checked = false;
    @SerializedName("name")
    public String url;
}
