/*
 * Wraps the platform SpeechRecognizer for free-form Chinese dictation and gates each session on a
 * stored privacy consent flag. A session ends on a result, an error or a ten-second timeout.
 * startListening runs the consent check, installs a RecognitionListener and starts the recognizer;
 * only then does it mark the session as listening and arm a Timer. The listener, the timer and
 * stopListening share mIsListening and mCallback. Results and errors go through cleanup, which
 * clears the flag, cancels the timer and cancels the recognizer shortly afterwards. The consent
 * flag and the date of the daily clear live in shared preferences.
 */
package com.belrovan.xd.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 隐私友好的语音识别服务
 * 功能：提供语音识别功能，保护用户隐私
 */
public class BelrovanPrivacyFriendlyVoiceService {
    
    private static final String TAG = "PrivacyVoiceService";
    
    // 隐私保护相关常量
    private static final String PREF_NAME = "voice_privacy_prefs";
    private static final String KEY_HAS_USED_VOICE = "has_used_voice";
    private static final String KEY_DATA_CLEARED_DATE = "data_cleared_date";
    
    // 语音识别相关
    private SpeechRecognizer mSpeechRecognizer;
    /**
     * True from a successful start until stopListening, cleanup or the timeout. It blocks a second
     * startListening and lets the timeout skip sessions that have already ended.
     */
    private boolean mIsListening = false;
    private boolean mIsDataProcessed = false;
    
    // 上下文和监听器
    private Context mContext;
    private VoiceCallback mCallback;
    
    // 超时控制
    private Timer mListeningTimer;
    /**
     * Delay in milliseconds before the timer forces the session to stop.
     */
    private static final int MAX_LISTENING_TIME = 10000; // 10秒
    /**
     * Set at the start of each session, before the privacy check, and used in onResults to compute
     * recognitionTime. The reported time therefore includes the check and the recognizer's
     * start-up.
     */
    private long mStartTime;
    
    /**
     * 构造方法
     * @param context 上下文
     */
    public BelrovanPrivacyFriendlyVoiceService(@NonNull Context context) {
        this.mContext = context.getApplicationContext();
        // The recognizer is created once here and reused for every session until destroy releases
        // it.
        this.mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
    }
    
    /**
     * 语音识别回调接口
     */
    public interface VoiceCallback {
        /**
         * 识别结果回调
         * @param results 识别结果列表
         * @param topResult 最高置信度结果
         * @param recognitionTime 识别耗时（毫秒）
         */
        void onVoiceResult(@NonNull List<String> results, @NonNull String topResult, long recognitionTime);
        
        /**
         * 语音识别错误回调
         * @param errorMessage 错误信息
         */
        void onVoiceError(@NonNull String errorMessage);
        
        /**
         * 录音状态变化回调
         * @param isListening 是否正在录音
         */
        void onListeningStateChanged(boolean isListening);
        
        /**
         * 隐私检查完成回调
         */
        void onPrivacyCompliant();
    }
    
    /**
     * 开始语音识别
     * @param callback 语音识别回调
     */
    public void startListening(@NonNull VoiceCallback callback) {
        // A duplicate request is dropped without calling the new callback.
        if (mIsListening) {
            Log.w(TAG, "已在录音中，忽略重复请求");
            return;
        }
        
        // The callback is stored before the privacy check so that a failed check reports to this
        // caller.
        mCallback = callback;
        mStartTime = System.currentTimeMillis();
        
        // 隐私保护检查
        if (!performPrivacyCheck()) {
            if (mCallback != null) {
                mCallback.onVoiceError("隐私检查失败");
            }
            return;
        }
        
        // 设置语音识别监听器
        setupRecognitionListener();
        
        // 开始语音识别；启动失败时已报告错误，不进入录音状态
        if (!startSpeechRecognition()) {
            return;
        }
        
        // The flag is set only after startListening succeeded, so a failed start leaves the
        // service idle and a later retry is accepted.
        mIsListening = true;
        mCallback.onListeningStateChanged(true);
        Log.d(TAG, "开始隐私友好的语音识别");
        
        // 启动录音超时计时器
        startListeningTimer();
    }
    
