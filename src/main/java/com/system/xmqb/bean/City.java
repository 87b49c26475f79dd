/*
 * Holds a city's name and value; Province2 lists cities under its children.
 */
package com.system.xmqb.bean;

public class City  {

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
