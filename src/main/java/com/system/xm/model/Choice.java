/*
 * Holds an id, image and name, and can be passed through Java serialization.
 */
package com.system.xm.model;

import java.io.Serializable;

public class Choice implements Serializable {

	public int id;
	public String img;
	public String name;
}
