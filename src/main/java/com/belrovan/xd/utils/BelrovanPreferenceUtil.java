package com.belrovan.xd.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置工具类
 * 保存登录 token 等少量键值
 */
public class BelrovanPreferenceUtil {

    private static final String PREFS_NAME = "belrovan_prefs";
    private static final String KEY_TOKEN = "token";

    /**
     * 保存 token
     */
    public static void saveToken(Context context, String token) {
        getPrefs(context).edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * 获取 token，未保存时返回 null
     */
    public static String getToken(Context context) {
        return getPrefs(context).getString(KEY_TOKEN, null);
    }

    /**
     * 清除 token
     */
    public static void clearToken(Context context) {
        getPrefs(context).edit().remove(KEY_TOKEN).apply();
    }

    /**
     * 清除全部偏好设置
     */
    public static void clearAll(Context context) {
        getPrefs(context).edit().clear().apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
