/*
 * Reads union redeem codes and creates one for an appId.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BelrovanRedeemCodeApi {
    @GET("client/user/union/redeem/code/home")
    Call<Object> redeemCodeList();

    /**
     * A POST with only a query value, so Retrofit sends it with an empty body.
     */
    @POST("client/user/redeem/code/union/create")
    Call<Object> getCode(@Query("appId") String appId);
}
