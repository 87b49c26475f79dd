/*
 * Holds process-wide static state: the logged-in customer, the province list and an index. Values
 * stay until they are overwritten or the process ends. BrowseRecordAdapter treats a null customer
 * as not logged in.
 */
package com.system.xmqb.bean;

import java.util.List;

public class AppData {

    public static Customer customer ;
    public static List<Province2> provinces;

    /**
     * Starts at 0 and is read and written only through the static accessors.
     */
    private static int  index =0;

    public static int getIndex() {
        return index;
    }

    public static void setIndex(int index) {
        AppData.index = index;
    }

    public static void setCustomer(Customer customer) {
        AppData.customer = customer;
    }

    public static void setProvinces(List<Province2> provinces) {
        AppData.provinces = provinces;
    }

    public static List<Province2> getProvinces() {
        return provinces;
    }

    public static Customer getCustomer() {
        return customer;
    }
}
