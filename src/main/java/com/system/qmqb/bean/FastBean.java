/*
 * Id, image and name; being Serializable, it can be carried in an Intent extra or Bundle.
 */
package com.system.qmqb.bean;

import java.io.Serializable;

public class FastBean implements Serializable {
    public int id ;
    public String img;
    public String name;
}
