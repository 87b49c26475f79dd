/*
 * A named group with an id and flag, holding a list of TuiJian entries.
 */
package com.system.qmqb.bean;

import java.util.List;

public class LoanList {
    public int id;
    public String name;
    public int flag;
    public List<TuiJian> dataList;
}
