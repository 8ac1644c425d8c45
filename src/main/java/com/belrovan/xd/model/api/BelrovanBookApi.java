/*
 * Declares Retrofit requests for account books and their bookings: lists and details, statistics
 * and rankings, categories and budgets, bill import actions, recurring bookings, custom category
 * pictures, and AI chat settings and bookings. Each method only describes a request; Retrofit's
 * proxy builds it, and the returned Call runs once and yields the converted body as a bare Object.
 * Reads take query values or a query map, and writes send one body object. Primitive query values
 * are always written, since they cannot be null, while a null String is left out of the URL.
 */
package com.belrovan.xd.model.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface BelrovanBookApi {

    @GET("client/mine/account/list")
    Call<Object> accountList();

    @GET("client/account/info")
    Call<Object> accountInfo(@Query("_id") String id);

    /**
     * The bounds are longs and type and startDay are ints, so four of the five values always reach
     * the URL; a null id is the only one Retrofit would drop.
     */
    @GET("client/account/booking/home")
    Call<Object> bookDetail(@Query("_id") String id,
                            @Query("timeStart") long timeStart,
                            @Query("timeEnd") long timeEnd,
                            @Query("type") int type,
                            @Query("startDay") int startDay);

    @GET("client/account/booking/calendar")
    Call<Object> calendarDetail(@Query("_id") String id,
                                @Query("timeStart") long timeStart,
                                @Query("timeEnd") long timeEnd);

    /**
     * year, startDay and total are plain ints sent as decimal text, so a zero total is still sent
     * rather than omitted.
     */
    @GET("client/account/booking/bill/year/statistic")
    Call<Object> yearStatistic(@Query("_id") String id,
                               @Query("year") int year,
                               @Query("startDay") int startDay,
                               @Query("total") int total);

    @GET("client/account/category/management")
    Call<Object> management(@Query("_id") String id);

    @GET("client/account/booking/bill")
    Call<Object> bookingBill(@Query("_id") String id);

    @GET("client/asset/range/select/list")
    Call<Object> assetList(@Query("accountId") String id);

    @GET("client/budget/category/select")
    Call<Object> categoryList(@Query("_id") String id);

    /**
     * Budget reads name the book by accountId rather than the _id used by the book detail reads,
     * and pass month and year as separate ints plus startDay.
     */
    @GET("client/budget/category/info")
    Call<Object> categoryBudgetDetail(@Query("accountId") String id,
                                      @Query("categoryId") String categoryId,
                                      @Query("timeM") int timeM,
                                      @Query("timeY") int timeY,
                                      @Query("startDay") int startDay);

    /**
     * Uses the same addressing as categoryBudgetDetail, minus the categoryId and plus a reuseLast
     * int.
     */
    @GET("client/budget/info")
    Call<Object> monthBudgetDetail(@Query("accountId") String id,
                                   @Query("timeM") int timeM,
                                   @Query("timeY") int timeY,
                                   @Query("startDay") int startDay,
                                   @Query("reuseLast") int reuseLast);

    @GET("client/account/booking/statistic")
    Call<Object> bookStatistics(@Query("_id") String id,
                                @Query("timeStart") long timeStart,
                                @Query("timeEnd") long timeEnd,
                                @Query("timeType") int timeType);

    /**
     * accountIds is one String, so the caller must already have joined several book ids; Retrofit
     * encodes the whole value as a single query parameter.
     */
    @GET("client/account/booking/multiple/statistic")
    Call<Object> booksStatistics(@Query("accountIds") String ids,
                                 @Query("timeStart") long timeStart,
                                 @Query("timeEnd") long timeEnd,
                                 @Query("timeType") int timeType);

    /**
     * index and limit are ints sent on every request, so each call names an explicit page rather
     * than leaving it to a server default.
     */
    @GET("client/account/booking/statistic/rank/booking/list")
    Call<Object> billRankList(@Query("_id") String id,
                              @Query("timeStart") long timeStart,
                              @Query("timeEnd") long timeEnd,
                              @Query("direction") int direction,
                              @Query("index") int index,
                              @Query("limit") int limit);

    /**
     * Import actions use two path sets, allIn and the plain action path, and each set has a check
     * POST, an info GET by actionId and a confirm POST.
     */
    @GET("client/account/booking/in/action/allIn/info")
    Call<Object> importBillsInfo(@Query("actionId") String id);

    @POST("client/account/booking/in/action/allIn/confirm")
    Call<Object> allInCategoryDispose(@Body Object body);

    @POST("client/account/booking/in/action/allIn/check")
    Call<Object> uploadAllBills(@Body Object body);

    @POST("client/account/booking/in/action/check")
    Call<Object> uploadBookingIds(@Body Object body);

    @GET("client/account/booking/in/action/channel")
    Call<Object> channelList(@Query("template") int template);

    @GET("client/account/booking/in/action/info")
    Call<Object> bookingList(@Query("actionId") String id);

    @POST("client/account/booking/in/action/confirm")
    Call<Object> categoryDispose(@Body Object body);

    @POST("client/account/select")
    Call<Object> useBook(@Body Object body);

    @PUT("client/account/create")
    Call<Object> createAccount(@Body Object body);

    @POST("client/account/update")
    Call<Object> updateAccount(@Body Object body);

    /**
     * Each map entry becomes a query parameter. Retrofit rejects a null key or value with an
     * IllegalArgumentException when the request is built, so callers must leave absent fields out
     * of the map.
     */
    @GET("client/mine/account/info")
    Call<Object> accountDetail(@QueryMap Map<String, Object> params);

    @DELETE("client/account/delete")
    Call<Object> deleteAccount(@Query("_id") String id);

    @PUT("client/account/category/create")
    Call<Object> createCategory(@Body Object body);

    @POST("client/account/category/update")
    Call<Object> updateCategory(@Body Object body);

    /**
     * Deleting a category needs a body, and Retrofit's DELETE annotation allows none, hence the
     * generic HTTP form with hasBody.
     */
    @HTTP(method = "DELETE", path = "client/account/category/delete", hasBody = true)
    Call<Object> deleteCategory(@Body Object body);

    @PUT("client/budget/create")
    Call<Object> createBudget(@Body Object body);

    @POST("client/budget/update")
    Call<Object> updateBudget(@Body Object body);

    /**
     * Books, budgets, bills, pictures, regular bookings and AI bookings are instead deleted by a
     * single _id query value with no body.
     */
    @DELETE("client/budget/delete")
    Call<Object> deleteBudget(@Query("_id") String id);

    @POST("client/budget/reuse/last/month")
    Call<Object> reuseLastMonth(@Body Object body);

    @PUT("client/account/booking/create")
    Call<Object> createBill(@Body Object body);

    @POST("client/account/booking/update")
    Call<Object> updateBill(@Body Object body);

    @DELETE("client/account/booking/delete")
    Call<Object> deleteBill(@Query("_id") String id);

    @POST("client/account/booking/clean")
    Call<Object> clean(@Body Object body);

    @GET("client/account/booking/bill/statistic")
    Call<Object> billStatistic(@Query("_id") String id);

    /**
     * Import goes out as a POST body. Export at bookingOut is a GET, so its options travel in a
     * query map under the same non-null rule as accountDetail.
     */
    @POST("client/account/booking/in")
    Call<Object> bookingIn(@Body Object body);

    @GET("client/account/booking/out")
    Call<Object> bookingOut(@QueryMap Map<String, Object> params);

    @GET("client/account/category/custom/pic/list")
    Call<Object> picList();

    @PUT("client/account/category/custom/pic/create")
    Call<Object> createCustomPic(@Body Object body);

    @POST("client/account/category/custom/update")
    Call<Object> updateCustomPic(@Body Object body);

    @DELETE("client/account/category/custom/pic/delete")
    Call<Object> deleteCustomPic(@Query("_id") String id);

    @PUT("client/account/category/custom/create")
    Call<Object> createCustomCategory(@Body Object body);

    @GET("client/account/booking/bill/booking/list")
    Call<Object> billListByTime(@QueryMap Map<String, Object> params);

    @GET("client/account/booking/bill/more/list")
    Call<Object> moreList(@Query("_id") String id, @Query("year") int year);

    /**
     * Filters one category across books using joined accountIds, an int sortType, long bounds and
     * index/limit paging.
     */
    @GET("client/account/booking/multiple/statistic/category/booking/list")
    Call<Object> multipleBillList(@Query("accountIds") String ids,
                                  @Query("categoryId") String categoryId,
                                  @Query("sortType") int sortType,
                                  @Query("timeStart") long timeStart,
                                  @Query("timeEnd") long timeEnd,
                                  @Query("index") int index,
                                  @Query("limit") int limit);

    /**
     * Mirrors multipleBillList, with tagId in place of categoryId and an extra direction int
     * between the bounds and the paging values.
     */
    @GET("client/account/booking/multiple/statistic/tag/booking/list")
    Call<Object> multipleTagBillList(@Query("accountIds") String ids,
                                  @Query("tagId") String tagId,
                                  @Query("sortType") int sortType,
                                  @Query("timeStart") long timeStart,
                                  @Query("timeEnd") long timeEnd,
                                  @Query("direction") int direction,
                                  @Query("index") int index,
                                  @Query("limit") int limit);

    /**
     * Like most create routes here this uses PUT, while the matching update is a POST;
     * createAction, by contrast, starts a new import action with a POST.
     */
    @PUT("client/regular/booking/create")
    Call<Object> createRegular(@Body Object body);

    @GET("client/regular/booking/info")
    Call<Object> regularInfo(@QueryMap Map<String, Object> params);

    @POST("client/regular/booking/update")
    Call<Object> updateRegular(@Body Object body);

    @GET("client/regular/booking/list")
    Call<Object> regularList();

    @DELETE("client/regular/booking/delete")
    Call<Object> deleteRegular(@Query("_id") String id);

    @PUT("client/ai/auto/account/booking/create")
    Call<Object> autoCreate(@Body Object body);

    @POST("client/account/booking/in/action")
    Call<Object> createAction(@Body Object body);

    @PUT("client/ai/screen/capture/booking/create")
    Call<Object> screenShotCreate(@Body Object body);

    /**
     * Chat history is read through a query map, so its paging or filter keys are whatever the
     * caller puts in, under the same non-null rule.
     */
    @GET("client/ai/chat/list")
    Call<Object> aiList(@QueryMap Map<String, Object> params);

    @PUT("client/ai/chat/create")
    Call<Object> createAi(@Body Object body);

    @GET("client/ai/chat/setting")
    Call<Object> getSet();

    @POST("client/ai/chat/robot/avatar")
    Call<Object> updateAiAvatar(@Body Object body);

    @POST("client/ai/chat/voice/change")
    Call<Object> updateVoiceUrl(@Body Object body);

    @POST("client/ai/chat/background/image/update")
    Call<Object> updateBackgroundImages(@Body Object body);

    @GET("client/ai/chat/background/style/list")
    Call<Object> getCustomStyleList();

    @POST("client/ai/chat/background/style/select")
    Call<Object> changeStyle(@Body Object body);

    @GET("client/ai/chat/style")
    Call<Object> getStyle();

    /**
     * Chat actions are removed with a body through the generic HTTP DELETE, whereas deleteAi below
     * removes a chat booking by its _id query value.
     */
    @HTTP(method = "DELETE", path = "client/ai/chat/action/delete", hasBody = true)
    Call<Object> deleteChat(@Body Object body);

    @DELETE("client/ai/chat/data/clean")
    Call<Object> cleanChat(@Query("type") int type);

    /**
     * Each chat switch is a pair: off is a bodiless DELETE, and on is a POST that Retrofit sends
     * with an empty body because no parameter supplies one.
     */
    @DELETE("client/ai/chat/interaction/off")
    Call<Object> offInteraction();

    @POST("client/ai/chat/interaction/on")
    Call<Object> openInteraction();

    @DELETE("client/ai/chat/identify/asset/off")
    Call<Object> offAsset();

    @POST("client/ai/chat/identify/asset/on")
    Call<Object> openAsset();

    @DELETE("client/ai/chat/identify/tag/off")
    Call<Object> offTag();

    @POST("client/ai/chat/identify/tag/on")
    Call<Object> openTag();

    @DELETE("client/ai/chat/booking/delete")
    Call<Object> deleteAi(@Query("_id") String id);

    @GET("client/account/cover/list")
    Call<Object> coverList();

    @GET("client/account/booking/info")
    Call<Object> billInfo(@Query("_id") String id);

    /**
     * The new order travels as one POST body, unlike BelrovanHomeNavigationApi.navigationRank,
     * which sends its rank as a query string.
     */
    @POST("client/account/category/rank")
    Call<Object> rankCategory(@Body Object body);
}
