/*
 * Declares Retrofit requests for shared account books: member management, invitations, shared
 * booking records and statistics, and per-member asset settings. Reads and removals carry a single
 * data query value, which the string converter renders and Retrofit drops when it is null. Changes
 * post one serialized body.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BelrovanMultiApi {
    @GET("client/account/share/management")
    Call<Object> managementInfo(@Query("data") Object data);

    @POST("client/account/share/management/owner")
    Call<Object> setOwner(@Body Object body);

    /**
     * This DELETE carries no body, so the member to remove must be encoded in the data query
     * value.
     */
    @DELETE("client/account/share/management/remove")
    Call<Object> removeUser(@Query("data") Object data);

    @DELETE("client/account/share/management/exit")
    Call<Object> exitBook(@Query("data") Object data);

    @POST("client/account/share/management/permission")
    Call<Object> setPermission(@Body Object body);

    @POST("client/account/share/management/invite")
    Call<Object> inviteUser(@Body Object body);

    @GET("client/account/share/management/invite/action")
    Call<Object> getActionId(@Query("data") Object data);


    /**
     * Unlike every other method in this interface it takes no parameters, so it sends a bare GET.
     */
    @GET("client/account/share/record/select/list")
    Call<Object> selectList();

    @GET("client/account/share/booking/record/list")
    Call<Object> recordList(@Query("data") Object data);

    @GET("client/account/share/booking/statistic")
    Call<Object> bookStatistics(@Query("data") Object data);

    @GET("client/account/share/booking/statistic/category/booking/list")
    Call<Object> categoryBillList(@Query("data") Object data);

    /**
     * This has the same name as billListByTime in BelrovanBookApi, but it uses the share path and
     * query data.
     */
    @GET("client/account/share/booking/bill/booking/list")
    Call<Object> billListByTime(@Query("data") Object data);

    /**
     * BelrovanAssetApi.assetSelectList reads a non-share path with an accountId string; this
     * variant reads the share path with one data value.
     */
    @GET("client/account/share/asset/select/list")
    Call<Object> assetSelectList(@Query("data") Object data);

    @POST("client/account/share/asset/member/set")
    Call<Object> memberSetAssets(@Body Object body);

    @POST("client/account/share/management/booking/show/members")
    Call<Object> homeShowMember(@Body Object body);
}
