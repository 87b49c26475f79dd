/*
 * Pairs a time string with the TuiJian entries grouped under it.
 */
package com.system.qmqb.bean;

import java.util.List;

public class LookBean {
    public String time;
    public List<TuiJian> dataList;
}
