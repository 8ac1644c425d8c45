/*
 * Shows the about screen, which holds the app name from the string resources and the build's
 * version name after the 版本 prefix. It fills both texts once in onCreate.
 */
package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.BuildConfig;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 关于页面: app name and version.
 */
public class BelrovanAboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_about);
        setTitle("关于");

        TextView tvAppName = findViewById(R.id.tv_app_name);
        TextView tvVersion = findViewById(R.id.tv_version);
        tvAppName.setText(getString(R.string.app_name));
        tvVersion.setText("版本 " + BuildConfig.VERSION_NAME);
    }
}
