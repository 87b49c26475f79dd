/*
 * Plain data for one activity entry; ActionAdapter reads its image, title, status and time fields.
 */
package com.system.qmqb.bean;

public class Action {
    public int id;
    public String img;
    public String title;
    public String statusText;
    public String url;
    public String createTime;
    public String startTime;
    public String endTime;
}
