/*
 * Declares the Retrofit endpoints for tag groups and tags. Creates go through PUT, updates through
 * POST, and deletes through DELETE with a request body, next to plain GET listings and a POST
 * usage check. Every call returns an untyped Object, so callers must read the response shape
 * themselves.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface BelrovanTagApi {

    // ==================== 标签组相关 ====================

    @GET("client/account/booking/tag/group/list")
    Call<Object> groupList();

    @POST("client/account/booking/tag/group/update")
    Call<Object> groupUpdate(@Body Object params);

    @PUT("client/account/booking/tag/group/create")
    Call<Object> groupCreate(@Body Object params);

    // DELETE with a request body must be declared through @HTTP
    @HTTP(method = "DELETE", path = "client/account/booking/tag/group/delete", hasBody = true)
    Call<Object> groupDelete(@Body Object params);

    // ==================== 标签相关 ====================

    @PUT("client/account/booking/tag/create")
    Call<Object> tagCreate(@Body Object params);

    @POST("client/account/booking/tag/update")
    Call<Object> tagUpdate(@Body Object params);

    /**
     * Like groupDelete, this sends its params as the body of a DELETE request.
     */
    @HTTP(method = "DELETE", path = "client/account/booking/tag/delete", hasBody = true)
    Call<Object> tagDelete(@Body Object params);

    @POST("client/account/booking/tag/check/used")
    Call<Object> isTagUsed(@Body Object params);

    @GET("client/account/booking/tag/select/list")
    Call<Object> selectList();

    // ==================== 标签管理 ====================

    @GET("client/account/booking/tag/management")
    Call<Object> groupInfoList(@Query("identifyTag") int identifyTag);
}
