/*
 * Declares one Retrofit POST endpoint that sends any body object for a review action.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BelrovanScoreApi {

    @POST("client/guide/app/store/review/action")
    Call<Object> action(@Body Object params);
}
