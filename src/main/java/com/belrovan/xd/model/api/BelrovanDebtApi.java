package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Liabilities endpoints. Apart from category, every route takes one body object that the Retrofit
 * instance's converter serializes.
 */
public interface BelrovanDebtApi {

    @POST("client/liabilities/update")
    Call<Object> update(@Body Object body);

    @GET("client/liabilities/info")
    Call<Object> info(@Body Object body);

    @POST("client/liabilities/transfer")
    Call<Object> transfer(@Body Object body);

    @PUT("client/liabilities/create")
    Call<Object> create(@Body Object body);

    @DELETE("client/liabilities/delete")
    Call<Object> delete(@Body Object body);

    @GET("client/liabilities/category")
    Call<Object> category();

    @DELETE("client/liabilities/transfer/delete")
    Call<Object> deleteTransfer(@Body Object body);
}
