/*
 * Declares one Retrofit GET endpoint whose four arguments go out as the query parameters type,
 * keyword, index and limit, with an untyped Object response.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BelrovanSearchApi {

    @GET("client/account/booking/search/list")
    Call<Object> searchList(@Query("type") int type, @Query("keyword") String keyword,
                            @Query("index") int index, @Query("limit") int limit);
}
