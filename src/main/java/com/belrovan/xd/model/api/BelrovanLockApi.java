/*
 * Declares requests for account protection: reading its state, creating it with PUT, checking the
 * old password before an update, updating and unlocking. Every write sends one serialized body.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface BelrovanLockApi {

    @GET("client/account/protection/info")
    Call<Object> lockInfo();

    @POST("client/account/protection/password/update/check")
    Call<Object> checkOldPassword(@Body Object body);

    @POST("client/account/protection/update")
    Call<Object> updateLock(@Body Object body);

    @POST("client/account/protection/unlock")
    Call<Object> unlock(@Body Object body);

    @PUT("client/account/protection/create")
    Call<Object> create(@Body Object body);
}
