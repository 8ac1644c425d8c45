package com.belrovan.xd.model.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.QueryMap;

/**
 * Refund lookup sends its fields in the query, as a GET carries no body; removal takes one object
 * that is serialized as the body.
 */
public interface BelrovanRefundApi {
    @GET("client/account/booking/refund/info")
    Call<Object> refundInfo(@QueryMap Map<String, Object> params);

    @HTTP(method = "DELETE", path = "client/account/booking/refund/delete", hasBody = true)
    Call<Object> refundDelete(@Body Object body);
}
