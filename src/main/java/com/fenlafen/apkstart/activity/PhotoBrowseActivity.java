/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching intent, opening on
 * the tapped image and keeping a "current / total" label in step with the pager. onCreate reads
 * the extras and looks up both views before initData, which needs them to attach the adapter, jump
 * to the start page and register the page listener.
 */
package com.fenlafen.apkstart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fenlafen.apkstart.R;
import com.fenlafen.apkstart.imageview.MyImageAdapter;
import com.fenlafen.apkstart.imageview.MyPageTransformer;
import com.fenlafen.apkstart.imageview.PhotoViewPager;

import java.util.List;

public class PhotoBrowseActivity extends Activity{
    private TextView pageDisplay;
    private PhotoViewPager imageViewPager;
    private List<String>urlArr;
    private MyImageAdapter adapter;
    private final String TAG = "PhotoBrowseActivity";

    // 当前显示的大图在list中的index
    int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browse);

        Bundle bundle = getIntent().getExtras();
        urlArr = bundle.getStringArrayList("url_array");
        // A missing click_position falls back to the first image.
        currentIndex = getIntent().getIntExtra("click_position", 0);

        imageViewPager = findViewById(R.id.imageview_pager);
        pageDisplay = findViewById(R.id.page_text);
        initData(currentIndex);
        // Replaces the label set in initData; click_position 2 with five URLs gives "3 / 5".
        pageDisplay.setText(String.valueOf(currentIndex + 1) + " / " + String.valueOf(urlArr.size()));
    }


    private void initData(int index){
        adapter = new MyImageAdapter(urlArr, this);
        imageViewPager.setAdapter(adapter);
        // false jumps straight to the page, with no scroll animation on opening.
        imageViewPager.setCurrentItem(index, false);
        pageDisplay.setText( index + 1 +"/"+ urlArr.size());
        imageViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                pageDisplay.setText( position + 1 +" / "+ urlArr.size());
            }
        });
        imageViewPager.setPageTransformer(true, new MyPageTransformer());
    }


}
