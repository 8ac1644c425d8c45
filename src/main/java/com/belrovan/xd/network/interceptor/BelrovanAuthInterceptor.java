package com.belrovan.xd.network.interceptor;

import android.content.Context;

import com.belrovan.xd.utils.BelrovanPreferenceUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 认证拦截器
 * 为每个请求添加已保存的 token（请求头 Authorization）
 */
public class BelrovanAuthInterceptor implements Interceptor {

    private static final String HEADER_AUTHORIZATION = "Authorization";

    private final Context context;

    public BelrovanAuthInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The token is read on every request, so a login or logout takes effect without
        // rebuilding the client.
        String token = BelrovanPreferenceUtil.getToken(context);
        if (token == null || token.isEmpty()) {
            return chain.proceed(request);
        }
        Request authorized = request.newBuilder()
                .header(HEADER_AUTHORIZATION, token)
                .build();
        return chain.proceed(authorized);
    }
}
