/*
 * Shows the settings rows and keeps two on/off preferences in the system config. The user-info,
 * account and about rows open their screen on top of this one, and the switches write their state
 * as soon as they change. onCreate attaches the listeners before loadSettings, so the stored
 * values are applied to switches that already have listeners.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.utils.system.BelrovanSystemUtil;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Settings screen. The user-info, account and about rows open their own activities; the two
 * switches are kept in the system config.
 */
public class BelrovanSettingActivity extends AppCompatActivity {

    /**
     * Config keys for the two switches. Values saved under one name are not read back if the name
     * changes.
     */
    private static final String KEY_NOTIFICATION = "setting_notification";
    private static final String KEY_PULL_REFRESH = "setting_pull_refresh";

    private LinearLayout llUserInfo;
    private LinearLayout llAccount;
    private LinearLayout llBackup;
    private LinearLayout llPassword;
    private LinearLayout llAbout;
    private Switch switchNotification;
    private Switch switchPullRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_setting);

        initViews();
        // Runs before loadSettings, so the switch listeners already exist when the stored state is
        // applied.
        setupListeners();
        loadSettings();
    }

    private void initViews() {
        llUserInfo = findViewById(R.id.ll_user_info);
        llAccount = findViewById(R.id.ll_account);
        llBackup = findViewById(R.id.ll_backup);
        llPassword = findViewById(R.id.ll_password);
        llAbout = findViewById(R.id.ll_about);
        switchNotification = findViewById(R.id.switch_notification);
        switchPullRefresh = findViewById(R.id.switch_pull_refresh);
    }

    private void setupListeners() {
        llUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new screen opens on top without finishing this one, so back returns to the
                // settings.
                Intent intent = new Intent(BelrovanSettingActivity.this, BelrovanUserActivity.class);
                startActivity(intent);
            }
        });

        llAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BelrovanSettingActivity.this, BelrovanAccountManageActivity.class);
                startActivity(intent);
            }
        });

        llBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        llPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        llAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BelrovanSettingActivity.this, BelrovanAboutActivity.class);
                startActivity(intent);
            }
        });

        // Each toggle is saved at once, with no separate save step, so the stored value follows
        // the switch after any change.
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 消息通知开关
                BelrovanSystemUtil.SystemConfigManager.saveBooleanConfig(KEY_NOTIFICATION, isChecked);
            }
        });

        switchPullRefresh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 下拉刷新开关
                BelrovanSystemUtil.SystemConfigManager.saveBooleanConfig(KEY_PULL_REFRESH, isChecked);
            }
        });
    }

    private void loadSettings() {
        // Missing keys read as false, so both switches start off the first time. Because the
        // listeners are already attached, setChecked(true) fires them and writes the same true
        // value back, while setChecked(false) on an unchecked switch fires nothing.
        switchNotification.setChecked(BelrovanSystemUtil.SystemConfigManager.getBooleanConfig(KEY_NOTIFICATION, false));
        switchPullRefresh.setChecked(BelrovanSystemUtil.SystemConfigManager.getBooleanConfig(KEY_PULL_REFRESH, false));
    }
}
