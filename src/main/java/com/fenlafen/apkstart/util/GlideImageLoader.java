/*
 * Adapts the banner library's image loading to Glide, so that each banner path, whatever object
 * the banner holds, is loaded into its ImageView.
 */
package com.fenlafen.apkstart.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Shows the banner's images through Glide.
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
