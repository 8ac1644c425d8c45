/*
 * Declares reimbursement requests: info and home reads, create with PUT, update with POST, and
 * delete. Create and update send the data object as a serialized body, while the reads and the
 * delete pass it as one query value.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface BelrovanReimburseApi {
    @GET("client/account/booking/reimburse/info")
    Call<Object> reimburseInfo(@Query("data") Object data);

    @PUT("client/account/booking/reimburse/create")
    Call<Object> reimburseCreate(@Body Object data);

    @POST("client/account/booking/reimburse/update")
    Call<Object> reimburseUpdate(@Body Object data);

    @DELETE("client/account/booking/reimburse/delete")
    Call<Object> reimburseDelete(@Query("data") Object data);

    @GET("client/account/booking/reimburse/home")
    Call<Object> manageInfo(@Query("data") Object data);

}
