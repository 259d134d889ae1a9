/*
 * Fetches the banners of one type without blocking, keeps the returned items, and passes their pic
 * urls to the Banner in the same order. Banner position i therefore maps to
 * getBannerImageList().get(i). Until a successful answer arrives the list is empty, and a failed
 * call or a false Result leaves both the list and the banner as they were.
 */
package com.fenlafen.apkstart.util;

import android.util.Log;

import com.fenlafen.apkstart.bean.BannerModel;
import com.fenlafen.apkstart.service.RestApiService;
import com.fenlafen.apkstart.service.ServiceGenerator;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the banners of one type from the server into a Banner; a click's position indexes
 * getBannerImageList().
 */
public class BannerUtil {
    private static final String TAG = "BannerUtil";
    private Banner banner;
    private String token;
    /**
     * Starts empty; each successful load replaces the list instead of adding to it.
     */
    private List<BannerModel.DataDictBean.ListBean> bannerImageList = new ArrayList<>();

    public BannerUtil(Banner banner, String token) {
        this.banner = banner;
        this.token = token;
    }

    /**
     * Read this when a click happens, because a later successful load swaps in a new list object.
     */
    public List<BannerModel.DataDictBean.ListBean> getBannerImageList() {
        return bannerImageList;
    }

    public void loadBanner(int type) {
        ServiceGenerator.createService(RestApiService.class).queryBanner(type, token)
                .enqueue(new Callback<BannerModel>() {
                    @Override
                    public void onResponse(Call<BannerModel> call, Response<BannerModel> response) {
                        BannerModel result = response.body();
                        if (result == null || !result.isResult()) {
                            return;
                        }
                        // The server's list is taken as it is, and its order sets the order of the
                        // images below.
                        bannerImageList = result.getDataDict().getList();
                        List<String> images = new ArrayList<>();
                        for (BannerModel.DataDictBean.ListBean item : bannerImageList) {
                            images.add(item.getPic());
                        }
                        // setImages takes the urls built in list order, and start shows them in
                        // the banner.
                        banner.setImages(images).start();
                    }

                    @Override
                    public void onFailure(Call<BannerModel> call, Throwable t) {
                        Log.e(TAG, Log.getStackTraceString(t));
                    }
                });
    }
}
