/*
 * Builds one shared Retrofit instance with lenient Gson, 30-second timeouts, an optional auth
 * interceptor and basic logging, and hands out API proxies made from it. init must run before the
 * first getRetrofit call. The auth interceptor is attached only if the application context is
 * already set when the instance is built, and that instance is reused until clearRetrofit drops
 * it. The instance getters are thin wrappers over the static createApi, so the singleton itself
 * holds no state.
 */
package com.belrovan.xd.network.client;

import android.content.Context;
import android.util.Log;

import com.belrovan.xd.model.api.BelrovanAccountApi;
import com.belrovan.xd.model.api.BelrovanAssetApi;
import com.belrovan.xd.model.api.BelrovanAutoApi;
import com.belrovan.xd.model.api.BelrovanBackupApi;
import com.belrovan.xd.model.api.BelrovanBookApi;
import com.belrovan.xd.model.api.BelrovanCreditApi;
import com.belrovan.xd.model.api.BelrovanDebtApi;
import com.belrovan.xd.model.api.BelrovanDialogApi;
import com.belrovan.xd.model.api.BelrovanHomeNavigationApi;
import com.belrovan.xd.model.api.BelrovanInviteApi;
import com.belrovan.xd.model.api.BelrovanLockApi;
import com.belrovan.xd.model.api.BelrovanMemberApi;
import com.belrovan.xd.model.api.BelrovanMultiApi;
import com.belrovan.xd.model.api.BelrovanPayApi;
import com.belrovan.xd.model.api.BelrovanPushApi;
import com.belrovan.xd.model.api.BelrovanRedeemCodeApi;
import com.belrovan.xd.model.api.BelrovanRefundApi;
import com.belrovan.xd.model.api.BelrovanReimburseApi;
import com.belrovan.xd.model.api.BelrovanScoreApi;
import com.belrovan.xd.model.api.BelrovanSearchApi;
import com.belrovan.xd.model.api.BelrovanTagApi;
import com.belrovan.xd.network.interceptor.BelrovanAuthInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BelrovanApiClient {
    private static final String TAG = "BelrovanApiClient";
    /**
     * Default base URL; the system property belrovan.baseUrl replaces it when set. Retrofit
     * rejects a base URL that does not end in a slash.
     */
    private static final String BASE_URL = "https://api.ledger.example/";
    
    /**
     * Set by init and read only when Retrofit is built. Keeping the application context rather
     * than the passed one means a passed Activity is not held for the life of the process.
     */
    private static Context applicationContext;
    // volatile: the double-checked locking below must not hand out a half-built instance.
    private static volatile Retrofit retrofit;
    private static volatile BelrovanApiClient instance;

    /**
     * Calling this again replaces the context, but an already built Retrofit keeps whatever
     * interceptor setup it had until clearRetrofit runs.
     */
    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the unsynchronized read serves the common case, and the second check
     * inside the lock stops two threads that both saw null from building two clients.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (BelrovanApiClient.class) {
                if (retrofit == null) {
                    // 1. 创建 Gson 实例
                    Gson gson = new GsonBuilder()
                            .setLenient()
                            .create();

                    // 2. 创建 OkHttpClient
                    // Connect, read and write each time out after 30 seconds.
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS);

                    // 3. 添加认证拦截器
                    if (applicationContext != null) {
                        // Added before the logging interceptor, so it runs first, and its changes
                        // to the request are what the logger and the network see.
                        BelrovanAuthInterceptor authInterceptor = new BelrovanAuthInterceptor(applicationContext);
                        clientBuilder.addInterceptor(authInterceptor);
                    }

                    // 4. 添加日志拦截器（调试用）
                    HttpLoggingInterceptor loggingInterceptor = 
                            new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                                @Override
                                public void log(String message) {
                                    Log.d(TAG, "API Log: " + message);
                                }
                            });
                    // BASIC logs only the request line and the response code, time and size, never
                    // headers or bodies, so auth headers stay out of the log.
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                    clientBuilder.addInterceptor(loggingInterceptor);

                    OkHttpClient client = clientBuilder.build();

                    // 5. 创建 Retrofit
                    retrofit = new Retrofit.Builder()
                            .baseUrl(System.getProperty("belrovan.baseUrl", BASE_URL))
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build();
                }
            }
        }
        // Returns the cached instance. A later change to the system property, or a later init
        // call, has no effect until clearRetrofit forces a rebuild.
        return retrofit;
    }

    /**
     * Each call asks Retrofit for a new proxy of the interface; proxies made before clearRetrofit
     * keep using the old client.
     */
    public static <T> T createApi(Class<T> apiClass) {
        return getRetrofit().create(apiClass);
    }

    /**
     * Same double-checked pattern as getRetrofit; the instance carries no fields, so every getter
     * below behaves the same from any thread.
     */
    public static BelrovanApiClient getInstance() {
        if (instance == null) {
            synchronized (BelrovanApiClient.class) {
                if (instance == null) {
                    instance = new BelrovanApiClient();
                }
            }
        }
        return instance;
    }

    // Account 相关 API
    public BelrovanAccountApi getAccountApi() { return createApi(BelrovanAccountApi.class); }

    // Asset 相关 API
    public BelrovanAssetApi getAssetApi() { return createApi(BelrovanAssetApi.class); }

    // Auto 相关 API
    public BelrovanAutoApi getAutoApi() { return createApi(BelrovanAutoApi.class); }

    // Backup 相关 API
    public BelrovanBackupApi getBackupApi() { return createApi(BelrovanBackupApi.class); }

    // Book 相关 API
    public BelrovanBookApi getBookApi() { return createApi(BelrovanBookApi.class); }

    // Credit 相关 API
    public BelrovanCreditApi getCreditApi() { return createApi(BelrovanCreditApi.class); }

    // Debt 相关 API
    public BelrovanDebtApi getDebtApi() { return createApi(BelrovanDebtApi.class); }

    // Dialog 相关 API
    public BelrovanDialogApi getDialogApi() { return createApi(BelrovanDialogApi.class); }

    // HomeNavigation 相关 API
    public BelrovanHomeNavigationApi getHomeNavigationApi() { return createApi(BelrovanHomeNavigationApi.class); }

    // Invite 相关 API
    public BelrovanInviteApi getInviteApi() { return createApi(BelrovanInviteApi.class); }

    // Lock 相关 API
    public BelrovanLockApi getLockApi() { return createApi(BelrovanLockApi.class); }

    // Member 相关 API
    public BelrovanMemberApi getMemberApi() { return createApi(BelrovanMemberApi.class); }

    // Multi 相关 API
    public BelrovanMultiApi getMultiApi() { return createApi(BelrovanMultiApi.class); }

    // Pay 相关 API
    public BelrovanPayApi getPayApi() { return createApi(BelrovanPayApi.class); }

    // Push 相关 API
    public BelrovanPushApi getPushApi() { return createApi(BelrovanPushApi.class); }

    // RedeemCode 相关 API
    public BelrovanRedeemCodeApi getRedeemCodeApi() { return createApi(BelrovanRedeemCodeApi.class); }

    // Refund 相关 API
    public BelrovanRefundApi getRefundApi() { return createApi(BelrovanRefundApi.class); }

    // Reimburse 相关 API
    public BelrovanReimburseApi getReimburseApi() { return createApi(BelrovanReimburseApi.class); }

    // Score 相关 API
    public BelrovanScoreApi getScoreApi() { return createApi(BelrovanScoreApi.class); }

    // Search 相关 API
    public BelrovanSearchApi getSearchApi() { return createApi(BelrovanSearchApi.class); }

    // Tag 相关 API
    public BelrovanTagApi getTagApi() { return createApi(BelrovanTagApi.class); }

    // 清除 Retrofit 实例，下次使用时重新创建
    public static void clearRetrofit() {
        // Only a write to the volatile field: the next getRetrofit builds a new client, while
        // in-flight calls and existing proxies keep the old one.
        retrofit = null;
    }
}
