/*
 * Reads the navigation and tool-management lists. Its two writes pass their values in the query
 * rather than in a body.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BelrovanHomeNavigationApi {
    @GET("client/home/navigation/more/home")
    Call<Object> navigationList();

    @GET("client/home/navigation/other/tool/management")
    Call<Object> managementList();

    /**
     * The Object query value is turned into text by the string converter, which by default calls
     * toString.
     */
    @POST("client/home/navigation/other/tool/management/update")
    Call<Object> managementUpdate(@Query("data") Object data);

    @POST("client/home/navigation/rank")
    Call<Object> navigationRank(@Query("rank") String rank);
}
