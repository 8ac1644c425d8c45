/*
 * Reads the app list for automatic booking switches and posts an updated list back as one
 * serialized body.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface BelrovanAutoApi {
    @GET("client/ai/auto/account/booking/allow/app/list")
    Call<Object> getSwitchList();

    @POST("client/ai/auto/account/booking/allow/app/switch/update")
    Call<Object> postSwitchList(@Body Object bean);
}
