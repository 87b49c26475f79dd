/*
 * Gson target for a province: its name and value, plus its cities read from the JSON key "child"
 * into children. toString prints that list under the label child.
 */
package com.system.xmqb.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Province2  {

    public String name;
    public String value;
    @SerializedName("child")
    public List<City>children;

    @Override
    public String toString() {
        return "Province{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", child=" + children +
                '}';
    }
}
