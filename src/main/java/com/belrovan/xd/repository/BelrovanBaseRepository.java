package com.belrovan.xd.repository;

import android.content.Context;

import com.belrovan.xd.network.client.BelrovanApiClient;

/**
 * Repository基类
 */
public abstract class BelrovanBaseRepository {

    protected Context context;
    protected volatile boolean isInitialized = false;

    /**
     * Keeps only the application context, so a repository never holds an Activity. The context
     * must be non-null.
     */
    public BelrovanBaseRepository(Context context) {
        this.context = context.getApplicationContext();
        initialize();
    }

    /**
     * The flag is per instance, so every new repository calls init() again with its own
     * application context.
     */
    protected synchronized void initialize() {
        if (!isInitialized) {
            // 初始化 API 客户端
            BelrovanApiClient.init(context);

            isInitialized = true;
        }
    }

    protected Context getContext() {
        return context;
    }

    /**
     * 创建 API 实例
     */
    protected <T> T createApi(Class<T> apiClass) {
        // Builds the API from the shared client that BelrovanApiClient holds.
        return BelrovanApiClient.createApi(apiClass);
    }
}
