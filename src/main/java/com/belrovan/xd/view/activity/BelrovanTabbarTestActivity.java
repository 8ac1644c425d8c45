/*
 * Test screen that loads the same tabbar layout with no fragments behind the tabs, and reports
 * each tabbar callback with a log line and a toast. onCreate finds the tabbar, attaches the
 * listener and then selects BelrovanTabbar.TAB_DETAIL. A missing tabbar makes each later step skip
 * quietly.
 */
package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.view.component.BelrovanTabbar;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Tabbar 测试 Activity
 * 用于测试点击事件是否正常工作
 */
public class BelrovanTabbarTestActivity extends AppCompatActivity {
    private static final String TAG = "BelrovanTabbarTestActivity";

    private BelrovanTabbar tabbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_tabbar_demo);
        Log.d(TAG, "onCreate called");

        initViews();
        setupListeners();
        
        // 初始化为第一个 Tab
        if (tabbar != null) {
            // Runs after setupListeners, so the listener is already attached when the first tab is
            // selected; the index constant comes from BelrovanTabbar itself.
            tabbar.setCurrentTab(BelrovanTabbar.TAB_DETAIL);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        try {
            tabbar = findViewById(R.id.tabbar);
            // A null tabbar is only logged; setupListeners and the selection in onCreate check for
            // it again.
            if (tabbar == null) {
                Log.e(TAG, "Failed to find tabbar view");
                return;
            }
            Log.d(TAG, "Successfully found tabbar view");
        } catch (Exception e) {
            Log.e(TAG, "Error finding views", e);
        }
    }

    /**
     * 设置监听
     */
    private void setupListeners() {
        if (tabbar == null) {
            return;
        }
        
        try {
            tabbar.setOnTabChangeListener(new BelrovanTabbar.OnTabChangeListener() {
                @Override
                public void onTabChange(int tabIndex) {
                    Log.d(TAG, "Tab changed to: " + tabIndex);
                    // The toast shows the raw index that the tabbar reported.
                    Toast.makeText(BelrovanTabbarTestActivity.this, 
                        "Tab changed to: " + tabIndex, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSmartAccountClick() {
                    Log.d(TAG, "Smart account button clicked");
                    Toast.makeText(BelrovanTabbarTestActivity.this, "智能记账按钮被点击", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAiIntercept() {
                    Log.d(TAG, "AI intercept triggered");
                    Toast.makeText(BelrovanTabbarTestActivity.this, "需要升级VIP", Toast.LENGTH_SHORT).show();
                }
            });
            
            Log.d(TAG, "Listener setup successful");
        } catch (Exception e) {
            Log.e(TAG, "Error setting up listeners", e);
        }
    }

}
