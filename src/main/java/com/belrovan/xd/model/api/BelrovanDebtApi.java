package com.belrovan.xd.model.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

/**
 * Liabilities endpoints. Apart from category and info, every route takes one body object that the
 * Retrofit instance's converter serializes; info, a GET, sends its fields in the query.
 */
public interface BelrovanDebtApi {

    @POST("client/liabilities/update")
    Call<Object> update(@Body Object body);

    @GET("client/liabilities/info")
    Call<Object> info(@QueryMap Map<String, Object> params);

    @POST("client/liabilities/transfer")
    Call<Object> transfer(@Body Object body);

    @PUT("client/liabilities/create")
    Call<Object> create(@Body Object body);

    @HTTP(method = "DELETE", path = "client/liabilities/delete", hasBody = true)
    Call<Object> delete(@Body Object body);

    @GET("client/liabilities/category")
    Call<Object> category();

    @HTTP(method = "DELETE", path = "client/liabilities/transfer/delete", hasBody = true)
    Call<Object> deleteTransfer(@Body Object body);
}
