/*
 * Declares Retrofit requests for membership products and payments. Most reads pass one data query
 * value, which the string converter renders as text. The result uploads and the sale join post one
 * serialized body, and two product reads take no parameters.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BelrovanMemberApi {

    @GET("app/vip/home")
    Call<Object> productList(@Query("data") Object data);

    @GET("app/pay/wxpay/app")
    Call<Object> wxPay(@Query("data") Object data);

    @GET("app/pay/wxpay/xcx")
    Call<Object> wxXcxPay(@Query("data") Object data);

    @GET("app/pay/alipay/app")
    Call<Object> aliPay(@Query("data") Object data);

    @GET("app/pay/applepay/app")
    Call<Object> applePay(@Query("data") Object data);

    @POST("app/pay/applepay/app/result")
    Call<Object> appResultCallBack(@Body Object body);

    @GET("app/pay/appleiap/app")
    Call<Object> appleIap(@Query("data") Object data);

    /**
     * Unlike the app/ and client/ routes here, this path sits under callback/, but it still
     * resolves against the same base URL.
     */
    @POST("callback/apple/upload")
    Call<Object> uploadResultCallBack(@Body Object body);


    @GET("client/user/order/pay/success")
    Call<Object> pollSuccess(@Query("data") Object data);

    @GET("app/guide/vip/product")
    Call<Object> guideProduct(@Query("data") Object data);

    @GET("client/user/vip/upgrade/vipInfinite/data")
    Call<Object> priceDiffProduct();

    @GET("client/user/vipInfinite/flash/sale/data")
    Call<Object> discountProduct();

    @POST("client/user/vipInfinite/flash/sale/join")
    Call<Object> saleJoin(@Body Object body);
}
