package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;

/**
 * BelrovanMemberApi declares both of these paths too, with query data there.
 */
public interface BelrovanPayApi {

    @GET("app/guide/vip/product")
    Call<Object> guideProduct(@Body Object bean);

    @GET("app/vip/home")
    Call<Object> vipHomeProduct(@Body Object bean);
}
