/*
 * Holds an id, image and name with a selected flag that starts false; it can be passed through
 * Java serialization.
 */
package com.system.xm.model;

import java.io.Serializable;

public class Filter implements Serializable{
  
  public int id;
  public String img;
  public String name;
  public boolean selected = false;
}
