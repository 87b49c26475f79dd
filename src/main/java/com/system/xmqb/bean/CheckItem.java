/*
 * Serializable item with an id, image, name and a checked flag that starts false.
 */
package com.system.xmqb.bean;

import java.io.Serializable;

public class CheckItem implements Serializable {
    public int id;
    public String img;
    public boolean checked = false;
    public String name;
}
