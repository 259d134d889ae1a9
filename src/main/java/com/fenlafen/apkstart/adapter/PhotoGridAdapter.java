/*
 * Supplies grid cells that each load one image URL with Glide. getView reuses a recycled cell and
 * the ViewHolder stored in its view tag, so view lookups happen only when a cell is first
 * inflated.
 */
package com.fenlafen.apkstart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenlafen.apkstart.R;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
    private List<String> mUrlList;
    private Context mContext;

    public PhotoGridAdapter(Context context, List<String> list) {
        mContext = context;
        mUrlList = list;
    }

    public List<String> getmUrlList() {
        return mUrlList;
    }

    /**
     * Swapping the list does not notify the grid; the caller must call notifyDataSetChanged.
     */
    public void setmUrlList(List<String> mUrlList) {
        this.mUrlList = mUrlList;
    }

    @Override
    public int getCount() {
        // The list must be non-null; getItem and getView read it by position the same way.
        return mUrlList.size();
    }

    @Override
    public Object getItem(int i) {
        return mUrlList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflated with no parent because the grid attaches the cell itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.show_grid_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = view.findViewById(R.id.show_grid_image);
            viewHolder.textView = view.findViewById(R.id.show_grid_url);
            view.setTag(viewHolder);
        }else
        {
            // A reused cell brings back the holder stored in its tag at inflation.
            viewHolder=(ViewHolder) view.getTag();
        }
        String url = mUrlList.get(i);
        // Built per call, asking Glide to choose the disk cache strategy automatically.
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        // An empty url clears the cell, so a recycled view drops its image and any pending load;
        // others lacking "http" get the image host prefix.
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("http")) url = "http://images.example/" + url;
            Glide.with(mContext).load(url).apply(options).into(viewHolder.imageView);
        } else {
            Glide.with(mContext).clear(viewHolder.imageView);
        }

        return view;
    }
    class ViewHolder{
        ImageView imageView;
        TextView textView;
    }
 }
