/*
 * Posts one serialized body to the vip reward notice close path.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BelrovanDialogApi {
    @POST("client/user/vip/reward/notice/close")
    Call<Object> closeDialog(@Body Object body);
}
