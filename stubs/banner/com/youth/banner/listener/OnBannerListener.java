/*
 * Stand-in for the banner library's click listener (com.youth:banner 1.4 API, not served at that
 * version). Only the member the app calls.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
