/*
 * Declares Retrofit requests for invitations, withdrawals, poster upload and redeem codes. Actions
 * post one serialized body. List reads pass a single data query value, which the string converter
 * renders as text and Retrofit omits when it is null.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BelrovanInviteApi {
    @GET("client/user/invite/info")
    Call<Object> inviteInfo();

    @POST("client/user/invite/code/active")
    Call<Object> inviteCodeActive(@Body Object body);

    @POST("client/user/invite/draw")
    Call<Object> withDraw(@Body Object body);

    @GET("client/user/invite/record/list")
    Call<Object> inviteRecordList(@Query("data") Object data);

    @GET("client/user/invite/draw/list")
    Call<Object> incomeList(@Query("data") Object data);

    @POST("client/user/invite/upload/poster")
    Call<Object> uploadPoster(@Body Object body);

    @GET("client/user/redeem/code/list")
    Call<Object> redeemCodeList(@Query("data") Object data);

    @POST("client/user/redeem/code/active")
    Call<Object> redeemCodeActive(@Body Object body);

    /**
     * Takes no parameters, so the request carries neither a query value nor a body.
     */
    @GET("client/user/redeem/code/management")
    Call<Object> redeemManageInfo();
}
