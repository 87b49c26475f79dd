package com.system.xmqb.bean;

import java.util.List;

/**
 * Same shape as CardGroup: a title with its cards, where cards may be null.
 */
public class CardSection {

    public String title;
    public List<RecommendCard> cards;
}
