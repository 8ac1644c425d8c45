/*
 * Fetches the backup setting with a bodiless, parameterless GET.
 */
package com.belrovan.xd.model.api;

import retrofit2.Call;
import retrofit2.http.GET;

public interface BelrovanBackupApi {
    @GET("client/data/backUp/setting")
    Call<Object> backUpSetting();
}
