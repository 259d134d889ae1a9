/*
 * Both constructors pass straight to ViewPager; the AttributeSet one is the one used when the
 * pager is inflated from a layout XML.
 */
package com.fenlafen.apkstart.imageview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo browser's pager, as declared in activity_photo_browse.
 */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
