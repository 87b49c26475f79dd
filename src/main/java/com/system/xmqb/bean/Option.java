package com.system.xmqb.bean;

/**
 * Holds one banner: the page it opens, the id of its data and its image. The fields are not checked.
 */
public class Option {
    public String url;
    public int dataId;
    public String img;

}
