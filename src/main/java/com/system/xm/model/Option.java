package com.system.xm.model;

/**
 * Holds one banner: its image, the id of its data and the page it opens.
 */
public class Option {

	public String img;
	public int dataId;
	public String url;
}
