/*
 * A name and value pair with its City children. toString nests each City's own toString inside the
 * list's printed form.
 */
package com.system.qmqb.bean;

import java.util.List;

public class Province {

    public String name;
    public String value;
    public List<City> child;

    @Override
    public String toString() {
        return "Province{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", child=" + child +
                '}';
    }
}
