/*
 * Edits the budget alert preferences kept in one SharedPreferences file. onCreate opens the file,
 * binds the views, fills them from stored values with fixed defaults, and only then registers
 * listeners, so the initial setChecked and setProgress calls trigger none of them and visibility
 * is updated explicitly instead. Changes stay on screen until Save writes them all and closes the
 * page; Reset only restores the default values in the views and stores nothing.
 */
package com.belrovan.xd.view.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 预算提醒设置页面
 */
public class BelrovanBudgetAlertSettingsActivity extends AppCompatActivity {

    private static final String TAG = "BudgetAlertSettingsActivity";
    /**
     * Name of the preferences file every setting on this page is read from and written to.
     */
    private static final String PREF_NAME = "belrovan_budget_alert_prefs";

    private Switch swEnableBudgetAlert;
    private SeekBar sbWarningThreshold;
    private TextView tvWarningThreshold;
    private CheckBox cbWarningNotification;
    private CheckBox cbExceededNotification;
    private CheckBox cbMonthlySummary;
    private CheckBox cbDailyReminder;
    private LinearLayout llDailyReminderTime;
    private TimePicker tpDailyReminderTime;
    private Button btnSave;
    private Button btnReset;

    /**
     * Opened in onCreate before loadSettings, which reads from it.
     */
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_budget_alert_settings);

        mPrefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        initViews();
        setupToolbar();
        loadSettings();
        setupListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        swEnableBudgetAlert = findViewById(R.id.sw_enable_budget_alert);
        sbWarningThreshold = findViewById(R.id.sb_warning_threshold);
        tvWarningThreshold = findViewById(R.id.tv_warning_threshold);
        cbWarningNotification = findViewById(R.id.cb_warning_notification);
        cbExceededNotification = findViewById(R.id.cb_exceeded_notification);
        cbMonthlySummary = findViewById(R.id.cb_monthly_summary);
        cbDailyReminder = findViewById(R.id.cb_daily_reminder);
        llDailyReminderTime = findViewById(R.id.ll_daily_reminder_time);
        tpDailyReminderTime = findViewById(R.id.tp_daily_reminder_time);
        btnSave = findViewById(R.id.btn_save);
        btnReset = findViewById(R.id.btn_reset);
    }

    /**
     * 设置工具栏
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("预算提醒设置");
        }

        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * 加载设置
     */
    private void loadSettings() {
        // 预算提醒开关
        swEnableBudgetAlert.setChecked(mPrefs.getBoolean("enable_budget_alert", true));

        // 预警阈值
        int warningThreshold = mPrefs.getInt("warning_threshold", 80);
        // The label is set here too, because the SeekBar listener ignores programmatic progress
        // changes.
        sbWarningThreshold.setProgress(warningThreshold);
        tvWarningThreshold.setText(warningThreshold + "%");

        // 通知选项
        cbWarningNotification.setChecked(mPrefs.getBoolean("warning_notification", true));
        cbExceededNotification.setChecked(mPrefs.getBoolean("exceeded_notification", true));
        cbMonthlySummary.setChecked(mPrefs.getBoolean("monthly_summary", true));

        // 每日提醒
        cbDailyReminder.setChecked(mPrefs.getBoolean("daily_reminder", false));
        // Without saved values the reminder time defaults to 20:00.
        int reminderHour = mPrefs.getInt("daily_reminder_hour", 20);
        int reminderMinute = mPrefs.getInt("daily_reminder_minute", 0);
        tpDailyReminderTime.setHour(reminderHour);
        tpDailyReminderTime.setMinute(reminderMinute);

        // 更新UI状态
        updateSettingsVisibility(swEnableBudgetAlert.isChecked());
        updateDailyReminderTimeVisibility();
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 预算提醒开关
        swEnableBudgetAlert.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only toggles visibility; nothing is stored until Save.
            updateSettingsVisibility(isChecked);
        });

        // 预警阈值滑动条
        sbWarningThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label; code that sets progress itself reports
                // fromUser as false and must update the label on its own, as loadSettings and
                // resetSettings do.
                if (fromUser) {
                    tvWarningThreshold.setText(progress + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 每日提醒
        cbDailyReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateDailyReminderTimeVisibility();
        });

        // 保存按钮
        btnSave.setOnClickListener(v -> saveSettings());

        // 重置按钮
        btnReset.setOnClickListener(v -> resetSettings());
    }

    /**
     * 更新设置可见性
     */
    private void updateSettingsVisibility(boolean enabled) {
        // When alerts are off, the warning and regular reminder groups are hidden, but their
        // controls keep their values and are still saved.
        int visibility = enabled ? View.VISIBLE : View.GONE;
        findViewById(R.id.ll_warning_settings).setVisibility(visibility);
        findViewById(R.id.ll_regular_reminder).setVisibility(visibility);
    }

    /**
     * 更新每日提醒时间可见性
     */
    private void updateDailyReminderTimeVisibility() {
        llDailyReminderTime.setVisibility(
                cbDailyReminder.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * 保存设置
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = mPrefs.edit();

        // 预算提醒开关
        editor.putBoolean("enable_budget_alert", swEnableBudgetAlert.isChecked());

        // 预警阈值
        editor.putInt("warning_threshold", sbWarningThreshold.getProgress());

        // 通知选项
        editor.putBoolean("warning_notification", cbWarningNotification.isChecked());
        editor.putBoolean("exceeded_notification", cbExceededNotification.isChecked());
        editor.putBoolean("monthly_summary", cbMonthlySummary.isChecked());

        // 每日提醒
        editor.putBoolean("daily_reminder", cbDailyReminder.isChecked());
        // The reminder time is written only while the daily reminder is on; otherwise the
        // previously stored hour and minute remain and are shown again the next time the page
        // opens.
        if (cbDailyReminder.isChecked()) {
            editor.putInt("daily_reminder_hour", tpDailyReminderTime.getHour());
            editor.putInt("daily_reminder_minute", tpDailyReminderTime.getMinute());
        }

        // apply writes asynchronously, so finishing right after does not wait for the disk write.
        editor.apply();

        Toast.makeText(this, "设置已保存", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 重置设置
     */
    private void resetSettings() {
        // These values mirror the defaults in loadSettings; nothing is stored until Save is
        // pressed.
        swEnableBudgetAlert.setChecked(true);
        sbWarningThreshold.setProgress(80);
        // Set by hand, as the SeekBar listener ignores non-user changes.
        tvWarningThreshold.setText("80%");
        cbWarningNotification.setChecked(true);
        cbExceededNotification.setChecked(true);
        cbMonthlySummary.setChecked(true);
        cbDailyReminder.setChecked(false);
        // Hidden directly, since the checkbox listener fires only when the checked state actually
        // changes.
        llDailyReminderTime.setVisibility(View.GONE);
        tpDailyReminderTime.setHour(20);
        tpDailyReminderTime.setMinute(0);
    }
}
