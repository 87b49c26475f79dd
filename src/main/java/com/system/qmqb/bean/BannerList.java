/*
 * Holds one banner's data id, image, link and flag as public fields.
 */
package com.system.qmqb.bean;

public class BannerList {
    public int dataId;
    public String img;
    public String url;
    public String flag;
}
