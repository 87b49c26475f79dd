package com.system.xm.model;

import com.google.gson.annotations.SerializedName;

/**
 * Plain holder for a display name, an int value and a label.
 */
public class Option {

	@SerializedName("img")
	public String name;
	@SerializedName("dataId")
	public int value;
	@SerializedName("url")
	public String label;
}
