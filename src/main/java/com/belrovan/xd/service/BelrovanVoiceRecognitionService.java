package com.belrovan.xd.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import androidx.annotation.NonNull;

import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.utils.BelrovanVoiceParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音识别服务
 * 基于系统 SpeechRecognizer，把识别文本交给回调，并用 BelrovanVoiceParser 解析成账单
 */
public class BelrovanVoiceRecognitionService {

    private static final String TAG = "VoiceRecognitionService";

    private final Context mContext;
    private final BelrovanVoiceParser mVoiceParser;
    private SpeechRecognizer mSpeechRecognizer;
    private VoiceRecognitionCallback mCallback;
    private boolean mIsListening = false;

    /**
     * 语音识别回调接口
     */
    public interface VoiceRecognitionCallback {
        /**
         * @param commands 全部候选识别结果
         * @param recognizedText 最佳识别结果
         */
        void onVoiceResult(List<String> commands, String recognizedText);

        void onVoiceError(String errorMessage);

        void onListeningStateChanged(boolean isListening);
    }

    /**
     * Must be called on the main thread, as SpeechRecognizer requires.
     */
    public BelrovanVoiceRecognitionService(@NonNull Context context) {
        this.mContext = context.getApplicationContext();
        this.mVoiceParser = new BelrovanVoiceParser();
        this.mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
        this.mSpeechRecognizer.setRecognitionListener(new RecognitionListenerImpl());
    }

    public void setCallback(VoiceRecognitionCallback callback) {
        this.mCallback = callback;
    }

    /**
     * 语音识别是否可用
     */
    public boolean isRecognitionAvailable() {
        return SpeechRecognizer.isRecognitionAvailable(mContext);
    }

    /**
     * 开始语音识别
     */
    public void startListening() {
        // A running session is cancelled first, so a second start begins a fresh one.
        if (mIsListening) {
            mSpeechRecognizer.cancel();
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());

        try {
            mSpeechRecognizer.startListening(intent);
            setListening(true);
        } catch (SecurityException e) {
            Log.e(TAG, "权限错误", e);
            notifyError("权限不足");
        }
    }

    /**
     * 停止录音，已录入的语音仍会给出识别结果
     */
    public void stopListening() {
        if (mSpeechRecognizer != null && mIsListening) {
            mSpeechRecognizer.stopListening();
        }
    }

    /**
     * 解析语音文本为账单
     */
    public List<BelrovanBill> parseVoiceToBill(String voiceText) {
        return mVoiceParser.parseVoiceText(voiceText);
    }

    /**
     * 销毁服务
     */
    public void destroy() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.cancel();
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
        mIsListening = false;
        mCallback = null;
    }

    private void setListening(boolean listening) {
        if (mIsListening != listening) {
            mIsListening = listening;
            if (mCallback != null) {
                mCallback.onListeningStateChanged(listening);
            }
        }
    }

    private void notifyError(String message) {
        setListening(false);
        if (mCallback != null) {
            mCallback.onVoiceError(message);
        }
    }

    private class RecognitionListenerImpl implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.d(TAG, "准备录音");
            setListening(true);
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.d(TAG, "开始说话");
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "说话结束");
        }

        @Override
        public void onError(int error) {
            Log.e(TAG, "语音识别错误: " + error);
            notifyError(BelrovanPrivacyFriendlyVoiceService.getErrorMessage(error));
        }

        @Override
        public void onResults(Bundle results) {
            setListening(false);
            List<String> resultList = results != null
                    ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
            if (resultList == null || resultList.isEmpty()) {
                notifyError(BelrovanPrivacyFriendlyVoiceService.getErrorMessage(SpeechRecognizer.ERROR_NO_MATCH));
                return;
            }
            // The recogniser orders results by confidence, so the first one is the best.
            if (mCallback != null) {
                mCallback.onVoiceResult(new ArrayList<>(resultList), resultList.get(0));
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
