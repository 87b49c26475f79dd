/*
 * Static, process-wide holders for a Province list, a counter that starts at 0, and the current
 * CustomerDTO. The fields can be reached directly or through the accessors, with no locking.
 * LookAdapter2 reads a null customerDTO as not signed in.
 */
package com.system.qmqb.bean;

import java.util.List;

public class GloData {
    public static List<Province> list;
    private static int num = 0;
    public static CustomerDTO customerDTO;

    public static CustomerDTO getCustomerDTO() {
        return customerDTO;
    }

    public static void setCustomerDTO(CustomerDTO customerDTO) {
        GloData.customerDTO = customerDTO;
    }

    public static List<Province> getList() {
        return list;
    }

    public static int getNum() {
        return num;
    }

    public static void setList(List<Province> list) {
        GloData.list = list;
    }

    public static void setNum(int num) {
        GloData.num = num;
    }
}
