/*
 * Public fields for one entry's detail: supplier, image, link, amount, apply count, monthly rate,
 * deadline, several description texts and two time strings.
 */
package com.system.qmqb.bean;

public class DetailBean {
    public int supplierId;
    public String supplierName;
    public String img;
    public String name;
    public String url;
    public String amount;
    public String applyCount;
    public String monthRate;
    public String deadline;
    public String applyMethod;
    public String conditionDesc;
    public String auditDesc;
    public String description;
    public String createTime;
    public String lastUpdateTime;
}
