package com.fenlafen.apkstart.imageview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they move out of the middle.
 */
public class MyPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - offset / 2);
    }
}
