package com.system.xmqb.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so it can travel in an Intent or Bundle.
 */
public class InfoItem implements Serializable {
    public int id;
    @SerializedName("img")
    public String name;
    @SerializedName("name")
    public String description;
}
