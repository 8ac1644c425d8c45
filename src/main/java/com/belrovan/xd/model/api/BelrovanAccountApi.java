/*
 * Declares Retrofit requests for sign-in, captcha, binding and unbinding, profile info, feedback,
 * version check, upload token, logout and unregister. Each method returns an unexecuted Call that
 * can run once. The converter hands back the response body as a plain Object, which the caller
 * must inspect.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface BelrovanAccountApi {
    @GET("client/info")
    Call<Object> info(@Query("banner") int isBanner,
                      @Query("rewardNotice") int rewardNotice,
                      @Query("updateApp") int updateApp);

    @GET("client/getCaptcha")
    Call<Object> getCaptcha(@Query("phone") String phone,
                            @Query("timestamp") long timestamp,
                            @Query("token") String token);

    @POST("client/user/bind/check")
    Call<Object> bindCheck(@Body Object body);

    @POST("client/checkUserIsExist")
    Call<Object> checkUserIsExist(@Body Object body);

    @PUT("client/feedback/create")
    Call<Object> createFeedback(@Body Object body);

    /**
     * Shares the client/info path with info above, so only the HTTP method tells the two requests
     * apart: here it is a POST with a serialized body.
     */
    @POST("client/info")
    Call<Object> update(@Body Object body);

    @GET("app/version/check")
    Call<Object> checkVersion();

    @GET("common/qiniu/upload/token")
    Call<Object> getUploadToken();

    @POST("client/login")
    Call<Object> login(@Body Object body);

    @POST("client/auto/login")
    Call<Object> autoLogin(@Body Object body);

    @POST("client/user/location")
    Call<Object> location();

    @DELETE("client/logout")
    Call<Object> logout();

    @POST("client/bind")
    Call<Object> bind(@Body Object body);

    @GET("client/user/wx/jz/config")
    Call<Object> wechatInfo();

    @DELETE("client/user/unBind/wx")
    Call<Object> unbindWx();

    /**
     * Retrofit's DELETE annotation does not allow a body, so the generic HTTP form with hasBody
     * set is needed to send one.
     */
    @HTTP(method = "DELETE", path = "client/user/unBind/phone", hasBody = true)
    Call<Object> unbindPhone(@Body Object body);

    @POST("client/unregister")
    Call<Object> unregister();
}
