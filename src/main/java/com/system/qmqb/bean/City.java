/*
 * Name and value pair for one city; Province holds these in its child list, and toString prints
 * both.
 */
package com.system.qmqb.bean;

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
