package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;

/**
 * Refund lookup and removal each take one object that is serialized as the body.
 */
public interface BelrovanRefundApi {
    @GET("client/account/booking/refund/info")
    Call<Object> refundInfo(@Body Object object);

    @DELETE("client/account/booking/refund/delete")
    Call<Object> refundDelete(@Body Object object);
}
