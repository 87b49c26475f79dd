package com.system.xm.model;

import java.util.List;

/**
 * children holds the province's cities. toString prints them under the key child.
 */
public class Province2 {

    public String name;
    public String value;
   public List<City> children;

    @Override
    public String toString() {
        return "Province{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", child=" + children +
                '}';
    }
}
