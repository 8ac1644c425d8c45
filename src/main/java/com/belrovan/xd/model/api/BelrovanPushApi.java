/*
 * Reads the push settings, posts changed settings and posts a push token; each write sends one
 * serialized body.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface BelrovanPushApi {
    @GET("client/user/push/setting/info")
    Call<Object> pushInfo();

    @POST("client/user/push/setting")
    Call<Object> updateSet(@Body Object bean);

    @POST("client/user/push/token")
    Call<Object> setCid(@Body Object bean);
}
