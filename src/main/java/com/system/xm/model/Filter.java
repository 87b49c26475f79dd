package com.system.xm.model;

import java.io.Serializable;

/**
 * Serializable for passing in a Bundle. selected starts false.
 */
public class Filter implements Serializable{
  
  public int id;
  public String name;
  public String value;
  public boolean selected = false;
}
