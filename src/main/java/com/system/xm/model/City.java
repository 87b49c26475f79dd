/*
 * One city as a name and value pair; Province2 keeps these in its children list.
 */
package com.system.xm.model;

public class City {

    public String name;
    public String value;

    @Override
    public String toString() {
        return "City{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
