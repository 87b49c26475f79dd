package com.youth.banner;

/**
 * Stand-in for the banner library's constants (the youth Banner library cannot be had here).
 * Only the values the app passes exist.
 */
public class BannerConfig {
    /** 圆点指示器 */
    public static final int CIRCLE_INDICATOR = 1;
    /** 指示器居中 */
    public static final int CENTER = 6;
}
