package com.system.xm.model;

/**
 * Plain holder for a display name, an int value and a label.
 */
public class Option {

	public String name;
	public int value;
	public String label;
}
