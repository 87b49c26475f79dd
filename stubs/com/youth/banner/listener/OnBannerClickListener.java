package com.youth.banner.listener;

/**
 * Stand-in for the banner library's click listener (the youth Banner library cannot be had
 * here). position is 1-based: the first image is 1.
 */
public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
