/*
 * Stores the application object in a static field when the process creates it, then hands it to
 * the network client and then to the local store. getInstance returns null until onCreate has run.
 */
package com.belrovan.xd;

import android.app.Application;

import com.belrovan.xd.network.client.BelrovanApiClient;
import com.belrovan.xd.store.BelrovanStore;

/**
 * 应用程序入口
 */
public class BelrovanApplication extends Application {
    private static BelrovanApplication instance;
    
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        
        // 初始化网络客户端
        BelrovanApiClient.init(this);
        
        // 初始化本地存储
        BelrovanStore.getInstance().init(this);
    }
    
    public static BelrovanApplication getInstance() {
        return instance;
    }
}
