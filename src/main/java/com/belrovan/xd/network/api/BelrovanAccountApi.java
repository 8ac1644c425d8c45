/*
 * Declares the HTTP calls for home data, user info, books, bills and login as a Retrofit
 * interface. Retrofit turns each method into a Call whose JSON body is decoded into
 * BelrovanApiResponse around the named payload type. The repositories build an instance through
 * BelrovanApiClient's shared Retrofit, so the base URL, timeouts and interceptors come from there.
 */
package com.belrovan.xd.network.api;

import com.belrovan.xd.model.api.BelrovanApiResponse;
import com.belrovan.xd.model.dto.BelrovanLoginRequest;
import com.belrovan.xd.model.dto.BelrovanLoginResponse;
import com.belrovan.xd.model.entity.BelrovanAccount;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.model.entity.BelrovanUser;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit service for the booking endpoints. Each method only builds a Call; nothing is sent
 * until execute() or enqueue() runs it. Every body is wrapped in BelrovanApiResponse.
 */
public interface BelrovanAccountApi {

    /**
     * Both bounds go out as query parameters exactly as passed, and nothing here checks that
     * timeStart comes before timeEnd.
     */
    @GET("client/account/booking/home")
    Call<BelrovanApiResponse<Object>> getHomeData(
            @Query("_id") String accountId,
            @Query("timeStart") long timeStart,
            @Query("timeEnd") long timeEnd
    );

    @GET("client/info")
    Call<BelrovanApiResponse<BelrovanUser>> getUserInfo(@Query("banner") int banner);

    @GET("client/account/booking/list")
    Call<BelrovanApiResponse<List<BelrovanAccount>>> getAccountList();

    @PUT("client/account/booking/switch/{accountId}")
    Call<BelrovanApiResponse<Void>> switchAccount(@Path("accountId") String accountId);

    @PUT("client/account/booking/create")
    Call<BelrovanApiResponse<BelrovanBill>> createBill(@Body BelrovanBill bill);

    /**
     * Same path as getAccountList; the accountId, page and limit query parameters are what set
     * this request apart.
     */
    @GET("client/account/booking/list")
    Call<BelrovanApiResponse<List<BelrovanBill>>> getBillList(
            @Query("accountId") String accountId,
            @Query("page") int page,
            @Query("limit") int limit
    );

    @POST("client/login")
    Call<BelrovanApiResponse<BelrovanLoginResponse>> login(@Body BelrovanLoginRequest loginRequest);

    @POST("client/account/booking/create")
    Call<BelrovanApiResponse<BelrovanAccount>> createAccount(@Body BelrovanAccount account);

    @DELETE("client/account/booking/{billId}")
    Call<BelrovanApiResponse<Void>> deleteBill(@Path("billId") String billId);
}
