/*
 * Shows the splash layout for two seconds, then opens the login screen and finishes itself so that
 * back does not return here. The delayed task is posted to a main-looper handler, so it runs on
 * the UI thread.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import uni.dcloud.io.uniplugin_module.R;

public class BelrovanSplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the login screen opens.
     */
    private static final long SPLASH_DELAY = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_splash);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(BelrovanSplashActivity.this, BelrovanLoginActivity.class);
                startActivity(intent);
                finish();
            }
        }, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends also cancels the opening of login.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
