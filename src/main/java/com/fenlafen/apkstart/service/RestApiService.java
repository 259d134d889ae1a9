package com.fenlafen.apkstart.service;

import com.fenlafen.apkstart.bean.BannerModel;
import com.fenlafen.apkstart.bean.LoginBean;
import com.fenlafen.apkstart.bean.MasterModel;
import com.fenlafen.apkstart.bean.MessageModel;
import com.fenlafen.apkstart.bean.OrderModel;
import com.fenlafen.apkstart.bean.PhpNotifyBean;
import com.fenlafen.apkstart.bean.ResultBean;
import com.fenlafen.apkstart.bean.ShopModel;
import com.fenlafen.apkstart.bean.UserShow;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's REST calls. The token goes in the "token" header; the user calls answer 401 to a
 * missing or unknown one.
 */
public interface RestApiService {

    @GET("master/list")
    Call<MasterModel> queryMasterList(@Header("token") String token, @Query("offset") int offset,
                                      @Query("limit") int limit, @Query("lat") double lat, @Query("lng") double lng);

    /** type -1 lists every type. */
    @GET("order/list")
    Call<OrderModel> queryOrder(@Query("lat") double lat, @Query("lng") double lng, @Query("type") int type,
                                @Query("offset") int offset, @Query("limit") int limit, @Header("token") String token);

    @GET("shop/list")
    Call<ShopModel> queryShop(@Query("lat") double lat, @Query("lng") double lng, @Query("offset") int offset,
                              @Query("limit") int limit, @Header("token") String token);

    /** sort: time, star or loc. */
    @GET("show/list")
    Call<UserShow> queryShowList(@Query("sort") String sort, @Header("token") String token,
                                @Query("lat") double lat, @Query("lng") double lng);

    @GET("banner/list")
    Call<BannerModel> queryBanner(@Query("type") int type, @Header("token") String token);

    @FormUrlEncoded
    @POST("user/login")
    Call<LoginBean> login(@Field("loginName") String loginName, @Field("password") String password);

    @GET("user/refresh")
    Call<LoginBean> refreshUser(@Header("token") String token);

    @GET("message/latest")
    Call<MessageModel> queryMessage(@Header("token") String token);

    /** Toggles the favourite: Code 200 when added, 100 when cancelled. */
    @FormUrlEncoded
    @POST("fav/edit")
    Call<ResultBean> editFav(@Field("action") int action, @Field("objType") int objType, @Field("objId") int objId,
                             @Field("favId") int favId, @Header("token") String token);

    /** zan 1 likes the post, 0 takes the like back. */
    @FormUrlEncoded
    @POST("show/love")
    Call<ResultBean> loveShow(@Field("showId") int showId, @Field("zan") int zan, @Header("token") String token);

    /** Assigns an open order near the point; Code is its id. */
    @FormUrlEncoded
    @POST("order/mission")
    Call<ResultBean> getMission(@Field("lat") String lat, @Field("lng") String lng, @Header("token") String token);

    /** The PHP endpoint: marks the order of orderFlag paid by payType. */
    @FormUrlEncoded
    @POST("pay/notify")
    Call<PhpNotifyBean> notifyOrderPay(@Field("payType") int payType, @Field("orderFlag") String orderFlag);
}
