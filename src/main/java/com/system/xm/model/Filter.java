package com.system.xm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable for passing in a Bundle. selected starts false.
 */
public class Filter implements Serializable{
  
  public int id;
  @SerializedName("img")
  public String name;
  @SerializedName("name")
  public String value;
  public boolean selected = false;
}