    /**
     * 执行隐私检查
     * @return 是否通过隐私检查
     */
    private boolean performPrivacyCheck() {
        // Consent is the only condition that can fail this check; the rest records first use and
        // runs the daily clear.
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        
        // 检查是否已经同意隐私条款
        boolean hasAgreed = prefs.getBoolean("privacy_agreed", false);
        if (!hasAgreed) {
            Log.w(TAG, "用户尚未同意隐私条款");
            return false;
        }
        
        // 检查是否曾经使用过语音功能
        boolean hasUsedVoice = prefs.getBoolean(KEY_HAS_USED_VOICE, false);
        if (!hasUsedVoice) {
            Log.i(TAG, "首次使用语音功能，记录使用历史");
            prefs.edit().putBoolean(KEY_HAS_USED_VOICE, true).apply();
        }
        
        // 每日清理一次数据
        String lastClearedDate = prefs.getString(KEY_DATA_CLEARED_DATE, "");
        String currentDate = getCurrentDate();
        // Dates are formatted in the default locale's date style, so the clear runs whenever the
        // formatted day differs from the stored one, including the first time, when no date is
        // stored.
        if (!lastClearedDate.equals(currentDate)) {
            Log.d(TAG, "每日数据清理检查");
            clearSensitiveData();
            prefs.edit().putString(KEY_DATA_CLEARED_DATE, currentDate).apply();
        }
        
        return true;
    }
    
    /**
     * 设置语音识别监听器
     */
    private void setupRecognitionListener() {
        // The listener is installed again at each session start, replacing the previous one on the
        // same recognizer.
        mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
                Log.d(TAG, "准备录音");
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.d(TAG, "开始语音识别");
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                // 不保存音频数据，保护隐私
            }

            @Override
            public void onEndOfSpeech() {
                Log.d(TAG, "结束录音");
                // Once speech has ended the timeout no longer applies, but the session still waits
                // for onResults or onError.
                stopListeningTimer();
            }

            @Override
            public void onError(int errorCode) {
                // cleanup runs before the callback, so isListening already returns false when
                // onVoiceError is called.
                Log.e(TAG, "语音识别错误: " + errorCode);
                
                // 无论成功还是失败，都要清理敏感数据
                cleanup();
                
                if (mCallback != null) {
                    mCallback.onVoiceError(getErrorMessage(errorCode));
                }
            }

