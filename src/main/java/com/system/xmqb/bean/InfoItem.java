/*
 * Serializable holder of an id, image and name, so it can be passed in an Intent or Bundle.
 */
package com.system.xmqb.bean;

import java.io.Serializable;

public class InfoItem implements Serializable {
    public int id;
    public String img;
    public String name;
}
