/*
 * Declares Retrofit requests for asset records and transfers between them: home and category
 * reads, ranking, per-asset info over a time range, and create, update and delete. Writes send one
 * serialized body object. Single-record reads and deletes name the record by an _id query value
 * instead.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface BelrovanAssetApi {
    @GET("client/asset/integration/home")
    Call<Object> home(@Query("shareAsset") int shareAsset);

    @POST("client/asset/rank")
    Call<Object> assetsRank(@Body Object body);

    /**
     * Both long bounds go into the query as decimal text; nothing here converts their unit, so
     * callers must pass what the server expects.
     */
    @GET("client/asset/info")
    Call<Object> info(@Query("_id") String id, @Query("timeStart") long timeStart, @Query("timeEnd") long timeEnd);

    @GET("client/asset/select/list")
    Call<Object> select();

    @GET("client/asset/integration/category")
    Call<Object> category();

    @PUT("client/asset/create")
    Call<Object> create(@Body Object body);

    @POST("client/asset/update")
    Call<Object> update(@Body Object body);

    @DELETE("client/asset/delete")
    Call<Object> deleteAsset(@Query("_id") String id);

    @POST("client/asset/transfer")
    Call<Object> transferCreate(@Body Object body);

    @POST("client/asset/transfer/update")
    Call<Object> transferUpdate(@Body Object body);

    @GET("client/asset/transfer/info")
    Call<Object> transferInfo(@Query("_id") String id);

    @DELETE("client/asset/transfer/remove")
    Call<Object> deleteTransfer(@Query("_id") String id);

    @GET("client/account/booking/asset/range/select/list")
    Call<Object> assetSelectList(@Query("accountId") String id);
}
