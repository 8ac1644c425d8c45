/*
 * Runs text recognition for a bitmap off the main thread and reports the outcome through
 * OCRCallback on the main thread. recognizeText starts a new worker thread, which waits one second
 * and gets a fixed list of lines from performMockOCR. The worker joins those lines into the raw
 * text and posts onSuccess through a main-looper Handler. Any exception inside the worker is
 * posted as onFailed instead.
 */
package com.belrovan.xd.service;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * OCR文字识别服务
 * 功能：识别截图中的交易信息
 * 注意：当前为模拟实现，返回固定的识别结果
 */
public class BelrovanOCRService {

    private static final String TAG = "OCRService";

    /**
     * OCR识别回调
     */
    public interface OCRCallback {
        /**
         * 识别成功回调
         * @param results 识别结果列表
         * @param rawText 原始识别文本
         */
        void onSuccess(@NonNull List<String> results, @NonNull String rawText);

        /**
         * 识别失败回调
         * @param errorMessage 错误信息
         */
        void onFailed(@NonNull String errorMessage);
    }

    /**
     * 识别图片中的文字
     * @param bitmap 图片Bitmap
     * @param callback 回调接口
     */
    public void recognizeText(@NonNull Bitmap bitmap, @NonNull OCRCallback callback) {
        try {
            // 这里使用简化的模拟实现，在后台线程执行
            new Thread(() -> {
                try {
                    // 模拟OCR识别延迟
                    Thread.sleep(1000);
                    
                    // 模拟识别结果
                    List<String> results = performMockOCR(bitmap);
                    // The lines are joined with newlines, so five lines give a string with four
                    // newlines.
                    String rawText = String.join("\n", results);
                    
                    // 在主线程返回结果
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callback != null) {
                            callback.onSuccess(results, rawText);
                        }
                    });
                    
                } catch (Exception e) {
                    Log.e(TAG, "OCR识别失败", e);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callback != null) {
                            callback.onFailed("OCR识别失败: " + e.getMessage());
                        }
                    });
                }
            }).start();

        } catch (Exception e) {
            // Only a failure to create or start the thread reaches this branch. Here onFailed runs
            // on the calling thread instead of being posted.
            Log.e(TAG, "OCR识别异常", e);
            if (callback != null) {
                callback.onFailed("OCR识别异常: " + e.getMessage());
            }
        }
    }

    /**
     * 模拟OCR识别（用于演示）
     * @param bitmap 图片Bitmap
     * @return 识别结果列表
     */
    private List<String> performMockOCR(@NonNull Bitmap bitmap) {
        // 模拟OCR识别结果
        List<String> results = new ArrayList<>();
        // The bitmap is not read, and the same five strings come back on every call.
        results.add("微信支付");
        results.add("消费支出");
        results.add("¥25.80");
        results.add("2026-01-23 13:33");
        results.add("星巴克咖啡");
        return results;
    }
}
