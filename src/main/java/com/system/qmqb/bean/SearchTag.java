/*
 * Serializable id, image and name, with a selection flag that starts false.
 */
package com.system.qmqb.bean;

import java.io.Serializable;

public class SearchTag implements Serializable {
    public int id;
    public String img;
    public String name;
    public boolean isSelect = false;

}
