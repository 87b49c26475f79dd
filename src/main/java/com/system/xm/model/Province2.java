/*
 * One province as a name and value with its cities, which Gson reads from the JSON key child into
 * children; AppState stores the list.
 */
package com.system.xm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Province2 {

    public String name;
    public String value;
   @SerializedName("child")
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
