/*
 * Requests the credit home data, passing shareAsset as an int query value.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BelrovanCreditApi {
    @GET("client/asset/credit/home")
    Call<Object> home(@Query("shareAsset") int shareAsset);

}
