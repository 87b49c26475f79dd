package com.system.xmqb.bean;

import java.util.List;

/**
 * A title with its cards. cards stays null until it is assigned.
 */
public class CardGroup {
    public String title;
    public List<RecommendCard> cards;

}
