package com.system.xm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so it can be passed in a Bundle or an Intent extra.
 */
public class Choice implements Serializable {

	public int id;
	@SerializedName("img")
	public String name;
	@SerializedName("name")
	public String value;
}
