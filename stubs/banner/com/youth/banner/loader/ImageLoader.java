/*
 * Stand-in for the banner library's image loader (com.youth:banner 1.4 API, not served at that
 * version): the app supplies how a path is shown in an ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
