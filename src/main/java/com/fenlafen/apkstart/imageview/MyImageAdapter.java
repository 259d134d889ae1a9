/*
 * PagerAdapter that builds a new ImageView for each page in instantiateItem, adds it to the
 * container and returns it as the page's key. isViewFromObject can therefore compare by identity,
 * and destroyItem removes the same view. The page count is the url list's size.
 */
package com.fenlafen.apkstart.imageview;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One page an image url, loaded with Glide; a url without http is a path on the image host.
 */
public class MyImageAdapter extends PagerAdapter {
    private List<String> urls;
    private Activity activity;

    public MyImageAdapter(List<String> urls, Activity activity) {
        this.urls = urls;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        String url = urls.get(position);
        if (!url.contains("http")) url = "http://images.example/" + url;
        // Glide.with(activity) ties the load to the activity's lifecycle.
        Glide.with(activity).load(url).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