            @Override
            public void onResults(Bundle results) {
                Log.d(TAG, "语音识别结果");
                
                // 获取识别结果
                List<String> resultList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // A null or empty list is reported as no match, as onError reports it.
                if (resultList != null && !resultList.isEmpty()) {
                    // 获取最高置信度结果
                    String topResult = resultList.get(0);
                    
                    // 将结果转换为可修改的列表
                    List<String> mutableResults = new ArrayList<>(resultList);
                    
                    // 计算识别时间
                    long recognitionTime = System.currentTimeMillis() - mStartTime;
                    
                    // 标记数据已处理，准备清理
                    mIsDataProcessed = true;
                    
                    // The callback gets a copy, so changing the list does not touch the
                    // recognizer's bundle.
                    if (mCallback != null) {
                        mCallback.onVoiceResult(mutableResults, topResult, recognitionTime);
                    }
                } else if (mCallback != null) {
                    mCallback.onVoiceError(getErrorMessage(SpeechRecognizer.ERROR_NO_MATCH));
                }
                
                // 清理数据
                cleanup();
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                Log.d(TAG, "语音事件: " + eventType);
            }
        });
    }
    
    /**
     * 开始语音识别
     * @return 识别器是否已开始
     */
    private boolean startSpeechRecognition() {
        // Asks for at most three alternatives with partial results turned off, so onPartialResults
        // receives nothing. Speech shorter than 500 ms is not accepted as input.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        
        // 设置语言模型
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, 
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        
        // 设置语言
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3); // 最多3个结果
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false); // 禁用部分结果
        
        // The calling package identifies this app to the recognition service.
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 500);
        
        try {
            mSpeechRecognizer.startListening(intent);
            return true;
        } catch (SecurityException e) {
            Log.e(TAG, "权限错误", e);
            if (mCallback != null) {
                mCallback.onVoiceError("权限不足");
            }
            return false;
        }
    }
    
    /**
     * 启动录音超时计时器
     */
    private void startListeningTimer() {
        // Cancelling first means at most one timeout is ever pending.
        stopListeningTimer(); // 先停止已有的计时器
        
        mListeningTimer = new Timer();
        mListeningTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread; the recognizer must be used on the main
                // thread, so the timeout is handed to it. The mIsListening check skips the timeout
                // once a result or error has already run cleanup.
                Log.w(TAG, "语音监听超时");
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (mIsListening) {
                        // stopListening clears the flag and reports the state change before the
                        // timeout error reaches the caller.
                        stopListening();
                        if (mCallback != null) {
                            mCallback.onVoiceError("监听超时");
                        }
                    }
                });
            }
        }, MAX_LISTENING_TIME);
    }
    
    /**
     * 停止录音超时计时器
     */
    private void stopListeningTimer() {
        if (mListeningTimer != null) {
            mListeningTimer.cancel();
            mListeningTimer = null;
        }
    }
    
    /**
     * 停止语音识别
     */
    public void stopListening() {
        // Guarded by the flag, so a call after a result, an error or a timeout does nothing and
        // does not repeat onListeningStateChanged(false).
        if (mIsListening) {
            Log.d(TAG, "停止语音识别");
            mIsListening = false;
            stopListeningTimer();
            
            if (mSpeechRecognizer != null) {
                // The recognizer's stopListening ends audio capture but still recognizes the
                // speech already heard, so onResults or onError can still arrive.
                mSpeechRecognizer.stopListening();
            }
            
            if (mCallback != null) {
                mCallback.onListeningStateChanged(false);
            }
        }
    }
    
    /**
     * 清理资源和敏感数据
     */
    private void cleanup() {
        // 停止相关计时器
        stopListeningTimer();
        
        // 标记状态
        mIsListening = false;
        
        // 清理敏感数据
        clearSensitiveData();
        
        // 延迟100毫秒后取消识别
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The null check matters because destroy runs cleanup and then sets the field to null
            // before this delayed task runs, so after destroy the cancel is skipped.
            if (mSpeechRecognizer != null) {
                mSpeechRecognizer.cancel();
            }
        }, 100);
    }
    
    /**
     * 清理敏感数据
     */
    private void clearSensitiveData() {
        // 请求垃圾回收
        System.gc();
        
        Log.d(TAG, "清除敏感数据");
    }
    
    /**
     * 获取错误消息
     * @param errorCode 错误代码
     * @return 错误消息
     */
    @NonNull
    static String getErrorMessage(int errorCode) {
        // Maps platform error codes to user-facing messages; any code not listed here falls
        // through to the default.
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                return "音频录制错误";
            case SpeechRecognizer.ERROR_CLIENT:
                return "客户端错误";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "权限不足，请在设置中允许麦克风权限";
            case SpeechRecognizer.ERROR_NETWORK:
                return "网络错误";
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "网络超时";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "未识别到语音内容";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "识别器忙碌";
            case SpeechRecognizer.ERROR_SERVER:
                return "服务器错误";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "语音超时";
            default:
                return "未知错误";
        }
    }
    
    /**
     * 获取当前日期字符串
     * @return 日期字符串
     */
    @NonNull
    private String getCurrentDate() {
        return DateFormat.getDateInstance().format(new Date());
    }
    
    /**
     * 检查是否正在录音
     * @return 是否正在录音
     */
    public boolean isListening() {
        return mIsListening;
    }
    
    /**
     * 销毁服务
     */
    public void destroy() {
        // stopListening runs first, so a live session reports onListeningStateChanged(false)
        // before cleanup runs and the recognizer is released.
        stopListening();
        cleanup();
        
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
        
        Log.d(TAG, "语音服务已销毁");
    }
    
    /**
     * 检查隐私合规性
     * @return 是否符合隐私要求
     */
    public boolean isPrivacyCompliant() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Reads the same flag that performPrivacyCheck requires, without its side effects.
        return prefs.getBoolean("privacy_agreed", false);
    }
    
    /**
     * 用户同意隐私条款
     */
    public void agreeToPrivacyPolicy() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply writes to disk asynchronously but updates the in-memory value at once, so a
        // startListening right afterwards sees the consent.
        prefs.edit().putBoolean("privacy_agreed", true).apply();
        Log.d(TAG, "用户已同意隐私条款");
        
        // Only a callback stored by an earlier startListening is told; before any session, nobody
        // is notified.
        if (mCallback != null) {
            mCallback.onPrivacyCompliant();
        }
    }
}
